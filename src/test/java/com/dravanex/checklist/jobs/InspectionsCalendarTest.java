/*
 * Drives the inspections calendar screen under Robolectric. It adds one inspection dated now,
 * opens the calendar, and checks that today carries event data and that the day list shows the
 * inspection. It checks that the right and left buttons move one month and back. It checks that
 * the deadline-only menu filter hides the inspection until the show-all item brings it back. The
 * events helper reads today's entry from the calendar widget as a number, so the filtered and
 * unfiltered states can be compared.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspections_CalendarActivity;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the calendar marks the days with inspections, lists the day's, turns months, and shows deadlines only. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsCalendarTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void calendarShowsTheDaysInspections() throws Exception {
        InspectionsScreens.start();
        InspectionsScreens.inspection("Calendar boxes", "K-1", "Acme", false, new Date());
        Inspections_CalendarActivity calendar = InspectionsScreens.show(Inspections_CalendarActivity.class, null);
        CompactCalendarView month = calendar.findViewById(R.id.compactcalendar_view);
        View day = calendar.findViewById(R.id.recycler_view);

        // Kept to compare against the filtered state later; zero would mean today has no event at
        // all.
        int today = events(month);
        assertNotEquals(0, today);
        assertNotNull(text(day, "Calendar boxes"));
        Date shown = month.getFirstDayOfCurrentMonth();
        // Right moves the shown month away from the starting month; left must bring back exactly
        // the same first day, so the two buttons undo each other.
        calendar.findViewById(R.id.right).performClick();
        assertNotEquals(shown, month.getFirstDayOfCurrentMonth());
        calendar.findViewById(R.id.left).performClick();
        assertEquals(shown, month.getFirstDayOfCurrentMonth());

        shadowOf(calendar).clickMenuItem(R.id.menu_fristen); // deadlines only: K-1 has none
        // Lets the menu action finish before the views are read.
        Screens.settle();
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.filter_text).getVisibility());
        assertNull(text(day, "Calendar boxes"));
        assertNotEquals(today, events(month));
        shadowOf(calendar).clickMenuItem(R.id.menu_alle);
        Screens.settle();
        assertEquals(today, events(month));
        assertNotNull(text(day, "Calendar boxes"));
    }

    private static int events(CompactCalendarView month) {
        // Builds midnight of today in the default time zone, so the query names the day rather
        // than the current instant. Returns 0 when that day has no event, otherwise the Integer
        // data of its first event.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return month.getEvents(day.getTime()).isEmpty() ? 0 : (Integer) month.getEvents(day.getTime()).get(0).getData();
    }
}
