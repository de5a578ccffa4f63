package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text row that is shown only with content.
 */
public class BeautyTextView extends TextView {

    public BeautyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent(String content, boolean show) {
        setText(content);
        setVisibility(show ? VISIBLE : GONE);
    }
}
