/*
 * Shows one inspection item as a three-tab pager: an info page, an elements page listing the
 * inspection lists that belong to the item, and a closing page. The right-hand drawer holds sort
 * and filter controls for the elements page. The GenericListHandler in sidebarHelper drives that
 * list and calls back into this activity for the items (getItems), the filter rows (getRows), the
 * sort mode (getSortMode) and the drawer's title view. The sort mode lives in sortOrder and the
 * filters in the shared filters list; the drawer handlers change them and then ask sidebarHelper
 * to refetch. The activity also handles the sign and sign-photo capture for the item, and a
 * one-shot help overlay that points at the tabs.
 */
package com.dravanex.checklist.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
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

import app.core.CheckListApp;
import app.dialogs.Action;
import app.dialogs.Item;
import app.dialogs.SignDialogFragment;
import app.dialogs.SignDialogListener;
import app.dialogs.SortHelper;
import app.dialogs.SortDialog;
import app.pages.PageFragment;
import app.pages.PageType;
import app.pages.PageView;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui.bindings.FileSink;
import app.ui.bindings.SettableImageSource;
import app.ui.selection.SelectionHost;

import com.google.android.material.tabs.TabLayout;
import com.dravanex.checklist.activities.base.BaseActionbarActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseRightNavActivity;
import com.dravanex.checklist.custom_views.DisablableViewPager;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.TypeHelper;
import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.InspectionTreeController;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TimingLogger;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.export.GenericListHandler;
import com.dravanex.checklist.helper.export.ListScreen;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PathUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.help.HelpElement;
import com.dravanex.checklist.helper.help.HelpOverlay;
import com.dravanex.checklist.helper.sorting.InspectionListCreationDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionListLastInspectionDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionListNextInspectionDateFilter;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.ListField.FieldType;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Besides being the screen, the activity serves as the list source, the sign-dialog listener, the
 * status listener and the selection host. Most of those roles are answered either by the fields
 * below or by fixed values near the end of the class.
 */
public class InspectionItem_Activity extends BaseRightNavActivity implements PopupMenu.OnMenuItemClickListener, SignDialogListener, ListScreen, ChecklistSource, StatusListener, Action, SelectionHost {

	/**
	 * Created as the last step of onCreate, so it is null before that; getStore, onAction and
	 * onConfigurationChanged read it.
	 */
	private InspectionTreeController actionHelper;

	/**
	 * Returns the tree manager held by actionHelper, or null while actionHelper has not been
	 * created yet.
	 */
	@Override
	public InspectionTreeHelper getStore() {
		if(actionHelper != null) {
			return actionHelper.getTreeManager();
		}
		return null;
	}

	/**
	 * Goes through TabsAdapter.notifyDataSetChanged, which refreshes the pager and the list
	 * adapter of every page built so far. onActivityResult calls this after every result.
	 */
	@Override
	public void onAfterCapture() {
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.activity_pruefobjekt;
	}

	/**
	 * Decoded from the intent extras at the start of onCreate and refreshed from the database in
	 * onResume and getItems. When it is null or has been deleted, the queued onResume task
	 * finishes the activity.
	 */
	private InspectionItem inspectionItem;

	/**
	 * When the app reports isActive, the app supplies the label. Otherwise the result is null if
	 * there is no item or if the code and title joined with " - " are blank; in every other case
	 * it is the "pruefung" string, a slash, and the name of the item's type. So a subtitle only
	 * appears when the item has a code or title.
	 */
	@Override
	public String getActionbarSubtitle() {
		if(CheckListApp.getInstance().isActive()) {
			return CheckListApp.getInstance().itemLabel(inspectionItem, this);
		}
		if(inspectionItem ==null || StringUtils.isBlank(StringUtils.joinStrings(" - ", new String[]{inspectionItem.GetCode(), inspectionItem.GetTitle()}))) {
			return null;
		}
		return getResources().getString(StringResources.pruefung) + "/" + getResources().getString(TypeHelper.GetName(inspectionItem));
	}

	/**
	 * When the app reports isShown, the app's item subtitle becomes the title. Otherwise the title
	 * is the code and title joined with " - ". If that joined text is blank, the title is the
	 * "pruefung"/type-name path instead.
	 */
	@Override
	public String getActionbarTitle() {
		// When the code and title are blank, this falls back to the same type path that getActionbarSubtitle
		// returns.
		if(CheckListApp.getInstance().isShown()) {
			return CheckListApp.getInstance().itemSubtitle(inspectionItem, this);
		}
		if(inspectionItem == null) {
			return null;
		}
		String s = StringUtils.joinStrings(" - ", new String[]{inspectionItem.GetCode(), inspectionItem.GetTitle()});
		if(StringUtils.isBlank(s)) {
			return getResources().getString(StringResources.pruefung) + "/" + getResources().getString(TypeHelper.GetName(inspectionItem));
		}
		return s;
	}

	/**
	 * Built only on the first selection of tab 1, so it is null until the elements tab has been
	 * shown. Every use below checks for null except the refetch calls in the drawer click
	 * handlers.
	 */
	private GenericListHandler sidebarHelper;
	/**
	 * Each position in this list picks which page the TabsAdapter builds for that tab.
	 */
	private ArrayList<PageType> tabTypes;
	/**
	 * Holds the page cache that getBinding and onAction read through pagerAdapter.getItem(1) and
	 * pagerAdapter.fragments.
	 */
	private TabsAdapter pagerAdapter;
	private DisablableViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * Filter rows applied to the elements list. getRows creates this list lazily, and the filter
	 * reset replaces it with a new empty list.
	 */
	private ArrayList<ListField> filters;

	/**
	 * Taken from the app when the activity object is constructed. Clicking a sort row in the
	 * drawer replaces it or flips its direction.
	 */
	private SortMode sortOrder = CheckListApp.getInstance().getDetails();

	@Override
	protected int getOptionsMenuId() {
	    return MenuIds.menu_regal;
	}

