/*
 * Covers the on-screen help layer and the video manuals. The help layer must show on a screen's
 * first opening and stay away on later openings. It must come back from the help menu, and show on
 * every opening once the support screen's setting is on; back hides it without leaving the screen.
 * The manuals screen opens from the drawer and from the help menu, and its quick-manual entry
 * hands the manual's link to a view intent.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ExtrasScreens.dialog;
import static com.dravanex.checklist.jobs.ExtrasScreens.later;
import static com.dravanex.checklist.jobs.ExtrasScreens.open;
import static com.dravanex.checklist.jobs.ExtrasScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.ManualActivity;
import com.dravanex.checklist.activities.SupportActivity;
import com.dravanex.checklist.data.Setting;
import com.google.android.material.navigation.NavigationView;

import app.resources.StringResources;
import app.resources.ViewIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J47 on-screen help, J48 video manuals. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasHelpTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /**
     * Only a visible layer that holds at least one child counts as help shown; later(300) runs
     * before the check.
     */
    private static boolean helpShown(Inspections_ListActivity screen) throws Exception {
        later(300);
        ViewGroup layer = screen.findViewById(ViewIds.overscreen_help_layer);
        return layer.getVisibility() == View.VISIBLE && layer.getChildCount() > 0;
    }

    /**
     * Builds a new opening of the list screen directly, so each call counts as a later opening of
     * the same screen.
     */
    private static Inspections_ListActivity list() throws Exception {
        return Robolectric.buildActivity(Inspections_ListActivity.class).setup().get();
    }

    @Test
    public void onScreenHelpOncePerScreenFromTheMenuAndAlwaysWithTheSetting() throws Exception {
        Inspections_ListActivity first = open(Inspections_ListActivity.class);
        assertTrue("shown on the first opening", helpShown(first));
        // This setting marks that the help was shown once on this screen, which keeps the next
        // opening without it.
        assertTrue(first.getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_PRUEFUNGEN));
        first.onBackPressed();
        assertEquals("back hides the help, the screen stays", View.GONE, first.findViewById(ViewIds.overscreen_help_layer).getVisibility());
        assertFalse(first.isFinishing());

        Inspections_ListActivity second = list();
        assertFalse("once per screen", helpShown(second));
        shadowOf(second).clickMenuItem(ViewIds.menu_help);
        tap(dialog(), second.getString(StringResources.hilfe_onscreen));
        assertTrue("from the help menu", helpShown(second));

        // The support screen's toggle switches the help setting on, after which a new opening
        // shows the help despite the once-only mark.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        support.findViewById(ViewIds.overscreen_help).performClick();
        assertTrue(support.getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean());
        assertTrue("always with the setting on", helpShown(list()));
    }

    @Test
    public void videoManualsFromTheDrawerAndTheHelpMenu() throws Exception {
        SupportActivity support = open(SupportActivity.class);
        NavigationView drawer = support.findViewById(ViewIds.navigation_view);
        drawer.getMenu().performIdentifierAction(ViewIds.drawer_administration_manual, 0);
        // The drawer's start is kept so that the manual screen can be built from that very intent
        // further down.
        Intent started = shadowOf(support).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), started.getComponent().getClassName());

        Inspections_ListActivity list = list();
        later(300);
        shadowOf(list).clickMenuItem(ViewIds.menu_help);
        tap(dialog(), list.getString(StringResources.hilfe_tutorials));
        assertEquals(ManualActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, started).setup().get();
        tap(manual.getWindow().getDecorView(), manual.getString(StringResources.manual_yt_quick_manual));
        // The quick-manual entry opens its link with ACTION_VIEW.
        Intent video = shadowOf(manual).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(manual.getString(StringResources.manual_yt_android_quick_manual_link), video.getDataString());
    }
}
