/*
 * Collects the choices, cancel title, listener and outside-touch setting through chained setters.
 * showMenu then builds a new Dialog with one centered row per choice and an optional cancel row,
 * anchored at the bottom. A row tap closes the dialog and reports that choice's index; the cancel
 * row reports nothing.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices at the bottom of the screen with a cancel row, built in a chain.
 */
public class ActionSheetDialog {

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private final Context mContext;
    private boolean cancelableOutside;
    private String cancelTitle;
    /**
     * Starts empty, so calling showMenu without addItems shows only the cancel row, or no rows if
     * no cancel title was set.
     */
    private String[] items = new String[0];
    private MenuItemClickListener listener;
    /**
     * Null until showMenu runs, which is why isShowing and dismissMenu check it; each showMenu
     * call replaces it with a fresh Dialog.
     */
    private Dialog dialog;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog setCancelableOnTouchMenuOutside(boolean cancelable) {
        cancelableOutside = cancelable;
        return this;
    }

    public ActionSheetDialog setCancelButtonTitle(String title) {
        cancelTitle = title;
        return this;
    }

    /** No sheet here shows a title. */
    public ActionSheetDialog setNeedTitle(boolean need) {
        return this;
    }

    public ActionSheetDialog addItems(String[] labels) {
        items = labels;
        return this;
    }

    public ActionSheetDialog setItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissMenu() {
        if (dialog != null) dialog.dismiss();
    }

    public void showMenu() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(mContext);
        sheet.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) addRow(sheet, items[i], i);
        // Position -1 marks the cancel row; it closes the sheet like any other row, but the
        // listener is not called for it.
        if (cancelTitle != null) addRow(sheet, cancelTitle, -1);
        dialog.setContentView(sheet);
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void addRow(LinearLayout sheet, String label, final int position) {
        TextView row = new TextView(mContext);
        row.setText(label);
        row.setTextSize(17);
        row.setGravity(Gravity.CENTER);
        // Converts 14 dp to pixels: at density 3.0, the padding is 42 pixels on each side.
        int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener can open another dialog
                // without this one still on screen.
                dialog.dismiss();
                if (position >= 0 && listener != null) listener.onItemClick(position);
            }
        });
        sheet.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
