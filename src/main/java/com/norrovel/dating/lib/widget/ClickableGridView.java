/*
 * A GridView that measures to the full height of its items, so it can sit inside a scrolling
 * parent without scrolling itself, and that reports taps landing on no item.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that shows all its rows inside a scrolling page and reports touches on its blank space.
 */
public class ClickableGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        void onTouchBlank(MotionEvent event);
    }

    private OnTouchBlankPositionListener mListener;

    public ClickableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height of Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits and lets
        // the grid take as much height as all its rows need.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting of a finger counts. pointToPosition returns INVALID_POSITION when no
        // item is under the point, and that event is consumed instead of reaching the grid.
        if (mListener != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            mListener.onTouchBlank(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
