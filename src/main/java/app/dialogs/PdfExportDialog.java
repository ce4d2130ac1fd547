/*
 * Shows the PDF export options dialog for one or more inspections and turns the chosen options
 * into either a list-selection dialog or a task that writes a PDF per inspection. Option state
 * lives in public static fields: they are loaded once from the CheckListApp instance, written by
 * the dialog's listeners and reused as defaults on every later opening. The OK button hands a
 * runnable to CheckListApp.runInBackground, and that runnable branches on the two selection boxes.
 * ListDialogHelper.selectedIds is shared with the selection dialog and is reset on opening and
 * after each generated PDF.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.checklist.report.PdfCellHelper;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileHelper;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.review.ReviewPrompter;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PdfExportDialog {

    /**
     * Boxed flags stay null until the first showPdfDialog call fills them all together; unboxing
     * any of them earlier would throw NullPointerException.
     */
    public static Boolean allItemsSelected;
    public static Boolean filterByDeadline;
    public static Boolean filterByDanger;
    public static Boolean filterByAssessment;
    public static Boolean selectInspectionLists;
    public static Boolean selectInspectionObjects;
    public static Boolean includeCover;
    public static Boolean includeSummary;
    public static Boolean includeOverview;
    public static Boolean includeRemarks;
    public static Boolean includeExtraPhotos;
    public static Boolean includeNormalPhotos;
    public static Boolean includeThumbnails;

    /**
     * Set only by the overwrite box listener; its value survives between openings and seeds that
     * box's initial state.
     */
    public static boolean overwriteExisting;
    /**
     * Overwritten on each showPdfDialog call from the parameter of the same name.
     */
    public static boolean allowOverwrite = true;
    /**
     * Holds the last callback passed to showPdfDialog; the export task itself receives the
     * callback argument directly.
     */
    public static TaskCallback currentCallback;

    /**
     * These primitive flags are false until the first showPdfDialog call loads them along with the
     * boxed ones.
     */
    public static boolean showSignatures;
    public static boolean includeAttachments;
    public static boolean showAssessmentOverview;
    public static boolean newPagePerItem;

    /**
     * Opening runs in three stages: an optional license hint that reopens this method with the
     * check skipped, one-time loading of option defaults, then building the dialog and wiring each
     * control to its static field. The OK button is rewired after show so that clicking it runs
     * the export logic, which dismisses the dialog itself. Precondition: inspections holds at
     * least one element, since the OK handler reads element 0 before choosing a branch.
     */
    @SuppressWarnings("deprecation")
    public static void showPdfDialog(final ArrayList<Inspection> inspections, final TaskCallback callback, final BaseActivity activity, final boolean allowOverwrite, boolean skipLicenseCheck) {
        // The scan stops at the first item whose CanBeSelected is false; when none is found, or
        // the check is skipped, the dialog opens directly.
        if (!skipLicenseCheck && activity.isUnlicensed()) {
            boolean specificDbContentExists = false;
            for (Inspection i : inspections) {
                for (InspectionItem item : i.GetInspectionItems()) {
                    if (!item.CanBeSelected()) {
                        specificDbContentExists = true;
                        break;
                    }
                }
                if (specificDbContentExists == true) break;
            }
            if (specificDbContentExists) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                builder2.setTitle(StringResources.license);
                builder2.setMessage(StringResources.pdf_hint_no_license_for_specific_app_content);
                // Only OK continues, by calling this method again with skipLicenseCheck true so
                // the hint is not shown a second time; dismissing the hint any other way opens
                // nothing.
                builder2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showPdfDialog(inspections, callback, activity, allowOverwrite, true);
                    }
                });
                builder2.show();
                // Returns so the options dialog waits until the hint is confirmed.
                return;
            }
        }
        // filterByDeadline doubles as the marker that defaults were loaded; the seventeen flags
        // below are filled in this one pass from the app instance, and later calls skip the block
        // while filterByDeadline stays non-null.
        if (filterByDeadline == null) {
            filterByDeadline = CheckListApp.getInstanceOrFail().isHidden();
            filterByDanger = CheckListApp.getInstanceOrFail().isCompleted();
            filterByAssessment = CheckListApp.getInstanceOrFail().isArchived();
            allItemsSelected = CheckListApp.getInstanceOrFail().isEditable2();
            includeRemarks = CheckListApp.getInstanceOrFail().isVisible();
            includeExtraPhotos = CheckListApp.getInstanceOrFail().isRequired();
            includeNormalPhotos = CheckListApp.getInstanceOrFail().isChecked();
            includeThumbnails = CheckListApp.getInstanceOrFail().isExpanded();
            selectInspectionObjects = CheckListApp.getInstanceOrFail().isReadOnly();
            selectInspectionLists = CheckListApp.getInstanceOrFail().isModified();
            includeOverview = CheckListApp.getInstanceOrFail().isPrintable();
            includeSummary = CheckListApp.getInstanceOrFail().isSubmitted();
            includeCover = CheckListApp.getInstanceOrFail().isSyncing();
            includeAttachments = CheckListApp.getInstanceOrFail().isValid();
            showSignatures = CheckListApp.getInstanceOrFail().isLoaded();
            showAssessmentOverview = CheckListApp.getInstanceOrFail().isSelected();
            newPagePerItem = CheckListApp.getInstanceOrFail().isSelectable();
        }


        // Both statics are replaced on every opening, so they describe only the most recent
        // dialog.
        currentCallback = callback;
        PdfExportDialog.allowOverwrite = allowOverwrite;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(StringResources.pdf_erzeugen);

        LinearLayout linLayout = new LinearLayout(activity);
        linLayout.setPadding(10, 0, 10, 0);

        View pdfLayout = View.inflate(activity, LayoutIds.dialog_pdf, null);

        final ScrollView scrollView = pdfLayout.findViewById(ViewIds.pdf_scrollview);

        final CheckBox check2 = pdfLayout.findViewById(ViewIds.overwrite_box);
        final CheckBox cb_select_pruefobjekt = pdfLayout.findViewById(ViewIds.special_select_pruefobjekte_box);
        final CheckBox cb_select_pruefliste = pdfLayout.findViewById(ViewIds.special_select_prueflisten_box);
        final CheckBox check3 = pdfLayout.findViewById(ViewIds.pdf_anmerkungen);
        final CheckBox includeOverviewCheckbox = pdfLayout.findViewById(ViewIds.pdf_uebersicht);
        final CheckBox checkShowSignatures = pdfLayout.findViewById(ViewIds.pdf_show_signatures_on_every_inspectionlist_page);
        final CheckBox checkShowAssessmentOverview = pdfLayout.findViewById(ViewIds.pdf_show_assessment_overview);
        final CheckBox checkNewPagePerInspectionItem = pdfLayout.findViewById(ViewIds.pdf_new_page_per_inspection_item);
        // Set before its listener is attached, so restoring the saved value does not scroll the
        // view.
        includeOverviewCheckbox.setChecked(includeOverview);

        // The two selection boxes are offered only for a single inspection, since the selection
        // path works on element 0 alone.
        if (inspections.size() == 1) {
            cb_select_pruefobjekt.setVisibility(View.VISIBLE);
            cb_select_pruefliste.setVisibility(View.VISIBLE);
            cb_select_pruefobjekt.setChecked(PdfExportDialog.selectInspectionObjects);
            cb_select_pruefliste.setChecked(PdfExportDialog.selectInspectionLists);
        } else {
            cb_select_pruefobjekt.setVisibility(View.GONE);
            cb_select_pruefliste.setVisibility(View.GONE);
        }
        includeOverviewCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                includeOverview = isChecked;
            }
        });
        // Checking the list box also sets both static flags and checks the object box, so the two
        // selections move together; the object box has no listener of its own here.
        cb_select_pruefliste.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectInspectionLists = isChecked;
                selectInspectionObjects = isChecked;
                cb_select_pruefobjekt.setChecked(isChecked);
            }
        });

        // The overwrite box appears only when overwriting is allowed; when overwriting is not
        // allowed, the export task never consults overwriteExisting.
        if (allowOverwrite) {
            check2.setVisibility(View.VISIBLE);
        } else {
            check2.setVisibility(View.GONE);
        }

        final RadioButton radio_selection = (RadioButton) pdfLayout.findViewById(ViewIds.pdf_mnp_gesetzte_gefaehrdung);
        final RadioButton radio_assessments = (RadioButton) pdfLayout.findViewById(ViewIds.pdf_mnp_gesetzte_auswahl);
        final RadioButton radio_all = (RadioButton) pdfLayout.findViewById(ViewIds.pdf_mnp_alle);

        final CheckBox includeExtraPhotosCheckbox = pdfLayout.findViewById(ViewIds.pdf_photos_extra);
        final CheckBox includeNormalPhotosCheckbox = pdfLayout.findViewById(ViewIds.pdf_photos_normal);
        final CheckBox includeThumbnailsCheckbox = pdfLayout.findViewById(ViewIds.pdf_photos_miniatur);

        linLayout.addView(pdfLayout);
        builder.setView(linLayout);

        // Initial radio states: with filterByDanger true, radio_selection is checked and radio_all
        // is not; radio_assessments mirrors filterByAssessment independently of the other two.
        radio_selection.setChecked(filterByDanger);
        radio_all.setChecked(!filterByDanger);
        radio_assessments.setChecked(filterByAssessment);

        // Restored before the mutual-exclusion listeners exist, so if both normal photos and
        // thumbnails were saved as true, both boxes start checked.
        includeNormalPhotosCheckbox.setChecked(includeNormalPhotos);
        includeThumbnailsCheckbox.setChecked(includeThumbnails);
        includeExtraPhotosCheckbox.setChecked(includeExtraPhotos);

        checkShowSignatures.setChecked(showSignatures);
        checkNewPagePerInspectionItem.setChecked(newPagePerItem);
        checkShowAssessmentOverview.setChecked(showAssessmentOverview);

        check2.setChecked(overwriteExisting);
        check3.setChecked(includeRemarks);
        // Each listener writes its box state straight into its static field, which becomes the
        // default on the next opening.
        check2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                overwriteExisting = isChecked;
            }
        });
        check3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeRemarks = isChecked;
            }
        });

        // The three radio handlers act only on becoming checked, and each leaves exactly one of
        // allItemsSelected, filterByDanger and filterByAssessment true; unchecking changes
        // nothing, and no control in this dialog sets filterByDeadline.
        radio_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    allItemsSelected = true;
                    filterByDanger = false;
                    filterByAssessment = false;
                }
            }
        });
        radio_assessments.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    allItemsSelected = false;
                    filterByDanger = false;
                    filterByAssessment = true;
                }
            }
        });
        radio_selection.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    allItemsSelected = false;
                    filterByDanger = true;
                    filterByAssessment = false;
                }
            }
        });

        checkShowSignatures.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showSignatures = b;
            }
        });

        checkNewPagePerInspectionItem.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                newPagePerItem = b;
            }
        });

        checkShowAssessmentOverview.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showAssessmentOverview = b;
            }
        });

        includeExtraPhotosCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeExtraPhotos = isChecked;
            }
        });

        // Checking thumbnails unchecks normal photos; that fires the normal-photos listener with
        // false, which only records false and stops, so the two handlers do not loop.
        includeThumbnailsCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeThumbnails = isChecked;
                if (isChecked) {
                    includeNormalPhotosCheckbox.setChecked(false);
                }
            }
        });
        includeNormalPhotosCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeNormalPhotos = isChecked;
                if (isChecked) {
                    includeThumbnailsCheckbox.setChecked(false);
                }
            }
        });
        // Runs after the radio listeners exist, so a change here fires the radio_all handler.
        // Example: stored allItemsSelected true and filterByDanger true first leave radio_all
        // unchecked; this call checks it, and its handler sets filterByDanger and
        // filterByAssessment to false. With allItemsSelected false the handler receives false and
        // does nothing.
        radio_all.setChecked(allItemsSelected);
        // The builder's listener is empty; the real handler is attached to the shown button below,
        // which replaces the automatic dismiss-on-click so the dialog closes only when the export
        // logic calls dismiss.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // show() must come first, because getButton returns the positive button only once the
        // dialog has been created.
        final AlertDialog alertDialog2 = builder.show();

        final BaseActivity activityFinal = activity;
        final CheckBox cb_select_pruefobjektFinal = cb_select_pruefobjekt;
        final CheckBox cb_select_pruefliste_final = cb_select_pruefliste;

        // Gets a fresh list on every opening; the selection path fills it with item ids before
        // showing the selection dialog.
        ListDialogHelper.selectedIds = new ArrayList<>();

        Button theButton2 = alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE);
        theButton2.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View view) {

                // Runnable passed to CheckListApp.runInBackground together with the inspections;
                // everything below, including dismissing this dialog, happens inside it.
                Runnable b = new Runnable() {
                    @Override
                    public void run() {
                        final Inspection selectedInspection = inspections.get(0);

                        alertDialog2.dismiss();
                        // Takes the list-selection path when either selection box is both checked
                        // and enabled and the first inspection has items; otherwise every
                        // inspection goes to PDF generation.
                        if (((cb_select_pruefobjektFinal.isChecked() && cb_select_pruefobjektFinal.isEnabled()) || (cb_select_pruefliste_final.isChecked() && cb_select_pruefliste_final.isEnabled())) && selectedInspection.GetInspectionItems().size() > 0) {
                            ArrayList<Item> originalLists = new ArrayList<Item>();
                            // Object caching is disabled before the inspection and each of its
                            // items are fetched again by id, and the offered lists come from those
                            // fetched items rather than from the passed objects.
                            activityFinal.getAssessmentDb().disableObjectCacheAll();

                            Inspection insp = activityFinal.getAssessmentDb().getInspection(selectedInspection.GetId());

                            ArrayList<Item> inspList = new ArrayList<Item>();
                            for (InspectionItem ii : insp.GetInspectionItems()) {
                                inspList = new ArrayList<>(activityFinal.getAssessmentDb().getInspectionItem(ii.GetId()).GetInspectionLists());
                                // Without an active filter, all lists of an item are offered. With
                                // a filter, the lists passing every active filter are offered, and
                                // the item id is recorded only when one passed.
                                if (!filterByAssessment && !filterByDeadline && !filterByDanger) {
                                    for (Item i : inspList) {
                                        originalLists.add((InspectionList) i);
                                    }
                                    ListDialogHelper.selectedIds.add(ii.GetId());
                                } else {
                                    boolean added = false;
                                    for (Item i : inspList) {
                                        InspectionList il = (InspectionList) i;
                                        // A list passes only if each active filter accepts it.
                                        // Example: with filterByDanger true and the others false,
                                        // a list whose most dangerous assessment has grade 2
                                        // passes, while one with grade 0 or no assessment is
                                        // dropped; with filterByDeadline also true, it further
                                        // needs a non-null earliest deadline.
                                        if ((!filterByDeadline || il.GetEarliestDeadline() != null) && (!filterByAssessment || il.GetMostDangerousAssessment() != null) && (!filterByDanger || (il.GetMostDangerousAssessment() != null && activityFinal.getAssessmentDb().getAssessment(il.GetMostDangerousAssessment()).GetDangermentGrade() > 0))) {
                                            originalLists.add(il);
                                            added = true;
                                        }
                                    }
                                    if (added) {

                                        ListDialogHelper.selectedIds.add(ii.GetId());
                                    }
                                }
                            }

                            // Sorts ascending by the value GetTitle returns for this activity,
                            // using that value's compareTo.
                            Collections.sort(originalLists, new Comparator<Item>() {
                                @Override
                                public int compare(Item lhs, Item rhs) {
                                    return lhs.GetTitle(activityFinal).compareTo(rhs.GetTitle(activityFinal));
                                }
                            });

                            // The selection dialog receives the sorted lists, while selectedIds
                            // holds the ids of items that contributed at least one list; this path
                            // generates no PDF itself.
                            ListDialogHelper.showSelectionDialog(StringResources.pdf_spezial_auswahl_pruefliste_waehlen, ListDialogHelper.DialogType.PDF_INSPECTIONLISTS, originalLists, null, activityFinal, true);
                        } else {
                            // The filter's accept method is the export task body; its result is
                            // true only when no error text was collected.
                            activityFinal.startTaskByIdSimple(StringResources.pdf_erzeugen, new LoggerFilter() {
                                @Override
                                public boolean accept(Configurable taskSummary) {
                                    String errorMessage = "";
                                    boolean wasSuccessful = false;
                                    int ienr = 0;
                                    try {

                                        for (Inspection i : inspections) {
                                            // Checked before each inspection; a cancel returns
                                            // false at once, leaving the temp folders in place and
                                            // showing no toast.
                                            if (FileTransactionHelper.isCancelled(taskSummary)) {
                                                return false;
                                            }
                                            // ienr counts generated PDFs only, so skipped
                                            // inspections repeat a number. Example: three
                                            // inspections with the second skipped give labels 1/3,
                                            // 2/3, 2/3.
                                            taskSummary.setLabel(activityFinal.getResources().getString(StringResources.berichte) + " " + (ienr + 1) + "/" + inspections.size());
                                            // Each PDF is first written to the temp folder under
                                            // the inspection id; desti in the inspection's folder
                                            // is written only by the copy below.
                                            File desti = new File(FileHelper.InspectionFiles.getInspectionFolder(i), i.GetId() + ".pdf");
                                            File temppath = new File(FileHelper.InspectionFiles.getTempPdfDir(), i.GetId() + ".pdf");
                                            // Skips only when overwriting is offered, the
                                            // overwrite box is unchecked, and a PDF for this id
                                            // already exists in the inspection folder.
                                            if (allowOverwrite && !overwriteExisting && desti.exists()) {
                                                continue;
                                            }
                                            ienr++;
                                            // Options come from the live checkbox and radio states
                                            // at the moment of generation rather than from the
                                            // static fields.
                                            CheckListApp.getInstanceOrFail().generatePdf(i, temppath, activityFinal,
                                                    false, radio_selection.isChecked(), radio_assessments.isChecked(), radio_all.isChecked(),
                                                    includeExtraPhotosCheckbox.isChecked(),
                                                    includeNormalPhotosCheckbox.isChecked(),
                                                    includeThumbnailsCheckbox.isChecked(),
                                                    check3.isChecked(),
                                                    includeOverviewCheckbox.isChecked(),
                                                    false, false, false,
                                                    checkShowSignatures.isChecked(),
                                                    checkShowAssessmentOverview.isChecked(),
                                                    checkNewPagePerInspectionItem.isChecked(),
                                                    taskSummary, null);
                                            // Replaced with an empty list after each generated
                                            // PDF; skipped inspections leave it unchanged.
                                            ListDialogHelper.selectedIds = new ArrayList<>();

                                            // When taskSummary.isEnabled() is true the run counts
                                            // as successful and no copy is made; otherwise the
                                            // temp file is copied to desti, and a failed copy adds
                                            // cannot_write_file and ends the loop without marking
                                            // success.
                                            if (taskSummary.isEnabled()) {
                                                wasSuccessful = true;
                                            } else {
                                                if (!FileHelper.InspectionFiles.copyFile(temppath, desti)) {
                                                    errorMessage += activityFinal.getResources().getString(StringResources.cannot_write_file);
                                                    break;
                                                }
                                            }
                                            // The PdfCellHelper error log is appended after every
                                            // generated PDF whenever it is not blank.
                                            if (!StringUtils.isBlank(PdfCellHelper.getErrorLog())) {
                                                errorMessage += PdfCellHelper.getErrorLog();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception ends the loop; its text is added to
                                        // errorMessage, so the task returns false.
                                        e.printStackTrace();
                                        errorMessage += activityFinal.getResources().getString(StringResources.cannot_write_file) + " - " + e.toString();
                                    }

                                    // Both temp folders are removed once the loop ends, breaks or
                                    // throws; PDFs already copied to inspection folders stay.
                                    FileHelper.InspectionFiles.deleteWithMediaScan(new File(FileHelper.InspectionFiles.getTempPdfDir()), false);
                                    FileHelper.InspectionFiles.deleteWithMediaScan(new File(FileHelper.InspectionFiles.getTempPdfZipDir()), false);
                                    // Final copies let the anonymous Runnable capture these
                                    // values, as Java requires for locals used inside it.
                                    final boolean wasSuccessfulClosed = wasSuccessful;
                                    final String errorMessageClosed = errorMessage;
                                    activityFinal.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Nothing is shown when wasSuccessful is true.
                                            // Otherwise, a photo exception reported by
                                            // PdfCellHelper gives the photo-error toast, non-blank
                                            // error text gives the error toast with that text, and
                                            // no error gives the success toast followed by a
                                            // possible review prompt.
                                            if (!wasSuccessfulClosed) {
                                                if (PdfCellHelper.isExceptionOccurred()) {
                                                    try {
                                                        Toast.makeText(activityFinal, activityFinal.getResources().getString(StringResources.android_meldet) + " " + activityFinal.getResources().getString(StringResources.pdf_photo_error), Toast.LENGTH_LONG).show();
                                                    } catch (Exception pdfe) {
                                                        getLogger().logPdfGenerationError(inspections.toString(), errorMessageClosed);
                                                        pdfe.printStackTrace();
                                                    }
                                                } else if (!StringUtils.isBlank(errorMessageClosed)) {
                                                    try {
                                                        Toast.makeText(activityFinal, activityFinal.getResources().getString(StringResources.android_meldet) + " " + activityFinal.getResources().getString(StringResources.pdf_error) + ": " + errorMessageClosed, Toast.LENGTH_LONG).show();
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                    }
                                                } else {
                                                    Toast.makeText(activityFinal, activityFinal.getResources().getString(StringResources.pdf_success), Toast.LENGTH_SHORT).show();

                                                    ReviewPrompter.maybeShowReviewDialog(activityFinal);
                                                }

                                                // Error text is logged in every unsuccessful case,
                                                // whichever toast was chosen.
                                                if (!StringUtils.isBlank(errorMessageClosed)) {
                                                    getLogger().logPdfGenerationError(inspections.toString(), errorMessageClosed);
                                                }
                                            }
                                        }
                                    });
                                    return StringUtils.isBlank(errorMessage);
                                }
                            }, callback, true, false);
                        }
                    }
                };
                CheckListApp.getInstanceOrFail().runInBackground(b, inspections, activityFinal);
            }
        });
        LinearLayout top = pdfLayout.findViewById(ViewIds.top_content);
        LinearLayout lower = pdfLayout.findViewById(ViewIds.general_content);
        // Runs after show(), so the layout changes here and the visibility changes below apply to
        // the dialog already on screen.
        CheckListApp.getInstanceOrFail().renderLayout(scrollView, top, lower, activity);
        // The overview box is hidden unless the app instance reports isPending() as true.
        if (!CheckListApp.getInstanceOrFail().isPending()) {
            pdfLayout.findViewById(ViewIds.pdf_uebersicht).setVisibility(View.GONE);
        }
        CheckListApp.getInstanceOrFail().isMarked();
        // Hides the object selection box in every case, including the single-inspection case that
        // made it visible above; the OK handler still reads its checked state.
        cb_select_pruefobjektFinal.setVisibility(View.GONE);
    }

    private static Logger logger;
    /**
     * Creates the Logger on first use and reuses it for later PDF error reports.
     */
    private static Logger getLogger() {
        if(logger == null) logger = new Logger(PdfExportDialog.class);
        return logger;
    }

    /**
     * Single-inspection entry point: wraps the inspection in a list and keeps the license check
     * active.
     */
    public static void showPdfDialog(Inspection inspection, TaskCallback callback, BaseActivity activity, boolean allowOverwrite) {
        ArrayList<Inspection> d = new ArrayList<>();
        d.add(inspection);
        showPdfDialog(d, callback, activity, allowOverwrite, false);
    }
}
