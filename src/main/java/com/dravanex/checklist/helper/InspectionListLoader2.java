/*
 * Loads inspection or template lists, sorts them and fills a RecyclerView with section separators
 * and one row per list. The constructor stores the views and listener and starts load at once.
 * load hands two callbacks to the activity's task runner: the filter's accept gathers and sorts
 * lists into a shared local list, and onResult turns that list into rows, installs a new
 * ItemAdapter and hides the loading view, so onResult relies on accept having filled the list
 * first. templateFilter picks both the source and the layout: null shows all inspection lists
 * under user and system headers, while true or false shows template lists with a separator at each
 * group change.
 */
package com.dravanex.checklist.helper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringResources;
import app.dialogs.ItemCallback;
import app.checklist.items.Row;
import app.checklist.items.group.InspectionGroupItem;
import app.core.CheckListApp;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.LanguageFilter;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.helper.StringListSeparator;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class InspectionListLoader2 {
    private BaseActivity activity;
    private TextView loadingView;
    private ItemAdapter adapter;
    /**
     * null, true or false selects which lists load and whether user/system headers or group
     * separators are shown.
     */
    private Boolean templateFilter = null;
    private ItemCallback listener;
    private RecyclerView recyclerView;

    /**
     * Loading starts inside the constructor, so the activity, views and listener must be ready
     * before construction.
     */
    public InspectionListLoader2(BaseActivity act, Boolean templateFilter, RecyclerView recyclerView, ItemCallback listener, TextView loadingView) {
        this.activity = act;
        this.templateFilter = templateFilter;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.loadingView = loadingView;
        load();
    }

    /**
     * Can be called again to reload; each call collects into a fresh list and replaces the
     * adapter.
     */
    public void load() {
        final ArrayList<InspectionList> lists = new ArrayList<>();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        activity.startTaskById(StringResources.lade, new LoggerFilter() {
            @Override
            public boolean accept(Configurable element) {
                if (templateFilter == null) {
                    // null loads all inspection lists, true all template lists and false the
                    // result of getTemplateListsFiltered(true); each source is narrowed by
                    // LanguageFilter first.
                    lists.addAll(LanguageFilter.filterInspectionListsByLanguage(activity, activity.getAssessmentDb().getInspectionLists()));
                } else {
                    if (templateFilter) {
                        lists.addAll(LanguageFilter.filterInspectionListsByLanguage(activity, activity.getAssessmentDb().getTemplateLists()));
                    } else {
                        lists.addAll(LanguageFilter.filterInspectionListsByLanguage(activity, activity.getAssessmentDb().getTemplateListsFiltered(true)));
                    }
                }

                Collections.sort(lists, new Comparator<InspectionList>() {
                    // Compare two Inspectionlists
                    // @param l1 is the first list
                    // @param l2 is the second list that must compared with list1
                    // @return int following the conventions of comparator.compare
                    @Override
                    public int compare(InspectionList l1, InspectionList l2) {
                        // In the mixed view, lists that are not user templates sort first, because
                        // Boolean.compare ranks false before true; onResult later splits the two
                        // kinds again anyway.
                        if (templateFilter == null && l1.IsUserTemplate() != l2.IsUserTemplate()) {
                            return Boolean.compare(l1.IsUserTemplate(), l2.IsUserTemplate());
                        }
                        // An app-wide rule may settle the order; a null result means it gives
                        // none, and the language, group and title rules below apply.
                        Integer check = CheckListApp.getInstanceOrFail().compareLists(l1, l2);
                        if (check != null) {
                            return check;
                        }
                        String group1 = l1.GetGroup();
                        String group2 = l2.GetGroup();
                        // Groups are ignored in the mixed view, so there lists order by language
                        // and then title.
                        if (templateFilter == null) {
                            group1 = "";
                            group2 = "";
                        }

                        String lang1 = l1.GetLanguage();
                        String lang2 = l2.GetLanguage();
                        if (lang1 == null) {
                            lang1 = "";
                        }
                        if (lang2 == null) {
                            lang2 = "";
                        }

                        // Example with templateFilter true: l1 has language DE and group B, l2 has
                        // de and a; the lowercased languages match, the groups differ, and b after
                        // a puts l2 first. Titles are compared case-sensitively only when language
                        // and group both tie.
                        if (StringUtils.isEqualOrBlank(lang1.toLowerCase(),lang2.toLowerCase())) {
                            if (StringUtils.areEqualNullSafe(group1.toLowerCase(), group2.toLowerCase())) {
                                return l1.GetTitle().compareTo(l2.GetTitle());
                            } else {
                                return group1.toLowerCase().compareTo(group2.toLowerCase());
                            }
                        } else {
                            // Different languages order alphabetically by their lowercased codes,
                            // before group or title is looked at.
                            return lang1.toLowerCase().compareTo(lang2.toLowerCase());
                        }
                    }
                });
                return true;
            }
        }, new TaskCallback() {
            @Override
            public void onResult(Object result) {
                // The layout manager is installed only on the first result; later reloads keep it
                // and replace just the adapter.
                if (adapter == null) {
                    recyclerView.setHasFixedSize(true);

                    // use a linear layout manager
                    LinearLayoutManager lm = new LinearLayoutManager(activity);
                    lm.setSmoothScrollbarEnabled(true);
                    recyclerView.setLayoutManager((RecyclerView.LayoutManager) lm);
                }

                ArrayList<Row> output = new ArrayList<>();
                LinkedHashMap<String, ArrayList<InspectionList>> languageGroups = new LinkedHashMap<>();

                boolean orderByLanguage = BaseActivity.getInstance().getInspectionDb().getSetting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS).GetValue_AsBoolean();
                ArrayList<InspectionList> userTemplates = new ArrayList<>();
                ArrayList<InspectionList> systemTemplates = new ArrayList<>();

                // Both lists keep the sorted order produced in accept.
                for (InspectionList list : lists) {
                    if (list.IsUserTemplate()) {
                        userTemplates.add(list);
                    } else {
                        systemTemplates.add(list);
                    }
                }

                // User templates always come before system templates in the output, whatever order
                // the comparator gave them.
                if (userTemplates.size() > 0) {
                    // Header rows appear only in the mixed view; the filtered views use group
                    // separators instead.
                    if (templateFilter == null) {
                        String benutzerVorlagen = activity.getResources().getString(StringResources.benutzer_vorlagen);
                        output.add(new StringListSeparator(benutzerVorlagen));
                    }

                    // Starts empty, so the first list with a non-empty group gets a separator.
                    String lastSectionName = "";
                    for (InspectionList l : userTemplates) {
                        String language = "";
                        if (l.GetLanguage() != null) {
                            language = l.GetLanguage().toLowerCase() + " - ";
                        }

                        String sectionName = l.GetGroup().toLowerCase();
                        if (!orderByLanguage) {
                            sectionName = language + l.GetGroup().toLowerCase();
                        }

                        // A separator is added whenever the group differs from the previous list's
                        // group, compared as is; with language-first sorting the same group name
                        // can get a second separator under another language.
                        if (templateFilter != null && !StringUtils.areEqualNullSafe(lastSectionName, l.GetGroup())) {
                            output.add(new StringListSeparator(l.GetGroup()));
                            lastSectionName = l.GetGroup();
                        }

                        InspectionGroupItem item = new InspectionGroupItem(l);
                        // Each row is given the listener passed to the constructor.
                        item.setDetails(listener);
                        output.add(item);
                    }
                }

                if (systemTemplates.size() > 0) {
                    languageGroups = new LinkedHashMap<>();
                    if (templateFilter == null) {
                        String benutzerVorlagen = activity.getResources().getString(StringResources.system_vorlagen);
                        output.add(new StringListSeparator(benutzerVorlagen));
                    }
                    // Tracking restarts here, so system templates get their own separators even
                    // when the last user group has the same name.
                    String lastSectionName = "";
                    for (InspectionList l : systemTemplates) {
                        if (l.IsUserTemplate()) {
                            continue;
                        }

                        String language = "";
                        if (l.GetLanguage() != null) {
                            language = l.GetLanguage().toLowerCase() + " - ";
                        }

                        String sectionName = l.GetGroup().toLowerCase();
                        if (!orderByLanguage) {
                            sectionName = language + l.GetGroup().toLowerCase();
                        }


                        if (templateFilter != null && !StringUtils.areEqualNullSafe(lastSectionName, l.GetGroup())) {
                            output.add(new StringListSeparator(l.GetGroup()));
                            lastSectionName = l.GetGroup();
                        }


                        InspectionGroupItem item = new InspectionGroupItem(l);
                        item.setDetails(listener);
                        output.add(item);
                    }
                }

                // A new adapter is built on every load and replaces any previous one.
                adapter = new ItemAdapter(activity, output, recyclerView);
                recyclerView.setAdapter(adapter);

                // Hidden only after the rows are in place, so it stays visible for the whole load.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(Configurable result) {

            }
        }, false, false, true, null);
    }
}
