/*
 * Last step of the plain search flow: it receives the CopyDialog answer and hands the chosen list
 * and the copy flag to the search runnable's loader, together with its callback.
 */
package com.dravanex.checklist.helper.export;

import app.dialogs.BooleanCallback;

import com.dravanex.checklist.data.InspectionList;

class LicenseValidatedCallback implements BooleanCallback {

    final LicenseCheckCallback checkCallback;
    final InspectionList list;

    LicenseValidatedCallback(LicenseCheckCallback checkCallback, InspectionList list) { this.checkCallback = checkCallback; this.list = list; }

    @Override
    public void onResult(final boolean doCopy) {
        final SearchRunnable r = checkCallback.resultHandler.runnable;
        r.loader.loadList(list, doCopy, r.callback);
    }

}
