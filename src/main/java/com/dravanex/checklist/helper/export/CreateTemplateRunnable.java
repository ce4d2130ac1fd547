/*
 * Starts creation of a basic template list for the first of the given licenses as a background
 * task. A fresh id list and an empty one-slot array are shared by CreateTemplateTask, which fills
 * them, and CreateTemplateResultHandler, which reads them. Because the holders are new on each
 * run, one run never sees another run's results.
 */
package com.dravanex.checklist.helper.export;

import app.resources.StringResources;

import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.License;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;

import java.util.ArrayList;
import java.util.UUID;

class CreateTemplateRunnable implements Runnable {

    final TemplateSourcePicker picker;
    final License[] licenses;

    CreateTemplateRunnable(TemplateSourcePicker picker, License[] licenses) { this.picker = picker; this.licenses = licenses; }

    @Override
    public void run() {
        final ArrayList<UUID> createdLists = new ArrayList<>();
        final InspectionList[] tmpPList = new InspectionList[] { null };
        picker.owner.activity.startTaskByIdNoFlag(StringResources.lade,
                                                  new CreateTemplateTask(this, createdLists, tmpPList),
                                                  new CreateTemplateResultHandler(this, createdLists, tmpPList),
                                                  false,
                                                  true,
                                                  RunnableAsyncTask.TaskType.CREATE_PL);
    }

}
