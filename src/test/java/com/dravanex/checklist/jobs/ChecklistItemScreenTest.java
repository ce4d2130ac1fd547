/*
 * Drives one inspection item's screen: from the small sample checklist it follows Up to the item
 * that owns the list, checks the item's three pages, ticks completion, attaches a second checklist
 * from the add dialog and then follows Up to the inspection. Every check reads back through the
 * DatabaseHelper that start returns, refreshing rows so that the DAO's cached objects do not hide
 * what the screen saved.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.checklist.items.LabelValueRow;
import app.checklist.items.Row;
import app.pages.PageView;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22: an inspection item's own screen, reached by Up from its checklist; its own Up leads to its inspection. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistItemScreenTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void editsAnItemAndAttachesAnotherChecklist() throws Exception {
        DatabaseHelper db = start();
        InspectionList small = list("small");
        // Up from the checklist: navigateUpFromSameTask hands its parent intent to the system (which Robolectric
        // does not carry out), so the screen is built from that intent
        InspectionList_Activity checklist = open(InspectionList_Activity.class, extras(small));
        // The item screen is built from the checklist's parent intent, so its current item must be
        // the list's parent, as the id check below requires.
        InspectionItem_Activity screen = up(InspectionItem_Activity.class, checklist);
        InspectionItem item = screen.getCurrentInspection();
        assertEquals(small.GetParent().GetId(), item.GetId());
        ViewPager pages = screen.findViewById(ViewIds.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("Abschluss", pages.getAdapter().getPageTitle(2).toString());  // the completion page
        // The item is not completed yet, so the assertTrue after the click shows that the checkbox
        // itself stored the change.
        assertFalse(db.getInspectionItemById(item.GetId()).IsCompleted());
        int fields = 0;                                         // INFO shows the item's six fields
        // getItem(0) gives the INFO page as a PageView; only LabelValueRow entries are counted, so
        // headers or other kinds of row on that page leave the total at six.
        for (Row row : ((PageView) ((FragmentPagerAdapter) pages.getAdapter()).getItem(0)).getAdapter().getItems()) {
            fields += row instanceof LabelValueRow ? 1 : 0;
        }
        assertEquals(6, fields);

        // The page is switched and settled before the search because find only matches views that
        // are shown.
        pages.setCurrentItem(2);
        settle();
        ((CheckBox) find(pages, "als abgeschlossen markieren")).performClick();
        settle();
        InspectionItem stored = db.getInspectionItemById(item.GetId());
        db.refreshInspectionItem(stored, true);                 // the row, not the DAO's cached object
        assertTrue(stored.IsCompleted());

        pages.setCurrentItem(1);
        settle();
        screen.findViewById(ViewIds.add_button).performClick();
        settle();
        // The match ignores case, and tap climbs to the nearest parent with a click listener, so
        // the text may sit anywhere inside the dialog's entry.
        tap(dialog(), "Regular inspection of a large");
        db.refreshInspectionItem(stored, true);
        assertEquals(2, stored.GetInspectionLists().size());
        InspectionList attached = db.getInspectionListById(stored.GetInspectionLists().get(1).GetId());
        assertEquals("First-aid box, large (DIN 13169)", attached.GetTitle());
        assertFalse(attached.IsTemplate());
        // The copy is not a template, but it names the template it came from, and the screen
        // records that template id as the latest one used.
        assertEquals(attached.GetTemplateId(),
                screen.getSettingDb().getSetting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID).GetValue_AsUUID());

        // Up from the item screen: its inspection
        assertEquals(item.GetInspection().GetId(), up(Inspection_Activity.class, screen).getInspection().GetId());
    }

    /**
     * Builds the parent that the manifest declares for child from NavUtils' parent intent; the
     * class passed in must be that parent.
     */
    private static <T extends Activity> T up(Class<T> parent, Activity child) throws Exception {
        T screen = Robolectric.buildActivity(parent, NavUtils.getParentActivityIntent(child)).setup().get();
        settle();
        return screen;
    }
}
