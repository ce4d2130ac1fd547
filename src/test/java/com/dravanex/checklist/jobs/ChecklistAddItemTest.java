/*
 * Robolectric tests of adding an inspection item to an inspection from its elements tab, each
 * starting from ChecklistScreens.start() and watching the stored items. The add button offers a
 * new template, the last used template, a text search, a QR scan or an NFC tag. Every path must
 * add exactly one item. The static helpers at the end snapshot the item IDs before an action, find
 * the single new ID afterwards, and compare that item's checklist with the template or list it
 * came from.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.ParcelUuid;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.resources.ViewIds;

import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.InspectionSection;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21: an inspection item with a checklist added to an inspection, from its elements tab. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistAddItemTest {

    @After
    public void freshProcess() throws Exception {
        // Every test ends with this reset, so a sign-in or a last-used template does not carry
        // into the next test.
        FreshProcess.reset();
    }

    /**
     * Text of the entry tapped in the template dialog; tap() looks it up by this text.
     */
    private static final String LARGE_BOX = "Regular inspection of a large";

    @Test
    public void addsAnItemWithAChecklistFromATemplateAndTheLastUsedOne() throws Exception {
        DatabaseHelper db = start("com.example.otherchecklists");   // licensed for other checklists only
        Inspection inspection = db.getInspections().get(0);
        Inspection_Activity screen = elements(inspection);
        Set<UUID> before = itemIds(db);

        screen.findViewById(ViewIds.add_button).performClick();
        // The last-used-template entry is not offered before any template has been used.
        assertFalse(offered(ViewIds.zuletzt_genutzte_vorlage_auswaehlen));
        popup(ViewIds.neue_vorlage_auswaehlen);
        tap(dialog(), LARGE_BOX);
        // The refusal names the package that the template needs, and no item is added.
        String refusal = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(refusal, refusal.contains("com.dravanex.checklist"));
        assertEquals(before, itemIds(db));

        // Only after signing in is the same template accepted.
        Session.signIn(RuntimeEnvironment.getApplication());
        screen.findViewById(ViewIds.add_button).performClick();
        popup(ViewIds.neue_vorlage_auswaehlen);
        tap(dialog(), LARGE_BOX);
        InspectionItem item = added(db, before);
        InspectionList template = templateOf(db, item);
        // The new item takes the template's code and six static fields, each backed by a stored
        // label value.
        assertEquals("FAB-L", item.GetCode());
        assertEquals(6, item.GetStaticFields().size());
        for (UUID field : item.GetStaticFields()) {
            assertNotNull(db.getLabelValueById(field));
        }
        // After an item is added, the screen goes on to open the item's single checklist, passing
        // its ID as "inspectionlist_id".
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InspectionList_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.GetInspectionLists().get(0).GetId(), ((ParcelUuid) next.getParcelableExtra("inspectionlist_id")).getUuid());

        // A fresh snapshot is taken, so added() sees only the item from the last-used-template
        // entry, which must come from the same template as before.
        before = itemIds(db);
        screen.findViewById(ViewIds.add_button).performClick();
        popup(ViewIds.zuletzt_genutzte_vorlage_auswaehlen);
        assertEquals(template.GetId(), templateOf(db, added(db, before)).GetId());
    }

    /** Text search, QR code and NFC tag: a found checklist copied in full or empty into a new item. */
    @Test
    public void addsAnItemFromAChecklistFoundByTextCodeOrTag() throws Exception {
        DatabaseHelper db = start();
        InspectionList small = list("small");
        // Codes are given to two checklists so that the search, scan and tag steps below have
        // something to match.
        small.SetCode("BOX-7");
        db.saveInspectionList(small, false);
        InspectionList large = list("large");
        large.SetCode("BOX-9");
        db.saveInspectionList(large, false);
        Inspection_Activity screen = elements(db.getInspections().get(0));

        Set<UUID> before = itemIds(db);
        screen.findViewById(ViewIds.add_button).performClick();
        popup(ViewIds.suche_aus_text);
        EditText search = dialog().findViewById(ViewIds.search_text);
        // The search text is in lower case and carries an extra word, yet the list coded BOX-7 is
        // still offered.
        search.setText("box-7 small");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        tap(dialog(), "BOX-7");
        // "Copy with contents" must carry over every answer, in order.
        tap(dialog(), "Copy with contents");
        assertEquals(answers(small), answers(copy(db, before)));

        allowCamera();
        before = itemIds(db);
        screen.findViewById(ViewIds.add_button).performClick();
        popup(ViewIds.suche_ueber_code_scannen);
        // An unknown code adds nothing and only shows a toast.
        scan(screen, "BOX-8");
        assertEquals("No item found for this code. BOX-8", ShadowToast.getTextOfLatestToast());
        screen.findViewById(ViewIds.add_button).performClick();
        popup(ViewIds.suche_ueber_code_scannen);
        scan(screen, "BOX-7");                          // the sample's list and its full copy
        tap(dialog(), "BOX-7");
        // "Copy empty" keeps the structure but no answers.
        tap(dialog(), "Copy empty");
        assertEquals(0, answers(copy(db, before)).size());

        nfcOn();
        before = itemIds(db);
        screen.findViewById(ViewIds.add_button).performClick();
        popup(ViewIds.suche_ueber_nfc_scannen);
        // An NFC tag that reads BOX-9 finds the large list, and its full copy must match that
        // list's answers.
        tag("BOX-9");
        tap(dialog(), "Copy with contents");
        assertEquals(answers(large), answers(copy(db, before)));
    }

    /**
     * Returns the stored checklist of the one newly added item, and also checks that the item took
     * the checklist's code.
     */
    static InspectionList copy(DatabaseHelper db, Set<UUID> before) {
        InspectionItem item = added(db, before);
        InspectionList list = db.getInspectionListById(item.GetInspectionLists().get(0).GetId());
        assertEquals(item.GetCode(), list.GetCode());
        return list;
    }

    /**
     * Collects the answer IDs in section and point order, skipping unanswered points, so two lists
     * compare equal only if they hold the same answers in the same places.
     */
    static List<UUID> answers(InspectionList list) {
        List<UUID> answers = new ArrayList<>();
        for (InspectionSection section : list.GetInspectionSections()) {
            for (InspectionPoint point : section.GetInspectionPoints()) {
                if (point.GetAssessmentId() != null) {
                    answers.add(point.GetAssessmentId());
                }
            }
        }
        return answers;
    }

    /**
     * Page 1 of the inspection screen's pager is the elements tab, where the add button lives;
     * settle() lets the page switch finish.
     */
    static Inspection_Activity elements(Inspection inspection) throws Exception {
        Inspection_Activity screen = open(Inspection_Activity.class, extras(inspection));
        ((ViewPager) screen.findViewById(ViewIds.pager)).setCurrentItem(1);
        settle();
        return screen;
    }

    static Set<UUID> itemIds(DatabaseHelper db) {
        Set<UUID> ids = new HashSet<>();
        for (InspectionItem item : db.getInspectionItems()) {
            ids.add(item.GetId());
        }
        return ids;
    }

    /** The one item added since, with its one checklist copied in full from its template. */
    static InspectionItem added(DatabaseHelper db, Set<UUID> before) {
        // The new ID is the difference between the current IDs and the snapshot; more or fewer
        // than one new item fails the test.
        Set<UUID> now = itemIds(db);
        now.removeAll(before);
        assertEquals(1, now.size());
        InspectionItem item = db.getInspectionItemById(now.iterator().next());
        // The item is refreshed from the database before its checklists are counted.
        db.refreshInspectionItem(item, true);
        assertEquals(1, item.GetInspectionLists().size());
        return item;
    }

    /**
     * The item's checklist must be a copy, not the template itself; it must point back to a
     * template with the same title and the same section layout.
     */
    static InspectionList templateOf(DatabaseHelper db, InspectionItem item) {
        InspectionList list = db.getInspectionListById(item.GetInspectionLists().get(0).GetId());
        assertFalse(list.IsTemplate());
        InspectionList template = db.getInspectionListById(list.GetTemplateId());
        assertTrue(template.IsTemplate());
        assertEquals(template.GetTitle(), list.GetTitle());
        assertEquals(titles(template), titles(list));
        return template;
    }

    /**
     * Sections as "title:point count", for example "Contents:6", so that a dropped section or
     * point changes the list.
     */
    static List<String> titles(InspectionList list) {
        List<String> titles = new ArrayList<>();
        for (InspectionSection section : list.GetInspectionSections()) {
            titles.add(section.GetTitle() + ":" + section.GetInspectionPoints().size());
        }
        return titles;
    }
}
