/*
 * Drives one photo of a checklist point through the photo viewer under Robolectric. The test adds
 * the photo by answering the camera intent with a 400x300 JPEG, then rotates it, crops it in
 * uCrop, draws on it in the photo editor and deletes it. After each edit it checks the file the
 * app lists for the point through photo(), which requires exactly one file, so every edit must
 * replace the previous file rather than add a second one. size() reads only the image bounds,
 * red() scans the pixels for a brush stroke, and uuid() recovers the attachment row id from a file
 * name. The uCrop and editor screens are built by hand from the intents the viewer started, and
 * their results are handed back with receiveResult.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.resources.ViewIds;

import com.dravanex.checklist.FreshProcess;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.PhotosActivity;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.photoeditor.ImageEditActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J33: a point's photo in the viewer: rotate, crop (uCrop), draw (photo editor), delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h3000dp")
public class MediaPhotoEditTest {

    /**
     * Runs after the test so that the next test in the same JVM starts from whatever
     * FreshProcess.reset restores, rather than from this test's database and files.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void rotateCropDrawDelete() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        // The permission is granted up front because the test reads the camera intent straight
        // from getNextStartedActivity and answers no permission request on the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        InspectionPoint_Activity point = MediaScreens.openPoint(db, "First-aid box is easy to reach and not obstructed");
        ((View) MediaScreens.text(point.getWindow().getDecorView(), "Add").getParent()).performClick();
        Screens.settle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.photo_camera_btn).performClick();
        // A landscape 400x300 image makes the rotation visible: width and height must swap to
        // 300x400.
        MediaScreens.answerCamera(point, shadowOf(point).getNextStartedActivity(), 400, 300);
        // follow builds the activity that the point screen started after the camera result, and
        // the cast requires it to be the photo viewer.
        PhotosActivity photos = (PhotosActivity) MediaScreens.follow(point);
        File original = photo(photos, db);
        assertEquals("400x300", size(original));

        // rotate clockwise: the file turns upright
        shadowOf(photos).clickMenuItem(ViewIds.foto_drehen_rechts);
        Screens.settle();
        // Rotation rewrites the same file: the path taken before still holds the image, now 300
        // wide and 400 tall.
        assertEquals("300x400", size(original));

        // crop the upper half in the uCrop screen: a new file and row replace the old ones
        shadowOf(photos).clickMenuItem(ViewIds.foto_crop);
        // The same intent object is passed to receiveResult later, so the viewer can match the
        // returned result to its own request.
        Intent cropIntent = shadowOf(photos).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // Together with the expected 300x200 result, this rect marks the upper half of the 300x400
        // image.
        crop.getCropView().setCropRect(new RectF(0f, 0f, 1f, 0.5f));
        crop.cropAndSave();
        // The crop screen's own result code and data are delivered back to the viewer, as they
        // would be when that screen returns.
        shadowOf(photos).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Screens.settle();
        File cropped = photo(photos, db);
        // Cropping stores a new file under a new id, so both the old file and its attachment row,
        // looked up by the id in the old file name, must be gone.
        assertFalse(original.exists());
        assertNull(db.getFileAttachmentById(uuid(original)));
        assertEquals("300x200", size(cropped));

        // draw a stroke in the editor; Back asks, "save" writes the drawing, and it replaces the photo
        shadowOf(photos).clickMenuItem(ViewIds.foto_zeichnen);
        Intent editIntent = shadowOf(photos).getNextStartedActivityForResult().intent;
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, editIntent).setup().get();
        Screens.settle();
        // The first visible DrawingView in the editor is the drawing surface; the down, move and
        // up events below draw one stroke from (10,10) through (60,40) to (120,50).
        View pad = MediaScreens.all(editor.getWindow().getDecorView(), ja.burhanrashid52.photoeditor.DrawingView.class).get(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 50, 0));
        // Back with an unsaved drawing opens a dialog, and its positive button is the save choice.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls at most 500 times at 10 ms, about five seconds, draining the main looper each time
        // until the editor finishes after its background save; the result code is only meaningful
        // once the loop has ended.
        for (int k = 0; k < 500 && !editor.isFinishing(); k++) {   // the editor saves on a coroutine
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(photos).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Screens.settle();
        File drawn = photo(photos, db);
        assertFalse(cropped.exists());
        // The blank camera image decodes to black, so a strongly red pixel can only come from the
        // stroke, which proves the drawing was written into the replacing file.
        assertTrue(red(drawn));

        // delete: "no" keeps it, "yes" removes file, row and the point's reference, and the screen reports the change
        shadowOf(photos).clickMenuItem(ViewIds.foto_loeschen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no to the delete question must leave the file on disk.
        assertTrue(drawn.exists());
        shadowOf(photos).clickMenuItem(ViewIds.foto_loeschen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertFalse(drawn.exists());
        assertNull(db.getFileAttachmentById(uuid(drawn)));
        // After yes, the point decoded again from the viewer's extras and the database must hold
        // no attachment ids at all.
        assertTrue(InspectionPoint.DecodeFrom(photos.getIntent().getExtras(), db).GetFileAttachmentIds().isEmpty());
        assertTrue(photos.isFinishing());
        assertTrue(shadowOf(photos).getResultIntent().getBooleanExtra("media_changed", false));
    }

    /** The point's one photo file, as the app lists it. */
    private static File photo(PhotosActivity photos, DatabaseHelper db) {
        // The point is decoded from the viewer's extras together with the database, so the list
        // reflects what the app currently stores rather than a stale copy.
        java.util.List<File> files = PhotoHelper.getPhotos(InspectionPoint.DecodeFrom(photos.getIntent().getExtras(), db));
        assertEquals(1, files.size());
        return files.get(0);
    }

    private static java.util.UUID uuid(File f) {
        // Cuts the name at its last dot, so "<uuid>.jpg" yields the UUID; UUID.fromString throws
        // if what remains is not a UUID.
        return java.util.UUID.fromString(f.getName().substring(0, f.getName().lastIndexOf('.')));
    }

    /** Whether the image holds a red pixel (the editor's default brush colour). */
    private static boolean red(File f) {
        android.graphics.Bitmap b = BitmapFactory.decodeFile(f.getPath());
        // Scans row by row and returns at the first match. A pixel counts as red when its red
        // channel is above 150 and its green channel below 100; black pixels have red 0 and never
        // match.
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                if (android.graphics.Color.red(c) > 150 && android.graphics.Color.green(c) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, giving a
        // string such as "400x300".
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }
}
