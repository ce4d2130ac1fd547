/*
 * Shows the manual screen inside the left navigation frame as a non-root screen. The title comes
 * from a string resource. After the base onCreate, the manual_content container is filled with the
 * video manual entries built by YoutubeManuals.
 */
package com.dravanex.checklist.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.helper.YoutubeManuals;

public class ManualActivity extends BaseLeftNavActivity {
    @Override
    public int getLayoutId() {
        return LayoutIds.activity_manual_webview;
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_administration_manual;
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.menu_einfuehrung_text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup follows super.onCreate because the layout id is handed to the base activity
        // through getLayoutId rather than set here.
        LinearLayout manualContent = findViewById(ViewIds.manual_content);
        YoutubeManuals.addYoutubeManuals(manualContent, this);
    }
}
