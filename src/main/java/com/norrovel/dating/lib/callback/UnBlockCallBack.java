package com.norrovel.dating.lib.callback;

/**
 * Told when a member was unblocked.
 */
public interface UnBlockCallBack {
    void onSuccess();
}
