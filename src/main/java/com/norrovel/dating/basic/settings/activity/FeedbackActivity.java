/*
 * Sends free-text feedback with RestClient.sendFeedback when the send button is tapped. Empty or
 * whitespace-only text is rejected on the device with a message in the error line. Server errors
 * and network failures also show in that line, and only a success closes the page.
 */
package com.norrovel.dating.basic.settings.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import retrofit2.Call;

/**
 * The "Feedback" page: sends the text to the server and closes with RESULT_OK.
 */
@BindLayoutById(layoutId = "activity_feedback")
public class FeedbackActivity extends ToolbarActivity {

    @BindViewById
    private EditText etFeedback;
    @BindViewById
    private TextView tvFeedbackError;

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        setCenterTitle(R.string.label_feedback);
    }

    /**
     * The annotation wires this handler to the view with id btnSendFeedback.
     */
    @OnClickEvent(ids = {"btnSendFeedback"})
    @Override
    public void onClick(View v) {
        // Trimmed so text made only of spaces counts as empty and is never sent.
        String content = etFeedback.getText().toString().trim();
        if (content.isEmpty()) {
            tvFeedbackError.setText(R.string.tips_field_required);
            return;
        }
        RestClient.sendFeedback(content).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // RESULT_OK tells the opening screen the feedback was accepted before this page
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(BaseBean errorBean) {
                // The page stays open on an error, so the user can edit and send again.
                tvFeedbackError.setText(errorBean.getErrmsg());
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                tvFeedbackError.setText(R.string.network_unavailable);
            }
        });
    }
}
