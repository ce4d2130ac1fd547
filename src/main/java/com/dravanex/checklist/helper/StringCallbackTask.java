package com.dravanex.checklist.helper;

/**
 * Übergibt den empfangenen String im UI‑Thread an den ursprünglichen Beobachter.
 */
final class StringCallbackTask implements Runnable {

	private final StringCallback callback;
	private final String value;

	private StringCallbackTask(StringCallback cb, String v) {
		callback = cb;
		value = v;
	}

	/**
	 * Captures the callback and value now; run() later delivers exactly this pair.
	 */
	public static Runnable create(
			StringCallback cb, String v) {
		return new StringCallbackTask(cb, v);
	}

	@Override
	public void run() {
		// The callback must be non-null, or this throws on the thread that runs the task.
		callback.onValue(value);
	}
}
