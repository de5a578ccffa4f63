package com.norrovel.dating.lib.event;

/**
 * An upload now waits for approval; the tag names the screen that tells the user.
 */
public class ApprovalEvent {

    public static final int MainActivityApproval = 1;

    private int approvalTag;

    public void setApprovalTag(int approvalTag) {
        this.approvalTag = approvalTag;
    }
}
