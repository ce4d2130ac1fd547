/*
 * Shows one inspection, loaded by the id in the starting intent, as three pager tabs (info,
 * elements, conclusion) whose fragments are created and cached by the inner
 * InspectionPagerAdapter. The elements tab at position 1 drives a GenericListHandler that is built
 * the first time that tab is selected. The handler calls back into this activity for the items,
 * the sort mode (sortOption), the active filters (getRows) and the views it fills. The right-hand
 * drawer is rebuilt in place, by initContent for the sort and filter overview and by onDialogShown
 * for one filter type, and every change ends in refetchListFrom. Signature capture stores its
 * target in signTarget and signIsCustomer before a dialog or photo pick, and onSignDone reads them
 * back. onResume reloads the inspection on the task queue and finishes the activity if it has left
 * the database.
 */
package com.dravanex.checklist.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.SortDialog;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.SearchDialogBuilder;
import app.dialogs.SignDialogFragment;
import app.dialogs.SignDialogListener;
import app.dialogs.SortHelper;
import app.ui.bindings.FileSink;
import app.ui.bindings.Marker;
import app.ui.bindings.RunnableRegistry;
import app.ui.bindings.SettableImageSource;
import app.checklist.main.tabs.DefaultTabFragment;
import app.pages.PageType;
import app.checklist.main.tabs.TabFragment;

import com.google.android.material.tabs.TabLayout;
import com.dravanex.checklist.activities.base.BaseActionbarActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseRightNavActivity;
import com.dravanex.checklist.custom_views.DisablableViewPager;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.InspectionTreeController;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.LicenseContactHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.NfcHelper;
import com.dravanex.checklist.helper.QrScanner;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.StringCallback;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TimingLogger;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PathUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.export.GenericListHandler;
import com.dravanex.checklist.helper.export.ListScreen;
import com.dravanex.checklist.helper.help.HelpElement;
import com.dravanex.checklist.helper.help.HelpElement.ArrowPosition;
import com.dravanex.checklist.helper.help.HelpOverlay;
import com.dravanex.checklist.helper.sorting.InspectionItemCompletionFilter;
import com.dravanex.checklist.helper.sorting.InspectionItemCompletionFilter.ItemCompletionOption;
import com.dravanex.checklist.helper.sorting.InspectionItemReinspectionFilter;
import com.dravanex.checklist.helper.sorting.InspectionItemReinspectionFilter.ItemReinspectionOption;
import com.dravanex.checklist.helper.sorting.InspectionItemReportDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionItemReportDateFilter.ItemReportDateBound;
import com.dravanex.checklist.helper.sorting.InspectionListTemplateFilter;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.ListField.FieldType;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves as the list screen, checklist source, marker, sign listener and status
 * listener at the same time. The list handler, the sign dialog and the tab fragments therefore all
 * call back into this activity for items, rows, sort mode and views.
 */
public class Inspection_Activity extends BaseRightNavActivity implements Marker, PopupMenu.OnMenuItemClickListener, SignDialogListener, ListScreen, ChecklistSource, StatusListener, app.support.ui.help.HelpScreen
{
    /**
     * Created as the last step of onCreate, so getStore returns null until then.
     * onConfigurationChanged reaches it only through a queued task.
     */
    private InspectionTreeController navigation;

    /**
     * Starts from the app-wide sort summary when the activity is constructed. It is replaced only
     * when another sort row in the drawer is tapped. Tapping the row that is already selected
     * flips its direction in place.
     */
    private SortMode sortOption = CheckListApp.getInstanceOrFail().getSummary();

    private DisablableViewPager viewPager;
    /**
     * The order of this list fixes the pager positions: 0 info, 1 elements, 2 conclusion.
     * getPageTitle, prepareMenu, getBinding and the tab listener all hard-code these positions.
     */
    private ArrayList<PageType> tabs;
    private TabLayout tabLayout;

    /**
     * getBinding reads the element tab's fragment through this adapter, so any list-handler call
     * that needs views depends on the adapter existing.
     */
    private InspectionPagerAdapter pagerAdapter;

    /**
     * Set together with signIsCustomer by each of the four sign entry points, before the dialog or
     * picker opens. onSignDone reads the pair afterwards to reload the right image, and shows an
     * error toast while this is still null.
     */
    private SettableImageSource signTarget;
    /**
     * Null until the element tab is first selected or postErrorMessage runs. Both build it in the
     * order init then onResume. The sort and filter click handlers call it without a null check;
     * they can only be reached through the drawer, which is unlocked only on tab 1, after the
     * handler exists.
     */
    private GenericListHandler drawerHelper;
    /**
     * Active list filters, created on demand by getRows. The top-level reset replaces this list
     * with a new one, while the filter submenus add and remove entries in place.
     */
    private ArrayList<ListField> filters;

    private Inspection inspection;

    private boolean signIsCustomer;

    /**
     * True while onDialogShown's single-type submenu fills the drawer, and false again once
     * initContent rebuilds the overview.
     */
    private boolean submenuOpen = false;

    /**
     * Set on the first pass through onSuccess, so the setting-driven help overlay opens at most
     * once per activity instance.
     */
    private boolean overscreenHelpShown;

    /**
     * Optional list id from the intent. onResume opens that list once and then clears this field,
     * so later resumes do not open it again.
     */
    private UUID inspectionListId;

    @Override
    protected int getOptionsMenuId()
    {
        return MenuIds.menu_pruefung;
    }

    /**
     * Exposes the tree helper of the navigation controller. It returns null when called before
     * onCreate has finished.
     */
    @Override
    public InspectionTreeHelper getStore() {

        if (navigation != null) {
            return navigation.getTreeManager();
        }
        return null;
    }

    /**
     * Uses the app's custom label when the app has one. Otherwise it returns the generic
     * inspection caption, but only when code, start date and name joined with " - " are not blank,
     * and null otherwise. For example, an inspection with empty code, no start date and empty name
     * gives a blank join and therefore no subtitle.
     */
    @Override
    public String getActionbarSubtitle()
    {
        if (CheckListApp.getInstanceOrFail().hasCustomTitle())
            return CheckListApp.getInstanceOrFail().inspectionLabel(inspection, this);

        if (inspection != null)
        {
            String prueftag = "";
            if (inspection.GetInspectionDateStart() != null)
            {
                prueftag = DateFormats.formatDate(inspection.GetInspectionDateStart());
            }

            if (StringUtils.isBlank(StringUtils.joinStrings(" - ", new String[]{inspection.GetCode(), prueftag, inspection.GetName()})) == false)
                return getResources().getString(StringResources.pruefung);
        }
        return null;
    }

    /**
     * The check reads the custom-subtitle flag and delegates to inspectionSubtitle. The default
     * title is code, formatted start date and name joined with " - ". When that join is blank, or
     * there is no inspection, it falls back to the generic inspection caption.
     */
    @Override
    public String getActionbarTitle()
    {
        if(CheckListApp.getInstanceOrFail().hasCustomSubtitle())
            return CheckListApp.getInstanceOrFail().inspectionSubtitle(inspection, this);

        if (inspection != null)
        {
            // The date part stays an empty string when there is no start date, so only code and
            // name feed the join.
            String prueftag = "";
            if (inspection.GetInspectionDateStart() != null)
            {
                prueftag = DateFormats.formatDate(inspection.GetInspectionDateStart());
            }
            String joined = StringUtils.joinStrings(" - ", new String[]{inspection.GetCode(), prueftag, inspection.GetName()});


            if (StringUtils.isBlank(joined) == false)
            {
                return joined;

            }
            else
            {
                return getResources().getString(StringResources.pruefung);
            }

        }
        return getResources().getString(StringResources.pruefung);
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.activity_pruefung;
    }

    public Inspection_Activity()
    {
        new HashMap<>();
    }

    @Override
    public DrawerLayout getDrawerLayout()
    {
        return findViewById(ViewIds.drawer_layout);
    }

    @Override
    public int getContentLayoutId()
    {
        return ViewIds.drawer_inspections_list;
    }

    /**
     * The list content lives inside the element tab's fragment, so this goes through getBinding
     * and needs the pager adapter set up in onCreate.
     */
    @Override
    public View getContentView()
    {
        return getBinding().getContentView();
    }

    /**
     * The whole inspection is the template item the list handler works against.
     */
    @Override
    public Item getTemplate()
    {
        return inspection;
    }

