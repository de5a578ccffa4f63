package com.norrovel.dating.lib.event;

/**
 * The moments list should scroll back to its top.
 */
public class MomentReturnTopEvent {
}
