/*
 * Runs the checks that follow a successful extraction of an inspection archive, then picks the
 * import path. It rejects the archive when the package flag is false, when the database version is
 * unsupported, or when the info lists no inspections. In a TourActivity it imports all inspections
 * at once. Otherwise it shows the selection dialog; for archives from a work-equipment app, when
 * the running app is outside the listed packages, it first loads and checks the packages of the
 * contained lists. Each rejection deletes the extracted folder, shows a toast and deletes the
 * archive if requested.
 */
package com.dravanex.checklist.helper;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.XmlImportTask;
import com.dravanex.checklist.helper.tasks.XmlImportTask2;

import app.resources.StringResources;

class ValidateAndImportRunnable implements Runnable {

    final InspectionFileCallback owner;
    /**
     * One-element flag created by InspectionFileCallback. It is read once, at the start of run.
     */
    final boolean [] packageValid;
    /**
     * Archive info loaded from the extracted folder. It is also read by ShowImportDialogRunnable
     * for the list of inspections.
     */
    final ArchiveInfo info;

    ValidateAndImportRunnable(InspectionFileCallback owner, boolean [] packageValid, ArchiveInfo info){
        this.owner = owner;
        this.packageValid = packageValid;
        this.info = info;
    }

    @Override
    public void run() {

        // Rejects the archive here too if the shared flag was cleared before this runnable was
        // run.
        if(!packageValid[0]) {

            InspectionFiles.deleteWithMediaScan(owner.folder, false);

            Toast.makeText(owner.activity, owner.activity.getResources().getString(StringResources.unzip_wrong_package), Toast.LENGTH_LONG).show();

            if (owner.deleteArchive) {
                owner.archiveFile.delete();
            }

            return;
        }

        // Checked before the inspection count, so an archive with an unsupported version always
        // gets the version message.
        if(!ImportExportHelper.isDatabaseVersionSupported(info)){

            InspectionFiles.deleteWithMediaScan(owner.folder, false);

            Toast.makeText(owner.activity, owner.activity.getResources().getString(StringResources.unzip_wrong_dbversion), Toast.LENGTH_LONG).show();

            if (owner.deleteArchive) {
                owner.archiveFile.delete();
            }

            return;
        }

        // A null or empty inspections list is rejected before any import task is created.
        if (info.inspections == null || info.inspections.size() <= 0) {
            InspectionFiles.deleteWithMediaScan(owner.folder, false);
            Toast.makeText(owner.activity, owner.activity.getResources().getString(StringResources.unzip_no_inspections), Toast.LENGTH_LONG).show();

            if (owner.deleteArchive) {
                owner.archiveFile.delete();
            }
            return;
        }

        // In a TourActivity no dialog is shown and every inspection is imported. finished is
        // passed as false instead of the owner's value.
        if(owner.activity instanceof TourActivity){
            XmlImportTask xmlImportTask = new XmlImportTask(
                    owner.folder,
                    owner.activity,
                    XmlImportTask.ImportType.INSPECTIONS,
                    owner.title,
                    new CleanupAndFinishRunnable(this),
                    false,
                    owner.activity.getPackageName());

            xmlImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            return;
        }

        // Created up front so it can either run directly or be handed to PackageListCheckCallback
        // as onValid.
        Runnable showDialog = new ShowImportDialogRunnable(this);

        // Apps outside the work equipment / racks family verify the package of the contained lists first
        if (info.isWorkEquipmentApp() && !StringUtils.areEqualNullSafe(owner.activity.getPackageName(), "com.example.workequipment") && !StringUtils.areEqualNullSafe(owner.activity.getPackageName(), "com.example.racks")
                && !StringUtils.areEqualNullSafe(owner.activity.getPackageName(), "com.example.racks_v2") && !owner.activity.getPackageName().startsWith("com.example.racks")) {

            // The startsWith test covers every package beginning with the racks prefix, including
            // the racks_v2 name. Such apps, like the work-equipment package, skip this check and
            // open the dialog directly.
            XmlImportTask2 xmlImportTask2 = new XmlImportTask2(
                    owner.folder,
                    owner.activity,
                    XmlImportTask2.ImportType.INSPECTIONS,
                    StringResources.check_package,
                    new PackageListCheckCallback(
                            this, showDialog
                    ),
                    owner.finished,
                    owner.activity.getPackageName());

            xmlImportTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        } else {
            // Reached for archives that are not from a work-equipment app, and for apps in the
            // listed packages.
            showDialog.run();
        }

    }
}
