/*
 * Base for the settings pages. onCreateView makes a vertical LinearLayout inside a ScrollView,
 * then calls the subclass's buildPage, which adds rows with the helpers here. Navigation goes
 * through the host activity, which must implement OnPageChangeListener. Form pages add fields,
 * then call addSubmit, override submit to supply the request, and override saved to act on
 * success. Pages that load data from the server add their rows after onCreateView has returned.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ToastUtils;

import retrofit2.Call;

/**
 * A settings page built as a column of rows: page links, switches, form fields.
 */
public abstract class SettingsPageFragment extends BaseFragment implements PageConfig, IntentExtraDataKeyConfig {

    /**
     * The column that every helper appends to; subclasses may also remove rows from it directly.
     */
    protected LinearLayout mList;
    /**
     * The form's error line; it exists only after addSubmit has run.
     */
    protected TextView mError;

    /** The page id of this page. */
    protected abstract int pageId();

    /**
     * Runs inside onCreateView after mList exists, and again with a new mList whenever the view is
     * recreated.
     */
    protected abstract void buildPage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        mList = new LinearLayout(getActivity());
        mList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mList);
        // Must come after mList is created, because every helper adds to it.
        buildPage();
        return scroll;
    }

    protected OnPageChangeListener pages() {
        // Throws ClassCastException if the host activity doesn't implement OnPageChangeListener.
        return (OnPageChangeListener) getActivity();
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density, truncating: 16 dp at density 2.75 gives 44 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    protected TextView addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(getResources().getColor(R.color.text_theme));
        row.setPadding(dp(16), dp(14), dp(16), dp(14));
        // Passing null is allowed and leaves a plain row.
        row.setOnClickListener(listener);
        mList.addView(row);
        return row;
    }

    protected void addPageRow(int labelRes, final int targetPage) {
        addPageRow(labelRes, targetPage, null);
    }

    /**
     * Whether the bundle-less call or the bundle call is used is decided when the row is tapped;
     * both pass this page's id as the source page.
     */
    protected void addPageRow(int labelRes, final int targetPage, final Bundle bundle) {
        addRow(getString(labelRes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bundle == null) pages().onPageChange(pageId(), targetPage);
                else pages().onPageChange(pageId(), targetPage, bundle);
            }
        });
    }

    protected Switch addSwitch(int labelRes, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        Switch row = new Switch(getActivity());
        row.setText(labelRes);
        // The checked state is set before the listener is attached, so setup never triggers the
        // listener.
        row.setChecked(checked);
        row.setPadding(dp(16), dp(14), dp(16), dp(14));
        row.setOnCheckedChangeListener(listener);
        mList.addView(row);
        return row;
    }

    protected EditText addField(int hintRes, boolean password) {
        EditText field = new EditText(getActivity());
        field.setHint(hintRes);
        // The password variation hides the typed characters; both kinds keep TYPE_CLASS_TEXT.
        field.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        mList.addView(field);
        return field;
    }

    /** After the server took the form: a form whose change the app keeps saves it here. */
    protected void saved() {
    }

    /** The error line and the button of a form; the button sends only when no field is empty. */
    protected void addSubmit(final EditText... fields) {
        // mError is replaced on each call, so the field refers only to the error line added most
        // recently.
        mError = new TextView(getActivity());
        // Opaque red in ARGB form.
        mError.setTextColor(0xFFD32F2F);
        mList.addView(mError);
        Button save = new Button(getActivity());
        save.setText(R.string.label_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the trimmed text so whitespace-only fields count as empty; the first
                // empty field stops the send.
                for (EditText field : fields) {
                    if (field.getText().toString().trim().isEmpty()) {
                        mError.setText(R.string.tips_field_required);
                        return;
                    }
                }
                // Clears any earlier error before the request goes out.
                mError.setText("");
                submit().enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // saved runs only after the server accepted the form, and before the toast
                        // and the step back.
                        saved();
                        ToastUtils.textToast(R.string.tips_saved);
                        // The reply can arrive after the fragment has left its activity; going
                        // back is skipped then, though saved and the toast still run.
                        if (getActivity() != null) pages().back();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        mError.setText(errorBean.getErrmsg());
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        mError.setText(R.string.network_unavailable);
                    }
                });
            }
        });
        // The button is placed below the error line.
        mList.addView(save);
    }

    /** The request a form sends. */
    protected Call<BaseBean> submit() {
        // Default for pages without a form; form pages override it, because the save button
        // enqueues whatever this returns.
        return null;
    }
}
