/*
 * Checks the inspection lists loaded from the extracted folder before an inspection-list import
 * goes ahead. All lists must carry the same package, that package must not be blank, and it must
 * equal the running app's package; only then is onValid, the list import, run. When deleteArchive
 * is set, the archive is deleted before any check, whatever the outcome. The extracted folder is
 * deleted only on rejection, together with a toast.
 */
package com.dravanex.checklist.helper;

import android.widget.Toast;

import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.ListCallback;

import java.util.HashSet;

import app.resources.StringResources;

class ListPackageCheckCallback implements ListCallback {

    final ValidateListsRunnable parent;
    /**
     * The list import, supplied by ValidateListsRunnable as InspectionListsImportRunnable.
     */
    final Runnable onValid;
    ListPackageCheckCallback(ValidateListsRunnable parent, Runnable onValid){
        this.parent = parent;
        this.onValid = onValid;
    }

    @Override
    public void onListLoaded(ObjectListSet list) {

        // All lists must share a single package, which must match this app's package
        HashSet<String> packageNames = new HashSet<>();
        String packageName = null;
        for (InspectionList inspectionList : list.InspectionLists) {
            // Blank packages are stored as the empty string, so every blank value counts as the
            // same single entry in the set.
            if(StringUtils.isBlank(inspectionList.GetPackage())){
                packageNames.add("");
                packageName = "";
            } else {
                packageNames.add(inspectionList.GetPackage());
                packageName = inspectionList.GetPackage();
            }

            // Stops at the first second distinct value. For example, packages x, x, y stop at y
            // with a set size of 2, and packageName is left as y.
            if(packageNames.size() > 1) break;

        }

        // This runs before the checks, so on success the archive is already gone when onValid
        // starts the import.
        if (parent.owner.deleteArchive) {
            parent.owner.archiveFile.delete();
        }

        if(packageNames.size() > 1){

            InspectionFiles.deleteWithMediaScan(parent.owner.folder, false);

            Toast.makeText(parent.owner.activity, parent.owner.activity.getResources().getString(StringResources.unzip_multiple_packages), Toast.LENGTH_LONG).show();

            return;
        }

        // Reached with at most one distinct value. An empty list leaves packageName null, and a
        // single blank value leaves it empty.
        if(StringUtils.isBlank(packageName)){

            InspectionFiles.deleteWithMediaScan(parent.owner.folder, false);

            Toast.makeText(parent.owner.activity, parent.owner.activity.getResources().getString(StringResources.unzip_didnt_found_package), Toast.LENGTH_LONG).show();

            return;
        }

        // Only an exact match with the running app's package reaches onValid.
        if(!StringUtils.areEqualNullSafe(packageName, parent.owner.activity.getPackageName())){

            InspectionFiles.deleteWithMediaScan(parent.owner.folder, false);
            Toast.makeText(parent.owner.activity, parent.owner.activity.getResources().getString(StringResources.unzip_wrong_package), Toast.LENGTH_LONG).show();

            return;
        }

        onValid.run();

    }
}
