/*
 * Carries out the file side of database transactions. Files are copied, deleted or moved out of a
 * temp import folder according to KeyValuePair records in the inspection database, and those
 * records are grouped by a transaction UUID and a type. The doBeforeCommit, doAfterCommit and
 * doAfterRollback entry points select records by type and id and pass them to copyFiles,
 * deleteFiles and copyTempImportToRealFolder. Those methods remove each record once its file work
 * is done, so any records left over mark unfinished work. checkForActionsOnStartUp replays or
 * cleans up the records and the half-swapped old_/new_ folders that an interrupted run left
 * behind. Progress is reported through an optional Configurable, whose enabled state also serves
 * as the cancel flag in isCancelled.
 */
package com.dravanex.checklist.helper;

import android.app.Activity;

import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.KeyValuePair;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PathUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.resources.StringResources;
import app.core.CheckListApp;

/**
 * Has only static members; the one piece of shared state is the lazily created logger.
 */
public class FileTransactionHelper {

    /**
     * Created on the first getLogger call and reused after that; nothing else in this class
     * assigns it.
     */
    private static TagLogger logger = null;

    /**
     * Returns the shared logger, creating it with this class as its tag on first use.
     */
    public static TagLogger getLogger() {
        if (logger == null) {
            logger = new TagLogger(FileTransactionHelper.class);
        }
        return logger;
    }

