/*
 * Robolectric tests of the transparent payment screen, which buys the five-day gold SKU during
 * setup and then closes. One test lets the billing stub answer unpaid and checks that the user
 * stays a guest. The other records a paid purchase first and checks that setup confirms it with
 * the server and consumes it, and never calls buy.
 */
package com.norrovel.dating.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.norrovel.dating.AppTest;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TransparentPaymentActivityTest {

    // The five-day SKU is bought at once; the store's unpaid answer closes the screen.
    @Test
    public void buysTheFiveDaySkuAndClosesWhenUnpaid() throws Exception {
        ApiServer server = AppTest.signIn();
        TransparentPaymentActivity activity = Robolectric.buildActivity(TransparentPaymentActivity.class).setup().get();
        AppTest.idleUntil(activity::isFinishing);
        // The stub's buy logs exactly this line, so the match proves setup bought gold_5_days as
        // an inapp item.
        assertEquals("buy gold_5_days (inapp): not paid", ShadowLog.getLogsForTag("InAppBilling").get(0).msg);
        assertEquals("1", server.userById("1").getString("is_guest"));
    }

    // A paid purchase left unhandled is confirmed at setup instead of buying again.
    @Test
    public void pendingPurchaseIsConfirmedInsteadOfBuying() throws Exception {
        ApiServer server = AppTest.signIn();
        InAppBillingService billing = InAppBillingService.getInstance(App.getInstance());
        billing.recordPurchase("gold_5_days", "inapp", "{\"username\":\"alice\",\"index\":-1}");
        TransparentPaymentActivity activity = Robolectric.buildActivity(TransparentPaymentActivity.class).setup().get();
        AppTest.idleUntil(activity::isFinishing);
        assertEquals("0", server.userById("1").getString("is_guest"));
        assertTrue(App.getUser_2().isGolden());
        assertTrue(ShadowLog.getLogsForTag("InAppBilling").isEmpty());
        // The stub's consume removes the purchase from the owned list by its token, so an empty
        // list shows the confirmed purchase was consumed.
        assertTrue(billing.getPurchases("inapp").isEmpty());
    }
}
