/*
 * Tests the parts the transfer jobs build on without going through their dialogs: ArchiveInfo
 * written and loaded with ImportExportHelper's package and version checks, an inspection written
 * to XML and read back, and ZipTask and UnzipTask packing, unpacking and refusing bad archives.
 * Each test first opens ExportActivity through TransferScreens so the first-run content and
 * databases exist. The tasks report through callback, which stores the result, or the text
 * cancelled, in a one-element array that the test reads after settle.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravanex.checklist.activities.ExportActivity;
import com.dravanex.checklist.data.Contact;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.helper.ArchiveInfo;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.InspectionSummary;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.tasks.UnzipTask;
import com.dravanex.checklist.helper.tasks.ZipTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the transfer jobs rest on: the archive info checks, the inspection XML, ZIP and unzip. */
@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {

    @After
    public void close() throws Exception {
        TransferScreens.close();
    }

    @Test
    public void archiveInfoChecks() throws Exception {
        ExportActivity screen = TransferScreens.open(ExportActivity.class);
        ArchiveInfo info = new ArchiveInfo();
        info.packageName = screen.getPackageName();
        // 23 serves as a supported version: the checks below accept it and reject 24.
        info.dbVersion = 23;
        // Built from the first inspection of the first-run content, so the round trip compares a
        // real id and company.
        info.inspections = new ArrayList<>(Collections.singletonList(new InspectionSummary(screen.getAssessmentDb().getInspections().get(0), screen)));
        File file = new File(screen.getCacheDir(), "info.cqs");
        Files.write(file.toPath(), info.toJson(screen).getBytes());
        // toJson and load must agree on each field checked below.
        ArchiveInfo loaded = ArchiveInfo.load(file, screen);
        assertEquals(info.packageName, loaded.packageName);
        assertEquals(Integer.valueOf(23), loaded.dbVersion);
        assertEquals(info.inspections.get(0).id, loaded.inspections.get(0).id);
        assertEquals(info.inspections.get(0).company, loaded.inspections.get(0).company);
        assertTrue(ImportExportHelper.isPackageNameValid(loaded, screen, true));
        assertTrue(ImportExportHelper.isDatabaseVersionSupported(loaded));

        Files.write(file.toPath(), "no json".getBytes());
        // load returns null rather than throwing, both for text that is not JSON here and for a
        // missing file next.
        assertNull(ArchiveInfo.load(file, screen));
        assertNull(ArchiveInfo.load(new File(screen.getCacheDir(), "missing"), screen));

        ArchiveInfo other = new ArchiveInfo();
        assertFalse(ImportExportHelper.isPackageNameValid(other, screen, true));   // no package
        assertTrue(ImportExportHelper.isDatabaseVersionSupported(other));          // no version: older archives
        other.packageName = "com.other.app";
        other.dbVersion = 24;
        assertFalse(ImportExportHelper.isPackageNameValid(other, screen, true));
        assertFalse(ImportExportHelper.isDatabaseVersionSupported(other));
        other.packageName = "com.example.cmuversion";
        // A package other than the app's own can pass: this name is accepted while com.other.app
        // is not.
        assertTrue(ImportExportHelper.isPackageNameValid(other, screen, true));
        // Both checks accept null and answer false.
        assertFalse(ImportExportHelper.isPackageNameValid(null, screen, true));
        assertFalse(ImportExportHelper.isDatabaseVersionSupported(null));
    }

    /** An inspection with its contacts, items, checklists, sections and points, written and read back. */
    @Test
    public void inspectionXmlRoundTrip() throws Exception {
        ExportActivity screen = TransferScreens.open(ExportActivity.class);
        Inspection here = screen.getAssessmentDb().getInspections().get(0);
        File xml = ImportExportHelper.exportInspectionXml(here);
        Inspection read = ImportExportHelper.importInspectionFromFile(xml, null, null, screen.getPackageName());
        // Only the name changes on import, gaining the "Import - " prefix, while id, code and the
        // nested shape stay equal.
        assertEquals("Import - " + here.GetName(), read.GetName());
        assertEquals(here.GetId(), read.GetId());
        assertEquals(here.GetCode(), read.GetCode());
        assertEquals(shape(here), shape(read));
        // Keeps the comparison from passing on a near-empty shape: the first-run inspection must
        // give more than three parts.
        assertTrue(shape(here).toString(), shape(here).size() > 3);
    }

    /**
     * Flattens an inspection into labelled lines; contact lines are sorted as text so their order
     * does not matter, while items, lists, sections and points keep their nested order, so a
     * reordering there fails the comparison.
     */
    private static List<String> shape(Inspection inspection) {
        List<String> parts = new ArrayList<>();
        for (Contact c : inspection.GetContacts()) {
            parts.add("contact " + c.GetId());
        }
        Collections.sort(parts);
        for (InspectionItem item : inspection.GetInspectionItems()) {
            parts.add("item " + item.GetTitle());
            for (InspectionList list : item.GetInspectionLists()) {
                parts.add("list " + list.GetTitle());
                for (InspectionSection section : list.GetInspectionSections()) {
                    parts.add("section " + section.GetTitle());
                    for (InspectionPoint point : section.GetInspectionPoints()) {
                        parts.add("point " + point.GetTitle() + " / " + point.GetDescription());
                    }
                }
            }
        }
        return parts;
    }

    /** ZipTask packs files that UnzipTask gives back unchanged; an entry that points outside is refused. */
    @Test
    public void zipAndUnzip() throws Exception {
        ExportActivity screen = TransferScreens.open(ExportActivity.class);
        File dir = Files.createTempDirectory("zip").toFile();
        File a = new File(dir, "inspection_1.xml");
        File b = new File(dir, "info.cqs");
        Files.write(a.toPath(), "<inspection/>".getBytes());
        Files.write(b.toPath(), TransferScreens.info(screen.getPackageName(), 23).getBytes());
        // One slot that the anonymous callback can write and the test reads once settle has let
        // the task finish.
        Object[] result = {null};
        File archive = new File(dir, "out.pr.cqs");
        new ZipTask(archive, screen, callback(result), true).executeFiles(new ArrayList<>(Arrays.asList(a, b)));
        TransferScreens.settle();
        // On success the ZIP callback hands back the archive file itself.
        assertEquals(archive, result[0]);

        File target = new File(dir, "unzipped");
        // Unpacked into a fresh folder; success again reports the source archive, and each file
        // must come back with its original bytes.
        new UnzipTask(archive, target, screen, callback(result), true, false).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        TransferScreens.settle();
        assertEquals(archive, result[0]);
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(target, a.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(target, b.getName()).toPath()));

        // An entry whose name steps to the parent folder would be written outside the target, so
        // the task must refuse the whole archive.
        File evil = TransferScreens.zip(new File(dir, "evil.zip"), "../escaped.txt", "x");
        File inside = new File(dir, "inside");
        new UnzipTask(evil, inside, screen, callback(result), true, false).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        TransferScreens.settle();
        assertEquals("cancelled", result[0]);   // the failure path: rolled back
        // escaped.txt would sit in dir, beside inside, had the entry been written.
        assertFalse(new File(dir, "escaped.txt").exists());
    }

    /** A database restore from an archive without a database fails and leaves the inspection folders as they are. */
    @Test
    public void restoreWithoutDatabaseKeepsTheInspectionFolders() throws Exception {
        ExportActivity screen = TransferScreens.open(ExportActivity.class);
        File root = new File(InspectionFiles.getRootDir());
        // A photo already on disk in inspection_1 that the failed restore must leave in place.
        File photo = new File(root, "inspection_1/a.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "here".getBytes());
        File dir = Files.createTempDirectory("zip").toFile();
        // The archive holds info.cqs and another file for inspection_1 but no database, so a
        // database restore from it must fail.
        File archive = TransferScreens.zip(new File(dir, "backup.zip"), "info.cqs", TransferScreens.info(screen.getPackageName(), 23), "inspection_1/b.jpg", "other");
        Object[] result = {null};
        // Unpacked straight into the root with the last argument true, where zipAndUnzip passes
        // false; the result must be cancelled and the photo kept.
        new UnzipTask(archive, root, screen, callback(result), true, true).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        TransferScreens.settle();
        assertEquals("cancelled", result[0]);
        assertTrue(photo.exists());
    }

    /**
     * Builds a TaskCallback that stores the result in slot 0, or the text cancelled when the task
     * is cancelled, so a test can tell success from the failure path.
     */
    private static TaskCallback callback(Object[] result) {
        return new TaskCallback() {
            @Override
            public void onResult(Object r) {
                result[0] = r;
            }

            @Override
            public void onCancelled(Configurable c) {
                result[0] = "cancelled";
            }
        };
    }
}
