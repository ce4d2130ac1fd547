/*
 * Exercises multi-select deletion under Robolectric. The first test deletes an inspection while
 * the test thread holds an open transaction on the same database. It presses back on the progress
 * dialog and confirms the cancel, then expects the inspection, its customer contact, its signature
 * file and its row to be still in place. A second, uncontested delete must then remove the
 * inspection, its signature and its customer group's header. The second test deletes the only text
 * template of a group and expects the group header to vanish as well.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.TextTemplates_ListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: multi-select, then the bottom bar's delete removes the chosen inspections and their files; cancelled while it runs, it is undone. Emptied group headers go, on the text templates list too. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsDeleteTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void deleteSelectedInspections() throws Exception {
        InspectionsScreens.start();
        Inspection gone = InspectionsScreens.inspection("Boxes to drop", "D-4", "Abco", false, new Date()); // its own group
        InspectionsScreens.inspection("Boxes to keep", "D-5", "Acme", false, new Date());
        File signature = InspectionsScreens.sign(gone);
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        assertTrue(InspectionsScreens.rows(list, R.id.label).contains("Abco")); // grouped by customer

        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        // Entering multi-select shows the bottom menu; the delete button with no selection only
        // raises a toast.
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom_menu).getVisibility());
        list.findViewById(R.id.bottom_delete_btn).performClick(); // nothing selected yet
        assertEquals(list.getString(R.string.kein_element_ausgewaehlt), ShadowToast.getTextOfLatestToast());

        row(list, "D-4").performClick();
        // In multi-select mode a tap selects the row and shows its checkbox instead of opening it.
        assertEquals(View.VISIBLE, row(list, "D-4").findViewById(R.id.pruefung_checkbox).getVisibility());
        list.findViewById(R.id.bottom_delete_btn).performClick();
        android.database.sqlite.SQLiteDatabase other = list.getAssessmentDb().getWritableDatabase();
        other.beginTransaction(); // another writer holds the database: the delete waits in its task
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs only the main looper's queued work, so the confirm click starts the task without
        // the test waiting for it to finish.
        shadowOf(Looper.getMainLooper()).idle(); // no settle while the task waits
        // Polls every 10 ms, up to 3000 times (about 30 seconds), until a task reports running.
        // The loop ends either way, without failing.
        for (int i = 0; i < 3000 && RunnableAsyncTask.countRunning() == 0; i++) {
            Thread.sleep(10);
        }
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // back on the progress
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // cancel: undo
        // The cancel is handled on the main thread before the transaction is released below.
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the cancel is the database released; settle then drains the remaining work.
        other.endTransaction();
        Screens.settle();
        list.getAssessmentDb().disableObjectCacheAll(); // read the rows, not the cache
        list.getAssessmentDb().enableObjectCacheAll();
        // The cancelled delete left the inspection, its customer contact and its signature file as
        // they were.
        assertNotNull(list.getAssessmentDb().getInspectionById(gone.GetId()));
        assertNotNull(list.getAssessmentDb().getContact(gone.GetCustomer().GetId()));
        assertTrue(signature.exists());
        assertEquals(Arrays.asList("D-4", "D-5"), InspectionsScreens.mine(list, "D-"));
        // Multi-select ends after the cancelled delete too, hiding the bottom menu.
        assertEquals(View.GONE, list.findViewById(R.id.bottom_menu).getVisibility());

        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        row(list, "D-4").performClick();
        list.findViewById(R.id.bottom_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Toggles the object cache again, so the checks below see the database rows after the real
        // delete.
        list.getAssessmentDb().disableObjectCacheAll();
        list.getAssessmentDb().enableObjectCacheAll();

        assertNull(list.getAssessmentDb().getInspectionById(gone.GetId()));
        // This time the signature file is removed along with the inspection.
        assertFalse(signature.exists());
        assertEquals(Arrays.asList("D-5"), InspectionsScreens.mine(list, "D-"));
        assertFalse(InspectionsScreens.rows(list, R.id.label).contains("Abco")); // its emptied group's header went too
        assertEquals(View.GONE, list.findViewById(R.id.bottom_menu).getVisibility());
    }

    @Test
    public void deleteTheOnlyTextTemplateOfItsGroup() throws Exception {
        InspectionsScreens.start();
        // Reads the language stored in the settings, so the template is saved in that language.
        String language = BaseActivity.getInstance().getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue();
        BaseActivity.getInstance().getAssessmentDb().saveTextTemplate(new TextTemplate("Xylo tone clear.", "Xylo notes", language)); // its own group
        TextTemplates_ListActivity list = InspectionsScreens.show(TextTemplates_ListActivity.class, null);
        // Group names appear upper-cased in the header, so "Xylo notes" shows as "XYLO NOTES".
        assertTrue(InspectionsScreens.rows(list, R.id.label).contains("XYLO NOTES")); // grouped by group

        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        InspectionsScreens.rows(list, R.id.label); // lays the rows out
        // Finds the view showing the template's text, takes its row and taps it to select it.
        MediaScreens.row(InspectionsScreens.text(list.getWindow().getDecorView(), "Xylo tone clear.")).performClick();
        list.findViewById(R.id.bottom_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        assertFalse(InspectionsScreens.rows(list, R.id.label).contains("Xylo tone clear."));
        assertFalse(InspectionsScreens.rows(list, R.id.label).contains("XYLO NOTES")); // its emptied group's header went too
    }
}
