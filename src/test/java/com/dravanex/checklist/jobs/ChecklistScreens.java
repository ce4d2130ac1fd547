package com.dravanex.checklist.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.CheckListApp;
import app.view.rows.ItemAdapter;
import app.checklist.items.Row;

import com.dravanex.checklist.LocalServers;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.DbObject;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.google.zxing.integration.android.IntentIntegrator;


import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPopupMenu;

/** The checklist tests' own helper: the app started and signed in, its menus, dialogs, scans and NFC tags. */
final class ChecklistScreens {

    private ChecklistScreens() {
    }

    /** First run (TourActivity imports the content), signed in with a licence for the given packages. */
    static DatabaseHelper start(String... packages) throws Exception {
        LocalServers.start();
        // The app knows a test run only by Espresso on the class path; its answer grid otherwise re-sizes itself on
        // every layout pass (AssessmentViewHolder), which Robolectric's looper runs without end.
        Field testRun = CheckListApp.class.getDeclaredField("testRunFlag");
        testRun.setAccessible(true);
        testRun.set(null, new AtomicBoolean(true));
        Robolectric.buildActivity(TourActivity.class).setup();
        settle();
        Session.signIn(RuntimeEnvironment.getApplication(), packages);
        return db();
    }

    static void settle() throws InterruptedException {
        Screens.settle();
    }

    static DatabaseHelper db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> screen, Bundle extras) throws Exception {
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras))
                .setup().get();
        settle();
        return activity;
    }

    static Bundle extras(Inspection inspection) {
        Bundle b = new Bundle();
        inspection.EncodeInto(b);
        return b;
    }

    static Bundle extras(InspectionList list) {
        Bundle b = new Bundle();
        list.EncodeInto(b);
        return b;
    }

    /** The first non-template list whose title contains the text. */
    static InspectionList list(String title) {
        for (InspectionList l : db().getNonTemplateLists()) {
            if (l.GetTitle().contains(title)) {
                return db().getInspectionListById(l.GetId());
            }
        }
        throw new AssertionError("no list " + title);
    }

    /** Taps an entry of the popup menu on top, through the popup's own listener. */
    static void popup(int itemId) throws InterruptedException {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        if (item == null || !item.isVisible()) {
            throw new AssertionError("no menu entry " + itemId);
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        settle();
    }

    static boolean offered(int itemId) {
        MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId);
        return item != null && item.isVisible();
    }

    /** The dialog on top: the last one shown that still shows. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Taps the view (or its nearest clickable parent) that shows the text, in the root's tree. */
    static void tap(View root, String text) throws InterruptedException {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown()
                && ((TextView) v).getText().toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static void tap(Dialog dialog, String text) throws InterruptedException {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** The shown row of the index-th row of the class in the screen's list, scrolled into view. */
    static View row(RecyclerView rows, Class<?> type, int index) throws InterruptedException {
        List<Row> items = ((ItemAdapter) rows.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (type.isInstance(items.get(i)) && index-- == 0) {
                rows.scrollToPosition(i);
                rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
                rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
                return rows.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + type.getSimpleName());
    }

    /** Picks the entry that shows the text in the grid or list of the dialog on top. */
    static void pick(String text) throws InterruptedException {
        View v = find(dialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no entry " + text);
        }
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Picks the entry of the list in the dialog on top that holds the object with the id. */
    static void pick(UUID id) throws InterruptedException {
        AdapterView<?> list = (AdapterView<?>) find(dialog().getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < list.getCount(); i++) {
            Object entry = list.getItemAtPosition(i);
            if (entry instanceof DbObject && id.equals(((DbObject) entry).GetId())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The camera's answer to the scan the app started: zxing's result extras back to the screen. */
    static void scan(BaseActivity activity, String code) throws InterruptedException {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().endsWith("CaptureActivityAnyOrientation")) {
            throw new AssertionError("no scan started: " + started);
        }
        Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        settle();
    }

    static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A device with NFC switched on. */
    static void nfcOn() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    /** Holds an NDEF tag with one text record to the reader the app enabled. */
    static void tag(String text) throws Exception {
        ExtrasScreens.nfcTag(new NdefMessage(NdefRecord.createTextRecord("en", text)), true);
    }

    static int scanRequest() {
        return IntentIntegrator.REQUEST_CODE;
    }
}
