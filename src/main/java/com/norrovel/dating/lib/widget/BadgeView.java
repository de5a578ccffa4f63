/*
 * A white-on-red rounded TextView that adds itself to the target, which must be a ViewGroup, and
 * stays gone until show(). Margins and vertical gravity live in one LinearLayout.LayoutParams that
 * is reused for every change.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count badge: a red round label added to the end of its target layout, hidden until show().
 */
public class BadgeView extends TextView {

    private final LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // The large radius rounds the badge's short ends.
        background.setCornerRadius(100);
        setBackground(background);
        // The padding is in raw pixels, so its size varies with screen density.
        setPadding(8, 0, 8, 0);
        setVisibility(GONE);
        ((ViewGroup) target).addView(this, mParams);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        mParams.setMargins(horizontal, vertical, horizontal, vertical);
        // Setting the same params again makes the view re-read them and request a new layout.
        setLayoutParams(mParams);
    }

    /** 1, 2: at the top; 3, 4: at the bottom; else centred. */
    public void setBadgePosition(int position) {
        // Any value up to 2, including zero or negative values, gives TOP; 3 and 4 give BOTTOM; 5
        // and above give CENTER_VERTICAL.
        mParams.gravity = position <= 2 ? Gravity.TOP : position <= 4 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        setLayoutParams(mParams);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
