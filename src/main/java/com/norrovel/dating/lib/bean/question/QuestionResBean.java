package com.norrovel.dating.lib.bean.question;

/**
 * A profile question, and the answer the member chose (none when selectedAnswerId is empty).
 */
public class QuestionResBean {

    public String question_id;
    public String question;
    public String selectedAnswerId;
}
