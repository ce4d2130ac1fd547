/*
 * Runs after BaseActivity's progress dialog closes and posts a ToastRunnable that shows the stored
 * message, unless that message is blank.
 */
package com.dravanex.checklist.activities.base;

import com.dravanex.checklist.helper.StringUtils;

class MessageCallback implements BaseActivity.Callback {
	final BaseActivity activity;
	final String message;

	MessageCallback(BaseActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onDismissed() {
		if(StringUtils.isBlank(message)) {
			return;
		}

		activity.runOnUiThread(new ToastRunnable(this));
	}
}
