package com.dravanex.checklist.helper;

/**
 * Wird vom {@link NfcHelper} aufgerufen, sobald ein String erfasst wurde.
 */
public interface StringCallback {
	/**
	 * Called on the UI thread when dispatched through StringCallbackTask.
	 */
	void onValue(String value);
}
