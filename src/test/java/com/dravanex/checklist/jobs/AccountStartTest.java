/*
 * Robolectric tests of what happens when the app starts for the first time: the application
 * object, crash reporting, analytics opt-in, and the content imported on first run. Each test
 * starts the app through AccountScreens.launch(), which returns the tour screen, and reads the
 * stored results through that screen's two databases. Counts are checked against the bundled
 * assets or against a second launch, so the tests do not depend on how much first-run content
 * ships.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.data.Inspection;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting.SettingType;
import com.dravanex.checklist.helper.CrashReporter;
import com.dravanex.checklist.helper.DeviceInfo;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.stubs.AccountServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solretec.firstaidboxes.ChecklistFirstAidBoxesApp;

import app.core.CheckListApp;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 app initialisation, J2 start-up checks and first-run content, J3 sample data. */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {

    @After
    public void freshProcess() throws Exception {
        // The first-run checks below only hold on a first start, so every test ends with this
        // reset and the next test's launch begins again from scratch.
        FreshProcess.reset();
    }

    @Test
    public void appInitialisesAnalyticsDeviceKeyAndCrashHandler() throws Exception {
        // Launching the first screen is what creates the application, so the instance checks that
        // follow only make sense after this call.
        AccountScreens.launch();
        CheckListApp app = (CheckListApp) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ChecklistFirstAidBoxesApp);
        assertSame(app, CheckListApp.getInstance());
        // The device key sent with crash reports must be the string form of the device UUID,
        // recorded as the custom key "deviceId".
        assertEquals(new DeviceInfo(app).getDeviceUuid().toString(), FirebaseCrashlytics.getInstance().customKeys.get("deviceId"));

        // an uncaught exception is reported to the log server and as an analytics event
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        // The handler is called directly, not reached by throwing, so the test thread keeps
        // running and can check what was reported.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("j1 crash"));
        // The report is sent from queued work, so it has to run before the received log bodies are
        // searched.
        Screens.settle();
        assertTrue(AccountServer.received("api/v2/log").stream().anyMatch(body -> body.contains("j1 crash")));
        // The same crash must also appear as an analytics event named "exception", whose "label"
        // parameter carries the message.
        assertTrue(FirebaseAnalytics.getInstance(app).events.stream().anyMatch(e -> "exception".equals(e.name)
                && e.params.getString("label").contains("j1 crash")));

        // the stored analytics preference decides collection when the process starts
        PreferenceUtils.setPrefBoolean(app, "pref_key_enable_analytics", false);
        // Calling onCreate again stands for a new process start, which is when the stored
        // preference is read; changing the preference alone is not enough.
        app.onCreate();
        assertFalse(FirebaseAnalytics.getInstance(app).collectionEnabled);
        PreferenceUtils.setPrefBoolean(app, "pref_key_enable_analytics", true);
        app.onCreate();
        assertTrue(FirebaseAnalytics.getInstance(app).collectionEnabled);
    }

    @Test
    public void firstStartImportsAnswerTypesTemplatesOfTheLanguageAndTextTemplates() throws Exception {
        TourActivity tour = AccountScreens.launch();
        // The language setting written on first start decides which templates were imported; the
        // test expects "en".
        String language = tour.getInspectionDb().getSetting(SettingType.LANGUAGE).GetValue();
        assertEquals("en", language);
        assertFalse(tour.getAssessmentDb().getAssessmentLists().isEmpty());
        assertFalse(tour.getAssessmentDb().getAssessments().isEmpty());
        assertFalse(tour.getAssessmentDb().getTextTemplates().isEmpty());
        // Counts the bundled template assets whose content declares English, for example 3 of 5
        // files, which must then give exactly 3 template lists.
        int templatesOfLanguage = 0;
        for (String file : tour.getAssets().list("vorlagen")) {
            if (new String(tour.getAssets().open("vorlagen/" + file).readAllBytes(), "UTF-8").contains("<language>en</language>")) {
                templatesOfLanguage++;
            }
        }
        assertEquals(templatesOfLanguage, tour.getAssessmentDb().getTemplateLists().size());
        for (InspectionList template : tour.getAssessmentDb().getTemplateLists()) {
            assertEquals(language, template.GetLanguage());
        }
        // The finished-import and started-before flags are what stop a later start from importing
        // again.
        assertTrue(tour.getInspectionDb().getSetting(SettingType.FINISHED_IMPORTING_INSPECTIONLISTTEMPLATES).GetValue_AsBoolean());
        assertTrue(tour.getInspectionDb().getSetting(SettingType.WAS_STARTED_BEFORE).GetValue_AsBoolean());
    }

    @Test
    public void firstStartImportsTheSampleInspectionsOnce() throws Exception {
        TourActivity tour = AccountScreens.launch();
        // Only inspections marked as samples are counted, so any other inspections would not
        // change the count.
        int samples = 0;
        for (Inspection inspection : tour.getAssessmentDb().getInspections()) {
            samples += inspection.IsSampleInspection() ? 1 : 0;
        }
        assertTrue(samples > 0);
        assertTrue(tour.getInspectionDb().getSetting(SettingType.FINISHED_IMPORTING_SAMPLE_INSPECTIONS).GetValue_AsBoolean());
        // The English sample archive is gone from the root directory once its inspections have
        // been imported.
        assertFalse(new File(InspectionFiles.getRootDir(), "muster_en.zip").exists());

        // the next start imports neither the samples nor the other first-run content again
        int texts = tour.getAssessmentDb().getTextTemplates().size();
        int templates = tour.getAssessmentDb().getTemplateLists().size();
        // A second tour screen built on the same databases stands for the next start.
        Robolectric.buildActivity(TourActivity.class).setup();
        Screens.settle();
        // The total number of inspections must still equal the sample count, so no sample was
        // imported a second time.
        assertEquals(samples, tour.getAssessmentDb().getInspections().size());
        assertEquals(texts, tour.getAssessmentDb().getTextTemplates().size());
        assertEquals(templates, tour.getAssessmentDb().getTemplateLists().size());
    }
}
