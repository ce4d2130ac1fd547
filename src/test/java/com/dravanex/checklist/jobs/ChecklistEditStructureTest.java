package com.dravanex.checklist.jobs;

import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.checklist.items.ActionRow;
import app.checklist.items.InspectionSectionRow;
import app.checklist.items.Row;
import app.resources.ViewIds;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J26: a checklist's structure edited on its screen: points and sections added, sections reordered and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistEditStructureTest {

    @Test
    public void addsPointsAndSectionsThenReordersAndDeletes() throws Exception {
        DatabaseHelper db = start();
        InspectionList list = list("small");
        List<String> before = sections(db, list);
        InspectionPoint first = list.GetInspectionSections().get(0).GetInspectionPoints().get(0);
        InspectionList_Activity screen = open(InspectionList_Activity.class, extras(list));
        RecyclerView rows = screen.findViewById(ViewIds.recycler_view_pruefliste);

        tap(row(rows, ActionRow.class, 0), "Prüfpunkt hinzufügen");
        pick(first.GetAssessmentListId());
        tap(row(rows, ActionRow.class, 0), "Sektion hinzufügen");
        assertEquals("[Location and marking:4, :0, Condition of the case:3, Contents:6, Records and result:3]",
                sections(db, list).toString());

        row(rows, InspectionSectionRow.class, 0).findViewById(ViewIds.more).performClick();
        settle();
        popup(ViewIds.sektionen_bearbeiten);
        RecyclerView sections = (RecyclerView) find(dialog().getWindow().getDecorView(), RecyclerView.class);
        ((View) find(sections, "Condition of the case").getParent()).findViewById(ViewIds.arrow_down).performClick();
        settle();
        View empty = sections.getChildAt(1);
        empty.findViewById(ViewIds.delete).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(5, sections(db, list).size());
        empty.findViewById(ViewIds.delete).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // close
        settle();
        assertEquals("[Location and marking:4, Contents:6, Condition of the case:3, Records and result:3]",
                sections(db, list).toString());
        int shown = 0;
        for (Row row : ((ItemAdapter) rows.getAdapter()).getItems()) {
            shown += row instanceof InspectionSectionRow ? 1 : 0;
        }
        assertEquals(4, shown);
    }

    /** The sections in their order, each with its number of points. */
    static List<String> sections(DatabaseHelper db, InspectionList list) {
        List<String> sections = new ArrayList<>();
        for (InspectionSection section : db.getInspectionListById(list.GetId()).GetInspectionSections()) {
            sections.add(section.GetTitle() + ":" + section.GetInspectionPoints().size());
        }
        return sections;
    }
}
