/*
 * Checks a checklist's icon picker. Every icon in its grid must have an image, picking fa_truck
 * must store that name on the checklist and on its parent item, and clearing must store an empty
 * name and hide the clear button. The test opens the first-aid box checklist from the inspection's
 * tab at index 1. It then opens the picker three times through picker, each time tapping the Icon
 * row's image and fetching the dialog fragment by its tag.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.resources.ViewIds;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J37: a checklist's icon row -> the icon picker: pick an icon (the list's item follows), then clear it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class MediaIconTest {

    @org.junit.After public void freshProcess() throws Exception { com.dravanex.checklist.FreshProcess.reset(); }

    @Test
    public void pickAndClearIcon() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        Inspection_Activity inspection = MediaScreens.openInspection(db);
        ((TabLayout) inspection.findViewById(ViewIds.tab_layout)).getTabAt(1).select();
        Screens.settle();
        MediaScreens.row(MediaScreens.text(inspection.findViewById(ViewIds.pager), "FAB-L - First-aid box, large (DIN 13169)")).performClick();
        InspectionList_Activity list = (InspectionList_Activity) MediaScreens.follow(inspection);

        // The grid adapter's items are icon names.
        GridView grid = picker(list).getDialog().findViewById(ViewIds.grid_view);
        // Index of fa_truck; it stays -1 until found, and a later equal item would replace an
        // earlier one.
        int truck = -1;
        for (int k = 0; k < grid.getAdapter().getCount(); k++) {
            truck = "fa_truck".equals(grid.getAdapter().getItem(k)) ? k : truck;
            // Every tile's view must carry a drawable, so an icon name without an image fails
            // here.
            assertNotNull("an image for " + grid.getAdapter().getItem(k), ((ImageView) grid.getAdapter().getView(k, null, grid)).getDrawable());
        }
        // Passes the found index both as the position and as the id.
        grid.performItemClick(grid.getAdapter().getView(truck, null, grid), truck, truck);
        Screens.settle();
        InspectionList saved = db.getInspectionListById(list.getInspectionList().GetId());
        assertEquals("fa_truck", saved.Get("icon_res_name"));
        // The parent item gets the same icon name as the list.
        assertEquals("fa_truck", db.getInspectionItemById(saved.GetParent().GetId()).Get("icon_res_name"));

        picker(list).getDialog().findViewById(ViewIds.icon_loeschen).performClick();
        Screens.settle();
        // Read again from the database after the clear.
        saved = db.getInspectionListById(saved.GetId());
        assertEquals("", saved.Get("icon_res_name"));
        assertEquals("", db.getInspectionItemById(saved.GetParent().GetId()).Get("icon_res_name"));
        // nothing left to clear: the picker hides its clear button
        assertEquals(View.GONE, picker(list).getDialog().findViewById(ViewIds.icon_loeschen).getVisibility());
    }

    /** Taps the image of the "Icon" row and returns the picker it shows. */
    private static DialogFragment picker(FragmentActivity screen) throws Exception {
        View row = MediaScreens.row(MediaScreens.text(screen.getWindow().getDecorView(), "Icon"));
        // The picker is opened from the row's image view.
        row.findViewById(ViewIds.image).performClick();
        Screens.settle();
        // Looked up by the tag dialog_icons after settle has run, when the fragment is expected to
        // be added.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_icons");
    }
}
