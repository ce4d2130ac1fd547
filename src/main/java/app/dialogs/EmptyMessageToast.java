/*
 * Runnable that shows a long toast with the nfc_empty_message string from the NfcDialog activity's
 * application context. NfcDialog posts it to the UI thread when a tag has no NDEF message or the
 * message has no records.
 */
package app.dialogs;

import android.widget.Toast;

import app.resources.StringResources;

// Shows the "empty message" text for the NFC dialog
final class EmptyMessageToast implements Runnable {
    private final NfcDialog dialog;

    private EmptyMessageToast(NfcDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(NfcDialog dialog) {
        return new EmptyMessageToast(dialog);
    }

    @Override
    public void run() {
        Toast
            .makeText(dialog.activity.getApplicationContext(),
                      dialog.activity.getApplicationContext().getResources().getString(StringResources
                                                                                           .nfc_empty_message),
                      Toast.LENGTH_LONG)
            .show();
    }
}
