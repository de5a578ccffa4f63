/*
 * A full-width popup whose content is a single padded, centered white text on a red background. It
 * schedules its own dismissal three seconds after being built, not after being shown.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-line notice that drops down under the toolbar and goes after a few seconds.
 */
public class SnackTopPopup extends PopupWindow {

    private final TextView mText;

    public SnackTopPopup(Context context, String text) {
        super(new TextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mText = (TextView) getContentView();
        mText.setText(text);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(0xFFFFFFFF);
        // Padding of 12 dp in pixels; at density 2.0 this is 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mText.setPadding(pad, pad, pad, pad);
        mText.setBackgroundColor(0xFFD32F2F);
        mText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismisses only if it is still showing, so a popup already dismissed by hand is
                // left alone.
                if (isShowing()) dismiss();
            }
        }, 3000);
    }

    public void setContentBackground(int colorRes) {
        mText.setBackgroundColor(mText.getResources().getColor(colorRes));
    }
}
