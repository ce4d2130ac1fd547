/*
 * Wires the left navigation drawer of a BaseLeftNavActivity in a single constructor call. It hides
 * the header's title and email views and hands them to the app's badge binding, makes the header
 * open the profile screen, and maps each menu item id to the activity class it starts before
 * closing the drawers. Last, it unchecks every item, including one level of submenu items, and
 * checks the item whose id equals the activity's content layout id. That layout id must therefore
 * also be a menu item id in the drawer.
 */
package com.dravanex.checklist.helper;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.dravanex.checklist.activities.CloudActivity;
import com.dravanex.checklist.activities.ExportActivity;
import com.dravanex.checklist.activities.ImportActivity;
import com.dravanex.checklist.activities.ImprintActivity;
import com.dravanex.checklist.activities.InspectionListTemplates_ListActivity;
import com.dravanex.checklist.activities.Inspections_CalendarActivity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.Inspections_PdfListActivity;
import com.dravanex.checklist.activities.LanguageActivity;
import com.dravanex.checklist.activities.MediaActivity;
import com.dravanex.checklist.activities.ProfileActivity;
import com.dravanex.checklist.activities.SupportActivity;
import com.dravanex.checklist.activities.TextTemplates_ListActivity;
import com.dravanex.checklist.activities.base.BaseLeftNavActivity;

import app.resources.ViewIds;
import app.core.CheckListApp;

public class NavigationDrawerHelper {

    private Logger logger;

    /**
     * Creates the logger on first use, named after this class, and reuses it for every later log
     * call.
     */
    public Logger getLogger() {
        if (this.logger == null) {
            this.logger = new Logger(NavigationDrawerHelper.class.getName());
        }
        return this.logger;
    }

    /**
     * Must run after the activity has set its content view, because the navigation view and header
     * are looked up by id and a missing view makes the following calls throw.
     */
    public NavigationDrawerHelper(final BaseLeftNavActivity activity) {

        NavigationView navigationView = activity.findViewById(ViewIds.navigation_view);

        // Index 0 is the first header; when the view has none, the header is looked up by id
        // inside the navigation view's own hierarchy instead.
        View headerLayout = navigationView.getHeaderView(0);

        if (headerLayout == null) {
            headerLayout = navigationView.findViewById(ViewIds.header);
        }

        TextView navHeaderTitle = headerLayout.findViewById(ViewIds.navigation_header_title);
        TextView navHeaderEmail = headerLayout.findViewById(ViewIds.navigation_header_email);
        // Both views start hidden and are then passed to bindBadge; getInstanceOrFail is used for
        // the app instance in both calls.
        navHeaderTitle.setVisibility(View.GONE);
        navHeaderEmail.setVisibility(View.GONE);

        CheckListApp.getInstanceOrFail().bindBadge(activity, navHeaderTitle, navHeaderEmail);

        CheckListApp.getInstanceOrFail().getLayoutSettings(activity);

        // View.findViewById returns the view itself when its own id matches, so this works both
        // for an inflated header and for a headerLayout that was found by the header id.
        headerLayout.findViewById(ViewIds.header).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent profileIntent = new Intent(activity, ProfileActivity.class);
                        activity.startActivity(profileIntent);
                    }
                });

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        getLogger().logVerbose("Clicked " + menuItem);

                        int itemId = menuItem.getItemId();
                        // The first matching id wins, and each listed id maps to exactly one
                        // activity; ids not listed, the manual item included, yield null and are
                        // handled below.
                        Class targetPage =
                                itemId == ViewIds.drawer_inspections_list ?
                                        Inspections_ListActivity.class :
                                itemId == ViewIds.drawer_inspections_reports ?
                                        Inspections_PdfListActivity.class :
                                itemId == ViewIds.drawer_inspections_calendar ?
                                        Inspections_CalendarActivity.class :
                                itemId == ViewIds.drawer_data_export ?
                                        ExportActivity.class :
                                itemId == ViewIds.drawer_data_import ?
                                        ImportActivity.class :
                                itemId == ViewIds.drawer_templates_inspectionlists ?
                                        InspectionListTemplates_ListActivity.class :
                                itemId == ViewIds.drawer_templates_text ?
                                        TextTemplates_ListActivity.class :
                                itemId == ViewIds.drawer_data_media ?
                                        MediaActivity.class :
                                itemId == ViewIds.drawer_administration_sprache ?
                                        LanguageActivity.class :
                                itemId == ViewIds.drawer_administration_profile_licenses ?
                                        ProfileActivity.class :
                                itemId == ViewIds.drawer_administration_support ?
                                        SupportActivity.class :
                                itemId == ViewIds.drawer_administration_imprint ?
                                        ImprintActivity.class :
                                itemId == ViewIds.drawer_administration_cloud ?
                                        CloudActivity.class :
                                                null;
                        if (targetPage == null) {
                            // The manual item starts no activity. It calls onFailure2 and returns
                            // early, so closeDrawers() runs only once here.
                            if (itemId == ViewIds.drawer_administration_manual) {
                                activity.getDrawerLayout().closeDrawers();
                                activity.onFailure2();
                                return true;
                            } else {
                                // Unknown items are only logged. The closeDrawers() call below still runs.
                                getLogger().logMissingImplementation("onNavigationItemSelected", menuItem);
                            }
                        } else {

                            // A plain explicit intent with no extras or flags; the current
                            // activity is not finished.
                            Intent intent = new Intent(activity, targetPage);
                            activity.startActivity(intent);
                        }

                        // Runs for started targets and for unknown items alike, so the drawer
                        // closes after every selection.
                        activity.getDrawerLayout().closeDrawers();
                        return true;
                    }
                });

        // Clears the checked state on each top-level item and on one level of submenu items, so
        // only the item checked below stays highlighted.
        Menu menu = navigationView.getMenu();
        for (int j = 0; j < menu.size(); j++) {
            MenuItem top = menu.getItem(j);
            SubMenu subMenu = top.getSubMenu();
            top.setChecked(false);
            if (subMenu != null) {
                for (int i = 0; i < subMenu.size(); i++) {
                    subMenu.getItem(i).setChecked(false);
                }
            }
        }

        // findItem also searches submenus; if no item has the content layout id it returns null,
        // and setChecked then throws.
        navigationView.getMenu().findItem(
                activity.getContentLayoutId()).setChecked(true);
    }

}
