package com.dravanex.checklist.jobs;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanex.checklist.LocalServers;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.resources.ViewIds;

import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.Inspection_Activity;
import com.dravanex.checklist.data.InspectionList;
import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the Templates and Media job tests: the first start, the sign-in, finding views. */
final class MediaScreens {

    private MediaScreens() {
    }

    /** First start (imports the first-run content), then signed in as Session does. */
    static DatabaseHelper start() throws Exception {
        LocalServers.start();
        Robolectric.buildActivity(TourActivity.class).setup();
        Screens.settle();
        Application app = RuntimeEnvironment.getApplication();
        Session.signIn(app);
        return DatabaseHelper.getInstance(app);
    }

    /** The user templates whose ids are not among {@code before} (the database outlives a test in one JVM). */
    static List<InspectionList> newUserTemplates(DatabaseHelper db, List<InspectionList> before) {
        List<InspectionList> added = new ArrayList<>();
        for (InspectionList l : db.getTemplateListsFiltered(true)) {
            boolean old = false;
            for (InspectionList b : before) {
                old |= b.GetId().equals(l.GetId());
            }
            if (!old) {
                added.add(l);
            }
        }
        return added;
    }

    /** An inspection saved the way the add button saves one. */
    static com.dravanex.checklist.data.Inspection inspection(DatabaseHelper db, String name, String code) throws Exception {
        com.dravanex.checklist.data.Inspection inspection = new com.dravanex.checklist.data.Inspection();
        inspection.SetDbVersion(23);
        inspection.InitializeDefaultContent(com.dravanex.checklist.activities.base.BaseActivity.getInstance());
        inspection.SetName(name);
        inspection.SetCode(code);
        db.saveInspection(inspection);
        return inspection;
    }

    /** The sample inspection's screen (first-run content). */
    static Inspection_Activity openInspection(DatabaseHelper db) throws Exception {
        Bundle extras = new Bundle();
        db.getInspections().get(0).EncodeInto(extras);
        Inspection_Activity screen = Robolectric.buildActivity(Inspection_Activity.class, new Intent().putExtras(extras)).setup().get();
        Screens.settle();
        return screen;
    }

    /** Inspection -> items tab -> the item's checklist "FAB-L" -> the point with the given question. */
    static InspectionPoint_Activity openPoint(DatabaseHelper db, String question) throws Exception {
        Inspection_Activity inspection = openInspection(db);
        ((TabLayout) inspection.findViewById(ViewIds.tab_layout)).getTabAt(1).select();
        Screens.settle();
        row(text(inspection.findViewById(ViewIds.pager), "FAB-L - First-aid box, large (DIN 13169)")).performClick();
        Activity list = follow(inspection);
        row(text(list.getWindow().getDecorView(), question)).performClick();
        return (InspectionPoint_Activity) follow(list);
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    static Activity follow(Activity from) throws Exception {
        Screens.settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Screens.settle();
        return started;
    }

    /** Answers a camera intent the way a camera app does: writes a w x h JPEG to its EXTRA_OUTPUT. */
    static void answerCamera(Activity screen, Intent camera, int w, int h) throws Exception {
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // written through the provider's descriptor (closing the ParcelFileDescriptor needs java.io opened to Robolectric)
        try (OutputStream stream = new FileOutputStream(screen.getContentResolver().openFileDescriptor(out, "w").getFileDescriptor())) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Screens.settle();
    }

    /** The first visible TextView whose text is {@code text} (or ends with "..." + the rest), or null. */
    static TextView text(View root, String text) {
        for (View v : all(root, TextView.class)) {
            String shown = ((TextView) v).getText().toString();
            if (text.startsWith("...") ? shown.endsWith(text.substring(3)) : text.equals(shown)) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Every visible view of the type below root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                collect(((ViewGroup) v).getChildAt(k), type, found);
            }
        }
    }

    /** The row view (direct child of its RecyclerView) that holds the given view. */
    static View row(View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
