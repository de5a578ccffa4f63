/*
 * Builds its rows in code: a header line holding the title, an end-aligned label that takes the
 * remaining width and an arrow hidden by default, then a borderless EditText below. While the row
 * is not editable, the layout intercepts every touch, so the EditText gets no focus or clicks and
 * the row handles them itself.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A profile row: a title, a label and an arrow on one line, the content under them. The content
 * is editable only after setEditAble(true).
 */
public class BeautifulEditItem extends LinearLayout {

    private final TextView mTitle;
    private final TextView mLabel;
    private final TextView mArrow;
    private final EditText mContent;
    private boolean mEditable;

    public BeautifulEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(0, 24, 0, 24);
        LinearLayout head = new LinearLayout(context);
        head.addView(mTitle = new TextView(context));
        // Zero width with weight 1 lets the label fill the space between the title and the arrow.
        head.addView(mLabel = new TextView(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        head.addView(mArrow = new TextView(context));
        mLabel.setGravity(Gravity.END);
        mArrow.setText(" \u203A");
        mArrow.setVisibility(GONE);
        addView(head);
        addView(mContent = new EditText(context));
        mContent.setBackground(null);
        // Rows start read-only.
        setEditAble(false);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void showOrHideArrow(boolean show) {
        mArrow.setVisibility(show ? VISIBLE : GONE);
    }

    /** A row that is not editable leaves its touches to the row's own click. */
    public void setEditAble(boolean editable) {
        mEditable = editable;
        // Focus, click and long-click switch together, so a read-only row offers no cursor and no
        // text selection.
        mContent.setFocusable(editable);
        mContent.setClickable(editable);
        mContent.setLongClickable(editable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true for a read-only row sends each touch to this layout's own onTouchEvent,
        // so a click listener set on the row fires. When the row is editable, LinearLayout's rule
        // decides, and it normally leaves the touch to the children.
        return !mEditable || super.onInterceptTouchEvent(event);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void setLabelWords(String words) {
        mLabel.setText(words);
    }
}
