/*
 * Robolectric tests of ProfileActivity, reached the way a user would: launch, sign in through
 * Session for this package and OTHER_APP, open the inspections list, choose the drawer's profile
 * item and build the activity it started. Each test calls openProfile, so every test starts from
 * its own sign-in. The tests cover the user and licence rows shown, the sign-in page behind
 * show_profile, extending a licence (a pricing page, or a mail when the installer is the Play
 * Store) and logout, which clears the stored login and starts the tour again.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.ProfileActivity;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.stubs.AccountServer;
import com.google.android.material.navigation.NavigationView;

import app.resources.StringResources;
import app.resources.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J8 profile and licences, J9 extend licence, J10 logout: ProfileActivity from the drawer, behind the login gate. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /**
     * A second package, so the profile lists two licence rows.
     */
    private static final String OTHER_APP = "com.solretec.workequipment";

    /** Signed in (test code), the inspections list, then the drawer's "profile and licences". */
    private ProfileActivity openProfile() throws Exception {
        TourActivity tour = AccountScreens.launch();
        Session.signIn(tour, tour.getPackageName(), OTHER_APP);
        Activity list = Robolectric.buildActivity(Inspections_ListActivity.class).setup().get();
        // Settles the list's start-up work before the drawer is used.
        Screens.settle();
        NavigationView drawer = list.findViewById(ViewIds.navigation_view);
        // Fires the drawer item's action directly, without opening the drawer.
        drawer.getMenu().performIdentifierAction(ViewIds.drawer_administration_profile_licenses, 0);
        return (ProfileActivity) AccountScreens.startNext(list);
    }

    @Test
    public void profileShowsTheUserAndEachLicence() throws Exception {
        ProfileActivity profile = openProfile();
        assertFalse(profile.isFinishing());
        assertEquals(Session.EMAIL, ((TextView) profile.findViewById(ViewIds.email)).getText().toString());
        assertEquals("Inspector", ((TextView) profile.findViewById(ViewIds.name)).getText().toString());
        // one row per licence, by localized bundle name: name, licence name and expiry date
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        // The expected expiry is computed from today with the same pattern, one year ahead, so the
        // comparison does not depend on the day the test runs.
        String until = "Test licence - " + new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(expiry.getTime()) + "\n";
        // The whole text must match: the other app's row, labelled by its string resource, comes
        // first, then this package's name; each is followed by the same expiry line.
        assertEquals(profile.getString(com.dravanex.checklist.R.string.com_solretec_workequipment) + "\n" + until + profile.getPackageName() + "\n" + until,
                AccountScreens.text(profile.findViewById(ViewIds.licenses_wrapper)));
    }

    @Test
    public void showProfileOpensTheSignInPageThatShowsTheAccount() throws Exception {
        ProfileActivity profile = openProfile();
        // Registered after opening the profile, before the page's form is posted.
        AccountServer.addAccount(Session.EMAIL, "inspector-pw-1");
        AccountScreens.click(profile.findViewById(ViewIds.show_profile));
        Dialog web = AccountScreens.shownDialog();
        assertTrue(AccountScreens.webPage(web, null).contains("<form"));
        // A wrong password is posted first; the page must not show the account.
        assertFalse(AccountScreens.webPage(web, "username=inspector%40example.org&password=wrong").contains(Session.EMAIL));
        String page = AccountScreens.webPage(web, "username=inspector%40example.org&password=inspector-pw-1");
        assertTrue(page.contains("E-mail: " + Session.EMAIL) && page.contains("no licence"));
    }

    @Test
    public void extendLicenceOpensThePricingPageOrTheLicenceMail() throws Exception {
        ProfileActivity profile = openProfile();
        AccountScreens.click(profile.findViewById(ViewIds.extend_license));
        // With no installer set, the button opens the pricing page with utm parameters.
        Intent pricing = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pricing.getAction());
        assertTrue(pricing.getDataString().startsWith(profile.getString(StringResources.pricing_url) + "?utm_source=android_app&utm_medium=profile"));

        // installed from the Play Store: the licence e-mail instead
        profile.getPackageManager().setInstallerPackageName(profile.getPackageName(), "com.android.vending");
        AccountScreens.click(profile.findViewById(ViewIds.extend_license));
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(profile.getString(StringResources.license_email), mail.getData().getSchemeSpecificPart());
        // The mail text names this app's package.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App: " + profile.getPackageName()));
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheTourAgain() throws Exception {
        ProfileActivity profile = openProfile();
        AccountScreens.click(profile.findViewById(ViewIds.logout));
        assertFalse(PreferenceUtils.isFlagEnabled(profile));
        // Both stored preference strings must be gone after logout.
        assertEquals(null, PreferenceUtils.getPrefString(profile, "PREF4", null));
        assertEquals(null, PreferenceUtils.getPrefString(profile, "PREF24", null));
        assertEquals(profile.getString(StringResources.logged_out), ShadowToast.getTextOfLatestToast());

        TourActivity tour = (TourActivity) AccountScreens.startNext(profile);
        // The default is true, so false here means the logout intent set the extra to false.
        assertFalse(tour.getIntent().getBooleanExtra("skip_if_already_seen", true));
        assertFalse(tour.isFinishing());
        // The pager shows the tour's first page title again.
        assertTrue(AccountScreens.text(tour.findViewById(ViewIds.pager)).contains(tour.getString(StringResources.tour1_title)));
    }
}
