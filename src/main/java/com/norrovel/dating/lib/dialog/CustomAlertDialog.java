/*
 * Builds a Dialog with a vertical stack of icon, title, message and a button row. builder()
 * creates the views and every other setter writes into them, so builder() must be called first or
 * the setters dereference null fields. The icon, title and message start hidden and appear only
 * once set.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert built in a chain: builder(), then title, message, icon and up to two buttons; each
 * button closes the dialog before its listener runs.
 */
public class CustomAlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    /**
     * Buttons are appended here in call order, so the positive and negative setters place buttons
     * left to right in the order they are called.
     */
    private LinearLayout mButtons;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mMsg;

    public CustomAlertDialog(Context context) {
        mContext = context;
    }

    public CustomAlertDialog builder() {
        mDialog = new Dialog(mContext);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        // Bottom padding is half of the rest: at density 2.0, dp(20) is 40 pixels on the top and
        // sides and 20 at the bottom.
        root.setPadding(pad, pad, pad, pad / 2);
        mIcon = new ImageView(mContext);
        mIcon.setVisibility(View.GONE);
        mTitle = new TextView(mContext);
        mTitle.setTextSize(18);
        mTitle.setVisibility(View.GONE);
        mMsg = new TextView(mContext);
        mMsg.setTextSize(15);
        mMsg.setVisibility(View.GONE);
        mButtons = new LinearLayout(mContext);
        root.addView(mIcon);
        root.addView(mTitle);
        root.addView(mMsg);
        root.addView(mButtons);
        mDialog.setContentView(root);
        // Widens the window to the full width and sizes its height to the content.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    private int dp(int value) {
        // Truncates the product toward zero, so at density 1.5, dp(20) gives 30 pixels.
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }

    public CustomAlertDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The resource overloads look up the string and pass it to the String version, so both show
     * the view the same way.
     */
    public CustomAlertDialog setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    public CustomAlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        mMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setMsg(int resId) {
        return setMsg(mContext.getString(resId));
    }

    public CustomAlertDialog setIconWithTheme(Drawable icon, boolean tint) {
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setIconSize(int width, int height) {
        // Replaces the icon's layout params with the given size in pixels; the values are not
        // converted from dp.
        mIcon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return addButton(text, listener);
    }

    public CustomAlertDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return addButton(mContext.getString(resId), listener);
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return addButton(text, listener);
    }

    public CustomAlertDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return addButton(mContext.getString(resId), listener);
    }

    private CustomAlertDialog addButton(String text, final View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        // Width 0 with weight 1 gives every button an equal share of the row, so two buttons each
        // take half.
        mButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        // These setters, and show and dismiss, also need builder() first, since they use the
        // dialog it creates.
        mDialog.setCancelable(cancelable);
        return this;
    }

    public CustomAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
