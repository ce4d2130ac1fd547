/*
 * Shows inspections on a month calendar and lists the ones for the chosen day. reloadInspections
 * loads inspections in a background task and groups them into inspectionsByDate by start date cut
 * to midnight. Its result callback puts one calendar event on each non-empty day and then calls
 * loadInspectionsForDate. That method sorts the day's inspections, fills the list adapter and
 * wires the add button, which creates an inspection on selectedDate and reloads. The views,
 * filterText and calendarAdapter are only set up in onResume's queued runnable, so both loaders
 * depend on that setup having run first.
 */
package com.dravanex.checklist.activities;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.checklist.items.InspectionHeaderRow;
import app.core.CheckListApp;
import app.view.rows.ItemAdapter;
import app.lib.ui.callbacks.ScreenCallbacks;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.TreeLayoutHelper;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.view.ImageTint;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class Inspections_CalendarActivity extends BaseLeftNavActivity implements StatusListener, ScreenCallbacks {

	/**
	 * Static, so its value is kept across instances of this screen for the life of the process.
	 * When true, reloadInspections groups every inspection that has a start date. When false, it
	 * groups only those whose earliest deadline is non-null, and it also shows filterText. The
	 * menu items flip it and prepareMenu reads it.
	 */
	public static boolean showDeadlinesOnly = true;

	/**
	 * Static; loadInspectionsForDate sets it to the loaded day plus the current time of day. It is
	 * used as the start date of a new inspection and as the day reopened after a reload, with
	 * today used while it is still null.
	 */
	private static Date selectedDate;
	private TreeLayoutHelper calendarHelper;
	private CompactCalendarView calendarView;
	private TextView filterText;
	/**
	 * Cache of the last loaded inspections; when it is non-empty, reloadInspections reuses it
	 * instead of querying the database. createInspection and onStop set it to null so the next
	 * reload reads the database again.
	 */
	private ArrayList<Inspection> inspections;
	/**
	 * Keys are start dates cut to midnight by clearTimeOfDay. Date equality compares milliseconds,
	 * so a lookup only hits with the exact same midnight value.
	 */
	private HashMap<Date, ArrayList<Inspection>> inspectionsByDate = new HashMap<Date, ArrayList<Inspection>>();
	private ItemAdapter calendarAdapter;
	/**
	 * Id of the inspection just created; reloadInspections marks the first matching inspection as
	 * highlighted and then resets this to null, so the highlight is applied once.
	 */
	private UUID highlightedId = null;
	/**
	 * Set by onSuccess so that, within this activity instance, the overscreen-help branch opens
	 * the overlay only once.
	 */
	private boolean helpShown = false;

	@Override
	public int getLayoutId() {
		return LayoutIds.activity_pruefungen_calendar;
	}

	@Override
	public String getActionbarTitle() {
		return getResources().getString(StringResources.menu_pruefungen_kalender);
	}

	@Override
	public int getOptionsMenuId() {
		return MenuIds.menu_pruefungen_calendar;
	}

	@Override
	public int getContentLayoutId() {
		return ViewIds.drawer_inspections_calendar;
	}

	/**
	 * Clearing the cache first makes the following reloadInspections read the new row from the
	 * database. The new inspection starts on selectedDate, so its time of day is the time the day
	 * was last loaded. It is saved in a manual transaction; on any exception the error is logged,
	 * the transaction is rolled back and highlightedId keeps its old value.
	 */
	public void createInspection() {
		inspections = null;
		Inspection newInsp = new Inspection();
		newInsp.SetDbVersion(23);
		newInsp.SetInspectionDateStart(selectedDate);
		newInsp.SetName(CheckListApp.getInstanceOrFail().getDescription());
		newInsp.SetCode(CheckListApp.getInstanceOrFail().getLabel());
		try {
			getDatabase().setAutoCommitAll(false);
			getDatabase().saveInspection((newInsp));
			getDatabase().commit();
			// Set only after a successful commit, so the next reload highlights the new inspection
			// and the list scrolls to it.
			highlightedId = newInsp.GetId();
		} catch (Exception e) {
			getLogger().log("Create Pruefung in Calendar", e, newInsp);
			getDatabase().rollback();
		}

	}

	/**
	 * Hides the floating add button when the app does not allow editing inspections; otherwise it
	 * clips the button to a circle through the API 21 outline provider.
	 */
	@TargetApi(21)
	public void setupAddButton() {
		View addButton = findViewById(ViewIds.add_button);
		if (addButton != null) {
			if (!CheckListApp.getInstanceOrFail().canEditInspections()) {
				addButton.setVisibility(View.GONE);
			} else {
				addButton.setOutlineProvider(new ViewOutlineProvider() {
					@TargetApi(21)
					@Override
					public void getOutline(View view, Outline outline) {
						// The oval is drawn from (0,0) with the round_button_diameter dimension on
						// both axes, so the clip assumes a square button of that size.
						int size = getResources().getDimensionPixelSize(DimenIds.round_button_diameter);
						outline.setOval(0, 0, size, size);
					}
				});
				addButton.setClipToOutline(true);
			}
		}
	}

	/**
	 * The map is cleared on the calling thread before the task starts, so it is empty until the
	 * background grouping refills it.
	 */
	public void reloadInspections() {
		inspectionsByDate.clear();
		runAsyncTask(StringResources.lade, new LoggerFilter() {

			@Override
			public boolean accept(Configurable task) {
				// The database count is the progress denominator; after processing 3 of 12
				// inspections, the limit is set to 3*100/12 = 25.
				long max = getDatabase().countInspections();
				task.setLimit(0);

				// add to list
				ArrayList<Inspection> checks = new ArrayList<Inspection>();
				if (inspections != null && inspections.size() > 0) {
					// use pruefungen from class field
					checks.addAll(inspections);
				} else {
					checks.addAll(getDatabase().getInspections());
				}

				// Counts processed inspections for the progress value; it is checked for
				// cancellation once here and again on each iteration.
				int iter = 0;
				if (FileTransactionHelper.isCancelled(task))
					return false;

				// Deadline-only mode includes every inspection with a start date, with no deadline
				// check.
				if (showDeadlinesOnly)
					for (Inspection inspection : checks) {
						if (FileTransactionHelper.isCancelled(task))
							return false;

						Calendar currentCal = Calendar.getInstance();
						if (inspection.GetInspectionDateStart() == null) {
							continue;
						}

						currentCal.setTime(inspection.GetInspectionDateStart());
						// Cutting to midnight gives inspections at 09:00 and 14:30 on the same day
						// one shared key and one calendar event.
						clearTimeOfDay(currentCal);

						if (!inspectionsByDate.containsKey(currentCal.getTime())) {
							inspectionsByDate.put(currentCal.getTime(), new ArrayList<Inspection>());
						}
						ArrayList<Inspection> eventInspections = inspectionsByDate.get(currentCal.getTime());

						// Every other inspection is reset to not highlighted, so a highlight from
						// an earlier load does not stay.
						if (UuidUtils.uuidEquals(highlightedId, inspection.GetId())) {
							inspection.SetHighlighted(true);
							highlightedId = null;
						} else {
							inspection.SetHighlighted(false);
						}

						eventInspections.add(inspection);
						iter++;
						task.setLimit((int) (iter * 100 / max));
					}
				else {
					// Only inspections with a non-null earliest deadline are grouped. iter still
					// counts skipped ones so progress keeps rising, except where a missing start
					// date skips the increment through continue.
					for (Inspection inspection : checks) {
						if (FileTransactionHelper.isCancelled(task))
							return false;

						getLogger().log("Inspection " + inspection.GetId() + " - " + inspection.GetEarliestDeadline() + " - " + inspection.GetDeadlines().keySet().size());
						if (inspection.GetEarliestDeadline() != null) {
							Calendar currentCal = Calendar.getInstance();
							if (inspection.GetInspectionDateStart() == null) {
								continue;
							}

							currentCal.setTime(inspection.GetInspectionDateStart());
							clearTimeOfDay(currentCal);

							if (!inspectionsByDate.containsKey(currentCal.getTime())) {
								inspectionsByDate.put(currentCal.getTime(), new ArrayList<Inspection>());
							}
							ArrayList<Inspection> eventInspections = inspectionsByDate.get(currentCal.getTime());

							if (UuidUtils.uuidEquals(highlightedId, inspection.GetId())) {
								inspection.SetHighlighted(true);
								highlightedId = null;
							} else {
								inspection.SetHighlighted(false);
							}

							eventInspections.add(inspection);

							inspectionsByDate.put(currentCal.getTime(), eventInspections);
						}
						iter++;
						task.setLimit((int) (iter * 100 / max));
					}
				}

				// A fresh copy of the processed list becomes the cache for the next reload.
				inspections = new ArrayList<Inspection>();
				inspections.addAll(checks);

				return true;
			}
		}, new TaskCallback() {

			@Override
			public void onResult(Object aBoolean) {
				// The label is shown only outside deadline-only mode, matching which loop just
				// ran.
				if (!showDeadlinesOnly) {
					filterText.setVisibility(View.VISIBLE);
				} else
					filterText.setVisibility(View.GONE);

				// Existing events are removed first, so switching the filter does not leave
				// markers for days that no longer qualify.
				calendarView.removeAllEvents();

				// Add new events
				ArrayList<Date> alldates = new ArrayList<Date>();
				alldates.addAll(inspectionsByDate.keySet());
				Collections.sort(alldates);

				for (Date date : alldates) {
					ArrayList<Inspection> checks = inspectionsByDate.get(date);
					if (checks != null && checks.size() > 0) {
						// One event per day at the midnight timestamp in the secondary1 color,
						// with the day's inspection count attached as the event's data.
						com.github.sundeepk.compactcalendarview.domain.Event ev1 = new com.github.sundeepk.compactcalendarview.domain.Event(getResources().getColor(ColorIds.secondary1), date.getTime(), checks.size());
						calendarView.addEvent(ev1);
					}
				}

				// Reopens the selected day, or today when none is set, cut to midnight so the map
				// lookup in loadInspectionsForDate can match a key.
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				if (selectedDate != null) {
					cal.setTime(selectedDate);
				}
				clearTimeOfDay(cal);
				loadInspectionsForDate(cal.getTime(), calendarAdapter);

				// Rebuilds the options menu so prepareMenu applies the current showDeadlinesOnly
				// state.
				invalidateOptionsMenu();

				calendarView.setCurrentDate(cal.getTime());
				calendarView.invalidate();
				calendarView.setVisibility(View.GONE);
				calendarView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancelled(Configurable aBoolean) {
			}
		}, true, false, RunnableAsyncTask.TaskType.LOADLIST);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Queued behind the last async task rather than run at once; calendarHelper is created in
		// onCreate.
		RunnableAsyncTask.putActionAfterLastTask(new Runnable() {

			@Override
			public void run() {
				calendarHelper.onConfigurationChanged(newConfig);
			}
		}, "Inspections_CalendarActivity onConfigurationChanged CalendarHelper", true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupBaseViews();
		calendarHelper = new TreeLayoutHelper(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		InspectionTreeHelper.clearCaches();

		// Views and adapter are looked up and rebuilt on every resume inside this queued runnable,
		// after any running task has finished.
		RunnableAsyncTask.putActionAfterLastTask(new Runnable() {

			@Override
			public void run() {
				calendarView = (CompactCalendarView) findViewById(ViewIds.compactcalendar_view);
				calendarView.setUseThreeLetterAbbreviation(true);

				filterText = (TextView) findViewById(ViewIds.filter_text);

				// Inspections
				RecyclerView inspectionView = (RecyclerView) findViewById(ViewIds.recycler_view);
				inspectionView.setHasFixedSize(true);
				RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Inspections_CalendarActivity.this);
				((LinearLayoutManager) mLayoutManager).setSmoothScrollbarEnabled(true);
				inspectionView.setLayoutManager(mLayoutManager);

				// A new, empty adapter on each resume; loadInspectionsForDate fills it once the
				// reload finishes.
				calendarAdapter = new ItemAdapter(Inspections_CalendarActivity.this, new ArrayList<>(), inspectionView);
				inspectionView.setAdapter(calendarAdapter);

				calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
					@Override
					public void onDayClick(Date dateClicked) {
						// The clicked date is used directly as the map key, so the list is only
						// filled when it equals a stored midnight key.
						loadInspectionsForDate(dateClicked, calendarAdapter);
					}

					@Override
					public void onMonthScroll(Date firstDayOfNewMonth) {
						getLogger().log("Scrolled to " + firstDayOfNewMonth);
					}
				});

				TouchFeedback.addDefaultFadeFeedback(findViewById(ViewIds.left));
				ImageTint.applyTint((ImageView) findViewById(ViewIds.left), ColorIds.primary);
				findViewById(ViewIds.left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendarView.scrollLeft();
					}
				});
				TouchFeedback.addDefaultFadeFeedback(findViewById(ViewIds.right));
				ImageTint.applyTint((ImageView) findViewById(ViewIds.right), ColorIds.primary);
				findViewById(ViewIds.right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendarView.scrollRight();
					}
				});

				// Must follow the adapter setup, because the reload's result callback passes
				// calendarAdapter to loadInspectionsForDate.
				reloadInspections();

				setupAddButton();

			}
		}, "Inspections_CalendarActivity onResume InitContent Refetch Pruefungen", false);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops the cache so that returning to this screen reads inspections from the database
		// again.
		inspections = null;
	}

	@Override
	public void onStart2() {
		// Earlier overlay content is cleared first, so repeated calls do not stack help texts.
		clearHelpOverlay();

		RelativeLayout overlay = getOverlayLayout();
		View content = View.inflate(this, LayoutIds.centered_text, null);
		overlay.addView(content);

		TextView text = (TextView) content.findViewById(ViewIds.centered_text);
		text.setText(getResources().getString(StringResources.help_inspectionscalender));

		// Tapping the text, the inflated content or the overlay itself all dismiss the help.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissHelp();
			}
		});

		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissHelp();
			}
		});

		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissHelp();
			}
		});
	}

	@Override
	public void onSuccess() {
		// The help shows either when it has not been shown in this instance and the
		// overscreen-help setting exists and is true, or when the once-setting for this screen has
		// never been saved. On first launch the once-setting is missing, so help shows and the
		// setting is saved, which turns that second condition false from then on.
		if ((!helpShown && getSettings().hasSetting(Setting.SettingType.OVERSCREEN_HELP) && getSettings().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean()) || !getSettings().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNGEN_CALENDAR)) {
			getSettings().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNGEN_CALENDAR, true));
			helpShown = true;
			onStart2();
		}
	}

	/**
	 * Rows are built in the background and applied in the result callback. scrollIndex is a
	 * one-slot array so the anonymous task can write a value the callback reads.
	 */
	public void loadInspectionsForDate(Date date, ItemAdapter adapter) {
		final ArrayList rows = new ArrayList();

		final Integer[] scrollIndex = new Integer[]{null};
		runAsyncTask(StringResources.lade, new LoggerFilter() {
			@Override
			public boolean accept(Configurable task) {
				// create calendar for the clicked day. Add current time to this
				Calendar currentCal = Calendar.getInstance();
				Calendar curTime = Calendar.getInstance();
				curTime.setTime(date);
				// Copies the current time of day onto the loaded date; loading a day at 15:42:10
				// stores that day at 15:42:10 in selectedDate.
				curTime.set(Calendar.HOUR_OF_DAY, currentCal.get(Calendar.HOUR_OF_DAY));
				curTime.set(Calendar.MINUTE, currentCal.get(Calendar.MINUTE));
				curTime.set(Calendar.SECOND, currentCal.get(Calendar.SECOND));
				selectedDate = curTime.getTime();

				ArrayList<Inspection> checks = new ArrayList<Inspection>();
				// When the day has no entry, checks stays empty and the adapter is cleared in the
				// result.
				if (inspectionsByDate.containsKey(date) && inspectionsByDate.get(date) != null) {
					checks.addAll(inspectionsByDate.get(date));
				}

				// order inspections by time
				Collections.sort(checks, new Comparator<Inspection>() {
					// Sorts ascending by start time; an inspection with no start time is compared
					// as the fixed large date, so it goes after dated ones.
					@Override
					public int compare(Inspection lhs, Inspection rhs) {
						Date max = new Date(9999999999999l); // by default, place inspections without starttime to end of list (as long as possible)
						Date left = new Date(max.getTime());
						Date right = new Date(max.getTime());
						if (lhs.GetInspectionDateStart() != null) {
							left = lhs.GetInspectionDateStart();
						}
						if (rhs.GetInspectionDateStart() != null) {
							right = rhs.GetInspectionDateStart();
						}
						return (left.compareTo(right));
					}
				});

				int i = 0;
				// Records the position of the first highlighted inspection only; later highlighted
				// ones do not change the scroll target.
				for (Inspection inspection : checks) {
					if (inspection.IsHighlighted() && scrollIndex[0] == null)
						scrollIndex[0] = i;
					i++;
					rows.add(new InspectionHeaderRow(inspection));
				}
				return false;
			}
		}, new TaskCallback() {
			@Override
			public void onResult(Object anBoolean) {
				// Items are replaced before scrolling, so the index refers to the new rows.
				adapter.replaceItems(rows);
				if (scrollIndex[0] != null) {
					adapter.smoothScrollTo(scrollIndex[0]);
				}
				// The click listener is attached again after every load. A click returns early
				// when RunnableAsyncTask.canStartSafely() is false; otherwise it creates an
				// inspection and reloads.
				View butt = findViewById(ViewIds.add_button);
				if (butt != null) {
					butt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!RunnableAsyncTask.canStartSafely()) {
								return;
							}

							createInspection();
							reloadInspections();
						}
					});
				}
			}

			@Override
			public void onCancelled(Configurable anBoolean) {

			}
		}, false, false);
	}

	/**
	 * Sets hour, minute, second and millisecond to zero in the calendar's own time zone; the
	 * millisecond step is needed for equal map keys.
	 */
	private void clearTimeOfDay(Calendar currentCal) {
		currentCal.set(Calendar.HOUR_OF_DAY, 0);
		currentCal.set(Calendar.MINUTE, 0);
		currentCal.set(Calendar.SECOND, 0);
		currentCal.set(Calendar.MILLISECOND, 0);
	}

	@Override
	protected void prepareMenu(Menu menu) {
		super.prepareMenu(menu);

		// prepare menu items
		MenuItem filterInspections = menu.findItem(ViewIds.menu_fristen);
		MenuItem allInspections = menu.findItem(ViewIds.menu_alle);

		View butt = findViewById(ViewIds.add_button);
		if (showDeadlinesOnly) {

			// add button is visible only if inspections may be edited
			if (butt != null) {
				if (CheckListApp.getInstanceOrFail().canEditInspections()) {
					butt.setVisibility(View.VISIBLE);
				} else {
					butt.setVisibility(View.GONE);
				}
			}

			// hide both filter options
			if (allInspections != null) {
				allInspections.setVisible(false);
			}

			if (filterInspections != null) {
				filterInspections.setVisible(false);
			}
		} else {
			// remove add button
			if (butt != null)
				butt.setVisibility(View.GONE);

			// offer option to show all inspections
			if (allInspections != null)
				allInspections.setVisible(true);
			if (filterInspections != null)
				filterInspections.setVisible(false);
		}
	}

	@Override
	protected void handleMenuItem(MenuItem item) {
		super.handleMenuItem(item);

		// Both items flip the flag rather than setting a fixed value, so either one switches the
		// mode, and each reloads the calendar.
		if (item.getItemId() == ViewIds.menu_fristen) {
			showDeadlinesOnly = !showDeadlinesOnly;
			reloadInspections();
		}

		if (item.getItemId() == ViewIds.menu_alle) {
			showDeadlinesOnly = !showDeadlinesOnly;
			reloadInspections();
		}

		if (item.getItemId() == ViewIds.overflow) {
			// Popup item clicks are forwarded to onOptionsItemSelected. onPrepareOptionsMenu runs
			// on the popup's menu after show so its items get the same visibility rules.
			PopupMenu popup = new PopupMenu(this, findViewById(ViewIds.overflow));
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					onOptionsItemSelected(item);
					return false;
				}
			});
			popup.getMenuInflater().inflate(MenuIds.popup_pruefungen_calendar, popup.getMenu());
			popup.show();
			onPrepareOptionsMenu(popup.getMenu());
		}

		// Runs after any item, so the menu always reflects the updated flag.
		invalidateOptionsMenu();
	}

	@Override
	public boolean isRootScreen() {
		return false;
	}
}
