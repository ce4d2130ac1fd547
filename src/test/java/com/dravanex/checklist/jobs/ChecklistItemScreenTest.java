package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.checklist.items.LabelValueRow;
import app.checklist.items.Row;
import app.pages.PageView;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: an inspection item's own screen. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistItemScreenTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void editsAnItemAndAttachesAnotherChecklist() throws Exception {
        DatabaseHelper db = start();
        InspectionItem item = list("small").GetParent();
        Bundle extras = new Bundle();
        item.EncodeInto(extras);
        InspectionItem_Activity screen = open(InspectionItem_Activity.class, extras);
        ViewPager pages = screen.findViewById(ViewIds.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertFalse(db.getInspectionItemById(item.GetId()).IsCompleted());
        int fields = 0;                                         // INFO shows the item's six fields
        for (Row row : ((PageView) ((FragmentPagerAdapter) pages.getAdapter()).getItem(0)).getAdapter().getItems()) {
            fields += row instanceof LabelValueRow ? 1 : 0;
        }
        assertEquals(6, fields);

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
        tap(dialog(), "Regular inspection of a large");
        db.refreshInspectionItem(stored, true);
        assertEquals(2, stored.GetInspectionLists().size());
        InspectionList attached = db.getInspectionListById(stored.GetInspectionLists().get(1).GetId());
        assertEquals("First-aid box, large (DIN 13169)", attached.GetTitle());
        assertFalse(attached.IsTemplate());
        assertEquals(attached.GetTemplateId(),
                screen.getSettingDb().getSetting(Setting.SettingType.LATEST_INSPECTIONLIST_TEMPLATE_ID).GetValue_AsUUID());
    }
}
