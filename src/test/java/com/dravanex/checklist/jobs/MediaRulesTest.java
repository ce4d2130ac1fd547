/*
 * Checks the rules beneath the media screens without driving whole journeys: time logs started and
 * stopped from the inspection screen, photo scaling by EXIF orientation, the parsing of attachment
 * file names into id, extension and MIME type, and the attachment-id lists kept on points, items
 * and lists. Each test begins with MediaScreens.start, which imports the first-run content and
 * signs in, and the @After hook resets the process afterwards. Test images are built as in-memory
 * bitmaps and written to the cache directory, and their sizes are read back with bounds-only
 * decoding. Owners are round-tripped through a Bundle with encoded() and DecodeFrom against the
 * database.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.Button;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.TimeLog;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.bitmap.BitmapLoader;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The rules under the media jobs: time logs, photo scaling and file names, attachment lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h3000dp")
public class MediaRulesTest {

    /**
     * Restores a fresh process after each test, because the database would otherwise carry into
     * the next test in the same JVM.
     */
    @After
    public void freshProcess() throws Exception {
        com.dravanex.checklist.FreshProcess.reset();
    }

    /** Stopped by the one who started it the user stays as it is; a new start is the log the button stops next. */
    @Test
    public void timeLogStopAndRestart() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        Inspection_Activity screen = MediaScreens.openInspection(db);
        UUID id = db.getInspections().get(0).GetId();
        // The presses run Start, Stop, Start. The first log is closed by the same signed-in user,
        // so its user must stay Session.EMAIL, and the second Start leaves exactly one open log.
        for (String press : new String[] {"Start", "Stop", "Start"}) {
            button(screen, press).performClick();
            Screens.settle();
        }
        List<TimeLog> logs = db.getInspectionById(id).GetTimeLogs();
        assertEquals(2, logs.size());
        assertEquals(Session.EMAIL, logs.get(0).GetUser());
        assertNotNull(logs.get(0).GetStop());
        // The open log must be the second entry, so the next Stop press is expected to close that
        // one.
        assertEquals(db.getUnfinishedTimeLog().GetId(), logs.get(1).GetId());
        button(screen, "Stop").performClick();
        Screens.settle();
        // After the final Stop, no log may remain open.
        assertNull(db.getUnfinishedTimeLog());
    }

    /**
     * A saved photo is turned upright by its EXIF orientation and scaled to 2000 px on its long side;
     * attachment files are "<uuid>.<extension>" and nothing else.
     */
    @Test
    public void photoScalingAndFileNames() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        File photo = new File(BaseActivity.getInstance().getCacheDir(), UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 3000x1000 landscape bitmap as a JPEG; the EXIF tag set next marks it as
            // rotated by 90 degrees.
            Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes writes the orientation tag into the file before the loader reads it.
        exif.saveAttributes();
        BitmapLoader.scaleAndRotateBitmap(photo.getPath(), BaseActivity.getInstance());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // Worked numbers: rotating 3000x1000 gives 1000x3000, and scaling the long side from 3000
        // to 2000 makes the width 1000*2000/3000 = 666.67, which is truncated to 666.
        assertEquals("666x2000", size.outWidth + "x" + size.outHeight);

        UUID id = UUID.randomUUID();
        // The id is read from the file name, while the directory is ignored, and the extension
        // keeps both parts of a double extension, "tar.gz".
        FileAttachment named = FileAttachment.GetFrom("/root/inspection_x/" + id + ".tar.gz", "application/gzip");
        assertEquals(id, named.GetId());
        assertEquals("tar.gz", named.GetExtension());
        // Null is returned for a name without an extension, a name that is not a UUID, and an
        // empty MIME type.
        assertNull(FileAttachment.GetFrom(id.toString(), "image/jpeg"));
        assertNull(FileAttachment.GetFrom("photo.jpg", "image/jpeg"));
        assertNull(FileAttachment.GetFrom(id + ".jpg", ""));
        // With no row stored for this id, the MIME type comes from the upper-case extension JPG
        // and is image/jpeg.
        FileAttachment fromFile = FileAttachment.GetFrom(new File(id + ".JPG"), db);
        assertEquals("image/jpeg", fromFile.GetMimeType());
        // Once a row exists for the id, its stored MIME type takes precedence over the one derived
        // from the extension.
        db.saveFileAttachment(new FileAttachment(id, "JPG", "image/x-stored"));
        assertEquals("image/x-stored", FileAttachment.GetFrom(new File(id + ".JPG"), db).GetMimeType());
    }

    /** A picked image that cannot be decoded, such as an SVG drawing, keeps its bytes. */
    @Test
    public void undecodablePhotoIsKept() throws Exception {
        MediaScreens.start();
        File drawing = new File(BaseActivity.getInstance().getCacheDir(), UUID.randomUUID() + ".svg");
        // BitmapFactory cannot decode these SVG bytes, so the loader has no bitmap to scale.
        byte[] svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"/>".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(drawing)) {
            out.write(svg);
        }
        BitmapLoader.scaleAndRotateBitmap(drawing.getPath(), BaseActivity.getInstance());
        // The file must still hold exactly the bytes that were written.
        assertArrayEquals(svg, Files.readAllBytes(drawing.toPath()));
    }

    /**
     * A point, item and list keep their attachment ids in order through the database; their files lie in the
     * inspection's folder under the rows' extensions, ids without a row are left out, and deleting one photo
     * removes its file and row only.
     */
    @Test
    public void attachmentLists() throws Exception {
        DatabaseHelper db = MediaScreens.start();
        InspectionPoint point = null;
        // Keeps the first point that belongs to an inspection and whose list is not a template;
        // once point is set, the ternary keeps it.
        for (InspectionPoint p : db.getInspectionPoints()) {
            point = point == null && p.TryGetCorrespondingInspection() != null
                    && !p.GetInspectionSection().GetInspectionList().IsTemplate() ? p : point;
        }
        File folder = PhotoHelper.getInspectionFolder(point);
        // Expected folder name: "inspection_" followed by the id of the point's inspection.
        assertEquals("inspection_" + point.TryGetCorrespondingInspection().GetId(), folder.getName());
        UUID a = UUID.randomUUID(), lost = UUID.randomUUID(), b = UUID.randomUUID();
        db.saveFileAttachment(new FileAttachment(a, "jpg", "image/jpeg"));
        db.saveFileAttachment(new FileAttachment(b, "png", "image/png"));
        point.AddFileAttachment(a);
        point.AddFileAttachment(b);
        // Inserting lost at index 1 gives the order a, lost, b; lost has no attachment row.
        point.AddFileAttachment(1, lost);
        db.updateField(point, "fileattachments");
        InspectionPoint read = InspectionPoint.DecodeFrom(encoded(point), db);
        // The order survives the round trip through the database, and the id without a row is
        // included.
        assertEquals(Arrays.asList(a, lost, b), read.GetFileAttachmentIds());
        List<File> files = PhotoHelper.getPhotos(read);
        // The file list skips lost because it has no row, and takes each extension from its row,
        // giving a.jpg and b.png in the inspection folder.
        assertEquals(Arrays.asList(new File(folder, a + ".jpg"), new File(folder, b + ".png")), files);
        assertEquals(2, PhotoHelper.getAttachments(read, db).size());
        for (File f : files) {
            // mkdirs is repeated on each pass and has no effect once the folder exists; the files
            // must exist for the deletion below to be observable.
            folder.mkdirs();
            assertTrue(f.createNewFile());
        }
        // Deletes only a, so b's file and row are checked to stay in place.
        PhotoHelper.deletePhotoFiles(read, a);
        assertFalse(files.get(0).exists());
        assertTrue(files.get(1).exists());
        assertNull(db.getFileAttachmentById(a));
        assertNotNull(db.getFileAttachmentById(b));

        // the item and the list over the point show their photos from the same folder
        InspectionList list = point.GetInspectionSection().GetInspectionList();
        // The item is the one whose id the database gives as the list's parent.
        InspectionItem item = db.getInspectionItemById(db.getInspectionListParentId(list.GetId()));
        for (IFileAttachmentable owner : new IFileAttachmentable[] {item, list}) {
            owner.AddFileAttachment(b);
            // Cast because the array is typed by IFileAttachmentable, while updateField is given
            // the owner as an ISettable.
            db.updateField((ISettable) owner, "fileattachments");
        }
        // The item and the list both resolve b to the same file in the point's inspection folder.
        assertEquals(Arrays.asList(files.get(1)), PhotoHelper.getPhotos(InspectionItem.DecodeFrom(encoded(item), db)));
        assertEquals(Arrays.asList(files.get(1)), PhotoHelper.getPhotos(InspectionList.DecodeFrom(encoded(list), db)));
    }

    private static Bundle encoded(IBundleEncoder owner) {
        // Writes the owner into a new Bundle, as the screens pass it in their intent extras;
        // DecodeFrom then reads it back together with the database.
        Bundle extras = new Bundle();
        owner.EncodeInto(extras);
        return extras;
    }

    private static Button button(Inspection_Activity screen, String text) {
        // Returns the first visible Button whose text matches exactly, and fails with the missing
        // label so a renamed button shows up clearly.
        for (Button b : MediaScreens.all(screen.getWindow().getDecorView(), Button.class)) {
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
