/*
 * Checks the inspections list's row badges and its tap action under Robolectric. One inspection is
 * created with true, then marked as needing reinspection. Its row shows the closed and
 * reinspection badges but not the new badge. The sample SI-001 row shows neither badge and,
 * outside multi-select, no checkbox. Tapping the first row starts the inspection screen with that
 * inspection's id.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: the main screen lists the inspections with their badges; a tap opens the inspection. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsListTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void rowsShowTheirBadgesAndATapOpensTheInspection() throws Exception {
        InspectionsScreens.start();
        Inspection done = InspectionsScreens.inspection("Boxes hall 3", "T-3", "Acme Hall", true, new Date());
        // The flag is set after creation and saved again, so the list reads it from the database.
        done.SetReinspectionNecessary(true);
        BaseActivity.getInstance().getAssessmentDb().saveInspection(done);
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);

        View doneRow = row(list, "T-3");
        // The label starts with the customer name; only the part before the first comma is
        // compared.
        assertEquals("Acme Hall", ((android.widget.TextView) doneRow.findViewById(R.id.pruefung_label)).getText().toString().split(",")[0]);
        assertEquals(View.VISIBLE, doneRow.findViewById(R.id.pruefung_abgeschlossen).getVisibility());
        assertEquals(View.VISIBLE, doneRow.findViewById(R.id.pruefung_nachpruefung_erforderlich).getVisibility());
        assertEquals(View.GONE, doneRow.findViewById(R.id.pruefung_neu_badge).getVisibility());
        View sampleRow = row(list, "SI-001");
        assertEquals(View.GONE, sampleRow.findViewById(R.id.pruefung_abgeschlossen).getVisibility());
        assertEquals(View.GONE, sampleRow.findViewById(R.id.pruefung_nachpruefung_erforderlich).getVisibility());
        // Outside multi-select mode no row shows its selection checkbox.
        assertEquals(View.GONE, sampleRow.findViewById(R.id.pruefung_checkbox).getVisibility());

        doneRow.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Inspection_Activity.class.getName(), opened.getComponent().getClassName());
        // The id travels as a ParcelUuid extra under Inspection.BUNDLE_KEY_ID and must equal the
        // tapped inspection's id.
        assertEquals(done.GetId(), ((ParcelUuid) opened.getParcelableExtra(Inspection.BUNDLE_KEY_ID)).getUuid());
    }
}
