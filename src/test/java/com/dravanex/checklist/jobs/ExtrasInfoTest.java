/*
 * Covers the screens around the checklists: the language switch with its template import and
 * restart, the imprint and contact pages, and the support mail and website. It also covers the
 * storage info, the printable manual, and the developer screen's generators and delete test. Each
 * test opens its screen alone, except the language and developer tests, which first run
 * ExtrasScreens.firstStart. The run helper taps a developer button, waits for its progress dialog
 * to close and then looks for the result text on the screen.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static com.dravanex.checklist.jobs.ExtrasScreens.dialog;
import static com.dravanex.checklist.jobs.ExtrasScreens.find;
import static com.dravanex.checklist.jobs.ExtrasScreens.later;
import static com.dravanex.checklist.jobs.ExtrasScreens.open;
import static com.dravanex.checklist.jobs.ExtrasScreens.popupItem;
import static com.dravanex.checklist.jobs.ExtrasScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.activities.ImprintActivity;
import com.dravanex.checklist.activities.IntroductionActivity;
import com.dravanex.checklist.activities.LanguageActivity;
import com.dravanex.checklist.activities.MediaActivity;
import com.dravanex.checklist.activities.SupportActivity;
import com.dravanex.checklist.activities.TestingActivity;
import com.dravanex.checklist.data.InspectionItem;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.StartUpChecks;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

import app.resources.StringResources;
import app.resources.ViewIds;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J55 language, J56 imprint, J57 support, J58 storage info, J59 introduction (printable manual), J60 developer screen. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasInfoTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /**
     * Counts the template lists whose language code equals the given one; each element is cast to
     * InspectionList before its language is read.
     */
    private static long templates(LanguageActivity screen, String language) {
        return screen.getDb().getTemplateLists().stream().filter(l -> language.equals(((InspectionList) l).GetLanguage())).count();
    }

    /**
     * The device runs with French resources, a language the app does not support, so the app must
     * start in English and hide the French choice.
     */
    @Test
    @Config(qualifiers = "fr")
    public void languageSwitchImportsTheTemplatesOfTheNewLanguageAndRestarts() throws Exception {
        ExtrasScreens.firstStart();
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        Screens.settle();
        assertEquals("en and de only", Arrays.asList("en", "de"), StartUpChecks.getSupportedLanguages());
        assertEquals("a French device starts in English", "en", screen.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
        assertEquals(View.GONE, screen.findViewById(ViewIds.radio_french).getVisibility());

        screen.findViewById(ViewIds.radio_deutsch).performClick();
        screen.findViewById(ViewIds.save).performClick();
        // Cancelling the confirmation keeps English, and the first start imported English
        // templates only.
        tap(dialog(), screen.getString(android.R.string.cancel));
        assertEquals("cancelled: unchanged", "en", screen.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
        assertEquals("the first start imported the English templates alone", 0, templates(screen, "de"));
        // Kept to show that importing the German templates leaves the English ones as they were.
        long english = templates(screen, "en");

        screen.findViewById(ViewIds.save).performClick();
        tap(dialog(), screen.getString(StringResources.fortfahren));
        // Continuing imports the German templates and restarts, and waitFor polls until the screen
        // is finishing.
        ExtrasScreens.waitFor("the restart", screen::isFinishing);
        assertEquals("de", screen.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
        assertEquals("the three German templates of the assets imported", 3, templates(screen, "de"));
        assertEquals(english, templates(screen, "en"));
        // The restart intent carries language_changed, and a language screen built from it shows
        // the changed-language message.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("language_changed", false));
        Robolectric.buildActivity(LanguageActivity.class, restart).setup();
        assertNotNull(find(dialog(), screen.getString(StringResources.language_changed_message)));
    }

    @Test
    public void imprintWithContactPageAndLibraryLicences() throws Exception {
        ImprintActivity screen = open(ImprintActivity.class);
        WebView page = screen.findViewById(ViewIds.webview);
        // The page loads the imprint address first, and the overflow menu then switches the same
        // WebView to the contact address.
        assertEquals(screen.getString(StringResources.imprint_url), shadowOf(page).getLastLoadedUrl());
        shadowOf(screen).clickMenuItem(ViewIds.overflow);
        popupItem(ViewIds.contact);
        assertEquals(screen.getString(StringResources.contact_url), shadowOf(page).getLastLoadedUrl());
        shadowOf(screen).clickMenuItem(ViewIds.overflow);
        popupItem(ViewIds.libraries);
        assertNotNull(find(dialog(), screen.getString(StringResources.impressum_library_licenses)));
    }

    @Test
    public void supportMailAndWebsite() throws Exception {
        SupportActivity screen = open(SupportActivity.class);
        screen.findViewById(ViewIds.email).performClick();
        // The click starts a wrapper intent whose EXTRA_INTENT holds the mail intent, as a chooser
        // does; the recipient is the scheme-specific part of the mailto data.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals(screen.getString(StringResources.support_email), mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App: " + screen.getPackageName()));
        screen.findViewById(ViewIds.www).performClick();
        assertEquals("http://www.vendor.example", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void storageInfoShowsTheFolderAndItsSpace() throws Exception {
        MediaActivity screen = open(MediaActivity.class);
        assertEquals(InspectionFiles.getRootDir(), ((TextView) screen.findViewById(ViewIds.intern_speicherort)).getText().toString());
        String space = ((TextView) screen.findViewById(ViewIds.intern_freier_speicher)).getText().toString();
        // The free-space text must begin with its label and a space, and must hold a slash.
        assertTrue(space, space.startsWith(screen.getString(StringResources.freier_speicher) + " ") && space.contains("/"));
    }

    @Test
    public void introductionOpensThePrintableManual() throws Exception {
        IntroductionActivity screen = open(IntroductionActivity.class);
        shadowOf(screen).clickMenuItem(ViewIds.menu_drucken);
        // The print menu writes the manual as a PDF into the inspection root folder and opens it
        // in a viewer for that type.
        File manual = new File(InspectionFiles.getRootDir(), "checklist_anleitung.pdf");
        assertTrue(manual.length() > 0);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void developerScreenDuplicatesGeneratedInspectionsThenRunsTheDeleteTest() throws Exception {
        ExtrasScreens.firstStart();
        TestingActivity screen = Robolectric.buildActivity(TestingActivity.class).setup().get();
        long before = screen.getDb().countAllInspections();
        run(screen, ViewIds.duplicate_pruefungen, "Pruefung MATCH!");
        // Generation adds five inspections, and duplication then copies every inspection, older
        // ones included: with 3 before, there are 8 after generating and 16 at the end.
        assertEquals("5 generated, then each one duplicated", 2 * (before + 5), screen.getDb().countAllInspections());
        run(screen, ViewIds.delete_test, "Delete Test successful!");
        // the template copies are joined to the item the cache holds, so the delete test removes them too
        run(screen, ViewIds.prueflisten_vorlagen, "InspectionList: Duplicate from Vorlage");
        InspectionItem item = screen.getDb().getInspections().get(0).GetInspectionItems().get(0);
        // The first inspection's first item now holds one copy per template.
        assertEquals("a copy of each template", screen.getDb().countTemplates(), item.GetInspectionLists().size());
        run(screen, ViewIds.delete_test, "Delete Test successful!");
        // Clear database, pressed twice, leaves the answer lists and templates the generators need
        run(screen, ViewIds.clear_db, null);
        // Clear database is pressed a second time before the generators run again on what it left.
        run(screen, ViewIds.clear_db, null);
        run(screen, ViewIds.duplicate_pruefungen, "Pruefung MATCH!");
        run(screen, ViewIds.prueflisten_vorlagen, "InspectionList: Duplicate from Vorlage");
    }

    /** Taps the button, waits until its progress dialog has gone (the work has run by then) and looks for the result. */
    private static void run(TestingActivity screen, int button, String result) throws Exception {
        // The wait polls: each round calls later(100) and then checks whether
        // ExtrasScreens.dialog() gives null.
        screen.findViewById(button).performClick();
        ExtrasScreens.waitFor("the work of " + result, () -> {
            try {
                later(100);
                return dialog() == null;
            } catch (Exception e) {
                // Checked exceptions from the condition are rethrown unchecked, so the lambda can
                // stay a plain condition.
                throw new IllegalStateException(e);
            }
        });
        // A null result skips the check; the Clear database runs use this.
        if (result != null) {
            assertNotNull(result, find(screen.findViewById(ViewIds.layout), result));
        }
    }
}
