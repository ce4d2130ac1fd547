/*
 * Lists the stored inspections as reports and shows a one-time help overlay over the toolbar.
 * onCreate can narrow the list to an inspection-date range passed in the intent. onCreate also
 * clears SortHelper's static entries. When onSuccess decides help is due, it records the one-time
 * setting and calls onStart2. onStart2 waits for the first layout, then builds the help elements
 * and hands them to HelpOverlay. Most remaining overrides return constants or resource ids that
 * the GenericListActivity and ListPresenter contracts read.
 */
package com.dravanex.checklist.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dialogs.SortHelper;
import app.checklist.base.list.ListPresenter;

import com.dravanex.checklist.activities.base.GenericListActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.Setting.SettingType;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.help.HelpElement;
import com.dravanex.checklist.helper.help.HelpOverlay;
import com.dravanex.checklist.helper.sorting.InspectionStartDateFilter;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity to show inspection reports.
 */
public class Inspections_PdfListActivity extends GenericListActivity implements ListPresenter, StatusListener
{
	/**
	 * Set by onSuccess so that the OVERSCREEN_HELP branch opens the overlay at most once for each
	 * activity instance.
	 */
	private boolean helpShown = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both extras must be present. A range with only one bound adds no filter and keeps the
		// default sort.
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("inspectiondate_start")
				&& getIntent().getExtras().containsKey("inspectiondate_end"))
		{
			long start = getIntent().getLongExtra("inspectiondate_start", 0);
			long end = getIntent().getLongExtra("inspectiondate_end", 0);
			
			InspectionStartDateFilter idf = new InspectionStartDateFilter(new Date(start), new Date(end));
			
			// This runs before super.onCreate, so the date filter row and the overridden sortOrder
			// are already set when the base class's onCreate runs.
			getRows().add(idf);
			
			// Replaces the sort order with a mode labelled as the inspection-date sort. The
			// default from createDefaultSortOrder is not used for this date-range view.
			sortOrder = new SortMode(2, SortMode.byInspectionDate.getLabelResId(), false);
		}
		
		super.onCreate(savedInstanceState);
		
		// SortHelper.entries is static and shared, so any entries left over from another screen
		// are dropped after the base setup.
		if(SortHelper.entries.size() > 0)
		{
			SortHelper.entries.clear();
		}
	}
	
	/**
	 * Shows the help overlay once the layout is ready.
	 */
	@Override
	public void onStart2()
	{
		// Hides any help layer still on screen before a new one is scheduled.
		hideHelpLayer();

		// A one-element array, because the anonymous listener cannot assign a captured local. It
		// lets only the first global layout callback do any work.
		final boolean[] viewTreeFirst = {true};

		getDrawerLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if(!viewTreeFirst[0])
				{
					return;
				}
				viewTreeFirst[0] = false;

				final Runnable parse = new Runnable()
				{
					@Override
					public void run()
					{
						HelpElement main_menu_help = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNLEFT, android.R.id.home, getResources().getString(StringResources.help_main_menu), getResources().getString(StringResources.help_click_to_open_menu), 2);
						main_menu_help.setScreenPosition(0, 10);

						HelpElement main_menu_help2 = new HelpElement(HelpElement.ArrowPosition.SWIPE_FROM_LEFT, android.R.id.home, getResources().getString(StringResources.help_main_menu), getResources().getString(StringResources.help_swipefromleft_menu), 3);

						HelpElement menu_search_help = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT, ViewIds.menu_search, getResources().getString(StringResources.actionbarmenu_search), "", 2);

						HelpElement menu_sort_help = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT, ViewIds.menu_sort_filter, getResources().getString(StringResources.sortieren_filtern), "", 2);

						HelpElement menu_multipleselect_help = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT, ViewIds.menu_multipleselect, getResources().getString(StringResources.actionbarmenu_multipleselect), "", 2);


						ArrayList<HelpElement> views = new ArrayList<>();
						views.add(main_menu_help);
						views.add(main_menu_help2);
						views.add(menu_search_help);
						views.add(menu_sort_help);
						views.add(menu_multipleselect_help);

						// Ends up holding the visible element view with the largest screen x. A
						// view is skipped when its x is not greater than the current one's. For x
						// values 0, 900 and 800, the view at 900 is kept.
						View mostLeft = null;
						for(HelpElement element : views)
						{
							View view = findViewById(element.getElementId());
							if(view != null && view.getVisibility() == View.VISIBLE)
							{
								int[] pos = new int[2];
								view.getLocationOnScreen(pos);
								int x = pos[0];

								int[] posmost = new int[2];
								if(mostLeft != null)
								{
									mostLeft.getLocationOnScreen(posmost);
								}

								if(mostLeft != null && x <= posmost[0])
								{
									continue;
								}

								mostLeft = view;
							}
						}

						Point displaysize = new Point();
						getWindow().getWindowManager().getDefaultDisplay().getSize(displaysize);

						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenHeight = dm.heightPixels;
						int screenWidth = dm.widthPixels;

						boolean overflowOnLeft = false;
						if(mostLeft != null)
						{
							int[] pos = new int[2];
							mostLeft.getLocationOnScreen(pos);
							int x = pos[0] + mostLeft.getMeasuredWidth();

							// Adds an overflow hint only if that right-most item leaves room on
							// its right. For screenWidth 1080, x 900 and width 96, the right edge
							// 996 is below 1080 - 48 = 1032, so the hint is added.
							if(x < screenWidth - mostLeft.getMeasuredWidth() / 2)
							{
								overflowOnLeft = true;
							}
						}

						if(overflowOnLeft)
						{
							int[] pos = new int[2];
							mostLeft.getLocationOnScreen(pos);
							HelpElement overflow_menu_help = new HelpElement(HelpElement.ArrowPosition.ARROWTOP_ALIGNRIGHT, ViewIds.overflow_menu, getResources().getString(StringResources.help_overflow_moreoptions), "", 2);
							// Places the overflow hint directly right of that item, at the same y.
							overflow_menu_help.setScreenPosition(pos[0] + mostLeft.getMeasuredWidth(), pos[1]);
							views.add(overflow_menu_help);
						}

						HelpOverlay.showHelp(views, Inspections_PdfListActivity.this, false, false, false);
					}
				};
				// The 100 ms delay gives the toolbar items time to be placed, so
				// getLocationOnScreen returns real positions.
				getDrawerLayout().postDelayed(parse, 100);
			}
		});
	}
	
	/**
	 * Returns the layout id of the report/pruefungen list layout.
	 * @return layout id
	 */
	@Override
	public int getLayoutId()
	{
		return LayoutIds.activity_pruefungen_liste;
	}
	
	/**
	 * Returns the title.
	 * @return title
	 */
	@Override
	public String getActionbarTitle()
	{
		return getResources().getString(StringResources.berichte);
	}
	
	@Override
	protected int getOptionsMenuId()
	{
		return MenuIds.menu_pruefungen;
	}
	
	@Override
	public View getListHeaderView()
	{
		return findViewById(ViewIds.list_header);
	}
	
	@Override
	public int getContentLayoutId()
	{
		return ViewIds.drawer_inspections_reports;
	}

	@Override
	public View getContentView()
	{
		return getBinding().getListHeaderView();
	}
	
	/**
	 * The collection of all inspections.
	 * @return inspections
	 */
	@Override
	public List<IGenericListItem> getItems()
	{
		//load values from database
		List<IGenericListItem> list = new ArrayList<>();
		// Copies the inspections into a new list typed as IGenericListItem, as the list base class
		// expects.
		list.addAll(getAssessmentDb().getInspections());
		return list;
	}
	
	/**
	 * The default sort order.
	 * @return the predefined sort mode
	 */
	@Override
	public SortMode createDefaultSortOrder()
	{
		return new SortMode(18, SortMode.byReportDate2.getLabelResId(), true);
	}
	
	/**
	 * Which fields can be filtered.
	 */
	@Override
	public ArrayList<ListField.FieldType> getFilterTypes()
	{
		return ListField.FieldType.textTemplateGroupFields(this);
	}
	
	/**
	 * The popup menu of this list.
	 */	
	@Override
	public Integer getOverflowMenuId()
	{
		return MenuIds.popup_pruefungen;
	}
	
	@Override
	public void onSuccess()
	{
		// Help is shown in two cases. The first is when OVERSCREEN_HELP is stored and true and
		// this instance has not shown it yet. The second is when the one-time reports flag has
		// never been stored, and this case ignores OVERSCREEN_HELP.
		if((!helpShown && getInspectionDb().hasSetting(SettingType.OVERSCREEN_HELP) && getInspectionDb().getSetting(SettingType.OVERSCREEN_HELP).GetValue_AsBoolean())
				|| !getInspectionDb().hasSetting(SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNGEN_REPORTS))
		{
			// Saving the flag before onStart2 marks the first-visit help as done.
			getInspectionDb().saveSetting(new Setting(SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNGEN_REPORTS, true));
			helpShown = true;
			onStart2();
		}
	}
	
	/**
	 * Which sort modes are available to the user.
	 */
	@Override
	public ArrayList<SortMode> getSortOptions() 
	{
		return SortMode.getListSortModes(this);
	}
	
	@Override
	public TextView getSubtitleView() 
	{
		// The subtitle TextView is looked up inside the header view, not in the whole activity.
		return (TextView)(getBinding().getListHeaderView().findViewById(ViewIds.list_header_text));
	}
	
	@Override //class of the listed items
	public Class getItemClass()
	{
		return Inspection.class;
	}

	@Override
	public boolean isSelectionMode()
	{
		return false;
	}

	@Override
	public boolean isMultiSelect()
	{
		return true;
	}

	@Override
	public boolean isLoading()
	{
		return false;
	}

	@Override
	public boolean isRootScreen()
	{
		return false;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	/**
	 * The activity acts as its own ListPresenter, so the binding calls above resolve to this
	 * object.
	 */
	@Override
	public ListPresenter getBinding()
	{
		return this;
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}

	@Override
	public boolean isChecked()
	{
		return true;
	}

	@Override
	public boolean isFiltered()
	{
		return true;
	}
}
