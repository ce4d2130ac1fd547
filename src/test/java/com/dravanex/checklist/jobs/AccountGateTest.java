/*
 * Opens screens one at a time and reports whether each one finishes. The first test opens screens
 * without a session, and the second after Session.signIn. FreshProcess.reset runs after each test,
 * so the stored login state does not carry over.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.ImportActivity;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.LoginActivity;
import com.dravanex.checklist.activities.ProfileActivity;
import com.dravanex.checklist.activities.RegistrationActivity;
import com.dravanex.checklist.activities.TourActivity;

import app.resources.StringResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The BaseActivity.onResume gate: screens behind the login close when not signed in, login screens close when signed in. */
@RunWith(RobolectricTestRunner.class)
public class AccountGateTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /**
     * Runs the full start-up lifecycle, waits for background work, then reads isFinishing(), which
     * is true once the gate has called finish().
     */
    private static boolean closes(Class<? extends Activity> screen) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Screens.settle();
        return activity.isFinishing();
    }

    @Test
    public void notSignedInOnlyTheTourAndTheLoginScreensStayOpen() throws Exception {
        // The tour is launched first, and its context is used for the toast text and for signing
        // in.
        TourActivity tour = AccountScreens.launch();
        assertFalse(tour.isFinishing());
        assertFalse(closes(LoginActivity.class));
        assertFalse(closes(RegistrationActivity.class));
        assertTrue(closes(Inspections_ListActivity.class));
        assertTrue(closes(ProfileActivity.class));
        assertTrue(closes(ImportActivity.class));
        // The last screen closed while signed out is ImportActivity, so the latest toast is the
        // message about a failed import without a login.
        assertEquals(tour.getString(StringResources.import_failed_not_loggedin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInTheLoginScreensCloseAndTheOthersStay() throws Exception {
        TourActivity tour = AccountScreens.launch();
        // Signing in only writes preferences; the gate reads them on each onResume, so every
        // screen opened after this sees the session.
        Session.signIn(tour);
        assertTrue(closes(LoginActivity.class));
        assertTrue(closes(RegistrationActivity.class));
        // No toast check here, because the screens that stay open show nothing of the gate.
        assertFalse(closes(Inspections_ListActivity.class));
        assertFalse(closes(ProfileActivity.class));
    }
}
