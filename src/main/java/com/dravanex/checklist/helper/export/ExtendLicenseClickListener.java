/*
 * Positive-button handler of the no-license alert in the plain search flow. It reaches the host
 * activity through the check callback, result handler and search runnable, then opens the license
 * contact for inspection lists.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

import com.dravanex.checklist.helper.LicenseContactHelper;

class ExtendLicenseClickListener implements DialogInterface.OnClickListener {

    final LicenseCheckCallback checkCallback;

    ExtendLicenseClickListener(LicenseCheckCallback checkCallback) { this.checkCallback = checkCallback; }

    @Override
    public void onClick(DialogInterface dialogInterface,
                        final int i) {
        LicenseContactHelper.openLicenseContact(checkCallback.resultHandler.runnable.handler.host.getActivity(),
                                                LicenseContactHelper.LicenseSource.INSPECTION_LIST);
    }

}
