/*
 * Finishes template creation on the UI side once CreateTemplateTask has run. An explicit false
 * result shows an error toast and stops. Otherwise the created ids go to the host's store when one
 * is available, and the list view is refreshed, with RefreshCallbackRunnable then opening the new
 * list from the shared result array.
 */
package com.dravanex.checklist.helper.export;

import android.widget.Toast;

import app.resources.StringResources;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.data.InspectionList;

import java.util.ArrayList;

class CreateTemplateResultHandler implements TaskCallback {

    final CreateTemplateRunnable runnable;
    /**
     * Same list object to which CreateTemplateTask appends the new list id.
     */
    final ArrayList createdIds;
    /**
     * One-slot holder filled by the task with the created list and read later by
     * RefreshCallbackRunnable.
     */
    final InspectionList[] result;

    CreateTemplateResultHandler(CreateTemplateRunnable runnable, ArrayList createdIds, InspectionList[] result) { this.runnable = runnable; this.createdIds = createdIds; this.result = result; }

    @Override
    public void onResult(final Object result) {
        // The error text is the localized android_meldet and error strings joined by a space, read
        // through BaseActivity.getInstance() rather than through the host.
        if (result != null && result instanceof Boolean && ! (boolean) result) {
            Toast.makeText(runnable.picker.owner.handler.host.getActivity(),
                           BaseActivity.getInstance()
                                       .getResources()
                                       .getString(StringResources.android_meldet) + " "
                                       + BaseActivity.getInstance()
                                                     .getResources()
                                                     .getString(StringResources.error),
                           Toast.LENGTH_SHORT)
                 .show();
            return;
        }
        // Runs unless the result was an explicit false. Only a ChecklistSource host with a non-null
        // store receives the ids.
        if(runnable.picker.owner.handler.host.getActivity() instanceof ChecklistSource) {
            final InspectionTreeHelper store = ((ChecklistSource) runnable.picker.owner.handler.host.getActivity()).getStore();
            if (null != store)
                store.addItems(createdIds);
        }
        // The open step is handed to refreshList as its follow-up runnable instead of running
        // here.
        final Runnable runAfter = new RefreshCallbackRunnable(this);
        runnable.picker.owner.handler.refreshList(runAfter);
    }

    @Override
    public void onCancelled(final Configurable configurable) {}

}
