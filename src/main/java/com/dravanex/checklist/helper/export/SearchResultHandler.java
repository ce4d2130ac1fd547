/*
 * Once the search task finishes, shows the inspection lists collected by CollectListsCallback in a
 * search dialog and routes the picked list to LicenseCheckCallback; cancellation does nothing.
 */
package com.dravanex.checklist.helper.export;

import app.dialogs.SearchDialogBuilder;

import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;

class SearchResultHandler implements TaskCallback {

    final SearchRunnable runnable;
    final ArrayList[] lists;

    SearchResultHandler(SearchRunnable runnable, ArrayList[] lists) { this.runnable = runnable; this.lists = lists; }

    @Override
    public void onResult(Object result) {
        final SearchDialogBuilder dlg = new SearchDialogBuilder();
        // Null unless the host is an inspection screen, in which case that inspection's id is
        // passed to the dialog.
        java.util.UUID currentinspectionid = null;
        if(runnable.handler.host.getActivity() instanceof Inspection_Activity)
            currentinspectionid = ((Inspection_Activity) runnable.handler.host.getActivity()).getInspection().GetId();
        // The builder itself is given to the callback so it can dismiss the dialog on selection.
        dlg.show2(lists[0],
                  true,
                  currentinspectionid,
                  new LicenseCheckCallback(this, dlg),
                  runnable.handler.host.getActivity());
    }

    @Override
    public void onCancelled(Configurable configurable) {}

}
