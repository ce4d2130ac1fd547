package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.data.Inspection;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J17: the inspection screen, its three tabs and side tree; edits reach the inspection's row. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsScreenTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void editAnInspectionOnItsTabs() throws Exception {
        InspectionsScreens.start();
        Inspection inspection = InspectionsScreens.inspection("Boxes edited", "E-1", "Acme Edit", false, new Date());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Inspection_Activity.class);
        intent.putExtra(Inspection.BUNDLE_KEY_ID, new ParcelUuid(inspection.GetId()));
        ActivityController<Inspection_Activity> controller = Robolectric.buildActivity(Inspection_Activity.class, intent).setup();
        Screens.settle();
        Inspection_Activity screen = controller.get();

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertNotNull(text(screen.findViewById(R.id.tree), "Acme Edit")); // the side tree
        View pager = screen.findViewById(R.id.pager);
        EditText name = ((View) text(pager, screen.getString(R.string.code)).getParent()).findViewById(R.id.value);
        assertEquals("E-1", name.getText().toString());

        tabs.getTabAt(1).select();
        Screens.settle();
        tabs.getTabAt(2).select();
        Screens.settle();
        CheckBox completed = (CheckBox) text(pager, screen.getString(R.string.pruefung_als_abgeschlossen_markieren));
        assertFalse(completed.isChecked());
        completed.performClick();
        EditText comment = ((View) text(pager, screen.getString(R.string.anmerkung)).getParent()).findViewById(R.id.value);
        comment.setText("All boxes complete");
        name.setText("E-2");
        controller.pause();
        Screens.settle();

        Inspection saved = screen.getAssessmentDb().getInspectionById(inspection.GetId());
        assertTrue(saved.IsCompleted());
        assertEquals("All boxes complete", saved.GetCommment());
        assertEquals("E-2", saved.GetCode());
    }
}
