/*
 * Runs the text template list and edit screens against the database. The add button stores a new
 * text template and opens it, and text and group typed into its fields are written without a save
 * step. The list's group filter narrows the rows to one group, and the delete menu item removes
 * the template only after its question is answered yes. The list activity stays alive for the
 * whole test, so the filter is checked on the same screen that started the edit screen.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.TextTemplate_Activity;
import com.dravanex.checklist.activities.TextTemplates_ListActivity;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J30: text templates: the list with its group filter, create, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class TemplatesTextTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void createEditFilterAndDeleteTextTemplate() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        // Starting count of text templates; the count must be one higher after add and back to
        // this value after the delete.
        int before = db.getTextTemplates().size();
        TextTemplates_ListActivity list = Robolectric.buildActivity(TextTemplates_ListActivity.class).setup().get();
        Screens.settle();
        View root = list.getWindow().getDecorView();

        list.findViewById(ViewIds.add_button).performClick();
        Screens.settle();
        // The record exists as soon as add is clicked, before the edit screen is built.
        assertEquals(before + 1, db.getTextTemplates().size());
        Intent opened = shadowOf(list).getNextStartedActivity();
        TextTemplate_Activity screen = Robolectric.buildActivity(TextTemplate_Activity.class, opened).setup().get();
        Screens.settle();
        // The first field holds the template text and the second its group, as the lookup by group
        // below shows.
        List<EditText> fields = MediaScreens.all(screen.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Box refilled and sealed.");
        fields.get(1).setText("Findings");
        Screens.settle();
        TextTemplate saved = null;
        // Finds the template by the group typed above; if more than one has that group, the last
        // match wins.
        for (TextTemplate t : db.getTextTemplates()) {
            saved = "Findings".equals(t.GetGroup()) ? t : saved;
        }
        assertEquals("Box refilled and sealed.", saved.GetText());

        // the group filter of the list shows only that group's templates
        shadowOf(list).clickMenuItem(ViewIds.menu_sort_filter);
        Screens.settle();
        View drawer = list.findViewById(ViewIds.right_content);
        TextView groupFilter = null;
        // Finds the label whose text equals the gruppe string; its parent is the row that is
        // clicked to open the group choice.
        for (TextView t : MediaScreens.all(drawer, TextView.class)) {
            groupFilter = list.getString(StringResources.gruppe).contentEquals(t.getText()) ? t : groupFilter;
        }
        ((View) groupFilter.getParent()).performClick();
        Screens.settle();
        ((View) MediaScreens.text(drawer, "Findings").getParent()).performClick();
        Screens.settle();
        assertNotNull(MediaScreens.text(root, "Box refilled and sealed."));
        // Another template's text must not be among the rows once only the Findings group is
        // chosen.
        assertNull(MediaScreens.text(root, "Next inspection in 12 months."));

        // delete from the template's menu: "no" keeps it, "yes" deletes it and closes the screen
        shadowOf(screen).clickMenuItem(ViewIds.textvorlage_loeschen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative answer leaves the record in the database.
        assertNotNull(db.getTextTemplateById(saved.GetId()));
        shadowOf(screen).clickMenuItem(ViewIds.textvorlage_loeschen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Back to the starting count, so only the new template was removed.
        assertEquals(before, db.getTextTemplates().size());
        assertTrue(screen.isFinishing());
    }
}
