/*
 * Lists the inspections stored in the assessment database and offers several ways to jump straight
 * into an inspection: a free search over all inspection lists, and lookups by a code read from a
 * QR scan or an NFC dialog. Both search paths follow the same order: a task loads inspection lists
 * into a one-element array holder, then its result callback checks the user's licence before
 * navigation opens the inspection together with the chosen list. On creation, intent extras can
 * add a date-range filter and trigger a licence-expiry warning. Help overlays are built after
 * layout by finding the rightmost visible toolbar element.
 */
package com.dravanex.checklist.activities;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.DialogActionListener;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.SearchDialogBuilder;
import app.dialogs.SearchOptionsDialog;
import app.dialogs.SortHelper;
import app.checklist.base.list.ListPresenter;
import com.dravanex.checklist.helper.export.ListScreen;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.GenericListActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.License;
import com.dravanex.checklist.helper.LicenseContactHelper;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.NfcHelper;
import com.dravanex.checklist.helper.QrScanner;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.StringCallback;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UserLicenses;
import com.dravanex.checklist.helper.help.HelpElement;
import com.dravanex.checklist.helper.help.HelpOverlay;
import com.dravanex.checklist.helper.sorting.InspectionStartDateFilter;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The activity answers the list, status, screen and dialog callbacks itself, so the base list
 * activity and the dialogs call back into this one object.
 */