    /**
     * Reloads the inspection first, so every fetch by the list handler reflects the current
     * database state and not the copy loaded in onCreate. The timing log calls bracket the
     * database read and record the resulting count.
     */
    @Override
    public List<IGenericListItem> getItems()
    {
        refreshInspection();
        ArrayList<IGenericListItem> items = new ArrayList<IGenericListItem>();
        TimingLogger.logElapsed("GetList Start");

        // The database result is wrapped in a new ArrayList, so the loop below walks a local
        // snapshot.
        ArrayList<InspectionItem> temp = new ArrayList<>(getAssessmentDb().getInspectionItemsOf(inspection));

        for (InspectionItem item : temp)
        {
            items.add(item);
        }
        TimingLogger.logElapsed("GetList Finish " + items.size());

        return items;
    }

    /**
     * Rebuilds the entire right drawer as the top-level overview. The sort section comes first,
     * followed by a filter section when the template has filterable fields. Every view is dropped
     * first, because the drawer also hosts onDialogShown's submenu.
     */
    @Override
    public void initContent()
    {
        submenuOpen = false;
        LinearLayout rightContent = getRightContent();
        rightContent.removeAllViews();

        View header = View.inflate(this, LayoutIds.drawer_item_right_header, null);
        ((TextView) header.findViewById(ViewIds.text)).setText(getResources().getString(StringResources.sort));
        rightContent.addView(header);

        // Maps each sort mode to its row, so a click handler can reset the highlight and arrow on
        // every other row.
        final HashMap<SortMode, View> sortViews = new HashMap<>();
        for (final SortMode element : SortMode.getInspectionSortModes(this))
        {
            View sortView = View.inflate(this, LayoutIds.drawer_item_right_entry_sort, null);

            TouchFeedback.addBackgroundColorFeedback(sortView, ColorIds.gray4);

            TextView txt = (TextView) sortView.findViewById(ViewIds.text);
            txt.setText(element.getDisplayName(this));

            final ImageView image = (ImageView) sortView.findViewById(ViewIds.image);

            // Modes are matched by id rather than by reference, because the list from
            // getInspectionSortModes need not contain the very object held in sortOption. The
            // matching row gets the primary colour and an arrow for the current direction.
            if (sortOption != null && sortOption.getId() == element.getId())
            {
                txt.setTextColor(getResources().getColor(ColorIds.primary));

                if (sortOption.isAscending())
                    image.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_arrow_up));
                else
                    image.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_arrow_down));

                image.setVisibility(View.VISIBLE);
            }
            else
            {
                txt.setTextColor(getResources().getColor(ColorIds.black));
                image.setVisibility(View.INVISIBLE);
            }
            sortViews.put(element, sortView);
            rightContent.addView(sortView);
        }

        // Click handlers are attached in a second pass, after every row is in the map. Each
        // handler first greys out all rows and hides their arrows, then highlights only the tapped
        // one.
        for (final SortMode element : sortViews.keySet())
        {
            final View sortView = sortViews.get(element);
            sortView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    for (SortMode other : sortViews.keySet())
                    {
                        View v = sortViews.get(other);
                        v.findViewById(ViewIds.image).setVisibility(View.INVISIBLE);
                        ((TextView) v.findViewById(ViewIds.text)).setTextColor(getResources().getColor(ColorIds.black));
                    }
                    ImageView iv = (ImageView) sortView.findViewById(ViewIds.image);
                    TextView txt = (TextView) sortView.findViewById(ViewIds.text);

                    txt.setTextColor(getResources().getColor(ColorIds.primary));

                    // Tapping the active mode only flips its direction.
                    if (getSortMode().getId() == element.getId())
                    {
                        getSortMode().toggleDirection();
                    }
                    else
                    {
                        // On a mode change the new mode's direction is aligned with the old one.
                        // It is toggled when the directions differ and it is not inverted, or when
                        // they match and it is inverted. Example: with the current sort ascending,
                        // a descending non-inverted mode is toggled to ascending, while an
                        // ascending inverted mode is toggled to descending.
                        if ((element.isAscending() != getSortMode().isAscending() && element.isInverted() == false)
                                || (element.isAscending() == getSortMode().isAscending() && element.isInverted()))
                        {
                            element.toggleDirection();
                        }

                        sortOption = element;
                    }

                    if (getSortMode().isAscending())
                    {
                        iv.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_arrow_up));
                    }
                    else
                    {
                        iv.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_arrow_down));
                    }

                    iv.setVisibility(View.VISIBLE);

                    // The list handler reads the new order back through getSortMode. The string
                    // passed here only labels the reason for the refetch.
                    drawerHelper.refetchListFrom("Sort by " + sortOption, null);
                }
            });
        }

        // The filter header and rows appear only when the template offers at least one filterable
        // field. With none, the drawer holds just the sort section.
        ArrayList<FieldType> filterableFields = FieldType.listTemplateFields(this);

        if (filterableFields.size() > 0)
        {
            View headerFilter = View.inflate(this, LayoutIds.drawer_item_right_header_filter, null);
            headerFilter.findViewById(ViewIds.icon_left).setVisibility(View.VISIBLE);
            ((ImageView) headerFilter.findViewById(ViewIds.icon_left)).setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_menu_filter));

            headerFilter.findViewById(ViewIds.back).setVisibility(View.GONE);
            headerFilter.findViewById(ViewIds.count).setVisibility(View.VISIBLE);
            headerFilter.findViewById(ViewIds.reset).setVisibility(View.INVISIBLE);
            TouchFeedback.addDefaultFadeFeedback(headerFilter.findViewById(ViewIds.reset));

            ((TextView) headerFilter.findViewById(ViewIds.text)).setText(getResources().getString(StringResources.filter));
            rightContent.addView(headerFilter);

            // Runs only after the header has been added to the drawer, because updateResetButton
            // finds the reset icon by searching the drawer's views. With a null type it shows the
            // icon when any filter at all is active.
            updateResetButton((FieldType) null);

            boolean showReset = false;
            for (final FieldType element : filterableFields)
            {
                View filterView = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);

                TouchFeedback.addBackgroundColorFeedback(filterView, ColorIds.gray4);

                TextView txt = (TextView) filterView.findViewById(ViewIds.text);
                txt.setText(getResources().getString(element.getResourceId()));

                final ImageView image = (ImageView) filterView.findViewById(ViewIds.image);
                image.setVisibility(View.INVISIBLE);

                // A field's checkmark is shown when at least one active filter has that field's
                // type. Any such match also makes the header's reset icon visible below.
                for (ListField filter : getRows())
                {
                    if (filter.getType() == element)
                    {
                        showReset = true;
                        image.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                // Tapping a field replaces the overview with that field's submenu.
                filterView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        onDialogShown(element);
                    }
                });

                rightContent.addView(filterView);
            }

            // The reset icon gets a handler only when some filter is active. Otherwise it stays
            // invisible and inert.
            if (showReset == true)
            {
                headerFilter.findViewById(ViewIds.reset).setVisibility(View.VISIBLE);
                ((ImageView) headerFilter.findViewById(ViewIds.reset)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Drops every filter, rebuilds the overview so no checkmarks remain, then
                        // refetches the unfiltered list.
                        filters = new ArrayList<ListField>();
                        initContent();
                        drawerHelper.refetchListFrom("Filter Reset", null);
                    }
                });
            }
        }
    }

    public GenericListHandler getDrawerHelper()
    {
        return drawerHelper;
    }

    /**
     * Never returns null; the list is created on first use. Callers change the returned list
     * directly, and those changes are the filter state.
     */
    @Override
    public List<ListField> getRows()
    {
        if (filters == null)
            filters = new ArrayList<>();
        return filters;
    }

    public Inspection getInspection()
    {
        return inspection;
    }

    /**
     * Interactivity follows the app-wide flag rather than anything in this activity.
     */
    @Override
    public boolean isEnabled()
    {
        return CheckListApp.getInstanceOrFail().isInteractive();
    }

    public boolean isSubmenuOpen()
    {
        return submenuOpen;
    }

    /**
     * The list handler gets the first chance to use the back press. A true return from it means
     * the press was consumed, for example to leave a mode, and the activity stays open.
     */
    @Override
    public void onBackPressed()
    {
        getLogger().debug("onBackPressed");

        boolean shouldExit = true;
        if (drawerHelper != null)
        {
            shouldExit = !drawerHelper.onBackPressed();
        }

        if (shouldExit)
        {
            getLogger().debug("super.onBackPressed()!");
            super.onBackPressed();
        }
    }

    /**
     * The controller update is queued behind the last pending async task, so it runs after any
     * queued work such as the reload started in onResume.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        RunnableAsyncTask.putActionAfterLastTask(new Runnable()
        {
            @Override
            public void run()
            {
                navigation.onConfigChanged(newConfig);
            }
        }, "Inspection_Activity onConfigurationChanged Navigation", true);
    };

    /**
     * Requires intent extras with a ParcelUuid under "inspection_id". "inspectionlist_id" is
     * optional. Order matters here: the inspection must be loaded before the pager adapter is
     * built, because each fragment's arguments encode the inspection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // SortHelper.entries is shared static state, so this screen clears it and registers only
        // the inspection entry.
        SortHelper.entries.clear();
        SortHelper.entries.add(SortDialog.Entry.INSPECTION);

        tabs = new ArrayList<PageType>();
        tabs.add(PageType.INFO);
        tabs.add(PageType.ELEMENTS);
        tabs.add(PageType.ABSCHLUSS);

        // Reading this parcelable needs extras to be present and to contain the inspection id.
        ParcelUuid bundleid = getIntent().getExtras().getParcelable("inspection_id");

        inspection = getAssessmentDb().getInspection(bundleid.getUuid());
        // The id can point to an inspection that was deleted in the meantime. The activity then
        // logs, finishes and returns before any views or listeners are set up.
        if (inspection == null)
        {
            getLogger().error("getDbHelperApp().GetInspection(uuid)", "Tried to get Pruefung with id " + bundleid.getUuid() + " but this inspection doesnt exist in db anymore!");
            finish();
            return;
        }

        // Kept for onResume, which opens this list inside the just-shown inspection.
        if (getIntent().getExtras().containsKey("inspectionlist_id"))
        {
            ParcelUuid localId = (ParcelUuid) getIntent().getExtras().getParcelable("inspectionlist_id");
            if (localId != null)
            {
                inspectionListId = localId.getUuid();
            }
        }

        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);

        viewPager = (DisablableViewPager) findViewById(ViewIds.pager);

        // The adapter must be attached before setupWithViewPager, which creates one tab per
        // adapter page. That is why tabs 0 to 2 exist for the tag calls below.
        pagerAdapter = new InspectionPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Tags each tab with "tab_" plus its page key, using the same positions as the tabs list.
        tabLayout.getTabAt(0).setTag("tab_" + PageType.INFO.getKey());
        tabLayout.getTabAt(1).setTag("tab_" + PageType.ELEMENTS.getKey());
        tabLayout.getTabAt(2).setTag("tab_" + PageType.ABSCHLUSS.getKey());

        // The pager starts on the info tab, so the sort and filter drawer on gravity 5 begins
        // locked. The tab listener later switches it between this mode and mode 0.
        getDrawerLayout().setDrawerLockMode(1, 5);

        // Every tab switch rebuilds the options menu, because prepareMenu chooses items by the
        // current page. It also hides the help layer and the soft keyboard, and leaves the list's
        // edit mode by clicking the bottom bar's close button.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());

                invalidateOptionsMenu();

                hideHelpLayer();

                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                manager.hideSoftInputFromWindow(tabLayout.getWindowToken(), 0);


                // Clicking the real close button reuses its handler, so leaving edit mode follows
                // the same path as a user tap.
                if (drawerHelper != null && drawerHelper.isInEditMode())
                {
                    getBinding().getBottomMenu().findViewById(ViewIds.bottom_close_btn).performClick();
                }

                // The list handler is created only when the element tab is first shown, with init
                // followed by onResume. Later selections reuse it.
                if (tab.getPosition() == 1)
                {
                    if (drawerHelper == null)
                    {
                         drawerHelper = new GenericListHandler(Inspection_Activity.this);
                         drawerHelper.init();
                         drawerHelper.onResume();
                    }

                    // The drawer is unlocked only on the element tab and only when the app runs in
                    // local mode. prepareMenu uses the same condition for the sort/filter menu
                    // item.
                    if (CheckListApp.getInstanceOrFail().isLocal() == true)
                    {
                        getDrawerLayout().setDrawerLockMode(0, 5);
                    }
                }
                else
                {
                    // On the other tabs the drawer is closed and locked again, so it cannot be
                    // swiped in over info or conclusion.
                    getDrawerLayout().closeDrawer(5);
                    getDrawerLayout().setDrawerLockMode(1, 5);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        // With a limit of 2, pages on either side of the current one stay alive, so all three tab
        // fragments keep their views.
        viewPager.setOffscreenPageLimit(2);

        // In this mode swiping is disabled and the tab strip is hidden. onResume then moves the
        // pager to the page number given by the app's getCount.
        if (CheckListApp.getInstanceOrFail().isOpen() == true)
        {
            viewPager.setPagingEnabled(false);
            tabLayout.setVisibility(View.GONE);
        }

        // The navigation controller is built last, after the pager and tabs exist.
        navigation = new InspectionTreeController(this);
    }

    /**
     * Shows the help overlay with one hint per tab. The one-element array lets the anonymous
     * listener change its flag. The listener is never removed, so the flag keeps the work to the
     * first layout pass only.
     */
    @Override
    public void onStart2()
    {
        hideHelpLayer();
        final boolean[] isFirst = {true};

        getDrawerLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (isFirst[0] == false)
                {
                    return;
                }

                isFirst[0] = false;

                // The 100 ms delay gives the tab strip time to settle before tab positions are
                // read on screen.
                getDrawerLayout().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ArrayList<HelpElement> elements = new ArrayList<HelpElement>();

                        int idx = 0;
                        // Relies on the tab strip's touchables coming back in tab order. The first
                        // three get the fixed ids tab1 to tab3, which the help elements refer to;
                        // any further touchable keeps its id and gets empty hint text.
                        for (View v : tabLayout.getTouchables())
                        {
                            if (idx == 0)
                                v.setId(ViewIds.tab1);

                            if (idx == 1)
                                v.setId(ViewIds.tab2);

                            if (idx == 2)
                                v.setId(ViewIds.tab3);

                            HelpElement element = null;
                            String content = "";
                            ArrowPosition pos = ArrowPosition.ARROWTOP_ALIGNCENTER;

                            if (idx == 0)
                            {
                                content = getResources().getString(StringResources.pruefung_hint_tab1);
                            }
                            else if (idx == 1)
                            {
                                pos = ArrowPosition.ARROWTOP_ALIGNCENTER;
                                content = getResources().getString(StringResources.pruefung_hint_tab2);
                            }
                            else if (idx == 2)
                            {
                                pos = ArrowPosition.ARROWTOP_ALIGNCENTER;
                                content = getResources().getString(StringResources.pruefung_hint_tab3);
                            }

                            // Every hint uses the top-centred arrow and the same last argument 2.
                            // Only the text differs by index.
                            element = new HelpElement(pos, v.getId(), content, null, 2);

                            int[] location = new int[2];
                            v.getLocationOnScreen(location);

                            int x = location[0];
                            int y = location[1];
                            // The on-screen x is passed through unchanged, while the on-screen y
                            // is halved before it is set.
                            element.setScreenPosition(x, y / 2);

                            elements.add(element);
                            idx++;

                        }

                        HelpOverlay.showHelp(elements, Inspection_Activity.this, false, true, false);
                    }
                }, 100);

            }
        });
    }

    /**
     * The new intent's extras are not read. The same inspection is reloaded and all tab fragments
     * and the list are refreshed.
     */
    @Override
    public void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        getAssessmentDb().reloadInspection(inspection);
        pagerAdapter.notifyDataSetChanged();

        if (drawerHelper != null)
            drawerHelper.refreshList(null);
    }

    /**
     * All work is queued behind the last async task. The object caches for items, lists and label
     * values are switched off before the reload. If the inspection no longer exists in the
     * database, the activity finishes instead of refreshing.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        RunnableAsyncTask.putActionAfterLastTask(new Runnable()
        {
            @Override
            public void run()
            {
                getAssessmentDb().setInspectionItemObjectCache(false);
                getAssessmentDb().setInspectionListObjectCache(false);
                getAssessmentDb().setLabelValueObjectCache(false);
                getAssessmentDb().reloadInspection(inspection);
                // Checks both the field and a fresh lookup by id, so an inspection deleted
                // elsewhere while this screen was paused closes the activity.
                if (inspection == null || getAssessmentDb().getInspection(inspection.GetId()) == null)
                {
                    finish();
                    return;
                }

                pagerAdapter.notifyDataSetChanged();

                if (drawerHelper != null)
                {
                    drawerHelper.onResume();
                }

                if (CheckListApp.getInstanceOrFail().isOpen() == true)
                {
                    // Only in open mode, where the tab strip is hidden, the pager is moved to the
                    // page number the app reports.
                    viewPager.setCurrentItem(CheckListApp.getInstanceOrFail().getCount());
                }

                // Opens the list requested in the starting intent once, after the inspection has
                // been reloaded, then clears the id so returning here does not open it again.
                if (inspectionListId != null)
                {
                    ActivityNavigator.openInspectionListById(getActivity(), inspectionListId, true);
                    inspectionListId = null;
                }
            }
        }, "Inspection_Activity onResume on GenLH", true);
    }

    public void refreshInspection()
    {
        getAssessmentDb().reloadInspection(inspection);
    }

    /**
     * The header view sits in the element tab's content view. When that lookup throws, for example
     * because the view does not exist yet, the exception is swallowed and null is returned.
     */
    @Override
    public TextView getSubtitleView()
    {
        try
        {
            TextView title = (TextView) getBinding().getContentView().findViewById(ViewIds.list_header_text);
            return title;
        }
        catch (Exception e)
        {

        }
        return null;
    }

    /**
     * The tapped view's tag must hold the SettableImageSource for the customer signature; untagged
     * views are ignored. When a customer signature photo already exists, PhotosActivity opens in
     * sign-file mode with the inspection encoded into its extras. Otherwise a new photo is picked.
     */
    public void showCustomerSignFilePicker(View v)
    {
        if(v.getTag() == null) return;

        getLogger().debug("showCustomerSignFilePicker");
        signTarget = (SettableImageSource) v.getTag();
        signIsCustomer = true;

        final ISettable settable = (ISettable) signTarget.GetObject();

        if (settable.Get("customer_sign_photo") != null)
        {
            Intent sign = new Intent(BaseActivity.getInstance(), PhotosActivity.class);

            Bundle b = new Bundle();
            inspection.EncodeInto(b);

            sign.putExtra("signfile", true);
            sign.putExtra("customersign", true);
            sign.putExtras(b);
            startActivity(sign);
            TransitionHelper.applyEnterTransition(BaseActivity.getInstance());
        }
        else
        {
            startPhotoPick(new FileSink()
            {
                @Override
                public void saveValue(String path, String type)
                {
                    try
                    {
                        getLogger().debug("Photo TakeN Customer: " + path);
                        FileAttachment file = FileAttachment.GetFrom(path, type);
                        if (file == null)
                        {
                            getLogger().warn("Cannot get Dateianhang from file " + path);
                            return;
                        }

                        getAssessmentDb().saveFileAttachment(file);
                        File oldFile = null;
                        File oldPhotoFile = null;
                        // Old files are resolved before their fields are cleared, because the file
                        // lookup reads the inspection's current values. A photo therefore replaces
                        // both a drawn customer signature and an earlier customer photo.
                        if (inspection.GetCustomerSign() != null)
                        {
                            oldFile = InspectionFiles.getCustomerSignFile(inspection);
                            settable.Set("customer_sign", null);
                        }

                        if (inspection.GetCustomerSignPhoto() != null)
                        {
                            oldPhotoFile = InspectionFiles.getCustomerSignPhotoFile(inspection);
                            settable.Set("customer_sign_photo", null);
                        }

                        // Both columns are written: "customer_sign" keeps the null set above when
                        // a drawing existed, and "customer_sign_photo" gets the new attachment id.
                        // The inspection is then reloaded and the app is notified of the change.
                        settable.Set("customer_sign_photo", file.GetId());
                        getAssessmentDb().updateColumn(settable, "customer_sign");
                        getAssessmentDb().updateColumn(settable, "customer_sign_photo");
                        getAssessmentDb().reloadInspection((Inspection) settable);
                        CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);

                        // Old files are deleted only after the database points to the new photo.
                        // Each deletion is also reported to the media notifier and to drive
                        // removal.
                        if (oldFile != null)
                        {
                            oldFile.delete();
                            PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{ oldFile .getPath() });
                            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{ oldFile .getPath() });
                        }

                        if (oldPhotoFile != null)
                        {
                            oldPhotoFile.delete();
                            PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{ oldPhotoFile .getPath() });
                            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{ oldPhotoFile .getPath() });
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Picked photos go into a folder per inspection, named "inspection_" followed by
                // its id, under the root directory from InspectionFiles.
                @Override
                public File getFile()
                {
                    return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspection.GetId()));
                }
            });
        }
    }

    /**
     * Records the tagged target as the customer signature and opens the drawing dialog for it.
     * onSignDone reloads the image once the dialog reports completion.
     */
    public void showCustomerSignPopup(View v)
    {
        if(v.getTag() == null) return;

        signTarget = (SettableImageSource) v.getTag();
        signIsCustomer = true;

        ISettable settable = (ISettable) signTarget.GetObject();

        SignDialogFragment.newInstance(settable, true).show(getSupportFragmentManager(), "sign_dialog");
    }

    /**
     * Same flow as the customer variant but for the inspector's signature, using the "sign" and
     * "sign_photo" fields and customersign=false for PhotosActivity.
     */
    public void showSignFilePicker(View v)
    {
        if(v.getTag() == null) return;

        getLogger().debug("showSignFilePicker");
        signTarget = (SettableImageSource) v.getTag();
        signIsCustomer = false;
        final ISettable settable = (ISettable) signTarget.GetObject();

        if (settable.Get("sign_photo") != null)
        {
            Intent sign = new Intent(BaseActivity.getInstance(), PhotosActivity.class);

            Bundle b = new Bundle();
            inspection.EncodeInto(b);

            sign.putExtra("signfile", true);
            sign.putExtra("customersign", false);
            sign.putExtras(b);
            startActivity(sign);
            TransitionHelper.applyEnterTransition(BaseActivity.getInstance());
        }
        else
        {
            startPhotoPick(new FileSink()
            {
                @Override
                public void saveValue(String path, String type)
                {
                    try
                    {
                        getLogger().debug("Photo TakeN Regular: " + path);
                        FileAttachment file = FileAttachment.GetFrom(path, type);
                        if (file == null)
                        {
                            getLogger().warn("Cannot get Dateianhang from file " + path);
                            return;
                        }

                        getAssessmentDb().saveFileAttachment(file);

                        // The old files are looked up while the fields still hold their values,
                        // then cleared. A new photo replaces both a drawn signature and an earlier
                        // photo.
                        File oldFile = null;
                        File oldPhotoFile = null;
                        if (inspection.GetSign() != null)
                        {
                            oldFile = InspectionFiles.getSignFile(inspection);
                            settable.Set("sign", null);
                        }

                        if (inspection.GetSignPhoto() != null)
                        {
                            oldPhotoFile = InspectionFiles.getSignPhotoFile(inspection);
                            settable.Set("sign_photo", null);
                        }

                        // Only "sign_photo" gets a new value; "sign" is written back as null when
                        // a drawing existed, or with its unchanged value otherwise.
                        settable.Set("sign_photo", file.GetId());
                        getAssessmentDb().updateColumn(settable, "sign");
                        getAssessmentDb().updateColumn(settable, "sign_photo");
                        getAssessmentDb().reloadInspection((Inspection) settable);
                        CheckListApp.getInstanceOrFail().onInspectionChanged(settable, true);

                        if (oldFile != null)
                        {
                            oldFile.delete();
                            PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{ oldFile .getPath() });
                            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{ oldFile .getPath() });
                        }

                        if (oldPhotoFile != null)
                        {
                            oldPhotoFile.delete();
                            PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{ oldPhotoFile .getPath() });
                            PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{ oldPhotoFile .getPath() });
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public File getFile()
                {
                    return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspection.GetId()));
                }
            });
        }
    }

    /**
     * Records the tagged target as the inspector signature and opens the drawing dialog, with
     * false selecting the non-customer mode.
     */
    public void showSignPopup(View v)
    {
        if(v.getTag() == null) return;

        signTarget = (SettableImageSource) v.getTag();
        signIsCustomer = false;

        ISettable settable = (ISettable) signTarget.GetObject();

        SignDialogFragment.newInstance(settable, false).show(getSupportFragmentManager(), "sign_dialog");
    }

    @Override
    public Class getItemClass()
    {
        return InspectionItem.class;
    }

    /**
     * Shows the tab help in two cases: when the overscreen-help setting exists and is true and it
     * has not run yet in this instance, or when the once flag for this screen was never saved.
     * Example: on a fresh install neither setting exists, so the second case shows the help and
     * saves the flag; afterwards only an enabled overscreen-help setting brings it back, once per
     * instance.
     */
    @Override
    public void onSuccess()
    {
        if ((overscreenHelpShown != true && getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP) == true && getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean() == true)
                || (getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNG) == false))
        {
            // Saving the once flag makes the second condition false from now on.
            getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNG, true));
            overscreenHelpShown = true;
            onStart2();
        }
    }

    /**
     * The search view is added only after the list handler exists, that is, after the element tab
     * has been shown.
     */
    @Override
    public void populateOptionsMenu(Menu menu)
    {
        if (drawerHelper != null)
        {
            drawerHelper.setupSearchView(menu);
        }
    }

    /**
     * Runs a delayed search for the given text in the item list, creating and starting the list
     * handler first when needed. The NFC code search passes the scanned code here.
     */
    public void postErrorMessage(String message)
    {
        if (drawerHelper == null)
        {
            drawerHelper = new GenericListHandler(this);
            drawerHelper.init();
            drawerHelper.onResume();
        }

        drawerHelper.performDelayedSearch(message);
    }

    /**
     * Depends on signTarget set by one of the sign entry points. signIsCustomer picks whether the
     * customer or the inspector signature image is reloaded into the target's view.
     */
    @Override
    public void onSignDone()
    {
        if (signTarget == null)
        {
            Toast.makeText(getActivity(), getResources().getString(StringResources.error) + " - " + getResources().getString(StringResources.please_try_again_later), Toast.LENGTH_LONG).show();
            return;
        }

        if (signIsCustomer == false)
        {
            InspectionFiles.loadSignToImageView(signTarget.getImageView(), (ISettable) signTarget.GetObject());
        }
        else
            InspectionFiles.loadCustomerSignToImageView(signTarget.getImageView(), (ISettable) signTarget.GetObject());
    }

    @Override
    public SortMode getSortMode()
    {
        return sortOption;
    }

    /**
     * Returns the count view of whichever drawer header is currently shown. It is null while no
     * header with that id is in the drawer.
     */
    @Override
    public TextView getTitleView()
    {
        TextView txtTitle = (TextView) getRightContent().findViewById(ViewIds.count);

        return txtTitle;
    }

    /**
     * Always resolves to the element tab's fragment through the adapter's cache. If the pager has
     * not asked for that page yet, the call creates and caches the fragment here.
     */
    @Override
    public TabFragment getBinding()
    {
        return (TabFragment) pagerAdapter.getItem(1);
    }

    /**
     * These fixed answers configure the list handler for this screen: selection, multi-select,
     * root screen, searchable, loading, visible and filtered are always true, while checked is
     * always false.
     */
    @Override
    public boolean isSelectionMode()
    {
        return true;
    }

    @Override
    public boolean isMultiSelect()
    {
        return true;
    }

    @Override
    public BaseActionbarActivity getActivity()
    {
        return this;
    }

    @Override
    public boolean isRootScreen()
    {
        return true;
    }

    @Override
    public boolean isSearchable()
    {
        return true;
    }

    @Override
    public boolean isLoading()
    {
        return true;
    }

    @Override
    public boolean isVisible()
    {
        return true;
    }

    @Override
    public boolean isChecked()
    {
        return false;
    }

    @Override
    public boolean isFiltered()
    {
        return true;
    }

    /**
     * With a type, as used in a submenu, the reset icon shows only when a filter of that type is
     * active. With null, as used in the overview, it shows when any filter is active. The icon is
     * found by id in the drawer, so the header must already be added. The list title and filter
     * display are refreshed afterwards when the handler exists.
     */
    private void updateResetButton(FieldType type)
    {
        ImageView image = (ImageView) getRightContent().findViewById(ViewIds.reset);

        if (type != null)
        {
            boolean hasThis = false;

            for (ListField filter : getRows())
            {
                if (filter.getType() == type)
                {
                    hasThis = true;
                    break;
                }
            }

            if (hasThis == false)
            {
                image.setVisibility(View.INVISIBLE);
            }
            else
                image.setVisibility(View.VISIBLE);

        }
        else
        {
            if (getRows().size() > 0)
                image.setVisibility(View.VISIBLE);
            else
                image.setVisibility(View.INVISIBLE);
        }

        if (drawerHelper != null)
        {
            drawerHelper.updateTitleAndFilter();
        }
    }

    /**
     * Replaces the drawer with the options for one filter type. Its header has a back arrow that
     * rebuilds the overview and a reset icon that drops only this type's filters. The switch then
     * adds rows for the type, and every change ends in a refetch.
     */
    public void onDialogShown(final FieldType type)
    {
        submenuOpen = true;
        LinearLayout rightContent = getRightContent();
        rightContent.removeAllViews();

        View header = View.inflate(this, LayoutIds.drawer_item_right_header_filter, null);
        header.findViewById(ViewIds.icon_left).setVisibility(View.GONE);
        header.findViewById(ViewIds.back).setVisibility(View.VISIBLE);

        header.findViewById(ViewIds.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                initContent();

            }
        });

        TouchFeedback.addDefaultFadeFeedback(header.findViewById(ViewIds.back));
        TouchFeedback.addDefaultFadeFeedback(header.findViewById(ViewIds.reset));

        header.findViewById(ViewIds.count).setVisibility(View.VISIBLE);

        ((TextView)header.findViewById(ViewIds.text)).setText(getResources().getString(type.getResourceId()));

        ((ImageView) header.findViewById(ViewIds.reset)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Matches are collected first and removed in one step afterwards, so the list is
                // not changed while it is being iterated. The submenu is then rebuilt so every
                // checkmark clears.
                ArrayList<ListField> deletables = new ArrayList<>();
                for (ListField filter : getRows())
                {
                    if (filter.getType() == type)
                    {
                        deletables.add(filter);
                    }
                }

                getRows().removeAll(deletables);
                onDialogShown(type);
                drawerHelper.refetchListFrom("Filter Reset Submenu " + type, null);
            };
        });

        rightContent.addView(header);

        // Runs after the header is added, so the type-specific check finds this header's reset
        // icon.
        updateResetButton(type);

        switch (type)
        {
            // Lists every distinct template name, sorted by description, with the title used when
            // the description is blank. Tapping a row adds or removes a name filter for it.
            case INSPECTIONLISTTEMPLATE:
            {
                final HashMap<String,View> inspectionListTemplateViews = new HashMap<>();

                ArrayList<InspectionList> sortedList = new ArrayList<>(getAssessmentDb().getTemplateLists());

                final ArrayList<String> inspectionListTemplateStrings = new ArrayList<>();
                getLogger().debug("templatesSortedByDescription: " + sortedList.size());

                // Sorts by description and falls back to the title when the description is blank.
                // compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                Collections.sort(sortedList, new Comparator<InspectionList>()
                {
                    @Override
                    public int compare(InspectionList object1, InspectionList object2)
                    {
                        String s1 = object1.GetDescription();
                        String s2 = object2.GetDescription();

                        s1 = StringUtils.isBlank(s1) ? object1.GetTitle() : s1;
                        s2 = StringUtils.isBlank(s2) ? object2.GetTitle() : s2;

                        return s1.compareTo(s2);
                    }
                });

                // Names are de-duplicated ignoring case, keeping the first spelling in sort order.
                // For example, "Boiler" and "boiler" yield a single row. Lists whose description
                // and title are both blank get no row.
                for (InspectionList list : sortedList)
                {
                    boolean alreadyAdded = false;

                    for (String s : inspectionListTemplateStrings)
                    {
                        if (
                                (StringUtils.isBlank(list.GetDescription()) == false && s.toLowerCase().equals(list.GetDescription().toLowerCase()))
                             || (StringUtils.isBlank(list.GetDescription()) == true && StringUtils.isBlank(list.GetTitle()) == false && s.toLowerCase().equals(list.GetTitle().toLowerCase()))
                            )
                        {
                            alreadyAdded = true;
                            break;
                        }
                    }

                    if (alreadyAdded == false)
                    {
                        if (StringUtils.isBlank(list.GetDescription()) == false)
                        {
                            inspectionListTemplateStrings.add(list.GetDescription());
                        }
                        else if (StringUtils.isBlank(list.GetTitle()) == false)
                        {
                            inspectionListTemplateStrings.add(list.GetTitle());
                        }
                    }
                }

                getLogger().debug("inspectionListTemplateStrings: " + inspectionListTemplateStrings.size());

                for (final String templateTxt : inspectionListTemplateStrings)
                {
                    View templateView = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);

                    TouchFeedback.addBackgroundColorFeedback(templateView, ColorIds.gray4);

                    TextView txt = (TextView) templateView.findViewById(ViewIds.text);
                    txt.setText(templateTxt);
                    templateView.findViewById(ViewIds.arrow).setVisibility(View.GONE);
                    final ImageView image = (ImageView) templateView.findViewById(ViewIds.image);

                    image.setVisibility(View.INVISIBLE);
                    // A row is checked when a template filter with the same name, ignoring case,
                    // is active.
                    for (ListField filter : getRows())
                    {
                        if (filter.getType() == FieldType.INSPECTIONLISTTEMPLATE && ((InspectionListTemplateFilter) filter).getTemplate().toLowerCase().equals(templateTxt.toLowerCase()))
                        {
                            image.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    inspectionListTemplateViews.put(templateTxt, templateView);
                    rightContent.addView(templateView);
                }

                // The rows' visible checkmarks are the selection state: a visible mark means a
                // filter exists. A tap removes the first matching filter or adds a new one, then
                // refreshes the reset icon and refetches.
                for (final String templateTxt : inspectionListTemplateViews.keySet())
                {
                    View templateView = inspectionListTemplateViews.get(templateTxt);

                    templateView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ImageView image = (ImageView) view.findViewById(ViewIds.image);

                            if (image.getVisibility() == View.VISIBLE)
                            {
                                for (ListField filter : getRows())
                                {
                                    if (filter.getType() == FieldType.INSPECTIONLISTTEMPLATE)
                                    {
                                        InspectionListTemplateFilter entry = (InspectionListTemplateFilter) filter;
                                        if (entry.getTemplate().toLowerCase().equals(templateTxt.toLowerCase()))
                                        {
                                            getRows().remove(entry);
                                            break;
                                        }
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                getRows().add(new InspectionListTemplateFilter(templateTxt));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateResetButton(FieldType.INSPECTIONLISTTEMPLATE);
                            drawerHelper.refetchListFrom("Filter Submenu " + FieldType.INSPECTIONLISTTEMPLATE, null);
                        }
                    });
                }
            }
            break;

            // One row per completion option, following the same toggle pattern as the template
            // rows. An option is selected when a completion filter with that option is in the
            // rows.
            case INSPECTIONITEM_COMPLETE:
            {
                final HashMap<ItemCompletionOption, View> completeViews = new HashMap<>();
                for (final ItemCompletionOption option : ItemCompletionOption.values())
                {
                    View completeView = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);

                    TouchFeedback.addBackgroundColorFeedback(completeView, ColorIds.gray4);

                    TextView txt = (TextView) completeView.findViewById(ViewIds.text);
                    txt.setText(option.getLabelResource());
                    completeView.findViewById(ViewIds.arrow).setVisibility(View.GONE);
                    final ImageView image = (ImageView) completeView.findViewById(ViewIds.image);

                    image.setVisibility(View.INVISIBLE);
                    for (ListField filter : getRows())
                    {
                        if (filter.getType() == FieldType.INSPECTIONITEM_COMPLETE && ((InspectionItemCompletionFilter) filter).getOption() == option)
                        {
                            image.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    completeViews.put(option, completeView);
                    rightContent.addView(completeView);
                }

                for (final ItemCompletionOption option : completeViews.keySet())
                {
                    View completeView = completeViews.get(option);

                    completeView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ImageView image = (ImageView) view.findViewById(ViewIds.image);

                            // A visible checkmark means the option's filter is present, so the tap
                            // removes the first match. Otherwise a new filter for the option is
                            // added.
                            if (image.getVisibility() == View.VISIBLE)
                            {
                                for (ListField filter : getRows())
                                {
                                    if (filter.getType() == FieldType.INSPECTIONITEM_COMPLETE)
                                    {
                                        InspectionItemCompletionFilter entry = (InspectionItemCompletionFilter) filter;
                                        if (entry.getOption() == option)
                                        {
                                            getRows().remove(entry);
                                            break;
                                        }
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                getRows().add(new InspectionItemCompletionFilter(option));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateResetButton(FieldType.INSPECTIONITEM_COMPLETE);
                            drawerHelper.refetchListFrom("Filter Submenu " + FieldType.INSPECTIONITEM_COMPLETE, null);
                        }
                    });
                }
            }
            break;

            // One row per reinspection option, with the same checkmark-as-state toggle as the
            // completion rows.
            case INSPECTIONITEM_REINSPECTION:
            {
                final HashMap<ItemReinspectionOption, View> reinspectionViews = new HashMap<>();
                for (final ItemReinspectionOption option : ItemReinspectionOption.values())
                {
                    View reinspectionView = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);

                    TouchFeedback.addBackgroundColorFeedback(reinspectionView, ColorIds.gray4);

                    TextView txt = (TextView) reinspectionView.findViewById(ViewIds.text);
                    txt.setText(option.getLabelResource());
                    reinspectionView.findViewById(ViewIds.arrow).setVisibility(View.GONE);
                    final ImageView image = (ImageView) reinspectionView.findViewById(ViewIds.image);

                    image.setVisibility(View.INVISIBLE);
                    for (ListField filter : getRows())
                    {
                        if (filter.getType() == FieldType.INSPECTIONITEM_REINSPECTION && ((InspectionItemReinspectionFilter) filter).getOption() == option)
                        {
                            image.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    reinspectionViews.put(option, reinspectionView);
                    rightContent.addView(reinspectionView);
                }

                for (final ItemReinspectionOption option : reinspectionViews.keySet())
                {
                    View reinspectionView = reinspectionViews.get(option);

                    reinspectionView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ImageView image = (ImageView) view.findViewById(ViewIds.image);

                            if (image.getVisibility() == View.VISIBLE)
                            {
                                for (ListField filter : getRows())
                                {
                                    if (filter.getType() == FieldType.INSPECTIONITEM_REINSPECTION)
                                    {
                                        InspectionItemReinspectionFilter entry = (InspectionItemReinspectionFilter) filter;
                                        if (entry.getOption() == option)
                                        {
                                            getRows().remove(entry);
                                            break;
                                        }
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                getRows().add(new InspectionItemReinspectionFilter(option));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateResetButton(FieldType.INSPECTIONITEM_REINSPECTION);
                            drawerHelper.refetchListFrom("Filter Submenu " + FieldType.INSPECTIONITEM_REINSPECTION, null);
                        }
                    });
                }
            }
            break;

            // Offers one row per date bound. Both bounds are stored in a single report-date
            // filter, and each row's label shows that filter's current value for its bound.
            case INSPECTIONITEM_REPORT_DATE:
            {
                for (final ItemReportDateBound bound : ItemReportDateBound.values())
                {
                    View dateView = View.inflate(this, LayoutIds.drawer_item_right_entry_date, null);

                    TouchFeedback.addBackgroundColorFeedback(dateView, ColorIds.gray4);

                    TextView txt = (TextView) dateView.findViewById(ViewIds.title);
                    txt.setText(bound.getLabelResource());

                    final TextView text = (TextView) dateView.findViewById(ViewIds.text);

                    // Only the first report-date filter in the rows is read, because the outer
                    // break stops the search at it.
                    for (ListField filter : getRows())
                    {
                        if (filter.getType() == FieldType.INSPECTIONITEM_REPORT_DATE)
                        {
                            InspectionItemReportDateFilter entry = (InspectionItemReportDateFilter) filter;

                            switch (bound)
                            {
                                case FROM:
                                {
                                    if (entry.getFrom() != null)
                                        text.setText(DateFormats.formatDate(entry.getFrom()));
                                }
                                break;
                                case UNTIL:
                                {
                                    if (entry.getUntil() != null)
                                        text.setText(DateFormats.formatDate(entry.getUntil()));
                                }
                                break;
                            }
                            break;
                        }
                    }

                    dateView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Opens a date dialog for this bound, prefilled from the existing
                            // filter. The time picker is hidden, so only the day chosen counts.
                            AlertDialog.Builder alert = new AlertDialog.Builder(Inspection_Activity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(LayoutIds.dialog_dateandtime, null);
                            alert.setView(dialogView);

                            final TimePicker timePicker = (TimePicker) dialogView.findViewById(ViewIds.timePicker1);
                            timePicker.setVisibility(View.GONE);
                            final DatePicker datePicker = (DatePicker) dialogView.findViewById(ViewIds.datePicker1);

                            timePicker.setIs24HourView(true);

                            Date existingDate = null;

                            for (ListField filter : getRows())
                            {
                                if (filter.getType() == FieldType.INSPECTIONITEM_REPORT_DATE)
                                {
                                    InspectionItemReportDateFilter entry = (InspectionItemReportDateFilter) filter;

                                    switch (bound)
                                    {
                                        case FROM:
                                            existingDate = entry.getFrom();
                                        break;
                                        case UNTIL:
                                            existingDate = entry.getUntil();
                                            break;
                                    }
                                    break;
                                }
                            }

                            // The calendar fields are copied into the pickers. Calendar.MONTH and
                            // DatePicker both count months from zero, so no offset is needed.
                            if (existingDate != null)
                            {
                                try
                                {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(existingDate);

                                    timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                                    timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

                                    int year = calendar.get(Calendar.YEAR);
                                    int month = calendar.get(Calendar.MONTH);
                                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                                    datePicker.updateDate(year, month, day);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    getLogger().info("Picked RAW date/time: " + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour() + " - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear() + " - " + datePicker.getMonth());

                                    Date pickedDate = null;

                                    // The chosen day becomes a whole-day bound. FROM is set to
                                    // 00:00 and UNTIL to 23:59, so a range that starts and ends on
                                    // the same day includes items reported at any time that day.
                                    switch (bound)
                                    {
                                        case FROM:
                                            pickedDate = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();
                                            break;
                                        case UNTIL:
                                            pickedDate = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59).getTime();
                                            break;
                                    }

                                    // Updates the first report-date filter if there is one;
                                    // otherwise it adds a new filter with only this bound set and
                                    // the other null.
                                    boolean handled = false;

                                    for (ListField filter : getRows())
                                    {
                                        if (filter.getType() == FieldType.INSPECTIONITEM_REPORT_DATE)
                                        {
                                            InspectionItemReportDateFilter entry = (InspectionItemReportDateFilter) filter;

                                            switch (bound)
                                            {
                                                case FROM:
                                                    entry.setFrom(pickedDate);
                                                    break;
                                                case UNTIL:
                                                    entry.setUntil(pickedDate);
                                                    break;
                                            }

                                            handled = true;
                                            break;
                                        }
                                    }

                                    if (handled == false)
                                    {
                                        switch (bound)
                                        {
                                            case FROM:
                                            {
                                                InspectionItemReportDateFilter filter = new InspectionItemReportDateFilter(pickedDate, null);
                                                getRows().add(filter);
                                            }
                                            break;
                                            case UNTIL:
                                            {
                                                InspectionItemReportDateFilter filter = new InspectionItemReportDateFilter(null, pickedDate);
                                                getRows().add(filter);
                                            }
                                            break;
                                        }
                                    }

                                    // The row label uses the long date format after a pick, while
                                    // the initial label built above uses formatDate.
                                    text.setText(DateFormats.formatLongDate(pickedDate));

                                    updateResetButton(FieldType.INSPECTIONITEM_REPORT_DATE);
                                    drawerHelper.refetchListFrom("Filter Submenu " + FieldType.INSPECTIONITEM_REPORT_DATE, null);
                                }
                            });

                            alert.setNegativeButton(android.R.string.cancel, null);

                            alert.show();
                        }
                    });

                    rightContent.addView(dateView);
                }
            }
            break;
        }
    }

    /**
     * The menu built by the base class is adjusted through prepareMenu, so the add menu follows
     * the same per-tab rules as the options menu.
     */
    @Override
    public Menu showAddMenu(RunnableRegistry registry, View button)
    {
        Menu subMenu = super.showAddMenu(registry, button);

        prepareMenu(subMenu);

        return subMenu;
    }

    /**
     * Shows or hides items by the current pager page. The list handler adjusts the action bar
     * first. Code and NFC search are hidden by default and shown again only on the element tab.
     * Multi-select depends on the app allowing it, and sort/filter only appears in local mode,
     * matching the drawer unlock rule.
     */
    @Override
    protected void prepareMenu(Menu menu)
    {
        if (drawerHelper != null)
        {
            drawerHelper.prepareActionBar(menu);
        }

        MenuItem search = menu.findItem(ViewIds.menu_search);
        MenuItem select = menu.findItem(ViewIds.menu_multipleselect);
        MenuItem filter = menu.findItem(ViewIds.menu_sort_filter);

        MenuItem search_by_code = menu.findItem(ViewIds.menu_find_inspectionitem);

        MenuItem search_by_nfc = menu.findItem(ViewIds.search_by_nfc);

        if (search_by_nfc != null)
        {
            search_by_nfc.setEnabled(false).setVisible(false);
        }

        if (search_by_code != null)
        {
            search_by_code.setEnabled(false).setVisible(false);
        }

        if (viewPager.getCurrentItem() == 0)
        {
            if (select != null)
                select.setEnabled(false).setVisible(false);

            if (filter != null)
                filter.setEnabled(false).setVisible(false);

            if (search != null)
                search.setEnabled(false).setVisible(false);
        }
        else if (viewPager.getCurrentItem() == 1)
        {
            if (select != null)
            {
                if (CheckListApp.getInstanceOrFail().canMultiSelect() == true)
                {
                    select.setEnabled(true).setVisible(true);
                }
                else
                {
                    select.setEnabled(false).setVisible(false);
                }
            }

            if (filter != null)
            {
                if (CheckListApp.getInstanceOrFail().isLocal() == true)
                {
                    filter.setEnabled(true).setVisible(true);
                }
                else
                {
                    filter.setEnabled(false).setVisible(false);
                }
            }

            if (search != null)
                search.setEnabled(true).setVisible(true);

            if (search_by_nfc != null)
                search_by_nfc.setEnabled(true).setVisible(true);

            if (search_by_code != null)
                search_by_code.setEnabled(true).setVisible(true);


            // On the element tab the list handler adjusts the menu a second time, after the
            // visibility changes above.
            if (drawerHelper != null)
            {
                drawerHelper.prepareActionBar(menu);
            }
        }
        else if (viewPager.getCurrentItem() == 2)
        {
            if (select != null)
                select.setEnabled(false).setVisible(false);

            if (filter != null)
                filter.setEnabled(false).setVisible(false);

            if (search != null)
                search.setEnabled(false).setVisible(false);
        }

        // The sitemap item is hidden in landscape and shown in portrait.
        MenuItem sitemap = menu.findItem(ViewIds.menu_sitemap);
        if (sitemap != null)
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                sitemap.setVisible(false);
            }
            else
            {
                sitemap.setVisible(true);
            }
        }
    }

    /**
     * The item ids are tested with separate ifs, not else-if, so more than one branch can run for
     * one item. Delete returns before the list handler sees it; every other item, including
     * sort/filter and multi-select, is also passed to the handler.
     */
    @Override
    protected void handleMenuItem(MenuItem item)
    {
        // The code read over NFC goes to the delayed list search.
        if (item.getItemId() == ViewIds.search_by_nfc)
        {
            NfcHelper.showNfcDialog(getActivity(), code ->
            {
                getLogger().debug("Code search: " + code);
                postErrorMessage(code);
            });

        }

        if (item.getItemId() == ViewIds.menu_navigation)
        {
            Intent intent = new Intent(getActivity(), Inspections_ListActivity.class);
            startActivity(intent);
        }

        if(item.getItemId() == ViewIds.menu_delete)
        {
            return;
        }

        item.getItemId();

        // Sort/filter toggles the right drawer open or closed.
        if (item.getItemId() == ViewIds.menu_sort_filter)
        {
            if (getDrawerLayout().isDrawerOpen(5))
                getDrawerLayout().closeDrawer(5);
            else
                getDrawerLayout().openDrawer(5);
        }

        if (drawerHelper != null)
            drawerHelper.onMenuItemAction(item);

        // Multi-select closes the drawer after the list handler has handled the item.
        if (item.getItemId() == ViewIds.menu_multipleselect)
        {
            getDrawerLayout().closeDrawer(5);
        }

        // The overflow popup routes its clicks back through onOptionsItemSelected. After show,
        // onPrepareOptionsMenu is run on the popup's menu so it follows the same visibility rules.
        if (item.getItemId() == ViewIds.overflow)
        {
            PopupMenu popup = new PopupMenu(Inspection_Activity.this, findViewById(ViewIds.overflow));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    getLogger().debug("Clicked: " + item);
                    onOptionsItemSelected(item);
                    return false;
                }
            });

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(MenuIds.popup_pruefung, popup.getMenu());

            popup.show();

            onPrepareOptionsMenu(popup.getMenu());
        }

        // Searches this inspection for item lists whose code matches a scanned QR code. It opens
        // the only match directly, or offers a chooser when there are several.
        if (item.getItemId() == ViewIds.menu_find_inspectionitem)
        {
            QrScanner.startQrScan(getActivity(), new StringCallback()
            {
                @Override
                public void onValue(String qrData)
                {
                    if (qrData == null)
                    {
                        Toast.makeText(getActivity(), getResources().getString(StringResources.search_from_code_scanner_empty_code), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An invalid character only triggers a short toast; the search continues with
                    // the sanitized text. A code that is blank after sanitizing stops with its own
                    // toast.
                    Pair<String, Boolean> sanity = StringUtils.sanitizeForXml(qrData, false);
                    if (sanity.second == false)
                    {
                        try
                        {
                            Toast.makeText(getActivity(), StringResources.invalid_char_in_scanned_code, Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    final String code = sanity.first;

                    if (StringUtils.isBlank(code))
                    {
                        Toast.makeText(getActivity(), getResources().getString(StringResources.search_from_code_scanner_empty_code), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Filled inside the task and read in the result callback, which is why it is a
                    // final list shared by both.
                    final ArrayList<InspectionList> listsByCode = new ArrayList<>();

                    startTaskById(StringResources.pruefobjekt_suchen, new LoggerFilter()
                    {
                        @Override
                        public boolean accept(Configurable cfg)
                        {
                            // The list is cleared at the start, so running the filter again never
                            // duplicates matches. The search uses a fresh database read of this
                            // inspection and compares codes with a null-safe equality check.
                            listsByCode.clear();

                            ArrayList<InspectionItem> items = new ArrayList<>(getAssessmentDb().getInspection(inspection.GetId()).GetInspectionItems());

                            for (InspectionItem item : items)
                            {
                                for (InspectionList list : item.GetInspectionLists())
                                {
                                    if (StringUtils.areEqualNullSafe(list.GetCode(), code) == true)
                                    {
                                        listsByCode.add(list);
                                    }
                                }
                            }

                            return true;
                        }

                    }, new TaskCallback()
                    {
                        @Override
                        public void onResult(Object result)
                        {
                            // With no match the user is told the code was not found.
                            if (listsByCode.size() <= 0)
                            {
                                Toast.makeText(getActivity(), getResources().getString(StringResources.search_from_code_scanner_no_item_found) + " " + code, Toast.LENGTH_LONG).show();
                                return;
                            }

                            // A single match is checked step by step: the list itself, its
                            // reloaded copy, its parent, the parent item and that item's
                            // inspection. A numbered error toast names the first missing link, and
                            // only a full chain opens the list.
                            if (listsByCode.size() == 1)
                            {
                                DbObject list = listsByCode.get(0);
                                if (list == null)
                                {
                                    Toast.makeText(getActivity(), "Error 1: " + getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                                    getLogger().debug("Found null inspectionlist for code " + code);
                                    return;
                                }

                                InspectionList inList = getAssessmentDb().getInspectionList(list.GetId());

                                if (inList == null)
                                {
                                    Toast.makeText(getActivity(), "Error 2: " + getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                                    getLogger().debug("Found null inspectionlist from id for code " + code);
                                    return;
                                }

                                if (inList.GetParent() == null)
                                {
                                    Toast.makeText(getActivity(), "Error 3: " + getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                                    getLogger().debug("Found inspectionlist for code " + code + " but inspection list has no parent");
                                    return;
                                }

                                InspectionItem inspectionItem = getAssessmentDb().getInspectionItem(inList.GetParent().GetId());

                                if (inspectionItem == null)
                                {
                                    Toast.makeText(getActivity(), "Error 4: " + getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                                    getLogger().debug("Found null inspectionitem from inspection list for code " + code);
                                    return;
                                }

                                if (inspectionItem.GetInspection() == null)
                                {
                                    Toast.makeText(getActivity(), "Error 5: " + getResources().getString(StringResources.search_from_code_scanner_no_item_found) + code, Toast.LENGTH_LONG).show();
                                    getLogger().debug("Found null inspection from inspection item for code " + code);
                                    return;
                                }

                                ActivityNavigator.openInspectionList(getActivity(), inList, true);
                                return;
                            }

                            // With several matches a chooser is shown, scoped to this inspection's
                            // id. The callback ignores null or non-list choices.
                            final SearchDialogBuilder tmpBuilder = new SearchDialogBuilder();
                            tmpBuilder.show2(listsByCode, true, inspection.GetId(), new ItemCallback()
                            {
                                @Override
                                public void onItem(Item item)
                                {
                                    if (item == null)
                                    {
                                        return;
                                    }

                                    if ((item instanceof InspectionList) == false)
                                    {
                                        return;
                                    }

                                    InspectionList list = (InspectionList) item;

                                    // An unlicensed list is not opened. The dialog shows the
                                    // package and offers a path to extend the license.
                                    if (list.UserHasValidLicense() == false)
                                    {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                        alert.setTitle(StringResources.license);

                                        alert.setMessage(getResources().getString(StringResources.no_license_for_this_app_content) + "\n\n" + list.GetPackage());
                                        alert.setNegativeButton(StringResources.close, null);

                                        alert.setPositiveButton(StringResources.extend_license, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1)
                                            {
                                                LicenseContactHelper.openLicenseContact(getActivity(), LicenseContactHelper.LicenseSource.INSPECTION_LIST_SEARCH);
                                            }
                                        });

                                        alert.show();
                                        return;
                                    }

                                    try
                                    {
                                        if (tmpBuilder != null)
                                        {
                                            tmpBuilder.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                    // A list belonging to another inspection, or with no
                                    // inspection found, opens through openInspectionWithList.
                                    Inspection correspondingInspection = list.TryGetCorrespondingInspection();

                                    if (correspondingInspection != null && UuidUtils.uuidEquals(correspondingInspection.GetId(),  inspection.GetId()) == true)
                                    {
                                        // same inspection as the one shown here: open only the list
                                        ActivityNavigator.openInspectionList(getActivity(), list, true);
                                    }
                                    else
                                    {
                                        ActivityNavigator.openInspectionWithList(getActivity(), correspondingInspection, list);
                                    }
                                }
                            }, getActivity());
                        }

                        @Override
                        public void onCancelled(Configurable cfg)
                        {
                        }
                    }, false, true, true, null);
                }
            });
        }
    }

    /**
     * Creates one DefaultTabFragment per page type and keeps it in a map. getBinding and
     * notifyDataSetChanged therefore always reach the same fragment instances that the pager
     * shows.
     */
    public class InspectionPagerAdapter extends FragmentPagerAdapter
    {
        private HashMap<PageType, TabFragment> fragments = new HashMap<>();

        public InspectionPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the cached fragment when one exists, so its arguments are built only on the
            // first request for that page.
            if (fragments.containsKey(tabs.get(position)) == true)
            {
                return (Fragment) fragments.get(tabs.get(position));
            }

            // A new fragment's arguments carry the encoded inspection and the page type, which
            // tells the fragment which tab to render.
            Fragment frag = new DefaultTabFragment();

            Bundle b = new Bundle();
            inspection.EncodeInto(b);

            tabs.get(position).putInto(b);
            frag.setArguments(b);

            ((HashMap) fragments).put(tabs.get(position), frag);

            return frag;
        }

        /**
         * Besides the pager's own refresh, each cached fragment's adapter is told its data
         * changed. Failures are printed per fragment, so one error does not stop the rest.
         */
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();

            for (PageType frag : fragments.keySet())
            {
                if (fragments.get(frag).getAdapter() != null)
                {
                    try
                    {
                        fragments.get(frag).getAdapter().notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Titles follow the fixed tab positions 0 to 2. Any other position returns "UNKNOWN! "
         * followed by the number.
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getResources().getString(StringResources.pruefung_tab_1);

                case 1:
                    return getResources().getString(StringResources.pruefung_tab_2);

                case 2:
                    return getResources().getString(StringResources.pruefung_tab_3);
            }

            return "UNKNOWN! " + position;
        }
    }
}
