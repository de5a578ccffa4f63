package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows HTML.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the HTML; with clickableLinks its links open on tap. */
    public void setTextHtml(String html, boolean clickableLinks) {
        setText(Html.fromHtml(html == null ? "" : html));
        setMovementMethod(clickableLinks ? LinkMovementMethod.getInstance() : null);
    }
}
