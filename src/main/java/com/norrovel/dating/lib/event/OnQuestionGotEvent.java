package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.question.QuestionResBean;

/**
 * The next unanswered question, or null when every question is answered.
 */
public class OnQuestionGotEvent {

    public QuestionResBean mQuestionResBean;

    public OnQuestionGotEvent(QuestionResBean questionResBean) {
        mQuestionResBean = questionResBean;
    }
}
