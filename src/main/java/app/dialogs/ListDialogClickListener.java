/*
 * Acts on the positive button of the selection dialogs built by ListDialogHelper, taking a branch
 * fixed by the dialog type given at construction. PDF_INSPECTIONITEMS turns the ticked items into
 * rows of separators and filtered inspection lists. It then either reopens the dialog as
 * PDF_INSPECTIONLISTS or starts PDF generation at once; PDF_INSPECTIONLISTS starts generation
 * directly. Both PDF paths share state through the static ListDialogHelper.selectedIds and the
 * static PdfExportDialog options, run generation inside startTaskByIdSimple and post feedback with
 * runOnUiThread. Other types pass the selection to an ItemCallback, delete the ticked files, or
 * export a backup archive whose result goes to ExportResultCallback.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.core.CheckListApp;
import app.checklist.report.PdfCellHelper;
import app.view.rows.ListItemAdapter;

import com.dravanex.checklist.activities.ExportActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.dialoglistelements.DbFile;
import com.dravanex.checklist.data.dialoglistelements.InspectionImportInfoResult;
import com.dravanex.checklist.data.dialoglistelements.InspectionItemSeparator;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileHelper;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.review.ReviewPrompter;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

class ListDialogClickListener implements DialogInterface.OnClickListener{

    /**
     * Picks the onClick branch; ExportResultCallback and ReopenClickListener read it too.
     */
    final ListDialogHelper.DialogType dialogType;
    final ListItemAdapter adapter;
    /**
     * The dialog's rows as given; cast to Item where iterated, and passed back unchanged when
     * ReopenClickListener rebuilds the dialog.
     */
    final ArrayList items;
    final BaseActivity activity;
    final ItemCallback callback;
    /**
     * Kept so ReopenClickListener can show the same dialog again with the same title and
     * multi-select flag.
     */
    final int titleRes;
    final boolean showAllCheckbox;

    /**
     * Holds everything needed to act on the click later or to rebuild the dialog; nothing is
     * computed here.
     */
    ListDialogClickListener(ListDialogHelper.DialogType type,
                            ListItemAdapter adapter,
                            ArrayList items,
                            BaseActivity activity,
                            ItemCallback callback,
                            int titleRes,
                            boolean showAllCheckbox
    )
    {
        this.dialogType = type;
        this.adapter = adapter;
        this.items = items;
        this.activity = activity;
        this.callback = callback;
        this.titleRes = titleRes;
        this.showAllCheckbox = showAllCheckbox;
    }
    /**
     * Read only with the positive button, since ListDialogHelper registers this listener for
     * nothing else; the which argument is not consulted.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {


        // First PDF stage: the adapter's selection is copied into the shared static list, because
        // the second dialog and the generation task read the item ids from there, not from this
        // adapter.
        if(this.dialogType == ListDialogHelper.DialogType.PDF_INSPECTIONITEMS){
            ListDialogHelper.selectedIds = new ArrayList<>();
            ListDialogHelper.selectedIds.addAll(adapter.getSelectedIds());

            // Rows for the optional second dialog: for each ticked item, one separator followed by
            // its lists that pass the filters, sorted by title.
            final ArrayList<Item> lists = new ArrayList<>();

            UUID prevId = null; //To recognize new items and set separator only if items of this item are selected
            // Iterates in the dialog's row order, so the second dialog groups lists in the order
            // the items appeared.
            for (Item item : (ArrayList<Item>)items) {
                if(item instanceof InspectionItem){
                    InspectionItem inspectionItem = (InspectionItem) item;
                    if (ListDialogHelper.selectedIds.contains(inspectionItem.GetId())) {
                        //Collect the lists of the selected item that pass the filters
                        ArrayList<InspectionList> selectedLists = new ArrayList<>();
                        // Every list of a ticked item is a candidate; the filters below can only
                        // drop lists, never add them.
                        for (InspectionList list : inspectionItem.GetInspectionLists()) {

                            //Check for required item properties if export is set to be filtered
                            if(PdfExportDialog.filterByDeadline || PdfExportDialog.filterByAssessment || PdfExportDialog.filterByDanger){
                                // Enabled filters combine with AND. Example: with the deadline and
                                // danger filters on, a list that has a deadline but whose most
                                // dangerous assessment has grade 0 is dropped.
                                if(PdfExportDialog.filterByDeadline){
                                   if(list.GetEarliestDeadline() == null){
                                       //List does not have a time frame => continue
                                       continue;
                                   }
                                }
                                if(PdfExportDialog.filterByAssessment){
                                    if(list.GetMostDangerousAssessment() == null){
                                        //List does not have a selected danger assessment => continue
                                        continue;
                                    }
                                }
                                if(PdfExportDialog.filterByDanger){
                                    // The null test runs first and short-circuits, so
                                    // getAssessment is only called with a real id. A list without
                                    // an assessment fails the danger filter even when the
                                    // assessment filter is off.
                                    if(list.GetMostDangerousAssessment() == null ||
                                    activity.getAssessmentDb().getAssessment(list.GetMostDangerousAssessment())
                                            .GetDangermentGrade() <= 0){
                                        //List has no danger => continue
                                        continue;
                                    }
                                }
                            }
                            selectedLists.add(list);
                        }
                        // An item whose lists were all filtered out gets no separator, so the
                        // second dialog shows no empty headings.
                        if(selectedLists.size() <= 0){
                            continue;
                        }
                        //Add prüflisten dynamically: if a new item is being processed, add header
                        if(prevId == null ||
                                !UuidUtils.uuidEquals(prevId, inspectionItem.GetId())){
                            // A separator is added only when the item differs from the last one
                            // that produced lists.
                            prevId = inspectionItem.GetId();
                            boolean keepOpen = true;
                            InspectionItemSeparator header = new InspectionItemSeparator(inspectionItem, keepOpen);
                            lists.add(header);
                        }

                        //Sort prüflisten alphabetically via their titles
                        Collections.sort(selectedLists, new Comparator<Item>() {
                            @Override
                            public int compare(Item o1, Item o2) {
                                // Uses String.compareTo on the localized title, so sorting is
                                // case-sensitive by character code. For example, "Zone" sorts
                                // before "alpha".
                                return o1.GetTitle(activity).compareTo(o2.GetTitle(activity));
                            }
                        });

                        // The sorted lists go right after their item's separator, keeping each
                        // group together.
                        lists.addAll(selectedLists);

                    }
                }
            }
            // Nothing starts without a ticked item; the toast is the only feedback. The empty list
            // just created stays in selectedIds.
            if (ListDialogHelper.selectedIds.size() <= 0) {
                Toast.makeText(activity,
                        activity.getResources().getString(StringResources.no_elements_selected),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // A second dialog of type PDF_INSPECTIONLISTS is shown with select-all forced on, and
            // its click lands in the branch below with the item ids still in selectedIds. If items
            // were ticked but every list was filtered out, lists is empty and that dialog shows
            // only its empty-state text.
            if(PdfExportDialog.selectInspectionLists){
                ListDialogHelper.showSelectionDialog( StringResources.pdf_spezial_auswahl_pruefliste_waehlen,
                        ListDialogHelper.DialogType.PDF_INSPECTIONLISTS, lists, null, activity, true);
            }
            else{
                // Generation starts right away: accept does the work inside the task started by
                // startTaskByIdSimple, PdfExportDialog.currentCallback is handed to that task, and
                // accept posts its own toasts through runOnUiThread.
                activity.startTaskByIdSimple(StringResources.pdf_erzeugen, new LoggerFilter() {

                            @Override
                            public boolean accept(Configurable configurable) {

                                // Holds at most one inspection: the first ticked id that resolves
                                // to an item in the database supplies it.
                                ArrayList<Inspection> inspections = new ArrayList<>();

                                // Collects every error text. A blank string at the end means
                                // success, both for the returned value and for the toast chosen on
                                // the UI thread.
                                String exportErrors = "";

                                //Put inspection in list to check if there are any inspections available
                                if (ListDialogHelper.selectedIds.size() > 0) {
                                    for (UUID id : ListDialogHelper.selectedIds) {
                                        // Ids that are no longer in the database are skipped, and
                                        // the next ticked id is tried.
                                        InspectionItem item = activity.getAssessmentDb().getInspectionItem(id);
                                        if (item != null) {
                                            inspections.add(item.GetInspection());
                                            break; //Only the inspection of the first found item is used
                                        }
                                    }
                                }

                                // No resolvable item leaves the list empty; the loop below then
                                // does nothing, and this text is later logged and can appear in
                                // the error toast.
                                if (inspections.size() <= 0) {
                                    exportErrors += activity.getResources().getString(StringResources.no_elements_selected)
                                            + " - "
                                            + activity.getResources().getString(StringResources.please_try_again_later);
                                }

                                // Becomes true only after a generation that ends with the
                                // configurable still enabled. While it is true, the UI runnable
                                // shows no toast and logs nothing.
                                boolean pdfExported = false;

                                try {
                                    // Counts only inspections that were actually generated; it
                                    // feeds the progress label.
                                    int i = 0;

                                    for (Inspection inspection : inspections) {

                                        // Checked before each inspection; a cancelled task returns
                                        // false at once, skipping the temp cleanup and all
                                        // feedback below.
                                        if (FileTransactionHelper.isCancelled(configurable)) {
                                            //Task was cancelled
                                            return false;
                                        }
                                        // With the single collected inspection the label reads
                                        // 1/1.
                                        configurable.setLabel(activity.getResources().getString(StringResources.berichte) + " " + (i + 1) + "/" + inspections.size());

                                        // The final report lives in the inspection's folder, named
                                        // by the inspection id; generation writes a same-named
                                        // file in the temp PDF dir. If generation throws, the
                                        // existing final file is left untouched.
                                        File pdfFile = new File(FileHelper.InspectionFiles.getInspectionFolder(inspection), inspection.GetId() + ".pdf");
                                        File pdfTempFile = new File(FileHelper.InspectionFiles.getTempPdfDir(), inspection.GetId() + ".pdf");

                                        // With allowOverwrite off, the report is always built.
                                        // With it on, the report is built only if
                                        // overwriteExisting is set or no report of that name
                                        // exists in the inspection folder.
                                        if (!PdfExportDialog.allowOverwrite || (PdfExportDialog.overwriteExisting || !pdfFile.exists())) {

                                            // Ids handed to generatePdf: every list id of each
                                            // ticked item in this inspection, then the ticked item
                                            // ids, then the adapter's ids. Being a plain
                                            // ArrayList, it keeps duplicates.
                                            ArrayList<UUID> selectedListIds = new ArrayList<>();

                                            for (InspectionItem item : inspection.GetInspectionItems()) {
                                                if (ListDialogHelper.selectedIds.contains(item.GetId())) {
                                                    for (InspectionList list : item.GetInspectionLists()) {
                                                        selectedListIds.add(list.GetId());
                                                    }
                                                }
                                            }
                                            if (ListDialogHelper.selectedIds != null
                                                    && ListDialogHelper.selectedIds.size() > 0) {
                                                selectedListIds.addAll(ListDialogHelper.selectedIds);
                                            }
                                            // This adapter is the first dialog's, so its ids are
                                            // the same ones just copied from selectedIds.
                                            if(adapter.getSelectedIds().size() > 0){
                                                selectedListIds.addAll(adapter.getSelectedIds());
                                            }

                                            // Writes into pdfTempFile. Every filter and content
                                            // option comes from the static PdfExportDialog fields,
                                            // so they must be set before this dialog is confirmed.
                                            CheckListApp.getInstanceOrFail().generatePdf(
                                                    inspection,
                                                    pdfTempFile,
                                                    activity,
                                                    PdfExportDialog.filterByDeadline,
                                                    PdfExportDialog.filterByDanger,
                                                    PdfExportDialog.filterByAssessment,
                                                    PdfExportDialog.allItemsSelected,
                                                    PdfExportDialog.includeExtraPhotos,
                                                    PdfExportDialog.includeNormalPhotos,
                                                    PdfExportDialog.includeThumbnails,
                                                    PdfExportDialog.includeRemarks,
                                                    PdfExportDialog.includeOverview,
                                                    PdfExportDialog.includeSummary,
                                                    PdfExportDialog.includeCover,
                                                    PdfExportDialog.includeAttachments,
                                                    PdfExportDialog.showSignatures,
                                                    PdfExportDialog.showAssessmentOverview,
                                                    PdfExportDialog.newPagePerItem,
                                                    configurable,
                                                    selectedListIds
                                            );

                                            //Reset selectedIds after specialpdf export
                                            ListDialogHelper.selectedIds = new ArrayList<>();

                                            // If the configurable is still enabled, the run counts
                                            // as exported and no copy is made; otherwise the temp
                                            // file is copied over pdfFile.
                                            if (configurable.isEnabled()) {
                                                pdfExported = true;
                                            } else {
                                                FileHelper.InspectionFiles.copyFile(pdfTempFile, pdfFile);
                                            }

                                            // PdfCellHelper keeps an error log for the generation;
                                            // appending it makes it reach the returned value and
                                            // the error toast.
                                            if (!StringUtils.isBlank(PdfCellHelper.getErrorLog())) {
                                                exportErrors += PdfCellHelper.getErrorLog();
                                            }

                                            i++;
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception ends the loop but still falls through to
                                    // cleanup and feedback. It is added to exportErrors.
                                    exportErrors += e.toString();
                                    // The exception text was already added to exportErrors; the
                                    // stack trace only goes to the console.
                                    e.printStackTrace();
                                }

                                // Temp PDF and temp zip directories are cleared after every run
                                // that was not cancelled, including runs that threw.
                                FileHelper.InspectionFiles.deleteWithMediaScan(new File(FileHelper.InspectionFiles.getTempPdfDir()), false);
                                FileHelper.InspectionFiles.deleteWithMediaScan(new File(FileHelper.InspectionFiles.getTempPdfZipDir()), false);

                                // Effectively final copies so the anonymous Runnable can capture
                                // them.
                                boolean finalPdfExported = pdfExported;
                                String finalExportErrors = exportErrors;

                                // Toasts and the review prompt are posted to the UI thread through
                                // runOnUiThread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Toast order: a PdfCellHelper error, then a PdfCellHelper
                                        // exception, both shown as the photo-error text; then any
                                        // collected error text; otherwise the success toast and a
                                        // possible review prompt.
                                        if (!finalPdfExported) {
                                            if (PdfCellHelper.isErrorOccurred()) {
                                                try {

                                                    Toast.makeText(activity,
                                                            activity.getResources().getString(
                                                                    StringResources.android_meldet) + " "
                                                                    + activity.getResources().getString(
                                                                    StringResources.pdf_photo_error),
                                                            Toast.LENGTH_LONG).show();

                                                } catch (Exception ex) {
                                                    // If even the toast fails, the error is logged here;
                                                    // the check further down can log the same text
                                                    // again.
                                                    ListDialogHelper.getLogger().logPdfGenerationError(inspections.toString(), finalExportErrors);
                                                    ex.printStackTrace();
                                                }
                                            } else if (PdfCellHelper.isExceptionOccurred()) {
                                                try {
                                                    Toast.makeText(activity,
                                                            activity.getResources().getString(
                                                                    StringResources.android_meldet) + " "
                                                                    + activity.getResources().getString(
                                                                    StringResources.pdf_photo_error),
                                                            Toast.LENGTH_LONG).show();

                                                } catch (Exception ex) {
                                                    ListDialogHelper.getLogger().logPdfGenerationError(inspections.toString(), finalExportErrors);
                                                    ex.printStackTrace();
                                                }
                                            } else if (!StringUtils.isBlank(finalExportErrors)) {
                                                try {
                                                    Toast.makeText(activity,
                                                            activity.getResources().getString(
                                                                    StringResources.android_meldet)
                                                                    + " "
                                                                    + activity.getResources().getString(
                                                                    StringResources.pdf_error)
                                                                    + ": " + finalExportErrors,
                                                            Toast.LENGTH_LONG).show();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else {
                                                Toast.makeText(activity,
                                                        activity.getResources().getString(StringResources.pdf_success),
                                                        Toast.LENGTH_SHORT).show();
                                                // The review prompt is considered only on this
                                                // success path.
                                                ReviewPrompter.maybeShowReviewDialog(activity);
                                            }
                                            // Runs after whichever toast was chosen, so non-blank
                                            // error text is logged in every failure case.
                                            if (!StringUtils.isBlank(finalExportErrors)) {
                                                ListDialogHelper.getLogger().logPdfGenerationError(inspections.toString(), finalExportErrors);
                                            }
                                        }
                                    }
                                });

                                // True only when no error text was collected; a cancelled run
                                // returned false earlier.
                                return StringUtils.isBlank(exportErrors);
                            }
                        }
                        , PdfExportDialog.currentCallback, true, false);
            }
        }
        else if(this.dialogType == ListDialogHelper.DialogType.PDF_INSPECTIONLISTS){
            // Second PDF stage: the same generation as the direct path above, but this adapter
            // belongs to the list dialog, so its ids are the rows ticked there. The item ids still
            // come from selectedIds, left by the first stage.
            activity.startTaskByIdSimple(StringResources.pdf_erzeugen, new LoggerFilter() {

                @Override
                public boolean accept(Configurable configurable) {

                    ArrayList<Inspection> inspections = new ArrayList<>();

                    String exportErrors = "";

                    //Put inspection in list to check if there are any inspections available
                    if (ListDialogHelper.selectedIds.size() > 0) {
                        for (UUID id : ListDialogHelper.selectedIds) {
                            InspectionItem item = activity.getAssessmentDb().getInspectionItem(id);
                            if (item != null) {
                                inspections.add(item.GetInspection());
                                break; //Only the inspection of the first found item is used
                            }
                        }
                        // Here the error is added only when ids existed but none resolved to an
                        // item.
                        if (inspections.size() <= 0) {
                            exportErrors += activity.getResources().getString(StringResources.no_elements_selected)
                                    + " - "
                                    + activity.getResources().getString(StringResources.please_try_again_later);
                        }
                    }

                    boolean pdfExported = false;

                    try {
                        int i = 0;

                        // Runs zero or one times, since at most one inspection was collected.
                        for (Inspection inspection : inspections) {

                            // A cancelled task returns false and skips cleanup and feedback, as in
                            // the first stage.
                            if (FileTransactionHelper.isCancelled(configurable)) {
                                //Task was cancelled
                                return false;
                            }
                            configurable.setLabel(activity.getResources().getString(StringResources.berichte) + " " + (i + 1) + "/" + inspections.size());

                            File pdfFile = new File(FileHelper.InspectionFiles.getInspectionFolder(inspection), inspection.GetId() + ".pdf");
                            File pdfTempFile = new File(FileHelper.InspectionFiles.getTempPdfDir(), inspection.GetId() + ".pdf");

                            // Same overwrite rule as the first stage: with allowOverwrite on, an
                            // existing report is kept unless overwriteExisting is set.
                            if (!PdfExportDialog.allowOverwrite || (PdfExportDialog.overwriteExisting || !pdfFile.exists())) {

                                // The first dialog's item ids plus the ids ticked in this dialog;
                                // the first stage's expansion of items into their list ids is not
                                // done here.
                                ArrayList<UUID> selectedListIds = new ArrayList<>();

                                if (ListDialogHelper.selectedIds != null
                                        && ListDialogHelper.selectedIds.size() > 0) {
                                    selectedListIds.addAll(ListDialogHelper.selectedIds);
                                }
                                if(adapter.getSelectedIds().size() > 0){
                                    selectedListIds.addAll(adapter.getSelectedIds());
                                }

                                CheckListApp.getInstanceOrFail().generatePdf(
                                        inspection,
                                        pdfTempFile,
                                        activity,
                                        PdfExportDialog.filterByDeadline,
                                        PdfExportDialog.filterByDanger,
                                        PdfExportDialog.filterByAssessment,
                                        PdfExportDialog.allItemsSelected,
                                        PdfExportDialog.includeExtraPhotos,
                                        PdfExportDialog.includeNormalPhotos,
                                        PdfExportDialog.includeThumbnails,
                                        PdfExportDialog.includeRemarks,
                                        PdfExportDialog.includeOverview,
                                        PdfExportDialog.includeSummary,
                                        PdfExportDialog.includeCover,
                                        PdfExportDialog.includeAttachments,
                                        PdfExportDialog.showSignatures,
                                        PdfExportDialog.showAssessmentOverview,
                                        PdfExportDialog.newPagePerItem,
                                        configurable,
                                        selectedListIds
                                );

                                //Reset selectedIds after specialpdf export
                                ListDialogHelper.selectedIds = new ArrayList<>();

                                if (configurable.isEnabled()) {
                                    pdfExported = true;
                                } else {
                                    // The temp file is copied into the inspection folder only in
                                    // this case, as in the first stage.
                                    FileHelper.InspectionFiles.copyFile(pdfTempFile, pdfFile);
                                }

                                // The generation error log is appended so it reaches the returned
                                // value and the toast.
                                if (!StringUtils.isBlank(PdfCellHelper.getErrorLog())) {
                                    exportErrors += PdfCellHelper.getErrorLog();
                                }

                                i++;
                            }
                        }
                    } catch (Exception e) {
                        exportErrors += e.toString();
                        e.printStackTrace();
                    }

                    // Temp directories are cleared even after an exception, but not after a
                    // cancel, which returned earlier.
                    FileHelper.InspectionFiles.deleteWithMediaScan(new File(FileHelper.InspectionFiles.getTempPdfDir()), false);
                    FileHelper.InspectionFiles.deleteWithMediaScan(new File(FileHelper.InspectionFiles.getTempPdfZipDir()), false);

                    boolean finalPdfExported = pdfExported;
                    String finalExportErrors = exportErrors;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!finalPdfExported) {
                                // This stage checks only isExceptionOccurred, not isErrorOccurred,
                                // before falling back to the error text and the success toast.
                                if (PdfCellHelper.isExceptionOccurred()) {
                                    try {
                                        Toast.makeText(activity,
                                                activity.getResources().getString(
                                                        StringResources.android_meldet) + " "
                                                        + activity.getResources().getString(
                                                        StringResources.pdf_photo_error),
                                                Toast.LENGTH_LONG).show();
                                    } catch (Exception ex) {
                                        ListDialogHelper.getLogger().logPdfGenerationError(inspections.toString(), finalExportErrors);
                                        ex.printStackTrace();
                                    }
                                } else if (!StringUtils.isBlank(finalExportErrors)) {
                                    try {
                                        Toast.makeText(activity,
                                                activity.getResources().getString(
                                                        StringResources.android_meldet)
                                                        + " "
                                                        + activity.getResources().getString(
                                                        StringResources.pdf_error)
                                                        + ": " + finalExportErrors,
                                                Toast.LENGTH_LONG).show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(activity,
                                            activity.getResources().getString(StringResources.pdf_success),
                                            Toast.LENGTH_SHORT).show();
                                    ReviewPrompter.maybeShowReviewDialog(activity);
                                }
                                // Non-blank error text is logged whichever toast was shown.
                                if (!StringUtils.isBlank(finalExportErrors)) {
                                    ListDialogHelper.getLogger().logPdfGenerationError(inspections.toString(), finalExportErrors);
                                }
                            }
                        }
                    });

                    // Same result rule as the first stage: true only with no collected error text.
                    return StringUtils.isBlank(exportErrors);
                }
            }
                    , PdfExportDialog.currentCallback, true, false);

        }
        else if (this.dialogType == ListDialogHelper.DialogType.PRUEFUNGEN_INFO_BEFORE_IMPORT) {
            // Every ticked id maps to true; unticked ids are simply absent. The result goes
            // straight to the caller's ItemCallback, with no task started.
            HashMap<UUID, Boolean> selectedMap = new HashMap();
            for (UUID id : adapter.getSelectedIds()) {
                selectedMap.put(id, true);
            }
            InspectionImportInfoResult result = new InspectionImportInfoResult(selectedMap);
            callback.onItem(result);
        }
        else if (this.dialogType == ListDialogHelper.DialogType.EXPORTIERTE_PRUEFUNGEN_LOESCHEN ||
                this.dialogType == ListDialogHelper.DialogType.EXPORTIERTE_DATENBANKEN_LOESCHEN ||
                this.dialogType == ListDialogHelper.DialogType.EXPORTIERTE_PRUEFLISTENVORLAGEN_LOESCHEN ||
                this.dialogType == ListDialogHelper.DialogType.EXPORTIERTE_TEXTVORLAGEN_LOESCHEN ||

                this.dialogType == ListDialogHelper.DialogType.EXPORTIERTE_PRUEFUNGS_BILDER_LOESCHEN
        ) {
            // Deletes the file behind each ticked row inside a task; rows are cast to DbFile, so
            // these dialog types must be filled with DbFile items only.
            activity.startTaskByIdSimple(StringResources.pr_loeschen, new LoggerFilter() {

                @Override
                public boolean accept(Configurable configurable) {
                    // Division by count happens only for a ticked row, so count is at least 1
                    // wherever it is used.
                    int count = adapter.getSelectedIds().size();
                    int deleteProgress = 0;

                    for (Item item : (ArrayList<Item>) items) {
                        if(adapter.getSelectedIds().contains(item.GetId())){

                            DbFile zipFileItem = (DbFile) item;
                            // An exception for one file is printed and the loop moves on to the
                            // next file.
                            try {
                                zipFileItem.GetFile().delete();
                                // After deletion the path is passed to notifyFiles, so media
                                // listings drop the file.
                                FileHelper.PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{zipFileItem.GetFile().getPath()});
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            // Computed before the increment, so it reports files already done.
                            // With 4 ticked files the values are 0, 25, 50 and 75.
                            int progress = (deleteProgress * 100) / count;
                            configurable.setLimit(progress);
                            deleteProgress++;
                        }
                    }
                    return false;
                }
            }, new TaskCallback() {
                @Override
                public void onResult(Object result) {

                    // The count shown is the number of ticked rows, read from the adapter after
                    // the task.
                    Toast.makeText(activity, adapter.getSelectedIds().size() + " "
                                    + activity.getResources().getString(StringResources.erfolgreich_geloescht)
                            , Toast.LENGTH_LONG).show();

                    // Only ExportActivity refreshes its free-space display after deletion.
                    if(activity instanceof ExportActivity){
                        ((ExportActivity)activity).updateFreeSpace();
                    }
                }

                @Override
                public void onCancelled(Configurable configurable) {

                }
            }, true, false);

        }
        else {
            // All remaining types export a backup archive of the ticked ids. With nothing ticked,
            // a notice is shown whose OK button rebuilds the same dialog, since the original
            // closed when its button was pressed.
            if (adapter.getSelectedIds().size() <= 0) {
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(StringResources.hinweis);
                adb.setMessage(StringResources.kein_element_ausgewaehlt);
                adb.setPositiveButton(android.R.string.ok, new ReopenClickListener(ListDialogClickListener.this));
                adb.show();
            } else {
                //Start export operation
                ListDialogHelper.getLogger().logInfo("Start ExportAsXml from ListDialog!" );
                // The export is written under the inspection root directory. ExportResultCallback
                // gets the result and reads dialogType from this listener to pick the filename
                // view.
                ImportExportHelper.exportBackupArchive(adapter.getSelectedIds(),
                        activity, new ExportResultCallback(ListDialogClickListener.this), dialogType, true,
                        FileHelper.InspectionFiles.getRootDir());

            }
        }
    }
    }
