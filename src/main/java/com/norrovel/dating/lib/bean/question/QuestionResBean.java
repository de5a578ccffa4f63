package com.norrovel.dating.lib.bean.question;

import java.util.List;

/**
 * A profile question, and the answer the member chose (none when selectedAnswerId is empty).
 */
public class QuestionResBean {

    public String question_id;
    public String question;
    public String selectedAnswerId;
    public List<Answer> answers;

    public static class Answer {
        public String answer_id;
        public String answer;
    }
}