    /**
     * Deletes each record's file under the inspection root and drops the record from the
     * inspection database. Records are handled in partitions of 25 so that the database removals
     * are batched. cancelableToday lets the progress cancel flag stop the run, except in a
     * TourActivity. showText puts the delete message in the progress text instead of in front of
     * each label. A non-blank prefix goes on its own line above the counter. A null or empty list
     * does nothing beyond setting the optional text.
     */
    public static void deleteFiles(List<KeyValuePair> files, BaseActivity activity, Configurable progress, boolean cancelableToday, boolean showText, String prefix) {

        if (showText && progress != null) {
            progress.setText(activity.getResources().getString(StringResources.loesche_bilder));
        }

        if (files != null && files.size() > 0) {

            getLogger().logDebug("DeleteFiles " + files.size());

            // In a TourActivity the cancel checks below are skipped, so the run always goes
            // through every record.
            boolean isTourActivity = activity instanceof TourActivity;

            int cnt = 0;
            // Each inner list holds up to 25 records; for example, 60 records give batches of 25,
            // 25 and 10, and each batch ends with one deleteKeyValueList call.
            ArrayList<ArrayList<KeyValuePair>> partitions = ListPartitioner.partitionKeyValuePairs(files, 25);
            for (ArrayList<KeyValuePair> pairs : partitions) {
                // Collects records whose file is gone or was deleted; a record whose delete failed
                // is left out, so it stays in the database for a later attempt.
                ArrayList<KeyValuePair> toDelete = new ArrayList<>();
                for (KeyValuePair pair : pairs) {

                    if (progress != null) {
                        // The counter is 1-based over the whole list, not the batch: the third
                        // record of 40 shows 3/40.
                        String txt = (cnt + 1) + "/" + files.size();
                        if (!showText) {
                            txt = activity.getResources().getString(StringResources.loesche_bilder) +  " " + txt;
                        }
                        if (!StringUtils.isBlank(prefix)) {
                            txt = prefix + "\n" + txt;
                        }

                        progress.setLabel(txt);
                    }

                    // A record without a file name cannot point at a file, so it is removed at
                    // once instead of waiting for the batch.
                    if (StringUtils.isBlank(pair.GetValue()))
                    {
                        // Only the logging depends on the app's isUpdated flag; the record is
                        // removed either way.
                        if (CheckListApp.getInstanceOrFail().isUpdated())
                        {
                            getLogger().logInfo("Got File that doesnt have a value! " + pair);
                        }
                        activity.getInspectionDb().deleteKeyValue(pair);
                        cnt++;
                        continue;
                    }

                    // The record value is a path relative to the inspection root.
                    File file = new File(InspectionFiles.getRootDir(), pair.GetValue());

                    // There is nothing to delete, so the record counts as finished and joins the
                    // batch removal.
                    if (!file.exists() || !file.isFile()) {
                        if (CheckListApp.getInstanceOrFail().isUpdated())
                        {
                            getLogger().logInfo("File to delete is not existing or is not a file! " + pair);
                        }
                        toDelete.add(pair);
                        cnt++;
                        continue;
                    }

                    // The media notification and the drive removal below run whether or not the
                    // delete succeeded.
                    boolean deleted = file.delete();
                    PhotoHelper.notifyFiles(activity, new String[]{file.getPath()});
                    // For the KEEPINDRIVE type only the local file is removed;
                    // removeFilesFromDrive is not called.
                    if (pair.GetKey() != KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE)
                    {
                        PhotoHelper.removeFilesFromDrive(activity, new String[]{file.getPath()});
                    }

                    // Only a successful delete removes the record; a failed one keeps it in the
                    // database so the startup pass can try again.
                    if (deleted) {
                        if (CheckListApp.getInstanceOrFail().isUpdated())
                        {
                            getLogger().logDebug("Deleted file that we have already copied but object wasnt committed to db! " + pair);
                        }
                        toDelete.add(pair);
                    } else {
                        getLogger().logWarn("FAILED - Deleting file that we have already copied but object wasnt committed to db! " + pair);
                    }
                    cnt++;

                    // This check is reached only after a real delete attempt, because the
                    // blank-value and missing-file paths continue before it.
                    if (!isTourActivity && cancelableToday) {
                        if (isCancelled(progress)) {
                            break;
                        }
                    }
                }

                // Errors in the batch removal are printed and swallowed. The files stay deleted
                // but their records remain, and a later run finds the files missing and drops
                // those records.
                try {

                    activity.getInspectionDb().deleteKeyValueList(toDelete);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Also stops between batches, after the current batch's records have been written,
                // so a cancel does not lose the removals for work already done.
                if (!isTourActivity && cancelableToday) {
                    if (isCancelled(progress)) {
                        break;
                    }
                }
            }

        }


    }

    /**
     * A cancel request is an enabled progress; a null progress can never cancel.
     */
    public static boolean isCancelled(Configurable progress) {
        return progress != null && progress.isEnabled();
    }

    public static void doBeforeCommit(final KeyValuePair.Type type, final BaseActivity activity, final Configurable progress, String prefix, int currentLimit, int totalSize, boolean showText) {
        doAfterCommit(type, activity, progress.getId(), progress, currentLimit, totalSize, showText, prefix);
    }

    /**
     * Overload that takes the transaction id from progress, so progress must not be null. The
     * target overload takes showText before prefix, the reverse of this signature.
     */
    public static void doAfterCommit(final KeyValuePair.Type type, final BaseActivity activity, final Configurable progress, String prefix, int currentLimit, int totalSize, boolean showText) {
        doAfterCommit(type, activity, progress.getId(), progress, currentLimit, totalSize, showText, prefix);
    }

    /**
     * Overload that reads the transaction id from progress, which must therefore not be null.
     */
    public static void doAfterRollback(final KeyValuePair.Type type, final BaseActivity activity, final Configurable progress, boolean showText) {

        doAfterRollback(type, activity, progress.getId(), progress, showText);
    }

    /**
     * Runs the file work that must happen before the database commit of transaction id. For the
     * copy type, tracking is on, so each successful copy leaves a DELETE_IF_COPY_FAILS record that
     * doAfterRollback can use to remove the file if the commit does not go through.
     */
    public static void doBeforeCommit(final KeyValuePair.Type type, final BaseActivity activity, UUID id, final Configurable progress, String prefix, int currentLimit, int totalSize, boolean showText) {
        getLogger().logDebug("=== DO BEFORE COMMIT! " + id);

        if (progress != null && showText) {
            progress.setText(activity.getResources().getString(StringResources.verarbeite));
        }

        switch (type)
        {
            case COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED: {

                if (progress != null) {
                    progress.setEnabled(true);
                }

                // Loads only this transaction's copy records. currentLimit and totalSize let the
                // copy advance the progress limit from currentLimit by up to totalSize.
                List<KeyValuePair> files = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, id);
                FileTransactionHelper.copyFiles(files, activity, progress, prefix, currentLimit, totalSize, true, true, showText);

                break;
            }
            // Import work is done after the commit, so nothing happens here.
            case IMPORT: {

                break;
            }
            // Other types have no before-commit step and are only logged.
            default:
                getLogger().logError("Missing implementation of DoBeforeCommit for " + type);
        }

    }

