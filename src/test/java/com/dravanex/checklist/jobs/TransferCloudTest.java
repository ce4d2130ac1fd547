/*
 * Tests the transfer of data to an FTP server and the cloud settings screen. The FTP test uploads
 * the database backup from the export screen and downloads it again from the import screen. Both
 * screens are reached through the dialog chains in ftpDatabaseExport and ftpDatabaseList, with a
 * wrong and then the right value kept in the app preferences under PREF1, PREF2 and PREF3. The
 * cloud test reaches CloudActivity through the navigation drawer, found by findNavigation, then
 * enters and removes an FTP server and signs OneDrive in and out. TransferScreens is closed after
 * each test.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.CloudActivity;
import com.dravanex.checklist.activities.ExportActivity;
import com.dravanex.checklist.activities.ImportActivity;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferCloudTest {

    /**
     * Closes whatever TransferScreens opened, after every test even if it fails.
     */
    @After
    public void close() throws Exception {
        TransferScreens.close();
    }

    /**
     * J43: the database backup goes up to the FTP server from the export dialog (a wrong password
     * first: reported as failed); the import screen lists it (a wrong password first: refused) and
     * downloads and imports it.
     */
    @Test
    public void ftpUploadListDownload() throws Exception {
        // A fresh empty directory, so the file counts below see only this test's uploads.
        File home = Files.createTempDirectory("ftp-home").toFile();
        // The user name and password given here are the ones the preferences must match for the
        // upload to succeed; uploads are looked for in home.
        TransferScreens.ftp("inspector", "secret", home);
        ExportActivity export = TransferScreens.open(ExportActivity.class);
        PreferenceUtils.setPrefString(export, "PREF1", "127.0.0.1");
        PreferenceUtils.setPrefString(export, "PREF2", "inspector");
        // A password other than the one given to TransferScreens.ftp, so the first upload must
        // fail.
        PreferenceUtils.setPrefString(export, "PREF3", "wrong");
        ftpDatabaseExport(export);
        assertTrue(TransferScreens.toast(), TransferScreens.toast().contains(TransferScreens.text(StringResources.datei_upload_fehlerhaft)));
        // The failed upload leaves nothing in the server directory.
        assertEquals(0, home.listFiles().length);
        PreferenceUtils.setPrefString(export, "PREF3", "secret");
        ftpDatabaseExport(export);
        assertEquals(TransferScreens.text(StringResources.datei_upload_erfolgreich), TransferScreens.toast());
        File[] uploaded = home.listFiles();
        assertEquals(1, uploaded.length);
        // The archive written locally by the export has the same name as the uploaded file, and
        // both must hold the same bytes.
        File local = new File(TransferScreens.root(), uploaded[0].getName());
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(uploaded[0].toPath()));
        // With the local copy removed, the file found in root after the download below can only
        // have come from the server.
        local.delete();

        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class).setup().get();
        TransferScreens.settle();
        // The password key is changed through the import screen, which reads the same app
        // preferences.
        PreferenceUtils.setPrefString(screen, "PREF3", "wrong");
        ftpDatabaseList(screen);
        assertTrue(TransferScreens.toast(), TransferScreens.toast().contains(TransferScreens.text(StringResources.ftp_server_lesen_fehlerhaft)));

        PreferenceUtils.setPrefString(screen, "PREF3", "secret");
        ftpDatabaseList(screen);
        // The server listing shows the uploaded file by its name as the first row.
        assertEquals(uploaded[0].getName(), TransferScreens.rowTitle(0));
        TransferScreens.row(0);
        assertEquals(TransferScreens.text(StringResources.db_import_restart), TransferScreens.message());
        // The downloaded file in root holds exactly the uploaded bytes.
        assertArrayEquals(Files.readAllBytes(uploaded[0].toPath()), Files.readAllBytes(new File(TransferScreens.root(), uploaded[0].getName()).toPath()));
    }

    /**
     * Clicks db_export, then answers the two dialogs that follow with their negative button, first
     * choosing the cloud and then FTP, in the order the dialogs appear.
     */
    private static void ftpDatabaseExport(ExportActivity export) throws Exception {
        export.findViewById(ViewIds.db_export).performClick();
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);   // cloud
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);   // FTP
    }

    /**
     * Like ftpDatabaseExport, except that import first shows a hint, confirmed with the positive
     * button before the cloud and FTP choices.
     */
    private static void ftpDatabaseList(ImportActivity screen) throws Exception {
        screen.findViewById(ViewIds.db_import).performClick();
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // the hint
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);   // cloud
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);   // FTP
    }

    /**
     * J46: the drawer opens the cloud screen; the FTP server is entered (the scheme typed with it
     * is dropped), shown, and removed again; OneDrive signs in and out.
     */
    @Test
    public void cloudSettings() throws Exception {
        ExportActivity export = TransferScreens.open(ExportActivity.class);
        NavigationView drawer = findNavigation(export.getWindow().getDecorView());
        drawer.getMenu().performIdentifierAction(ViewIds.drawer_administration_cloud, 0);
        Intent next = shadowOf(export).getNextStartedActivity();
        // The drawer item only records the Intent, so CloudActivity is built from it below.
        assertEquals(CloudActivity.class.getName(), next.getComponent().getClassName());
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class, next).setup().get();
        TransferScreens.settle();
        TextView url = cloud.findViewById(ViewIds.ftp_url_value);
        // With no server stored, the URL row shows kein_ftp_server.
        assertEquals(TransferScreens.text(StringResources.kein_ftp_server), url.getText().toString());

        cloud.findViewById(ViewIds.ftp_infos).performClick();
        TransferScreens.settle();
        ((EditText) TransferScreens.dialog().findViewById(ViewIds.ftp_server_url)).setText("ftp://127.0.0.1");
        ((EditText) TransferScreens.dialog().findViewById(ViewIds.ftp_server_username)).setText("inspector");
        ((EditText) TransferScreens.dialog().findViewById(ViewIds.ftp_server_password)).setText("secret");
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("127.0.0.1", url.getText().toString());
        assertEquals("inspector", ((TextView) cloud.findViewById(ViewIds.ftp_user_value)).getText().toString());
        // The password is kept under PREF3 exactly as typed.
        assertEquals("secret", PreferenceUtils.getPrefString(cloud, "PREF3", null));

        // Reset puts kein_ftp_server back into the URL row, removes PREF1 and hides its own
        // button.
        cloud.findViewById(ViewIds.ftp_reset).performClick();
        assertEquals(TransferScreens.text(StringResources.kein_ftp_server), url.getText().toString());
        assertNull(PreferenceUtils.getPrefString(cloud, "PREF1", null));
        assertEquals(View.GONE, cloud.findViewById(ViewIds.ftp_reset).getVisibility());

        TextView status = cloud.findViewById(ViewIds.status);
        assertEquals(TransferScreens.text(StringResources.onedrive_status_logged_out), status.getText().toString());
        // The same login button signs in and, pressed again, signs out; the signed-in status
        // starts with onedrive_status_logged_in and may go on after it.
        cloud.findViewById(ViewIds.login).performClick();
        TransferScreens.settle();
        assertTrue(status.getText().toString(), status.getText().toString().startsWith(TransferScreens.text(StringResources.onedrive_status_logged_in)));
        cloud.findViewById(ViewIds.login).performClick();
        TransferScreens.settle();
        assertEquals(TransferScreens.text(StringResources.onedrive_status_logged_out), status.getText().toString());
    }

    /**
     * Depth-first search through the view tree. It returns the view itself if it is a
     * NavigationView, otherwise the first one found in child order, or null when the tree holds
     * none.
     */
    private static NavigationView findNavigation(View view) {
        if (view instanceof NavigationView) {
            return (NavigationView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NavigationView found = findNavigation(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
