package com.dravanex.checklist.jobs;

import static com.dravanex.checklist.jobs.ChecklistScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.ParcelUuid;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import app.resources.ViewIds;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J24: an inspection item found by its code, typed, scanned or read from an NFC tag. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistFindByCodeTest {

    @Test
    public void findsAnItemByTextQrCodeAndNfcTag() throws Exception {
        DatabaseHelper db = start();
        InspectionList small = list("small");
        small.SetCode("BOX-7");
        db.saveInspectionList(small, false);
        InspectionList large = list("large");                   // its template carries the same code
        Inspections_ListActivity screen = open(Inspections_ListActivity.class, new Bundle());

        searchBy(screen, ViewIds.search_by_text);
        EditText search = dialog().findViewById(ViewIds.search_text);
        search.setText("box-7");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        tap(dialog(), "BOX-7");
        assertOpens(screen, small);

        allowCamera();
        searchBy(screen, ViewIds.search_by_scan_code_id);
        scan(screen, "BOX-8");
        assertEquals("No item found for this code. BOX-8", ShadowToast.getTextOfLatestToast());
        searchBy(screen, ViewIds.search_by_scan_code_id);
        scan(screen, "BOX-7");
        assertOpens(screen, small);

        nfcOn();
        searchBy(screen, ViewIds.search_by_nfc_tag_id);
        tag(large.GetCode());
        tap(dialog(), large.GetCode() + " - ");
        assertOpens(screen, large);

        Inspection_Activity inspection = open(Inspection_Activity.class, extras(small.TryGetCorrespondingInspection()));
        ((ViewPager) inspection.findViewById(ViewIds.pager)).setCurrentItem(1);
        settle();
        shadowOf(inspection).clickMenuItem(ViewIds.menu_find_inspectionitem);
        scan(inspection, "BOX-7");
        Intent next = shadowOf(inspection).getNextStartedActivity();
        assertEquals(InspectionList_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(small.GetId(), ((ParcelUuid) next.getParcelableExtra("inspectionlist_id")).getUuid());
    }

    static void searchBy(Inspections_ListActivity screen, int button) throws Exception {
        shadowOf(screen).clickMenuItem(ViewIds.menu_find_inspectionitem);
        settle();
        dialog().findViewById(button).performClick();
        settle();
    }

    /** The inspection screen opened on the list's inspection, told to open the list. */
    static void assertOpens(BaseActivity screen, InspectionList list) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Inspection_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(list.TryGetCorrespondingInspection().GetId(), ((ParcelUuid) next.getParcelableExtra("inspection_id")).getUuid());
        assertEquals(list.GetId(), ((ParcelUuid) next.getParcelableExtra("inspectionlist_id")).getUuid());
    }
}
