/*
 * Checks that both add buttons create an inspection. The list's button adds one to the database
 * count and starts the inspection screen for the new record, whose row shows the new badge. The
 * calendar's button then adds a second one, and the test expects some other inspection starting on
 * today's date.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_CalendarActivity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the add button of the list, and of the calendar for its selected day, create inspections. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsCreateTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void addButtonsCreateAnInspection() throws Exception {
        InspectionsScreens.start();
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        DatabaseHelper db = list.getAssessmentDb();
        // Counted before clicking, so the asserts check growth by one and then by two rather than
        // an absolute count.
        long before = db.countInspections();

        list.findViewById(R.id.add_button).performClick();
        Screens.settle();
        assertEquals(before + 1, db.countInspections());
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Inspection_Activity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries the new inspection's id as a ParcelUuid, which is used to
        // load it back from the database.
        Inspection created = db.getInspectionById(((ParcelUuid) opened.getParcelableExtra(Inspection.BUNDLE_KEY_ID)).getUuid());
        assertNotNull(created.GetCustomer());
        // A null code is treated as empty; the row is then looked up by today's date in dd.MM.yyyy
        // form instead of by its code.
        String code = created.GetCode() == null ? "" : created.GetCode();
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date());
        View newRow = row(list, code.isEmpty() ? today : code);
        assertEquals(View.VISIBLE, newRow.findViewById(R.id.pruefung_neu_badge).getVisibility());

        Inspections_CalendarActivity calendar = InspectionsScreens.show(Inspections_CalendarActivity.class, null);
        calendar.findViewById(R.id.add_button).performClick();
        Screens.settle();
        assertEquals(before + 2, db.countInspections());
        // Set when any inspection other than the first created one starts on today's date. Dates
        // are compared as dd.MM.yyyy strings, so the time of day does not matter.
        boolean onToday = false;
        for (Inspection inspection : db.getInspections()) {
            onToday |= inspection.GetId() != created.GetId() && inspection.GetInspectionDateStart() != null
                    && new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(inspection.GetInspectionDateStart()).equals(today)
                    && !inspection.GetId().equals(created.GetId());
        }
        assertTrue(onToday);
    }
}
