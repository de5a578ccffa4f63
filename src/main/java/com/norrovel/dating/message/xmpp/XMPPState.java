package com.norrovel.dating.message.xmpp;

/**
 * The chat state: whose one-to-one chat is open, or null.
 */
public class XMPPState {

    public static Integer currentUserID;

    public static void setCurrentUserID(Integer userID) {
        currentUserID = userID;
    }
}
