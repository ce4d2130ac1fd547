/*
 * Supplies the product-specific answers that the CheckListApp framework asks for: which sort
 * modes, sections and field types its screens offer, the rows of the contact form and the
 * inspection date rows, the drawables and colours for list entries, the navigation badge and the
 * PDF export. Most hooks return fixed constants or do nothing. The few with logic read this
 * class's own isEnabled and isEditable, the instance returned by CheckListApp.getInstanceOrFail,
 * the current BaseActivity's resources and assessment database, or stored preferences. process
 * writes fixed field labels through the DatabaseHelper it is given, and getLayoutSettings hands
 * out a FirstAidBoxesHelper.
 */
package com.solretec.firstaidboxes;

import com.dravanex.checklist.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.view.rows.ItemAdapter;
import app.core.CheckListApp;
import app.dialogs.Item;
import app.checklist.report.InspectionPageEvents;
import app.checklist.report.PdfReportGenerator;
import app.checklist.report.ReportData;
import app.checklist.items.ActionRow;
import app.checklist.items.ComparableItemRow;
import app.checklist.items.ContactItem;
import app.checklist.items.Row;
import app.checklist.items.SizedValueRow;
import app.checklist.items.TextRow;

import com.dravanex.checklist.activities.ContactActivity;
import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.ProfileActivity;
import com.dravanex.checklist.activities.base.BaseActionbarActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.activities.base.GenericListActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.export.GenericListHandler;
import com.dravanex.checklist.helper.help.HelpElement;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Product specific configuration class.
 */
public class ChecklistFirstAidBoxesApp extends CheckListApp {

    /**
     * Registers six built-in fields on the item: location, manufacturer, model, serial number,
     * expiry date and remarks. For each one a LabelValue is built, saved through the given helper,
     * and its id is added to the item's static fields. An exception from the helper ends the loop,
     * so fields after the failing one are not registered.
     */
    @Override
    public void process(InspectionItem inspectionItem, DatabaseHelper helper) throws Exception {
        ArrayList<SortMode> arrayList = new ArrayList<>();

        // The loop follows this list order, so this order decides the order in which fields are
        // saved and added to the item.
        arrayList.add(SortMode.FIELD_LOCATION);
        arrayList.add(SortMode.FIELD_MANUFACTURER);
        arrayList.add(SortMode.FIELD_MODEL);
        arrayList.add(SortMode.FIELD_SERIAL_NUMBER);
        arrayList.add(SortMode.FIELD_EXPIRY_DATE);
        arrayList.add(SortMode.FIELD_REMARKS);

        for (SortMode sortMode : arrayList) {
            LabelValue labelValue = new LabelValue();

            labelValue.SetDbVersion(23);

            // A positive label resource id is stored as a key built from the resource entry name
            // rather than as text; for example, an entry named remarks gives androidres_remarks.
            // getResourceEntryName needs a live BaseActivity instance and throws
            // Resources.NotFoundException for an unknown id.
            if (sortMode.getLabelResId() > 0) {
                String key = "androidres_" + BaseActivity.getInstance().getResources().getResourceEntryName(sortMode.getLabelResId());

                labelValue.SetLabelRes(key);
            }
            else {
                // Without a resource id, the text from getDisplayName, resolved with this
                // application as context, is stored directly.
                labelValue.SetLabel(sortMode.getDisplayName(this));
            }

            // Fields created here cannot be deleted, but their labels can be renamed.
            // isLabelValueDeletable later reports this false flag back, and the field identifier
            // ties the label to its sort mode id.
            labelValue.SetIsDeletable(false);
            labelValue.SetIsLabelEditable(true);
            labelValue.SetFieldIdentifier(sortMode.getId());

            helper.saveLabelValue(labelValue);

            // The id is read only after saveLabelValue, so the item records the id that the saved
            // object carries.
            inspectionItem.AddStaticField(labelValue.GetId());
        }
    }

