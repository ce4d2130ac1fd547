/*
 * Positive-button handler of the no-license alert shown after picking from several scan matches.
 * It walks back through the check callback, result handler and scan listener to the host activity
 * and opens the license contact for inspection lists.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

import com.dravanex.checklist.helper.LicenseContactHelper;

class CodeMultiExtendLicenseClickListener implements DialogInterface.OnClickListener {

    final CodeLicenseCheckCallback checkCallback;

    CodeMultiExtendLicenseClickListener(CodeLicenseCheckCallback checkCallback) { this.checkCallback = checkCallback; }

    @Override
    public void onClick(DialogInterface dialogInterface,
                        final int i) {
        LicenseContactHelper.openLicenseContact(checkCallback.resultHandler.scanListener.handler.host.getActivity(),
                                                LicenseContactHelper.LicenseSource.INSPECTION_LIST);
    }

}
