/*
 * Handles the extend button of the no-license alert that CodeSearchResultHandler shows for a
 * single scanned match. It opens the license contact screen with the inspection-list source,
 * reaching the host activity through the result handler and the scan listener.
 */
package com.dravanex.checklist.helper.export;

import android.content.DialogInterface;

import com.dravanex.checklist.helper.LicenseContactHelper;

class CodeExtendLicenseClickListener implements DialogInterface.OnClickListener {

    final CodeSearchResultHandler resultHandler;

    CodeExtendLicenseClickListener(CodeSearchResultHandler resultHandler) { this.resultHandler = resultHandler; }

    @Override
    public void onClick(DialogInterface dialogInterface,
                        final int i) {
        LicenseContactHelper.openLicenseContact(resultHandler.scanListener.handler.host.getActivity(),
                                                LicenseContactHelper.LicenseSource.INSPECTION_LIST);
    }

}
