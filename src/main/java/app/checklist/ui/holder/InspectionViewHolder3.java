/*
 * Binds one inspection row of a list and reacts to taps on it. bind fills the title and subtitle
 * from the inspection according to the sort mode's id, sets the status icons, thumbnail, colours
 * and the selection checkbox, and stores the inspection that onClick and onLongClick later act on.
 * A long press switches the shared SelectionTracker into selection mode. While that mode is on, a
 * tap only toggles the checkbox, and the listener that bind put on the checkbox writes the choice
 * back to the tracker and recolours the row. Outside selection mode a tap either opens the
 * inspection or, on the PDF list screen, creates, views or shares its PDF.
 */
package app.checklist.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.PdfExportDialog;

import com.dravanex.checklist.activities.Inspections_PdfListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.FileUriGranter;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.selection.SelectionTracker;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.io.File;

/**
 * Row holder that is recycled by the list, so every view state it touches is set again on each
 * bind rather than only once.
 */
public class InspectionViewHolder3 extends BaseViewHolder implements
                                                                                        View.OnClickListener, View.OnLongClickListener
{
    /**
     * Assigned only by bind and read by the click handlers; it stays null until the first bind
     * with an Inspection, a case onClick logs and reports with a toast.
     */
    private       Inspection     inspection;
    private       View           rootView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView completedIcon;
    private final ImageView newBadge;
    private final ImageView reinspectionIcon;
    private final ImageView thumbnail;
    private final ImageView cloudOfflineIcon;
    private final ImageView cloudUploadIcon;
    private CheckBox selectCheckBox;
    
    /**
     * Shared by all rows; it holds the selection-mode flag and the set of selected inspection ids
     * that the checkbox and long press update.
     */
    private SelectionTracker selectionHandler;
    
    public InspectionViewHolder3(View itemView, final SelectionTracker selectionHandler) {
        super(itemView);
        
        itemView.setOnClickListener(this);
        // The long-press listener is registered only when the app enables long press, so otherwise
        // a row can never switch selection mode on.
        if (CheckListApp.getInstanceOrFail().isLongPressEnabled()) {
            itemView.setOnLongClickListener(this);
        }
        
        this.selectionHandler = selectionHandler;
        
        // The child views are looked up once per holder and reused by every later bind, since the
        // holder outlives the inspection it shows.
        titleView             = (TextView)  itemView.findViewById(ViewIds.pruefung_label);
        subtitleView          = (TextView)  itemView.findViewById(ViewIds.pruefung_sublabel);
        completedIcon         = (ImageView) itemView.findViewById(ViewIds.pruefung_abgeschlossen);
        newBadge              = (ImageView) itemView.findViewById(ViewIds.pruefung_neu_badge);
        reinspectionIcon      = (ImageView) itemView.findViewById(ViewIds.pruefung_nachpruefung_erforderlich);
        thumbnail             = (ImageView) itemView.findViewById(ViewIds.pruefung_img);
        cloudOfflineIcon      = (ImageView) itemView.findViewById(ViewIds.pruefung_cloud_notonline);
        cloudUploadIcon       = (ImageView) itemView.findViewById(ViewIds.pruefung_cloud_upload);
        selectCheckBox        = (CheckBox)  itemView.findViewById(ViewIds.pruefung_checkbox);
        rootView = itemView;
        
    }
    
    @Override
    public void onClick(final View v) {
        try {
            // In selection mode a tap only flips the checkbox; the checked-change listener
            // installed by bind then updates the tracker and the background colour.
            if (selectionHandler.getSelectionMode()) {
                selectCheckBox.setChecked(!selectCheckBox.isChecked());
            }else if (inspection != null) {
                // The activity in front decides the action: on the PDF list screen the tap works
                // on the inspection's PDF, on any other screen it opens the inspection.
                if (BaseActivity.getInstance() instanceof Inspections_PdfListActivity) {
                    // The PDF is looked for at the inspection folder plus the id and ".pdf", e.g.
                    // id 42 gives 42.pdf; this same File is what is later viewed or shared,
                    // whatever object the export callback receives.
                    final File pdfFile = new File(
                            InspectionFiles.getInspectionFolder(inspection),
                            inspection.GetId() + ".pdf");
                    // An existing PDF makes the user choose between generating it again (positive
                    // button) and opening the file already on disk (negative button).
                    if(pdfFile.exists()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseActivity.getInstance());
                        dialogBuilder.setTitle(StringResources.pdf_erzeugen);
                        dialogBuilder.setMessage(StringResources.pdf_bereits_vorhanden);
                        dialogBuilder.setPositiveButton(StringResources.pdf_erzeugen, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs once the export dialog reports a result; it ignores the
                                // passed object and opens pdfFile from the enclosing scope.
                                TaskCallback otheruithreadAfterPdfCreateCallback = new TaskCallback() {
                                    @Override
                                    public void onResult(Object pdfFile_) {
                                        Uri connectorsURI = null;
                                        try {
                                            // When the app reports isDeleted(), the PDF is offered
                                            // through a share chooser; otherwise it is opened
                                            // directly in a PDF viewer.
                                            if (CheckListApp.getInstanceOrFail().isDeleted()) {
                                                Intent email = new Intent();
                                                email.setAction(Intent.ACTION_SEND);
                                                // The granter returns the Uri that is handed to the
                                                // receiving app and is given the intent so read
                                                // access can be set up for it.
                                                connectorsURI = FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), pdfFile, email);
                                                email.putExtra(Intent.EXTRA_STREAM, connectorsURI);
                                                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                // The wildcard type lets the chooser list any app
                                                // that accepts a stream, not only apps registered
                                                // for PDF.
                                                email.setType("*/*");
                                                BaseActivity.getInstance().startActivity(Intent.createChooser(email,
                                                                                                              BaseActivity.getInstance().getResources().getText(
                                                                                                                      StringResources.senden_an)));
                                            } else {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // NO_HISTORY keeps the viewer out of the back stack
                                                // once the user leaves it.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                connectorsURI = FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), pdfFile, intent);
                                                intent.setDataAndType(connectorsURI, "application/pdf");
                                                BaseActivity.getInstance().startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            // Errors while starting the other app, such as no app
                                            // able to handle the intent, end as a long toast with
                                            // the exception text instead of propagating.
                                            Toast.makeText(BaseActivity.getInstance(),
                                                           BaseActivity.getInstance().getResources().getString(
                                                                   StringResources.android_meldet) + " " + e.toString(),
                                                           Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    
                                    // A cancelled export does nothing; the row and the file stay
                                    // as they were.
                                    @Override
                                    public void onCancelled(Configurable configurable) {
        
                                    }
                                };
                                // The export dialog drives PDF generation and reports back through
                                // the callback built above.
                                PdfExportDialog.showPdfDialog(inspection,otheruithreadAfterPdfCreateCallback,BaseActivity.getInstance(),false);
                            }
                        });
                        
                        // Opens or shares the PDF already on disk without generating it again,
                        // with the same isDeleted() branching as after an export.
                        dialogBuilder.setNegativeButton(StringResources.pdf_ansehen, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Uri connectorsURI = null;
                                try {
                                    if (CheckListApp.getInstanceOrFail().isDeleted()) {
                                        Intent email = new Intent();
                                        email.setAction(Intent.ACTION_SEND);
                                        connectorsURI = FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), pdfFile, email);
                                        email.putExtra(Intent.EXTRA_STREAM, connectorsURI);
                                        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        email.setType("*/*");
                                        BaseActivity.getInstance().startActivity(Intent.createChooser(email,
                                                                                                      BaseActivity.getInstance().getResources().getText(
                                                                                                              StringResources.senden_an)));
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        connectorsURI = FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), pdfFile, intent);
                                        intent.setDataAndType(connectorsURI, "application/pdf");
                                        BaseActivity.getInstance().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(BaseActivity.getInstance(),
                                                   BaseActivity.getInstance().getResources().getString(
                                                           StringResources.android_meldet) + " " + e.toString(),
                                                   Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // The dialog only offers the two choices; nothing is generated or opened
                        // until a button is pressed.
                        dialogBuilder.show();
                        
                    } else {
                        // With no PDF on disk there is nothing to choose, so generation starts at
                        // once and its result is opened or shared the same way.
                        TaskCallback otheruithreadAfterPdfCreateCallback = new TaskCallback() {
                            @Override
                            public void onResult(Object pdfFile_) {
                                Uri connectorsURI = null;
                                try {
                                    if (CheckListApp.getInstanceOrFail().isDeleted()) {
                                        Intent email = new Intent();
                                        email.setAction(Intent.ACTION_SEND);
                                        connectorsURI = FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), pdfFile, email);
                                        email.putExtra(Intent.EXTRA_STREAM, connectorsURI);
                                        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        email.setType("*/*");
                                        BaseActivity.getInstance().startActivity(Intent.createChooser(email,
                                                                                                      BaseActivity.getInstance().getResources().getText(
                                                                                                              StringResources.senden_an)));
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        connectorsURI = FileUriGranter.grantFileUriPermissions(BaseActivity.getInstance(), pdfFile, intent);
                                        intent.setDataAndType(connectorsURI, "application/pdf");
                                        BaseActivity.getInstance().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(BaseActivity.getInstance(),
                                                   BaseActivity.getInstance().getResources().getString(
                                                           StringResources.android_meldet) + " " + e.toString(),
                                                   Toast.LENGTH_LONG).show();
                                }
                            }
        
                            @Override
                            public void onCancelled(Configurable configurable) {
        
                            }
                        };
                        PdfExportDialog.showPdfDialog(inspection,otheruithreadAfterPdfCreateCallback,BaseActivity.getInstance(),false);
                    }
                }else {
                    // An inspection with an error is still opened; the toast only shows the error
                    // text first.
                    if(inspection.HasError()) {
                        Toast.makeText(v.getContext(),
                                       v.getContext().getResources().getString(StringResources.pruefung_defekt) + " - " + inspection.GetError(),
                                       Toast.LENGTH_LONG).show();
                    }
                    
                    ActivityNavigator.openInspection(getActivity(), inspection);
                }
            }else{
                // Reached when a tap arrives before any Inspection was bound to this row.
                getLogger().logShouldNeverHappen("onClick","Pruefung is NULL");
                Toast.makeText(v.getContext(),
                               v.getContext().getResources().getString(StringResources.android_meldet) + " " + v.getContext().getResources().getString(StringResources.error),
                               Toast.LENGTH_SHORT).
                     show();
            }
            
        } catch (Exception e) {
            // Any exception from the tap handling is logged and swallowed, so one failing row does
            // not take the list down.
            getLogger().logError("Clicked but Exception: " + e.toString());
        }
        
        
    }
    
    @Override
    public boolean onLongClick(final View v) {
        try {
            // A long press acts only outside selection mode; once the mode is on, it does nothing
            // but consume the event.
            if (!selectionHandler.getSelectionMode()) {
                // The pressed row is preselected only if its inspection allows selection, yet
                // selection mode is switched on in either case.
                if(inspection.CanBeSelected()) {
                    selectionHandler.setSelected(inspection.GetId(), true);
                }
                selectionHandler.setSelectionMode(true);
            }
        } catch (Exception e) {
            getLogger().logError("LongClicked but Exception: " + e.toString());
        }
        
        // Returning true consumes the long press, so no onClick follows when the finger lifts.
        return true;
    }
    
    
    /**
     * Anything that is not an Inspection is ignored and the row keeps its previous content; the
     * sort mode's id chooses which fields make up the title and subtitle.
     */
    @Override
    public void bind(Object object, SortMode sortMode) {
        
        if (object != null && object instanceof Inspection) {
            // While a copy or delete task runs, the row keeps its inspection and what it showed.
            if(RunnableAsyncTask.isCopyOrDeleteRunning()){
                return;
            }
            this.inspection = (Inspection) object;
            
            if (inspection.IsReinspectionNecessary()) {
                reinspectionIcon.setVisibility(View.VISIBLE);
            } else {
                reinspectionIcon.setVisibility(View.GONE);
            }
            
            // Both strings start empty and are appended to or replaced by the chosen case, so a
            // case with no data leaves them empty.
            String title =  "";
            String subtitle =  "";
            String text =  "";
            titleView.setText("");
            subtitleView.setText("");
    
            // Ids not listed below, including any unknown id, fall to the default layout with the
            // customer title and the code, start date and name below it.
            switch (sortMode.getId()) {
                // Mode 1: the subtitle is code, start date and name joined with " - ", and the
                // title lists the customer's non-blank company, branch office, department and
                // contact person, each followed by ", ".
                case 1:
                    text = inspection.GetInspectionDateStart() !=null ? DateFormats.formatDate(inspection.GetInspectionDateStart()) : "";
                    subtitle = StringUtils.joinStrings(" - ", inspection.GetCode(), text, inspection.GetName());
                    if (!StringUtils.isBlank(inspection.GetCustomer().GetCompany())) {
                        title += inspection.GetCustomer().GetCompany() + ", ";
                    }
                    if (!StringUtils.isBlank(inspection.GetCustomer().GetBranchOffice())) {
                        title += inspection.GetCustomer().GetBranchOffice() + ", ";
                    }
                    if (!StringUtils.isBlank(inspection.GetCustomer().GetDepartment())) {
                        title += inspection.GetCustomer().GetDepartment() + ", ";
                    }
                    if (!StringUtils.isBlank(inspection.GetCustomer().GetNameContactPerson())) {
                        title += inspection.GetCustomer().GetNameContactPerson() + ", ";
                    }
                    // The last separator is cut off, e.g. "Acme, North, " becomes "Acme, North";
                    // if all four fields are blank the title stays "".
                    if (title.endsWith(", ")) {
                        title = title.substring(0, title.length() - 2);
                    }
                    break;
                // Mode 2: the customer short title, with the start time placed first in the
                // subtitle before code and name.
                case 2:
                    title = inspection.GetCustomer().GetShortTitle(", ");
                    subtitle = StringUtils.joinStrings(" - ", inspection.GetInspectionDateStart() !=null ? DateFormats.formatTime(inspection.GetInspectionDateStart()) : "", inspection.GetCode(), inspection.GetName());
                    break;
                // Mode 3: like mode 2, but the subtitle leads with the earliest deadline instead
                // of the start time.
                case 3:
                    title = inspection.GetCustomer().GetShortTitle(", ");
                    subtitle = StringUtils.joinStrings(" - ", inspection.GetEarliestDeadline() !=null ? DateFormats.formatTime(inspection.GetEarliestDeadline()) : "", inspection.GetCode(), inspection.GetName());
                    break;
                // Mode 4: built like mode 1, but the title comes from the contractor instead of
                // the customer.
                case 4:
                    text = inspection.GetInspectionDateStart() !=null ? DateFormats.formatDate(inspection.GetInspectionDateStart()) : "";
                    subtitle = StringUtils.joinStrings(" - ", inspection.GetCode(), text, inspection.GetName());
                    if (!StringUtils.isBlank(inspection.GetContractor().GetCompany())) {
                        title += inspection.GetContractor().GetCompany() + ", ";
                    }
                    if (!StringUtils.isBlank(inspection.GetContractor().GetBranchOffice())) {
                        title += inspection.GetContractor().GetBranchOffice() + ", ";
                    }
                    if (!StringUtils.isBlank(inspection.GetContractor().GetDepartment())) {
                        title += inspection.GetContractor().GetDepartment() + ", ";
                    }
                    if (!StringUtils.isBlank(inspection.GetContractor().GetNameContactPerson())) {
                        title += inspection.GetContractor().GetNameContactPerson() + ", ";
                    }
                    // Same trailing-separator cut as in mode 1, applied to the contractor fields.
                    if (title.endsWith(", ")) {
                        title = title.substring(0, title.length() - 2);
                    }
                    break;
                // Mode 5: name and code form the title and the customer short title moves down to
                // the subtitle.
                case 5:
                    title = StringUtils.joinStrings(" - ", inspection.GetName(), inspection.GetCode());
                    subtitle = inspection.GetCustomer().GetShortTitle(", ");
                    break;
                // Mode 31: the subtitle leads with the next inspection date, and a missing date
                // contributes an empty string.
                case 31:
                    title = inspection.GetCustomer().GetShortTitle(", ");
                    text = inspection.GetNextInspectionDate() !=null ? DateFormats.formatTime(inspection.GetNextInspectionDate()) : "";
                    subtitle = StringUtils.joinStrings(" - ", text, inspection.GetCode(), inspection.GetName());
                    break;
                // Mode 32: the subtitle leads with the last inspection date, and a missing date
                // contributes an empty string.
                case 32:
                    title = inspection.GetCustomer().GetShortTitle(", ");
                    text = inspection.GetLastInspectionDate() !=null ? DateFormats.formatTime(inspection.GetLastInspectionDate()) : "";
                    subtitle = StringUtils.joinStrings(" - ", text, inspection.GetCode(), inspection.GetName());
                    break;
                default:
                    title = inspection.GetCustomer().GetShortTitle(", ");
                    subtitle = StringUtils.joinStrings(" - ",inspection.GetCode(), inspection.GetInspectionDateStart() !=null ? DateFormats.formatDate(inspection.GetInspectionDateStart()) : "", inspection.GetName());
            }
    
            titleView.setText(title);
            subtitleView.setText(subtitle);
    
            // A blank subtitle is hidden so it takes no height in the row.
            if (StringUtils.isBlank(subtitleView.getText().toString())) {
                subtitleView.setVisibility(View.GONE);
            }else{
                subtitleView.setVisibility(View.VISIBLE);
            }
    
            // A blank title takes over the subtitle's text and the subtitle line is hidden, so
            // e.g. a mode 1 customer with no filled fields still shows its code line as title;
            // when both are blank the title is hidden as well.
            if (StringUtils.isBlank(titleView.getText().toString())) {
                if(!StringUtils.isBlank(subtitleView.getText().toString())) {
                    titleView.setText(subtitleView.getText().toString());
                    subtitleView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                }else{
                    titleView.setVisibility(View.GONE);
                }
            }else{
                titleView.setVisibility(View.VISIBLE);
            }
            
            
            if (inspection.IsCompleted()) {
                completedIcon.setVisibility(View.VISIBLE);
            } else {
                completedIcon.setVisibility(View.GONE);
            }
            
            
            // The checkbox is shown only in selection mode and only for selectable inspections.
            // The listener is attached before setChecked, so restoring the stored state may fire
            // it, which writes the same value back to the tracker.
            if (selectionHandler.getSelectionMode() && inspection.CanBeSelected()) {
                selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(final CompoundButton views, final boolean isselected) {
                        
                        
                        selectionHandler.setSelected(inspection.GetId(), isselected); // do we need that here?
                        
                        if (isselected) {
                            rootView.setBackgroundColor(
                                    rootView.getContext().getResources().getColor(ColorIds.list_selected_bg));
                        } else {
                            rootView.setBackgroundColor(rootView.getContext().getResources().getColor(ColorIds.white));
                        }
                        
                    }
                });
                selectCheckBox.setVisibility(View.VISIBLE);
                // The checked state comes from the tracker by id, because this holder may have
                // shown another inspection before.
                boolean isselected = selectionHandler.isSelected(inspection.GetId());
                selectCheckBox.setChecked(isselected);
                if (isselected) {
                    rootView.setBackgroundColor(rootView.getContext().getResources().getColor(ColorIds.list_selected_bg));
                } else {
                    rootView.setBackgroundColor(rootView.getContext().getResources().getColor(ColorIds.white));
                }
            } else {
                // Outside selection mode the listener is swapped for a no-op before
                // setChecked(false), so clearing the box does not deselect the inspection in the
                // tracker.
                rootView.setBackgroundColor(rootView.getContext().getResources().getColor(ColorIds.white));
                selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(final CompoundButton views, final boolean isselected) {
                        // do nothing, just disable
                    }
                });
                selectCheckBox.setVisibility(View.GONE);
                selectCheckBox.setChecked(false);
            }
            
            
            if (inspection.IsHighlighted()) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }
            
            // The overlay icon is set first, so it replaces the previous row's image and remains
            // whenever the customer has no photo file; a found photo is then loaded into the same
            // view.
            File f = PhotoHelper.getContactPhoto(inspection.GetCustomer(), BaseActivity.getInstance().getAssessmentDb());
            thumbnail.setImageDrawable(CheckListApp.getInstanceOrFail().getOverlayIcon(thumbnail.getContext()));
            if (f != null) {
               
                BitmapLoader.loadBitmap(thumbnail, f, true, true);
                
            }
    
            // Called after the title and subtitle texts and visibility are settled.
            CheckListApp.getInstanceOrFail().bindInspectionSummary(inspection, titleView, sortMode);

            // Rows with an error get a red title and skip bindInspection; their subtitle colour is
            // left as it was.
            if(inspection.HasError()) {
                titleView.setTextColor(thumbnail.getContext().getResources().getColor(ColorIds.red));

            }else{
                titleView.setTextColor(thumbnail.getContext().getResources().getColor(ColorIds.gray));
                subtitleView.setTextColor(thumbnail.getContext().getResources().getColor(ColorIds.gray2));
                CheckListApp.getInstanceOrFail().bindInspection(inspection, titleView, subtitleView);
            }

            // Both cloud status icons are hidden on every bind.
            cloudOfflineIcon.setVisibility(View.GONE);
            cloudUploadIcon.setVisibility(View.GONE);
    
    
            // Touch feedback is added on every bind, not once in the constructor.
            TouchFeedback.addBackgroundColorFeedback(rootView,
                                                     TouchFeedback.Opacity.FIFTY);
        }
    }
    
}
