/*
 * Receives start, success and failure notifications.
 */
package com.dravanex.checklist.helper;

public interface StatusListener {

	public void onStart2();
	public void onSuccess();
	public void onFailure2();

}