    /**
     * Finishes transaction id after its database commit. Types that defer their file work perform
     * it now, and types whose work already happened drop the records that would undo it.
     */
    public static void doAfterCommit(final KeyValuePair.Type type, final BaseActivity activity, UUID id, final Configurable progress, int currentLimit, int totalSize, boolean showText, String prefix) {
        getLogger().logDebug("=== DO AFTER COMMIT! " + type + " - " + id);

        if (progress != null && showText) {
            progress.setText(activity.getResources().getString(StringResources.verarbeite));
        }

        switch (type)
        {
            // The order is: copies first (untracked, since the commit is done), then both kinds of
            // deletes, then moving temp imports into the root. checkForActionsOnStartUp replays
            // the same order for imports left unfinished.
            case IMPORT: {

                if (progress != null) {
                    progress.setEnabled(true);
                }

                List<KeyValuePair> files = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, id);
                FileTransactionHelper.copyFiles(files, activity, progress, prefix, currentLimit, totalSize, true, false, showText);
                files = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, id);
                FileTransactionHelper.deleteFiles(files, activity, progress, true, showText, prefix);
                files = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, id);
                FileTransactionHelper.deleteFiles(files, activity, progress, true, showText, prefix);
                files = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.IMPORT, id);
                FileTransactionHelper.copyTempImportToRealFolder(files, activity, progress, true, showText, prefix);

                break;
            }
            // Files marked for removal after commit are deleted now, together with their drive
            // copies.
            case DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT: {

                if (progress != null) {
                    progress.setEnabled(true);
                }

                List<KeyValuePair> files = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, id);
                FileTransactionHelper.deleteFiles(files, activity, progress, true, showText, prefix);

                break;
            }
            // Local files are deleted, but deleteFiles skips removeFilesFromDrive for this type.
            case DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE: {

                if (progress != null) {
                    progress.setEnabled(true);
                }

                List<KeyValuePair> files = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, id);
                FileTransactionHelper.deleteFiles(files, activity, progress, true, showText, prefix);

                break;
            }
            // Unzipped files need no after-commit step.
            case UNZIP: {
                getLogger().logDebug("Need to do nothing here for " + type);

                break;
            }
            // The copy is committed, so the DELETE_IF_COPY_FAILS marks written during
            // doBeforeCommit are dropped and the copied files stay.
            case COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED: {

                activity.getInspectionDb().removeByTypeAndId(KeyValuePair.Type.DELETE_IF_COPY_FAILS, id);
                break;
            }
            // The zip files are kept and only their records are dropped, so neither a rollback nor
            // the startup pass will delete them later.
            case ZIPPING: {

                activity.getInspectionDb().removeByTypeAndId(type, id);
                break;
            }
            default:
                getLogger().logError("Missing implementation of DoAfterCommit for " + type);
        }


    }

    /**
     * Undoes transaction id after its commit did not happen. The progress is enabled and its text
     * switched to the abort message before any type is handled.
     */
    public static void doAfterRollback(final KeyValuePair.Type type, final BaseActivity activity, final UUID id, final Configurable progress, boolean showText) {
        getLogger().logDebug("=== DO AFTER ROLLBACK! " + id);

        if (progress != null && showText) {
            progress.setText(activity.getResources().getString(StringResources.vorgang_abbrechen));
        }

        if (progress != null) {
            progress.setEnabled(true);
        }

        switch (type)
        {
            // Import file work is done only in doAfterCommit, so a rollback only drops every mark
            // for the id and touches no files.
            case IMPORT: {

                // Remove All Marked Action for this ID!
                activity.getInspectionDb().removeByTypeAndId(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, id);
                activity.getInspectionDb().removeByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, id);
                activity.getInspectionDb().removeByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, id);
                activity.getInspectionDb().removeByTypeAndId(KeyValuePair.Type.IMPORT, id);
                break;
            }
            case UNZIP: {
                // Deletes the files listed in the UNZIP records, then settles any old_/new_ folder
                // pairs in the root.
                List<KeyValuePair> keyValuePairs = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.UNZIP, id);
                deleteFiles(keyValuePairs, activity, progress, true, showText, null);

                resolveFolderPairs(activity);

                break;
            }
            case COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED: {

                // Remove All Marked Action for this ID!
                activity.getInspectionDb().removeByTypeAndId(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, id);

                // Lets starts deleting all files that we have already copied (but maybe not commited to the database yet)
                List<KeyValuePair> files = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE_IF_COPY_FAILS, id);
                // Removes the files that copyFiles tracked during doBeforeCommit; each record is
                // dropped once its file is gone.
                FileTransactionHelper.deleteFiles(files, activity, progress, true, showText, null);
                break;
            }
            case ZIPPING: {

                // Lets delete all zips if we have rolled back!
                List<KeyValuePair> keyValuePairs = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.ZIPPING, id);
                deleteFiles(keyValuePairs, activity, progress, true, showText, null);

                break;
            }
            // Nothing was deleted before the commit, so dropping the marks keeps the files.
            case DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT: {
                activity.getInspectionDb().removeByTypeAndId(type, id);
                break;
            }
            case DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE: {
                activity.getInspectionDb().removeByTypeAndId(type, id);
                break;
            }
            // Types without a rollback step are only logged.
            default:
                getLogger().logError("Missing implementation of DoAfterRollback for " + type);

        }

    }


    /**
     * Copies each record's file from its value to its additional value, both relative to the
     * inspection root, in batches of 25. Records with a blank additional value are skipped and
     * stay in the database, and a failed copy also keeps its record. With trackToBeRemoved, each
     * copied target gets a DELETE_IF_COPY_FAILS record so a rollback can delete it. currentLimit
     * and totalSize spread the progress-limit increase evenly across the list.
     */
    public static void copyFiles(List<KeyValuePair> files, BaseActivity activity, Configurable progress, String prefix, int currentLimit, int totalSize, boolean cancelableToday, boolean trackToBeRemoved, boolean showText) {

        if (progress != null && showText) {
            progress.setText(activity.getResources().getString(StringResources.kopiere_bilder));
        }

        if (files != null && files.size() > 0) {

            TimingLogger.logElapsed("Start Copying Files");
            boolean isTourActivity = activity instanceof TourActivity;
            // This is the progress share per record: totalSize 50 over 100 records gives 0.5, so
            // after 10 records the limit is currentLimit + 5.
            final float additionalPerElement = ((float)totalSize) / ((float)files.size());

            Date lastUIUpdate = null;
            int countUntilNextUpdate = 0;

            int cnt = 0;
            ArrayList<ArrayList<KeyValuePair>> partitions = ListPartitioner.partitionKeyValuePairs(files, 25);
            for (ArrayList<KeyValuePair> pairs : partitions) {

                // Holds the new DELETE_IF_COPY_FAILS records for this batch, saved after the
                // batch.
                ArrayList<KeyValuePair> toRemove = new ArrayList<>();
                // Holds the records whose copy succeeded; they are removed from the database after
                // the batch.
                ArrayList<KeyValuePair> toEdit = new ArrayList<>();
                for (KeyValuePair pair : pairs) {
                    if (!StringUtils.isBlank(pair.GetAdditionalValue())) {

                        String rootDir = InspectionFiles.getRootDir();

                        File fromFile = new File(rootDir, pair.GetValue());
                        File toFile = new File(rootDir, pair.GetAdditionalValue());

                        // A false result leaves the record in place and adds no tracking record.
                        if (InspectionFiles.copyFile(fromFile, toFile)) {
                            PhotoHelper.notifyFile(activity, toFile);
                            // The attachment is looked up by the UUID parsed from the target file
                            // name.
                            PhotoHelper.registerFileWithAttachment(activity, toFile, activity.getAssessmentDb().getFileAttachmentById(UuidUtils.parseUuidFromFileName(toFile.getPath())));

                            toEdit.add(pair);
                            if (trackToBeRemoved)
                            {
                                // If it fails to commit the data to the db lets remove the file
                                toRemove.add(new KeyValuePair ( KeyValuePair.Type.DELETE_IF_COPY_FAILS, progress, toFile ));
                            }
                        }
                    }

                    final Date now = new Date();

                    if (progress != null) {
                        // This value is a count of records, not milliseconds. The label refreshes
                        // on the first record, then on every fifth (records 0, 5, 10, ...), and on
                        // any record reached more than 500 ms after the last refresh.
                        int updateDueMilliseconds = 5;

                        if (lastUIUpdate == null || countUntilNextUpdate % updateDueMilliseconds == 0 || now.getTime() - lastUIUpdate.getTime() > 500)
                        {
                            if (totalSize > 0) {
                                // Uses cnt before this record is counted, so the first record
                                // leaves the limit at currentLimit.
                                progress.setLimit(currentLimit + (int) (cnt * additionalPerElement));
                            }

                            String txt = (cnt + 1) + "/" + files.size();
                            if (!showText) {
                                txt = activity.getResources().getString(StringResources.kopiere_bilder) + " " + txt;
                            }
                            if (!StringUtils.isBlank(prefix)) {
                                txt = prefix + "\n" + txt;
                            }

                            progress.setLabel(txt);

                            lastUIUpdate = now;
                            countUntilNextUpdate = 0;
                        }
                    }

                    // Breaks before cnt++, and the partly processed batch still gets its database
                    // writes below.
                    if (cancelableToday) {
                        if (!isTourActivity && isCancelled(progress)) {
                            break;
                        }
                    }
                    cnt++;
                    countUntilNextUpdate++;
                }

                try {

                    // When we first started to move the files we marked them to be removed in case something goes wrong
                    activity.getInspectionDb().deleteKeyValueList(toEdit);
                    // Runs after the delete in the same try, so if deleteKeyValueList throws, this
                    // batch's tracking records are not saved.
                    activity.getInspectionDb().saveKeyValues(toRemove);
                } catch (Exception e) {
                    // Errors are printed and swallowed so that later batches still run.
                    e.printStackTrace();
                }

                if (cancelableToday) {
                    if (!isTourActivity && isCancelled(progress)) {
                        break;
                    }
                }
            }
            TimingLogger.logElapsed("Finished Copying Files");

        }


    }

    /**
     * Moves each import record's file from the temp import folder to the same relative path under
     * the inspection root. Records are handled one at a time, each with its own database removal.
     * A record is dropped once its file is copied or found missing, while a failed copy keeps it
     * for a later attempt. Unlike copyFiles, the cancel check runs at the top of each pass, before
     * any work on that record.
     */
    public static void copyTempImportToRealFolder(List<KeyValuePair> files, BaseActivity activity, Configurable progress, boolean cancelableToday, boolean showText, String prefix) {

        if (progress != null && showText) {
            progress.setText(activity.getResources().getString(StringResources.kopiere_bilder));
        }

        if (files != null && files.size() > 0) {

            getLogger().logDebug("CopyFilesFromTempImportToRealFolder " + files.size());
            boolean isTourActivity = activity instanceof TourActivity;

            Date lastUIUpdate = null;
            int countUntilNextUpdate = 0;

            int cnt = 0;

            for (KeyValuePair pair : files) {
                getLogger().logDebug("Got KVP " + pair);

                if (!isTourActivity && cancelableToday) {
                    if (isCancelled(progress)) {
                        break;
                    }
                }

                final Date now = new Date();

                if (progress != null) {
                    int updateDueMilliseconds = 5;

                    // Same throttle as in copyFiles: the first record, every fifth record, or any
                    // record reached after 500 ms.
                    if (lastUIUpdate == null || countUntilNextUpdate % updateDueMilliseconds == 0 || now.getTime() - lastUIUpdate.getTime() > 500)
                    {
                        // cnt grows only for records whose source file was found, so skipped
                        // records do not advance the counter.
                        String txt = (cnt + 1) + "/" + files.size();
                        if (!showText) {
                            txt = activity.getResources().getString(StringResources.kopiere_bilder) + " " + txt;
                        }
                        if (!StringUtils.isBlank(prefix)) {
                            txt = prefix + "\n" + txt;
                        }

                        progress.setLabel(txt);

                        lastUIUpdate = now;
                        countUntilNextUpdate = 0;
                    }
                }

                // This is the first source tried; the fallback below is used only when it is not
                // an existing regular file.
                File tempFile = new File(InspectionFiles.getTempImportDir(), pair.GetValue());
                if (!tempFile.exists() || !tempFile.isFile()) {

                    // Lets look in 'legacy' folder!
                    String legacyDir = CheckListApp.getInstanceOrFail().getTitle();
                    if (!StringUtils.isBlank(legacyDir)) {
                        tempFile = new File(legacyDir, pair.GetValue());
                    }
                    if (!tempFile.exists() || !tempFile.isFile()) {
                        if (CheckListApp.getInstanceOrFail().isUpdated())
                        {
                            getLogger().logInfo("File to copy is not existing or is not a file! " + pair);
                        }
                        // A missing source can never be copied, so the record is dropped instead
                        // of being retried.
                        activity.getInspectionDb().deleteKeyValue(pair);
                        continue;
                    }
                }

                // The target keeps the same relative name it had in the temp folder.
                File toFile = new File(PathUtils.joinPath(InspectionFiles.getRootDir(), pair.GetValue()));
                boolean copied = InspectionFiles.copyFile(tempFile, toFile);

                if (copied)
                {
                    if (CheckListApp.getInstanceOrFail().isUpdated())
                    {
                        getLogger().logDebug("Copied file from temp import folder to real folder: FROM: " + tempFile + " - TO - " + toFile);
                    }
                    // The temp copy is removed only after a successful copy, and a failed removal
                    // does not stop the record from being dropped.
                    boolean deleted = tempFile.delete();
                    PhotoHelper.notifyFiles(activity, new String[]{tempFile.getPath()});
                    PhotoHelper.notifyFile(activity, toFile);
                    PhotoHelper.registerFileWithAttachment(activity, toFile, activity.getAssessmentDb().getFileAttachmentById(UuidUtils.parseUuidFromFileName(toFile.getPath())));

                    if (deleted)
                    {
                        if (CheckListApp.getInstanceOrFail().isUpdated())
                        {
                            getLogger().logDebug("Deleted file " + tempFile);
                        }
                    }
                    else
                    {
                        getLogger().logDebug("Couldnt delete file but thats not important! " + tempFile);
                    }

                    // Removed only on success; the else branch keeps the record so
                    // checkForActionsOnStartUp can try the copy again.
                    activity.getInspectionDb().deleteKeyValue(pair);
                }
                else
                {
                    getLogger().logWarn("FAILED - Copying file from temp import folder to real folder! FROM: " + tempFile + " - TO - " + toFile);
                }


                cnt++;
                countUntilNextUpdate++;
            }
        }
    }

    /**
     * Settles folders in the inspection root that were left as an old_X / new_X / X set, renaming
     * or deleting so that one X remains. The listing is taken once, so entries renamed or deleted
     * earlier in the loop still appear in it, and the exists() checks skip them. For example, with
     * old_A and new_A but no A, whichever entry is reached first deletes new_A and renames old_A
     * to A, and the other entry then fails exists().
     */
    public static void resolveFolderPairs(BaseActivity activity) {
        final File root = new File(InspectionFiles.getRootDir());
        final File[] files = root.listFiles();
        if (files  != null && files.length > 0)
        {
            for (File file : files)
            {
                if (file.exists() && file.isDirectory())
                {
                    // For old_X, looks up new_X and plain X among the listed directories.
                    if (file.getName().startsWith("old_"))
                    {
                        // Look for original folder!
                        File newFolder = null;
                        for (File folder : files)
                        {
                            if (folder.exists() && folder.isDirectory()) {
                                if (folder.getName().equals(file.getName().replace("old_", "new_"))) {
                                    newFolder = folder;
                                    break;
                                }
                            }
                        }
                        File oldFolder = null;
                        for (File folder : files)
                        {
                            if (folder.exists() && folder.isDirectory()) {
                                if (folder.getName().equals(file.getName().replace("old_", ""))) {
                                    oldFolder = folder;
                                    break;
                                }
                            }
                        }
                        // Only the old_ folder exists, so it becomes X again.
                        if (oldFolder == null && newFolder == null)
                        {
                            // Our original folder has hopefully been renamed or deleted!
                            // Lets rename to original!
                            file.renameTo(new File(file.getPath().replace("old_", "")));
                        }
                        else if (newFolder != null)
                        {
                            // With old_X, new_X and X all present, the case is logged and nothing
                            // is changed. Without X, new_X is deleted and old_X is renamed to X.
                            if (oldFolder != null)
                            {
                                FileTransactionHelper.getLogger().logMissingImplementation("CheckForactionsOnStartUp", "Got Old and New And Real folder!? " + file);
                            }
                            else {
                                // Lets delete the unfinished one!
                                InspectionFiles.deleteWithMediaScan(newFolder, false);
                                // Lets rename!
                                file.renameTo(new File(file.getPath().replace("old_", "")));
                            }
                        }
                        else if (oldFolder != null)
                        {
                            // old_X and X exist but no new_X. If the app_new.db database file
                            // exists, X is replaced by old_X; otherwise old_X is discarded and X
                            // is kept.
                            if (activity.getDatabasePath("app_new.db").exists())
                            {
                                // Lets delete the old one!
                                InspectionFiles.deleteWithMediaScan(oldFolder, false);
                                // Lets rename!
                                file.renameTo(new File(file.getPath().replace("old_", "")));
                            }
                            else
                            {
                                // Lets delete the useless folder
                                InspectionFiles.deleteWithMediaScan(file, false);
                            }
                        }

                    }
                    // For new_X, looks up old_X and plain X among the listed directories.
                    if (file.getName().startsWith("new_"))
                    {
                        // Look for original folder!
                        File oldFolder = null;
                        for (File folder : files)
                        {
                            if (folder.exists() && folder.isDirectory()) {
                                if (folder.getName().equals(file.getName().replace("new_", "old_"))) {
                                    oldFolder = folder;
                                    break;
                                }
                            }
                        }
                        File realFolder = null;
                        for (File folder : files)
                        {
                            if (folder.exists() && folder.isDirectory()) {
                                if (folder.getName().equals(file.getName().replace("new_", ""))) {
                                    realFolder = folder;
                                    break;
                                }
                            }
                        }
                        // Only new_X remains, so it becomes X.
                        if (realFolder == null && oldFolder == null)
                        {
                            // Nothing exists any longer!
                            // Lets rename the new one!
                            file.renameTo(new File(file.getPath().replace("new_", "")));
                        }
                        else if (oldFolder != null)
                        {
                            // With old_X, new_X and X together, the case is only logged. Without
                            // X, old_X is renamed to X and new_X is deleted.
                            if (realFolder != null)
                            {
                                FileTransactionHelper.getLogger().logMissingImplementation("CheckForactionsOnStartUp", "Got Old and New And Real folder!? " + file);
                            }
                            else {
                                // Lets rename the old one
                                oldFolder.renameTo(new File(file.getPath().replace("new_", "")));
                                // Lets delete the new one!
                                InspectionFiles.deleteWithMediaScan(file, false);
                            }
                        }
                        else if (oldFolder == null)
                        {
                            // With no old_X and an existing X, new_X is deleted.
                            if (realFolder != null)
                            {
                                // Lets delete the new one because we have a good one!
                                InspectionFiles.deleteWithMediaScan(file, false);
                            }
                            else {
                                // Lets rename the new one
                                file.renameTo(new File(file.getPath().replace("new_", "")));
                            }
                        }
                    }
                }
            }
        }


    }


    /**
     * Recovers after an interrupted run, in this order. It removes picked_file.zip from the root,
     * settles old_/new_ folder pairs, and deletes inspection_<uuid> folders whose inspection is
     * gone from the assessment database. It then finishes every pending import and finally cleans
     * up the remaining record types. Every step passes cancelableToday as false, so the progress
     * cancel flag cannot stop it.
     */
    public static void checkForActionsOnStartUp(BaseActivity activity, Configurable progress)
    {
        if (progress != null) {
            progress.setText(activity.getResources().getString(StringResources.verarbeite));
        }

        getLogger().logDebug("=== CheckForActionsOnStartUp");

        {
            // Delete old picked file zip!
            File oldPickedFile = new File(InspectionFiles.getRootDir(), "picked_file.zip");
            // The result is ignored, so a missing file causes no error.
            oldPickedFile.delete();

        }


        {
            // Import operations run in the 'after commit', so unfinished ones are handled here
            // Lets loop trough all files in the root!

            File root = new File(InspectionFiles.getRootDir());
            {

                // Done first, so the listing below already shows the folders under their settled
                // names.
                resolveFolderPairs(activity);
            }

            {
                final File[] files = root.listFiles();
                if (files  != null && files.length > 0)
                {
                    // Counts every root entry, so the label gives the position among all entries,
                    // for example 7 / 30 even if only a few are inspection folders.
                    int cnt = 0;
                    for (File file : files)
                    {
                        cnt++;
                        if (file.getName().startsWith("inspection_"))
                        {
                            try {

                                // If parsing or the lookup throws, the empty catch skips the entry
                                // and nothing is deleted.
                                UUID uuid = UuidUtils.parseUuid(file.getName().replace("inspection_", ""));
                                boolean exists = activity.getAssessmentDb().hasInspection(uuid);
                                if (!exists)
                                {
                                    // The inspection of this folder no longer exists!
                                    getLogger().logError("Delete folder with content because i do not have the Inspection anymore! " + file);
                                    if (progress != null) {
                                        progress.setLabel(activity.getResources().getString(StringResources.pruefung) + " " + cnt + " / " + files.length);
                                    }
                                    InspectionFiles.deleteWithMediaScan(file, true);
                                }

                            }
                            catch (Exception ignored)
                            {

                            }
                        }

                    }
                }
            }

        }

        {

            // Finish all pending imports
            List<KeyValuePair> toImport = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.IMPORT, null);
            // The null id loads import records of every transaction. Each one is replayed in the
            // same order doAfterCommit uses, with copy tracking off and no cancel.
            for (KeyValuePair ifThereKVP : toImport)
            {
                getLogger().logDebug("Import " + ifThereKVP);

                List<KeyValuePair> toCopy= activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, ifThereKVP.GetCorrespondingUUID());
                // A totalSize of 0 keeps copyFiles from changing the progress limit.
                copyFiles(toCopy, activity, progress, null, 0, 0, false, false, true);
                {
                    List<KeyValuePair> oldFiles = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, ifThereKVP.GetCorrespondingUUID());
                    deleteFiles(oldFiles, activity, progress, false, true, null);
                }
                {
                    List<KeyValuePair> oldFiles = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, ifThereKVP.GetCorrespondingUUID());
                    deleteFiles(oldFiles, activity, progress, false, true, null);
                }
                {
                    List<KeyValuePair> oldFiles = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.IMPORT, ifThereKVP.GetCorrespondingUUID());
                    // Records that were copied or whose source is missing are dropped here;
                    // records whose copy fails stay for the next start.
                    copyTempImportToRealFolder(oldFiles, activity, progress, false, true, null);
                }
            }
        }

        {
            // Continue all 'Valid' Commits!
            for (KeyValuePair.Type type : KeyValuePair.Type.values())
            {
                getLogger().logDebug("KeyValuePair.Type " + type);
                switch (type) {
                    case IMPORT: {
                        // Everything has happened above
                        getLogger().logInfo("Need to do nothing in CheckForActionsOnStartUp for " + type);
                        break;
                    }
                    // The marks are deleted for all ids without touching any files, so copies
                    // already made stay on disk; their DELETE_IF_COPY_FAILS records are handled in
                    // their own case below.
                    case COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED: {

                        // Pending copies are not continued, only their marks are removed
                        activity.getInspectionDb().deleteKeyValues(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED);

                        break;
                    }
                    // Deletes any files still marked, whatever transaction they belong to; a
                    // record stays only if its delete fails.
                    case DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT: {
                        List<KeyValuePair> oldFiles = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, null);
                        deleteFiles(oldFiles, activity, progress, false, true, null);

                        break;
                    }
                    case DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE: {
                        List<KeyValuePair> oldFiles = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE, null);
                        deleteFiles(oldFiles, activity, progress, false, true, null);

                        break;
                    }
                    // ZIPPING records still present were not cleared by doAfterCommit, so their
                    // zip files are deleted, as on rollback.
                    case ZIPPING: {
                        List<KeyValuePair> oldFiles = activity.getInspectionDb().getKeyValues(KeyValuePair.Type.ZIPPING);
                        deleteFiles(oldFiles, activity, progress, false, true, null);

                        break;
                    }
                    case UNZIP: {
                        List<KeyValuePair> oldFiles = activity.getInspectionDb().getKeyValues(KeyValuePair.Type.UNZIP);
                        deleteFiles(oldFiles, activity, progress, false, true, null);

                        break;
                    }
                    case DELETE_IF_COPY_FAILS: {

                        // Removes copied files whose marks were not cleared, since doAfterCommit
                        // clears these marks when a copy commit succeeds.
                        List<KeyValuePair> oldFiles = activity.getInspectionDb().getByTypeAndId(KeyValuePair.Type.DELETE_IF_COPY_FAILS, null);
                        deleteFiles(oldFiles, activity, progress, false, true, null);

                        break;
                    }
                    default:
                        getLogger().logError("Missing implementation of CheckForActionsOnStartUp for " + type);
                }
            }
        }
    }

}
