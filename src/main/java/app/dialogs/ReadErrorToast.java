/*
 * Runnable for NfcDialog that shows a fixed long toast using the application context of the
 * dialog's activity. It is posted to the UI thread when reading an NDEF record throws.
 */
package app.dialogs;

import android.widget.Toast;

// Shows the read error message for the NFC dialog
final class ReadErrorToast implements Runnable {
    private final NfcDialog dialog;

    private ReadErrorToast(NfcDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(NfcDialog dialog) {
        return new ReadErrorToast(dialog);
    }

    @Override
    public void run() {
        Toast
            .makeText(dialog.activity.getApplicationContext(), "NFC read error", Toast.LENGTH_LONG)
            .show();
    }
}
