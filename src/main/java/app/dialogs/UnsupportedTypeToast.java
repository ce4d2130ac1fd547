/*
 * Runnable for NfcDialog that shows a fixed long toast. NfcDialog posts it to the UI thread for
 * each NDEF record whose type is neither text nor URI.
 */
package app.dialogs;

import android.widget.Toast;

// Shows the "unsupported type" message for the NFC dialog
final class UnsupportedTypeToast implements Runnable {
    private final NfcDialog dialog;

    private UnsupportedTypeToast(NfcDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(NfcDialog dialog) {
        return new UnsupportedTypeToast(dialog);
    }

    @Override
    public void run() {
        Toast
            .makeText(dialog.activity.getApplicationContext(),
                      "Unsupported NFC type",
                      Toast.LENGTH_LONG)
            .show();
    }
}
