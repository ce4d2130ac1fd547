/*
 * Checks the checklist templates list screen against the database. A system template picked from
 * the add menu becomes one user template that opens in the template screen, and a long-pressed
 * system template is copied through the more menu. A delete covering a user copy and a system
 * template removes only the copy. User template counts come from MediaScreens.newUserTemplates
 * against the snapshot taken before the screen opens, and totals from getTemplateLists, so each
 * step is checked as a difference from the start.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** J28: the checklist templates list: create from a system template, copy, delete user templates only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class TemplatesListTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void createCopyAndDeleteTemplates() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        List<InspectionList> before = db.getTemplateListsFiltered(true);
        // Total of system and user templates at the start; it must be two higher after one
        // creation and one copy, and one higher after the delete.
        int allCount = db.getTemplateLists().size();
        InspectionListTemplates_ListActivity screen = Robolectric.buildActivity(InspectionListTemplates_ListActivity.class).setup().get();
        Screens.settle();
        View root = screen.getWindow().getDecorView();
        assertNotNull(MediaScreens.text(root, "FAB-S - First-aid box, small (DIN 13157)"));

        // add -> from a system template -> pick one: a user template copy, opened in the template screen
        screen.findViewById(ViewIds.add_button).performClick();
        // The add button only opens a popup menu, so the chosen item is handed directly to the
        // screen's onMenuItemClick.
        screen.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(ViewIds.add_template_from_system_template));
        Screens.settle();
        MediaScreens.row(MediaScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "First-aid box, small (DIN 13157)")).performClick();
        Screens.settle();
        List<InspectionList> user = MediaScreens.newUserTemplates(db, before);
        // Exactly one new user template, so the pick creates no duplicates.
        assertEquals(1, user.size());
        InspectionList created = db.getInspectionListById(user.get(0).GetId());
        assertEquals("First-aid box, small (DIN 13157)", created.GetTitle());
        // The new template takes over the sections of the system template, not only its title.
        assertTrue(created.GetInspectionSections().size() > 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The created template is opened in InspectionListTemplate_Activity, recorded by
        // Robolectric as the next started Intent.
        assertEquals(InspectionListTemplate_Activity.class.getName(), opened.getComponent().getClassName());

        // copy: long press selects a system template, more -> copy makes a user template "... - copy"
        MediaScreens.row(MediaScreens.text(root, "FAB-V - Vehicle first-aid kit (DIN 13164)")).performLongClick();
        Screens.settle();
        screen.findViewById(ViewIds.bottom_more_btn).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The copy acts on the selection made by the long press above.
        screen.onMenuItemClick(more.getMenu().findItem(ViewIds.kopieren));
        Screens.settle();
        // Two new user templates: the one created above plus this copy.
        assertEquals(2, MediaScreens.newUserTemplates(db, before).size());
        assertEquals(allCount + 2, db.getTemplateLists().size());

        // delete: the copy and (the mistake) a system template selected; only the user template goes
        String copy = screen.getString(StringResources.kopie);
        MediaScreens.row(MediaScreens.text(root, "..." + copy)).performLongClick();
        Screens.settle();
        // A plain click, once the long press has started a selection, adds this system template to
        // it.
        MediaScreens.row(MediaScreens.text(root, "FAB-L - First-aid box, large (DIN 13169)")).performClick();
        Screens.settle();
        screen.findViewById(ViewIds.bottom_delete_btn).performClick();
        // first a notice that system templates stay, then the delete question
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Only the created template is left among the new ones, so the copy was deleted and the
        // selected system template kept, as the total of allCount + 1 confirms.
        user = MediaScreens.newUserTemplates(db, before);
        assertEquals(1, user.size());
        assertEquals(created.GetId(), user.get(0).GetId());
        assertEquals(allCount + 1, db.getTemplateLists().size());
    }
}
