/*
 * Checks the "..." menu of a checklist's section rows. It inserts a text template into a title or,
 * after choosing to edit the description, into the description, scans a QR code into a field, and
 * opens the order dialogs for points and sections. The test saves a template, then opens the
 * first-aid box checklist from the inspection's tab at index 1. It drives each entry through menu,
 * which finds a row by the exact text of its EditText, opens its popup and invokes the entry;
 * pickTemplate then answers the template dialog. Results are read back from the database, and
 * later menu calls must name rows by their updated text.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;


import app.resources.ViewIds;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** J35: the field "..." menu on a checklist's section rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class MediaFieldMenuTest {

    @org.junit.After public void freshProcess() throws Exception { com.dravanex.checklist.FreshProcess.reset(); }

    @Test
    public void fieldMenuEntries() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        // Saved under the group Media test, which the template dialog shows as MEDIA TEST.
        db.saveTextTemplate(new TextTemplate("Sign is faded.", "Media test", "en"));
        Inspection_Activity inspection = MediaScreens.openInspection(db);
        ((TabLayout) inspection.findViewById(ViewIds.tab_layout)).getTabAt(1).select();
        Screens.settle();
        // The checklist row is looked up in the pager after switching to the tab at index 1.
        MediaScreens.row(MediaScreens.text(inspection.findViewById(ViewIds.pager), "FAB-L - First-aid box, large (DIN 13169)")).performClick();
        InspectionList_Activity list = (InspectionList_Activity) MediaScreens.follow(inspection);

        // insert a text template: into the section title, or after "edit description" into its description
        menu(list, "Location and marking", ViewIds.textvorlage_einfuegen);
        pickTemplate(list);
        // Choosing to edit the description first makes the next insert go into the description
        // instead.
        menu(list, "Condition of the case", ViewIds.sektion_beschreibung_bearbeiten);
        menu(list, "Condition of the case", ViewIds.textvorlage_einfuegen);
        pickTemplate(list);
        List<InspectionSection> sections = db.getInspectionListById(list.getInspectionList().GetId()).GetInspectionSections();
        // Appended without a space: "Location and marking" plus "Sign is faded." gives "Location
        // and markingSign is faded.".
        assertEquals("Location and markingSign is faded.", sections.get(0).GetTitle());
        assertEquals("Condition of the case", sections.get(1).GetTitle());
        // The second section's title is unchanged, and its description holds the template.
        assertEquals("Sign is faded.", sections.get(1).Get("description"));

        // QR code: without the camera permission it is asked for, no scan; with it, the scanned code replaces the field's text
        menu(list, "Contents", ViewIds.qrcode_scannen);
        // Without the camera permission the entry starts the permission request, not the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(list).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(list, "Contents", ViewIds.qrcode_scannen);
        Intent scan = shadowOf(list).getNextStartedActivity();
        // The test answers the scanner itself with a SCAN_RESULT extra.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Cabinet 7"));
        Screens.settle();
        // The section at index 2, titled Contents before, now has Cabinet 7 as its title.
        assertEquals("Cabinet 7", db.getInspectionListById(list.getInspectionList().GetId()).GetInspectionSections().get(2).GetTitle());

        // edit points / edit sections: the order dialog of the section's points / of the list's sections
        menu(list, "Records and result", ViewIds.pruefpunkte_bearbeiten);
        // The points dialog's title ends with the section's title.
        assertNotNull(MediaScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "...: Records and result"));
        ShadowDialog.getLatestDialog().dismiss();
        menu(list, "Records and result", ViewIds.sektionen_bearbeiten);
        View order = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The sections dialog lists the titles as changed above, both the scanned one and the
        // appended one.
        assertNotNull(MediaScreens.text(order, "Cabinet 7"));
        assertNotNull(MediaScreens.text(order, "Location and markingSign is faded."));
    }

    /** In the text template dialog: opens the test's group and picks its template. */
    private static void pickTemplate(InspectionList_Activity screen) throws Exception {
        // Both taps search the dialog showing now: first the group heading, then the template
        // under it.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        MediaScreens.row(MediaScreens.text(dialog, "MEDIA TEST")).performClick();
        Screens.settle();
        MediaScreens.row(MediaScreens.text(dialog, "Sign is faded.")).performClick();
        Screens.settle();
    }

    /** Taps the "..." of the row showing {@code field} and picks the menu entry. */
    private static void menu(InspectionList_Activity screen, String field, int entry) throws Exception {
        View row = null;
        // Keeps the last row whose EditText text equals field exactly.
        for (EditText e : MediaScreens.all(screen.getWindow().getDecorView(), EditText.class)) {
            row = field.equals(e.getText().toString()) ? MediaScreens.row(e) : row;
        }
        row.findViewById(ViewIds.more).performClick();
        Screens.settle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(entry);
        // The entry must be visible in this row's menu before it is invoked.
        assertEquals(true, item.isVisible());
        // Calls the popup's listener directly with the item, as a tap on the entry would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        Screens.settle();
    }
}
