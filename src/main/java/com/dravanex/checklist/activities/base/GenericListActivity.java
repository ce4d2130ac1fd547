/*
 * Builds the shared behaviour of list screens: a right-hand drawer with sort options and per-field
 * filters, plus the wiring between the activity lifecycle, the options menu and a
 * GenericListHandler created in onCreate. Sort state is held in sortOrder and filter state in the
 * list returned by getRows(). A drawer click changes one of them and then asks the handler to
 * refetch the list. setupDrawer draws the top-level drawer, showFilterMenu replaces it with the
 * values of one filter field, and each submenu's back button returns to setupDrawer. Subclasses
 * supply the sort options, the filter field types and the overflow menu id.
 */
package com.dravanex.checklist.activities.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.checklist.base.list.ListPresenter;
import app.checklist.base.menu.MenuActions;

import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.export.GenericListHandler;
import com.dravanex.checklist.helper.export.ListScreen;
import com.dravanex.checklist.helper.sorting.InspectionCompletionFilter;
import com.dravanex.checklist.helper.sorting.InspectionContractorFilter;
import com.dravanex.checklist.helper.sorting.InspectionCustomerFilter;
import com.dravanex.checklist.helper.sorting.InspectionLastDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionListTemplateFilter;
import com.dravanex.checklist.helper.sorting.InspectionListTemplateGroupFilter;
import com.dravanex.checklist.helper.sorting.InspectionListTemplateLanguageFilter;
import com.dravanex.checklist.helper.sorting.InspectionNextDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionReinspectionFilter;
import com.dravanex.checklist.helper.sorting.InspectionReportDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionStartDateFilter;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.sorting.TextTemplateGroupFilter;
import com.dravanex.checklist.helper.sorting.TextTemplateLanguageFilter;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base activity for list screens. It acts both as the ListScreen and the ListPresenter handed to
 * its own GenericListHandler. The handler reads views, sort mode and filter rows back through the
 * getters below and is told to refetch whenever the drawer changes them.
 */
public abstract class GenericListActivity extends BaseDrawerActivity implements ListScreen, ListPresenter {

    /**
     * Current sort mode, filled lazily by getSortMode() or eagerly in onCreate. After the user
     * picks a different option in the drawer, this field holds that option object itself. It is
     * protected, so subclasses may set it before onCreate runs; the null check there keeps such a
     * value.
     */
    protected SortMode sortOrder = null;
    /**
     * Created in onCreate. Several callbacks check it for null because menu or lifecycle calls can
     * arrive before it exists. The drawer click handlers call it without a check, since they only
     * run after onCreate.
     */
    private GenericListHandler actionHelper;
    /**
     * Lets the first onResume after onCreate reach the handler directly, even when
     * RunnableAsyncTask reports it cannot start safely.
     */
    private boolean firstResume = true;
    /**
     * Active filter rows, created lazily by getRows(). Every drawer submenu adds to or removes
     * from this list, and the top-level reset replaces it with a new empty list.
     */
    private List<ListField> filters;
    /**
     * True while a single-field filter submenu is shown in the drawer. showFilterMenu sets it and
     * setupDrawer clears it, so it tracks which of the two drawer views was built last.
     */
    private boolean filterMenuShown = false;


    /**
     * Forwards the options menu to the handler so it can add its search view. The null check
     * covers a call before onCreate has created the handler.
     */
    @Override
    public void populateOptionsMenu(Menu menu) {
        if ( actionHelper != null )
            actionHelper.setupSearchView(menu);
    }

