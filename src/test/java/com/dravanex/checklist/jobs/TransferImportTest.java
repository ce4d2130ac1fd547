/*
 * Tests the import screen for each way an archive reaches it: chosen from the local list, picked
 * on the device through a GET_CONTENT chooser, or opened by a VIEW intent with a file: or content:
 * URI. Archives are built as zip files with TransferScreens.zip, each holding an info.cqs entry
 * with a package name next to the data entries. The outcome is read from toasts, dialog messages,
 * database counts and the bytes of app.db. Archives of another package, archives with nothing to
 * import and unknown file kinds are refused.
 */
package com.dravanex.checklist.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.ImportActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.helper.ArchiveInfo;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.InspectionSummary;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferImportTest {

    /**
     * Closes what TransferScreens opened, after every test.
     */
    @After
    public void close() throws Exception {
        TransferScreens.close();
    }

    /**
     * J41, inspections from the local list: a .pr.cqs that holds a text template is refused (no
     * inspections); an archive of an inspection already here lists it to overwrite, and ticking it
     * replaces it (no second copy).
     */
    @Test
    public void importInspectionsFromLocalList() throws Exception {
        ImportActivity screen = TransferScreens.open(ImportActivity.class);
        // An inspection already in the database; the archive below holds that same inspection.
        Inspection here = screen.getAssessmentDb().getInspections().get(0);
        // The info entry carries this app's package name and lists the inspection, so the archive
        // looks like one this app exported.
        ArchiveInfo info = new ArchiveInfo();
        info.packageName = screen.getPackageName();
        info.dbVersion = 23;
        info.inspections = new ArrayList<>(Collections.singletonList(new InspectionSummary(here, screen)));
        // The inspection's own XML goes into the archive under its file name.
        File xml = ImportExportHelper.exportInspectionXml(here);
        TransferScreens.zip(new File(TransferScreens.root(), "again" + InspectionFiles.photoSuffix),
                "info.cqs", info.toJson(screen), xml.getName(), Files.readAllBytes(xml.toPath()));
        // This archive holds only a text template entry, so it has no inspection to import.
        TransferScreens.zip(new File(TransferScreens.root(), "texts" + InspectionFiles.photoSuffix),
                "info.cqs", TransferScreens.info(screen.getPackageName(), 23),
                "texttemplate_" + UUID.randomUUID() + ".xml", TransferScreens.textTemplateXml("Checked"));
        long before = screen.getAssessmentDb().countInspections();

        screen.findViewById(ViewIds.pr_import).performClick();
        TransferScreens.settle();
        // The neutral button leads to the local list, where rowOf picks an archive by its name.
        TransferScreens.tap(DialogInterface.BUTTON_NEUTRAL);
        TransferScreens.row(TransferScreens.rowOf("texts"));
        // Refused with unzip_no_inspections, since texts holds only a text template.
        assertEquals(TransferScreens.text(StringResources.unzip_no_inspections), TransferScreens.toast());

        screen.findViewById(ViewIds.pr_import).performClick();
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_NEUTRAL);
        TransferScreens.row(TransferScreens.rowOf("again"));
        // The archive lists the inspection already here, found by its name in the first row.
        assertTrue(TransferScreens.rowTitle(0).contains(here.GetName()));
        TransferScreens.row(0);
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);
        // The count is unchanged and the old id is gone, so the existing inspection was replaced
        // rather than added beside.
        assertEquals(before, screen.getAssessmentDb().countInspections());
        assertFalse(screen.getAssessmentDb().hasInspection(here.GetId()));   // saved anew under new ids
    }

    /**
     * J41, database from the device: an archive of another app is refused and app.db restored; a
     * backup of this app replaces app.db and asks for the restart.
     */
    @Test
    public void importDatabaseFromDevice() throws Exception {
        ImportActivity screen = TransferScreens.open(ImportActivity.class);
        // app.db is read before any import so that each step can be compared with it.
        File db = screen.getDatabasePath("app.db");
        byte[] original = Files.readAllBytes(db.toPath());
        // The foreign archive names another package in its info, so it must be refused.
        File foreign = TransferScreens.zip(new File(screen.getCacheDir(), "foreign.db.cqs"),
                "app.db", "not this app's database", "info.cqs", TransferScreens.info("com.other.app", 23));
        byte[] backup = original.clone();
        // Flipping the lowest bit of the last byte, say 0x00 to 0x01, makes the backup differ from
        // the current app.db by one byte, so a replacement can be seen.
        backup[backup.length - 1] ^= 1;
        File own = TransferScreens.zip(new File(screen.getCacheDir(), "own.db.cqs"), "app.db", backup,
                "info.cqs", TransferScreens.info(screen.getPackageName(), 23));

        pickDatabase(screen, foreign);
        assertEquals(TransferScreens.text(StringResources.unzip_wrong_package), TransferScreens.toast());
        // After the refusal, app.db holds exactly its bytes from before.
        assertArrayEquals(original, Files.readAllBytes(db.toPath()));

        pickDatabase(screen, own);
        assertEquals(TransferScreens.text(StringResources.db_import_restart), TransferScreens.message());
        // The app's own backup replaced app.db byte for byte, and the restart message is shown.
        assertArrayEquals(backup, Files.readAllBytes(db.toPath()));
    }

    /**
     * Runs db_import, confirms the hint and chooses the device source. It then answers the chooser
     * Intent, whose wrapped EXTRA_INTENT must be ACTION_GET_CONTENT, with the archive's file: Uri
     * as if it had been picked.
     */
    private static void pickDatabase(ImportActivity screen, File archive) throws Exception {
        screen.findViewById(ViewIds.db_import).performClick();
        TransferScreens.settle();
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // the hint
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);   // from the device
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Robolectric starts no picker, so the result is delivered to the screen by hand.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archive)));
        TransferScreens.settle();
    }

    /**
     * J42: a VIEW intent with a file: of an unknown kind is refused and the screen closes; a content:
     * without a name is recognised by its entries (text templates) and imported after the question.
     */
    @Test
    public void openArchiveWithTheApp() throws Exception {
        ImportActivity refused = TransferScreens.open(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/notes.txt")));
        // A text file is refused with a toast starting with falsches_dateiformat, and the screen
        // closes.
        assertTrue(TransferScreens.toast().startsWith(TransferScreens.text(StringResources.falsches_dateiformat)));
        assertTrue(refused.isFinishing());

        // The archive is written to a file named x, so its name tells nothing of its kind; below
        // it is served only through a content: URI.
        File archive = TransferScreens.zip(new File(refused.getCacheDir(), "x"),
                "info.cqs", TransferScreens.info(refused.getPackageName(), 23),
                "texttemplate_" + UUID.randomUUID() + ".xml", TransferScreens.textTemplateXml("Sent by mail"));
        Uri uri = Uri.parse("content://mail.attachments/42");
        // Robolectric's content resolver returns these bytes when the URI is opened.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(archive.toPath())));
        // The count is read through the refused screen, and after the import through the new
        // screen.
        long before = refused.getAssessmentDb().countTextTemplates();
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        TransferScreens.settle();
        // The content is recognised from its entries, and the question extern_import_frage is
        // shown.
        assertEquals(TransferScreens.text(StringResources.extern_import_frage), TransferScreens.message());
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);
        // Confirming imports the one text template.
        assertEquals(before + 1, screen.getAssessmentDb().countTextTemplates());
    }

    /** J42: a VIEW intent with the file: of an archive whose name has a space imports it after the question. */
    @Test
    public void openArchiveWithASpaceInItsName() throws Exception {
        // The file name contains a space and ends with tvSuffix; Uri.fromFile encodes the space in
        // the file: URI.
        File archive = TransferScreens.zip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "my texts" + InspectionFiles.tvSuffix),
                "info.cqs", TransferScreens.info(RuntimeEnvironment.getApplication().getPackageName(), 23),
                "texttemplate_" + UUID.randomUUID() + ".xml", TransferScreens.textTemplateXml("Sent as a file"));
        ImportActivity screen = TransferScreens.open(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(archive)));
        long before = screen.getAssessmentDb().countTextTemplates();
        // The question is shown once the screen opens, so the file was found despite the space in
        // its name.
        assertEquals(TransferScreens.text(StringResources.extern_import_frage), TransferScreens.message());
        TransferScreens.tap(DialogInterface.BUTTON_POSITIVE);
        // Confirming adds exactly one text template.
        assertEquals(before + 1, screen.getAssessmentDb().countTextTemplates());
    }
}
