/*
 * Checks copying from the inspections list under Robolectric. A signed inspection and the sample
 * inspection SI-001 are selected in multi-select mode and copied in full; then SI-001 alone is
 * copied empty. A full copy must keep the same number of answered checkpoints and get a separate
 * signature file. The empty copy must keep every checkpoint but have none answered. The helpers
 * drive the copy menu, look up inspections by name, and count answered checkpoints through
 * ObjectListSet.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15: multi-select, "more → copy", full or empty: copies of the inspections, their checklists and files. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsCopyTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void copySelectedInspectionsFullAndEmpty() throws Exception {
        InspectionsScreens.start();
        Inspection signed = InspectionsScreens.inspection("Boxes signed", "C-1", "Acme", false, new Date());
        File signature = InspectionsScreens.sign(signed);
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        DatabaseHelper db = list.getAssessmentDb();
        // Ends as the last inspection whose code is SI-001, or null if none exists; the assertion
        // below then needs it to have answered points.
        Inspection sample = null;
        for (Inspection inspection : db.getInspections()) {
            sample = "SI-001".equals(inspection.GetCode()) ? inspection : sample;
        }
        int answered = answered(sample, db);
        assertTrue(answered > 0);

        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        // With no row selected, copying only shows the no-selection toast.
        copy(list); // nothing selected yet
        assertEquals(list.getString(R.string.kein_element_ausgewaehlt), ShadowToast.getTextOfLatestToast());

        row(list, "C-1").performClick();
        row(list, "SI-001").performClick();
        copy(list);
        ShadowDialog.getLatestDialog().findViewById(R.id.full_layout).performClick();
        Screens.settle();
        // Copies are named after their source plus " - " and the localized copy string.
        Inspection signedCopy = named(db, "Boxes signed - " + list.getString(R.string.kopie));
        File copiedSignature = InspectionFiles.getSignFile(signedCopy);
        // The copy gets its own signature file, and the source's file is still there after
        // copying.
        assertNotEquals(signature, copiedSignature);
        assertTrue(copiedSignature.exists() && signature.exists());
        Inspection full = named(db, sample.GetName() + " - " + list.getString(R.string.kopie));
        assertEquals(answered, answered(full, db));

        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        row(list, "SI-001").performClick();
        copy(list);
        ShadowDialog.getLatestDialog().findViewById(R.id.empty_layout).performClick();
        Screens.settle();
        // The empty copy gets the same name as the full copy, so it is told apart by id; if
        // several match, the last one wins.
        Inspection empty = null;
        for (Inspection inspection : db.getInspections()) {
            if (inspection.GetName().equals(full.GetName()) && !inspection.GetId().equals(full.GetId())) {
                empty = inspection;
            }
        }
        assertEquals(0, answered(empty, db));
        // Same number of checkpoints as the source, so the empty copy drops only the answers.
        assertEquals(ObjectListSet.FromInspection(sample, db, null, null, 0, 0, true).InspectionPoints.size(),
                ObjectListSet.FromInspection(empty, db, null, null, 0, 0, true).InspectionPoints.size());
    }

    /**
     * Opens the more menu and then hands the copy item straight to the activity's menu handler, as
     * if it had been picked from the menu.
     */
    private static void copy(Inspections_ListActivity list) {
        list.findViewById(R.id.bottom_more_btn).performClick();
        list.onMenuItemClick(new RoboMenuItem(R.id.kopieren));
    }

    /**
     * Returns the first inspection with exactly this name. When none exists it fails the test with
     * an AssertionError instead of returning null.
     */
    private static Inspection named(DatabaseHelper db, String name) {
        for (Inspection inspection : db.getInspections()) {
            if (name.equals(inspection.GetName())) {
                return inspection;
            }
        }
        throw new AssertionError("no inspection " + name);
    }

    /**
     * Counts checkpoints whose assessment id is set; for example, three points with one assessed
     * give 1.
     */
    private static int answered(Inspection inspection, DatabaseHelper db) throws Exception {
        int answered = 0;
        for (InspectionPoint point : ObjectListSet.FromInspection(inspection, db, null, null, 0, 0, true).InspectionPoints) {
            answered += point.GetAssessmentId() != null ? 1 : 0;
        }
        return answered;
    }
}
