/*
 * Builds the gold-plan upgrade screen from the plan list its base activity supplies. Each plan
 * becomes an inflated row whose button starts the purchase, with its detail and saving lines shown
 * only when not empty. The base activity drives the flow: it calls initUI, feeds plans through
 * setItemData, and switches between the request view and the plans with showContent and
 * hideContent.
 */
package com.norrovel.dating.payment.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.model.ItemInfo;

import java.util.List;

/**
 * The "Upgrade" page: the gold plans with their prices; tapping one buys it.
 */
@BindLayoutById(layoutId = "activity_payment")
public class PaymentActivity extends BasePaymentActivity {

    @BindViewById
    private NetworkRequestView requestView;
    @BindViewById
    private LinearLayout lnlPlans;

    @Override
    protected void initUI() {
        // The base setup runs before init(), so the bound views exist when init() uses them.
        super.initUI();
        init();
    }

    @Override
    protected void setItemData(List<ItemInfo> list) {
        // Clearing first lets a second delivery of plans replace the rows instead of adding to
        // them.
        lnlPlans.removeAllViews();
        for (final ItemInfo item : list) {
            View row = getLayoutInflater().inflate(R.layout.item_payment_plan, lnlPlans, false);
            TextView plan = (TextView) row.findViewById(R.id.btnPlan);
            plan.setText(item.btnText);
            // The row's button buys that plan by its SKU index, as a subscription when isSub is
            // set.
            plan.setOnClickListener(v -> pay2Gold(item.index, item.isSub));
            showText((TextView) row.findViewById(R.id.tvPlanDetail), item.detail);
            showText((TextView) row.findViewById(R.id.tvPlanSave), item.save);
            lnlPlans.addView(row);
        }
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        // An empty detail or saving string removes its line from the layout, not just its text.
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected NetworkRequestView getRequestView() {
        return requestView;
    }

    /** Shows the plans once there are some; until then the request view stays. */
    @Override
    protected void showContent() {
        // Until setItemData has added a row, this returns early and the request view keeps
        // showing.
        if (lnlPlans.getChildCount() == 0) return;
        requestView.setVisibility(View.GONE);
        lnlPlans.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideContent() {
        lnlPlans.setVisibility(View.GONE);
        requestView.setVisibility(View.VISIBLE);
    }
}
