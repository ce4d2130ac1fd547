/*
 * Tests the PDF reports list under Robolectric. The report helper creates an inspection with true,
 * sets its report date and saves it. The first test adds two such inspections out of date order
 * and expects the list sorted by report date, with no add button. The second test makes a PDF from
 * a row's options dialog, waits for the viewer intent and reads page one back with the PDF
 * library; it then opens the existing report. The third test adds a copied checklist and expects
 * the special list selection to offer every matching checklist.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.InspectionsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.Inspections_PdfListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J20 and J19: the reports list, sorted by report date; its row button makes the PDF report and opens it. */
@RunWith(RobolectricTestRunner.class)
public class InspectionsReportsTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void reportsListSortedByReportDate() throws Exception {
        InspectionsScreens.start();
        // Inserted first, yet dated exactly one day (86,400,000 ms) after R-1, so a list ordered
        // by insertion would put it first.
        report("Report boxes later", "R-2", new Date(1893542400000L)); // 2030-01-02
        report("Report boxes early", "R-1", new Date(1893456000000L)); // 2030-01-01
        Inspections_PdfListActivity reports = InspectionsScreens.show(Inspections_PdfListActivity.class, null);
        assertEquals(Arrays.asList("R-1", "R-2"), InspectionsScreens.mine(reports, "R-"));
        // The reports screen hides the add button.
        assertEquals(View.GONE, reports.findViewById(R.id.add_button).getVisibility());
    }

    @Test
    public void pdfReportFromTheRowButton() throws Exception {
        InspectionsScreens.start();
        Inspection inspection = report("Report boxes printed", "P-9", new Date());
        Inspections_PdfListActivity reports = InspectionsScreens.show(Inspections_PdfListActivity.class, null);
        // The expected report file sits in the inspection's folder and is named after the
        // inspection id with .pdf.
        File pdf = new File(InspectionFiles.getInspectionFolder(inspection), inspection.GetId() + ".pdf");

        row(reports, "P-9").performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox remarks = options.findViewById(R.id.pdf_anmerkungen);
        // Flips the remarks option whatever its default is, so the run differs from the default
        // settings.
        remarks.setChecked(!remarks.isChecked());
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report is made while the test waits here; until polls until an activity start is
        // queued, and peek leaves it in place for the read below.
        InspectionsScreens.until(() -> shadowOf(reports).peekNextStartedActivity() != null);
        assertTrue(pdf.exists());
        Intent view = shadowOf(reports).getNextStartedActivity();
        // On failure the latest toast text is shown, to tell why no viewer was started.
        assertTrue("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), view != null);
        assertTrue(view.toString(), Intent.ACTION_VIEW.equals(view.getAction()) || Intent.ACTION_SEND.equals(view.getAction()));
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        String page = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(page, reader.getNumberOfPages() >= 1 && page.contains("Seite I Von")); // the report's page footer

        row(reports, "P-9").performClick(); // a report exists: offered to view
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        InspectionsScreens.until(() -> shadowOf(reports).peekNextStartedActivity() != null);
        assertTrue(shadowOf(reports).getNextStartedActivity() != null);
    }

    @Test
    public void specialListSelectionWithAFilterOffersEveryPassingListOfAnObject() throws Exception {
        InspectionsScreens.start();
        // the sample's workshop box gets a second assessed checklist, a full copy of its first
        ChecklistScreens.list("First-aid box, small").Duplicate("First-aid box, small, second", null, false, null, 0, 0);
        Inspections_PdfListActivity reports = InspectionsScreens.show(Inspections_PdfListActivity.class, null);

        row(reports, "SI-001").performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) options.findViewById(R.id.special_select_prueflisten_box)).setChecked(true);
        options.findViewById(R.id.pdf_mnp_gesetzte_auswahl).performClick(); // only checkpoints with an assessment
        // After settling, the latest dialog must hold a list view of checklists to choose from.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        ListView offered = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        // Each item is an InspectionList; only its title is collected for comparison.
        for (int i = 0; i < offered.getCount(); i++) {
            titles.add(((InspectionList) offered.getItemAtPosition(i)).GetTitle());
        }
        // containsAll lets other lists be offered too; the three named ones, including the
        // duplicate, must all be there.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("First-aid box, small (DIN 13157)", "First-aid box, small, second", "First-aid box, large (DIN 13169)")));
    }

    /**
     * Shared by all three tests: creates the inspection with true and the given date, sets the
     * report date to the same date, and saves it again so the list reads it.
     */
    private static Inspection report(String name, String code, Date reported) throws Exception {
        Inspection inspection = InspectionsScreens.inspection(name, code, "Acme Reports", true, reported);
        inspection.SetReportDate(reported);
        BaseActivity.getInstance().getAssessmentDb().saveInspection(inspection);
        return inspection;
    }
}
