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
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.CaptureActivityAnyOrientation;
import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.NfcActivity;
import com.dravanex.checklist.data.InspectionItem;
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

/** J49 sitemap, J53 NFC reading (a field's menu, the inspection list's code search, NfcActivity), J54 QR/barcode scanning (the same). */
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
        // a tap on the inspection expands it into its items; an item opens its screen; a second tap collapses
        tapRow(tree, "Sample Ltd, North plant, Occupational safety");
        assertTrue("the expanded tree shows its item rows", ((ViewGroup) tree.findViewById(ViewIds.recycler_view)).getChildCount() > 1);
        assertEquals("no loader runs in the sitemap", View.GONE, tree.findViewById(ViewIds.loading_hint).getVisibility());
        tapRow(tree, "FAB-L - First-aid box, large (DIN 13169)");
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(InspectionItem_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("FAB-002", InspectionItem.DecodeFrom(opened.getExtras(), screen.getAssessmentDb()).GetCode());
        tapRow(tree, "Sample Ltd, North plant, Occupational safety");
        assertNull(find(tree, "FAB-L - First-aid box, large (DIN 13169)"));
    }

    /** Taps the sitemap row showing the text, then lays out the dialog's window as a frame does. */
    private static void tapRow(View tree, String text) throws Exception {
        ExtrasScreens.tap(tree, text);
        tree.measure(View.MeasureSpec.makeMeasureSpec(tree.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tree.getHeight(), View.MeasureSpec.EXACTLY));
        tree.layout(tree.getLeft(), tree.getTop(), tree.getRight(), tree.getBottom());
    }

    @Test
    public void nfcReaderFromTheInspectionListSearchItsRecordsAndTagsTheSystemDispatches() throws Exception {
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

        // the tag's records: a lost tag, an unsupported or blank record leave the dialog reading; a URI or text is searched
        ExtrasScreens.nfcTag(null, false);
        assertEquals("NFC read error", ShadowToast.getTextOfLatestToast());
        ExtrasScreens.nfcTag(new NdefMessage(NdefRecord.createMime("text/plain", "BOX-1".getBytes("UTF-8"))), true);
        assertEquals("Unsupported NFC type", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        ExtrasScreens.nfcTag(new NdefMessage(NdefRecord.createTextRecord("en", " ")), true);
        assertEquals("a blank text: nothing", toasts, ShadowToast.shownToastCount());
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("nfc_dialog"));

        ExtrasScreens.nfcTag(new NdefMessage(NdefRecord.createUri("https://example.com/box/7")), true);
        ExtrasScreens.waitFor("the URI searched", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(
                list.getString(StringResources.search_from_code_scanner_no_item_found) + " https://example.com/box/7"));

        searchBy(list, ViewIds.search_by_nfc_tag_id);
        byte[] text = "BOX-16".getBytes("UTF-16");
        byte[] payload = new byte[3 + text.length];
        payload[0] = (byte) (0x80 | 2);   // UTF-16, language "en"
        payload[1] = 'e';
        payload[2] = 'n';
        System.arraycopy(text, 0, payload, 3, text.length);
        ExtrasScreens.nfcTag(new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload)), true);
        ExtrasScreens.waitFor("the UTF-16 text searched", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(
                list.getString(StringResources.search_from_code_scanner_no_item_found) + " BOX-16"));
    }

    /** The sample inspection's code field. */
    private static EditText code(Inspection_Activity screen) {
        return (EditText) find(screen.getWindow().getDecorView(), "SI-001");
    }

    private static String savedCode(Inspection_Activity screen) {
        return screen.getDb().getInspections().get(0).GetCode();
    }

    @Test
    public void nfcTagIntoTheFieldFromItsMenu() throws Exception {
        Inspection_Activity screen = sampleInspection();
        nfc(true, true);
        EditText code = code(screen);
        ExtrasScreens.fieldMenu(screen, "SI-001", ViewIds.nfc_scannen);
        ExtrasScreens.nfcTag(null, true);
        assertEquals("a blank tag: told so, the dialog reads on", "The NFC tag is empty.", ShadowToast.getTextOfLatestToast());
        ExtrasScreens.nfcTag(new NdefMessage(NdefRecord.createTextRecord("en", "BOX-9")), true);
        assertEquals("appended to the field", "SI-001BOX-9", code.getText().toString());
        assertEquals("SI-001BOX-9", savedCode(screen));
    }

    @Test
    public void qrCodeIntoTheFieldFromItsMenu() throws Exception {
        Inspection_Activity screen = sampleInspection();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditText code = code(screen);
        ExtrasScreens.fieldMenu(screen, "SI-001", ViewIds.qrcode_scannen);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityAnyOrientation.class.getName(), capture.getComponent().getClassName());
        shadowOf(screen).receiveResult(capture, Activity.RESULT_CANCELED, null);
        Screens.settle();
        assertEquals("cancelled: unchanged", "SI-001", code.getText().toString());

        ExtrasScreens.fieldMenu(screen, "SI-001", ViewIds.qrcode_scannen);
        capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BOX\u0007-42"));
        Screens.settle();
        assertEquals(screen.getString(StringResources.invalid_char_in_scanned_code), ShadowToast.getTextOfLatestToast());
        assertEquals("the invalid character dropped, the code replaces the field", "BOX-42", code.getText().toString());
        assertEquals("BOX-42", savedCode(screen));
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
