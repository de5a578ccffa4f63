package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off slider whose state the code sets.
 */
public class BeautifulSlipButton extends Switch {

    public BeautifulSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateSwitchState(boolean on) {
        setChecked(on);
    }
}
