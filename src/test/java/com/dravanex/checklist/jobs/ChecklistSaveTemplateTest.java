/*
 * Saves the small sample checklist as a user template through the overflow menu and its name
 * dialog. It then finds the new template by that name and checks it against the source. The checks
 * cover the template count, both template flags, the section and point titles, and that no point
 * carries an answer.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ChecklistAddItemTest.titles;
import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.resources.ViewIds;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J27: a checklist saved as a user template. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistSaveTemplateTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void savesAChecklistAsAUserTemplate() throws Exception {
        DatabaseHelper db = start();
        InspectionList list = list("small");
        // Counted beforehand, so the test does not depend on how many templates the first start
        // imported.
        int templates = db.getTemplateLists().size();
        InspectionList_Activity screen = open(InspectionList_Activity.class, extras(list));

        shadowOf(screen).clickMenuItem(ViewIds.overflow);
        popup(ViewIds.pruefliste_als_vorlage_speichern);
        AlertDialog input = (AlertDialog) dialog();
        ((EditText) input.findViewById(ViewIds.value)).setText("Van box, weekly");
        // Confirms the name; settle lets the save and its toast happen before the checks.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("Prüfliste als Vorlage gespeichert", ShadowToast.getTextOfLatestToast());
        assertEquals(templates + 1, db.getTemplateLists().size());
        InspectionList template = null;
        // The loop keeps the last template with this name, re-read by id as list() does.
        for (InspectionList l : db.getTemplateLists()) {
            if ("Van box, weekly".equals(l.GetTitle())) {
                template = db.getInspectionListById(l.GetId());
            }
        }
        assertTrue(template.IsTemplate() && template.IsUserTemplate());
        assertEquals(titles(list), titles(template));
        // The template keeps the questions but none of the answers.
        for (InspectionSection section : template.GetInspectionSections()) {
            for (InspectionPoint point : section.GetInspectionPoints()) {
                assertNull(point.GetAssessmentId());
            }
        }
    }
}
