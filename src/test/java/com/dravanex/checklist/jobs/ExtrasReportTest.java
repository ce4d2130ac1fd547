/*
 * Robolectric tests of the review prompt with its feedback dialog, crash-log upload and the
 * analytics switch. Each test checks stored preferences and the request bodies the local account
 * server received. A test opens a signed-in screen through ExtrasScreens and drives ReviewPrompter
 * or taps views. It then polls with waitFor until background uploads reach the server endpoints.
 * FreshProcess.reset runs after every test, so static app state does not carry into the next one.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ExtrasScreens.open;
import static com.dravanex.checklist.jobs.ExtrasScreens.ownServer;
import static com.dravanex.checklist.jobs.ExtrasScreens.received;
import static com.dravanex.checklist.jobs.ExtrasScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import java.io.File;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.dravanex.checklist.R;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.ProfileActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.stubs.AccountServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.review.ReviewPrompter;

import app.resources.StringResources;
import app.resources.ViewIds;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J50 review prompt, J51 feedback, log and crash reporting, J52 analytics opt-out; ReviewPrompter's gates. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasReportTest {

    /**
     * Runs after each test so that singletons, flags and running tasks left by this test do not
     * leak into the next.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /**
     * The L suffix makes the arithmetic long: 182 * DAY is 15,724,800,000 ms, which would overflow
     * an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Returns null when no fragment has the tag, which is how the tests detect that a prompt was
     * not shown.
     */
    private static DialogFragment shown(Inspections_ListActivity screen, String tag) throws Exception {
        // Settles first so that a dialog shown by queued work is committed before the lookup.
        Screens.settle();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void reviewPromptAfterTheTenthReportLeadsToFeedback() throws Exception {
        ownServer();
        Inspections_ListActivity screen = open(Inspections_ListActivity.class);
        // Nine calls, reports 1 to 9; the tenth call below is the first that shows the prompt.
        for (int report = 1; report < 10; report++) {
            ReviewPrompter.maybeShowReviewDialog(screen);
        }
        assertNull("not before the plan's limit", shown(screen, "native_review_first_useful_dialog"));
        ReviewPrompter.maybeShowReviewDialog(screen);
        DialogFragment review = shown(screen, "native_review_first_useful_dialog");
        assertNotNull(review);
        // Showing the prompt advances the plan, here to plan 2.
        assertEquals("next plan", 2, PreferenceUtils.getPlanType(screen));

        // Picking option2 stores the next ask date in PREF23 and opens the feedback dialog.
        review.getView().findViewById(R.id.option2).performClick();
        // Milliseconds from now until the stored date; the one-day tolerance absorbs the time the
        // test itself takes.
        long deadline = PreferenceUtils.getPrefDate(screen, "PREF23", null).getTime() - System.currentTimeMillis();
        assertTrue("asked again in half a year", Math.abs(deadline - 182 * DAY) < DAY);
        DialogFragment feedback = shown(screen, "native_review_feedback_dialog");
        LinearLayout options = feedback.getView().findViewById(ViewIds.nativereview_feedback_dialog_checkboxes_wrapper);
        ((CheckBox) ExtrasScreens.find(options, "More templates")).setChecked(true);
        ((CheckBox) ExtrasScreens.find(options, "Easier to use")).setChecked(true);
        ((EditText) feedback.getView().findViewById(ViewIds.nativereview_feedback_dialog_feedback_edittext)).setText("PDF in colour");
        feedback.getView().findViewById(ViewIds.nativereview_feedback_dialog_send_button).performClick();
        assertEquals(screen.getString(StringResources.nativereview_feedback_thanks), ShadowToast.getTextOfLatestToast());
        // Polls until each of the four substrings appears in exactly one logged body.
        waitFor("the rating and the feedback on the server", () -> received("api/v2/log", "i_dont_like_it") == 1
                && received("api/v2/log", "\"native_review_feedback\":\"PDF in colour\"") == 1
                && received("api/v2/log", "more_templates") == 1 && received("api/v2/log", "easier_usage") == 1);
    }

    @Test
    public void reviewPromptGatesOnPaidLicenceDeadlineAndPlanLimitThenPlaysReviewFlow() throws Exception {
        ownServer();
        Inspections_ListActivity screen = open(Inspections_ListActivity.class);
        String paid = PreferenceUtils.getPrefString(screen, "PREF24", null);
        // Stores the same JSON with demo_license switched to true; the original string is restored
        // below.
        PreferenceUtils.setPrefString(screen, "PREF24", paid.replace("\"demo_license\":false", "\"demo_license\":true"));
        ReviewPrompter.maybeShowReviewDialog(screen);
        assertEquals("demo licence: not counted", 0, PreferenceUtils.getCounter(screen));
        PreferenceUtils.setPrefString(screen, "PREF24", paid);
        // A past date in PREF8 counts as expired, so the call leaves the counter at 0.
        PreferenceUtils.setPrefString(screen, "PREF8", "2000-01-01");
        ReviewPrompter.maybeShowReviewDialog(screen);
        assertEquals("expired: not counted", 0, PreferenceUtils.getCounter(screen));
        PreferenceUtils.setPrefString(screen, "PREF8", null);
        // A deadline one day ahead also blocks counting.
        PreferenceUtils.setDeadline(screen, new Date(System.currentTimeMillis() + DAY));
        ReviewPrompter.maybeShowReviewDialog(screen);
        assertEquals("before the deadline: not counted", 0, PreferenceUtils.getCounter(screen));

        // Deadline one second past, plan 3, counter 18: the next call counts to 19. Plan 3 asks at
        // 20, so the call after that shows the prompt, resets the counter to 0 and moves to plan
        // 1.
        PreferenceUtils.setDeadline(screen, new Date(System.currentTimeMillis() - 1000));
        PreferenceUtils.setPrefInt(screen, "PREF21", 3);
        PreferenceUtils.setPrefInt(screen, "PREF22", 18);
        ReviewPrompter.maybeShowReviewDialog(screen);
        assertEquals(19, PreferenceUtils.getCounter(screen));
        assertNull("plan 3 asks at 20", shown(screen, "native_review_first_useful_dialog"));
        ReviewPrompter.maybeShowReviewDialog(screen);
        DialogFragment review = shown(screen, "native_review_first_useful_dialog");
        assertNotNull(review);
        assertEquals(0, PreferenceUtils.getCounter(screen));
        assertEquals("plan 3 is followed by plan 1", 1, PreferenceUtils.getPlanType(screen));

        review.getView().findViewById(R.id.option1).performClick();
        // Play's review library (the real one) answers on this host without the Play Store with its error code,
        // which the completion listener reports.
        waitFor("the Play review flow requested and answered", () -> received("api/v2/log", "work_gets_easier") == 1
                && received("api/v2/log", "\"native_review_write_review\":\"request_review_inapp\"") == 1
                && received("api/v2/log", "\"native_review_write_review\":\"request_review_inapp_review_error_-1\"") == 1);
    }

    @Test
    public void crashStoredWhileTheServerIsDownIsSentAtTheNextStart() throws Exception {
        ownServer();
        open(Inspections_ListActivity.class);
        waitFor("the page view on the server", () -> received("api/v2/log", "\"page_viewed\":\"Inspections_ListActivity\"") == 1);
        // The server is stopped so that the crash cannot be uploaded and has to be stored in a
        // file.
        AccountServer.stop();
        // The exception escapes the thread uncaught, so the app's crash handling writes the
        // _CRASH.log file.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("inspection lost");
        });
        worker.start();
        // join waits for the thread to die so that the crash handling has started before polling.
        worker.join();
        File logs = new File(InspectionFiles.getLogsDir());
        waitFor("the crash stored in the logs folder", () -> logs.list((dir, name) -> name.endsWith("_CRASH.log")).length > 0);

        // A new first start restarts the local servers; the stored crash may go to either
        // endpoint, so the two counts are summed.
        ExtrasScreens.firstStart();
        // The logs folder must end up empty, so the crash file is deleted after it is sent.
        waitFor("the stored crash sent and its file gone", () -> received("api/v2/log", "inspection lost")
                + received("api/v2/log-bulk", "inspection lost") > 0 && logs.list().length == 0);
    }

    @Test
    public void analyticsOptOutAndInFromTheProfile() throws Exception {
        ExtrasScreens.firstStart();
        // The profile screen is built after firstStart has signed in, so the account email is
        // available as the user id.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Screens.settle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(profile);
        assertEquals("the account mirrored as user id", Session.EMAIL, analytics.userId);
        CheckBox box = profile.findViewById(ViewIds.google_analytics);
        assertTrue("on by default", box.isChecked());
        // Each click flips both the stored GOOGLE_ANALYTICS setting and analytics collection; the
        // second click restores both.
        box.performClick();
        assertFalse(profile.getSettings().getSetting(Setting.SettingType.GOOGLE_ANALYTICS).GetValue_AsBoolean());
        assertFalse(analytics.collectionEnabled);
        box.performClick();
        assertTrue(profile.getSettings().getSetting(Setting.SettingType.GOOGLE_ANALYTICS).GetValue_AsBoolean());
        assertTrue(analytics.collectionEnabled);
    }
}
