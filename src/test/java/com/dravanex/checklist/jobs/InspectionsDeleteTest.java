package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.data.Inspection;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: multi-select, then the bottom bar's delete removes the chosen inspections and their files. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsDeleteTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void deleteSelectedInspections() throws Exception {
        InspectionsScreens.start();
        Inspection gone = InspectionsScreens.inspection("Boxes to drop", "D-4", "Acme", false, new Date());
        InspectionsScreens.inspection("Boxes to keep", "D-5", "Acme", false, new Date());
        File signature = InspectionsScreens.sign(gone);
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);

        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom_menu).getVisibility());
        list.findViewById(R.id.bottom_delete_btn).performClick(); // nothing selected yet
        assertEquals(list.getString(R.string.kein_element_ausgewaehlt), ShadowToast.getTextOfLatestToast());

        row(list, "D-4").performClick();
        assertEquals(View.VISIBLE, row(list, "D-4").findViewById(R.id.pruefung_checkbox).getVisibility());
        list.findViewById(R.id.bottom_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        assertNull(list.getAssessmentDb().getInspectionById(gone.GetId()));
        assertFalse(signature.exists());
        assertEquals(Arrays.asList("D-5"), InspectionsScreens.mine(list, "D-"));
        assertEquals(View.GONE, list.findViewById(R.id.bottom_menu).getVisibility());
    }
}
