package com.dravanex.checklist.activities.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.resources.ViewIds;

/**
 * Activity with a right-hand drawer whose content each subclass fills in setupDrawer.
 */
public abstract class BaseDrawerActivity extends BaseLeftNavActivity {
    private LinearLayout drawerContent;

    public LinearLayout getRightContentLayout(){
        return (LinearLayout) findViewById(ViewIds.right_content);
    }

    /**
     * Called at the end of onCreate
     */
    public abstract void setupDrawer();

    /**
     * Rebuilds the root content of the right drawer, e.g. to leave a sub menu.
     */
    public void initContent() {
        setupDrawer();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // The right content is cleared so setupDrawer always starts from an empty layout.
        this.drawerContent = getRightContentLayout();
        this.drawerContent.removeAllViews();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tests the right drawer first, then the left, and only then calls g with START.
                if (getDrawerLayout().isDrawerOpen(Gravity.RIGHT)) {
                    getDrawerLayout().closeDrawer(Gravity.RIGHT);
                } else if (getDrawerLayout().isDrawerOpen(Gravity.LEFT)) {
                    getDrawerLayout().closeDrawer(Gravity.LEFT);
                } else {
                    getDrawerLayout().openDrawer(Gravity.START);
                }
            }
        });

        // Runs last, after the toolbar listener and the emptied right content are in place.
        setupDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (getOptionsMenuId() > 0) {
            populateOptionsMenu(menu);
        }

        // Always returns true, so the menu is shown even when getOptionsMenuId is 0, unlike the base
        // class.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Called for every item here; BaseActionbarActivity skips it for drawer activities.
        handleMenuItem(item);

        if (item.getItemId() == android.R.id.home) {
            if (getDrawerLayout().isDrawerOpen(Gravity.RIGHT)) {
                // On click on home, close the right drawer if it is open
                getDrawerLayout().closeDrawer(Gravity.RIGHT);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
