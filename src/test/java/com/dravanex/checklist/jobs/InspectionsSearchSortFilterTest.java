package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.codes;
import static com.dravanex.checklist.jobs.InspectionsScreens.entry;
import static com.dravanex.checklist.jobs.InspectionsScreens.inspection;
import static com.dravanex.checklist.jobs.InspectionsScreens.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspections_ListActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the list's search view, the right-hand sort drawer and its filters. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsSearchSortFilterTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void searchSortAndFilterTheInspectionsList() throws Exception {
        InspectionsScreens.start();
        inspection("Beta sorted", "S-1", "Acme", false, new Date());
        inspection("Alpha sorted", "S-2", "Acme", true, new Date());
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        int all = codes(list).size();

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("sorted ALPHA", true);
        Screens.settle();
        assertEquals(Arrays.asList("S-2"), codes(list));
        search.setQuery("   ", true); // only spaces: no search, all rows again
        Screens.settle();
        assertEquals(all, codes(list).size());

        shadowOf(list).clickMenuItem(R.id.menu_sort_filter);
        Screens.settle();
        View drawer = list.findViewById(R.id.right_content);
        entry(drawer, list.getString(R.string.bezeichnung_name)).performClick();
        Screens.settle();
        assertEquals(codes(list).toString(), Arrays.asList("S-2", "S-1"), mine(list, "S-"));
        entry(drawer, list.getString(R.string.bezeichnung_name)).performClick(); // again: descending
        Screens.settle();
        assertEquals(Arrays.asList("S-1", "S-2"), mine(list, "S-"));

        entry(drawer, list.getString(R.string.abgeschlossen)).performClick();
        entry(drawer, list.getString(R.string.nur_abgeschlossen)).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("S-2"), mine(list, "S-"));
        assertTrue(codes(list).size() < all);
        entry(drawer, list.getString(R.string.nur_offen)).performClick(); // either option passes
        Screens.settle();
        assertEquals(all, codes(list).size());
        entry(drawer, list.getString(R.string.nur_abgeschlossen)).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("S-1"), mine(list, "S-"));
    }
}
