/*
 * Runs under Robolectric and checks the rules behind the list jobs. It covers how sort modes order
 * inspections, including date ties and inspections with no date. It checks how the start-date,
 * report-date, customer, completion and reinspection filters accept or reject an inspection, and
 * how SortHelper hands back its kept sort entries. It shows that a delete with photos is undone by
 * a rollback and made final by a commit. It also checks that the earliest deadline is still found
 * behind an object or checklist that has no content. The first two tests need the started,
 * signed-in app, and every test ends with FreshProcess.reset.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.KeyValuePair;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.export.GenericListHandler;
import com.dravanex.checklist.helper.sorting.InspectionCompletionFilter;
import com.dravanex.checklist.helper.sorting.InspectionCustomerFilter;
import com.dravanex.checklist.helper.sorting.InspectionReinspectionFilter;
import com.dravanex.checklist.helper.sorting.InspectionReportDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionStartDateFilter;
import com.dravanex.checklist.helper.sorting.SortMode;

import app.dialogs.SortDialog.Entry;
import app.dialogs.SortHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the list jobs rest on: sort modes and filters, SortHelper, and delete's undo (ObjectListSet, FileTransactionHelper). */
@RunWith(RobolectricTestRunner.class)
public class InspectionsRulesTest {

    /**
     * Runs after every test, passed or failed, so the next test does not inherit the static state
     * this one touched, such as BaseActivity's instance or SortHelper.entries.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void sortModesFiltersAndSortLevels() throws Exception {
        // start must come first: it opens the first screen and signs in, and
        // BaseActivity.getInstance is read only after that.
        InspectionsScreens.start();
        DatabaseHelper db = BaseActivity.getInstance().getAssessmentDb();
        // early and twin share the same start date, so their order is decided by name; undated has
        // a null start; the customers "Acme" and "ACME" differ only in case, which the customer
        // filter below relies on.
        Inspection early = InspectionsScreens.inspection("b early", "U-1", "Acme", true, new Date(1000000000000L));
        Inspection late = InspectionsScreens.inspection("a late", "U-2", "ACME", false, new Date(1100000000000L));
        Inspection undated = InspectionsScreens.inspection("c undated", "U-3", "Other", false, null);
        Inspection twin = InspectionsScreens.inspection("a twin", "U-4", "Acme", false, new Date(1000000000000L));

        SortMode byDate = new SortMode(2, SortMode.byInspectionDate.getLabelResId(), true);
        ArrayList<IGenericListItem> list = new ArrayList<>(Arrays.asList(undated, late, early, twin));
        // Ascending by date: twin and early tie at 1000000000000 ms, and "a twin" sorts before "b
        // early"; late at 1100000000000 ms follows; undated comes last.
        GenericListHandler.sortList(list, byDate, db);
        assertEquals(Arrays.asList(twin, early, late, undated), list); // ties by name, undated last
        // Descending puts undated first, so a missing date sorts as the latest one; the tied pair
        // keeps its ascending name order rather than being reversed.
        byDate.toggleDirection();
        GenericListHandler.sortList(list, byDate, db);
        assertEquals(Arrays.asList(undated, late, twin, early), list); // ties stay by name ascending
        // isInverted is the constructor's flag negated and is not changed by toggleDirection, as
        // byDate shows after its toggle above.
        assertTrue(new SortMode(2, "x", false).isInverted());
        assertFalse(byDate.isInverted());

        // The range runs exactly from early's start to late's start, so both inspections passing
        // proves both bounds are included.
        InspectionStartDateFilter range = new InspectionStartDateFilter(new Date(1000000000000L), new Date(1100000000000L));
        assertTrue(early.IsFilterOk(range) && late.IsFilterOk(range)); // both bounds inclusive
        // A lower bound one millisecond after early's start rejects it; a null upper bound leaves
        // the range open at that end.
        assertFalse(early.IsFilterOk(new InspectionStartDateFilter(new Date(1000000000001L), null)));
        // Even with both bounds null, an inspection with no start date is rejected: the filter
        // needs a date to compare.
        assertFalse(undated.IsFilterOk(new InspectionStartDateFilter(null, null)));
        assertFalse(early.IsFilterOk(new InspectionReportDateFilter(null, null))); // no report date
        // "acme" accepts late's "ACME", so the customer match ignores case; undated's "Other" does
        // not match.
        assertTrue(late.IsFilterOk(new InspectionCustomerFilter("acme")));
        assertFalse(undated.IsFilterOk(new InspectionCustomerFilter("acme")));
        // early was made with completed = true, late with false.
        assertTrue(early.IsFilterOk(new InspectionCompletionFilter(InspectionCompletionFilter.InspectionCompletionOption.ONLY_COMPLETED)));
        assertFalse(late.IsFilterOk(new InspectionCompletionFilter(InspectionCompletionFilter.InspectionCompletionOption.ONLY_COMPLETED)));
        // late never had reinspection set, and it counts as not necessary.
        assertTrue(late.IsFilterOk(new InspectionReinspectionFilter(InspectionReinspectionFilter.ReinspectionRequirement.NOT_NECESSARY)));
        assertFalse(late.IsFilterOk(new InspectionReinspectionFilter(InspectionReinspectionFilter.ReinspectionRequirement.NECESSARY)));

        // SortHelper.entries is a static list shared by every caller, so it is emptied before and
        // after use.
        SortHelper.entries.clear();
        // With nothing kept, nextEntry returns its second argument.
        assertSame(Entry.INSPECTION, SortHelper.nextEntry(Entry.INSPECTIONLIST, Entry.INSPECTION)); // nothing kept: standard
        SortHelper.entries.addAll(Arrays.asList(Entry.INSPECTION, Entry.INSPECTIONITEM, Entry.INSPECTIONLIST));
        // Traced: from [INSPECTION, INSPECTIONITEM, INSPECTIONLIST], asking after INSPECTIONLIST
        // returns INSPECTIONITEM and leaves only [INSPECTION] in the list.
        assertSame(Entry.INSPECTIONITEM, SortHelper.nextEntry(Entry.INSPECTIONLIST, null));
        assertEquals(Arrays.asList(Entry.INSPECTION), SortHelper.entries);
        // With only INSPECTION left, nextEntry(null, null) returns null.
        assertNull(SortHelper.nextEntry(null, null));
        SortHelper.entries.clear();
    }

    @Test
    public void deleteIsUndoneByRollbackAndDoneByCommit() throws Exception {
        InspectionsScreens.start();
        BaseActivity activity = BaseActivity.getInstance();
        DatabaseHelper db = activity.getAssessmentDb();
        Inspection kept = InspectionsScreens.inspection("Undo boxes", "V-1", "Acme", false, new Date());
        // sign gives the inspection a signature: an attachment row and a file on disk, which the
        // delete must remove or keep.
        File signature = InspectionsScreens.sign(kept);

        // The delete code reads this task's isEnabled as its cancel flag; while it is false the
        // work goes on.
        Task cancelled = new Task();
        // With auto-commit off, the delete below stays pending until rollbackAll or
        // commitTransaction ends it.
        db.setAutoCommitAll(false);
        ObjectListSet set = ObjectListSet.FromInspection(kept, db, cancelled, null, 0, 0, true);
        // The set gathers the inspection's files with its rows, so the signature file is among the
        // photos it will delete.
        assertTrue(set.Photos.contains(signature));
        assertTrue(set.DeleteObjectsWithPhotos(db, activity.getSettingDb(), cancelled, 0, 10, true, true));
        cancelled.enabled = true; // the user cancels: undo
        db.rollbackAll();
        // The rollback pass gets the task while its cancel flag is up.
        FileTransactionHelper.doAfterRollback(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, activity, cancelled, false);
        cancelled.enabled = false;
        // A commit pass run after the rollback must not delete the signature, as the asserts below
        // check.
        FileTransactionHelper.doAfterCommit(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, activity, cancelled, null, 0, 10, false);
        db.disableObjectCacheAll(); // read the rows, not the cache
        db.enableObjectCacheAll();
        assertNotNull(db.getInspectionById(kept.GetId()));
        assertTrue(signature.exists());

        // Second round: a fresh task that is never cancelled, and a commit instead of a rollback.
        Task done = new Task();
        db.setAutoCommitAll(false);
        // The inspection is read again from the database rather than reusing the object from the
        // round before.
        set = ObjectListSet.FromInspection(db.getInspectionById(kept.GetId()), db, done, null, 0, 0, true);
        assertTrue(set.DeleteObjectsWithPhotos(db, activity.getSettingDb(), done, 0, 10, true, true));
        db.commitTransaction();
        // The file delete runs only in this after-commit step; the row delete was already
        // committed on the line above.
        FileTransactionHelper.doAfterCommit(KeyValuePair.Type.DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT, activity, done, null, 0, 10, false);
        db.disableObjectCacheAll();
        db.enableObjectCacheAll();
        assertNull(db.getInspectionById(kept.GetId()));
        assertFalse(signature.exists());
    }

    @Test
    public void deadlinesBehindAnObjectOrChecklistWithoutContentAreKept() throws Exception {
        // Builds the object tree in memory only; no database or started app is needed.
        Inspection inspection = new Inspection();
        InspectionItem empty = new InspectionItem(inspection);                 // an object without checklists yet
        empty.SetId(UUID.randomUUID());
        inspection.AddInspectionItem(empty);
        InspectionItem item = new InspectionItem(inspection);
        item.SetId(UUID.randomUUID());
        inspection.AddInspectionItem(item);
        item.AddInspectionList(new InspectionList(item, null));                 // a checklist without sections
        InspectionList list = new InspectionList(item, null);
        item.AddInspectionList(list);
        InspectionSection section = new InspectionSection(list);
        list.AddInspectionSection(section);
        InspectionPoint point = new InspectionPoint(section, null);
        point.SetId(UUID.randomUUID());
        point.SetDeadline(new Date(1700000000000L));
        section.AddInspectionPoint(point);

        // The only deadline sits after an object with no checklists and a checklist with no
        // sections; the result shows that neither empty one stops the search.
        inspection.RefetchEarliestDeadlines(null, null, 0, 0);
        assertEquals(new Date(1700000000000L), inspection.GetEarliestDeadline());
    }

    /** A task's progress as the app's task runner hands it on; enabled = cancelled. */
    private static final class Task implements Configurable {
        /**
         * Fixed for the task's life and returned by getId.
         */
        final UUID id = UUID.randomUUID();
        /**
         * setEnabled ignores its argument, so only the test's direct writes change what isEnabled
         * reports.
         */
        boolean enabled;

        @Override public void setLimit(Integer limit) { }
        @Override public void setText(String text) { }
        @Override public void setTextWithLength(String text, int length) { }
        @Override public void setEnabled(boolean enabled) { }
        @Override public boolean isEnabled() { return enabled; }
        @Override public UUID getId() { return id; }
        @Override public void setLabel(String label) { }
    }
}
