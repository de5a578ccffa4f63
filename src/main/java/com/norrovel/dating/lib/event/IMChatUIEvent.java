package com.norrovel.dating.lib.event;

import java.util.Date;

/**
 * A one-to-one conversation changed: a new message (isNewMessage), or a page of older ones from
 * minDate on, showSize rows in all.
 */
public class IMChatUIEvent {

    public Integer chatUserID;
    public boolean isNewMessage;
    public Date minDate;
    public int showSize;
    public boolean isNoNeedRefresh;
}
