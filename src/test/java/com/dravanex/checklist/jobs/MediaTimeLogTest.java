/*
 * Tests the start/stop button on an inspection's INFO tab and the rule that only one time log runs
 * at a time. The test starts a log on the sample inspection and stops it after setting the
 * preference PREF4 to another address. It then starts a log again and tries to start one on a
 * second inspection, answering the confirmation dialog first with no and then with OK. After each
 * click, getUnfinishedTimeLog and GetTimeLogs show which log is running and which ones are
 * stopped.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J36: the start/stop button on an inspection's INFO tab; one log runs at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class MediaTimeLogTest {

    /**
     * Resets the process after the test, so the time logs and the second inspection do not leak
     * into other tests.
     */
    @org.junit.After public void freshProcess() throws Exception { com.dravanex.checklist.FreshProcess.reset(); }

    @Test
    public void startStopAndOneRunningAtATime() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        Inspection sample = db.getInspections().get(0);
        Inspection_Activity first = open(sample);
        button(first, "Start").performClick();
        Screens.settle();
        // The running log must belong to the sample inspection and carry the signed-in user.
        TimeLog running = db.getUnfinishedTimeLog();
        assertEquals(sample.GetId(), running.GetInspection().GetId());
        assertEquals(com.dravanex.checklist.Session.EMAIL, running.GetUser());

        // stopped by another user: both are kept
        PreferenceUtils.setPrefString(first, "PREF4", "other@example.org");
        button(first, "Stop").performClick();
        Screens.settle();
        assertNull(db.getUnfinishedTimeLog());
        List<TimeLog> logs = db.getInspectionById(sample.GetId()).GetTimeLogs();
        assertEquals(1, logs.size());
        assertNotNull(logs.get(0).GetStop());
        // Worked value: the user becomes the starting address, then " / ", then the stopping
        // address, so both users are kept on the one log.
        assertEquals(com.dravanex.checklist.Session.EMAIL + " / other@example.org", logs.get(0).GetUser());

        // a log runs on the sample; starting on another inspection asks first: "no" keeps it, "ok" stops it
        button(first, "Start").performClick();
        Screens.settle();
        // A second inspection, saved the way the add button saves one, gives the button a log to
        // start elsewhere while the sample's log runs.
        Inspection other = MediaScreens.inspection(db, "Second site", "T-2");
        Inspection_Activity second = open(other);
        button(second, "Start").performClick();
        Screens.settle();
        // Start on the second inspection must ask first, because another log is already running.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        // Answering no leaves the sample's log as the only running one.
        assertEquals(sample.GetId(), db.getUnfinishedTimeLog().GetInspection().GetId());
        button(second, "Start").performClick();
        Screens.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // After OK, the running log belongs to the second inspection.
        assertEquals(other.GetId(), db.getUnfinishedTimeLog().GetInspection().GetId());
        // The sample now has two logs, and the second one (index 1) was stopped by the OK answer.
        assertEquals(2, db.getInspectionById(sample.GetId()).GetTimeLogs().size());
        assertNotNull(db.getInspectionById(sample.GetId()).GetTimeLogs().get(1).GetStop());
    }

    /**
     * Builds the inspection screen from the inspection's encoded extras, the same way
     * MediaScreens.openInspection does for the first inspection, but for any inspection.
     */
    private static Inspection_Activity open(Inspection inspection) throws Exception {
        Bundle extras = new Bundle();
        inspection.EncodeInto(extras);
        Inspection_Activity screen = Robolectric.buildActivity(Inspection_Activity.class, new Intent().putExtras(extras)).setup().get();
        Screens.settle();
        return screen;
    }

    /**
     * Returns the first visible Button with exactly this text, and fails naming the label when
     * there is none, for example "Start" while a log is still running.
     */
    private static Button button(Inspection_Activity screen, String text) {
        for (Button b : MediaScreens.all(screen.getWindow().getDecorView(), Button.class)) {
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
