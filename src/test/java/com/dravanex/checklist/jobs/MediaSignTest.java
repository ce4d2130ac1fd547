/*
 * Tests the inspector's signature row on the third tab of the sample inspection. Drawing in the
 * sign dialog must save a sign and a non-empty sign file, and a scanned image picked afterwards
 * must clear the drawn sign and set sign_photo instead. The pick is answered without a real
 * gallery: the nested Gallery provider answers metadata queries for the picked URI, while the
 * shadow content resolver serves the JPEG bytes for that same URI. After each step the inspection
 * is read again from the database.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.resources.ViewIds;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** J34: the inspector's signature row: draw and save on screen, then pick a scanned signature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class MediaSignTest {

    /**
     * Resets the process after the test, so the saved signature does not carry into another test
     * in the same JVM.
     */
    @org.junit.After public void freshProcess() throws Exception { com.dravanex.checklist.FreshProcess.reset(); }

    @Test
    public void drawAndPickSignature() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        Inspection_Activity screen = MediaScreens.openInspection(db);
        ((TabLayout) screen.findViewById(ViewIds.tab_layout)).getTabAt(2).select();
        Screens.settle();
        // Views are looked up inside this row only, so the clicks cannot reach the customer's
        // signature row, whose presence is checked next.
        View row = MediaScreens.row(MediaScreens.text(screen.getWindow().getDecorView(), "Unterschrift Pr\u00fcfer"));
        assertNotNull(MediaScreens.text(screen.getWindow().getDecorView(), "Unterschrift Kunde")); // and the customer's

        // draw: "..." -> the sign dialog; a stroke, then OK
        row.findViewById(ViewIds.more).performClick();
        Screens.settle();
        // The dialog is found by its fragment tag; its window holds the drawing view and the OK
        // button.
        DialogFragment sign = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("sign_dialog");
        View pad = sign.getDialog().findViewById(ViewIds.drawing_view);
        long t = SystemClock.uptimeMillis();
        // Down, move and up draw one stroke from (10,10) through (60,40) to (120,50), so the
        // signature is not empty.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 50, 0));
        sign.getDialog().findViewById(ViewIds.ok).performClick();
        Screens.settle();
        // Read again by id from the database, so the asserts see what OK stored.
        Inspection saved = db.getInspectionById(db.getInspections().get(0).GetId());
        assertNotNull(saved.GetSign());
        assertTrue(InspectionFiles.getSignFile(saved).length() > 0);

        // a scanned signature from the gallery replaces the drawn one
        row.findViewById(ViewIds.more_file).performClick();
        Screens.settle();
        // The file button must start an ACTION_PICK intent, which is answered by hand below.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The last path segment, "scan.jpg", is what Gallery.query returns as the display name.
        Uri scan = Uri.parse("content://" + Gallery.AUTHORITY + "/scan.jpg");
        // The provider answers queries and the shadow resolver serves the bytes; both are in place
        // before receiveResult hands the URI to the screen.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        shadowOf(screen.getContentResolver()).registerInputStream(scan, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(scan));
        Screens.settle();
        saved = db.getInspectionById(saved.GetId());
        // The picked scan replaces the drawing: the sign is cleared and the sign_photo field is
        // set.
        assertNull(saved.GetSign());
        assertNotNull(saved.Get("sign_photo"));
    }

    /** The gallery a picker answers from: it names the image and its type. */
    public static class Gallery extends ContentProvider {
        /**
         * This authority is used both for registering the provider and in the picked URI, so the
         * two must match.
         */
        static final String AUTHORITY = "org.example.gallery";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.MIME_TYPE, OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"image/jpeg", uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Returning true reports that the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Insert, delete and update change nothing: insert returns null and the other two report 0
         * rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
