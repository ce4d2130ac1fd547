/*
 * Receives the CopyDialog answer for a list picked among several scan matches and passes that list
 * and the copy flag to the scan listener's loader, together with its callback.
 */
package com.dravanex.checklist.helper.export;

import app.dialogs.BooleanCallback;

import com.dravanex.checklist.data.InspectionList;

class CodeMultiLicenseValidatedCallback implements BooleanCallback {

    final CodeLicenseCheckCallback checkCallback;
    final InspectionList list;

    CodeMultiLicenseValidatedCallback(CodeLicenseCheckCallback checkCallback, InspectionList list) { this.checkCallback = checkCallback; this.list = list; }

    @Override
    public void onResult(final boolean doCopy) {
        final CodeScanListener l = checkCallback.resultHandler.scanListener;
        l.loader.loadList(list, doCopy, l.callback);
    }

}
