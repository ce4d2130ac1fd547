/*
 * Builds the rows for a RecyclerView of inspection lists, optionally grouped under one header per
 * inspection. The constructor stores the views and the caller's list, then starts loadInspections
 * at once. That method runs a task through the activity. The task body prunes, sorts and groups
 * the lists into a shared items array, and the task's result callback binds that array to a new
 * ItemAdapter. The list passed in is changed in place, because entries are removed from and
 * reordered on the same ArrayList the caller holds. Calling loadInspections again rebuilds every
 * row, but the layout manager is set up only on the first load.
 */
package com.dravanex.checklist.helper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringResources;
import app.dialogs.ItemCallback;
import app.checklist.items.group.InspectionGroupItem;
import app.view.rows.ItemAdapter;
import app.checklist.ui.settings.ListSettings;

import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.data.helper.StringListSeparator;
import com.dravanex.checklist.helper.export.GenericListHandler;
import com.dravanex.checklist.helper.export.ListScreen;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.UUID;

public class InspectionListLoader {

    private BaseActivity activity;
    /**
     * This is the caller's own list, so the removals and re-sorting done during a load are visible
     * to the caller.
     */
    private ArrayList<InspectionList> inspectionLists;
    /**
     * Null until the first onResult; onResult uses that null to install the layout manager exactly
     * once.
     */
    private ItemAdapter adapter;
    private RecyclerView recyclerView;
    private ItemCallback clickListener;
    /**
     * When true, lists are sorted by inspection start date and emitted in groups, each preceded by
     * a StringListSeparator header.
     */
    private boolean groupByDate;
    /**
     * The group for this inspection is titled with the current_inspection string and moved to the
     * top; null turns that off.
     */
    private UUID currentInspectionId;
    /**
     * Optional; made visible when a load starts and hidden in onResult.
     */
    private TextView loadingView;

    /**
     * All fields are assigned before loadInspections runs, because its task body and callback read
     * them.
     */
    public InspectionListLoader(final BaseActivity activity,
                                final ArrayList<InspectionList> inspectionLists,
                                final boolean groupByDate, final UUID currentInspectionId,
                                final RecyclerView lv, final ItemCallback clickListener,
                                final TextView loadingView) {
        this.activity = activity;
        this.recyclerView = lv;
        this.clickListener = clickListener;
        this.inspectionLists = inspectionLists;
        this.groupByDate = groupByDate;
        this.currentInspectionId = currentInspectionId;
        this.loadingView = loadingView;
        loadInspections();
    }

