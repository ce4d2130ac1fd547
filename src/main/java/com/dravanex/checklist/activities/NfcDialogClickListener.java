package com.dravanex.checklist.activities;

import android.content.DialogInterface;

/**
 * Passes every dialog click, with its dialog and button index, to NfcActivity.handleDialogClick.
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
        this.activity.handleDialogClick(dialog, which);
    }

}
