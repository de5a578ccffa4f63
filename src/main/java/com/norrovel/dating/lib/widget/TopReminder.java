/*
 * A full-width banner row holding an icon and a text on a pale yellow background with 10 dp
 * padding. The inner row starts hidden, and show sets the text and makes it visible; nothing here
 * hides it again. The getters hand out the inner views so callers can set the icon, style the text
 * or hide the banner.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A banner at the top of a screen: an icon and a text, hidden until shown.
 */
public class TopReminder extends LinearLayout {

    private final LinearLayout content;
    private final ImageView icon;
    private final TextView textView;

    public TopReminder(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(0xFFFFF3CD);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.setVisibility(GONE);
        icon = new ImageView(context);
        textView = new TextView(context);
        content.addView(icon);
        // A width of 0 with weight 1 lets the text take all the width left after the icon, so a
        // long text wraps instead of pushing the icon out.
        content.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public LinearLayout getContent() {
        return content;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTextView() {
        return textView;
    }

    public void show(String text) {
        textView.setText(text);
        content.setVisibility(View.VISIBLE);
    }
}
