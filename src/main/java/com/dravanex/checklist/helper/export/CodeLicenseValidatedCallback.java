/*
 * Final step of the single-match scan flow: once CopyDialog answers, it hands the chosen list and
 * the copy choice to the scan listener's loader, which reports to the scan listener's callback.
 */
package com.dravanex.checklist.helper.export;

import app.dialogs.BooleanCallback;

import com.dravanex.checklist.data.InspectionList;

class CodeLicenseValidatedCallback implements BooleanCallback {

    final CodeSearchResultHandler resultHandler;
    final InspectionList list;

    CodeLicenseValidatedCallback(CodeSearchResultHandler resultHandler, InspectionList list) { this.resultHandler = resultHandler; this.list = list; }

    @Override
    public void onResult(final boolean doCopy) {
        final CodeScanListener l = resultHandler.scanListener;
        l.loader.loadList(list, doCopy, l.callback);
    }

}
