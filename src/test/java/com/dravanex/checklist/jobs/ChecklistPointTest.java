package com.dravanex.checklist.jobs;

import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.checklist.items.InspectionPointRow;
import app.checklist.items.TextRow;
import app.resources.ViewIds;

import com.dravanex.checklist.R;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J25: an inspection point's own screen, opened from its checklist row. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistPointTest {

    @Test
    public void setsAPointsDeadlineAndDeletesThePoint() throws Exception {
        DatabaseHelper db = start();
        InspectionList list = list("small");
        InspectionPoint point = list.GetInspectionSections().get(0).GetInspectionPoints().get(0);
        InspectionList_Activity checklist = open(InspectionList_Activity.class, extras(list));
        row(checklist.findViewById(ViewIds.recycler_view_pruefliste), InspectionPointRow.class, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(checklist).getNextStartedActivityForResult();
        assertEquals(123, opened.requestCode);
        InspectionPoint_Activity screen = Robolectric.buildActivity(InspectionPoint_Activity.class, opened.intent).setup().get();
        settle();
        RecyclerView rows = screen.findViewById(ViewIds.recycler_view);

        row(rows, TextRow.class, 0).findViewById(ViewIds.date).performClick();
        ((DatePicker) dialog().findViewById(ViewIds.datePicker1)).updateDate(2024, Calendar.FEBRUARY, 1);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Date deadline = new GregorianCalendar(2024, Calendar.FEBRUARY, 1).getTime();
        assertEquals(deadline, db.getInspectionPointById(point.GetId()).GetDeadline());
        assertEquals(deadline, db.getInspectionListById(list.GetId()).GetEarliestDeadline());

        shadowOf(screen).clickMenuItem(ViewIds.overflow);
        popup(R.id.pruefpunkt_loeschen);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNotNull(db.getInspectionPointById(point.GetId()));
        shadowOf(screen).clickMenuItem(ViewIds.overflow);
        popup(R.id.pruefpunkt_loeschen);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("deleted", false));
        assertNull(db.getInspectionPointById(point.GetId()));
        assertTrue(db.getInspectionListById(list.GetId()).GetEarliestDeadline().after(deadline));
    }
}
