/*
 * Shows the incoming filter on a gender radio group and two age fields. On OK it builds a new
 * MomentsFilterBean from those controls and returns it with RESULT_OK. Gender moves between its
 * code and a radio button by position in GENDERS. An age field maps to 0 when it is empty, and a
 * bound of 0 is shown as an empty field, so "no bound" comes back the same way.
 */
package com.norrovel.dating.moments.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.fragment.MomentsFragment;

import java.util.Arrays;

/**
 * The moments filter: the authors' gender (anyone, or one of the app's genders) and age range
 * (empty for no bound), filled from extra MomentsFragment.EXTRA_FILTER. OK returns the filter in
 * that extra with RESULT_OK.
 */
@BindLayoutById(layoutId = "activity_moments_filter")
public class MomentsFilterActivity extends ToolbarActivity {

    /** The gender codes of the radio buttons, in their order; "" is anyone. */
    private static final String[] GENDERS = {"", "1", "2", "3"};

    @BindViewById
    private RadioGroup rgGender;
    @BindViewById
    private EditText etAgeMin, etAgeMax;

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        setCenterTitle(R.string.label_filter);
    }

    @Override
    protected void initUI() {
        MomentsFilterBean filter = (MomentsFilterBean) getIntent().getSerializableExtra(MomentsFragment.EXTRA_FILTER);
        if (filter == null) filter = new MomentsFilterBean();
        // indexOf gives -1 for a null or unknown gender code, and Math.max turns that into 0
        // ("anyone"). For example, gender "2" selects the third child. This relies on the radio
        // buttons being direct children of rgGender, in GENDERS order. A button is always checked
        // here.
        rgGender.check(rgGender.getChildAt(Math.max(0, Arrays.asList(GENDERS).indexOf(filter.getGender()))).getId());
        if (filter.getAge_min() > 0) etAgeMin.setText(String.valueOf(filter.getAge_min()));
        if (filter.getAge_max() > 0) etAgeMax.setText(String.valueOf(filter.getAge_max()));
    }

    @OnClickEvent(ids = {"btnFilterOk"})
    @Override
    public void onClick(View v) {
        MomentsFilterBean filter = new MomentsFilterBean();
        // The checked button's position among rgGender's children picks the gender code. For
        // example, the second button gives "1".
        filter.setGender(GENDERS[rgGender.indexOfChild(rgGender.findViewById(rgGender.getCheckedRadioButtonId()))]);
        filter.setAge_min(age(etAgeMin));
        filter.setAge_max(age(etAgeMax));
        setResult(RESULT_OK, new Intent().putExtra(MomentsFragment.EXTRA_FILTER, filter));
        finish();
    }

    private static int age(EditText field) {
        String text = field.getText().toString().trim();
        // Blank or whitespace-only text gives 0, meaning no bound. Text that isn't a whole number
        // makes Integer.parseInt throw NumberFormatException.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
