package com.norrovel.dating.lib.event;

/**
 * A text message was sent from the chat input.
 */
public class SendMessageEvent {
}
