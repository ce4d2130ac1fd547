/*
 * Lists the inspection-list templates on top of GenericListActivity, with the activity acting as
 * its own ListPresenter because getBinding returns this. getItems loads the template lists from
 * the assessment database with the argument false and keeps those passed by LanguageFilter.
 * onResume calls onSuccess, which checks two settings and may record the once-setting and build a
 * tap-to-close context-help overlay through onStart2. The presenter flags fix the list in
 * single-selection mode.
 */
package com.dravanex.checklist.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checklist.base.list.ListPresenter;
import app.shared.base.callbacks.ResultCallback;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.GenericListActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.util.ArrayList;
import java.util.List;

public class InspectionListTemplates_ListActivity extends GenericListActivity implements ListPresenter, StatusListener, ResultCallback {
    /**
     * An instance field, so it is false again for every new activity instance; onSuccess sets it
     * once the help has been shown.
     */
    private boolean overscreenHelpShown = false;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_prueflistenvorlagen_liste;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.pruefliste_vorlagen);
    }

    @Override
    protected int getOptionsMenuId() {
        return MenuIds.menu_prueflistenvorlagen;
    }

    @Override
    public View getListHeaderView() {
        return findViewById(ViewIds.list_header);
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_templates_inspectionlists;
    }

    @Override
    public View getContentView() {
        // Because getBinding returns this, this resolves to the same findViewById(list_header)
        // view as getListHeaderView.
        return getBinding().getListHeaderView();
    }

    @Override
    public List<IGenericListItem> getItems() {
        List<IGenericListItem> items = new ArrayList<>();
        // The database result is passed through LanguageFilter and copied into a new list typed as
        // IGenericListItem.
        items.addAll(LanguageFilter.filterInspectionListsByLanguage(this, getAssessmentDb().getTemplateListsFiltered(false)));
        return items;
    }

    @Override
    public SortMode createDefaultSortOrder() {
        // Uses the label resource of SortMode.byGroup2 with 30 and true as the default order.
        return new SortMode(30, SortMode.byGroup2.getLabelResId(), true);
    }

    @Override
    public ArrayList<ListField.FieldType> getFilterTypes() {
        return ListField.FieldType.listGroupFields(this);
    }

    @Override
    public Integer getOverflowMenuId() {
        return MenuIds.popup_prueflistenvorlagen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs onSuccess on every resume, so the help condition is checked again each time the
        // screen returns.
        onSuccess();
    }

    @Override
    public void onStart2() {
        // Reached from onSuccess, possibly on several resumes; clearContextHelp runs before a new
        // help layout is inflated into the container.
        clearContextHelp();

        RelativeLayout contentLayout = getHelpContainer();

        View helpLayout = View.inflate(this, LayoutIds.centered_text, null);

        contentLayout.addView(helpLayout);

        TextView textView = (TextView) helpLayout.findViewById(ViewIds.centered_text);

        textView.setText(getResources().getString(StringResources.prueflistenvorlagen_context_help));

        // The text, the inflated layout and the container each get a listener, so a tap on any of
        // them closes the help.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeContextHelp();
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeContextHelp();
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeContextHelp();
            }
        });
    }

    @Override
    public ArrayList<SortMode> getSortOptions() {
        return SortMode.getSortModesWithLanguage(this);
    }

    @Override
    public TextView getSubtitleView() {
        return ((TextView) this.getBinding().getListHeaderView().findViewById(ViewIds.list_header_text));
    }

    @Override
    public boolean isVisible() {
        // True exactly when at least one language-aware sort mode exists.
        return SortMode.getSortModesWithLanguage(this).size() > 0;
    }

    @Override
    public Class getItemClass() {
        return InspectionList.class;
    }

    @Override
    public void onSuccess() {
        // show the context help if overscreen help is enabled, or once on first start
        if((!overscreenHelpShown && getSettings().hasSetting(Setting.SettingType.OVERSCREEN_HELP) && getSettings().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean())
                || (!getSettings().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFLISTENVORLAGEN))) {
            // On a first start the once-setting is absent, so the help shows and the setting is
            // saved, which makes the second clause false from then on. After that the help appears
            // only if OVERSCREEN_HELP exists and is true, and only once per activity instance.
            getSettings().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFLISTENVORLAGEN, Boolean.valueOf(true)));
            overscreenHelpShown = true;
            onStart2();
        }
    }

    @Override
    public boolean isFiltered() {
        // True whenever any group fields exist, regardless of whether a filter is currently
        // chosen.
        return ListField.FieldType.listGroupFields(this).size() > 0;
    }

    @Override
    public boolean isSelectionMode() {
        // Selection mode is on while isMultiSelect is false, which allows one selected template at
        // a time.
        return true;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public ListPresenter getBinding() {
        // The activity is its own presenter, so calls through the binding land on this class's
        // overrides.
        return this;
    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
