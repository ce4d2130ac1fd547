/*
 * Builds the list selection dialogs: it inflates a list layout, fills a ListItemAdapter with the
 * given items, and wires the select-all box and the cancel handling. It then adds either a
 * multi-select positive button or single-tap selection of a row. Whether a dialog is multi-select
 * is decided once, from the caller's flag or the dialog type, and that choice sets the adapter
 * mode, the positive button and whether rows react to taps. The positive button delegates to
 * ListDialogClickListener, which may call showSelectionDialog again for a second stage, with the
 * static selectedIds carrying item ids between the stages and the PDF task.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.view.rows.ListItemAdapter;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.dialoglistelements.AssessmentListSeparator;
import com.dravanex.checklist.data.dialoglistelements.InspectionImportInfo;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileHelper;
import com.dravanex.checklist.helper.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ListDialogHelper {

    /**
     * Created on the first getLogger call; ListDialogClickListener and ExportResultCallback log
     * through it as well.
     */
    static private Logger logger;

    /**
     * Shared, mutable state for the PDF selection stages: replaced when the first stage is
     * confirmed, cleared when a dialog is cancelled, and replaced again after each report is
     * generated.
     */
    public static ArrayList<UUID> selectedIds = new ArrayList<>();

    public static Logger getLogger(){
        if(logger == null){
            logger = new Logger(ListDialogHelper.class.getName());
        }
        return logger;
    }
    /**
     * The constant chosen sets the positive button's label and the branch ListDialogClickListener
     * takes; types without their own branch there fall through to the backup export.
     */
    public enum DialogType{
        TEXTTEMPLATE,
        CHECKLISTEN_VORLAGEN,
        SELECTION_VALUES_REGAL_HERSTELLER,
        SELECTION_VALUES_REGAL_REGALART,
        SELECTION_VALUES_REGAL_REGALBEDIENUNG,
        ANTWORTMOEGLICHKEITEN,
        ALL_AVAILABLE_ANTWORTMOEGLICHKEITEN,
        HILFE,
        PRUEFUNGEN_KUNDEN,
        PRUEFUNGEN_AUFTRAGNEHMER,
        DB_IMPORT_FILES,
        PR_IMPORT_FILES,
        IMPORT_FILE_FROM_FTP,
        PLV_IMPORT_FILES,
        TV_IMPORT_FILES,
        INSPECTION,
        EXPORTIERTE_PRUEFUNGEN_LOESCHEN,
        EXPORTIERTE_DATENBANKEN_LOESCHEN,
        EXPORTIERTE_PRUEFLISTENVORLAGEN_LOESCHEN,
        EXPORTIERTE_TEXTVORLAGEN_LOESCHEN,
        EXPORTIERTE_PRUEFUNGS_BILDER_LOESCHEN,
        PRUEFUNGEN_INFO_BEFORE_IMPORT,
        INSPECTIONLIST_USERTEMPLATES,
        SPRACHEN,
        SPRACHEN_NUR_APP,
        INSPECTION_FILEATTACHMENT_EXPORT,
        PDF_INSPECTIONITEMS,
        PDF_INSPECTIONLISTS,
        SENDEN_MOEGLICHKEITEN
    }


    /**
     * Copies the source's items for this type into a new list before showing the dialog.
     */
    public static void showSelectionDialogFromSource(int resId, final DialogType dialogType,
                                                     final ItemSource itemSource, final ItemCallback itemCallback, final BaseActivity activity, final boolean showAllCheckbox)
    {
        ArrayList<Item> items =  new ArrayList<>();
        items.addAll(itemSource.getItems(dialogType));
        showSelectionDialog(resId, dialogType, items,
                itemCallback, activity, showAllCheckbox);
    }
    public static void showSelectionDialog(int resId, final DialogType dialogType,
                                           final ArrayList<Item> items, final ItemCallback itemCallback, final BaseActivity activity,
                                           final boolean _showAllCheckbox)
    {
        // A one-element array, because the dialog object exists only once show() returns;
        // finalDialog below is what the row listener closes.
        final AlertDialog[] dialog = {null};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        
        dialogBuilder.setTitle(resId);

        final View view = View.inflate(activity, LayoutIds.dialog_listview, null);

        final CheckBox checkBox = view.findViewById(ViewIds.all_checkbox);
        final TextView checkBoxText = view.findViewById(ViewIds.all_text);
        final ListView listView = view.findViewById(ViewIds.list_view);
        final TextView noItemsText = view.findViewById(ViewIds.no_items);

        // An empty list swaps the ListView for the no-items text; with no rows, no positive button
        // is added further down either.
        if(items.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            noItemsText.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            noItemsText.setVisibility(View.VISIBLE);
        }


        // Multi-select is forced for INSPECTION and INSPECTIONLIST_USERTEMPLATES whatever the
        // caller passed.
        boolean showAllCheckbox = false;
        if(_showAllCheckbox || dialogType == DialogType.INSPECTION
                || dialogType == DialogType.INSPECTIONLIST_USERTEMPLATES
        )
            showAllCheckbox = true;
        //Show checkbox for select all
        if(showAllCheckbox && items.size() > 1){
            view.findViewById(ViewIds.all_wrapper).setVisibility(View.VISIBLE);
            checkBoxText.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.all_checkbox_separator).setVisibility(View.VISIBLE);

        }
        else{
            view.findViewById(ViewIds.all_wrapper).setVisibility(View.GONE);
            checkBoxText.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            view.findViewById(ViewIds.all_checkbox_separator).setVisibility(View.GONE);

        }


        // Gets the final multi-select flag, not the caller's raw one.
        final ListItemAdapter adapter = new ListItemAdapter(items, showAllCheckbox);

        listView.setAdapter(adapter);

        dialogBuilder.setView(view);

        // The cancel button only does extra work for PRUEFUNGEN_INFO_BEFORE_IMPORT: it deletes the
        // temp import directory in a task started by startRunnableTask, whose callback does
        // nothing.
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogType == DialogType.PRUEFUNGEN_INFO_BEFORE_IMPORT) {
                    activity.startRunnableTask(StringResources.lade, new Runnable() {
                        @Override
                        public void run() {
                            File dir = new File(FileHelper.InspectionFiles.getTempImportDir());
                            FileHelper.InspectionFiles.deleteWithMediaScan(dir, false);
                        }
                    }, new TaskCallback() {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void onCancelled(Configurable task) {

                        }
                    }, true, true);
                }
            }
        });
        // Called when the dialog is cancelled, as by back or an outside touch, not by the cancel
        // button. Only here is selectedIds cleared, so a pending PDF second stage loses its item
        // ids.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectedIds.clear();
                if (dialogType == DialogType.PRUEFUNGEN_INFO_BEFORE_IMPORT) {
                    activity.startRunnableTask(StringResources.lade, new Runnable() {
                        @Override
                        public void run() {
                            File dir = new File(FileHelper.InspectionFiles.getTempImportDir());
                            FileHelper.InspectionFiles.deleteWithMediaScan(dir, false);
                        }
                    }, new TaskCallback() {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void onCancelled(Configurable task) {

                        }
                    }, true, true);
                }
            }
        });

        // Select-all sets every row in the adapter at once and swaps its own label between the two
        // texts.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.setAllSelected(isChecked);
                if(isChecked){
                    checkBoxText.setText(activity.getResources().getString(StringResources.keine_auswaehlen));
                }
                else{
                    checkBoxText.setText(activity.getResources().getString(StringResources.alle_auswaehlen));
                }
            }
        });


        if(dialogType == DialogType.PDF_INSPECTIONITEMS || dialogType == DialogType.PDF_INSPECTIONLISTS){
            noItemsText.setText(activity.getResources().getString(StringResources.pdf_dialog_no_elements_for_selection));
        }

        // A positive button is added only for multi-select dialogs with at least one row; its
        // label depends on the type, with exportieren as the default.
        if(showAllCheckbox){
            if(items.size() > 0){
                int buttonText = StringResources.exportieren;
                if (dialogType == DialogType.PRUEFUNGEN_INFO_BEFORE_IMPORT) {
                    //Check whether any import item is selectable
                    boolean importSelectedExists = false;
                    for (Item item : items) {
                        if(item instanceof InspectionImportInfo){
                            InspectionImportInfo info = (InspectionImportInfo) item;
                            if(!info.IsDisabledInSelectionList()){
                                importSelectedExists = true;
                                break;
                            }
                        }
                    }
                    // When every import row is disabled, the title changes and the select-all
                    // controls are hidden, but the import button is still added.
                    if(!importSelectedExists){
                        dialogBuilder.setTitle(StringResources.pruefungen);
                        checkBoxText.setVisibility(View.GONE);
                        checkBox.setVisibility(View.GONE);
                    }
                    buttonText = StringResources.importieren;
                } else if (dialogType == DialogType.EXPORTIERTE_PRUEFUNGEN_LOESCHEN ||
                        dialogType == DialogType.EXPORTIERTE_DATENBANKEN_LOESCHEN ||
                        dialogType == DialogType.EXPORTIERTE_PRUEFLISTENVORLAGEN_LOESCHEN ||
                        dialogType == DialogType.EXPORTIERTE_TEXTVORLAGEN_LOESCHEN ||
                        dialogType == DialogType.EXPORTIERTE_PRUEFUNGS_BILDER_LOESCHEN

                ) {
                    buttonText = StringResources.loeschen;
                } else if (dialogType == DialogType.PDF_INSPECTIONITEMS) {
                    // The label follows PdfExportDialog.selectInspectionLists, matching the branch
                    // ListDialogClickListener takes on click.
                    if (PdfExportDialog.selectInspectionLists)
                        buttonText = StringResources.fortfahren;
                    else
                        buttonText = StringResources.pdf_erzeugen;
                } else if (dialogType == DialogType.PDF_INSPECTIONLISTS) {
                    buttonText = StringResources.pdf_erzeugen;
                }

                dialogBuilder.setPositiveButton(buttonText, new ListDialogClickListener(dialogType,
                        adapter, items,  activity, itemCallback, resId, showAllCheckbox
                ));
            }
        }

        // show() both creates and displays the dialog, so the row listener that needs the instance
        // is attached after it.
        dialog[0] = dialogBuilder.show();
        final AlertDialog finalDialog = dialog[0];



        // Single-select dialogs react to taps: a tap on any row except an AssessmentListSeparator
        // passes that item to itemCallback and closes the dialog.
        if(!showAllCheckbox){
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if(!(adapter.getItem(position) instanceof AssessmentListSeparator)){
                        itemCallback.onItem(adapter.getItem(position));
                        finalDialog.dismiss();
                    }
                }
            });
        }
    }
}
