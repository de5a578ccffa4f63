/*
 * Robolectric tests of the upgrade screen, which lists three gold plans built from billing SKU
 * details, buys them and has the server decide whether the user turns gold. Each test signs in
 * through AppTest and opens the screen with open(). It then reads a row's texts with text(),
 * clicks a row's plan button, or calls onActivityResult or onObtainInfoFinished directly. The
 * billing stub answers every buy as unpaid, so a paid result can only come from recordPurchase.
 * gold() reads the test server's is_guest flag to show whether the server confirmed a purchase.
 */
package com.norrovel.dating.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.norrovel.dating.AppTest;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.google.Inventory;
import com.norrovel.dating.payment.google.SkuDetails;
import com.norrovel.dating.payment.model.PaymentInfo;
import com.norrovel.dating.payment.service.GooglePlayServiceImpl;
import com.norrovel.dating.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Developer payload stored in the purchase JSON that recordPurchase builds for the paid case.
     */
    private static final String ALICE = "{\"username\":\"alice\",\"index\":2}";

    private PaymentActivity open() throws Exception {
        // setup() runs the activity through create, start and resume. The plan rows arrive later
        // from the billing stub, so the helper waits for all three rows; without the wait,
        // getChildAt would return null.
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        AppTest.idleUntil(() -> plans(activity).getChildCount() == 3);
        return activity;
    }

    private static LinearLayout plans(Activity activity) {
        return activity.findViewById(R.id.lnlPlans);
    }

    /**
     * A view that is not VISIBLE reads as "", so a hidden field shows as an empty part of a joined
     * string, e.g. "1 month · $29.99||" for row 2.
     */
    private static String text(Activity activity, int row, int id) {
        TextView view = plans(activity).getChildAt(row).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Walks the view tree depth first for a TextView with exactly this text. The instanceof test
     * in the loop condition ends the loop at once for a leaf view.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Buys the first plan and waits for the store's unpaid answer: its feedback prompt, not the loading dialog before it. */
    private static void buyUnpaid(Activity activity) throws Exception {
        // The loading dialog is the latest dialog first, so waiting only for a non-null dialog
        // would return too early. The wait also needs the dialog's content to show the feedback
        // alert text.
        plans(activity).getChildAt(0).findViewById(R.id.btnPlan).performClick();
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), activity.getString(R.string.payment_alert_content)));
    }

    /**
     * Only "0" counts as gold; "1" or any other value leaves the user a guest.
     */
    private static boolean gold(ApiServer server) {
        return "0".equals(server.userById("1").getString("is_guest"));
    }

    // The three plans, longest first, with the per-month price, the bill and the saving.
    @Test
    public void upgradePageListsThePlansWithTheirSavings() throws Exception {
        AppTest.signIn();
        PaymentActivity activity = open();
        // 89.99 / 6 = 14.998, which shows as $15.00; the full price appears as the billed amount
        // on the next line.
        assertEquals("6 months · $15.00/month", text(activity, 0, R.id.btnPlan));
        assertEquals("Billed $89.99", text(activity, 0, R.id.tvPlanDetail));
        assertEquals("Save 50%", text(activity, 0, R.id.tvPlanSave));
        assertEquals("3 months · $20.00/month|Billed $59.99|", text(activity, 1, R.id.btnPlan) + "|"
                + text(activity, 1, R.id.tvPlanDetail) + "|" + text(activity, 1, R.id.tvPlanSave));
        assertEquals("1 month · $29.99||", text(activity, 2, R.id.btnPlan) + "|"
                + text(activity, 2, R.id.tvPlanDetail) + "|" + text(activity, 2, R.id.tvPlanSave));
        // Once the plans are listed, the request view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.requestView).getVisibility());
        // A grouped price still parses.
        assertEquals("1299.99", GooglePlayServiceImpl.findPrice("$1,299.99"));
        assertEquals("1,299.99", GooglePlayServiceImpl.findPriceAsWritten("$1,299.99"));
    }

    // The store answers unpaid (feedback prompt, still a guest); a paid purchase the test
    // records is confirmed by the server and makes the user gold.
    @Test
    public void buyingAPlanMakesTheUserGoldOnlyWhenPaid() throws Exception {
        ApiServer server = AppTest.signIn();
        PaymentActivity activity = open();
        buyUnpaid(activity);
        // The unpaid answer leaves is_guest at "1" and keeps the screen open so the user can
        // retry.
        assertFalse(gold(server));
        assertFalse(activity.isFinishing());

        // The stub records the token against gold_6_months and returns RESPONSE_CODE 0 with the
        // purchase JSON. Its isPaid check then succeeds, and the screen closes only after the
        // server confirms.
        Intent paid = InAppBillingService.getInstance(App.getInstance()).recordPurchase("gold_6_months", "inapp", ALICE);
        activity.onActivityResult(806, Activity.RESULT_OK, paid);
        AppTest.idleUntil(activity::isFinishing);
        assertTrue(gold(server));
        assertTrue(App.getUser_2().isGolden());
        // The AppsFlyer stub logs the event name followed by its value map, so the 6-month price
        // 89.99 must appear in the first log entry as revenue.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.contains("af_revenue=89.99"));
    }

    @Test
    public void serverRefusesAPurchaseThatBillingNeverRecorded() throws Exception {
        ApiServer server = AppTest.signIn();
        PaymentActivity activity = open();
        buyUnpaid(activity);
        // The token "forged" was never recorded, so isPaid finds no SKU for it and the server
        // refuses. The screen then shows the payment failure toast and stays open.
        Intent forged = new Intent().putExtra(InAppBillingService.RESPONSE_CODE, 0).putExtra(
                InAppBillingService.INAPP_PURCHASE_DATA, "{\"productId\":\"gold_6_months\",\"purchaseToken\":\"forged\"}");
        activity.onActivityResult(806, Activity.RESULT_OK, forged);
        AppTest.idleUntil(() -> activity.getString(R.string.payment_fail_2_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gold(server));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alreadyGoldProfileBuysNothing() throws Exception {
        ApiServer server = AppTest.signIn();
        PaymentActivity activity = open();
        // The user is marked gold only after the screen has opened, so the click on row 1 meets an
        // already-gold account. The empty InAppBilling log proves the stub's buy was never
        // reached.
        server.userById("1").put("is_guest", "0");
        plans(activity).getChildAt(1).findViewById(R.id.btnPlan).performClick();
        AppTest.idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.payment_own_this_item), ShadowToast.getTextOfLatestToast());
        assertTrue(App.getUser_2().isGolden());
        assertTrue(ShadowLog.getLogsForTag("InAppBilling").isEmpty());
    }

    // Every plan's SKU needs its details; the request view fails until a reload finds them all.
    @Test
    public void missingSkuFailsAndReloadListsThePlans() throws Exception {
        AppTest.signIn();
        PaymentActivity activity = open();
        // Clears the screen and feeds a result whose inventory lacks gold_6_months. Because one of
        // the three SKUs has no details, the failed text shows and no row is added.
        activity.hideContent();
        plans(activity).removeAllViews();
        Inventory partial = new Inventory();
        partial.addSkuDetails(new SkuDetails("{\"productId\":\"gold_1_month\",\"price\":\"$29.99\"}"));
        partial.addSkuDetails(new SkuDetails("{\"productId\":\"gold_3_months\",\"price\":\"$59.99\"}"));
        PaymentInfo info = new PaymentInfo(11005);
        info.obj = partial;
        activity.onObtainInfoFinished(info);
        NetworkRequestView request = activity.findViewById(R.id.requestView);
        assertEquals(View.VISIBLE, request.loadingFailedTextView.getVisibility());
        assertEquals(0, plans(activity).getChildCount());

        // Clicking the failed text reloads from the billing stub, which prices all three plan
        // SKUs, so three rows appear and the request view hides.
        request.loadingFailedTextView.performClick();
        AppTest.idleUntil(() -> plans(activity).getChildCount() == 3);
        assertEquals(View.GONE, request.getVisibility());
    }
}
