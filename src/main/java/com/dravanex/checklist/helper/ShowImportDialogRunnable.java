/*
 * Builds and shows the selection dialog that lists the inspections described by the archive info.
 * Each entry gets a comma-joined description and is flagged as new when the assessment database
 * has no inspection with its id. Entries are sorted with TitleComparator, and the user's selection
 * goes to MarkingsImportCallback, which starts the import.
 */
package com.dravanex.checklist.helper;

import com.dravanex.checklist.data.dialoglistelements.InspectionImportInfo;

import java.util.ArrayList;
import java.util.Collections;

import app.resources.StringResources;
import app.dialogs.ListDialogHelper;

class ShowImportDialogRunnable implements Runnable{

    final ValidateAndImportRunnable parent;

    ShowImportDialogRunnable(ValidateAndImportRunnable parent){
        this.parent = parent;
    }

    @Override
    public void run() {


        // Declared with the dialog's own Item type so that ListDialogHelper and TitleComparator
        // can use the list directly.
        ArrayList<app.dialogs.Item> results = new ArrayList<>();

        for (InspectionSummary inspection : parent.info.inspections) {

            // The order of these fields fixes the display text, and so the sort order that
            // TitleComparator produces.
            String info = StringUtils.joinStrings(", ",
                    inspection.company,
                    inspection.branchOffice,
                    inspection.department,
                    inspection.name,
                    inspection.code,
                    inspection.date);


            // One database lookup per inspection. Ids already present are shown as not new.
            boolean isNew = !parent.owner.activity.getAssessmentDb().hasInspection(inspection.id);

            results.add(new InspectionImportInfo(inspection.id, info, isNew));

        }

        // The list is sorted in place before it is handed to the dialog.
        Collections.sort(results, new TitleComparator(this));
        ListDialogHelper.showSelectionDialog(
                StringResources.pruefungen_ueberschreiben,
                ListDialogHelper.DialogType.PRUEFUNGEN_INFO_BEFORE_IMPORT,
                results,
                new MarkingsImportCallback(this),
                parent.owner.activity,
                true);


    }
}
