package com.dravanex.checklist.helper;

/**
 * Task zum Setzen des dialogShown‑Flags auf false.
 */
final class ClearFlagTask implements Runnable {

	private static final ClearFlagTask INSTANCE
			= new ClearFlagTask();
	private ClearFlagTask() { }
	/**
	 * Stateless, so the same shared instance is posted on every cancel.
	 */
	public static Runnable getInstance() { return INSTANCE; }

	@Override
	public void run() {
		// After this, isNfcDialogShown() reports false again.
		NfcHelper.dialogShown = false;
	}
}
