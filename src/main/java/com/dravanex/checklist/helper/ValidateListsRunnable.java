/*
 * Runs the checks that follow a successful extraction of an inspection-list archive, then starts
 * the list import. It rejects the archive when the package flag is false or the database version
 * is unsupported, each time deleting the extracted folder, showing a toast and deleting the
 * archive if requested. For archives from a work-equipment app, when the running app is outside
 * the listed packages, it first loads the lists with XmlImportTask2 and lets
 * ListPackageCheckCallback verify their package. Otherwise it starts InspectionListsImportRunnable
 * directly.
 */
package com.dravanex.checklist.helper;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.XmlImportTask2;

import app.resources.StringResources;

class ValidateListsRunnable implements Runnable {

    final InspectionListFileCallback owner;
    /**
     * One-element flag shared with InspectionListFileCallback. It is read once, at the start of
     * run.
     */
    final boolean [] packageValid;
    final ArchiveInfo info;

    ValidateListsRunnable(InspectionListFileCallback owner, boolean [] packageValid, ArchiveInfo info){
        this.owner = owner;
        this.packageValid = packageValid;
        this.info = info;
    }

    @Override
    public void run() {

        // Rejects the archive if the shared flag has been cleared.
        if(!packageValid[0]) {

            InspectionFiles.deleteWithMediaScan(owner.folder, false);

            Toast.makeText(owner.activity, owner.activity.getResources().getString(StringResources.unzip_wrong_package), Toast.LENGTH_LONG).show();

            if (owner.deleteArchive) {
                owner.archiveFile.delete();
            }

            return;
        }

        // Unlike ValidateAndImportRunnable, there is no check here for an empty inspections list.
        if(!ImportExportHelper.isDatabaseVersionSupported(info)){

            InspectionFiles.deleteWithMediaScan(owner.folder, false);

            Toast.makeText(owner.activity, owner.activity.getResources().getString(StringResources.unzip_wrong_dbversion), Toast.LENGTH_LONG).show();

            if (owner.deleteArchive) {
                owner.archiveFile.delete();
            }

            return;
        }

        // Built before the branch so it can be run directly or passed to ListPackageCheckCallback
        // as onValid.
        Runnable startImport = new InspectionListsImportRunnable(this);

        // Apps outside the work equipment / racks family verify the package of the contained lists first
        if (info.isWorkEquipmentApp() && !StringUtils.areEqualNullSafe(owner.activity.getPackageName(), "com.example.workequipment") && !StringUtils.areEqualNullSafe(owner.activity.getPackageName(), "com.example.racks")
                && !StringUtils.areEqualNullSafe(owner.activity.getPackageName(), "com.example.racks_v2") && !owner.activity.getPackageName().startsWith("com.example.racks")) {


            // The package-check task gets the archive's own package name, while the inspection
            // path passes the running app's package.
            XmlImportTask2 xmlImportTask2 = new XmlImportTask2(
                    owner.folder,
                    owner.activity,
                    XmlImportTask2.ImportType.INSPECTIONLISTS,
                    StringResources.check_package,
                    new ListPackageCheckCallback(
                            this, startImport
                    ),
                    owner.finished,
                    info.packageName);

            // Runs on the thread pool. The import itself starts only from
            // ListPackageCheckCallback, after all package checks pass.
            xmlImportTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);



        } else {
            // Reached for archives that are not from a work-equipment app, and for apps in the
            // listed packages. They import with no list-level package check.
            startImport.run();
        }

    }
}