	/**
	 * The view is looked up again on every call rather than being cached.
	 */
	@Override
	public DrawerLayout getDrawerLayout() {
		return (DrawerLayout) findViewById(ViewIds.drawer_layout);
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The item is decoded before super.onCreate, so overrides that read this field, such as
		// getActionbarSubtitle, getActionbarTitle and getTemplate, already see it if they are reached during base
		// setup.
		inspectionItem = InspectionItem.DecodeFrom(getIntent().getExtras(), getAssessmentDb());

	    super.onCreate(savedInstanceState);

	    // Switches off the database object caches for lists, sections, points and items. The
	    // queued onResume task switches off the first three again before it refreshes the item.
	    this.getAssessmentDb().setInspectionListObjectCache(false);
	    this.getAssessmentDb().setInspectionSectionObjectCache(false);
	    this.getAssessmentDb().setInspectionPointObjectCache(false);
	    this.getAssessmentDb().setInspectionItemObjectCache(false);

	    // This runs on every onCreate, including after a recreation, so the entry is appended
	    // again each time.
	    SortHelper.entries.add(SortDialog.Entry.INSPECTIONITEM);

        // The order of this list is relied on everywhere by position. Index 1 must stay ELEMENTS
        // for onTabSelected, prepareMenu and getBinding. Indices 0 to 2 also pick the titles in
        // TabsAdapter.getPageTitle(int) and the help ids in onStart2.
        tabTypes = new ArrayList<>();
        tabTypes.add(PageType.INFO);
        tabTypes.add(PageType.ELEMENTS);
        tabTypes.add(PageType.ABSCHLUSS);

        // Also repeated in the onResume task after the item has been refreshed.
        PhotoHelper.notifyAttachments(inspectionItem);

	    tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);
        viewPager = (DisablableViewPager) findViewById(ViewIds.pager);
        // The adapter and the tabTypes list must both exist before setupWithViewPager, which asks
        // the adapter for the count and the titles.
        pagerAdapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Lock mode 1 is DrawerLayout's locked-closed mode. The right drawer stays shut until the
        // elements tab is selected while filtering is enabled, which sets mode 0 (unlocked).
        getDrawerLayout().setDrawerLockMode(1, Gravity.RIGHT);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with the tab. invalidateOptionsMenu then makes
                // prepareMenu run again for the new page, and the help overlay and soft keyboard
                // are dismissed.
                viewPager.setCurrentItem(tab.getPosition());
                invalidateOptionsMenu();
                hideHelpLayer();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(tabLayout.getWindowToken(), 0);

                // Leaving a tab while the list is in edit mode ends that mode by clicking the
                // elements page's own bottom-bar close button, so the list's normal close path
                // runs.
                if (sidebarHelper != null && sidebarHelper.isInEditMode()) {
                    getBinding().getBottomBar().findViewById(ViewIds.bottom_close_btn).performClick();
                }

                // Position 1 is ELEMENTS in tabTypes. The list handler is built here on first use
                // and given init followed by onResume, because the activity's own onResume has
                // already run by then.
                if(tab.getPosition() == 1) {
                    if (sidebarHelper == null) {
                        sidebarHelper = new GenericListHandler(InspectionItem_Activity.this);
                        sidebarHelper.init();
                        sidebarHelper.onResume();
                    }

                    // Opening the drawer is allowed only when filtering is enabled; otherwise it
                    // stays in the locked-closed state set in onCreate.
                    if (CheckListApp.getInstance().isFilterEnabled()) {
                        getDrawerLayout().setDrawerLockMode(0, Gravity.RIGHT);
                    }
                } else {
                    // The drawer is closed before being locked again, so it is not left open over
                    // the info or closing page.
                    getDrawerLayout().closeDrawer(Gravity.RIGHT);
                    getDrawerLayout().setDrawerLockMode(1, Gravity.RIGHT);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Keeps one page on each side of the current page alive. With three tabs, all three pages
        // stay alive while the middle tab is shown.
        viewPager.setOffscreenPageLimit(1);

        // In the app's "new" mode the user cannot swipe and the tab strip is hidden. The onResume
        // task then moves the pager to the page index that the app supplies.
        if(CheckListApp.getInstance().isNew()) {
            viewPager.setPagingEnabled(false);
            tabLayout.setVisibility(View.GONE);
        }

        actionHelper = new InspectionTreeController(this);
    }

    /**
     * Only the list is refetched; inspectionItem is not decoded again from the new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(sidebarHelper != null) {
            sidebarHelper.refreshList(null);
        }
    }

    @Override
    public void onResume() {
        // The reload is queued with putActionAfterLastTask, so it runs after any work already
        // queued in RunnableAsyncTask, not straight away.
        super.onResume();

        RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
            @Override
            public void run() {
                getAssessmentDb().setInspectionListObjectCache(false);
                getAssessmentDb().setInspectionSectionObjectCache(false);
                getAssessmentDb().setInspectionPointObjectCache(false);

                // The item is refreshed before the existence check so that the pages and the list
                // handler below see current data.
                getAssessmentDb().refreshInspectionItem(inspectionItem, true);

                //Activity auf jeden Fall beenden, sollte das InspectionItem gelöscht worden sein
                if(inspectionItem == null || getAssessmentDb().getInspectionItemById(inspectionItem.GetId()) == null) {
                    finish();
                    return;
                }

                PhotoHelper.notifyAttachments(inspectionItem);

                // Refreshes every page that has been built, so data edited on another screen shows
                // up when returning here.
                pagerAdapter.notifyDataSetChanged();

                if(sidebarHelper != null) {
                    sidebarHelper.onResume();
                }

                if(CheckListApp.getInstance().isNew()) {
                    viewPager.setCurrentItem(CheckListApp.getInstance().getIndex());
                }

            }
        }, "InspectionItem_Activity onResume on GenLH", true);

    }

    @Override
    public void onBackPressed() {
        // The list handler gets the first chance at the back key, for example to leave a mode it
        // is in. The activity only goes back when there is no handler or the handler returns
        // false.
        if (sidebarHelper == null || !sidebarHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after every result, whatever the request or result code, so a returned capture
        // shows up in the pages.
        onAfterCapture();
    }

    /**
     * The template handed to the list machinery is the item itself.
     */
    @Override
    public Item getTemplate() {
        return inspectionItem;
    }

	/**
	 * Refreshes the item from the database first, then returns every inspection list that belongs
	 * to it as generic list items. Filtering and sorting by getRows and getSortMode are not
	 * applied here.
	 */
	@Override
    public List<IGenericListItem> getItems() {
	    getLogger().info("RefreshInspectionItem from GetList");
		getAssessmentDb().refreshInspectionItem(inspectionItem, true);

		List<IGenericListItem> result = new ArrayList<>();

		TimingLogger.logElapsed("GetList Start");

        result.addAll(this.getAssessmentDb().getInspectionListsForItem(inspectionItem));

		TimingLogger.logElapsed("GetList Finished " + result.size());

		return result;
	}

