package com.norrovel.dating.lib.event;

/**
 * A profile question was answered (isAnswered true) or its answer cleared.
 */
public class OnQuestionAnswerChangeEvent {

    public boolean isAnswered;

    public OnQuestionAnswerChangeEvent(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }
}
