/*
 * Supplies NfcActivity's dialog click handler; the static create factory exposes it only as a
 * DialogInterface.OnClickListener, and onClick ignores both the dialog and the which argument.
 */
package com.dravanex.checklist.activities;

import android.content.DialogInterface;

/**
 * Closes NfcActivity on every dialog click, whichever button it was.
 */
final class NfcDialogClickListener implements DialogInterface.OnClickListener {
    private final NfcActivity activity;

    private NfcDialogClickListener(final NfcActivity activity) {
        this.activity = activity;
    }
    
    public static DialogInterface.OnClickListener create(final NfcActivity activity) {
        return new NfcDialogClickListener(activity);
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.finish();
    }

}
