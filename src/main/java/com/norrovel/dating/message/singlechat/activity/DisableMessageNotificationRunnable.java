/*
 * Runnable that, when run, tells the App singleton to stop showing message notifications; it keeps
 * the ChatActivity given to its constructor.
 */
package com.norrovel.dating.message.singlechat.activity;

import com.norrovel.dating.lib.app.App;

class DisableMessageNotificationRunnable implements Runnable {
	final ChatActivity chatActivity;

	DisableMessageNotificationRunnable(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void run() {
		App.getInstance().setNeedShowMessageNotification(false);
	}
}
