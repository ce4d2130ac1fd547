/*
 * Android Application class for the checklist app. It keeps a static handle to the running
 * instance and installs multidex before creation. On creation it applies the analytics preference,
 * tags Crashlytics reports with a device id and installs a process-wide crash handler. Data edits
 * arrive through several callback adapters that all funnel into onInspectionChanged. That method
 * finds the owning inspection by climbing point, section, list and item parents, falling back to
 * database lookups through BaseActivity's current instance, then stores the inspection's unsynced
 * flag. A concrete subclass supplies the abstract hooks, and several default flags and sort-mode
 * getters are derived from them.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.checklist.callbacks.AssignmentCallback;
import app.checklist.callbacks.ContactCallback;
import app.checklist.callbacks.InspectionViewCallback;
import app.checklist.callbacks.ItemProcessor;
import app.checklist.callbacks.ItemTextProvider;
import app.checklist.callbacks.LabelSource;
import app.checklist.callbacks.ListComparator;
import app.checklist.items.ActionRow;
import app.checklist.items.Row;
import app.checklist.report.InspectionPageEvents;
import app.checklist.report.ReportData;
import app.dialogs.Item;
import app.view.rows.ItemAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravanex.checklist.activities.ContactActivity;
import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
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
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.CrashReporter;
import com.dravanex.checklist.helper.DeviceInfo;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.export.GenericListHandler;
import com.dravanex.checklist.helper.help.HelpElement;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application entry point providing common app wiring and event handling.
 * Initializes analytics through {@link #initAnalytics()} and dispatches data changes.
 */
public abstract class CheckListApp extends Application implements ItemProcessor, InspectionViewCallback, ContactCallback, AssignmentCallback, ListComparator, ItemTextProvider, LabelSource {
    /**
     * Assigned in onCreate, so it stays null until the framework has created the application;
     * getInstance reports that case instead of throwing.
     */
    private static CheckListApp instance;

    /**
     * Created lazily by getLog on first use and shared by all static and instance code in this
     * class.
     */
    private static Logger logger;

    /**
     * Null until the first isTestRun call, which fills it once; later calls only read the cached
     * value.
     */
    private static AtomicBoolean testRunFlag;

    /**
     * Builds the logger on first call, tagged with this class, and returns the same object
     * afterwards.
     */
    public static Logger getLog() {
        if (logger == null)
            logger = new Logger(CheckListApp.class);
        return logger;
    }

    /**
     * The probe runs at most once per process, because the lock on the class object makes
     * concurrent first callers wait and then see the cached flag.
     */
    public static boolean isTestRun() {
        synchronized (CheckListApp.class) {
            if (testRunFlag == null) {
                boolean isTestRun;
                try {
                    // Only whether Espresso is on the classpath matters. A ClassNotFoundException
                    // means it isn't packaged, so the run counts as a normal run.
                    Class.forName("androidx.test.espresso.Espresso");
                    isTestRun = true;
                } catch (ClassNotFoundException e) {
                    isTestRun = false;
                }
                testRunFlag = new AtomicBoolean(isTestRun);
            }
            return testRunFlag.get();
        }
    }

    /**
     * Returns null rather than throwing when onCreate has not yet run. Passing true only silences
     * the logShouldNeverHappen entry, so callers still get null and must check for it.
     */
    public static CheckListApp getInstance(boolean suppressError) {
        if (instance == null) {
            if (!suppressError)
                getLog().logShouldNeverHappen("GetInstance", "Is NULL");
            return null;
        }
        return instance;
    }

    /**
     * Logs the missing instance and returns null instead of throwing, so a null check is still
     * needed at the call site.
     */
    public static CheckListApp getInstanceOrFail() {
        return getInstance(false);
    }

    /**
     * Same as getInstanceOrFail.
     */
    public static CheckListApp getInstance() {
        return getInstanceOrFail();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes placed in secondary dex files can be
        // loaded by anything the application touches during startup.
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * Disables analytics tracking and persists the preference.
     */
    public void disableAnalytics() {
        PreferenceUtils.setPrefBoolean(this, "pref_key_enable_analytics", false);
        // Reads the preference back so Firebase receives whatever is now stored, which here is
        // false. The default of true would apply only if the key were absent.
        boolean enableTracking = PreferenceUtils.getPrefBoolean(this, "pref_key_enable_analytics", true);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enableTracking);
    }

