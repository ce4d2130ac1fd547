/*
 * Drives the template list and template screens through Robolectric against the database returned
 * by MediaScreens.start, and checks each UI step by reading the stored InspectionList rows back. A
 * user template is created from a system template, its title and description are typed into the
 * template screen, and then it is deleted through that screen's menu. Finally a system template is
 * opened from an encoded Bundle to show that typing into it is not stored. FreshProcess.reset runs
 * after the test so the next test starts without this one's state.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.resources.ViewIds;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.InspectionListTemplate_Activity;
import com.dravanex.checklist.activities.InspectionListTemplates_ListActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** J29: a new user template opens in the template screen; its title and description are edited there, then it is deleted there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h5000dp")
public class TemplatesDetailTest {

    /**
     * Runs after each test, whether it passes or fails, so state left by this test does not reach
     * the next one.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void editTitleAndDescriptionOfUserTemplate() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        // Snapshot of the user templates before anything is added; newUserTemplates compares
        // against it to find the ones this test creates.
        List<InspectionList> before = db.getTemplateListsFiltered(true);
        ActivityController<InspectionListTemplates_ListActivity> listScreen = Robolectric.buildActivity(InspectionListTemplates_ListActivity.class).setup();
        InspectionListTemplates_ListActivity list = listScreen.get();
        Screens.settle();
        list.findViewById(ViewIds.add_button).performClick();
        // Clicking the add button only shows a popup menu here, so its item is passed straight to
        // the list screen's menu handler.
        list.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(ViewIds.add_template_from_system_template));
        Screens.settle();
        MediaScreens.row(MediaScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Vehicle first-aid kit (DIN 13164)")).performClick();
        Screens.settle();
        List<InspectionList> user = MediaScreens.newUserTemplates(db, before);

        // Robolectric records started activities instead of launching them, so the template screen
        // is built by hand from the recorded Intent.
        Intent opened = shadowOf(list).getNextStartedActivity();
        InspectionListTemplate_Activity screen = Robolectric.buildActivity(InspectionListTemplate_Activity.class, opened).setup().get();
        Screens.settle();
        View root = screen.getWindow().getDecorView();
        assertNotNull(MediaScreens.text(root, "- Storage place is marked"));
        // The first EditText is the title field and the second the description, as the asserts
        // below read them back.
        List<EditText> fields = MediaScreens.all(root, EditText.class);
        fields.get(0).setText("Ladder check");
        fields.get(1).setText("Monthly ladder inspection");
        Screens.settle();
        // The template is read from the database by id with no save step in between, so the typed
        // text must be written as it changes.
        InspectionList saved = db.getInspectionListById(user.get(0).GetId());
        assertEquals("Ladder check", saved.GetTitle());
        assertEquals("Monthly ladder inspection", saved.GetDescription());

        // delete, confirmed: the template is gone, its screen closes and the list no longer shows it
        shadowOf(screen).clickMenuItem(ViewIds.prueflistenvorlage_loeschen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(MediaScreens.newUserTemplates(db, before).isEmpty());
        assertTrue(screen.isFinishing());
        // Pausing and resuming brings the list screen back to the foreground, as after the
        // template screen closes, before its rows are checked.
        listScreen.pause().resume();
        Screens.settle();
        assertNull(MediaScreens.text(list.getWindow().getDecorView(), "...Ladder check"));

        // a system template is shown read-only: typing into its title row changes nothing
        Bundle system = new Bundle();
        InspectionList fixed = null;
        // Leaves fixed at the last template that is not a user template; for user templates the
        // previous value is kept.
        for (InspectionList l : db.getTemplateLists()) {
            fixed = l.IsUserTemplate() ? fixed : l;
        }
        fixed.EncodeInto(system);
        InspectionListTemplate_Activity readOnly = Robolectric.buildActivity(InspectionListTemplate_Activity.class, new Intent().putExtras(system)).setup().get();
        Screens.settle();
        MediaScreens.all(readOnly.getWindow().getDecorView(), EditText.class).get(0).setText("Renamed");
        Screens.settle();
        // Compared with the title held in fixed, which was read before the typing, so any stored
        // "Renamed" would fail here.
        assertEquals(fixed.GetTitle(), db.getInspectionListById(fixed.GetId()).GetTitle());
    }
}