    /**
     * items is created fresh on every call, filled by the task body and read by onResult, so each
     * load binds its own list of rows.
     */
    public void loadInspections() {
        if(this.loadingView != null)
            this.loadingView.setVisibility(View.VISIBLE);

        final ArrayList items = new ArrayList<>();
        // The first callback builds items and the TaskCallback binds them. onCancelled does
        // nothing, so a cancelled load leaves the loading view visible.
        this.activity.startTaskById(StringResources.lade, new LoggerFilter() {
            @Override
            public boolean accept(Configurable target) {
                LinkedHashMap<String, ArrayList<InspectionList>> dict = new LinkedHashMap<String, ArrayList<InspectionList>>();
                // With no lists, dict and items both stay empty and onResult binds an empty
                // adapter.
                if (InspectionListLoader.this.inspectionLists.size() > 0) {
                    final HashMap<UUID, DbObject> inspectionMap = new HashMap<>();
                    final HashMap<UUID, UUID> inspectionListIdToInspectionIdMap = new HashMap<>();

                    // Removing entries inside the for-each loop would throw
                    // ConcurrentModificationException, so the indices are collected first and the
                    // entries removed afterwards.
                    final HashSet<Integer> idxToDelete = new HashSet<>();
                    int nIdx = 0;
                    for(final InspectionList list : InspectionListLoader.this.inspectionLists)
                    {
                        if(list.TryGetCorrespondingInspection() == null)
                        {
                            idxToDelete.add(nIdx);
                        }
                        ++nIdx;
                    }

                    // remove from the highest index down so earlier removals don't shift later ones
                    final ArrayList<Integer> sortedIdx = new ArrayList<>(idxToDelete);
                    Collections.sort(sortedIdx, Collections.reverseOrder());
                    for(Integer idx : sortedIdx)
                    {
                        InspectionListLoader.this.inspectionLists.remove((int)idx);
                    }

                    // Builds two lookups for the comparator and the headers: inspection id to the
                    // inspection as read from the database, and list id to that inspection id. A
                    // list whose inspection is missing from the database is skipped here but stays
                    // in the list, so the comparator sees null for it.
                    for (final InspectionList list : InspectionListLoader.this.inspectionLists) {
                        final DbObject inspection = list.TryGetCorrespondingInspection();
                        if(inspection == null)
                            continue;

                        final DbObject correspondingInspection = InspectionListLoader.this.activity.getDb().getInspection(inspection.GetId());
                        if (correspondingInspection == null)
                            continue;

                        // Several lists can share one inspection; the first database copy read is
                        // kept.
                        if (!inspectionMap.containsKey(correspondingInspection.GetId()))
                            inspectionMap.put(correspondingInspection.GetId(), correspondingInspection);

                        inspectionListIdToInspectionIdMap.put(list.GetId(), correspondingInspection.GetId());
                    }

                    // When grouping, entries are sorted by inspection start date first and then by
                    // code and title; otherwise only code and title are used. When grouping, this
                    // order decides the order in which groups first enter dict.
                    Collections.sort(InspectionListLoader.this.inspectionLists, new Comparator<InspectionList>() {
                        @Override
                        public int compare(final InspectionList o1, final InspectionList o2) {
                            if(InspectionListLoader.this.groupByDate) {
                                Inspection i1 = (Inspection) inspectionMap.get(inspectionListIdToInspectionIdMap.get(o1.GetId()));
                                Inspection i2 = (Inspection) inspectionMap.get(inspectionListIdToInspectionIdMap.get(o2.GetId()));

                                // A missing inspection or start date falls back to the same
                                // constant on either side, so two undated entries tie and go on to
                                // the code and title comparison.
                                Date dtMin = new Date(9999999999999L);
                                Date dtMax = new Date(9999999999999L);

                                final Date d1 = (i1 != null && i1.GetInspectionDateStart() != null) ? i1.GetInspectionDateStart() : dtMin;
                                final Date d2 = (i2 != null && i2.GetInspectionDateStart() != null) ? i2.GetInspectionDateStart() : dtMax;

                                // The arguments are reversed, d2 against d1, so later start dates
                                // sort first.
                                final int nCompare = d2.compareTo(d1);
                                if(nCompare != 0)
                                {
                                    return nCompare;
                                }
                            }

                            // The key is the code passed through padNumericPrefix with width 8,
                            // joined to the title with " - ", and compared with plain
                            // String.compareTo.
                            final String s1 = StringUtils.joinStrings(" - ", new String[]{ StringUtils.padNumericPrefix(o1.GetCode(), 8), o1.GetTitle()});
                            final String s2 = StringUtils.joinStrings(" - ", new String[]{ StringUtils.padNumericPrefix(o2.GetCode(), 8), o2.GetTitle()});

                            return s1.compareTo(s2);
                        }
                    });


                    // Each list's group key is the inspection id as a string, or the localized
                    // current_inspection string for the inspection matching currentInspectionId.
                    // dict is a LinkedHashMap filled in sorted order, so groups come out in the
                    // order the sort put their inspections.
                    if(InspectionListLoader.this.groupByDate) {
                        for (final InspectionList list : InspectionListLoader.this.inspectionLists) {
                            final DbObject inspection = list.TryGetCorrespondingInspection();
                            if (inspection == null)
                                continue;

                            final DbObject correspondingInspection = InspectionListLoader.this.activity.getDb().getInspection(inspection.GetId());
                            if (correspondingInspection == null)
                                continue;

                            String sKey = "";
                            if (InspectionListLoader.this.currentInspectionId != null) {
                                if (UuidUtils.uuidEquals(correspondingInspection.GetId(), InspectionListLoader.this.currentInspectionId))
                                    sKey = InspectionListLoader.this.activity.getResources().getString(StringResources.current_inspection);
                                else
                                    sKey = correspondingInspection.GetId().toString();
                            } else {
                                sKey = correspondingInspection.GetId().toString();
                            }

                            if (!dict.containsKey(sKey))
                                dict.put(sKey, new ArrayList<InspectionList>());

                            final ArrayList<InspectionList> arr = dict.get(sKey);
                            arr.add(list);
                            dict.put(sKey, arr);
                        }

                        // Rebuilds dict with the current-inspection group first and the other
                        // groups appended in their existing order; if that group is absent,
                        // nothing changes.
                        if(InspectionListLoader.this.currentInspectionId != null)
                        {
                            String sKey = InspectionListLoader.this.activity.getResources().getString(StringResources.current_inspection);
                            if (dict.containsKey(sKey))
                            {
                                LinkedHashMap<String, ArrayList<InspectionList>> dict2 = new LinkedHashMap<String, ArrayList<InspectionList>>();
                                dict2.put(sKey, dict.get(sKey));

                                dict.remove(sKey);
                                dict2.putAll(dict);

                                dict = dict2; //this works because LinkedHashMap preserves the order
                            }
                        }
                    }
                    else {
                        // Without grouping, one group holds every list under a fixed key. That key
                        // is never shown, because separators are only added when groupByDate is
                        // true.
                        dict.put("Result", InspectionListLoader.this.inspectionLists);
                    }

                    // For each group, builds header text from the inspection (start date, code,
                    // name) and its customer (company, department, branch; zip and city; street).
                    // The header is added as a separator only when grouping, and then the group's
                    // lists are added as rows.
                    for (String s : dict.keySet()) {
                        String sLine;
                        try {
                            // When the key maps to no inspection in inspectionMap, inspection is
                            // null and the lines below throw. The catch then uses the key itself
                            // as the header text.
                            final UUID uuid = UuidUtils.parseUuid(s);
                            final Inspection inspection = (Inspection) inspectionMap.get(uuid);

                            String sInspection = "";
                            final String sInspectionInfo = StringUtils.joinStrings(" - ", new String[]{(inspection.GetInspectionDateStart() == null ? "" : DateFormats.formatDate(inspection.GetInspectionDateStart())), inspection.GetCode(), inspection.GetName()});
                            // When the start date, code and name are all blank, sInspection stays
                            // empty.
                            if (!StringUtils.isBlank(sInspectionInfo))
                                sInspection = StringUtils.joinStrings("\n", new String[]{"", InspectionListLoader.this.activity.getResources().getString(StringResources.pruefung) + ": " + sInspectionInfo});

                            final String sCustomer = StringUtils.joinStrings(", ", new String[]{StringUtils.joinStrings(", ", new String[]{inspection.GetCustomer().GetCompany(), inspection.GetCustomer().GetDepartment(), inspection.GetCustomer().GetBranchOffice()})
                                    , StringUtils.joinStrings(" ", new String[]{inspection.GetCustomer().GetZipCode(), inspection.GetCustomer().GetCity()}), inspection.GetCustomer().GetStreet()});

                            // The customer line is appended only when it is not blank; otherwise
                            // the header is just the inspection line.
                            sLine = !StringUtils.isBlank(sCustomer)
                                    ? StringUtils.joinStrings("\n", new String[]{sInspection, InspectionListLoader.this.activity.getResources().getString(StringResources.kunde) + ": " + sCustomer})
                                    : sInspection;
                        } catch (final Exception ex) {
                            sLine = s;
                        }

                        if(InspectionListLoader.this.groupByDate)
                        {
                            final StringListSeparator sep = new StringListSeparator(sLine);
                            items.add(sep);
                        }

                        final ArrayList<InspectionList> items2 = dict.get(s);
                        // Each check overrides the one before it, so an Inspections_ListActivity
                        // always uses the global ListSettings mode. mode stays null when no check
                        // matches.
                        SortMode mode = null;
                        if(InspectionListLoader.this.activity.getClass().isAssignableFrom(ListScreen.class))
                            mode = ((ListScreen) InspectionListLoader.this.activity).getSortMode();
                        if(InspectionListLoader.this.activity instanceof ListScreen)
                            mode = ((ListScreen) InspectionListLoader.this.activity).getSortMode();
                        if(InspectionListLoader.this.activity instanceof Inspections_ListActivity)
                            mode = ListSettings.getInstance().getSortMode();

                        //sort group entries by requested order
                        final ArrayList<IGenericListItem> list2Items = new ArrayList<IGenericListItem>();
                        for(InspectionList l : items2)
                            list2Items.add(l);

                        // Applies the chosen sort mode to the rows of this group after the
                        // comparator above has run; the order of the groups is not touched.
                        GenericListHandler.sortList(list2Items, mode, InspectionListLoader.this.activity.getDb());

                        for(IGenericListItem li : list2Items)
                        {
                            if(li instanceof InspectionList) {
                                // Each list becomes an InspectionGroupItem wired to the shared
                                // click listener; other item types are not emitted.
                                InspectionGroupItem ind = new InspectionGroupItem((InspectionList) li);
                                ind.setDetails(InspectionListLoader.this.clickListener);
                                items.add(ind);
                            }
                        }
                    }
                }
                return false;
            }
        }, new TaskCallback() {
            @Override
            public void onCancelled(Configurable target) {

            }

            @Override
            public void onResult(Object result) {

                // The fixed-size flag and the layout manager are set only once, while a new
                // ItemAdapter over the freshly built items replaces the old one on every load.
                if (InspectionListLoader.this.adapter == null) {
                    InspectionListLoader.this.recyclerView.setHasFixedSize(true);

                    final LinearLayoutManager layoutManager = new LinearLayoutManager(InspectionListLoader.this.activity);
                    layoutManager.setSmoothScrollbarEnabled(true);
                    InspectionListLoader.this.recyclerView.setLayoutManager(layoutManager);
                }
                InspectionListLoader.this.adapter = new ItemAdapter(InspectionListLoader.this.activity, items, InspectionListLoader.this.recyclerView);
                InspectionListLoader.this.recyclerView.setAdapter(InspectionListLoader.this.adapter);
                // The loading view is hidden only after the adapter is bound, so it stays visible
                // for the whole load.
                if(InspectionListLoader.this.loadingView != null)
                    InspectionListLoader.this.loadingView.setVisibility(View.GONE);
            }
        }, false, false, true,
                null);
    }
}