    /**
     * Inside an InspectionList_Activity the column is ignored, and the answer depends only on
     * whether the shown list is a template. The activity must already hold a list at that point.
     */
    @Override
    public boolean canAccess(BaseActivity baseActivity, String column) {
        if (baseActivity instanceof InspectionList_Activity) {
            InspectionList_Activity activity = (InspectionList_Activity) baseActivity;
            InspectionList inspectionList = activity.getInspectionList();

            return inspectionList.IsTemplate();
        }

        // Outside of list screens only the start date is handled
        return StringUtils.areEqualNullSafe(column, "inspection_date_start");
    }

    /**
     * Sort modes for open items: NUMBER comes first only when the instance from getInstanceOrFail
     * reports isAvailable, followed by the two date modes. A new list is built on each call.
     */
    @Override
    public ArrayList<SortMode> getOpenItems() {
        ArrayList<SortMode> sortModes = new ArrayList<>();

        if (CheckListApp.getInstanceOrFail().isAvailable()) {
            sortModes.add(SortMode.NUMBER);
        }

        sortModes.add(SortMode.DATE_CREATED);
        sortModes.add(SortMode.DATE_MODIFIED);

        return sortModes;
    }

    /**
     * Same shape as getOpenItems, but NUMBER is gated on isEditable instead. When this class is
     * the registered instance both gates are true, giving NUMBER, DATE_CREATED, DATE_MODIFIED.
     */
    @Override
    public ArrayList<SortMode> getClosedItems() {
        ArrayList<SortMode> sortModes = new ArrayList<>();

        if (CheckListApp.getInstanceOrFail().isEditable()) {
            sortModes.add(SortMode.NUMBER);
        }

        sortModes.add(SortMode.DATE_CREATED);
        sortModes.add(SortMode.DATE_MODIFIED);

        return sortModes;
    }

    /**
     * Returns the two fixed tags in this order, in a new list on each call.
     */
    @Override
    public ArrayList<String> getTags() {
        ArrayList<String> sortModes = new ArrayList<>();

        sortModes.add("fa_verbandskasten_klein");
        sortModes.add("fa_verbandskasten_gross");

        return sortModes;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    /**
     * The title is the activity's package name, not a label resource.
     */
    @Override
    public String titleFor(BaseActivity baseActivity) {
        return baseActivity.getPackageName();
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.app_icon);
    }

