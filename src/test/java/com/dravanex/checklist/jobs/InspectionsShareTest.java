/*
 * Drives the inspections list through Robolectric to check its bottom-bar share button. One test
 * shares a single inspection as an XML archive, one shares two as PDF reports, and one checks that
 * an existing report is kept when overwrite is left off. Each test turns on multi-select, selects
 * rows, taps share, picks the format and answers the dialogs that follow, then reads the chooser
 * intent the list started. The first two tests then point the FTP target at a local server with a
 * wrong password through ftpWithWrongPassword and expect a failure toast with nothing uploaded.
 */
package com.dravanex.checklist.jobs;

import static com.dravanex.checklist.jobs.InspectionsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.PreferenceUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: the bottom bar's share button exports the selection as an XML archive or as PDF reports and hands them to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsShareTest {

    /**
     * Runs after every test, including one that fails midway, so the next test starts from fresh
     * state.
     */
    @After
    public void freshProcess() throws Exception {
        TransferScreens.close(); // the FTP server stopped, then FreshProcess.reset()
    }

    @Test
    public void shareSelectionAsXmlArchive() throws Exception {
        InspectionsScreens.start();
        Inspection shared = InspectionsScreens.inspection("Boxes shared", "X-1", "Acme", false, new Date());
        // The list opens only after the inspection exists, so its row is there to select.
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        // Enters multi-select mode; the share button acts on the rows selected in it.
        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        list.findViewById(R.id.bottom_share_btn).performClick(); // nothing selected yet
        // The toast is compared with the app's own string resource, so the check does not depend
        // on the language shown.
        assertEquals(list.getString(R.string.kein_element_ausgewaehlt), ShadowToast.getTextOfLatestToast());

        // row finds the list row by the code it shows, here X-1; in multi-select mode the click
        // selects it.
        row(list, "X-1").performClick();
        list.findViewById(R.id.bottom_share_btn).performClick();
        // Kept so the wait below can tell when a newer dialog has replaced it.
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.xml_layout).performClick();
        InspectionsScreens.until(() -> ShadowDialog.getLatestDialog() != share); // the target: share sheet or OneDrive
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // getNextStartedActivity takes the intent off the queue, so it can be read only once.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // On failure the message carries the latest toast, which shows what the app reported
        // instead of sharing.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), chooser != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; one archive means a single
        // ACTION_SEND with one EXTRA_STREAM URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri archive = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The archive's name must end in .pr.cqs; the failure message prints the whole URI.
        assertTrue(archive.toString(), archive.getPath().endsWith(".pr.cqs"));
        List<String> entries = new ArrayList<>();
        File file = null; // the shared file, found by its name among the app's directories
        // Rather than resolving the URI, the file is looked up by its last path segment under two
        // roots: the parent of the external files directory, then the parent of the internal one.
        for (File dir : new File[] {list.getExternalFilesDir(null).getParentFile(), list.getFilesDir().getParentFile()}) {
            // Files.walk keeps directories open while it streams, so try-with-resources closes it.
            try (java.util.stream.Stream<java.nio.file.Path> found = java.nio.file.Files.walk(dir.toPath())) {
                // orElse(file) keeps a match from the first root when the second finds nothing; a
                // match in the internal root replaces one from the external root.
                file = found.filter(f -> f.getFileName().toString().equals(archive.getLastPathSegment())).map(java.nio.file.Path::toFile).findFirst().orElse(file);
            }
        }
        // Collects every entry name in the archive without reading the entries' contents.
        try (InputStream in = new java.io.FileInputStream(file); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        // The archive holds one entry per inspection, named inspection_ plus its id plus .xml.
        assertTrue(entries.toString(), entries.contains("inspection_" + shared.GetId() + ".xml"));

        // J43: the archive shared by FTP with a wrong password is reported as failed
        File home = ftpWithWrongPassword(list);
        // ftpWithWrongPassword ends by clicking multi-select, so this tap selects X-1 for the
        // second share.
        row(list, "X-1").performClick();
        list.findViewById(R.id.bottom_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xml_layout).performClick();
        InspectionsScreens.until(() -> TransferScreens.dialog() != null); // the target
        TransferScreens.tap(android.content.DialogInterface.BUTTON_NEGATIVE); // cloud
        TransferScreens.tap(android.content.DialogInterface.BUTTON_NEGATIVE); // FTP
        // contains lets the toast carry more text around the datei_upload_fehlerhaft string.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(list.getString(R.string.datei_upload_fehlerhaft)));
        // The server's home directory stays empty: the rejected login uploaded nothing.
        assertEquals(0, home.list().length);
    }

    @Test
    public void shareSelectionAsPdfReports() throws Exception {
        InspectionsScreens.start();
        // Only these two rows are selected below, so the share must carry exactly both reports.
        Inspection first = InspectionsScreens.inspection("Boxes in print", "Y-1", "Acme", true, new Date());
        Inspection second = InspectionsScreens.inspection("Boxes in print too", "Y-2", "Acme", false, new Date());
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        row(list, "Y-1").performClick();
        row(list, "Y-2").performClick();
        list.findViewById(R.id.bottom_share_btn).performClick();
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        // Picks PDF in the share dialog; a dialog of PDF options follows.
        share.findViewById(R.id.pdf_layout).performClick();
        InspectionsScreens.until(() -> ShadowDialog.getLatestDialog() != share); // the PDF options
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // gets it.
        InspectionsScreens.until(() -> shadowOf(list).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), chooser != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Two files go out as ACTION_SEND_MULTIPLE, with EXTRA_STREAM as a list of URIs.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> pdfs = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One URI per selected inspection.
        assertEquals(2, pdfs.size());
        for (Inspection inspection : new Inspection[] {first, second}) {
            // Each report is expected at the inspection's folder plus its id plus .pdf.
            File pdf = new File(com.dravanex.checklist.helper.bitmap.InspectionFiles.getInspectionFolder(inspection), inspection.GetId() + ".pdf");
            // Matched by file name only, so the URI's form does not matter as long as its last
            // segment is the report's name.
            assertTrue(pdfs.toString(), pdfs.stream().anyMatch(uri -> uri.getLastPathSegment().equals(pdf.getName())));
            String page = InspectionsScreens.pdfText(pdf);
            // The report text holds the code and name joined by " | ", e.g. "Y-1 | Boxes in print"
            // for the first inspection.
            assertTrue(page, page.contains(inspection.GetCode() + " | " + inspection.GetName()));
        }

        // J43: one report shared by FTP with a wrong password is reported as failed
        File home = ftpWithWrongPassword(list);
        // Only Y-1 this time, whose PDF the first share already wrote.
        row(list, "Y-1").performClick();
        list.findViewById(R.id.bottom_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pdf_layout).performClick();
        InspectionsScreens.until(() -> TransferScreens.dialog() != null); // overwrite its PDF?
        TransferScreens.tap(android.content.DialogInterface.BUTTON_NEGATIVE); // keep it
        TransferScreens.tap(android.content.DialogInterface.BUTTON_NEGATIVE); // the target: cloud
        TransferScreens.tap(android.content.DialogInterface.BUTTON_NEGATIVE); // FTP
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(list.getString(R.string.datei_upload_fehlerhaft)));
        // As with the archive, the wrong password leaves the server's home empty.
        assertEquals(0, home.list().length);
    }

    @Test
    public void sharingWithoutOverwriteKeepsAnExistingReport() throws Exception {
        InspectionsScreens.start();
        // Z-1 gets a report file before the share; Z-2 has none.
        Inspection reported = InspectionsScreens.inspection("Boxes reported", "Z-1", "Acme", true, new Date());
        InspectionsScreens.inspection("Boxes not reported", "Z-2", "Acme", true, new Date());
        // Built from the same folder and id-plus-.pdf name the PDF share uses, so the share meets
        // this file.
        File report = new File(com.dravanex.checklist.helper.bitmap.InspectionFiles.getInspectionFolder(reported), reported.GetId() + ".pdf");
        report.getParentFile().mkdirs();
        // Plain text, not a PDF, so any rewrite of the file shows up in the last assertion.
        java.nio.file.Files.write(report.toPath(), "the report made before".getBytes("UTF-8"));
        Inspections_ListActivity list = InspectionsScreens.show(Inspections_ListActivity.class, null);
        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        row(list, "Z-1").performClick();
        row(list, "Z-2").performClick();
        list.findViewById(R.id.bottom_share_btn).performClick();
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.pdf_layout).performClick();
        InspectionsScreens.until(() -> ShadowDialog.getLatestDialog() != share); // the PDF options, overwrite unticked
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        InspectionsScreens.until(() -> shadowOf(list).peekNextStartedActivity() != null);

        // The share still starts even though one report was not rebuilt.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), shadowOf(list).getNextStartedActivity() != null);
        // Byte for byte the text written above: with overwrite off, Z-1's existing report is
        // shared as it was.
        assertEquals("the report made before", new String(java.nio.file.Files.readAllBytes(report.toPath()), "UTF-8"));
    }

    /** A local FTP server set as the target with a wrong password; multi-select on. */
    private static File ftpWithWrongPassword(Inspections_ListActivity list) throws Exception {
        // A fresh temporary directory on each call serves as the server's home, so the callers'
        // emptiness check sees only this upload.
        File home = java.nio.file.Files.createTempDirectory("ftp-home").toFile();
        // Starts the local server with user inspector and its own password.
        TransferScreens.ftp("inspector", "secret", home);
        // PREF1 gets the loopback address, PREF2 the same user as the server, and PREF3 a password
        // that differs from the server's, so the login fails.
        PreferenceUtils.setPrefString(list, "PREF1", "127.0.0.1");
        PreferenceUtils.setPrefString(list, "PREF2", "inspector");
        PreferenceUtils.setPrefString(list, "PREF3", "wrong");
        shadowOf(list).clickMenuItem(R.id.menu_multipleselect);
        Screens.settle();
        return home;
    }
}
