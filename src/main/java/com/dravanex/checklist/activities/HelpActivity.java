/*
 * Shows the help settings screen. refreshViews binds two checkboxes to the ACTIVITY_TRANSITIONS
 * and OVERSCREEN_HELP settings: it reads each setting once to set the initial tick, then saves the
 * setting on every change. The transitions box is always hidden, and the help box is hidden while
 * the app is not initialized. OVERSCREEN_HELP is the setting ExportActivity.onSuccess reads when
 * deciding whether to show its hint.
 */
package com.dravanex.checklist.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;

import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.data.Setting;

public class HelpActivity extends BaseLeftNavActivity {

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_hilfe;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.menu_einfuehrung_hilfe);
    }

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    public void refreshViews() {

        resetViews();

        final CheckBox activityTransitions = (CheckBox) findViewById(ViewIds.activity_transitions);
        final CheckBox overscreenHelp = (CheckBox) findViewById(ViewIds.overscreen_help);

        // Get setting for activity transitions
        Setting setting = getInspectionDb().getSetting(Setting.SettingType.ACTIVITY_TRANSITIONS);
        // The box is ticked only when the setting exists and is true; a missing setting leaves the
        // layout's default state. This runs before the listener is attached, so setting the
        // initial state saves nothing.
        if (setting != null && setting.GetValue_AsBoolean()) {
            activityTransitions.setChecked(true);
        }

        activityTransitions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each toggle writes a new Setting holding the current state right away; there is
                // no separate save step.
                Setting setting = new Setting(Setting.SettingType.ACTIVITY_TRANSITIONS, Boolean.valueOf(isChecked));
                getInspectionDb().saveSetting(setting);
            }
        });

        // Hidden after binding, while its setting is still read and its listener stays attached.
        activityTransitions.setVisibility(View.GONE);

        // Get setting for help overscreens
        Setting overscreen = getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP);
        if (overscreen != null && overscreen.GetValue_AsBoolean()) {
            overscreenHelp.setChecked(true);
        }

        overscreenHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Setting setting = new Setting(Setting.SettingType.OVERSCREEN_HELP, Boolean.valueOf(isChecked));
                getInspectionDb().saveSetting(setting);
            }
        });

        CheckListApp app = CheckListApp.getInstanceOrFail();

        // Help overscreens can be toggled only after the app reports itself initialized.
        if (!app.isInitialized()) {
            overscreenHelp.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshViews();
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }

}
