/*
 * Runs the question flow in one of two modes, chosen by an intent flag. One mode steps through the
 * unanswered questions one at a time; the other lists the answered ones, each with a clear button.
 * All rows are views added to lnlQuestions and rebuilt from scratch on each server reply. Each
 * single-question reply goes to a NextQuestion callback whose flag records what started the
 * request, and after an answer or a clear it posts change events before updating this screen.
 */
package com.norrovel.dating.basic.profile.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.event.OnQuestionAnswerChangeEvent;
import com.norrovel.dating.lib.event.OnQuestionGotEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import java.util.List;

import retrofit2.Call;

/**
 * The "Question" page: the next unanswered question and its answers, or, with
 * is_all_question_answered, the answered questions, each with a button that clears its answer.
 */
@BindLayoutById(layoutId = "activity_question")
public class QuestionActivity extends ToolbarActivity {

    /**
     * Intent extra key; when it is absent it reads as false, so the page starts in the
     * unanswered-question mode.
     */
    public static final String EXTRA_IS_ALL_QUESTION_ANSWERED = "is_all_question_answered";

    @BindViewById
    private LinearLayout lnlQuestions;

    private boolean isAllQuestionAnswered;

    @Override
    protected void getExtraData() {
        isAllQuestionAnswered = getIntent().getBooleanExtra(EXTRA_IS_ALL_QUESTION_ANSWERED, false);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        setCenterTitle(R.string.question_title);
    }

    @Override
    protected void initUI() {
        if (isAllQuestionAnswered) loadAnswered();
        else HttpApiClient.getNextQuestion().enqueue(new NextQuestion(null));
    }

    /**
     * Appends a text row to the end of the list; the padding is in raw pixels.
     */
    private void addText(String text) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(0, 16, 0, 16);
        lnlQuestions.addView(view);
    }

    /**
     * Appends a button row after any rows added so far.
     */
    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(listener);
        lnlQuestions.addView(button);
    }

    private void showQuestion(final QuestionResBean question) {
        // Clears the list first so only one question and its answers are on screen at a time.
        lnlQuestions.removeAllViews();
        // null means no unanswered question is left; NextQuestion produces it from a reply with an
        // empty question_id.
        if (question == null) {
            addText(getString(R.string.question_all_unanswered));
            return;
        }
        addText(question.question);
        // One button per answer, in the order the server listed them.
        for (final QuestionResBean.Answer answer : question.answers) {
            addButton(answer.answer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final captures give each button its own question and answer ids; true
                    // marks the reply as the result of answering.
                    HttpApiClient.answerQuestion(question.question_id, answer.answer_id).enqueue(new NextQuestion(true));
                }
            });
        }
    }

    /**
     * Fetches the answered questions and rebuilds the list, showing each question with its chosen
     * answer text and then a clear button.
     */
    private void loadAnswered() {
        HttpApiClient.getAnsweredQuestions().enqueue(new CustomCallBack<List<QuestionResBean>>() {
            @Override
            public void onSuccess(Call<List<QuestionResBean>> call, List<QuestionResBean> response) {
                lnlQuestions.removeAllViews();
                // An empty list shows a single tip row, and the loop below then adds nothing.
                if (response.isEmpty()) addText(getString(R.string.tips_empty_list));
                for (final QuestionResBean question : response) {
                    for (QuestionResBean.Answer answer : question.answers) {
                        // Only the answer whose id matches selectedAnswerId is shown; if none
                        // matches, the question text is left out but its clear button is still
                        // added.
                        if (answer.answer_id.equals(question.selectedAnswerId)) addText(question.question + "\n" + answer.answer);
                    }
                    addButton(getString(R.string.label_clear_answer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // false marks the reply as the result of clearing, so NextQuestion
                            // reloads this list instead of showing a question.
                            HttpApiClient.clearAnswer(question.question_id).enqueue(new NextQuestion(false));
                        }
                    });
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(errorBean.getErrmsg());
            }
        });
    }

    /**
     * Takes the next unanswered question (empty when none is left). After an answer is given or
     * cleared, it tells the profile, then shows the next question, closes when none is left, or
     * reloads the answered list.
     */
    private class NextQuestion extends CustomCallBack<QuestionResBean> {

        /**
         * null for the first load, true after an answer, false after a clear; a Boolean rather
         * than a boolean lets one field hold all three cases.
         */
        private final Boolean answered;

        NextQuestion(Boolean answered) {
            this.answered = answered;
        }

        @Override
        public void onSuccess(Call<QuestionResBean> call, QuestionResBean next) {
            // The server signals that no question is left with an empty question_id; turning that
            // into null gives showQuestion and the event a single case to handle.
            if (TextUtils.isEmpty(next.question_id)) next = null;
            // The first load changed nothing, so it posts no events.
            if (answered == null) {
                showQuestion(next);
                return;
            }
            // Both events go out before the screen changes, including before finish, so listeners
            // learn of the change even when this page closes.
            EventUtils.post(new OnQuestionAnswerChangeEvent(answered));
            EventUtils.post(new OnQuestionGotEvent(next));
            // After a clear, the answered list is reloaded; after an answer with no next question,
            // the page closes; after an answer with a next question, that question is shown.
            if (!answered) loadAnswered();
            else if (next == null) finish();
            else showQuestion(next);
        }

        @Override
        public void onError(BaseBean errorBean) {
            ToastUtils.textToast(errorBean.getErrmsg());
        }

        @Override
        public void onFailure(Call<QuestionResBean> call, Throwable t) {
            ToastUtils.textToast(R.string.network_unavailable);
        }
    }
}
