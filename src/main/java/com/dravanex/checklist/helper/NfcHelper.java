package com.dravanex.checklist.helper;

import android.os.Handler;
import android.os.Looper;

import app.dialogs.InputDialogListener;
import app.dialogs.NfcDialog;
import com.dravanex.checklist.activities.base.BaseActivity;

/**
 * A single static flag tracks whether an NFC dialog is up, shared by every caller.
 */
public class NfcHelper {

	/** Merkt sich, ob der NFC‑Dialog angezeigt wird. */
	static boolean dialogShown = false;

	/**
	 * Zeigt den {@link NfcDialog} im übergebenen {@link BaseActivity} an
	 * und registriert den angegebenen Callback.
	 *
	 * @param activity Die Activity, in der der Dialog erscheinen soll
	 * @param callback Listener, der den Wert aus dem Dialog erhält
	 */
	public static void showNfcDialog(
			final BaseActivity activity,
			final StringCallback callback) {

		final NfcDialog dialog = NfcDialog.newInstance();
		// The handler keeps the activity and callback until the dialog reports back.
		dialog.setListener(new NfcDialogHandler(activity, callback));
		dialog.show(activity.getSupportFragmentManager(),
				"nfc_dialog");

		// The flag is set after show(). onCancel clears it 1500 ms later; onConfirm clears it
		// at once.
		dialogShown = true;
	}

	/**
	 * Gibt an, ob derzeit bereits ein NFC‑Dialog angezeigt wird.
	 *
	 * @return {@code true}, solange das Anzeige‑Flag gesetzt ist
	 */
	public static boolean isNfcDialogShown() {
		return dialogShown;
	}

	/**
	 * Reagiert auf die Ergebnisse des NFC‑Dialogs.
	 */
	static class NfcDialogHandler implements InputDialogListener {

		final BaseActivity activity;
		final StringCallback callback;

		NfcDialogHandler(BaseActivity act, StringCallback cb) {
			activity = act;
			callback = cb;
		}

		@Override
		public void onCancel() {
			// The reset runs on the main looper after 1500 ms, so isNfcDialogShown() stays true
			// for that delay after a cancel.
			final Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(ClearFlagTask.getInstance(), 1500);
		}

		@Override
		public void onConfirm(final String result) {
			// Delivers the confirmed result to the callback on the activity's UI thread.
			dialogShown = false;
			activity.runOnUiThread(StringCallbackTask.create(callback, result));
		}
	}
}
