/*
 * Drives the inspection screen under Robolectric, opened through an intent that carries the
 * inspection's id as a ParcelUuid. One test edits fields on the first and third tabs and checks
 * that pausing the screen wrote them to the inspection's row. The other follows the contractor row
 * to the contact screen and back, and sets dates through the picker dialog. Before each check it
 * calls refreshInspection, so it reads the stored row and not the cached object. The helper row
 * climbs from a found text to its list row, and pick uses that row's date view and picker dialog.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.ContactActivity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.DateFormats;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J17: the inspection screen, its three tabs and side tree; edits reach the inspection's row. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsScreenTest {

    /**
     * Runs after every test so that statics and files from this one do not reach the next.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void editAnInspectionOnItsTabs() throws Exception {
        InspectionsScreens.start();
        Inspection inspection = InspectionsScreens.inspection("Boxes edited", "E-1", "Acme Edit", false, new Date());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Inspection_Activity.class);
        // The screen looks up its inspection by this extra.
        intent.putExtra(Inspection.BUNDLE_KEY_ID, new ParcelUuid(inspection.GetId()));
        // setup runs the activity through create, start and resume, and Screens.settle then runs
        // the work they queued.
        ActivityController<Inspection_Activity> controller = Robolectric.buildActivity(Inspection_Activity.class, intent).setup();
        Screens.settle();
        Inspection_Activity screen = controller.get();

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertNotNull(text(screen.findViewById(R.id.tree), "Acme Edit")); // the side tree
        View pager = screen.findViewById(R.id.pager);
        // The label and its input share a parent, so the label found by its text leads to the
        // R.id.value field beside it, here the code field showing "E-1".
        EditText name = ((View) text(pager, screen.getString(R.string.code)).getParent()).findViewById(R.id.value);
        assertEquals("E-1", name.getText().toString());

        // The completion box and the comment field are on the third tab (index 2). Settling after
        // each select lets the pager attach the page before it is searched.
        tabs.getTabAt(1).select();
        Screens.settle();
        tabs.getTabAt(2).select();
        Screens.settle();
        CheckBox completed = (CheckBox) text(pager, screen.getString(R.string.pruefung_als_abgeschlossen_markieren));
        assertFalse(completed.isChecked());
        // The box starts unchecked, so one click checks it.
        completed.performClick();
        EditText comment = ((View) text(pager, screen.getString(R.string.anmerkung)).getParent()).findViewById(R.id.value);
        comment.setText("All boxes complete");
        // The code field from the first tab is still held, so it can be changed after the other
        // tab is shown.
        name.setText("E-2");
        // Nothing is saved before this: pausing is what writes the three edits that the asserts
        // below read from the row.
        controller.pause();
        Screens.settle();

        Inspection saved = screen.getAssessmentDb().getInspectionById(inspection.GetId());
        screen.getAssessmentDb().refreshInspection(saved); // the row, not the cached object
        assertTrue(saved.IsCompleted());
        assertEquals("All boxes complete", saved.GetCommment());
        assertEquals("E-2", saved.GetCode());
    }

    /** INFO tab: the contractor row opens the contact screen for that role and shows the name typed there; date rows set through the picker. */
    @Test
    @Config(qualifiers = "w480dp-h3000dp")
    public void contactAndDateRowsOfTheInfoTab() throws Exception {
        InspectionsScreens.start();
        // The start carries a time of day, 14:30, which picking a new day must keep.
        Date start = new GregorianCalendar(2024, Calendar.MARCH, 4, 14, 30).getTime();
        Inspection inspection = InspectionsScreens.inspection("Boxes dated", "D-1", "Acme Dates", false, start);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Inspection_Activity.class);
        intent.putExtra(Inspection.BUNDLE_KEY_ID, new ParcelUuid(inspection.GetId()));
        ActivityController<Inspection_Activity> controller = Robolectric.buildActivity(Inspection_Activity.class, intent).setup();
        Screens.settle();
        Inspection_Activity screen = controller.get();
        View pager = screen.findViewById(R.id.pager);

        // the contractor row -> the contact screen with the inspection's contractor; the company typed there shows in the row
        row(text(pager, screen.getString(R.string.auftragnehmer))).performClick();
        // Robolectric records the started intent but does not launch it, so the test builds
        // ContactActivity from that intent itself.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, next).setup().get();
        Screens.settle();
        // The contact screen edits the inspection's own contractor, matched by id.
        assertEquals(inspection.GetContractor().GetId(), contact.getContact().GetId());
        ((EditText) row(text(contact.getWindow().getDecorView(), contact.getString(R.string.name))).findViewById(R.id.value)).setText("Fixit Services");
        Screens.settle();
        // Pausing and resuming the inspection screen, as coming back from the contact screen does,
        // makes it show the name typed there.
        controller.pause().resume();
        Screens.settle();
        assertNotNull(text(pager, "Fixit Services"));

        // a set date keeps its time of day; an empty one (the product's next inspection) starts at midnight
        View date = row(text(pager, screen.getString(R.string.pruefungsdatum)));
        // Picking 6 May 2024 on a start of 4 March 14:30 gives 6 May 2024 14:30 (checked below),
        // because the picker changes only the day.
        pick(date, 2024, Calendar.MAY, 6);
        View nextDate = row(text(pager, screen.getString(R.string.next_inspection_date)));
        // The next inspection date was empty, so the picked day starts at midnight: 6 May 2025
        // 00:00, and the row's time reads "00:00".
        pick(nextDate, 2025, Calendar.MAY, 6);
        Inspection saved = screen.getAssessmentDb().getInspectionById(inspection.GetId());
        screen.getAssessmentDb().refreshInspection(saved); // the row, not the cached object
        Date picked = new GregorianCalendar(2024, Calendar.MAY, 6, 14, 30).getTime();
        assertEquals(picked, saved.GetInspectionDateStart());
        // The row shows the saved date in DateFormats' long form.
        assertEquals(DateFormats.formatLongDate(picked), ((TextView) date.findViewById(R.id.date)).getText().toString());
        assertEquals(new GregorianCalendar(2025, Calendar.MAY, 6).getTime(), saved.GetNextInspectionDate());
        assertEquals("00:00", ((TextView) nextDate.findViewById(R.id.time)).getText().toString());
    }

    /** Taps the row's date, picks the day in the picker dialog and confirms. */
    private static void pick(View row, int year, int month, int day) throws Exception {
        // Tapping the date view opens the picker; the latest dialog shown is taken to be that
        // picker.
        row.findViewById(R.id.date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        // month is Calendar's zero-based month, as Calendar.MAY passed by the caller.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** The row (child of its list) that holds the view. */
    private static View row(View v) {
        // v must lie inside a RecyclerView row; the climb stops at the first ancestor whose parent
        // is the RecyclerView, and returns that row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
