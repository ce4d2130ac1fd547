package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.checklist.items.ActionRow;
import app.checklist.items.InspectionSectionRow;
import app.checklist.items.LabelValueRow;
import app.checklist.items.ToggleRow;
import app.checklist.items.Row;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.data.LabelValue;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J26: a checklist's structure edited on its screen: points and sections added, sections reordered and deleted; a field
 * renamed and deleted and a section's description edited through their menus.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecklistEditStructureTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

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

    @Test
    public void renamesAndDeletesAFieldAndEditsASectionDescription() throws Exception {
        DatabaseHelper db = start();
        InspectionList list = list("small");
        LabelValue kept = new LabelValue().SetIsDeletable(false);
        kept.SetLabel("Serial");
        db.saveLabelValue(kept);
        list.AddExtraField(kept.GetId());
        db.updateField(list, "extrafields");
        InspectionList_Activity screen = open(InspectionList_Activity.class, extras(list));
        RecyclerView rows = screen.findViewById(ViewIds.recycler_view_pruefliste);

        // a new field, renamed through its menu; a control character typed into the name is dropped with a toast
        tap(row(rows, ToggleRow.class, 0), screen.getString(StringResources.extrafeld_hinzufuegen));
        row(rows, LabelValueRow.class, 1).findViewById(ViewIds.more).performClick();
        settle();
        popup(ViewIds.feldbezeichnung_bearbeiten);
        EditText focused = (EditText) rows.findFocus();
        assertEquals(ViewIds.label, focused.getId());
        focused.setText("Box\u0007 number");
        settle();
        assertEquals(screen.getString(StringResources.invalid_char_in_pasted_code), ShadowToast.getTextOfLatestToast());
        List<UUID> fields = new ArrayList<>(db.getInspectionListById(list.GetId()).GetStaticAndExtraFields());
        assertEquals(2, fields.size());
        assertEquals("Box number", db.getLabelValue(fields.get(1)).GetLabel());

        // the section's description, through its menu
        row(rows, InspectionSectionRow.class, 1).findViewById(ViewIds.more).performClick();
        settle();
        popup(ViewIds.sektion_beschreibung_bearbeiten);
        focused = (EditText) rows.findFocus();
        assertEquals(ViewIds.description, focused.getId());
        focused.setText("Check monthly");
        settle();
        assertEquals("Check monthly", db.getInspectionListById(list.GetId()).GetInspectionSections().get(1).GetDescription());

        // both shown when the checklist is opened again
        screen = open(InspectionList_Activity.class, extras(list));
        rows = screen.findViewById(ViewIds.recycler_view_pruefliste);
        View field = row(rows, LabelValueRow.class, 1);
        assertEquals("Box number", ((EditText) field.findViewById(ViewIds.label)).getText().toString());
        assertEquals("Check monthly",
                ((EditText) row(rows, InspectionSectionRow.class, 1).findViewById(ViewIds.description)).getText().toString());

        // the field deleted through its menu: no question asked, its row and its record gone; the field marked
        // not deletable answers that it cannot be deleted and stays
        field.findViewById(ViewIds.more).performClick();
        settle();
        popup(ViewIds.feld_loeschen);
        row(rows, LabelValueRow.class, 0).findViewById(ViewIds.more).performClick();
        settle();
        popup(ViewIds.feld_loeschen);
        assertEquals(screen.getString(com.dravanex.checklist.R.string.attribute_cannot_be_deleted_message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        int shown = 0;
        for (Row row : ((ItemAdapter) rows.getAdapter()).getItems()) {
            shown += row instanceof LabelValueRow ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals(Collections.singletonList(kept.GetId()),
                new ArrayList<>(db.getInspectionListById(list.GetId()).GetStaticAndExtraFields()));
        assertNull(db.getLabelValue(fields.get(1)));
    }

    @Test
    public void aSectionWithPointEditingOffOffersNoPointEditingButStillSectionEditing() throws Exception {
        DatabaseHelper db = start();
        InspectionList list = list("small");
        InspectionSection locked = list.GetInspectionSections().get(1);
        locked.Set(InspectionSection.COL_POINTS_EDITING_ENABLED, false);
        db.updateField(locked, InspectionSection.COL_POINTS_EDITING_ENABLED);
        InspectionList_Activity screen = open(InspectionList_Activity.class, extras(list));
        RecyclerView rows = screen.findViewById(ViewIds.recycler_view_pruefliste);

        row(rows, InspectionSectionRow.class, 1).findViewById(ViewIds.more).performClick();
        settle();
        assertFalse(offered(ViewIds.pruefpunkte_bearbeiten));
        assertTrue(offered(ViewIds.sektion_beschreibung_bearbeiten));
        popup(ViewIds.sektionen_bearbeiten);
        RecyclerView sections = (RecyclerView) find(dialog().getWindow().getDecorView(), RecyclerView.class);
        assertEquals(4, sections.getAdapter().getItemCount());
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
