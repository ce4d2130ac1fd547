/*
 * Checks three rules that the checklist screens rest on, mostly below the screens themselves. The
 * first is how a list recomputes its cached columns (earliest deadline, count of dangerous
 * assessments, most dangerous assessment) from its points. The others are how
 * getInspectionListsByCode matches a code, and which rows InspectionListLoader builds for the
 * lists of an inspection. The assessment ids below are only set on points; their grades, noted
 * beside them, decide the expected values.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ChecklistAnswerTest.points;
import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.checklist.items.Row;
import app.checklist.items.group.InspectionGroupItem;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.StringListSeparator;
import com.dravanex.checklist.helper.InspectionListLoader;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the checklist jobs rest on: the list's cached columns, the code search and the list loader. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistRulesTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    private static final UUID YES = UUID.fromString("ee259dd4-48b7-5909-bdda-2148b450dd6e");        // grade 0
    private static final UUID DANGER = UUID.fromString("c0f5ca75-6a6e-5067-811a-47b8b8db7a60");     // grade 2
    private static final UUID NOT_OK = UUID.fromString("add9ae4b-d97b-5c3d-9a6e-4528fc7d125d");     // grade 1

    @Test
    public void cachedColumnsFollowThePointsAndSkipType403Deadlines() throws Exception {
        DatabaseHelper db = start();
        db.disableObjectCacheAll();                              // as the app does before it refetches
        UUID id = list("small").GetId();
        List<InspectionPoint> points = points(db, id);
        // Every point is cleared first, so only the three points set below feed the cached
        // columns.
        for (InspectionPoint point : points) {
            point.SetAssessmentId(null);
            point.SetDeadline(null);
        }
        points.get(0).SetType(403);                             // a location/date point: its date is no deadline
        // This is the earliest of the three deadlines, so if type 403 dates counted, the earliest
        // deadline would be this one instead.
        points.get(0).SetDeadline(new Date(1000000000000L));
        points.get(0).SetAssessmentId(NOT_OK);
        points.get(1).SetDeadline(new Date(1700000000000L));
        points.get(1).SetAssessmentId(DANGER);
        points.get(2).SetDeadline(new Date(1800000000000L));
        points.get(2).SetAssessmentId(YES);
        db.saveInspectionPoints(points);

        InspectionList list = db.getInspectionListById(id);
        // True means the refetch changed the cached values. Earliest: point 0's date is skipped,
        // which leaves the smaller of the other two. Count 2: the grade 1 and grade 2 answers are
        // counted, the grade 0 one is not, and the type 403 point's answer still counts. Most
        // dangerous: the grade 2 answer.
        assertTrue(list.RefetchAllCachingFieldsTogether());
        assertEquals(new Date(1700000000000L), list.GetEarliestDeadline());
        assertEquals(2, list.GetCountDangerousAssessments());
        assertEquals(DANGER, list.GetMostDangerousAssessment());
        assertFalse(list.RefetchAllCachingFieldsTogether());    // nothing changed since
        assertFalse(list.RefetchMostDangerousAssessment());
    }

    @Test
    public void codeSearchMatchesWholeCodesAndTheLoaderKeepsListsOfInspections() throws Exception {
        DatabaseHelper db = start();
        InspectionList large = list("large");
        // The search compares whole codes and keeps case, so neither a prefix nor the lowercase
        // code finds anything.
        assertEquals(2, db.getInspectionListsByCode("FAB-L").size());    // the template and the sample's list
        assertEquals(0, db.getInspectionListsByCode("FAB").size());
        assertEquals(0, db.getInspectionListsByCode("fab-l").size());

        Inspection_Activity screen = open(Inspection_Activity.class, extras(large.TryGetCorrespondingInspection()));
        // A RecyclerView that is not attached to the screen is enough, because the loader only
        // fills its adapter.
        RecyclerView rows = new RecyclerView(screen);
        new InspectionListLoader(screen, new ArrayList<>(db.getInspectionListsByCode("FAB-L")), true,
                large.TryGetCorrespondingInspection().GetId(), rows, null, null);
        // Settle before reading the adapter so that the loader's work has run.
        settle();
        List<Row> items = ((ItemAdapter) rows.getAdapter()).getItems();
        assertEquals(2, items.size());                          // the template has no inspection: left out
        // The current inspection's separator comes first, then the group row for the large list's
        // own inspection.
        assertEquals("Current inspection", ((StringListSeparator) items.get(0)).GetSearchString());
        assertEquals(large.GetId(), ((InspectionGroupItem) items.get(1)).getInspection().GetId());
    }
}
