/*
 * Robolectric test of answering a checklist's points on the checklist screen: first one point
 * through its answer box, then every point of one answer type through the overflow menu. After
 * each step, assertCached recomputes from the stored points the count of dangerous answers and the
 * worst danger grade, and compares them with the values the checklist stores.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.checklist.items.InspectionPointRow;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: working through a checklist, answering its points. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistAnswerTest {

    @After
    public void freshProcess() throws Exception {
        // Every test ends with this reset, so the answers given here do not carry into the next
        // test.
        FreshProcess.reset();
    }

    @Test
    public void answersAPointAndAllPointsOfAnAnswerType() throws Exception {
        DatabaseHelper db = start();
        InspectionList list = list("small");
        InspectionPoint first = list.GetInspectionSections().get(0).GetInspectionPoints().get(0);
        InspectionList_Activity screen = open(InspectionList_Activity.class, extras(list));
        RecyclerView rows = screen.findViewById(ViewIds.recycler_view_pruefliste);

        // Tapping the answer box of the first point row opens the answer choice, and settle() lets
        // it appear.
        row(rows, InspectionPointRow.class, 0).findViewById(ViewIds.answer_box).performClick();
        settle();
        pick("n.i.O.");
        // The point is read back from the database, so the check sees the stored answer rather
        // than the object loaded before.
        Assessment danger = db.getAssessmentById(db.getInspectionPointById(first.GetId()).GetAssessmentId());
        assertTrue(danger.GetDangermentGrade() > 0);
        assertCached(db, list.GetId());
        // The row must show the new answer as text.
        assertEquals("n.i.O.", ((TextView) row(rows, InspectionPointRow.class, 0).findViewById(ViewIds.answer_text)).getText().toString());

        // Setting all answers asks first for the answer type, then for the answer.
        shadowOf(screen).clickMenuItem(ViewIds.overflow);
        popup(ViewIds.alle_antworten_setzen);
        pick(first.GetAssessmentListId());
        pick("i.O.");
        int answered = 0;
        // Only points of the first point's answer type are expected to change; each must now read
        // "i.O." after localisation.
        for (InspectionPoint point : points(db, list.GetId())) {
            if (point.GetAssessmentListId().equals(first.GetAssessmentListId())) {
                assertEquals("i.O.", StringUtils.localize(db.getAssessmentById(point.GetAssessmentId()).GetTitle(), screen));
                answered++;
            }
        }
        // More than one point must match, so the step did more than repeat the single answer.
        assertTrue(answered > 1);
        assertCached(db, list.GetId());
    }

    /** The list's cached danger columns agree with its points' answers. */
    static void assertCached(DatabaseHelper db, UUID listId) {
        // Worked example: grades 0, 2 and 0 give one dangerous answer and a worst grade of 2;
        // unanswered points are skipped.
        int dangerous = 0;
        int worst = -1;
        for (InspectionPoint point : points(db, listId)) {
            if (point.GetAssessmentId() != null) {
                int grade = db.getAssessmentById(point.GetAssessmentId()).GetDangermentGrade();
                dangerous += grade > 0 ? 1 : 0;
                worst = Math.max(worst, grade);
            }
        }
        InspectionList stored = db.getInspectionListById(listId);
        assertEquals(dangerous, stored.GetCountDangerousAssessments());
        // The list stores the ID of its most dangerous answer, so its grade is what gets compared.
        assertEquals(worst, db.getAssessmentById(stored.GetMostDangerousAssessment()).GetDangermentGrade());
    }

    /**
     * Each point is reloaded by its ID so its answer is the stored one, not a copy held by the
     * list object.
     */
    static List<InspectionPoint> points(DatabaseHelper db, UUID listId) {
        List<InspectionPoint> points = new ArrayList<>();
        for (InspectionSection section : db.getInspectionListById(listId).GetInspectionSections()) {
            for (InspectionPoint point : section.GetInspectionPoints()) {
                points.add(db.getInspectionPointById(point.GetId()));
            }
        }
        return points;
    }
}
