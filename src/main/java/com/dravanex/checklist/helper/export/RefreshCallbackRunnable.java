/*
 * Follow-up handed to refreshList after template creation; it opens the created list held in
 * result[0] on the host activity, passing true as the third argument.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.helper.ActivityNavigator;

class RefreshCallbackRunnable implements Runnable {

    final CreateTemplateResultHandler resultHandler;

    RefreshCallbackRunnable(CreateTemplateResultHandler resultHandler) { this.resultHandler = resultHandler; }

    @Override
    public void run() {
        ActivityNavigator.openInspectionList(resultHandler.runnable.picker.owner.handler.host.getActivity(),
                                             resultHandler.result[0],
                                             true);
    }

}
