package com.dravanex.checklist.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanex.checklist.LocalServers;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.stubs.AccountServer;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.NfcHelper;
import com.dravanex.checklist.helper.StartUpChecks;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.database.SettingsDatabaseHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Test helper of the Extras tests (J47–J60): opens screens behind the login gate and taps what a user taps. */
final class ExtrasScreens {

    private ExtrasScreens() {
    }

    /** Signed in (test code alone), then the screen as Android starts it. */
    static <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        freshProcess();
        LocalServers.start();
        Session.signIn(RuntimeEnvironment.getApplication());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Screens.settle();
        return activity;
    }

    /** The first start (first-run content from the assets; the refused licence check signs out), then signed in. */
    static TourActivity firstStart() throws Exception {
        freshProcess();
        LocalServers.start();
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        Screens.settle();
        Session.signIn(RuntimeEnvironment.getApplication());
        return tour;
    }

    /**
     * Each test is a new app process: the app's static singletons (the open databases of an earlier test's
     * files, the cached root folder, the current screen, the NFC dialog flag, the
     * running tasks, the first-start flags) start empty as they do on a device.
     */
    static void freshProcess() throws Exception {
        for (Class<?> helper : new Class<?>[] {SettingsDatabaseHelper.class, DatabaseHelper.class}) {
            Object open = field(helper, "instance").get(null);
            if (open != null) {
                ((android.database.sqlite.SQLiteOpenHelper) open).close();
            }
        }
        awaitLeftoverWork();
        reset(SettingsDatabaseHelper.class, "instance", null);
        ((AtomicInteger) field(SettingsDatabaseHelper.class, "openCount").get(null)).set(0);
        reset(DatabaseHelper.class, "instance", null);
        ((AtomicInteger) field(DatabaseHelper.class, "usageCounter").get(null)).set(0);
        reset(InspectionFiles.class, "rootDirCache", null);
        reset(BaseActivity.class, "instance", null);
        reset(NfcHelper.class, "dialogShown", false);
        StartUpChecks.firstStart = true;
        StartUpChecks.versionChanged = false;
        // opened at once on this test's files, so that work an earlier test left behind can't open its own again
        SettingsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        RunnableAsyncTask.runningTasks.clear();
        ((Map<?, ?>) field(RunnableAsyncTask.class, "pendingActions").get(null)).clear();
    }

    /** An earlier test's background work (app code still on a thread's stack) ends before the next process starts. */
    private static void awaitLeftoverWork() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    String name = frame.getClassName();
                    busy |= thread.getKey() != Thread.currentThread() && (name.startsWith("app.")
                            || name.startsWith("com.dravanex.checklist.") && !name.startsWith("com.dravanex.checklist.stubs."));
                }
            }
            if (!busy) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void reset(Class<?> c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }

    /**
     * The local account server, owned by this test's sandbox so that received() and stop() reach it. A test
     * class of another Robolectric sandbox (another class loader) may have started it first; that one is
     * stopped through its own class (found by the loader of its dispatcher thread) and started again here.
     */
    static void ownServer() throws Exception {
        LocalServers.start();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            ClassLoader loader = t.getContextClassLoader();
            if (AccountServer.baseUrl() == null && t.getName().startsWith("HTTP-Dispatcher") && loader != null
                    && loader != AccountServer.class.getClassLoader()) {
                try {
                    Class<?> foreign = Class.forName(AccountServer.class.getName(), false, loader);
                    if (foreign.getMethod("baseUrl").invoke(null) != null) {
                        foreign.getMethod("stop").invoke(null);
                        LocalServers.start();
                    }
                } catch (ClassNotFoundException notASandbox) {
                    // another loader
                }
            }
        }
        if (AccountServer.baseUrl() == null) {
            throw new IllegalStateException("the local account server's port is taken");
        }
    }

    /** Waits (settling the main looper) until the background work made the condition true. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never happened: " + what);
            }
            Screens.settle();
        }
    }

    /** The bodies the local server got at the endpoint that contain the text. */
    static long received(String endpoint, String text) {
        return AccountServer.received(endpoint).stream().filter(b -> b.contains(text)).count();
    }

    /** After the first start: the sample inspection's screen, opened from its row in the inspection list. */
    static Inspection_Activity sampleInspection() throws Exception {
        TourActivity tour = firstStart();
        waitFor("the sample inspection imported", () -> tour.getDb().countAllInspections() > 0);
        Inspections_ListActivity list = Robolectric.buildActivity(Inspections_ListActivity.class).setup().get();
        Screens.settle();
        tap(list.getWindow().getDecorView(), "Sample Ltd, North plant, Occupational safety, Jane Doe");
        Inspection_Activity screen = Robolectric.buildActivity(Inspection_Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Screens.settle();
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // what was started up to here
        }
        return screen;
    }

    /** Picks the item of the popup menu a view's click opened. */
    static void popupItem(int id) throws Exception {
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        Screens.settle();
    }

    /** Taps the "..." of the field showing the text and picks the menu entry. */
    static void fieldMenu(Activity screen, String shown, int entry) throws Exception {
        View row = find(screen.getWindow().getDecorView(), shown);
        while (row.findViewById(app.resources.ViewIds.more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(app.resources.ViewIds.more).performClick();
        Screens.settle();
        popupItem(entry);
    }

    /**
     * Holds an NDEF tag to the reader the app enabled: the tag's service answers Ndef's calls with the
     * message (null: a blank tag), or reports the tag gone when it is not present.
     */
    static void nfcTag(NdefMessage message, boolean present) throws Exception {
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 256);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefRead": return message;
                        case "isPresent": return present;
                        case "isNdef": case "isTagUpToDate": return true;
                        case "connect": case "reconnect": case "getTimeout": case "getMaxTransceiveLength": return 0;
                        default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        Tag tag = new Tag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 1L, service);
        tag.setConnectedTechnology(TagTechnology.NDEF);   // Robolectric's connect() doesn't record the connection
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).dispatchTagDiscovered(tag);
        Screens.settle();
    }

    /** Lets the given time pass on the main looper (posted delays), then settles. */
    static void later(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Screens.settle();
    }

    /** The latest dialog's window while it shows. */
    static View dialog() throws Exception {
        Screens.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** Taps the visible view showing the text: an adapter row, or the nearest clickable view. */
    static void tap(View root, String text) throws Exception {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("not on screen: " + text);
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (c.isClickable()) {
                c.performClick();
                break;
            }
        }
        Screens.settle();
    }

    static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