	@Override
	public void initContent() {
        // Rebuilding the main drawer content always leaves the submenu state.
        submenuOpen = false;

        LinearLayout topLayout = getRightContentLayout();
        // All previous content, either an earlier main view or a submenu, is removed before the
        // sort header, the sort rows and the filter section are added again.
        topLayout.removeAllViews();

        View topView = View.inflate(this, LayoutIds.drawer_item_right_header, null);
        ((TextView)topView.findViewById(ViewIds.text)).setText(getResources().getString(StringResources.sort));
        topLayout.addView(topView);

        // Maps each sort mode to its row so that a click can reset every other row. The order of
        // the HashMap does not affect the display order, which comes from the first loop.
        final HashMap<SortMode, View> sortViews = new HashMap<>();

        for(final SortMode sort : SortMode.getAllSortModes(InspectionItem_Activity.this)) {
            View sortView = View.inflate(this, LayoutIds.drawer_item_right_entry_sort, null);
            TouchFeedback.addBackgroundColorFeedback(sortView, ColorIds.gray4);

            final TextView textView = (TextView) sortView.findViewById(ViewIds.text);
            textView.setText(sort.getDisplayName(this));

            final ImageView imageView = (ImageView) sortView.findViewById(ViewIds.image);
            // Modes are matched by id, not by identity. The active mode is shown in the primary
            // colour with an up arrow when ascending and a down arrow when descending; the other
            // modes hide the arrow but keep its space.
            if(sortOrder != null && sortOrder.getId() == sort.getId())
            {
                textView.setTextColor(getResources().getColor(ColorIds.primary));
                if(sortOrder.isAscending()) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_arrow_up));
                } else {
                    imageView.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_arrow_down));
                }
                imageView.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(getResources().getColor(ColorIds.black));
                imageView.setVisibility(View.INVISIBLE);
            }

            sortViews.put(sort, sortView);

            topLayout.addView(sortView);
        }

        // Listeners are attached in a second pass because each handler needs the complete map to
        // clear the other rows.
        for(final SortMode sort : sortViews.keySet()) {
            final View sortView = sortViews.get(sort);

            sortView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the highlight and arrow on every row, including the clicked one,
                    // before the clicked row is highlighted again.
                    for(SortMode sort2 : sortViews.keySet()) {
                        View sortView2 = sortViews.get(sort2);
                        sortView2.findViewById(ViewIds.image).setVisibility(View.INVISIBLE);
                        ((TextView)sortView2.findViewById(ViewIds.text)).setTextColor(getResources().getColor(ColorIds.black));
                    }

                    final ImageView imageView = (ImageView) sortView.findViewById(ViewIds.image);
                    final TextView textView = (TextView) sortView.findViewById(ViewIds.text);
                    textView.setTextColor(getResources().getColor(ColorIds.primary));

                    // Clicking the active mode only flips its direction. Clicking another mode
                    // first lines up its direction: a normal mode takes the current direction, and
                    // an inverted mode takes the opposite one. For example, if the current mode is
                    // ascending and the clicked normal mode is descending, it is toggled to
                    // ascending. If the clicked inverted mode is ascending, it is toggled to
                    // descending.
                    if(getSortMode().getId() == sort.getId()) {
                        getSortMode().toggleDirection();
                    } else {
                        if((sort.isAscending() != getSortMode().isAscending() && !sort.isInverted()) || (sort.isAscending() == getSortMode().isAscending() && sort.isInverted())) {
                            sort.toggleDirection();
                        }
                        // sortOrder is reassigned before the arrow below is drawn, so getSortMode()
                        // from here on returns the clicked mode and the arrow shows its direction.
                        sortOrder = sort;
                    }

                    if(getSortMode().isAscending()) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_arrow_up));
                    } else {
                        imageView.setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_arrow_down));
                    }
                    imageView.setVisibility(View.VISIBLE);

                    // The new sort mode's text form appears in the refetch label; the list handler
                    // then reloads using getSortMode.
                    sidebarHelper.refetchListFrom("Sort by " + sortOrder, null);
                }
            });
        }

        // When there are no attribute fields, the filter header and filter rows are left out
        // altogether.
        final ArrayList<ListField.FieldType> fieldTypes = ListField.FieldType.attributeFields(this);

        if (fieldTypes.size() > 0) {
            // In the main view the filter header shows the filter icon and the count, hides back,
            // and starts with reset invisible. getTitleView later finds this count view.
            View topView2 = View.inflate(this, LayoutIds.drawer_item_right_header_filter, null);
            topView2.findViewById(ViewIds.icon_left).setVisibility(View.VISIBLE);
            ((ImageView)topView2.findViewById(ViewIds.icon_left)).setImageDrawable(ContextCompat.getDrawable(BaseActivity.getInstance(), DrawableIds.ic_menu_filter));
            topView2.findViewById(ViewIds.back).setVisibility(View.GONE);
            topView2.findViewById(ViewIds.count).setVisibility(View.VISIBLE);
            topView2.findViewById(ViewIds.reset).setVisibility(View.INVISIBLE);
            TouchFeedback.addDefaultFadeFeedback(topView2.findViewById(ViewIds.reset));
            ((TextView)topView2.findViewById(ViewIds.text)).setText(getResources().getString(StringResources.filter));
            topLayout.addView(topView2);

            // Makes reset visible when any filter row exists. A click listener is attached to it
            // further down, and only when a filter of one of the listed field types is active.
            updateResetButton(null);

            boolean filterActive = false;
            for(final ListField.FieldType type : fieldTypes) {
                View filterView = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                TouchFeedback.addBackgroundColorFeedback(filterView, ColorIds.gray4);
                ((TextView)filterView.findViewById(ViewIds.text)).setText(getResources().getString(type.getResourceId()));

                ImageView imageView = (ImageView)filterView.findViewById(ViewIds.image);
                imageView.setVisibility(View.INVISIBLE);

                // A filter row shows its marker image when at least one stored filter has that
                // row's field type.
                for(ListField row : getRows()) {
                    if(row.getType() == type) {
                        filterActive = true;
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                filterView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSubmenu(type);
                    }
                });

                topLayout.addView(filterView);
            }

            if(filterActive) {
                topView2.findViewById(ViewIds.reset).setVisibility(View.VISIBLE);
                ((ImageView)topView2.findViewById(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A reset drops all filter rows by replacing the list. The drawer is then
                        // rebuilt, so every marker and the reset button hide, and the list is
                        // refetched.
                        filters = new ArrayList<>();
                        initContent();
                        sidebarHelper.refetchListFrom("Filter Reset", null);
                    }
                });
            }
        }
    }

    @Override
	protected void handleMenuItem(MenuItem item) {
		
		// There is no return after starting the navigation screen, so the navigation item also
		// reaches the list handler below.
		if(item.getItemId() == ViewIds.menu_navigation) {
			Intent myIntent = new Intent(BaseActivity.getInstance(), Inspections_ListActivity.class);
			startActivity(myIntent);
		}
		
		// The delete item stops here and is never passed to the list handler.
		if(item.getItemId() == ViewIds.menu_delete) {
			return;
		}

		if(sidebarHelper != null) {
			sidebarHelper.onMenuItemAction(item);
		}

		// Starting multiple selection closes the right drawer so the list is fully visible.
		if(item.getItemId() == ViewIds.menu_multipleselect) {
			getDrawerLayout().closeDrawer(Gravity.RIGHT);
	    }

        // The overflow popup sends its clicks back through onOptionsItemSelected, so they reach
        // this method again as ordinary menu items.
        if(item.getItemId() == ViewIds.overflow) {
	        PopupMenu popup = new PopupMenu(this, findViewById(ViewIds.overflow));
	        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					onOptionsItemSelected(item);
					return false;
				}
			});
		    MenuInflater inflater = popup.getMenuInflater();
		    inflater.inflate(MenuIds.popup_pruefobjekt, popup.getMenu());

		    popup.show();

            // Runs after show, so the popup's items get the same per-tab visibility that
            // prepareMenu gives the action bar.
            onPrepareOptionsMenu(popup.getMenu());

		}
	}

	public InspectionItem getCurrentInspection() {
		return inspectionItem;
	}

	/** Up opens the inspection screen for this item's inspection. */
	@Override
	public Intent getParentActivityIntent() {
		// The inspection that owns the item is encoded into the extras of the base class's parent
		// intent.
		Bundle extras = new Bundle();
		inspectionItem.GetInspection().EncodeInto(extras);
		return super.getParentActivityIntent().putExtras(extras);
	}

	@Override
	public List<ListField> getRows() {
		// Every filter reader and writer goes through this method, so the list exists from the
		// first call on. The submenu handlers add to it, update it and remove from it in place.
		if(filters == null) {
			filters = new ArrayList<ListField>();
		}
		return filters;
	}

	/**
	 * Set by showSubmenu and cleared by initContent, so it is true only while a filter submenu
	 * fills the drawer.
	 */
	private boolean submenuOpen = false;

	@Override
	public boolean isFiltered() {
		// Reports whether filtering is available at all, meaning at least one attribute field
		// exists, not whether any filter row has been set.
		return ListField.FieldType.attributeFields(this).size() > 0;
	}
	
	public boolean isSubmenuOpen() {
		return submenuOpen;
	}
	
	
	@Override
    public void onStart2() {
        // The help layer is dismissed before a new overlay is scheduled.
        hideHelpLayer();

		// A one-element array is used so the listener can change it. The listener is never
		// removed, and this flag makes only the first layout pass after the call do anything.
		final boolean pending[] = new boolean[]{true};

        getDrawerLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {
            @Override
            public void onGlobalLayout() {
				if(!pending[0]) {
					return;
				}
				pending[0] = false;

    			// The 100 ms delay lets the tab strip settle before the tab positions are read.
    			getDrawerLayout().postDelayed(new Runnable() {
    				
    				@Override
    				public void run() {	        
    			        ArrayList<HelpElement> elements = new ArrayList<HelpElement>();

						int i=0;
    			        // The first three touchables in the tab strip get the ids tab1 to tab3 and
    			        // the hint texts for tabs 1 to 3. Any further touchable keeps its own id
    			        // and gets an empty text. Every element uses the top-centred arrow.
    			        for (View touchable : tabLayout.getTouchables()) {
							if(i==0) {
								touchable.setId(ViewIds.tab1);
							}
							if(i==1) {
								touchable.setId(ViewIds.tab2);
							}
							if(i==2) {
								touchable.setId(ViewIds.tab3);
							}
							HelpElement.ArrowPosition pos = HelpElement.ArrowPosition.ARROWTOP_ALIGNCENTER;
							String text = "";
							if(i == 0) {
								pos = HelpElement.ArrowPosition.ARROWTOP_ALIGNCENTER;
								text = getResources().getString(StringResources.regal_hint_tab1);
							}
							if(i == 1) {
								pos = HelpElement.ArrowPosition.ARROWTOP_ALIGNCENTER;
								text = getResources().getString(StringResources.regal_hint_tab2);
							}
							if(i == 2) {
								pos = HelpElement.ArrowPosition.ARROWTOP_ALIGNCENTER;
								text = getResources().getString(StringResources.regal_hint_tab3);
							}

							HelpElement helpElement = new HelpElement(pos, touchable.getId(), text, null, 2);
							int[] xy = new int[2];
	    			        touchable.getLocationOnScreen(xy);
							// The x coordinate is passed on as read and the y coordinate is
							// halved; a tab at (120, 300) on screen is given (120, 150).
							helpElement.setScreenPosition(xy[0], xy[1] / 2);
							i++;
	    			        elements.add(helpElement);
    					}

    					HelpOverlay.showHelp(elements, InspectionItem_Activity.this, false, true, false);
    				}
    			}, 100);
            }
        });
    }
	
	@Override
	protected void prepareMenu(Menu menu) {
  		// Either item may be missing from the inflated menu, so each one is checked for null
  		// before use.
  		MenuItem multiselect = menu.findItem(ViewIds.menu_multipleselect);
  		MenuItem filter = menu.findItem(ViewIds.menu_sort_filter);
  		
	    // On the info page (0) and the closing page (2), multiple selection and sort/filter are
	    // hidden and disabled. On the elements page (1) multiple selection is shown, sort/filter
	    // follows the app's filter switch, and the list handler adjusts the rest of the bar.
	    if(viewPager.getCurrentItem() == 0)
	    {
	    	if(multiselect != null) {
	    		multiselect.setEnabled(false).setVisible(false);
	    	}
	    	if(filter != null) {
	    		filter.setEnabled(false).setVisible(false);
	    	}
	    }
	    else if(viewPager.getCurrentItem() == 1)
	    {
	    	if(multiselect != null) {
	    		multiselect.setEnabled(true).setVisible(true); 	
	    	}
	    	if(filter != null) {
	    		if(CheckListApp.getInstance().isFilterEnabled()) {
	    			filter.setEnabled(true).setVisible(true);
	    		} else {
	    			filter.setEnabled(false).setVisible(false);
	    		}
	    	}
	    	if(sidebarHelper != null) {
	    		sidebarHelper.prepareActionBar(menu);
	    	}
	    }
	    else if(viewPager.getCurrentItem() == 2)
	    {
	    	if(multiselect != null) {
	    		multiselect.setEnabled(false).setVisible(false);
	    	}
	    	if(filter != null) {
	    		filter.setEnabled(false).setVisible(false);
	    	}
	    }
	    
	    // The sitemap item is shown in portrait and hidden in landscape. It is evaluated again on
	    // every prepare, so a rotation together with a menu rebuild updates it.
	    MenuItem sitemap = menu.findItem(ViewIds.menu_sitemap);
	    if(sitemap != null) {
	        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            sitemap.setVisible(false);
	        } else {
	            sitemap.setVisible(true);
	        }
	    }
    }
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		// The tree controller is told about the new configuration only after the queued async work
		// has finished.
		RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
			@Override
			public void run() {
				actionHelper.onConfigChanged(newConfig);
			}
		}, "InspectionItem_Activity onConfigurationChanged", true);
	}
	
	@Override
	public View getContentView() {
		// Uses the elements page, which getBinding creates through the adapter if it does not
		// exist yet.
		return getBinding().getRootView();
	}
	
	@Override
	public TextView getSubtitleView() {
		return (TextView) getBinding().getRootView().findViewById(ViewIds.list_header_text);
	}

	/**
	 * Finds the first count view in the drawer's current content. It only exists after initContent
	 * or showSubmenu has inflated a filter header.
	 */
	@Override
	public TextView getTitleView() {
		return (TextView) getRightContentLayout().findViewById(ViewIds.count);
	}

	@Override
	public int getContentLayoutId() {
		return ViewIds.drawer_inspections_list;
	}
	
	@Override
	public void onAction() {
		// Refreshes the item, then redraws only the first named row of the info page. This expects
		// the info page to have been built by the adapter already. After that the tree manager
		// refreshes when it exists.
		getAssessmentDb().refreshInspectionItem(inspectionItem, true);
		PageFragment infoPage = (PageFragment) pagerAdapter.fragments.get(PageType.INFO);
		int position = infoPage.getAdapter().indexOfFirstNamedRow();
		infoPage.getAdapter().notifyItemChanged(position);
		if(actionHelper != null && actionHelper.getTreeManager() != null) {
			actionHelper.getTreeManager().refreshFrom("onIconSelected");
		}
	}

	/**
	 * The values below are fixed: selection mode is on, multiple selection is off, and the sort
	 * mode is the one held in sortOrder.
	 */
	@Override
	public boolean isSelectionMode() {
		return true;
	}

	@Override
	public SortMode getSortMode() {
		return sortOrder;
	}

	@Override
	public boolean isMultiSelect() {
		return false;
	}

	@Override
	public BaseActionbarActivity getActivity() {
		return this;
	}

	@Override
	public PageView getBinding() {
		// This always returns the ELEMENTS page and creates it through getItem(1) if it was not built
		// yet.
		return (PageView) pagerAdapter.getItem(1);
	}


	/**
	 * Replaces the drawer content with a header for one filter type and, for the three date types,
	 * one row per date bound. Back returns to the main view through initContent. Reset removes
	 * only this type's filters.
	 */
	public void showSubmenu(final FieldType type ) 
	{
		submenuOpen = true;
		
		LinearLayout top2Layout = getRightContentLayout();
		top2Layout.removeAllViews();
		
		View topView3 = View.inflate(this, LayoutIds.drawer_item_right_header_filter, null);
		// In the submenu the header shows back instead of the filter icon; this is the reverse of
		// the main view.
		topView3.findViewById(ViewIds.icon_left).setVisibility(View.GONE);
		topView3.findViewById(ViewIds.back).setVisibility(View.VISIBLE);
		topView3.findViewById(ViewIds.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initContent();
			}
		});

        TouchFeedback.addDefaultFadeFeedback(topView3.findViewById(ViewIds.back));
        TouchFeedback.addDefaultFadeFeedback(topView3.findViewById(ViewIds.reset));

		topView3.findViewById(ViewIds.count).setVisibility(View.VISIBLE);
		((TextView)topView3.findViewById(ViewIds.text)).setText(getResources().getString(type.getResourceId()));
		((ImageView)topView3.findViewById(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Matching rows are first collected and then removed in one call, because removing
				// them inside the loop would modify the list while it is being iterated.
				ArrayList<ListField> toRemove= new ArrayList<ListField>();
				for(ListField rowz : getRows()) {
					if(rowz.getType() == type) {
						toRemove.add(rowz);
					}
				}
				getRows().removeAll(toRemove);
				// Rebuilding the submenu clears the shown dates and hides reset, because no filter
				// of this type is left.
				showSubmenu(type);
				sidebarHelper.refetchListFrom("Filter Reset Submenu " + type, null);
			}
		});

		top2Layout.addView(topView3);
		// Called after the header has been added, so the lookup inside finds this header's reset
		// view.
		updateResetButton(type);
		
		// The three date types share one flow: show each bound's current value, open a date dialog
		// on click, then update or add the filter. Any other type shows only the header.
		switch (type) {
		case INSPECTIONLIST_CREATIONDATE:
		{
            InspectionListCreationDateFilter.CreationDateBound[] filterRows = InspectionListCreationDateFilter.CreationDateBound.values();

            for(final InspectionListCreationDateFilter.CreationDateBound row : filterRows) {
				View bottomView = View.inflate(this, LayoutIds.drawer_item_right_entry_date, null);
                TouchFeedback.addBackgroundColorFeedback(bottomView, ColorIds.gray4);
				((TextView)bottomView.findViewById(ViewIds.title)).setText(row.getLabelResource());
				final TextView textView = (TextView)bottomView.findViewById(ViewIds.text);

                // Only the first filter of this type is used; the loop stops after it. A bound
                // that is unset leaves the row's text as inflated.
                for(ListField rowz : getRows()) {
                    if(rowz.getType() != FieldType.INSPECTIONLIST_CREATIONDATE) {
                        continue;
                    }
                    InspectionListCreationDateFilter filter = (InspectionListCreationDateFilter) rowz;
                    switch (row) {
                        case FROM:
                            if(filter.getFrom() != null) {
                                textView.setText(DateFormats.formatDate(filter.getFrom()));
                            }
                            break;
                        case UNTIL:
                            if(filter.getUntil() != null) {
                                textView.setText(DateFormats.formatDate(filter.getUntil()));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }

				bottomView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The shared date-and-time layout is used with the time picker hidden, so
						// the user picks only a day.
						AlertDialog.Builder builder = new AlertDialog.Builder(InspectionItem_Activity.this);

						final View timePickerView = getLayoutInflater().inflate(LayoutIds.dialog_dateandtime, null);
						builder.setView(timePickerView);

						final TimePicker timePicker = (TimePicker) timePickerView.findViewById(ViewIds.timePicker1);
						timePicker.setVisibility(View.GONE);

						final DatePicker datePicker = (DatePicker) timePickerView.findViewById(ViewIds.datePicker1);

						timePicker.setIs24HourView(true);

                        // The picker is preset from the same first matching filter. When no bound
                        // is set yet, the pickers keep their default values.
                        Date date = null;
                        for(ListField rowz : getRows()) {
                            if(rowz.getType() != FieldType.INSPECTIONLIST_CREATIONDATE) {
                                continue;
                            }
                            InspectionListCreationDateFilter filter = (InspectionListCreationDateFilter) rowz;
                            switch (row) {
                                case FROM:
                                    date = filter.getFrom();
                                    break;
                                case UNTIL:
                                    date = filter.getUntil();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

						if(date != null) {
							// Any exception while presetting the pickers is printed and ignored,
							// and the dialog still opens.
							try {
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);

								timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
								timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
								datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						}

						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Date date = null;

								getLogger().debug("Picked RAW date/time: " + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour() + 
										" - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear() + " - " + datePicker.getMonth());

								// FROM becomes 00:00 and UNTIL becomes 23:59 of the picked day,
								// both with zero seconds in the default time zone, so an UNTIL
								// bound covers the chosen day up to its last minute. DatePicker
								// and GregorianCalendar both count months from zero, so the month
								// is passed through unchanged.
								switch (row) {
                                    case FROM:
                                        date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();
                                        break;
                                    case UNTIL:
                                        date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59).getTime();
                                        break;
                                    default:
                                        break;
                                }

								// When a filter of this type exists, only the picked bound is
								// changed on it. Otherwise a new filter is added with the other
								// bound null, so each date type keeps at most one filter row in
								// the list.
								boolean found = false;
								for(ListField rowz : getRows()) {
									if(rowz.getType() != FieldType.INSPECTIONLIST_CREATIONDATE) {
										continue;
									}
                                    InspectionListCreationDateFilter filter = (InspectionListCreationDateFilter) rowz;
									found = true;
									switch (row) {
                                        case FROM:
                                            filter.setFrom(date);
                                            break;
                                        case UNTIL:
                                            filter.setUntil(date);
                                            break;
                                        default:
                                            break;
                                    }
									break;
								}
								
								if(!found) {
									switch (row) {
                                        case FROM:
                                            getRows().add(new InspectionListCreationDateFilter(date, null));
                                            break;
                                        case UNTIL:
                                            getRows().add(new InspectionListCreationDateFilter(null, date));
                                            break;
                                        default:
                                            break;
                                    }
								}

								// The picked value is shown in the long format, while rows drawn
								// again by showSubmenu use the short format.
								textView.setText(DateFormats.formatLongDate(date));
								
								// Reset becomes visible now that a filter of this type exists, and
								// the list is then refetched with the new bound.
								updateResetButton(FieldType.INSPECTIONLIST_CREATIONDATE);
								sidebarHelper.refetchListFrom("Filter Submenu " + FieldType.INSPECTIONLIST_CREATIONDATE, null);
							}
						});

						builder.setNegativeButton(android.R.string.cancel, null);
						builder.show();
					}
				});
				
				top2Layout.addView(bottomView);
			}
			break;
		}

		// Same flow as the creation-date case, applied to the last-inspection-date filter and its
		// bounds.
		case INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE: {
            InspectionListLastInspectionDateFilter.LastInspectionDateBound[] filterRows = InspectionListLastInspectionDateFilter.LastInspectionDateBound.values();

            for(final InspectionListLastInspectionDateFilter.LastInspectionDateBound row : filterRows) {
				View bottomView = View.inflate(this, LayoutIds.drawer_item_right_entry_date, null);
                TouchFeedback.addBackgroundColorFeedback(bottomView, ColorIds.gray4);
				((TextView)bottomView.findViewById(ViewIds.title)).setText(row.getLabelResource());
				final TextView textView = (TextView)bottomView.findViewById(ViewIds.text);

                for(ListField rowz : getRows()) {
                    if(rowz.getType() != FieldType.INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE) {
                        continue;
                    }
                    InspectionListLastInspectionDateFilter filter = (InspectionListLastInspectionDateFilter) rowz;
                    switch (row) {
                        case FROM:
                            if(filter.getFrom() != null) {
                                textView.setText(DateFormats.formatDate(filter.getFrom()));
                            }
                            break;
                        case UNTIL:
                            if(filter.getUntil() != null) {
                                textView.setText(DateFormats.formatDate(filter.getUntil()));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }

				bottomView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// getActivity returns this activity, so the dialog has the same context as
						// in the creation-date case.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						final View timePickerView = getLayoutInflater().inflate(LayoutIds.dialog_dateandtime, null);
						builder.setView(timePickerView);

						final TimePicker timePicker = (TimePicker) timePickerView.findViewById(ViewIds.timePicker1);
						timePicker.setVisibility(View.GONE);

						final DatePicker datePicker = (DatePicker) timePickerView.findViewById(ViewIds.datePicker1);

						timePicker.setIs24HourView(true);

                        Date date = null;
                        for(ListField rowz : getRows()) {
                            if(rowz.getType() != FieldType.INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE) {
                                continue;
                            }
                            InspectionListLastInspectionDateFilter filter = (InspectionListLastInspectionDateFilter) rowz;
                            switch (row) {
                                case FROM:
                                    date = filter.getFrom();
                                    break;
                                case UNTIL:
                                    date = filter.getUntil();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

						if(date != null) {
							try {
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);

								timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
								timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
								datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						}

						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Date date = null;

								getLogger().debug("Picked RAW date/time: " + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour() + 
										" - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear() + " - " + datePicker.getMonth());

								switch (row) {
                                    case FROM:
                                        // The same 00:00 and 23:59 rule applies: FROM starts the
                                        // picked day and UNTIL ends it.
                                        date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();
                                        break;
                                    case UNTIL:
                                        date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59).getTime();
                                        break;
                                    default:
                                        break;
                                }

								boolean found = false;
								// Updates the first last-inspection-date filter or, when there is
								// none, adds one holding only the picked bound.
								for(ListField rowz : getRows()) {
									if(rowz.getType() != FieldType.INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE) {
										continue;
									}
                                    InspectionListLastInspectionDateFilter filter = (InspectionListLastInspectionDateFilter) rowz;
									found = true;
									switch (row) {
                                        case FROM:
                                            filter.setFrom(date);
                                            break;
                                        case UNTIL:
                                            filter.setUntil(date);
                                            break;
                                        default:
                                            break;
                                    }
									break;
								}
								
								if(!found) {
									switch (row) {
                                        case FROM:
                                            getRows().add(new InspectionListLastInspectionDateFilter(date, null));
                                            break;
                                        case UNTIL:
                                            getRows().add(new InspectionListLastInspectionDateFilter(null, date));
                                            break;
                                        default:
                                            break;
                                    }
								}

								textView.setText(DateFormats.formatLongDate(date));
								
								updateResetButton(FieldType.INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE);
								sidebarHelper.refetchListFrom("Filter Submenu " + FieldType.INSPECTIONLIST_ATTRIBUTE_LAST_INSPECTION_DATE, null);
							}
						});

						builder.setNegativeButton(android.R.string.cancel, null);
						builder.show();

					}
				});
				
				top2Layout.addView(bottomView);
			}
			break;
		}

		// Same flow again, applied to the next-inspection-date filter and its bounds.
		case INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE: {
            InspectionListNextInspectionDateFilter.InspectionListNextDateBound[] filterRows = InspectionListNextInspectionDateFilter.InspectionListNextDateBound.values();

            for(final InspectionListNextInspectionDateFilter.InspectionListNextDateBound row : filterRows) {
				View bottomView = View.inflate(this, LayoutIds.drawer_item_right_entry_date, null);
                TouchFeedback.addBackgroundColorFeedback(bottomView, ColorIds.gray4);
				((TextView)bottomView.findViewById(ViewIds.title)).setText(row.getLabelResource());
				final TextView textView = (TextView)bottomView.findViewById(ViewIds.text);

                for(ListField rowz : getRows()) {
                    if(rowz.getType() != FieldType.INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE) {
                        continue;
                    }
                    InspectionListNextInspectionDateFilter filter = (InspectionListNextInspectionDateFilter) rowz;
                    switch (row) {
                        case FROM:
                            if(filter.getFrom() != null) {
                                textView.setText(DateFormats.formatDate(filter.getFrom()));
                            }
                            break;
                        case UNTIL:
                            if(filter.getUntil() != null) {
                                textView.setText(DateFormats.formatDate(filter.getUntil()));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }

				bottomView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						final View timePickerView = getLayoutInflater().inflate(LayoutIds.dialog_dateandtime, null);
						builder.setView(timePickerView);

						final TimePicker timePicker = (TimePicker) timePickerView.findViewById(ViewIds.timePicker1);
						timePicker.setVisibility(View.GONE);

						final DatePicker datePicker = (DatePicker) timePickerView.findViewById(ViewIds.datePicker1);

						timePicker.setIs24HourView(true);

                        Date date = null;
                        for(ListField rowz : getRows()) {
                            if(rowz.getType() != FieldType.INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE) {
                                continue;
                            }
                            InspectionListNextInspectionDateFilter filter = (InspectionListNextInspectionDateFilter) rowz;
                            switch (row) {
                                case FROM:
                                    date = filter.getFrom();
                                    break;
                                case UNTIL:
                                    date = filter.getUntil();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

						if(date != null) {
							try {
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);

								timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
								timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
								datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						}

						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Date date = null;

								getLogger().debug("Picked RAW date/time: " + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour() + 
										" - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear() + " - " + datePicker.getMonth());

								switch (row) {
                                    case FROM:
                                        // The same 00:00 and 23:59 rule applies to the
                                        // next-inspection-date bounds.
                                        date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();
                                        break;
                                    case UNTIL:
                                        date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59).getTime();
                                        break;
                                    default:
                                        break;
                                }

								boolean found = false;
								// Updates the first next-inspection-date filter or, when there is
								// none, adds one holding only the picked bound.
								for(ListField rowz : getRows()) {
									if(rowz.getType() != FieldType.INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE) {
										continue;
									}
                                    InspectionListNextInspectionDateFilter filter = (InspectionListNextInspectionDateFilter) rowz;
									found = true;
									switch (row) {
                                        case FROM:
                                            filter.setFrom(date);
                                            break;
                                        case UNTIL:
                                            filter.setUntil(date);
                                            break;
                                        default:
                                            break;
                                    }
									break;
								}
								
								if(!found) {
									switch (row) {
                                        case FROM:
                                            getRows().add(new InspectionListNextInspectionDateFilter(date, null));
                                            break;
                                        case UNTIL:
                                            getRows().add(new InspectionListNextInspectionDateFilter(null, date));
                                            break;
                                        default:
                                            break;
                                    }
								}

								textView.setText(DateFormats.formatLongDate(date));
								
								updateResetButton(FieldType.INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE);
								sidebarHelper.refetchListFrom("Filter Submenu " + FieldType.INSPECTIONLIST_ATTRIBUTE_NEXT_INSPECTION_DATE, null);
							}
						});

						builder.setNegativeButton(android.R.string.cancel, null);
						builder.show();

					}
				});
				
				top2Layout.addView(bottomView);
			}
			break;
		}
		
		default:
			break;
		}



    }
	
	/**
	 * Shows or hides the reset icon of whichever filter header is currently in the drawer. For a
	 * given type it is visible only when a filter of that type exists; for null it is visible when
	 * any filter exists. Then the list handler updates its title and filter display.
	 */
	private void updateResetButton(FieldType fieldType) {
		// Only the first reset view in the drawer is found; the drawer holds a single filter
		// header at any time.
		ImageView resetView = (ImageView) getRightContentLayout().findViewById(ViewIds.reset);

		if(fieldType != null) {
			boolean active = false;
			for(ListField rowz : getRows()) {
				if(rowz.getType() == fieldType) {
					active = true;
					break;
				}
			}
			
			if(active) {
				resetView.setVisibility(View.VISIBLE);
    		} else {
    			resetView.setVisibility(View.INVISIBLE);
    		}
    	} else {
			if(getRows().size() > 0) {
    	   		resetView.setVisibility(View.VISIBLE);
        	} else {
        		resetView.setVisibility(View.INVISIBLE);
        	} 
    	}

		if(sidebarHelper != null) {
			sidebarHelper.updateTitleAndFilter();
		}
	}
	
	@Override
	public void onSignDone() {
		// selectedAttachment is set by showSignPopup before the dialog opens. Without it the user
		// gets an error toast and nothing is loaded.
		if(selectedAttachment == null) {
			Toast.makeText(getActivity(), getResources().getString(StringResources.error) + " - " + getResources().getString(StringResources.please_try_again_later), Toast.LENGTH_LONG).show();
			return;
		}
		// Loads the saved signature of the selected object into the image view that opened the
		// dialog.
		InspectionFiles.loadSignToImageView(selectedAttachment.getImageView(), selectedAttachment.GetObject());
	}

	/**
	 * Remembers which image view and object the sign popup or file picker was opened for, so that
	 * the later callback knows where to write.
	 */
	private SettableImageSource selectedAttachment;

	public void showSignPopup(final View view) {
		// The tapped view must carry a SettableImageSource as its tag; a view without a tag is
		// ignored.
		if(view.getTag() == null) {
			return;
		}
		
		selectedAttachment = (SettableImageSource) view.getTag();

		final ISettable selectedItem = selectedAttachment.GetObject();

		SignDialogFragment sign = SignDialogFragment.newInstance(selectedItem, false);
		sign.show(getSupportFragmentManager(), "sign_dialog");
	}

	public void showSignFilePicker(final View view) {
		if(view.getTag() == null) {
			return;
		}
		
		selectedAttachment = (SettableImageSource) view.getTag();

		final ISettable selectedItem = selectedAttachment.GetObject();
		
		// When a sign photo already exists, the photos screen is opened for this item in sign-file
		// mode instead of a new pick being started.
		if(selectedItem.Get("sign_photo") != null) {
			Intent intent = new Intent(BaseActivity.getInstance(), PhotosActivity.class);
			final Bundle bundle = new Bundle();
			inspectionItem.EncodeInto(bundle);

			intent.putExtra("signfile", true);
			intent.putExtras(bundle);
			startActivity(intent);

			TransitionHelper.applyEnterTransition(BaseActivity.getInstance());

		} else {
			startPhotoPick(new FileSink() {
				@Override
				public void saveValue(String relativepath, String mimetype) {
					try {
						getLogger().info("Photo TakeN: " + relativepath);
						FileAttachment dateianhang = FileAttachment.GetFrom(relativepath, mimetype);
	    				
						// When no attachment can be built from the path, the method returns before
						// anything on the item has changed.
						if(dateianhang == null) {
							getLogger().error("Cannot get Dateianhang from file " + relativepath);
							return;
						}
						
						getAssessmentDb().saveFileAttachment(dateianhang);
						
						// The old files are looked up before the fields are cleared, while the
						// item still carries its previous values.
						File oldfile = null;
						File oldphotofile = null;
						
						UUID oldUuid = inspectionItem.GetSign();
        				if(oldUuid != null) {
							oldfile = InspectionFiles.getItemSignFile(inspectionItem);
							selectedItem.Set("sign", null);
        				}
        				
        				if(inspectionItem.GetSignPhoto() != null) {
							oldphotofile = InspectionFiles.getItemSignPhotoFile(inspectionItem);
							selectedItem.Set("sign_photo", null);
        				}

        				// The new attachment's id becomes the sign photo, and sign stays cleared,
        				// so a picked photo replaces a drawn signature.
        				selectedItem.Set("sign_photo", dateianhang.GetId());
        				
        				getAssessmentDb().saveField(selectedItem, "sign");
        				getAssessmentDb().saveField(selectedItem, "sign_photo");
        				
        				// The selected object is cast to an InspectionItem for the refresh, so
        				// this path expects the tag's object to be an item.
        				getAssessmentDb().refreshInspectionItem((InspectionItem) selectedItem, false);
						CheckListApp.getInstance().onInspectionChanged(selectedItem, true);

        				// Old files are deleted only after the database points at the new
        				// attachment. Each deletion is then reported to the media index and to the
        				// drive removal helper.
        				if(oldfile != null) 
        				{
    						oldfile.delete();
							PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{oldfile.getPath()});
							PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{oldfile.getPath()});
        				}
        				
        				if(oldphotofile != null)
        				{
    						oldphotofile.delete();
							PhotoHelper.notifyFiles((Activity) BaseActivity.getInstance(), new String[]{oldphotofile.getPath()});
							PhotoHelper.removeFilesFromDrive(BaseActivity.getInstance(), new String[]{oldphotofile.getPath()});
        				}
        				
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				
				@Override
				public File getFile() {
					// Picked files go into a folder under the inspection root that is named
					// "inspection_" plus the id of the item's matching inspection.
					return new File(PathUtils.joinPath(InspectionFiles.getRootDir(), "inspection_" + inspectionItem.TryGetCorrespondingInspection().GetId()));
				}
			});
		}
	}


	/**
	 * The adapter caches one page per PageType, so getItem(int) returns the same fragment for a tab on
	 * every call.
	 */
	public class TabsAdapter extends FragmentPagerAdapter
	{

		/**
		 * Keyed by PageType, so each tab type has at most one page. It is filled by getItem and
		 * read directly by onAction and notifyDataSetChanged.
		 */
		private HashMap<PageType, PageView> fragments;
	    
	    public TabsAdapter(FragmentManager fm) 
	    {
	        super(fm);
	        fragments = new HashMap<PageType, PageView>();
	    }


		// refreshes the pages and the adapters of all created tabs
		@Override
		public void notifyDataSetChanged() {
			// The pager is refreshed first, then the list adapter of each page already built.
			// Pages whose adapter is not ready yet are skipped.
			super.notifyDataSetChanged();
			for(PageType type: fragments.keySet()) {
				if(fragments.get(type).getAdapter() != null) {
					fragments.get(type).getAdapter().notifyDataSetChanged();
				}
			}
		}

		// returns the cached fragment of a tab or creates it
		@Override
	    public Fragment getItem(int i)
	    {
			// The cache is checked first, so getBinding and onAction get the page the pager shows
			// rather than a new copy.
			if(fragments.containsKey(tabTypes.get(i))) {
				return fragments.get(tabTypes.get(i));
			}

	    	Fragment fragment = new PageFragment();
	    	
	        Bundle args = new Bundle();
	        // A new page's arguments carry the encoded item together with its page type's own
	        // arguments.
	        inspectionItem.EncodeInto(args);
	        tabTypes.get(i).addArguments(args);
	        
	        fragment.setArguments(args);
	        
	        fragments.put(tabTypes.get(i), (PageFragment) fragment);
	        return fragment;
	    }


	    // number of tabs
	    @Override
	    public int getCount()
	    {
			// Follows tabTypes, which gives three tabs.
			return tabTypes.size();
	    }

	    // tab title
	    @Override
	    public CharSequence getPageTitle(int position) 
	    {
	        switch (position)
	        {
	            case 0:
	                return getResources().getString(StringResources.regal_tab_1);
	            case 1:
	                return getResources().getString(StringResources.regal_tab_2);
	            case 2:
	                return getResources().getString(StringResources.regal_tab_3);
	            // Only reached if tabTypes grows beyond the three titled positions.
	            default:
	                return "UNKNOWN! " + position;
	        }
	    }
	    
	}

	@Override
	public Class getItemClass() {
		// The list on the elements page holds inspection lists.
		return InspectionList.class;
	}


	/**
	 * Stops the OVERSCREEN_HELP setting from showing the overlay more than once per activity
	 * instance.
	 */
	private boolean helpShown;

	@Override
	public void onSuccess() {
		// Help is shown when the overscreen-help setting exists and is true and help has not yet
		// been shown here, or when the once-flag setting has never been saved. The first case
		// repeats for each new activity; the second fires only until the flag below is saved.
		if((!helpShown && getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP) && getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean())
				|| !getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFOBJEKT))
		{
			// Saving the once-flag before showing help means later successes skip the second
			// condition.
			getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFOBJEKT, true));
			helpShown = true;
			onStart2();
		}
	}

	/**
	 * These are fixed answers, except isEnabled, which asks the app whether the item is visible in
	 * the overview.
	 */
	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean isLoading() {
		return true;
	}

	@Override
	public boolean isRootScreen() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return CheckListApp.getInstance().isVisibleInOverview();
	}
}