    @Override
    public Drawable getOverlayIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.app_overlay_icon);
    }

    /**
     * Six inspection field types in a fixed order; getListItems, by contrast, returns an empty
     * list.
     */
    @Override
    public Collection<? extends ListField.FieldType> getAllItems() {
        ArrayList<ListField.FieldType> allItems = new ArrayList<>();

        allItems.add(ListField.FieldType.INSPECTION_CUSTOMER);
        allItems.add(ListField.FieldType.INSPECTION_COMPLETION);
        allItems.add(ListField.FieldType.INSPECTION_REINSPECTION);
        allItems.add(ListField.FieldType.INSPECTION_DATE_START);
        allItems.add(ListField.FieldType.INSPECTION_NEXT_DATE);
        allItems.add(ListField.FieldType.INSPECTION_LAST_DATE);

        return allItems;
    }

    /**
     * Each call constructs a new FirstAidBoxesHelper on the given context; nothing is cached here.
     */
    @Override
    public DatabaseHelper getLayoutSettings(Context context) {
        return new FirstAidBoxesHelper(context);
    }

    @Override
    public Collection<? extends ListField.FieldType> getListItems() {
        return new ArrayList<>();
    }

    /**
     * Section sort modes: TITLE first, then NUMBER only when the registered instance's isEnabled
     * is true, then customer, next date, last date and status. With this class registered,
     * isEnabled is true and the result has six entries.
     */
    @Override
    public Collection<? extends SortMode> getSections() {
        ArrayList<SortMode> sortModes = new ArrayList<>();

        sortModes.add(SortMode.TITLE);

        if (CheckListApp.getInstanceOrFail().isEnabled()) {
            sortModes.add(SortMode.NUMBER);
        }

        sortModes.add(SortMode.CUSTOMER);
        sortModes.add(SortMode.NEXT_DATE);
        sortModes.add(SortMode.LAST_DATE);
        sortModes.add(SortMode.STATUS);

        return sortModes;
    }

    @Override
    public SortMode getSummary() {
        return SortMode.NUMBER;
    }

    /**
     * Returns a new SortMode that reuses NUMBER's id and label with the third constructor argument
     * set to true, unlike getSummary, which returns the shared NUMBER constant.
     */
    @Override
    public SortMode getDetails() {
        return new SortMode(SortMode.NUMBER.getId(), SortMode.NUMBER.getLabelResId(), true);
    }

    /**
     * Built with id 1 and TITLE's label, again as a new object with the true flag.
     */
    @Override
    public SortMode getFooter() {
        return new SortMode(1, SortMode.TITLE.getLabelResId(), true);
    }

    /**
     * Builds the PDF with PdfReportGenerator, passing every option flag through unchanged and in
     * the same order. Swapping two of these booleans would switch report sections without any
     * error.
     */
    @Override
    public void generatePdf(Inspection inspection, File outputFile, BaseActivity baseActivity,
                            boolean dangerPoints, boolean assessment, boolean allPoints, boolean overview,
                            boolean riskCalculation, boolean assessmentDetails, boolean comments,
                            boolean photos, boolean signatures, boolean allPages, boolean blankSheet,
                            boolean docreview, boolean assessmentComments, boolean isheliport,
                            boolean rgviews, Configurable configurable, ArrayList<UUID> catalogIds) throws Exception {
        // The object cache is disabled before the inspection is refreshed, so the refresh is not
        // served from cached objects and the report reads the reloaded data.
        baseActivity.getAssessmentDb().disableObjectCacheAll();
        baseActivity.getAssessmentDb().refreshInspection(inspection);

        new PdfReportGenerator(inspection, outputFile, baseActivity,
                dangerPoints, assessment, allPoints, overview, riskCalculation,
                assessmentDetails, comments, photos, signatures, allPages,
                blankSheet, docreview, assessmentComments, isheliport,
                rgviews, configurable, catalogIds).generate();
    }

    /**
     * Delegates to the stored flag. The labels created by process were saved with false, so they
     * report as non-deletable.
     */
    @Override
    public boolean isLabelValueDeletable(LabelValue labelValue) {
        return labelValue.IsDeletable();
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean hasInspectionEdit() {
        return false;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean hasItemEdit() {
        return false;
    }

    @Override
    public boolean canEditItems() {
        return false;
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public boolean hasManualAssessment() {
        return false;
    }

    @Override
    public boolean hasSubmission() {
        return false;
    }

    @Override
    public boolean isSubmitted() {
        return false;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isInspectionEditable() {
        return false;
    }

    @Override
    public boolean isSortable() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isShared() {
        return true;
    }

    @Override
    public boolean isListed() {
        return true;
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean hasFavorComparisons() {
        return false;
    }

    /**
     * The sort-key, label and subtitle hooks in this block return null for every input, so no
     * product-specific key or text is supplied.
     */
    @Override
    public Comparable itemSortKeySimple(InspectionItem inspectionItem) {
        return null;
    }

    @Override
    public Comparable itemSortKey(InspectionItem inspectionItem, SortMode sortMode, DatabaseHelper databaseHelper) {
        return null;
    }

    @Override
    public String inspectionLabel(Inspection inspection, Inspection_Activity inspection_Activity) {
        return null;
    }

    @Override
    public String inspectionSubtitle(Inspection inspection, Inspection_Activity inspection_Activity) {
        return null;
    }

    @Override
    public String itemLabel(InspectionItem inspectionItem, InspectionItem_Activity inspectionItem_Activity) {
        return null;
    }

    @Override
    public String itemSubtitle(InspectionItem inspectionItem, InspectionItem_Activity inspectionItem_Activity) {
        return null;
    }

    @Override
    public String listLabel(InspectionList inspectionList, InspectionList_Activity inspectionList_Activity) {
        return null;
    }

    @Override
    public String listSubtitle(InspectionList inspectionList, InspectionList_Activity inspectionList_Activity) {
        return null;
    }

    @Override
    public Comparable listSortKey(InspectionList inspectionList) {
        return null;
    }

    /**
     * Builds an item caption from the list title when a non-blank one is given, and otherwise from
     * the objekt string of the current BaseActivity. A count is appended only when isEditable is
     * false, which never happens here. If it did, an item in 2 lists would get the title, a space
     * and 3.
     */
    @Override
    public String describeIn(InspectionItem inspectionItem, InspectionList inspectionList) {
        String label = null;

        if (inspectionList != null) {
            label = inspectionList.GetTitle();
        }

        if (StringUtils.isBlank(label)) {
            label = BaseActivity.getInstance().getResources().getString(R.string.objekt);
        }

        if (!isEditable()) {
            label = label + " " + (inspectionItem.GetInspectionLists().size() + 1);
        }

        return label;
    }

    /**
     * Uses the opposite condition to describeIn. Because isEditable is true, the result is the
     * item's list count plus one as text; for example, 2 lists give 3. It would be an empty string
     * otherwise.
     */
    @Override
    public String describe(InspectionItem inspectionItem) {
        String label = "";

        if (isEditable()) {
            label += (inspectionItem.GetInspectionLists().size() + 1);
        }

        return label;
    }

    @Override
    public String itemDescription(InspectionItem inspectionItem, SortMode sortMode, DatabaseHelper databaseHelper) {
        return null;
    }

    @Override
    public Integer compareLists(InspectionList inspectionList, InspectionList inspectionList1) {
        return null;
    }

    /**
     * Runs the task on the calling thread and returns only after it finishes. The inspection list
     * and the activity are not used, and a runtime exception from the task reaches the caller.
     */
    @Override
    public void runInBackground(Runnable runnable, ArrayList<Inspection> arrayList, BaseActivity baseActivity) {
        runnable.run();
    }

    @Override
    public boolean isRestricted(BaseActivity baseActivity, String s) {
        return false;
    }

    @Override
    public boolean isContactValid(Contact contact) {
        return true;
    }

    @Override
    public boolean hasRowAccess(BaseActionbarActivity baseActionbarActivity) {
        return false;
    }

    /**
     * Inspections get one drawable, items and lists share another, and any other Item subtype, or
     * null, yields null.
     */
    @Override
    public Drawable loadDrawable(Item item, Context context) {
        if (item instanceof Inspection) {
            return ContextCompat.getDrawable(context, R.drawable.stat_tabel);
        }
        else if (item instanceof InspectionItem) {
            return ContextCompat.getDrawable(context, R.drawable.stat_count);
        }
        else if (item instanceof InspectionList) {
            return ContextCompat.getDrawable(context, R.drawable.stat_count);
        }

        return null;
    }

    /**
     * This and the other hooks with empty bodies do nothing, so those events have no
     * product-specific effect.
     */
    @Override
    public void handle(Contact contact) {

    }

    @Override
    public void bindContact(Contact contact, TextView textView, TextView textView1) {

    }

    /**
     * Only recolours the two views, black for the label and gray for the subtitle, each resolved
     * from its own view's context. The inspection is not read and the text is left as it is.
     */
    @Override
    public void bindInspection(Inspection inspection, TextView label, TextView subtitle) {
        int black = label.getContext().getResources().getColor(R.color.black);
        int gray = subtitle.getContext().getResources().getColor(R.color.gray);

        label.setTextColor(black);
        subtitle.setTextColor(gray);
    }

    /**
     * Next inspection number as text: the stored inspection count plus one, so 4 inspections give
     * 5. The result is null when isEnabled is false, which it never is here.
     */
    @Override
    public String getLabel() {
        String label = null;

        if (isEnabled()) {
            long count = BaseActivity.getInstance().getAssessmentDb().countInspections();

            label = "" + (count + 1L);
        }

        return label;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void fillItems(BaseActivity baseActivity, ArrayList<HelpElement> arrayList) {

    }

    @Override
    public void setActiveInspection(Inspection inspection, BaseActivity baseActivity) {

    }

    @Override
    public void setInspectionFlag(Inspection inspection, boolean changedPhoto) {

    }

    @Override
    public void setupMenu(Menu menu) {

    }

    /**
     * Builds the contact form: a ContactItem header, a company heading with eleven field rows,
     * then a contact-person heading with five rows. Each ComparableItemRow pairs a label resource
     * with a column key string on the contact.
     */
    @Override
    public Collection<? extends Row> contactItems(final ContactActivity activity, Contact contact) {
        // Only the company name row gets this action, which asks the activity to pick a company.
        // The activity is captured by the anonymous class, which is why the parameter is final.
        Runnable doAction = new Runnable() {

            @Override
            public void run() {
                activity.selectCompany();
            }
        };

        ArrayList<Row> rows = new ArrayList<Row>();

        rows.add(new ContactItem(contact, null));

        rows.add(new SizedValueRow(BaseActivity.getInstance().getResources().getString(R.string.firma), 1, false, R.color.ui_separator_color));
        rows.add(new ComparableItemRow(contact, R.string.name, "company", true, null, null, false).setAction(doAction));
        rows.add(new ComparableItemRow(contact, R.string.filiale, "branchoffice", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.abteilung, "department", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.strasse, "street", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.zusatz, "addition", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.plz, "zip_code", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.ort, "city", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.land, "country", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.telefon, "phone", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.fax, "fax", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.web, "web", true, null, null, false));

        // The phone and fax labels are reused here, but with the _contactperson keys, so these
        // rows bind different fields than the company rows above.
        rows.add(new SizedValueRow(BaseActivity.getInstance().getResources().getString(R.string.ansprechpartner), 1, false, R.color.ui_separator_color));
        rows.add(new ComparableItemRow(contact, R.string.titel, "title", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.name_ansprechpartner, "name_contactperson", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.telefon, "phone_contactperson", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.fax, "fax_contactperson", true, null, null, false));
        rows.add(new ComparableItemRow(contact, R.string.email, "email_contactperson", true, null, null, false));

        return rows;
    }

    @Override
    public void bindSettable(ISettable iSettable, String value, TextView textView) {

    }

    @Override
    public void onItemAssigned(InspectionItem inspectionItem, Row row, List<Row> list) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void updateInspection(Inspection inspection, BaseActivity baseActivity) {

    }

    @Override
    public void onContactUnassigned(Contact contact, Row row, List<Row> list) {

    }

    @Override
    public void onContactAssigned(Contact contact, Row row, List<Row> list) {

    }

    @Override
    public void setupProfile(ProfileActivity profileActivity) {

    }

    @Override
    public void openSettable(String value, ISettable iSettable, BaseActivity baseActivity, boolean reload) {

    }

    @Override
    public void bindList(InspectionList inspectionList, TextView label, TextView subtitle, SortMode sortMode) {

    }

    @Override
    public void onMenuItemAction(MenuItem menuItem, GenericListActivity genericListActivity) {

    }

    @Override
    public void bindRow(BaseActionbarActivity baseActionbarActivity, GenericListHandler genericListHandler, View view) {

    }

    @Override
    public void renderLayout(ScrollView scrollView, LinearLayout linearLayout, LinearLayout linearLayout1, BaseActivity baseActivity) {

    }

    @Override
    public void logEvent(String s, String s1, HashMap<String, Object> hashMap) {

    }

    @Override
    public boolean hasAccess(BaseActivity baseActivity, String s) {
        return false;
    }

    /**
     * Section editing is allowed exactly when the same preference flag that shows the badge in
     * bindBadge is on.
     */
    @Override
    public boolean canEditSection(BaseLeftNavActivity baseLeftNavActivity) {
        return PreferenceUtils.isFlagEnabled(baseLeftNavActivity);
    }

    /**
     * Both views are hidden first, so with the flag off they stay gone whatever state they had.
     * With the flag on, the status text comes from the PREF4 preference (null if unset). The label
     * depends on PREF16, which defaults to 1: 1 selects extend_license, and any other value
     * selects user.
     */
    @Override
    public void bindBadge(BaseLeftNavActivity baseLeftNavActivity, TextView labelView, TextView statusView) {
        labelView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);

        if (PreferenceUtils.isFlagEnabled(baseLeftNavActivity)) {
            labelView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);

            statusView.setText(PreferenceUtils.getPrefString(baseLeftNavActivity, "PREF4", null));

            int role = PreferenceUtils.getPrefInt(baseLeftNavActivity, "PREF16", 1);
            int labelRes = role == 1 ? R.string.extend_license : R.string.user;

            labelView.setText(baseLeftNavActivity.getResources().getString(labelRes));
        }
    }

    @Override
    public void bindInspectionSummary(Inspection inspection, TextView textView, SortMode sortMode) {

    }

    /**
     * Appends two date rows after whatever the caller's list already holds; the list is not
     * cleared.
     */
    @Override
    public void setInspectionItems(Inspection inspection, List<Row> list) {
        list.add(new TextRow(inspection, R.string.last_inspection_date, "last_inspection_date", null));
        list.add(new TextRow(inspection, R.string.next_inspection_date, "next_inspection_date", null));
    }

    @Override
    public InspectionPageEvents buildInspectionView(Inspection inspection, ReportData.ReportSection reportSection, BaseActivity baseActivity) {
        return new InspectionPageEvents(inspection, reportSection, baseActivity);
    }

    /**
     * Joins company, branch office, department and contact person name with single spaces. Without
     * a customer the name is an empty string, not null.
     */
    @Override
    public String inspectionName(Inspection inspection) {
        String inspectionName = "";

        if (inspection.GetCustomer() != null) {
            inspectionName = inspection.GetCustomer().GetCompany() + " "
                    + inspection.GetCustomer().GetBranchOffice() + " "
                    + inspection.GetCustomer().GetDepartment() + " "
                    + inspection.GetCustomer().GetNameContactPerson()
            ;
        }

        return inspectionName;
    }

    @Override
    public boolean isListComplete(InspectionList inspectionList) {
        return false;
    }

    @Override
    public void showSection(InspectionList_Activity inspectionList_Activity, InspectionList inspectionList, InspectionSection inspectionSection, ItemAdapter itemAdapter, ActionRow actionRow) {

    }

    @Override
    public void bindStatus(Item item, TextView textView, TextView textView1, BaseActivity baseActivity) {

    }

    @Override
    public Comparable secondarySortKey(InspectionItem inspectionItem, SortMode sortMode, DatabaseHelper databaseHelper) {
        return null;
    }

    /**
     * From here on the answers are fixed. Photos, signatures, reinspection, customers, dates and
     * completion are on; the other flags return false, getSelectedIds and getTitle return null,
     * and getCount and getIndex return 0.
     */
    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean hasDailyActivities() {
        return false;
    }

    @Override
    public boolean hasBoldItemNumber() {
        return false;
    }

    @Override
    public boolean showReportItemNumbers() {
        return false;
    }

    @Override
    public boolean hasCartesianTitle() {
        return false;
    }

    @Override
    public boolean hasCartesianAssessments() {
        return false;
    }

    @Override
    public boolean hasInspectionPlanning() {
        return false;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public boolean isMarked() {
        return false;
    }

    /**
     * Photos are enabled, but drawPhotoPage and drawPhotoList both return false.
     */
    @Override
    public boolean hasPhotos() {
        return true;
    }

    @Override
    public boolean drawPhotoPage() {
        return false;
    }

    @Override
    public boolean hasSignatures() {
        return true;
    }

    @Override
    public boolean hasAssessmentText() {
        return false;
    }

    @Override
    public boolean hasAssessmentNote() {
        return false;
    }

    @Override
    public boolean hasReinspection() {
        return true;
    }

    @Override
    public boolean displaysItemNotes() {
        return false;
    }

    /**
     * Returns null rather than an empty collection.
     */
    @Override
    public Collection<? extends Integer> getSelectedIds() {
        return null;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public boolean hasCustomers() {
        return true;
    }

    @Override
    public boolean isArchived() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean hasDates() {
        return true;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean hasCompletion() {
        return true;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public boolean isUpdated() {
        return false;
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean drawPhotoList() {
        return false;
    }

    @Override
    public boolean drawWeeklyUsage() {
        return false;
    }

    @Override
    public int getIndex() {
        return 0;
    }
}
