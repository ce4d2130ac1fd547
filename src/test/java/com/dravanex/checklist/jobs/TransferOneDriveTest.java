/*
 * Runs the OneDrive transfer flows end to end under Robolectric against a local Graph server whose
 * drive is the folder from GraphServer.driveDir(), so uploads and downloads are checked by
 * comparing bytes on disk. DeviceDownloads replaces the DownloadManager's enqueue: it fetches each
 * request at once and keeps the destination in its static file field. It then registers the
 * Downloads provider, which reads that field, and posts the completion broadcast to the main
 * looper, so the app gets it on the next settle. clearDrive empties the drive before a test, and
 * clickText with find taps a list row chosen by its exact text.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.ExportActivity;
import com.dravanex.checklist.activities.ImportActivity;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.onedrive.MainActivity;
import com.dravanex.checklist.stubs.GraphServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class TransferOneDriveTest {

    /**
     * Runs after every test so screens, a started FTP server and process-wide statics from one
     * test cannot reach the next; TransferScreens.close settles first, so posted work still
     * pending runs before the activities are destroyed.
     */
    @After
    public void close() throws Exception {
        TransferScreens.close();
    }

    /**
     * J44: the database backup goes up to OneDrive from the export dialog (the account signed in
     * before, the folder picker at the root); the import screen lists the drive, refuses a file of
     * another kind, downloads the backup (the test plays the device's DownloadManager) and imports it.
     */
    @Test
    @Config(shadows = DeviceDownloads.class)
    public void oneDriveUploadAndDownload() throws Exception {
        ExportActivity export = TransferScreens.open(ExportActivity.class);
        // commit writes synchronously, so the account is stored before the export click that
        // follows.
        export.getSharedPreferences("msal_standin", Context.MODE_PRIVATE).edit()   // signed in to OneDrive before
                .putString("account", "onedrive.user@localhost").commit();
        File drive = clearDrive();
        // A file with the tvSuffix sits on the drive beside the backup, giving the import list a
        // second entry that is not a database archive.
        Files.write(new File(drive, "notes" + InspectionFiles.tvSuffix).toPath(), new byte[] {1});
        export.findViewById(ViewIds.db_export).performClick();
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);   // OneDrive
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // the folder picker's OK: the root
        // Index 0 assumes the export left exactly one database archive in the root folder, which
        // is the file the drive copy must equal byte for byte.
        File local = TransferScreens.archives(InspectionFiles.dbSuffix)[0];
        File uploaded = new File(drive, local.getName());
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(uploaded.toPath()));

        // Built directly rather than through TransferScreens.open, so this activity is not in the
        // list that TransferScreens.close destroys.
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class).setup().get();
        TransferScreens.settle();
        screen.findViewById(ViewIds.db_import).performClick();
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // the hint
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);   // OneDrive
        clickText("notes" + InspectionFiles.tvSuffix);
        // Picking the tvSuffix file must give only a toast; it is matched by prefix, since more
        // text may follow the unsupported-file message.
        assertTrue(TransferScreens.toast().startsWith(TransferScreens.text(StringResources.onedrive_file_folder_dialog_unsupported_file)));
        clickText(uploaded.getName());
        assertTrue(TransferScreens.message(), TransferScreens.message().contains(uploaded.getName()));   // download it?
        // The local backup is removed first, so the bytes compared afterwards can only have come
        // from the download and not from the export.
        assertTrue(local.delete());
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // DeviceDownloads fetches it
        assertFalse(DeviceDownloads.file.exists());   // moved into the app's folder, then imported
        // local names the same path again, so equal bytes show the backup came back intact from
        // the drive.
        assertArrayEquals(Files.readAllBytes(uploaded.toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(TransferScreens.text(StringResources.db_import_restart), TransferScreens.message());
    }

    /**
     * The device's DownloadManager: an enqueued request is fetched (its URI, its headers) from the
     * local Graph server into its destination at once, marked successful, and the completion
     * broadcast follows; the device's provider gives the file's path for getUriForDownloadedFile.
     */
    @Implements(DownloadManager.class)
    public static class DeviceDownloads extends ShadowDownloadManager {
        /**
         * The destination of the last enqueued request, overwritten by each enqueue; it is static
         * because Downloads.query and the test read it without any reference to the shadow
         * instance that Robolectric creates.
         */
        static File file;

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request r) {
            // super.enqueue keeps ShadowDownloadManager's own records and supplies the id that the
            // completion broadcast carries.
            long id = super.enqueue(r);
            ShadowDownloadManager.ShadowRequest request = shadowOf(r);
            file = new File(request.getDestination().getPath());
            try {
                // Every header the app set on the request is copied, so the local Graph server
                // receives the same request the app built.
                HttpURLConnection http = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                for (Pair<String, String> header : request.getRequestHeaders()) {
                    http.setRequestProperty(header.first, header.second);
                }
                try (InputStream in = http.getInputStream()) {
                    // REPLACE_EXISTING lets a later download to the same destination overwrite an
                    // earlier one.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception e) {
                // A network or file failure fails the test at once, instead of leaving a download
                // that never completes.
                throw new AssertionError(e);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // Registered under the downloads authority only after file is set, because query reads
            // that field.
            Robolectric.setupContentProvider(Downloads.class, "downloads");
            // Posted to the main looper instead of sent directly, so the receiver runs only after
            // enqueue has returned the id to its caller, once the test settles.
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
            return id;
        }
    }

    /** The device's download provider: the _data (path) of the finished download. */
    public static class Downloads extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row holding the last download's path, whatever the URI
            // or selection; the row has a single value, so a projection of any other column count
            // makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {DeviceDownloads.file.getPath()});
            return cursor;
        }

        /**
         * The provider is only read, so the type and write methods do nothing and return null or
         * zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * J45: the OneDrive screen started by its intent: upload stays off until the sign-in; signed in,
     * a file picked from the device goes up to the chosen folder under its name (a space in it too),
     * and Download brings a picked file into the app's folder.
     */
    @Test
    @Config(shadows = DeviceDownloads.class)
    public void oneDriveScreen() throws Exception {
        // Opened only for the setup in TransferScreens.open (first-run content, sign-in, local
        // servers); the returned activity is not used.
        TransferScreens.open(ExportActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File drive = clearDrive();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TransferScreens.settle();
        View upload = screen.findViewById(ViewIds.uploadBut);
        // Upload may already be enabled; when it is not, any dialog on top is dismissed first so
        // it cannot receive the later taps, and the login button then signs in.
        if (!upload.isEnabled()) {
            if (TransferScreens.dialog() != null) {
                TransferScreens.dialog().dismiss();
            }
            screen.findViewById(ViewIds.loginBtn).performClick();
            TransferScreens.settle();
        }
        assertTrue(upload.isEnabled());
        // The name holds a space, so the check that follows proves the upload keeps it unchanged
        // in the drive's file name.
        File report = new File(screen.getCacheDir(), "site report.pdf");
        Files.write(report.toPath(), "%PDF-1.4 report".getBytes());
        upload.performClick();
        // The upload click starts a picker activity; its result is fed back with a file URI to the
        // report, as if a user had picked it on the device.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // the folder picker's OK: the root
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(drive, "site report.pdf").toPath()));
        String shown = ((TextView) screen.findViewById(ViewIds.messageTe)).getText().toString();
        // Matched by prefix, since the success text may be followed by more text.
        assertTrue(shown, shown.startsWith(TransferScreens.text(StringResources.onedrive_upload_success)));

        screen.findViewById(ViewIds.downloadBut).performClick();
        TransferScreens.settle();
        clickText("site report.pdf");
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // download it: DeviceDownloads fetches it
        // The download passes through DeviceDownloads too and must leave the file in the app's
        // root folder under its drive name.
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(TransferScreens.root(), "site report.pdf").toPath()));
    }

    /**
     * Deletes everything in the drive folder so files from an earlier test cannot appear in the
     * lists; a null listing, as for a missing folder, counts as empty.
     */
    private static File clearDrive() {
        File drive = GraphServer.driveDir();
        File[] old = drive.listFiles();
        for (File f : old == null ? new File[0] : old) {
            InspectionFiles.deleteRecursively(f);
        }
        return drive;
    }

    /** Taps the row of the OneDrive file list that shows the text. */
    private static void clickText(String text) throws InterruptedException {
        View row = find(TransferScreens.dialog().getWindow().getDecorView(), text);
        // Climbs from the matching TextView to the nearest ancestor with a click listener, since
        // the listener may be on the row layout and not on the text.
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        // A null row means either no text matched or no ancestor had a listener; both fail the
        // test, naming the text.
        assertFalse("no row " + text, row == null);
        row.performClick();
        TransferScreens.settle();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose whole text equals the given
     * one, so a longer name that contains it is skipped; null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
