package com.norrovel.dating.message.im;

import com.norrovel.dating.message.model.Msg;

/**
 * Told of a message of the open chat that changed.
 */
public interface MsgChangedListener {
    void onMsgChanged(Msg msg);
}