    /**
     * Looks the list view up on every call and sets scrollbar fading each time, so callers always
     * get the view from the current layout. The layout must contain my_recycler_view, or the cast
     * value is null and the setter call fails.
     */
    @Override
    public RecyclerView getRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.my_recycler_view);
        recyclerView.setScrollbarFadingEnabled(true);
        return recyclerView;
    }

    /**
     * Falls back to createDefaultSortOrder() only when no mode was set yet. After that it returns
     * the same object, so direction toggles made through it persist between calls.
     */
    @Override
    public SortMode getSortMode() {
        if ( sortOrder == null )
            sortOrder = createDefaultSortOrder();
        return sortOrder;
    }

    /**
     * Default sort: SortMode.byName's label, with the leading number taken as the mode's id for
     * comparison against sort options. Subclasses can override this to start with a different
     * mode; it is called from onCreate and from getSortMode().
     */
    public SortMode createDefaultSortOrder() {
        return new SortMode(5, SortMode.byName.getLabelResId(), true);
    }

    /**
     * Searches only the drawer's right content layout for the count view. findViewById returns
     * null when the drawer currently shows no view with that id, so callers must cope with a null
     * result.
     */
    @Override
    public TextView getTitleView() {
        return (TextView) getRightContentLayout().findViewById(ViewIds.count);
    }

    /**
     * Rebuilds the top-level drawer from scratch: an optional sort section followed by an optional
     * filter section. Clicking a filter row calls showFilterMenu, which replaces this content, and
     * that submenu's back button calls this method again. Nothing is cached between rebuilds, so
     * every call re-reads getSortOptions(), getFilterTypes() and getRows().
     */
    @Override
    public void setupDrawer() {

        filterMenuShown = false;

        // All old rows, including any submenu content, are dropped first, so repeated calls never
        // stack duplicate entries.
        LinearLayout layout = getRightContentLayout();
        layout.removeAllViews();


        // When both checks are false, the drawer is left empty after the clear above.
        if (isLoading() || isFiltered()) {

            if ( isLoading() ) {

                View header = View.inflate(this, LayoutIds.drawer_item_right_header, null);
                TextView text = (TextView) header.findViewById(ViewIds.text);
                text.setText(getResources().getString(StringResources.sort));
                layout.addView(header);

                // Maps each sort option to its row so that a click can reset every row's colour
                // and arrow before marking the clicked one. Rows are added to the layout in
                // getSortOptions() order; the map is only used for lookups, so its own iteration
                // order does not affect what the user sees.
                final Map<SortMode, View> viewMap = new HashMap<SortMode, View>();

                for ( SortMode sortOption : getSortOptions() ) {

                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_sort, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    text1.setText(sortOption.getDisplayName(this));

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    // Options are matched to the current mode by id, not by object identity. This
                    // lets the default mode built in createDefaultSortOrder() highlight the option
                    // with the same id, even though it is a different object. The arrow shows the
                    // current direction: up for ascending, down for descending.
                    if (getSortMode().getId() == sortOption.getId()) {
                        text1.setTextColor(getResources().getColor(ColorIds.primary));
                        if (getSortMode().isAscending()) {
                            image.setImageDrawable(ContextCompat.getDrawable(AppHolder.getAppContext(), DrawableIds.ic_arrow_up));
                        }
                        else {
                            image.setImageDrawable(ContextCompat.getDrawable(AppHolder.getAppContext(), DrawableIds.ic_arrow_down));
                        }
                        image.setVisibility(View.VISIBLE);
                    }
    else {
                        text1.setTextColor(getResources().getColor(ColorIds.black));
                        image.setVisibility(View.INVISIBLE);
                    }

                    viewMap.put(sortOption, entry);
                    layout.addView(entry);
                }

                // Listeners are attached in a second pass. Each click handler closes over the
                // whole map, and the map must be complete before any handler could run.
                for ( final SortMode option : viewMap.keySet() ) {
                    final View entryView = viewMap.get(option);
                    entryView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // hide All
                            for (SortMode option : viewMap.keySet()) {
                                View view = viewMap.get(option);
                                ImageView image = (ImageView) view.findViewById(ViewIds.image);
                                image.setVisibility(View.INVISIBLE);

                                TextView text = (TextView) view.findViewById(ViewIds.text);
                                text.setTextColor(getResources().getColor(ColorIds.black));
                            }

                            // set Image
                            ImageView image = (ImageView) entryView.findViewById(ViewIds.image);
                            TextView text = (TextView) entryView.findViewById(ViewIds.text);
                            text.setTextColor(getResources().getColor(ColorIds.primary));

                            // The option tested here is the clicked entry captured from the
                            // enclosing loop. The loop just above declared its own option
                            // variable, but that one only hides the captured value inside that
                            // loop. Clicking the active option only flips its direction; any other
                            // option becomes the new mode.
                            if (getSortMode().getId() == option.getId()) {
                                getSortMode().toggleDirection();
                            } else {
                                // Before switching, the clicked option's direction is aligned with
                                // the current one. A plain option takes the same direction, and an
                                // inverted option takes the opposite direction. Example: current
                                // mode ascending and a plain option stored as descending gives
                                // unequal directions and not inverted, so it toggles to ascending.
                                // An inverted option stored as ascending under the same current
                                // mode toggles to descending.
                                if ((option.isAscending() != getSortMode().isAscending() && !option.isInverted())
                                        || (option.isAscending() == getSortMode().isAscending() && option.isInverted())) {
                                    option.toggleDirection();
                                }
                                // From here on sortOrder is the same object as the option from
                                // getSortOptions(), so a later direction flip through getSortMode()
                                // changes that object too.
                                sortOrder = option;
                            }

                            // Reads sortOrder directly, which is safe here because getSortMode()
                            // above has already ensured it is non-null.
                            if (sortOrder.isAscending()) {
                                image.setImageDrawable(ContextCompat.getDrawable(AppHolder.getAppContext(), DrawableIds.ic_arrow_up));
                            }
                            else {
                                image.setImageDrawable(ContextCompat.getDrawable(AppHolder.getAppContext(), DrawableIds.ic_arrow_down));
                            }

                            image.setVisibility(View.VISIBLE);


                            // The refetch comes last, after the mode has changed and the rows have
                            // been redrawn, so the handler reads the new mode through
                            // getSortMode(). The first argument is a descriptive label that
                            // includes the mode's string form.
                            actionHelper.refetchListFrom("Sort by " + getSortMode(), null);

                        }
                    });
                }

            }

            // The filter section starts with a header whose reset icon stays invisible until
            // updateFilterReset or the hasFilter check below turns it on. The back button is
            // hidden because this is the top level.
            if ( isFiltered() ) {

                View filterHeader = View.inflate(this, LayoutIds.drawer_item_right_header_filter, null);

                filterHeader.findViewById(ViewIds.icon_left).setVisibility(View.VISIBLE);
                ((ImageView) filterHeader.findViewById(ViewIds.icon_left)).setImageDrawable(ContextCompat.getDrawable(AppHolder.getAppContext(), DrawableIds.ic_menu_filter));
                filterHeader.findViewById(ViewIds.back).setVisibility(View.GONE);
                filterHeader.findViewById(ViewIds.count).setVisibility(View.VISIBLE);

                // The reset icon is made INVISIBLE rather than GONE, so it keeps its place in the
                // header and the header's layout does not shift when the icon appears.
                filterHeader.findViewById(ViewIds.reset).setVisibility(View.INVISIBLE);
                TouchFeedback.setTouchEffect(filterHeader.findViewById(ViewIds.reset));

                TextView text = (TextView) filterHeader.findViewById(ViewIds.text);
                text.setText(getResources().getString(StringResources.filter));
                layout.addView(filterHeader);

                boolean hasFilter = false;

                // updateFilterReset finds the reset icon by searching the drawer layout. It must
                // therefore run after the header has been added above; run earlier, the lookup
                // would not find the icon.
                updateFilterReset(null);

                // Each listed field type gets one row with a right arrow that opens its submenu.
                // The type is final so each click listener opens its own field.
                for ( final ListField.FieldType type : getFilterTypes() ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    text1.setText(getResources().getString(type.getResourceId()));

                    ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    // A row's checkmark shows when at least one active filter has that field type.
                    // For example, two customer filters still mark only the customer row, and only
                    // once, thanks to the break.
                    for ( ListField f : getRows() ) {
                        if ( f.getType() == type ) {
                            hasFilter = true;
                            image.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    entry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFilterMenu(type);
                        }
                    });
                    layout.addView(entry);
                }

                // The top-level reset is wired only when a listed type has an active filter. It
                // clears filters of every type, not just one field's.
                if ( hasFilter ) {
                    filterHeader.findViewById(ViewIds.reset).setVisibility(View.VISIBLE);
                    ((ImageView) filterHeader.findViewById(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new empty list replaces the old one rather than clearing it. Any
                            // reference to the previous list obtained from getRows() before this
                            // click keeps the old filters. The drawer is rebuilt before the
                            // refetch, so the checkmarks are already off when the list reloads.
                            filters = new ArrayList<ListField>();
                            setupDrawer();
                            actionHelper.refetchListFrom("Filter Reset",  null);
                        }
                    });
                }
            }
        }

    }

    /**
     * Returns the live, mutable list, never a copy. The drawer submenus add and remove entries on
     * it directly, and the handler sees those changes on its next refetch.
     */
    @Override
    public List<ListField> getRows() {
        if (filters == null)
            filters = new ArrayList<ListField>();
        return filters;
    }

    /**
     * The handler gets the back press first and consumes it by returning true. Only otherwise does
     * the normal activity behaviour run. Before onCreate has created the handler, the default
     * behaviour always runs.
     */
    @Override
    public void onBackPressed() {

        if ( actionHelper != null && actionHelper.onBackPressed() )
            return;

        super.onBackPressed();
    }

    /**
     * Order matters here. The sort mode is ready before the handler is built, because the handler
     * may read getSortMode() during init(). Resetting firstResume lets the first following
     * onResume call the handler directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a sortOrder a subclass set before this point and only fills in the default when
        // none exists.
        if ( sortOrder == null )
            sortOrder = createDefaultSortOrder();
        // The handler receives this activity as its screen and presenter, then init() starts it.
        // Both happen before onResume can use it.
        actionHelper = new GenericListHandler(this);
        actionHelper.init();
        firstResume = true;
    }

    /**
     * A new intent delivered to an existing instance refreshes the list through the handler. The
     * screen is not recreated, so the current sort and filters stay in place.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getLogger().a("onNewIntent " + actionHelper);

        if( actionHelper != null ) {
            actionHelper.refreshList(null);
        }
    }

    /**
     * The handler's onResume runs directly when RunnableAsyncTask.canStartSafely() allows it, or
     * on the first resume after onCreate. Otherwise it is queued to run after the last pending
     * task. firstResume is cleared only on the direct path, so a resume that was queued does not
     * consume the first-resume allowance.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (actionHelper != null ) {
            if ( RunnableAsyncTask.canStartSafely() || firstResume) {
                actionHelper.onResume();
                firstResume = false;
            }
            else {
                // The queued runnable calls the handler when it eventually runs, not at the time
                // of this resume.
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        actionHelper.onResume();
                    }
                };
                RunnableAsyncTask.putActionAfterLastTask(r, "GenericListActivity onResume on GenLH", true);
            }
        }
    }

    /**
     * Reports whether the drawer currently shows a single-field submenu, as set by showFilterMenu
     * and cleared by setupDrawer.
     */
    public boolean isFilterMenuShown() { return filterMenuShown; }

    /**
     * Shows or hides the header's reset icon, then lets the handler update the title and filter
     * display. The reset view is looked up in the current drawer content, so this may only be
     * called after a filter header has been added there.
     */
    private void updateFilterReset(ListField.FieldType type) {
        ImageView reset = (ImageView) getRightContentLayout().findViewById(ViewIds.reset);

        // With a type, only filters of that field count; this is the submenu case. With null, any
        // filter at all counts; this is the top-level case. Example: one customer filter and type
        // INSPECTION_COMPLETION gives an invisible icon, while null gives a visible one.
        if (type != null) {

            boolean hasFilterForType = false;
            for (ListField f : getRows()) {
                if (f.getType() == type) {
                    hasFilterForType = true;
                    break;
                }
            }

            if ( hasFilterForType )
                reset.setVisibility(View.VISIBLE);
            else
                reset.setVisibility(View.INVISIBLE);
        }
        else {
            if ( getRows().size() > 0 )

                reset.setVisibility(View.VISIBLE);
            else
                reset.setVisibility(View.INVISIBLE);
        }

        // Runs on every call, including the one from setupDrawer, so the handler's title and
        // filter display follow each filter change.
        if ( actionHelper != null )
            actionHelper.updateTitleAndFilter();
    }

    /**
     * Replaces the drawer content with one field's filter values. Date fields get FROM and UNTIL
     * rows that open a date dialog. The other fields get toggle rows built from enum values or
     * from database content. Every change updates getRows(), refreshes the reset icon for this
     * field, and asks the handler to refetch. Field types the switch does not list show only the
     * header.
     */
    public void showFilterMenu(final ListField.FieldType type) {
        getLogger().a("ShowFilterMenu: " + type);
        // Set before the rebuild, so isFilterMenuShown() is already true while the submenu is
        // being built and used.
        filterMenuShown = true;

        LinearLayout layout = getRightContentLayout();
        layout.removeAllViews();

        View filterHeader = View.inflate(this, LayoutIds.drawer_item_right_header_filter, null);

        filterHeader.findViewById(ViewIds.icon_left).setVisibility(View.GONE);
        filterHeader.findViewById(ViewIds.back).setVisibility(View.VISIBLE);
        // Back rebuilds the top-level drawer, which also clears filterMenuShown and updates the
        // checkmarks from the current filters.
        filterHeader.findViewById(ViewIds.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDrawer();
            }
        });
        TouchFeedback.setTouchEffect(filterHeader.findViewById(ViewIds.back));
        TouchFeedback.setTouchEffect(filterHeader.findViewById(ViewIds.reset));

        filterHeader.findViewById(ViewIds.count).setVisibility(View.VISIBLE);
        TextView text = (TextView) filterHeader.findViewById(ViewIds.text);

        // The field label is upper-cased with the default locale to form the submenu title.
        text.setText(getResources().getString(type.getResourceId()).toUpperCase());

        ((ImageView) filterHeader.findViewById(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matching filters are collected first and removed afterwards, because removing
                // from the list while iterating over it would throw
                // ConcurrentModificationException. Only this field's filters are dropped.
                List<ListField> cl = new ArrayList<ListField>();
                for ( ListField f : getRows() )
                    if ( f.getType() == type )
                        cl.add(f);

                getRows().removeAll(cl);
                // Rebuilding this same submenu clears every checkmark and date text for the field
                // before the refetch runs.
                showFilterMenu(type);
                actionHelper.refetchListFrom("Filter Reset Submenu " + type,  null);
            }
        });

        layout.addView(filterHeader);

        // Runs only after the header is in the layout, because updateFilterReset finds the reset
        // icon there.
        updateFilterReset(type);

        // l is the LANGUAGE setting and may be null, which the group filters check. The
        // SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS setting is read without a null check, so getSetting
        // must return a Setting for that type before any submenu can open.
        final Setting l = getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
        Setting onlyLanguageSetting =  getInspectionDb().getSetting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS);
        final boolean onlyCurrentLanguageObjects =  onlyLanguageSetting.GetValue_AsBoolean();

        switch (type) {

            case INSPECTION_NEXT_DATE:

                // One date row per bound value, with the label from the bound. The bound is final
                // because both the dialog preset and the OK handler use it later.
                for (final InspectionNextDateFilter.NextDateBound bound : InspectionNextDateFilter.NextDateBound.values()) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_date, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);

                    ((TextView) entry.findViewById(ViewIds.title)).setText(bound.getLabelResource());

                    final TextView contentView = (TextView) entry.findViewById(ViewIds.text);

                    // Preloads the row text from the first filter of this field. The OK handler
                    // below only ever adds a filter of this type when none exists, so one filter
                    // of this type per list is expected. A bound left null keeps the layout's
                    // default text.
                    for (ListField f : getRows()) {
                        if( f.getType() == ListField.FieldType.INSPECTION_NEXT_DATE ) {

                            InspectionNextDateFilter df = (InspectionNextDateFilter) f;
                            switch (bound) {

                                case FROM: {
                                    if (df.getFrom() != null) {
                                        contentView.setText(DateFormats.formatDate(df.getFrom()));
                                    }
                                }
                                break;

                                case UNTIL:
                                    if (df.getUntil() != null) {
                                        contentView.setText(DateFormats.formatDate(df.getUntil()));
                                    }

                                    break;

                            }
                            break;
                        }
                    }

                    entry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The dialog reuses a date-and-time layout but hides the time picker,
                            // so only a date is chosen. The time is fixed on OK according to the
                            // bound.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(GenericListActivity.this);
                            View custom = getLayoutInflater().inflate(LayoutIds.dialog_dateandtime, null);
                            builder.setView(custom);

                            final TimePicker timePicker = (TimePicker) custom.findViewById(ViewIds.timePicker1);
                            timePicker.setVisibility(View.GONE);
                            final DatePicker datePicker = (DatePicker) custom.findViewById(ViewIds.datePicker1);
                            timePicker.setIs24HourView(true);


                            // Looks for an existing bound value to preset the picker. It stays
                            // null when there is no filter yet, or when only the other bound is
                            // set.
                            Date date = null;
                            for (ListField f : getRows() ) {
                               if(f.getType() == ListField.FieldType.INSPECTION_NEXT_DATE) {
                                   InspectionNextDateFilter df = (InspectionNextDateFilter) f;
                                   switch ( bound) {
                                       case FROM: {
                                           date = df.getFrom();
                                       }
                                       break;

                                       case UNTIL: {
                                           date = df.getUntil();
                                       }
                                       break;
                                   }
                                   break;
                               }
                            }


                            // With no stored date the picker keeps its own default. Calendar.MONTH
                            // and DatePicker both count months from 0, so the month passes through
                            // unchanged. Calendar.DATE is the day of the month.
                            if ( date != null )
                            try {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                                timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
                                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }



                            // On OK the chosen day becomes a Date and is written into this field's
                            // filter. Cancel leaves the filter and the row text unchanged.
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getLogger().d("Picked RAW date/time: " + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour() + " - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear() + " - " + datePicker.getMonth());
                                    Date date = null;
                                    // FROM snaps to the start of the chosen day and UNTIL to its
                                    // last minute; the constructor used sets seconds and
                                    // milliseconds to zero. Example: picking the same day D for
                                    // both bounds gives FROM D 00:00:00 and UNTIL D 23:59:00,
                                    // which covers that whole day up to its last minute.
                                    switch (bound) {
                                        case FROM:
                                            date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();
                                            break;
                                        case UNTIL:
                                            date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59).getTime();
                                            break;
                                    }

                                    // Updates the first filter of this field in place when one
                                    // exists, keeping its other bound. For example, setting UNTIL
                                    // after FROM leaves FROM as it was.
                                    boolean didFilter = false;

                                    for ( ListField f : getRows() ) {
                                        if ( f.getType() == ListField.FieldType.INSPECTION_NEXT_DATE ) {
                                            InspectionNextDateFilter filter = (InspectionNextDateFilter) f;
                                            didFilter = true;
                                            switch (bound) {
                                                case FROM:
                                                    filter.setFrom(date);
                                                    break;
                                                case UNTIL:
                                                    filter.setUntil(date);
                                                    break;
                                            }
                                            break;
                                        }
                                    }

                                    // Creates the filter only when none exists, with the unchosen
                                    // bound left null so only one side constrains the list.
                                    if ( !didFilter ) {

                                        switch(bound) {
                                            case FROM:
                                                getRows().add(new InspectionNextDateFilter(date, null));
                                                break;

                                            case UNTIL:
                                                getRows().add(new InspectionNextDateFilter(null, date));
                                                break;
                                        }
                                    }

                                    // The row shows formatLongDate right after a pick, while a
                                    // rebuilt submenu shows formatDate for the same value.
                                    contentView.setText(DateFormats.formatLongDate(date));
                                    // The reset icon is refreshed for this field before the
                                    // refetch, so it is already visible while the list reloads.
                                    updateFilterReset(ListField.FieldType.INSPECTION_NEXT_DATE);
                                    actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTION_NEXT_DATE,  null);
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, null);

                            builder.show();

                        }
                    });

                    layout.addView(entry);
                }

                break;

            // Same flow as the next-date submenu, operating on InspectionLastDateFilter entries
            // and the LastDateBound values.
            case INSPECTION_LAST_DATE:

                for (final InspectionLastDateFilter.LastDateBound bound : InspectionLastDateFilter.LastDateBound.values()) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_date, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);

                    ((TextView) entry.findViewById(ViewIds.title)).setText(bound.getLabelResource());

                    final TextView contentView = (TextView) entry.findViewById(ViewIds.text);

                    for (ListField f : getRows()) {
                        if( f.getType() == ListField.FieldType.INSPECTION_LAST_DATE ) {

                            InspectionLastDateFilter df = (InspectionLastDateFilter) f;
                            switch (bound) {

                                case FROM: {
                                    if (df.getFrom() != null) {
                                        contentView.setText(DateFormats.formatDate(df.getFrom()));
                                    }
                                }
                                break;

                                case UNTIL:
                                    if (df.getUntil() != null) {
                                        contentView.setText(DateFormats.formatDate(df.getUntil()));
                                    }

                                    break;

                            }
                            break;
                        }
                    }

                    entry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(GenericListActivity.this);
                            View custom = getLayoutInflater().inflate(LayoutIds.dialog_dateandtime, null);
                            builder.setView(custom);

                            final TimePicker timePicker = (TimePicker) custom.findViewById(ViewIds.timePicker1);
                            timePicker.setVisibility(View.GONE);
                            final DatePicker datePicker = (DatePicker) custom.findViewById(ViewIds.datePicker1);
                            timePicker.setIs24HourView(true);


                            Date date = null;
                            for (ListField f : getRows() ) {
                                if(f.getType() == ListField.FieldType.INSPECTION_LAST_DATE) {
                                    InspectionLastDateFilter df = (InspectionLastDateFilter) f;
                                    switch ( bound) {
                                        case FROM: {
                                            date = df.getFrom();
                                        }
                                        break;

                                        case UNTIL: {
                                            date = df.getUntil();
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }


                            // The preset reads the stored bound. A bound built earlier on OK has
                            // the time already fixed to 00:00 or 23:59, and only its date reaches
                            // the picker.
                            if ( date != null )
                                try {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                                    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
                                    datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }



                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getLogger().d("Picked RAW date/time: " + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour() + " - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear() + " - " + datePicker.getMonth());
                                    Date date = null;
                                    switch (bound) {
                                        case FROM:
                                            // FROM becomes midnight of the picked day and UNTIL
                                            // becomes 23:59 of the same day, exactly as for the
                                            // other date fields.
                                            date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();
                                            break;
                                        case UNTIL:
                                            date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59).getTime();
                                            break;
                                    }

                                    // At most one InspectionLastDateFilter is touched: the loop
                                    // stops at the first match.
                                    boolean didFilter = false;

                                    for ( ListField f : getRows() ) {
                                        if ( f.getType() == ListField.FieldType.INSPECTION_LAST_DATE ) {
                                            InspectionLastDateFilter filter = (InspectionLastDateFilter) f;
                                            didFilter = true;
                                            switch (bound) {
                                                case FROM:
                                                    filter.setFrom(date);
                                                    break;
                                                case UNTIL:
                                                    filter.setUntil(date);
                                                    break;
                                            }
                                            break;
                                        }
                                    }

                                    if ( !didFilter ) {

                                        switch(bound) {
                                            case FROM:
                                                getRows().add(new InspectionLastDateFilter(date, null));
                                                break;

                                            case UNTIL:
                                                getRows().add(new InspectionLastDateFilter(null, date));
                                                break;
                                        }
                                    }

                                    // The row text changes here only; the other bound's row keeps
                                    // its text until the submenu is rebuilt.
                                    contentView.setText(DateFormats.formatLongDate(date));
                                    updateFilterReset(ListField.FieldType.INSPECTION_LAST_DATE);
                                    actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTION_LAST_DATE,  null);
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, null);

                            builder.show();

                        }
                    });

                    layout.addView(entry);
                }

                break;

            // Same date flow applied to the inspection start date, with InspectionStartDateFilter
            // and its StartDateBound values.
            case INSPECTION_DATE_START:

                for (final InspectionStartDateFilter.StartDateBound bound : InspectionStartDateFilter.StartDateBound.values()) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_date, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);

                    ((TextView) entry.findViewById(ViewIds.title)).setText(bound.getLabelResource());

                    final TextView contentView = (TextView) entry.findViewById(ViewIds.text);

                    for (ListField f : getRows()) {
                        if( f.getType() == ListField.FieldType.INSPECTION_DATE_START ) {

                            InspectionStartDateFilter df = (InspectionStartDateFilter) f;
                            switch (bound) {

                                case FROM: {
                                    if (df.getFrom() != null) {
                                        contentView.setText(DateFormats.formatDate(df.getFrom()));
                                    }
                                }
                                break;

                                case UNTIL:
                                    if (df.getUntil() != null) {
                                        contentView.setText(DateFormats.formatDate(df.getUntil()));
                                    }

                                    break;

                            }
                            break;
                        }
                    }

                    entry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(GenericListActivity.this);
                            View custom = getLayoutInflater().inflate(LayoutIds.dialog_dateandtime, null);
                            builder.setView(custom);

                            final TimePicker timePicker = (TimePicker) custom.findViewById(ViewIds.timePicker1);
                            timePicker.setVisibility(View.GONE);
                            final DatePicker datePicker = (DatePicker) custom.findViewById(ViewIds.datePicker1);
                            timePicker.setIs24HourView(true);


                            // Only the first INSPECTION_DATE_START filter is used for the preset,
                            // matching the single filter the OK handler keeps for this field.
                            Date date = null;
                            for (ListField f : getRows() ) {
                                if(f.getType() == ListField.FieldType.INSPECTION_DATE_START) {
                                    InspectionStartDateFilter df = (InspectionStartDateFilter) f;
                                    switch ( bound) {
                                        case FROM: {
                                            date = df.getFrom();
                                        }
                                        break;

                                        case UNTIL: {
                                            date = df.getUntil();
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }


                            if ( date != null )
                                try {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                                    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
                                    datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }



                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getLogger().d("Picked RAW date/time: " + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour() + " - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear() + " - " + datePicker.getMonth());
                                    Date date = null;
                                    switch (bound) {
                                        case FROM:
                                            date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();
                                            break;
                                        case UNTIL:
                                            // UNTIL keeps the picked day and sets 23:59, so a
                                            // range ending on that day still covers events later
                                            // that day up to that minute.
                                            date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59).getTime();
                                            break;
                                    }

                                    boolean didFilter = false;

                                    for ( ListField f : getRows() ) {
                                        if ( f.getType() == ListField.FieldType.INSPECTION_DATE_START ) {
                                            InspectionStartDateFilter filter = (InspectionStartDateFilter) f;
                                            didFilter = true;
                                            switch (bound) {
                                                case FROM:
                                                    filter.setFrom(date);
                                                    break;
                                                case UNTIL:
                                                    filter.setUntil(date);
                                                    break;
                                            }
                                            break;
                                        }
                                    }

                                    // The first pick for this field creates the filter; later
                                    // picks only change one of its bounds.
                                    if ( !didFilter ) {

                                        switch(bound) {
                                            case FROM:
                                                getRows().add(new InspectionStartDateFilter(date, null));
                                                break;

                                            case UNTIL:
                                                getRows().add(new InspectionStartDateFilter(null, date));
                                                break;
                                        }
                                    }

                                    contentView.setText(DateFormats.formatLongDate(date));
                                    updateFilterReset(ListField.FieldType.INSPECTION_DATE_START);
                                    actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTION_DATE_START,  null);
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, null);

                            builder.show();

                        }
                    });

                    layout.addView(entry);
                }

                break;

            // Same date flow applied to the report date, with InspectionReportDateFilter and its
            // InspectionReportDateBound values.
            case INSPECTION_DATE_REPORT:

                for (final InspectionReportDateFilter.InspectionReportDateBound bound : InspectionReportDateFilter.InspectionReportDateBound.values()) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_date, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);

                    ((TextView) entry.findViewById(ViewIds.title)).setText(bound.getLabelResource());

                    final TextView contentView = (TextView) entry.findViewById(ViewIds.text);

                    for (ListField f : getRows()) {
                        if( f.getType() == ListField.FieldType.INSPECTION_DATE_REPORT ) {

                            InspectionReportDateFilter df = (InspectionReportDateFilter) f;
                            switch (bound) {

                                case FROM: {
                                    if (df.getFrom() != null) {
                                        contentView.setText(DateFormats.formatDate(df.getFrom()));
                                    }
                                }
                                break;

                                case UNTIL:
                                    if (df.getUntil() != null) {
                                        contentView.setText(DateFormats.formatDate(df.getUntil()));
                                    }

                                    break;

                            }
                            break;
                        }
                    }

                    entry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(GenericListActivity.this);
                            View custom = getLayoutInflater().inflate(LayoutIds.dialog_dateandtime, null);
                            builder.setView(custom);

                            final TimePicker timePicker = (TimePicker) custom.findViewById(ViewIds.timePicker1);
                            timePicker.setVisibility(View.GONE);
                            final DatePicker datePicker = (DatePicker) custom.findViewById(ViewIds.datePicker1);
                            timePicker.setIs24HourView(true);


                            // No match leaves date null, and the picker then opens on its own
                            // default date.
                            Date date = null;
                            for (ListField f : getRows() ) {
                                if(f.getType() == ListField.FieldType.INSPECTION_DATE_REPORT) {
                                    InspectionReportDateFilter df = (InspectionReportDateFilter) f;
                                    switch ( bound) {
                                        case FROM: {
                                            date = df.getFrom();
                                        }
                                        break;

                                        case UNTIL: {
                                            date = df.getUntil();
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }


                            if ( date != null )
                                try {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                                    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
                                    datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }



                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getLogger().d("Picked RAW date/time: " + timePicker.getCurrentMinute() + " - " + timePicker.getCurrentHour() + " - " + datePicker.getDayOfMonth() + " - " + datePicker.getYear() + " - " + datePicker.getMonth());
                                    Date date = null;
                                    switch (bound) {
                                        case FROM:
                                            date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0).getTime();
                                            break;
                                        case UNTIL:
                                            // The UNTIL date is fixed to 23:59 of the picked day,
                                            // just as for the other three date fields.
                                            date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59).getTime();
                                            break;
                                    }

                                    boolean didFilter = false;

                                    for ( ListField f : getRows() ) {
                                        if ( f.getType() == ListField.FieldType.INSPECTION_DATE_REPORT ) {
                                            InspectionReportDateFilter filter = (InspectionReportDateFilter) f;
                                            didFilter = true;
                                            switch (bound) {
                                                case FROM:
                                                    filter.setFrom(date);
                                                    break;
                                                case UNTIL:
                                                    filter.setUntil(date);
                                                    break;
                                            }
                                            break;
                                        }
                                    }

                                    if ( !didFilter ) {

                                        switch(bound) {
                                            case FROM:
                                                getRows().add(new InspectionReportDateFilter(date, null));
                                                break;

                                            case UNTIL:
                                                getRows().add(new InspectionReportDateFilter(null, date));
                                                break;
                                        }
                                    }

                                    // After changing the rows, the field's reset icon is refreshed
                                    // and then the list is refetched, in that order.
                                    contentView.setText(DateFormats.formatLongDate(date));
                                    updateFilterReset(ListField.FieldType.INSPECTION_DATE_REPORT);
                                    actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTION_DATE_REPORT,  null);
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, null);

                            builder.show();

                        }
                    });

                    layout.addView(entry);
                }

                break;

            // Multi-select toggles, one row per completion option. Several options can be active
            // at once, each as its own InspectionCompletionFilter in the rows. The right arrow is
            // hidden because these rows do not open a further menu.
            case INSPECTION_COMPLETION: {

                final Map<InspectionCompletionFilter.InspectionCompletionOption, View> viewMap = new HashMap<InspectionCompletionFilter.InspectionCompletionOption, View>();

                for ( final InspectionCompletionFilter.InspectionCompletionOption option : InspectionCompletionFilter.InspectionCompletionOption.values() ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    text1.setText(option.getLabelResource());

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    // A row starts checked when any completion filter in the rows carries this
                    // option.
                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.INSPECTION_COMPLETION ) {
                            InspectionCompletionFilter df = (InspectionCompletionFilter) f;
                            if ( df.getOption() == option ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(option, entry);
                    layout.addView(entry);
                }

                // Listeners are attached per option after all rows exist; the map's order does not
                // matter for this.
                for ( final InspectionCompletionFilter.InspectionCompletionOption option : viewMap.keySet() ) {
                    viewMap.get(option).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // The checkmark's visibility is the toggle state. It is set from
                            // getRows() when the row is built and flipped together with each add
                            // or remove, so the two stay in step. Removing breaks right after the
                            // first match, which avoids modifying the list during further
                            // iteration.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.INSPECTION_COMPLETION)
                                        continue;
                                    InspectionCompletionFilter titleFilter = (InspectionCompletionFilter) f;
                                    if (titleFilter.getOption() == option) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                // Adds one new filter per newly checked option. The check of the
                                // row state above keeps the same option from being added twice
                                // through this row.
                                getRows().add(new InspectionCompletionFilter(option));
                                image.setVisibility(View.VISIBLE);
                            }

                            // The reset icon now reflects whether any completion option is still
                            // active, before the refetch runs.
                            updateFilterReset(ListField.FieldType.INSPECTION_COMPLETION);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTION_COMPLETION,  null);
                        }
                    });
                }
            }
            break;


            // Same toggle pattern as the completion submenu, applied to the
            // ReinspectionRequirement values through InspectionReinspectionFilter entries.
            case INSPECTION_REINSPECTION: {

                final Map<InspectionReinspectionFilter.ReinspectionRequirement, View> viewMap = new HashMap<InspectionReinspectionFilter.ReinspectionRequirement, View>();

                for ( final InspectionReinspectionFilter.ReinspectionRequirement option : InspectionReinspectionFilter.ReinspectionRequirement.values() ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    text1.setText(option.getLabelResource());

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.INSPECTION_REINSPECTION ) {
                            InspectionReinspectionFilter df = (InspectionReinspectionFilter) f;
                            if ( df.getOption() == option ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(option, entry);
                    layout.addView(entry);
                }

                for ( final InspectionReinspectionFilter.ReinspectionRequirement option : viewMap.keySet() ) {
                    viewMap.get(option).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // A visible check removes the first reinspection filter with this
                            // requirement; an invisible one adds a new filter.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.INSPECTION_REINSPECTION)
                                        continue;
                                    InspectionReinspectionFilter titleFilter = (InspectionReinspectionFilter) f;
                                    if (titleFilter.getOption() == option) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                getRows().add(new InspectionReinspectionFilter(option));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateFilterReset(ListField.FieldType.INSPECTION_REINSPECTION);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTION_REINSPECTION,  null);
                        }
                    });
                }
            }
            break;


            // One toggle row per distinct inspection list description, compared
            // case-insensitively. Each checked row adds an InspectionListTemplateFilter holding
            // the description text as shown.
            case INSPECTIONLISTTEMPLATE: {


                final Map<String, View> viewMap = new HashMap<String, View>();
                final List<String> inspectionListTemplateStrings = new ArrayList<String>();

                // Sorting happens on a new ArrayList, so the list returned by getAssessmentDb() is
                // not reordered. The comparator orders by description and falls back to the title
                // when the description is blank. The rows themselves, however, always use the
                // description.
                List<InspectionList> templatesSortedByDescription = new ArrayList<InspectionList>(  getAssessmentDb().getInspectionLists() );
                getLogger().a("templatesSortedByDescription: " + templatesSortedByDescription.size());
                Collections.sort(templatesSortedByDescription, new Comparator<InspectionList>() {
                    @Override
                    public int compare(InspectionList lhs, InspectionList rhs) {
                        String descLhs = lhs.GetDescription();
                        String descRhs = rhs.GetDescription();
                        String lhString = (StringUtils.isBlank(descLhs))? lhs.GetTitle() : descLhs;
                        String rhsString = (StringUtils.isBlank(descRhs))? rhs.GetTitle() : descRhs;
                        return lhString.compareTo(rhsString);
                    }
                });

                // Deduplicates in sorted order while keeping the first spelling seen. For example,
                // "Roof" followed by "roof" yields a single row labelled "Roof". Templates with a
                // blank description still contribute their description text here.
                for(InspectionList il : templatesSortedByDescription ) {
                    boolean containsAlready = false;
                    for ( String s : inspectionListTemplateStrings ) {
                        if ( s.toLowerCase().equals(il.GetDescription().toLowerCase()) ) {
                            containsAlready = true;
                            break;
                        }
                    }

                    if ( !containsAlready )
                        inspectionListTemplateStrings.add(il.GetDescription());
                }
                getLogger().a("inspectionListTemplateStrings: " +inspectionListTemplateStrings.size());

                for ( final String templateName : inspectionListTemplateStrings ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    text1.setText(templateName);

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.INSPECTIONLISTTEMPLATE ) {
                            InspectionListTemplateFilter df = (InspectionListTemplateFilter) f;
                            // The checkmark matches case-insensitively, so a stored filter spelled
                            // differently from the row still checks it.
                            if ( df.getTemplate().toLowerCase().equals(templateName.toLowerCase()) ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(templateName, entry);
                    layout.addView(entry);
                }

                for ( final String templateName : viewMap.keySet() ) {
                    viewMap.get(templateName).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // Unchecking removes the first template filter whose text equals this
                            // row's, ignoring case.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.INSPECTIONLISTTEMPLATE)
                                        continue;
                                    InspectionListTemplateFilter titleFilter = (InspectionListTemplateFilter) f;
                                    if (titleFilter.getTemplate().toLowerCase().equals(templateName.toLowerCase())) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                getRows().add(new InspectionListTemplateFilter(templateName));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateFilterReset(ListField.FieldType.INSPECTIONLISTTEMPLATE);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTIONLISTTEMPLATE,  null);
                        }
                    });
                }
            }
            break;




            // One toggle row per inspection list group. When only current-language objects are
            // shown, the group list is limited to groups whose language matches the LANGUAGE
            // setting. Otherwise each row also lists the languages found for that group.
            case INSPECTIONLISTTEMPLATE_GROUP: {

                final Map<String, View> viewMap = new HashMap<String, View>();
                final LinkedHashMap<String, String> inspectionListTemplateGroupStrings = new LinkedHashMap<String, String>();



                // Sorted by language and then group, both lower-cased, so groups are first seen in
                // that order. The LinkedHashMap below keeps that order for the rows.
                final List<InspectionList> templatesSorted = new ArrayList<InspectionList>(  getAssessmentDb().getInspectionLists() );
                Collections.sort(templatesSorted, new Comparator<InspectionList>() {
                    @Override
                    public int compare(InspectionList lhs, InspectionList rhs) {
                        if (lhs.GetLanguage().toLowerCase().equals(rhs.GetLanguage().toLowerCase()))
                            return lhs.GetGroup().toLowerCase().compareTo(rhs.GetGroup().toLowerCase());
                        else
                            return lhs.GetLanguage().toLowerCase().compareTo(rhs.GetLanguage().toLowerCase());
                    }
                });


                for(InspectionList il : templatesSorted ) {
                    // A blank group is always skipped. The language check is bypassed when the
                    // only-current-language setting is off, when there is no LANGUAGE setting, or
                    // when its value is blank. Otherwise the item must pass isEqualOrBlank against
                    // the setting's value.
                    if ( !StringUtils.isBlank(il.GetGroup())
                            && (
                                    !onlyCurrentLanguageObjects
                                    || l == null || StringUtils.isBlank(l.GetValue())
                                    || StringUtils.isEqualOrBlank(il.GetLanguage(), l.GetValue())

                            )
                    ) {
                        // Map keys are the group text as stored and are case-sensitive, so groups
                        // that differ only in case get separate rows. The checkmark and removal
                        // matching below ignore case, so such rows show the same check state.
                        if ( !inspectionListTemplateGroupStrings.containsKey(il.GetGroup()) )
                            inspectionListTemplateGroupStrings.put(il.GetGroup(), il.GetLanguage());
                        else {
                            String langsInList = inspectionListTemplateGroupStrings.get(il.GetGroup());
                            // Appends a language not yet in the group's list. Example: group
                            // "Safety" seen first with "de" and then with "en" stores "de / en"; a
                            // later "DE" is skipped. The test is a substring check, and a group
                            // whose first language was blank never has languages appended.
                            if ( !StringUtils.isBlank(langsInList) && !StringUtils.isBlank(il.GetLanguage()) && !langsInList.toLowerCase().contains(il.GetLanguage().toLowerCase())) {
                                inspectionListTemplateGroupStrings.put(il.GetGroup(), langsInList + " / " + il.GetLanguage());
                            }
                        }
                    }
                }

                for ( final String templateGroupName : inspectionListTemplateGroupStrings.keySet() ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    // With the language restriction off, the label is the upper-cased language
                    // list followed by the group, for example "DE / EN - Safety". With it on, only
                    // the group name is shown.
                    text1.setText(!onlyCurrentLanguageObjects ? (inspectionListTemplateGroupStrings.get(templateGroupName)).toUpperCase() + " - " + templateGroupName : templateGroupName);

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.INSPECTIONLISTTEMPLATE_GROUP ) {
                            InspectionListTemplateGroupFilter df = (InspectionListTemplateGroupFilter) f;
                            if ( df.getGroup().toLowerCase().equals(templateGroupName.toLowerCase()) ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(templateGroupName, entry);
                    layout.addView(entry);
                }

                for ( final String templateGroupName : viewMap.keySet() ) {
                    viewMap.get(templateGroupName).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // Toggling adds or removes InspectionListTemplateGroupFilter entries
                            // by group name, ignoring case, exactly as in the other toggle
                            // submenus.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.INSPECTIONLISTTEMPLATE_GROUP)
                                        continue;
                                    InspectionListTemplateGroupFilter titleFilter = (InspectionListTemplateGroupFilter) f;
                                    if (titleFilter.getGroup().toLowerCase().equals(templateGroupName.toLowerCase())) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                getRows().add(new InspectionListTemplateGroupFilter(templateGroupName));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateFilterReset(ListField.FieldType.INSPECTIONLISTTEMPLATE_GROUP);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTIONLISTTEMPLATE_GROUP,  null);
                        }
                    });
                }
            }
            break;

            // One toggle row per distinct non-blank inspection list language, compared
            // case-insensitively. Unlike the group submenu, it is not limited by the
            // only-current-language setting.
            case INSPECTIONLISTTEMPLATE_LANGUAGE: {

                final Map<String, View> viewMap = new HashMap<String, View>();
                final List<String> inspectionListTemplateLanguageStrings = new ArrayList<String>();

                // Only read here, never sorted, so no copy is made before iterating.
                final List<InspectionList> templatesSorted = getAssessmentDb().getInspectionLists();
                for(InspectionList il : templatesSorted ) {
                    if ( StringUtils.isBlank(il.GetLanguage()) )
                        continue;

                    boolean containsAlready = false;
                    for ( String s : inspectionListTemplateLanguageStrings ) {
                        if ( s.toLowerCase().equals(il.GetLanguage().toLowerCase()) ) {
                            containsAlready = true;
                            break;
                        }
                    }
                    if ( !containsAlready )
                        inspectionListTemplateLanguageStrings.add(il.GetLanguage());
                }
                // Sorts the distinct codes by plain case-sensitive String order. The rows then
                // display each code's language name as given by Locale.
                Collections.sort(inspectionListTemplateLanguageStrings);
                for ( final String templateLanguageName : inspectionListTemplateLanguageStrings ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    // The label is the language name in the device's default locale. For example,
                    // "de" shows as "German" on an English device, while the filter still stores
                    // the raw code.
                    text1.setText(new Locale(templateLanguageName).getDisplayLanguage());

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.INSPECTIONLISTTEMPLATE_LANGUAGE ) {
                            InspectionListTemplateLanguageFilter df = (InspectionListTemplateLanguageFilter) f;
                            // A stored language filter checks this row when its code equals the
                            // row's code, ignoring case.
                            if ( df.getTemplateLanguage().toLowerCase().equals(templateLanguageName.toLowerCase()) ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(templateLanguageName, entry);
                    layout.addView(entry);
                }

                for ( final String templateLanguageName : viewMap.keySet() ) {
                    viewMap.get(templateLanguageName).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // Unchecking removes the first language filter with this code;
                            // checking adds a new InspectionListTemplateLanguageFilter carrying
                            // the raw code.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.INSPECTIONLISTTEMPLATE_LANGUAGE)
                                        continue;
                                    InspectionListTemplateLanguageFilter titleFilter = (InspectionListTemplateLanguageFilter) f;
                                    if (titleFilter.getTemplateLanguage().toLowerCase().equals(templateLanguageName.toLowerCase())) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                getRows().add(new InspectionListTemplateLanguageFilter(templateLanguageName));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateFilterReset(ListField.FieldType.INSPECTIONLISTTEMPLATE_LANGUAGE);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTIONLISTTEMPLATE_LANGUAGE,  null);
                        }
                    });
                }
            }
            break;



            // Group toggles for text templates, built the same way as the inspection list groups:
            // filtered by language, sorted, and labelled with a language list unless only
            // current-language objects are shown.
            case TEXTTEMPLATE_GROUP: {

                final Map<String, View> viewMap = new HashMap<String, View>();
                final LinkedHashMap<String, String> textTemplateGroupMap = new LinkedHashMap<String, String>();

                final List<TextTemplate> textTemplatesSorted = new ArrayList<TextTemplate>( getAssessmentDb().getTextTemplates() );
                Collections.sort(textTemplatesSorted, new Comparator<TextTemplate>() {
                    @Override
                    public int compare(TextTemplate lhs, TextTemplate rhs) {
                        if (lhs.GetLanguage().toLowerCase().equals(rhs.GetLanguage().toLowerCase()))
                            return lhs.GetGroup().toLowerCase().compareTo(rhs.GetGroup().toLowerCase());
                        else
                            return lhs.GetLanguage().toLowerCase().compareTo(rhs.GetLanguage().toLowerCase());
                    }
                });

                // A text template counts only with a non-blank group, and, when the restriction
                // applies, with a language passing isEqualOrBlank against the LANGUAGE setting.
                for(TextTemplate tt : textTemplatesSorted ) {

                    if ( !StringUtils.isBlank(tt.GetGroup())
                            && (
                                    !onlyCurrentLanguageObjects
                                    || l == null || StringUtils.isBlank(l.GetValue())
                                    || StringUtils.isEqualOrBlank(tt.GetLanguage(), l.GetValue())

                            )
                            ) {
                        if ( !textTemplateGroupMap.containsKey(tt.GetGroup()) )
                            textTemplateGroupMap.put(tt.GetGroup(), tt.GetLanguage());
                        else {
                            String langsInList = textTemplateGroupMap.get(tt.GetGroup());
                            if ( !StringUtils.isBlank(langsInList) && !StringUtils.isBlank(tt.GetLanguage()) && !langsInList.toLowerCase().contains(tt.GetLanguage().toLowerCase())) {
                                textTemplateGroupMap.put(tt.GetGroup(), langsInList + " / " + tt.GetLanguage());
                            }
                        }
                    }
                }

                for ( final String templateGroupName : textTemplateGroupMap.keySet() ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    // Same label rule as the inspection list groups: the upper-cased language list
                    // plus the group when unrestricted, the bare group name otherwise.
                    text1.setText(!onlyCurrentLanguageObjects ? (textTemplateGroupMap.get(templateGroupName)).toUpperCase() + " - " + templateGroupName : templateGroupName);

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.TEXTTEMPLATE_GROUP ) {
                            TextTemplateGroupFilter df = (TextTemplateGroupFilter) f;
                            if ( df.getTemplateGroup().toLowerCase().equals(templateGroupName.toLowerCase()) ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(templateGroupName, entry);
                    layout.addView(entry);
                }

                for ( final String templateGroupName : viewMap.keySet() ) {
                    viewMap.get(templateGroupName).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // The visible check decides between removing the first matching
                            // TextTemplateGroupFilter and adding a new one.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.TEXTTEMPLATE_GROUP)
                                        continue;
                                    TextTemplateGroupFilter titleFilter = (TextTemplateGroupFilter) f;
                                    if (titleFilter.getTemplateGroup().toLowerCase().equals(templateGroupName.toLowerCase())) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                getRows().add(new TextTemplateGroupFilter(templateGroupName));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateFilterReset(ListField.FieldType.TEXTTEMPLATE_GROUP);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.TEXTTEMPLATE_GROUP,  null);
                        }
                    });
                }
            }
            break;

            // Language toggles for text templates: distinct non-blank codes, compared
            // case-insensitively, then sorted and shown by display name.
            case TEXTTEMPLATE_LANGUAGE: {

                final Map<String, View> viewMap = new HashMap<String, View>();
                final List<String> textTemplateLanguageStrings = new ArrayList<String>();

                // The returned template list is only iterated, so it is used directly without a
                // copy.
                final List<TextTemplate> textTemplatesSorted = getAssessmentDb().getTextTemplates();
                for(TextTemplate tt : textTemplatesSorted ) {
                    if ( StringUtils.isBlank(tt.GetLanguage()) )
                        continue;

                    boolean containsAlready = false;
                    for ( String s : textTemplateLanguageStrings ) {
                        if ( s.toLowerCase().equals(tt.GetLanguage().toLowerCase()) ) {
                            containsAlready = true;
                            break;
                        }
                    }
                    if ( !containsAlready )
                        textTemplateLanguageStrings.add(tt.GetLanguage());
                }
                Collections.sort(textTemplateLanguageStrings);
                for ( final String templateLanguageName : textTemplateLanguageStrings ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    // Shows the display language of the code, while the filter created on click
                    // keeps the code itself.
                    text1.setText(new Locale(templateLanguageName).getDisplayLanguage());

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.TEXTTEMPLATE_LANGUAGE ) {
                            TextTemplateLanguageFilter df = (TextTemplateLanguageFilter) f;
                            if ( df.getTemplateLanguage().toLowerCase().equals(templateLanguageName.toLowerCase()) ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(templateLanguageName, entry);
                    layout.addView(entry);
                }

                for ( final String templateLanguageName : viewMap.keySet() ) {
                    viewMap.get(templateLanguageName).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // Removes only the first language filter that matches this code, then
                            // hides the check.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.TEXTTEMPLATE_LANGUAGE)
                                        continue;
                                    TextTemplateLanguageFilter titleFilter = (TextTemplateLanguageFilter) f;
                                    if (titleFilter.getTemplateLanguage().toLowerCase().equals(templateLanguageName.toLowerCase())) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                getRows().add(new TextTemplateLanguageFilter(templateLanguageName));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateFilterReset(ListField.FieldType.TEXTTEMPLATE_LANGUAGE);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.TEXTTEMPLATE_LANGUAGE,  null);
                        }
                    });
                }
            }
            break;

            // One toggle row per distinct customer company name. Only contacts marked as customers
            // count, and those with a null company or one made only of spaces are skipped.
            case INSPECTION_CUSTOMER: {

                final Map<String, View> viewMap = new HashMap<String, View>();
                ArrayList<String> customers = new ArrayList<String>();

                for ( Contact c : getAssessmentDb().getContacts() ) {
                    // The emptiness test strips only space characters, so a company made of other
                    // whitespace still gets a row.
                    if ( !c.IsCustomer() || c.GetCompany() == null || c.GetCompany().replace(" ", "").equals(""))
                        continue;

                    // Case-insensitive dedupe keeps the first spelling met in contact order; the
                    // list is sorted only afterwards.
                    boolean hasCompanyAssigned = false;
                    for ( String s : customers )
                        if ( s.toLowerCase().equals(c.GetCompany().toLowerCase()) ) {
                            hasCompanyAssigned = true;
                            break;
                        }

                    if ( !hasCompanyAssigned )
                        customers.add(c.GetCompany());
                }

                // A plain case-sensitive sort, so names starting with an upper-case letter come
                // before those starting with a lower-case one.
                Collections.sort(customers);
                for ( final String customer : customers ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    text1.setText(customer);

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.INSPECTION_CUSTOMER ) {
                            InspectionCustomerFilter df = (InspectionCustomerFilter) f;
                            // A customer filter checks this row when its stored name equals the
                            // company name, ignoring case.
                            if ( df.getCustomer().toLowerCase().equals(customer.toLowerCase()) ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(customer, entry);
                    layout.addView(entry);
                }

                for ( final String customer : viewMap.keySet() ) {
                    viewMap.get(customer).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // Toggling removes the first matching InspectionCustomerFilter or adds
                            // a new one carrying this company name.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.INSPECTION_CUSTOMER)
                                        continue;
                                    InspectionCustomerFilter titleFilter = (InspectionCustomerFilter) f;
                                    if (titleFilter.getCustomer().toLowerCase().equals(customer.toLowerCase())) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                getRows().add(new InspectionCustomerFilter(customer));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateFilterReset(ListField.FieldType.INSPECTION_CUSTOMER);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTION_CUSTOMER,  null);
                        }
                    });
                }
            }
            break;


            // Mirrors the customer submenu but keeps only contacts not marked as customers, and
            // stores InspectionContractorFilter entries. The list variable keeps the name
            // customers.
            case INSPECTION_CONTRACTOR: {

                final Map<String, View> viewMap = new HashMap<String, View>();
                ArrayList<String> customers = new ArrayList<String>();

                for ( Contact c : getAssessmentDb().getContacts() ) {
                    // The opposite customer test: only non-customer contacts with a company that
                    // is not empty after removing spaces are collected.
                    if ( c.IsCustomer() || c.GetCompany() == null || c.GetCompany().replace(" ", "").equals(""))
                        continue;

                    boolean hasCompanyAssigned = false;
                    for ( String s : customers )
                        if ( s.toLowerCase().equals(c.GetCompany().toLowerCase()) ) {
                            hasCompanyAssigned = true;
                            break;
                        }

                    if ( !hasCompanyAssigned )
                        customers.add(c.GetCompany());
                }

                // The collected contractor names are sorted the same way as the customer names
                // before the rows are built.
                Collections.sort(customers);
                for ( final String customer : customers ) {
                    View entry = View.inflate(this, LayoutIds.drawer_item_right_entry_filter, null);
                    TouchFeedback.setPressedColor(entry, ColorIds.gray4);
                    TextView text1 = (TextView) entry.findViewById(ViewIds.text);
                    text1.setText(customer);

                    entry.findViewById(ViewIds.arrow).setVisibility(View.GONE);

                    final ImageView image = (ImageView) entry.findViewById(ViewIds.image);
                    image.setVisibility(View.INVISIBLE);

                    for ( ListField f : getRows() ) {
                        if ( f.getType() == ListField.FieldType.INSPECTION_CONTRACTOR ) {
                            InspectionContractorFilter df = (InspectionContractorFilter) f;
                            if ( df.getContractor().toLowerCase().equals(customer.toLowerCase()) ) {
                                image.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    viewMap.put(customer, entry);
                    layout.addView(entry);
                }

                for ( final String customer : viewMap.keySet() ) {
                    viewMap.get(customer).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageView image = (ImageView) v.findViewById(ViewIds.image);

                            // A checked row removes the first contractor filter whose name
                            // matches, ignoring case; an unchecked one adds a filter.
                            if (image.getVisibility() == View.VISIBLE) {
                                for ( ListField f : getRows() ) {
                                    if (f.getType() != ListField.FieldType.INSPECTION_CONTRACTOR)
                                        continue;
                                    InspectionContractorFilter titleFilter = (InspectionContractorFilter) f;
                                    if (titleFilter.getContractor().toLowerCase().equals(customer.toLowerCase())) {
                                        getRows().remove(titleFilter);
                                        break;
                                    }
                                }
                                image.setVisibility(View.INVISIBLE);
                            }
                            else {
                                getRows().add(new InspectionContractorFilter(customer));
                                image.setVisibility(View.VISIBLE);
                            }

                            updateFilterReset(ListField.FieldType.INSPECTION_CONTRACTOR);
                            actionHelper.refetchListFrom("Filter Submenu " + ListField.FieldType.INSPECTION_CONTRACTOR,  null);
                        }
                    });
                }
            }
            break;


        }

    }



    /**
     * Returned as looked up, so it may be null when the layout has no bottom_menu view.
     */
    @Override
    public View getBottomMenu() {
        return findViewById(ViewIds.bottom_menu);
    }

    /**
     * The view the handler can show when the list has no items; it may be null if the layout lacks
     * it.
     */
    @Override
    public View getNoItemsView() {
        return findViewById(ViewIds.no_items);
    }

    /**
     * Menu clicks go to the handler first and then to the shared MenuActions instance. The
     * overflow item additionally opens a popup whose clicks re-enter onOptionsItemSelected.
     */
    @Override
    protected void handleMenuItem(MenuItem item) {

        // Multi-select closes the right-hand drawer before the handler reacts, so the sort and
        // filter drawer is not left open over the selection mode.
        if (item.getItemId() == ViewIds.menu_multipleselect) {
            getDrawerLayout().closeDrawer(Gravity.RIGHT);
        }
        // Called without a null check, so menu items must not reach this method before onCreate
        // has created the handler.
        actionHelper.onMenuItemAction(item);

        item.getItemId();

        MenuActions.getInstance().onMenuItemAction(item, this);

        // The overflow item gets a popup anchored to the overflow view itself.
        if (item.getItemId() == ViewIds.overflow) {

            PopupMenu pup = new PopupMenu(this, findViewById(ViewIds.overflow));
            pup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    getLogger().a("Clicked: " + item);
                    // Popup items are sent back through onOptionsItemSelected, so they take the
                    // same path as action-bar items. Returning false reports the click as not
                    // handled by this listener.
                    onOptionsItemSelected(item);
                    return false;
                }
            });

            MenuInflater inflater = pup.getMenuInflater();

            // A null menu id means the subclass has no overflow menu; in that case nothing is
            // inflated or shown.
            Integer menuId = getOverflowMenuId();
            if ( menuId == null ) {
                getLogger().a("Dont have an overflow Menu for " + this);
                return;
            }

            inflater.inflate(menuId, pup.getMenu());
            pup.show();
            // The popup menu is inflated before show(), then passed through onPrepareOptionsMenu
            // once shown.
            onPrepareOptionsMenu(pup.getMenu());
        }

    }

    /**
     * Menu resource for the overflow popup, or null when the screen has none.
     */
    public abstract Integer getOverflowMenuId();

    /**
     * The handler and MenuActions prepare the menu first. Hiding menu_sync_full comes last, so it
     * stays hidden whatever those calls set. The null check covers menus without that item.
     */
    @Override
    protected void prepareMenu(Menu menu) {
        actionHelper.prepareActionBar(menu);
        MenuActions.getInstance().setupMenu(menu);
        if (menu.findItem(ViewIds.menu_sync_full) != null) {
            menu.findItem(ViewIds.menu_sync_full).setVisible(false);
        }
    }

    /**
     * Returns this activity for the interfaces it implements.
     */
    @Override
    public BaseActionbarActivity getActivity() {
        return this;
    }

    /**
     * Called on every setupDrawer rebuild. The option a user selects becomes sortOrder itself, so
     * returning the same objects keeps its direction across rebuilds.
     */
    public abstract ArrayList<SortMode> getSortOptions();

    /**
     * Each type returned gets a row in the top-level filter section. Only the types handled in
     * showFilterMenu's switch get values in their submenu.
     */
    public abstract ArrayList<ListField.FieldType> getFilterTypes();

}
