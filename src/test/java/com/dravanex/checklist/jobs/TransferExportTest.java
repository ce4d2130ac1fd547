/*
 * Tests the export screen's file actions by reading the archives they write: the database backup,
 * the export of chosen inspections, an export whose signature file does not exist, and the
 * deletion of earlier database exports. Each test opens ExportActivity through TransferScreens,
 * drives its dialogs with tap and row, and lists the archives in TransferScreens.root by suffix.
 * entries returns the names inside a zip so the tests can check which parts were written.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.ExportActivity;
import com.dravanex.checklist.data.FileAttachment;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferExportTest {

    /**
     * Closes the screens and files TransferScreens opened, after every test.
     */
    @After
    public void close() throws Exception {
        TransferScreens.close();
    }

    /** J38: db_export writes db_export_<time>.db.cqs with app.db and info.cqs; a quick second tap is ignored. */
    @Test
    public void databaseBackup() throws Exception {
        ExportActivity screen = TransferScreens.open(ExportActivity.class);
        screen.findViewById(ViewIds.db_export).performClick();
        // The second tap comes before settle, while the first export is still pending; the single
        // archive counted below shows it is ignored.
        screen.findViewById(ViewIds.db_export).performClick();
        TransferScreens.settle();

        File[] archives = TransferScreens.archives(InspectionFiles.dbSuffix);
        assertEquals(1, archives.length);
        List<String> names = entries(archives[0]);
        assertTrue(names.toString(), names.contains("app.db") && names.contains("info.cqs"));
        // A dialog is still showing once the backup has been written.
        assertNotNull(TransferScreens.dialog());
    }

    /** J39: pr_export, export tapped with nothing chosen (the hint, OK reopens the list), then one inspection chosen. */
    @Test
    public void exportSelectedInspections() throws Exception {
        ExportActivity screen = TransferScreens.open(ExportActivity.class);
        screen.findViewById(ViewIds.pr_export).performClick();
        TransferScreens.settle();
        // Confirming the list with nothing ticked shows the kein_element_ausgewaehlt message;
        // confirming that message reopens the list, where the first row is ticked and the export
        // is confirmed.
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(TransferScreens.text(StringResources.kein_element_ausgewaehlt), TransferScreens.message());
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);
        TransferScreens.row(0);
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);

        // Inspection exports use photoSuffix, and exactly one archive is written.
        File[] archives = TransferScreens.archives(InspectionFiles.photoSuffix);
        assertEquals(1, archives.length);
        List<String> names = entries(archives[0]);
        assertTrue(names.toString(), names.contains("info.cqs"));
        // One inspection_*.xml entry, for the one row ticked.
        assertEquals(names.toString(), 1, names.stream().filter(n -> n.startsWith("inspection_") && n.endsWith(".xml")).count());
        assertEquals(TransferScreens.text(StringResources.nach_export_versenden), TransferScreens.message());
    }

    /** J39: an inspection whose signature file is missing is still exported, without that file. */
    @Test
    public void exportInspectionWithMissingSignatureFile() throws Exception {
        ExportActivity screen = TransferScreens.open(ExportActivity.class);
        DatabaseHelper db = screen.getAssessmentDb();
        // Each inspection gets a new attachment record as its signature, but no file is written
        // for it, so the export finds no signature file to pack.
        for (Inspection inspection : db.getInspections()) {
            FileAttachment attachment = new FileAttachment(UUID.randomUUID(), "png", "image/png");
            db.saveFileAttachment(attachment);
            inspection.SetSign(attachment.GetId());
            db.saveInspection(inspection);
        }
        screen.findViewById(ViewIds.pr_export).performClick();
        TransferScreens.settle();
        TransferScreens.row(0);
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);

        File[] archives = TransferScreens.archives(InspectionFiles.photoSuffix);
        assertEquals(1, archives.length);
        List<String> names = entries(archives[0]);
        // The inspection's XML is still packed although its signature file is absent.
        assertEquals(names.toString(), 1, names.stream().filter(n -> n.startsWith("inspection_") && n.endsWith(".xml")).count());
    }

    /** J40: db_loeschen lists the database exports; the one chosen is deleted, the other stays. */
    @Test
    public void deleteExportedFiles() throws Exception {
        ExportActivity screen = TransferScreens.open(ExportActivity.class);
        // Two one-byte files named like database exports, so db_loeschen has exactly two to list.
        File first = new File(TransferScreens.root(), "db_export_1" + InspectionFiles.dbSuffix);
        File second = new File(TransferScreens.root(), "db_export_2" + InspectionFiles.dbSuffix);
        Files.write(first.toPath(), new byte[] {1});
        Files.write(second.toPath(), new byte[] {2});
        screen.findViewById(ViewIds.db_loeschen).performClick();
        TransferScreens.settle();
        assertEquals(2, TransferScreens.list().getAdapter().getCount());
        TransferScreens.row(0);
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);
        // Deleting the ticked first row leaves one database archive.
        assertEquals(1, TransferScreens.archives(InspectionFiles.dbSuffix).length);
    }

    /**
     * Returns the entry names of a zip archive in the order ZipFile lists them; try-with-resources
     * closes the file even if reading fails.
     */
    static List<String> entries(File archive) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(archive)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                names.add(e.getName());
            }
        }
        return names;
    }
}
