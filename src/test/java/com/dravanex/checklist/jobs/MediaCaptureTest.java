/*
 * Checks that a checklist point's photo row attaches media from both of its sources, on a point
 * screen opened through MediaScreens. The test taps the row's Add tile, picks camera or file
 * picker in the source dialog, then answers the started intent itself. It answers first with a
 * cancelled camera, then with a 400×300 photo, then with a PDF served by the Documents provider
 * below. It ends by reading the point back from the database and checking its two attachments and
 * their MIME types.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import app.resources.ViewIds;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.PhotosActivity;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.UUID;

/** J32: a point's photo row: the camera and the file picker, answered with files the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h3000dp")
public class MediaCaptureTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void attachPhotoFromCameraAndFileFromPicker() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        // Granted before the camera button is tapped, so the tap is expected to start the capture
        // intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        InspectionPoint_Activity point = MediaScreens.openPoint(db, "First-aid box is easy to reach and not obstructed");

        // camera: the add tile -> photo source dialog -> camera; a cancelled camera adds nothing
        ((android.view.View) MediaScreens.text(point.getWindow().getDecorView(), "Add").getParent()).performClick();
        Screens.settle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.photo_camera_btn).performClick();
        // The camera never runs: the test reads the intent the button started and answers it
        // itself.
        Intent camera = shadowOf(point).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // RESULT_CANCELED with no data; the photo is added only by the answer that follows.
        shadowOf(point).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Screens.settle();
        // Answers the same camera intent with a 400×300 image.
        MediaScreens.answerCamera(point, camera, 400, 300);
        // Once the photo is attached, the point starts PhotosActivity.
        assertEquals(PhotosActivity.class.getName(), shadowOf(point).getNextStartedActivity().getComponent().getClassName());

        // file picker: a PDF the test makes
        ((android.view.View) MediaScreens.text(point.getWindow().getDecorView(), "Add").getParent()).performClick();
        Screens.settle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.filepicker_btn).performClick();
        Intent picker = shadowOf(point).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The URI sits under the Documents authority; its last segment, report.pdf, becomes the
        // display name the provider returns.
        Uri pdf = Uri.parse("content://" + Documents.AUTHORITY + "/report.pdf");
        // Registers Documents so queries on the URI reach its query method.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        // The bytes read from the URI; they begin with a PDF header.
        shadowOf(point.getContentResolver()).registerInputStream(pdf, new ByteArrayInputStream("%PDF-1.4 test".getBytes("UTF-8")));
        // RESULT_OK with the URI as data, as a picker returns a chosen file.
        shadowOf(point).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pdf));
        Screens.settle();

        InspectionPoint saved = null;
        for (InspectionPoint p : db.getInspectionPoints()) {
            // Keeps the last point with this title that has any attachment; a point without
            // attachments never replaces an earlier match.
            saved = "First-aid box is easy to reach and not obstructed".equals(p.GetTitle()) && p.GetFileAttachmentIds().size() > 0 ? p : saved;
        }
        List<UUID> ids = saved.GetFileAttachmentIds();
        // Both sources attach to the same point, the photo first and then the file, in the order
        // they were added.
        assertEquals(2, ids.size());
        FileAttachment photo = db.getFileAttachmentById(ids.get(0));
        FileAttachment file = db.getFileAttachmentById(ids.get(1));
        assertEquals("image/jpeg", photo.GetMimeType());
        // The PDF's type matches the MIME_TYPE column Documents returns.
        assertEquals("application/pdf", file.GetMimeType());
    }

    /** The document provider a file picker answers from: it names the file and its type. */
    public static class Documents extends ContentProvider {
        /**
         * The same constant builds the URI and registers the provider, so the two match.
         */
        static final String AUTHORITY = "org.example.documents";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers every query with one row, whatever the projection asks for: the MIME type,
            // and the URI's last path segment as the display name, e.g. report.pdf for
            // .../report.pdf.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.MIME_TYPE, OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"application/pdf", uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * true reports a successful load; the remaining methods give fixed answers and store
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