    /**
     * Enables analytics tracking and persists the preference.
     */
    public void enableAnalytics() {
        PreferenceUtils.setPrefBoolean(this, "pref_key_enable_analytics", true);
        // Same read-back as disableAnalytics, so the stored true is what reaches Firebase.
        boolean enableTracking = PreferenceUtils.getPrefBoolean(this, "pref_key_enable_analytics", true);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enableTracking);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the static instance is assigned, so getInstance would still return null
        // during this call.
        initAnalytics();
        instance = this;

        DeviceInfo deviceInfo = new DeviceInfo(this);
        // Every later crash report carries this device UUID as a custom key.
        FirebaseCrashlytics.getInstance().setCustomKey("deviceId", deviceInfo.getDeviceUuid().toString());

        // Replaces the default uncaught-exception handler for every thread in the process;
        // whatever handler was the default before is no longer used.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
    }

    /**
     * Applies the stored analytics preference.
     */
    public synchronized void initAnalytics() {
        // Defaults to true, so tracking stays on until the user has stored the preference as
        // false. The method is synchronized on this application object.
        boolean enableTracking = PreferenceUtils.getPrefBoolean(this, "pref_key_enable_analytics", true);
        // This local variable shadows the static singleton field, which is left unchanged.
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(this);
        instance.setAnalyticsCollectionEnabled(enableTracking);
    }


    /**
     * A null argument is ignored. Otherwise the owning inspection is resolved, its unsynced flag
     * is set and only that column is saved. A database failure is logged and swallowed, so the
     * caller continues. For example, a changed LabelValue has no branch in getInspection, so it
     * yields null and only the screen flag below can be set.
     */
    public void onInspectionChanged(ISettable changed, boolean fresh) {
        if (changed == null)
            return;
        Inspection inspection = getInspection(changed);
        if (inspection != null) {
            inspection.SetHasChangedSinceLastSync(true);
            try {
                // Writes just the changed_since_last_sync column of the inspection rather than the
                // whole record, using the database owned by the currently shown activity.
                BaseActivity.getInstance().getAssessmentDb().updateColumn(inspection, "changed_since_last_sync");
            } catch (Exception e) {
                getLog().logShouldNeverHappen("DoOnInspectionChanged", "Couldnt SaveSettableColumn " + inspection + " - " + e.toString());
                e.printStackTrace();
            }
        }
        // Only point and label-value edits, and only while the current screen is an
        // InspectionPoint_Activity, mark that screen's point as changed.
        if ((changed instanceof InspectionPoint || changed instanceof LabelValue) && BaseActivity.getInstance() instanceof InspectionPoint_Activity)
            ((InspectionPoint_Activity) BaseActivity.getInstance()).setInspectionPointChanged(true);
    }


    /**
     * Climbs the data hierarchy recursively until it reaches an Inspection. At each level it
     * prefers the in-memory parent reference and otherwise loads a summary by id from the current
     * activity's database. Example: a point whose section is null loads the point summary, takes
     * its section, then recurses through list and item up to the inspection. Unlisted types log a
     * debug line and return null.
     */
    public Inspection getInspection(ISettable changed) {
        if (changed == null)
            return null;
        Inspection assessment;
        if (changed instanceof Inspection) {
            assessment = (Inspection) changed;
        } else if (changed instanceof InspectionItem) {
            InspectionItem inspectionItem = (InspectionItem) changed;
            // The database summary is loaded only when the item carries no inspection reference.
            assessment = inspectionItem.GetInspection() != null ? inspectionItem.GetInspection() : BaseActivity.getInstance().getAssessmentDb().getInspectionItemSummary(inspectionItem.GetId()).GetInspection();
        } else if (changed instanceof InspectionList) {
            InspectionList inspectionList = (InspectionList) changed;
            // A list's parent is resolved as a settable and handed back to this method, which then
            // takes the InspectionItem branch.
            ISettable inspectionItem = inspectionList.GetParent() != null ? inspectionList.GetParent() : BaseActivity.getInstance().getAssessmentDb().getInspectionListWithItem(inspectionList.GetId()).GetParent();
            assessment = getInspection(inspectionItem);
        } else if (changed instanceof InspectionSection) {
            InspectionSection inspectionSection = (InspectionSection) changed;
            // A section is resolved through its list, which climbs further through the list
            // branch.
            ISettable inspectionList = inspectionSection.GetInspectionList() != null ? inspectionSection.GetInspectionList() : BaseActivity.getInstance().getAssessmentDb().getInspectionSectionSummary(inspectionSection.GetId()).GetInspectionList();
            assessment = getInspection(inspectionList);
        } else if (changed instanceof InspectionPoint) {
            InspectionPoint inspectionPoint = (InspectionPoint) changed;
            ISettable inspectionSection = inspectionPoint.GetInspectionSection() != null ? inspectionPoint.GetInspectionSection() : BaseActivity.getInstance().getAssessmentDb().getInspectionPointSummary(inspectionPoint.GetId()).GetInspectionSection();
            assessment = getInspection(inspectionSection);
        } else if (changed instanceof Contact) {
            Contact inspectionContact = (Contact) changed;
            // Contacts and time logs point straight at their inspection, so no recursion is
            // needed; the database lookup happens only when that reference is null.
            assessment = inspectionContact.GetInspection();
            if (assessment == null)
                assessment = BaseActivity.getInstance().getAssessmentDb().getContactSummary(inspectionContact.GetId()).GetInspection();
        } else if (changed instanceof TimeLog) {
            TimeLog timeLog = (TimeLog) changed;
            assessment = timeLog.GetInspection();
            if (assessment == null)
                assessment = BaseActivity.getInstance().getAssessmentDb().getTimeLogSummary(timeLog.GetId()).GetInspection();
        } else {
            getLog().logDebug("Couldnt get inspection of " + changed);
            assessment = null;
        }
        return assessment;
    }

    /**
     * Flags the screens ask for that the product class leaves at these defaults. The values follow
     * its overrides: its label, subtitle and sort-key methods return null, so every "custom" flag
     * is off, and the debug checks follow isUpdated.
     */
    public boolean canAddInspection() { return true; }
    public boolean canAddInspectionItem() { return true; }
    /**
     * Follows canAddInspection, so a subclass that overrides only canAddInspection changes both
     * answers.
     */
    public boolean canEditInspections() { return canAddInspection(); }
    public boolean canFilterInspections() { return true; }
    public boolean isFilterEnabled() { return true; }
    /**
     * Tracks isFilterEnabled, so the two filter flags stay equal unless canFilterItems is
     * overridden separately.
     */
    public boolean canFilterItems() { return isFilterEnabled(); }
    public boolean isSaveAsTemplateEnabled() { return true; }
    public boolean isSetAllAnswersEnabled() { return true; }
    public boolean isDescriptionVisible() { return true; }
    public boolean isCodeEnabled() { return true; }
    public boolean isTitleEnabled() { return true; }
    public boolean isIconEnabled() { return true; }
    public boolean isCreationDateEnabled() { return true; }
    public boolean isMultiSelectEnabled() { return true; }
    /**
     * Long press and canMultiSelect both follow isMultiSelectEnabled, so turning that one flag off
     * disables all three.
     */
    public boolean isLongPressEnabled() { return isMultiSelectEnabled(); }
    public boolean canMultiSelect() { return isMultiSelectEnabled(); }
    /** Group separators in the element lists of the inspection and item screens. */
    public boolean isInteractive() { return true; }
    public boolean isVisibleInOverview() { return true; }
    public boolean isDatabaseReady() { return true; }
    public boolean isEditable2() { return true; }
    public boolean usePlainFileUris() { return false; }
    public boolean showSubtitleAsLabel() { return false; }
    public boolean hasCustomTitle() { return false; }
    public boolean hasCustomSubtitle() { return false; }
    public boolean hasCustomListTitle() { return false; }
    public boolean hasCustomListSubtitle() { return false; }
    public boolean isActive() { return false; }
    public boolean isShown() { return false; }
    /** One page without tabs on the item screen (isNew) or the inspection screen (isOpen). */
    public boolean isNew() { return false; }
    public boolean isOpen() { return false; }
    public boolean isCustomCompareKeyActive() { return false; }
    public boolean isCustomSeparatorActive() { return false; }
    public boolean isCustomSortKeyActive() { return false; }
    public boolean useCustomItemOrder() { return false; }
    public boolean useCustomListOrder() { return false; }
    /**
     * Delegates to the abstract isUpdated, so debug behaviour is decided entirely by the subclass.
     */
    public boolean isDebugEnabled() { return isUpdated(); }

    /**
     * The sort modes of the inspections list, of an inspection's items and of an item's lists,
     * and the mode put first.
     */
    public Collection<? extends SortMode> getListSortModes() { return getSections(); }
    /**
     * Forwards to getClosedItems, while getAllSortModes forwards to getOpenItems. The base class
     * keeps no sort-mode lists of its own, so each call returns whatever those hooks return.
     */
    public ArrayList<SortMode> getInspectionSortModes() { return getClosedItems(); }
    public ArrayList<SortMode> getAllSortModes() { return getOpenItems(); }
    public SortMode getDefaultSortMode() { return getSummary(); }

    /**
     * Each of these adapter methods implements a callback interface by forwarding to a hook,
     * keeping the interface names apart from the subclass's implementation.
     */
    public String buildDuplicateLabel(InspectionItem item, InspectionList list) { return describeIn(item, list); }
    public void registerRow(InspectionItem item, Row row, List<Row> rows) { onItemAssigned(item, row, rows); }
    /**
     * markChanged, markContactChanged, saveSection and saveSettable all end in
     * onInspectionChanged. Any of them therefore flags the owning inspection as changed since the
     * last sync, and the fresh flag is passed along unchanged.
     */
    public void markChanged(InspectionList list, boolean fresh) { onInspectionChanged(list, fresh); }
    public void markContactChanged(Contact contact, boolean fresh) { onInspectionChanged(contact, fresh); }
    public void saveSection(InspectionSection section, boolean fresh) { onInspectionChanged(section, fresh); }
    public void saveSettable(ISettable settable, boolean fresh) { onInspectionChanged(settable, fresh); }
    /**
     * Returns compareLists' boxed result as is, including a null if the subclass returns one.
     */
    public Integer compare(InspectionList list, InspectionList other) { return compareLists(list, other); }
    /**
     * Whether a label value is accepted is decided solely by isLabelValueDeletable.
     */
    public boolean accepts(LabelValue labelValue) { return isLabelValueDeletable(labelValue); }

    public abstract boolean isPersistent();

    public abstract boolean isSelectable();

    public abstract SortMode getDetails();

    /**
     * Also backs getListSortModes, so it defines the sort choices offered for the inspections
     * list.
     */
    public abstract Collection<? extends SortMode> getSections();

    public abstract boolean hasInspectionEdit();

    public abstract Collection<? extends Integer> getSelectedIds();

    public abstract boolean hasItemEdit();

    public abstract boolean hasManualAssessment();

    public abstract boolean isChecked();

    public abstract ArrayList<String> getTags();

    public abstract boolean hasCompletion();

    public abstract boolean hasSubmission();

    public abstract boolean isInspectionEditable();

    public abstract boolean isSortable();

    public abstract boolean hasAccess(BaseActivity inspection_activity, String action);

    public abstract void onMenuItemAction(MenuItem item, GenericListActivity menuHandler);

    public abstract void setupMenu(Menu menu);

    public abstract boolean isShared();

    public abstract void bindSettable(ISettable settable, String title, TextView value);

    public abstract void bindStatus(Item data, TextView viewById, TextView view, BaseActivity activity);

    public abstract boolean hasRowAccess(BaseActionbarActivity activity);

    public abstract String itemLabel(InspectionItem forItem, InspectionItem_Activity activity);

    public abstract String inspectionLabel(Inspection forInspection, Inspection_Activity activity);

    public abstract DatabaseHelper getLayoutSettings(Context inspection_activity);

    public abstract boolean isListed();

    public abstract boolean isMarked();

    public abstract void showSection(InspectionList_Activity inspectionList_activity, InspectionList list, InspectionSection section, ItemAdapter itemAdapter, ActionRow actionRow);

    public abstract String inspectionSubtitle(Inspection forInspection, Inspection_Activity activity);

    public abstract void setupProfile(ProfileActivity profileActivity);

    public abstract Collection<? extends Row> contactItems(ContactActivity activity, Contact forContact);

    public abstract String titleFor(BaseActivity activity);

    public abstract Drawable getOverlayIcon(Context context);

    public abstract Drawable loadDrawable(Item val, Context context);

    public abstract boolean isContactValid(Contact contact);

    public abstract Drawable getIcon(Context context);

    public abstract boolean isConfigured();

    public abstract boolean hasFavorComparisons();

    public abstract boolean isSupported();

    public abstract boolean isVisible();

    public abstract String itemSubtitle(InspectionItem item, InspectionItem_Activity activity);

    public abstract Comparable itemSortKey(InspectionItem item, SortMode sortMode, DatabaseHelper assessmentDb);

    public abstract Comparable itemSortKeySimple(InspectionItem item);

    public abstract void bindRow(BaseActionbarActivity activity, GenericListHandler helper, View view);

    public abstract Collection<? extends ListField.FieldType> getListItems();

    public abstract Comparable listSortKey(InspectionList list);

    public abstract boolean isListComplete(InspectionList list);

    public abstract boolean canAccess(BaseActivity inspectionList_activity, String action);

    public abstract boolean isSyncing();

    public abstract boolean hasDailyActivities();

    public abstract boolean hasBoldItemNumber();

    public abstract boolean showReportItemNumbers();

    public abstract boolean hasCartesianTitle();

    public abstract boolean hasCartesianAssessments();

    public abstract void fillItems(BaseActivity inspection_activity, ArrayList<HelpElement> link);

    public abstract boolean isDirty();

    public abstract void bindContact(Contact contact, TextView title, TextView subtitle);

    public abstract boolean hasInspectionPlanning();

    public abstract void updateInspection(Inspection inspection, BaseActivity inspection_activity);

    public abstract InspectionPageEvents buildInspectionView(Inspection inspection, ReportData.ReportSection section, BaseActivity inspection_Activity);

    public abstract Collection<? extends ListField.FieldType> getAllItems();

    public abstract boolean isGlobal();

    public abstract void setInspectionFlag(Inspection inspection, boolean checked);

    public abstract boolean isSelected();

    /**
     * Also drives isDebugEnabled through the default implementation above.
     */
    public abstract boolean isUpdated();

    public abstract boolean isSubmitted();

    public abstract boolean isValid();

    public abstract boolean isRestricted(BaseActivity inspection_activity, String action);

    public abstract boolean drawWeeklyUsage();

    public abstract boolean drawPhotoList();

    public abstract boolean isArchived();

    public abstract boolean isLocal();

    public abstract boolean isRequired();

    public abstract String itemDescription(InspectionItem item, SortMode sortMode, DatabaseHelper assessmentDb);

    public abstract boolean isExpanded();

    public abstract boolean isFocused();

    public abstract boolean isLoaded();

    public abstract boolean isPending();

    public abstract boolean canEditSection(BaseLeftNavActivity inspectionList_activity);

    public abstract SortMode getFooter();

    /**
     * Also returned by getDefaultSortMode, so it decides which sort mode is used first.
     */
    public abstract SortMode getSummary();

    public abstract String listLabel(InspectionList forList, InspectionList_Activity activity);

    public abstract String listSubtitle(InspectionList forList, InspectionList_Activity activity);

    public abstract void bindBadge(BaseLeftNavActivity inspection_activity, TextView message, TextView count);

    public abstract void bindList(InspectionList list, TextView title, TextView status, SortMode details);

    public abstract void logEvent(String prefix, String action, HashMap<String, Object> parameters);

    public abstract Comparable secondarySortKey(InspectionItem item, SortMode sortMode, DatabaseHelper assessmentDb);

    public abstract void bindInspectionSummary(Inspection inspection, TextView summary, SortMode text);

    public abstract void setInspectionItems(Inspection inspection, List<Row> rows);

    public abstract void setActiveInspection(Inspection inspection, BaseActivity activity);

    public abstract String inspectionName(Inspection forInspection);

    public abstract void openSettable(String actionType, ISettable forItem, BaseActivity activity, boolean disableOpenBeforeSort);

    public abstract void bindInspection(Inspection inspection, TextView title, TextView subtitle);

    public abstract boolean hasPhotos();

    public abstract boolean isDeleted();

    public abstract boolean isCompleted();

    public abstract boolean drawPhotoPage();

    public abstract boolean hasSignatures();

    public abstract boolean isPrintable();

    public abstract boolean hasAssessmentText();

    public abstract boolean hasAssessmentNote();

    public abstract boolean isModified();

    public abstract boolean isHidden();

    public abstract boolean hasReinspection();

    public abstract boolean isEditable();

    public abstract boolean displaysItemNotes();

    public abstract String getTitle();

    public abstract boolean hasCustomers();

    public abstract boolean hasDates();

    public abstract boolean isInitialized();

    public abstract boolean isReadOnly();

    public abstract int getCount();

    public abstract int getIndex();

    public abstract boolean isAvailable();

    /**
     * Backs the ListComparator method compare, which returns this value without changes.
     */
    public abstract Integer compareLists(InspectionList list, InspectionList other);

    /**
     * Backs accepts, so the same rule decides both deletability and acceptance of a label value.
     */
    public abstract boolean isLabelValueDeletable(LabelValue labelValue);
}
