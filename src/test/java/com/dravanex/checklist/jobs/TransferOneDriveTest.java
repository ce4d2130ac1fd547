package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferOneDriveTest {

    @After
    public void close() throws Exception {
        TransferScreens.close();
    }

    /**
     * J44: the database backup goes up to OneDrive from the export dialog (the account signed in
     * before, the folder picker at the root); the import screen lists the drive, refuses a file of
     * another kind and asks to download the backup.
     */
    @Test
    public void oneDriveUploadAndDownload() throws Exception {
        ExportActivity export = TransferScreens.open(ExportActivity.class);
        export.getSharedPreferences("msal_standin", Context.MODE_PRIVATE).edit()   // signed in to OneDrive before
                .putString("account", "onedrive.user@localhost").commit();
        File drive = clearDrive();
        Files.write(new File(drive, "notes" + InspectionFiles.tvSuffix).toPath(), new byte[] {1});
        export.findViewById(ViewIds.db_export).performClick();
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);   // OneDrive
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // the folder picker's OK: the root
        File local = TransferScreens.archives(InspectionFiles.dbSuffix)[0];
        File uploaded = new File(drive, local.getName());
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(uploaded.toPath()));

        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class).setup().get();
        TransferScreens.settle();
        screen.findViewById(ViewIds.db_import).performClick();
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // the hint
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);   // OneDrive
        clickText("notes" + InspectionFiles.tvSuffix);
        assertTrue(TransferScreens.toast().startsWith(TransferScreens.text(StringResources.onedrive_file_folder_dialog_unsupported_file)));
        clickText(uploaded.getName());
        assertTrue(TransferScreens.message(), TransferScreens.message().contains(uploaded.getName()));   // download it?
        // Not "yes": the download then goes to DownloadManager, which doesn't run under Robolectric,
        // and OneDriveTransfer polls its status in a loop that never ends here.
        TransferScreens.tap(DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * J45: the OneDrive screen started by its intent: upload stays off until the sign-in; signed in,
     * a file picked from the device goes up to the chosen folder.
     */
    @Test
    public void oneDriveScreen() throws Exception {
        TransferScreens.open(ExportActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File drive = clearDrive();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TransferScreens.settle();
        View upload = screen.findViewById(ViewIds.uploadBut);
        if (!upload.isEnabled()) {
            if (TransferScreens.dialog() != null) {
                TransferScreens.dialog().dismiss();
            }
            screen.findViewById(ViewIds.loginBtn).performClick();
            TransferScreens.settle();
        }
        assertTrue(upload.isEnabled());
        File report = new File(screen.getCacheDir(), "report.pdf");
        Files.write(report.toPath(), "%PDF-1.4 report".getBytes());
        upload.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // the folder picker's OK: the root
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(drive, "report.pdf").toPath()));
        String shown = ((TextView) screen.findViewById(ViewIds.messageTe)).getText().toString();
        assertTrue(shown, shown.startsWith(TransferScreens.text(StringResources.onedrive_upload_success)));
    }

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
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        assertFalse("no row " + text, row == null);
        row.performClick();
        TransferScreens.settle();
    }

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
