/*
 * Shows its MessageCallback's message as a long toast, using that callback's activity as context.
 */
package com.dravanex.checklist.activities.base;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	final MessageCallback outer;

	ToastRunnable(MessageCallback outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		Toast.makeText(outer.activity, outer.message, Toast.LENGTH_LONG).show();
	}
}