public class Inspections_ListActivity extends GenericListActivity implements ListPresenter, StatusListener, ListScreen, DialogActionListener
{
    /**
     * Set once onSuccess has shown the overlay help, so the setting-driven branch of that check
     * fires at most once per activity instance.
     */
    private boolean overscreenHelpShown = false;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_pruefungen_liste;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.menu_pruefungen);
    }

    @Override
    public void onDialogCancel(androidx.fragment.app.DialogFragment dialog) {
        // Despite its name, this callback opens the NFC dialog; the string read there goes through
        // the same code lookup as a QR scan.
        NfcHelper.showNfcDialog(this, new StringCallback() {
            @Override
            public void onValue(String val) {
                postErrorMessage(val);
            }
        });
    }

    @Override
    public void onDialogShow(androidx.fragment.app.DialogFragment dialog) {
        // Starts a QR scan, and the scanned text is handed to postErrorMessage, which runs the
        // code search.
        QrScanner.startQrScan(this.getActivity(), new StringCallback() {
            @Override
            public void onValue(String val) {
                postErrorMessage(val);
            }
        });
    }

    @Override
    protected int getOptionsMenuId() {
        return MenuIds.menu_pruefungen;
    }

    @Override
    public View getListHeaderView() {
        return findViewById(ViewIds.list_header);
    }

    @Override
    public void onDialogHide(androidx.fragment.app.DialogFragment dialog) {
        // A one-element array lets the anonymous task classes replace the list, because a captured
        // local must be effectively final.
        final ArrayList<InspectionList>[] result = new ArrayList[]{new ArrayList<>()};

        // The filter's accept step loads a copy of every inspection list and returns true, so the
        // result callback afterwards reads the loaded lists from result[0].
        this.startTaskById(StringResources.pruefobjekt_suchen, new LoggerFilter() {
            @Override
            public boolean accept(Configurable content) {

                result[0] = new ArrayList<>(getAssessmentDb().getInspectionLists());
                return true;
            }
        }, new TaskCallback() {
            @Override
            public void onResult(Object value) {
                final SearchDialogBuilder dialogBuilder = new SearchDialogBuilder();

                // Shows all loaded lists in a search dialog; the item callback decides what a tap
                // does.
                dialogBuilder.show2((ArrayList)result[0], true, null, new ItemCallback() {
                    @Override
                    public void onItem(Item item) {
                        // A null or non-list selection is ignored and the dialog stays open.
                        if (item == null)
                            return;

                        if (!(item instanceof InspectionList))
                            return;
                        InspectionList inspectionList = (InspectionList) item;
                        // Without a valid licence the user sees the list's package name and an
                        // option to contact about extending the licence; the search dialog is left
                        // open and nothing is opened.
                        if (!inspectionList.UserHasValidLicense())
                        {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(StringResources.license);
                            builder.setMessage(getResources().getString(StringResources.no_license_for_this_app_content) + "\n\n" + inspectionList.GetPackage());
                            builder.setNegativeButton(StringResources.close, null);
                            builder.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LicenseContactHelper.openLicenseContact(getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST_SEARCH);
                                }
                            });
                            builder.show();
                            return;
                        }
                        // The dialog is closed before navigating; a failure while closing is only
                        // printed, so navigation still goes ahead.
                        try {
                            if (dialogBuilder != null)
                                dialogBuilder.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The inspection comes from the list itself here, whereas the single-match
                        // code search resolves it through the parent inspection item.
                        Inspection inspection = inspectionList.TryGetCorrespondingInspection();
                        ActivityNavigator.openInspectionWithList(getActivity(), inspection, inspectionList);
                    }
                }, Inspections_ListActivity.this.getActivity());
            }

            @Override
            public void onCancelled(Configurable content) {
            }
        }, false, true, true, null);
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_inspections_list;
    }

    /**
     * Returns the same header view as getListHeaderView, reached through the presenter.
     */
    @Override
    public View getContentView() {
        return getBinding().getListHeaderView();
    }

    @Override
    public List<IGenericListItem> getItems() {
        List<IGenericListItem> ret = new ArrayList<IGenericListItem>();
        // The object cache is switched off only for this lightweight load and switched back on
        // right after it, before the items are returned.
        getAssessmentDb().disableObjectCacheAll();
        ret.addAll(getAssessmentDb().getInspectionsLightweight());
        getAssessmentDb().enableObjectCacheAll();

        return ret;
    }

    @Override
    public SortMode createDefaultSortOrder() {
        // The default sort order is supplied by the application singleton, which fails rather than
        // returning null if it is not set up.
        return CheckListApp.getInstanceOrFail().getFooter();
    }

    @Override
    public ArrayList<ListField.FieldType> getFilterTypes() {
        return ListField.FieldType.textTemplateGroupFields(this);
    }

    @Override
    public boolean isEnabled() {
        return CheckListApp.getInstanceOrFail().isSortable();
    }

    @Override
    public Integer getOverflowMenuId() {
        return MenuIds.popup_pruefungen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // a date range passed in the intent filters the list by inspection date
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("inspectiondate_start") && getIntent().getExtras().containsKey("inspectiondate_end"))
        {
            // Both extras are known to be present here, so the 0 defaults are not used; the values
            // are epoch milliseconds turned into Dates.
            long minDate = getIntent().getLongExtra("inspectiondate_start", 0);
            long maxDate = getIntent().getLongExtra("inspectiondate_end", 0);
            InspectionStartDateFilter filter = new InspectionStartDateFilter(new Date(minDate), new Date(maxDate));
            // The date filter and sort order are set before super.onCreate, so they are already in
            // place when the base class's onCreate runs.
            getRows().add(filter);
            sortOrder = new SortMode(2, SortMode.byInspectionDate.getLabelResId(), false);
        }
        super.onCreate(savedInstanceState);

        // SortHelper.entries is a shared static list; clearing it here starts this screen with no
        // leftover entries from an earlier one.
        if (SortHelper.entries.size() > 0)
            SortHelper.entries.clear();

        // While the application reports the database as not ready, the drawer layout gets a lock
        // mode applied.
        if (!CheckListApp.getInstanceOrFail().isDatabaseReady()) {
            getDrawerLayout().setDrawerLockMode(1, 5);
        }

        // The expiry warning appears only when the intent carries license_expires_soon set to
        // true.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("license_expires_soon", false))
        {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(StringResources.license_expires_soon);
            String workEquipmentMessage = "";
            // With a work-equipment licence the message lists the affected bundles; otherwise a
            // fixed message is shown.
            if (hasWorkEquipmentLicense()) {
                workEquipmentMessage = getResources().getString(StringResources.license_expires_soon_message_workequipment);
                UserLicenses userLicenses = LicenseHelper.getLicenseData(this);
                if (userLicenses != null) {
                    workEquipmentMessage += "\n";
                    List<License> licenseList = userLicenses.getLicenses();
                    // Licences are sorted by their localized bundle names, so the listed names
                    // come out in alphabetical order for the current locale.
                    Collections.sort(licenseList, new Comparator<License>() {
                        @Override
                        public int compare(License license, License t1) {
                            return license.getLocalizedBundleName(getActivity()).compareTo(t1.getLocalizedBundleName(getActivity()));
                        }
                    });
                    // Only licences that are not yet expired but are expiring soon are added, one
                    // per line; for example, with licences A (expired), B (expiring soon) and C
                    // (valid for a long time), only B is appended.
                    for (License license : licenseList) {
                        if (!license.isExpired()) {
                            if (license.isExpiringSoon()) {
                                workEquipmentMessage += "\n" + license.getLocalizedBundleName(this);
                            }
                        }
                    }
                }

                builder.setMessage(workEquipmentMessage);
            }
            else {
                builder.setMessage(StringResources.license_expires_soon_message);
            }

            builder.setNegativeButton(StringResources.close, null);
            builder.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LicenseContactHelper.openLicenseContact(getActivity(), LicenseContactHelper.LicenseSource.LICENSE_EXPIRES_SOON);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onStart2() {
        hideHelpLayer();
        // The global-layout listener stays registered and may fire many times; the pending flag
        // lets only the first call schedule the help overlay.
        final boolean[] pending = {true};
        getDrawerLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!pending[0]) return;
                pending[0] = false;

                // The 100 ms delay lets the toolbar and menu views finish laying out before their
                // screen positions are read.
                getDrawerLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HelpElement mainMenuElement = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNLEFT, android.R.id.home, getResources().getString(StringResources.help_main_menu), null, 6);
                        // The main-menu hint gets a fixed screen position instead of being tied to
                        // a view's measured location.
                        mainMenuElement.setScreenPosition(0, 10);

                        HelpElement swipeToMainMenuElement = new HelpElement(HelpElement.ArrowPosition.SWIPE_FROM_LEFT, android.R.id.home, getResources().getString(StringResources.help_main_menu), getResources().getString(StringResources.help_swipefromleft_menu), 7);
                        HelpElement searchElement = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT, ViewIds.menu_search, getResources().getString(StringResources.actionbarmenu_search), "", 2);
                        searchElement.setFixedTopMargin(0);
                        HelpElement sortElement = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT, ViewIds.menu_sort_filter, getResources().getString(StringResources.sortieren_filtern), "", 2);
                        ArrayList<HelpElement> helpElements = new ArrayList<HelpElement>();
                        helpElements.add(mainMenuElement);
                        helpElements.add(swipeToMainMenuElement);
                        helpElements.add(searchElement);

                        // add a note for the add button if it exists
                        View addButton = findViewById(ViewIds.add_button);
                        // The add-button hint is included only when the layout has that button.
                        if (addButton != null) {
                            helpElements.add(new HelpElement(HelpElement.ArrowPosition.ARROWBOTTOM_RIGHT, ViewIds.add_button, getResources().getString(StringResources.help_add_inspection), null, 3));
                        }

                        // The application may add further screen-specific elements to the list;
                        // the sort hint is appended after those.
                        CheckListApp.getInstanceOrFail().fillItems(BaseActivity.getInstance(), helpElements);
                        helpElements.add(sortElement);
                        // find the rightmost visible help element
                        View targetElement = null; // rightmost help element
                        // Finds the visible help target with the largest on-screen x coordinate;
                        // entries whose view is missing or not visible are skipped.
                        for (HelpElement helpElement : helpElements) {
                            View view = findViewById(helpElement.getElementId());
                            if (view != null && view.getVisibility() == View.VISIBLE) {
                                int[] coords = new int[2];
                                view.getLocationOnScreen(coords);

                                int[] targetCoords = new int[2];
                                if (targetElement != null)
                                    targetElement.getLocationOnScreen(targetCoords);
                                if (targetElement == null || coords[0] > targetCoords[0])
                                    targetElement = view;
                            }
                        }
                        Point size = new Point();
                        getWindow().getWindowManager().getDefaultDisplay().getSize(size);


                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager()
                                .getDefaultDisplay()
                                .getMetrics(displaymetrics);

                        int screenHeight = displaymetrics.heightPixels;
                        // The screen width in pixels comes from the display metrics and is used
                        // for the overflow check below.
                        int screenWidth = displaymetrics.widthPixels;

                        boolean addOverflowHelpElement = false;

                        if (!addOverflowHelpElement && targetElement != null) {
                            int[] targetCoords = new int[2];
                            targetElement.getLocationOnScreen(targetCoords);
                            // The overflow hint is added when the rightmost target's right edge
                            // leaves more than half its width free before the screen edge; with a
                            // width of 1080 and a target 100 wide, the limit is 1030, so a target
                            // at x 900 (right edge 1000) qualifies, but one at x 980 (right edge
                            // 1080) does not.
                            if (targetCoords[0] + targetElement.getMeasuredWidth() < (screenWidth - targetElement.getMeasuredWidth() / 2))
                                addOverflowHelpElement = true;
                        }
                        if (addOverflowHelpElement) {
                            int[] coords = new int[2];
                            targetElement.getLocationOnScreen(coords);
                            HelpElement overflowMenuHelp = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT, ViewIds.overflow_menu, getResources().getString(StringResources.help_overflow_moreoptions), "", 2);
                            // The overflow hint is placed just right of the rightmost target, at
                            // its x plus its measured width, at the top of the screen.
                            overflowMenuHelp.setScreenPosition(coords[0] + targetElement.getMeasuredWidth(), 0);
                            helpElements.add(overflowMenuHelp);
                        }

                        // Shows every collected help element in one overlay.
                        HelpOverlay.showHelp(helpElements, Inspections_ListActivity.this, false, false, false);
                    }
                }, 100);
            }
        });
    }

    @Override
    public ArrayList<SortMode> getSortOptions() {
        return SortMode.getListSortModes(this);
    }

    @Override
    public TextView getSubtitleView() {
        return (TextView) getBinding().getListHeaderView().findViewById(ViewIds.list_header_text);
    }

    @Override
    public boolean isVisible() {
        // The sort control is visible whenever at least one sort mode is available.
        return getSortOptions().size() > 0;
    }

    @Override
    public Class getItemClass() {
        return Inspection.class;
    }

    /**
     * Because && binds tighter than ||, the help opens either when it has not been shown here and
     * the overlay help setting exists and is true, or when the per-screen once setting is missing;
     * saving that setting means the second case only happens the first time.
     */
    @Override
    public void onSuccess() {
        // show the overscreen help when it is enabled, and always once for this screen
        if (!overscreenHelpShown && getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP) && getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean() ||
                !getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNGEN)) {
            getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNGEN, true));
            overscreenHelpShown = true;
            onStart2();
        }
    }

    @Override
    public boolean isFiltered() {
        // The list counts as filtered whenever any filter field types exist, not only when a
        // filter is active.
        return getFilterTypes().size() > 0;
    }

    @Override
    public void handleMenuItem(MenuItem item) {
        // The base class handles the item first; the inspection-item search only adds the options
        // dialog for its own menu id.
        super.handleMenuItem(item);
        if (item.getItemId() == ViewIds.menu_find_inspectionitem) {
            SearchOptionsDialog dialog = SearchOptionsDialog.newInstance();
            dialog.show(getSupportFragmentManager(), "dialog_inspection_item_search_options");
        }
    }

    /**
     * Looks up inspection lists by a scanned code: null or blank input shows the empty-code toast,
     * and otherwise a task loads the lists matching the code.
     */
    private void postErrorMessage(String msg) {
        if (msg == null) {
            Toast.makeText(getActivity(), getResources().getString(StringResources.search_from_code_scanner_empty_code), Toast.LENGTH_LONG).show();
            return;
        }
        // If sanitizing found invalid characters, a short toast says so, but the search still runs
        // with the sanitized text; a failure while showing that toast is ignored.
        Pair<String, Boolean> sanitized = StringUtils.sanitizeForXml(msg, false);
        if (!sanitized.second)
            try {
                Toast.makeText(getActivity(), StringResources.invalid_char_in_scanned_code, Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex) {}
        final String code = sanitized.first;
        // The blank check runs on the sanitized text, so a code that becomes blank after
        // sanitizing counts as empty.
        if (StringUtils.isBlank(code)) {
            Toast.makeText(getActivity(), getResources().getString(StringResources.search_from_code_scanner_empty_code), Toast.LENGTH_LONG).show();
            return;
        }


        final ArrayList<InspectionList>[] result = new ArrayList[]{new ArrayList<>()};

        this.startTaskById(StringResources.pruefobjekt_suchen, new LoggerFilter() {
            @Override
            public boolean accept(Configurable content) {

                // Loads only the lists whose code matches; the result callback branches on how
                // many were found.
                result[0] = new ArrayList<>(getAssessmentDb().getInspectionListsByCode(code));
                return true;
            }
        }, new TaskCallback() {
            @Override
            public void onResult(Object value) {
                // on success, check if we found a match at all
                if (result[0].size() <= 0) {
                    Toast.makeText(Inspections_ListActivity.this.getActivity(), Inspections_ListActivity.this.getResources().getString(StringResources.search_from_code_scanner_no_item_found) + " " + code, Toast.LENGTH_LONG).show();
                }
                else if (result[0].size() == 1) { // exactly one match
                    // A single match is resolved step by step, from list to reloaded list, to
                    // parent inspection item, to inspection; each missing link shows its own
                    // numbered error toast and is logged with the code.
                    InspectionList listItemByCode = (InspectionList) result[0].get(0);
                    if (listItemByCode == null) {
                        Toast.makeText(Inspections_ListActivity.this.getActivity(), "Error 1: " + Inspections_ListActivity.this.getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                        Inspections_ListActivity.this.getLogger().error("Found null inspectionlist for code " + code);
                        return;
                    }
                    // The list is loaded again by its id, so the parent and package checks below
                    // use the record fetched by id rather than the search result.
                    InspectionList inspList = getAssessmentDb().getInspectionListById(listItemByCode.GetId());
                    if (inspList == null) {
                        Toast.makeText(Inspections_ListActivity.this.getActivity(), "Error 2: " + Inspections_ListActivity.this.getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                        getLogger().error("Found null inspectionlist from id for code " + code);
                        return;
                    }
                    if (inspList.GetParent() == null) {
                        Toast.makeText(Inspections_ListActivity.this.getActivity(), "Error 3: " + Inspections_ListActivity.this.getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                        getLogger().error("Found inspectionlist for code " + code + " but inspection list has no parent");
                        return;
                    }
                    // The parent is read again as an inspection item by its id; its inspection is
                    // the one that gets opened.
                    InspectionItem inspItem = getAssessmentDb().getInspectionItemById(inspList.GetParent().GetId());
                    if (inspItem == null) {
                        Toast.makeText(Inspections_ListActivity.this.getActivity(), "Error 4: " + Inspections_ListActivity.this.getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                        getLogger().error("Found null inspectionitem from inspection list for code " + code);
                        return;
                    }
                    Inspection insp = inspItem.GetInspection();

                    if (insp == null) {
                        Toast.makeText(Inspections_ListActivity.this.getActivity(), "Error 5: " + Inspections_ListActivity.this.getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                        getLogger().error("Found null inspection from inspection item for code " + code);
                        return;
                    }
                    // The licence check comes only after every lookup has succeeded, and a missing
                    // licence shows the same extend-licence dialog as the free search.
                    if (!inspList.UserHasValidLicense()) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                        builder.setTitle(StringResources.license);
                        builder.setMessage(getResources().getString(StringResources.no_license_for_this_app_content) + "\n\n" + inspList.GetPackage());
                        builder.setNegativeButton(StringResources.close, null);
                        builder.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LicenseContactHelper.openLicenseContact(getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST_SEARCH);
                            }
                        });
                        builder.show();
                        return;
                    }
                    ActivityNavigator.openInspectionWithList(Inspections_ListActivity.this.getActivity(), insp, inspList);
                }
                // show results in dialog
                else { // ambiguous results
                    // Several matches open the same selectable search dialog as the free search,
                    // limited to the matching lists.
                    final SearchDialogBuilder dialogBuilder = new SearchDialogBuilder();
                    dialogBuilder.show2((ArrayList)result[0], true, null, new ItemCallback() {
                        @Override
                        public void onItem(Item item) {
                            if (item == null)
                                return;

                            if (!(item instanceof InspectionList))
                                return;
                            InspectionList inspectionList = (InspectionList) item;
                            if (!inspectionList.UserHasValidLicense())
                            {
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                builder.setTitle(StringResources.license);
                                builder.setMessage(getResources().getString(StringResources.no_license_for_this_app_content) + "\n\n" + inspectionList.GetPackage());
                                builder.setNegativeButton(StringResources.close, null);
                                builder.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        LicenseContactHelper.openLicenseContact(getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST_SEARCH);
                                    }
                                });
                                builder.show();
                                return;
                            }
                            try {
                                if (dialogBuilder != null)
                                    dialogBuilder.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Inspection inspection = inspectionList.TryGetCorrespondingInspection();
                            ActivityNavigator.openInspectionWithList(Inspections_ListActivity.this.getActivity(), inspection, inspectionList);
                        }
                    }, Inspections_ListActivity.this.getActivity());
                }
            }

            @Override
            public void onCancelled(Configurable content) {
            }
        }, false, true, true, null);
    }

    @Override
    public boolean isSelectionMode() {
        // Returns a fixed true, so this screen reports selection mode regardless of its state.
        return true;
    }

    @Override
    public boolean isMultiSelect() {
        // Returns a fixed true, so several rows can be selected at once.
        return true;
    }

    @Override
    public boolean usesOneDrive() {
        return true;
    }

    @Override
    public boolean isLoading() {
        // Returns a fixed true regardless of whether a load is in progress.
        return true;
    }

    @Override
    public boolean isRootScreen() {
        // Returns a fixed false, so this screen is not reported as a root screen.
        return false;
    }

    /**
     * This activity is its own presenter, so getContentView and getSubtitleView resolve through
     * this instance.
     */
    @Override
    public ListPresenter getBinding() {
        return this;
    }

    @Override
    public boolean isChecked() {
        // Returns a fixed true regardless of any row's state.
        return true;
    }
}
