package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ExtrasScreens.dialog;
import static com.dravanex.checklist.jobs.ExtrasScreens.find;
import static com.dravanex.checklist.jobs.ExtrasScreens.open;
import static com.dravanex.checklist.jobs.ExtrasScreens.popupItem;
import static com.dravanex.checklist.jobs.ExtrasScreens.sampleInspection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.CaptureActivityAnyOrientation;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.NfcActivity;
import com.dravanex.checklist.helper.NfcHelper;

import app.resources.StringResources;
import app.resources.ViewIds;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** J49 sitemap, J53 NFC reading (the inspection list's code search; NfcActivity), J54 QR/barcode scanning (the same search). */
@RunWith(RobolectricTestRunner.class)
public class ExtrasScanTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    static ShadowNfcAdapter nfc(boolean exists, boolean enabled) {
        ShadowNfcAdapter.setNfcHardwareExists(exists);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, exists);
        if (!exists) {
            return null;
        }
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        adapter.setEnabled(enabled);
        return adapter;
    }

    @Test
    public void sitemapShowsTheInspectionTree() throws Exception {
        Inspection_Activity screen = sampleInspection();
        shadowOf(screen).clickMenuItem(ViewIds.menu_sitemap);
        View tree = dialog();
        assertNotNull(find(tree, "Sample Ltd, North plant, Occupational safety"));
    }

    @Test
    public void nfcReaderFromTheInspectionListSearchAndTagsTheSystemDispatches() throws Exception {
        Inspections_ListActivity list = open(Inspections_ListActivity.class);
        NfcActivity dispatched = Robolectric.buildActivity(NfcActivity.class, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)).setup().get();
        assertNotNull("a tag the system dispatches: the hint", find(dialog(), dispatched.getString(StringResources.nfc_handle_message)));
        ExtrasScreens.tap(dialog(), dispatched.getString(android.R.string.ok));
        assertTrue(dispatched.isFinishing());

        nfc(false, false);
        searchBy(list, ViewIds.search_by_nfc_tag_id);
        assertEquals("Your phone does not support NFC.", ShadowToast.getTextOfLatestToast());

        ShadowNfcAdapter reader = nfc(true, true);
        searchBy(list, ViewIds.search_by_nfc_tag_id);
        assertTrue("reader mode while the NFC dialog shows", reader.isInReaderMode());
        assertTrue(NfcHelper.isNfcDialogShown());
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("nfc_dialog"));
        // a tag the system dispatches while the dialog reads is left to it
        assertTrue(Robolectric.buildActivity(NfcActivity.class, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)).create().get().isFinishing());
    }

    /** The list's overflow menu, "find inspection item", then the way to search. */
    private static void searchBy(Inspections_ListActivity list, int way) throws Exception {
        shadowOf(list).clickMenuItem(ViewIds.overflow);
        popupItem(ViewIds.menu_find_inspectionitem);
        ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog_inspection_item_search_options"))
                .getView().findViewById(way).performClick();
        Screens.settle();
    }

    @Test
    public void qrCodeSearchedFromTheInspectionListOnceTheCameraIsAllowed() throws Exception {
        Inspections_ListActivity list = open(Inspections_ListActivity.class);
        searchBy(list, ViewIds.search_by_scan_code_id);
        assertEquals("the camera permission asked", 61, shadowOf(list).getNextStartedActivityForResult().requestCode);
        assertNull("nothing scans without it", shadowOf(list).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        searchBy(list, ViewIds.search_by_scan_code_id);
        Intent capture = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityAnyOrientation.class.getName(), capture.getComponent().getClassName());
        shadowOf(list).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BOX-42"));
        ExtrasScreens.waitFor("the code searched", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(
                list.getString(StringResources.search_from_code_scanner_no_item_found) + " BOX-42"));
    }
}
