/*
 * Robolectric tests of logging in, each starting the app from its launcher intent through
 * AccountScreens and asserting on the text of the latest shown dialog. A correct password gets
 * through the credential check, but the AccountServer stub grants no licence, so every login here
 * ends refused: the flag in PreferenceUtils stays off, no activity is started and the tour stays
 * open. The expired-licence test swaps the static LicenseChecker.baseUrl for a server of its own
 * and restores it in a finally block, because later tests read the same static field.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.LoginActivity;
import com.dravanex.checklist.activities.LoginRegisterActivity;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.helper.LicenseChecker;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.stubs.AccountServer;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import app.resources.StringResources;
import app.resources.ViewIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J5 login against the local account server: it knows registered accounts and refuses wrong
 * passwords, but grants no licence, so a right login ends refused with "no licence found".
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * JUnit runs this after every test, failing ones included, so the reset happens even when an
     * assertion throws.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /**
     * Used both to register the stub account and as the correct login, so the two must match.
     */
    private static final String PASSWORD = "secret-pw-1";

    @Test
    public void loginDialogRefusesAWrongPasswordAndThenTheMissingLicence() throws Exception {
        TourActivity tour = AccountScreens.launch();
        AccountServer.addAccount("dialog@example.org", PASSWORD);

        // openLogin moves the pager to item 3, clicks the view whose text is start_app and returns
        // the dialog that is then showing.
        Dialog login = AccountScreens.openLogin(tour);
        ((TextView) login.findViewById(ViewIds.email)).setText("dialog@example.org");
        ((TextView) login.findViewById(ViewIds.password)).setText("wrong-password");
        // click settles after performClick, so the server's answer and its refusal dialog already
        // exist when the next line reads them.
        AccountScreens.click(((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE));
        // text(null) returns "", so if no dialog is showing, contains fails here instead of
        // throwing.
        assertTrue(AccountScreens.text(AccountScreens.shownDialog()).contains(tour.getString(StringResources.license_invalid_credentials)));
        // Dismissed so that shownDialog, which returns the latest dialog only while it is showing,
        // finds the new login dialog and not this refusal.
        AccountScreens.shownDialog().dismiss();

        login = AccountScreens.openLogin(tour);
        // The address typed before the refusal is shown again when the dialog reopens.
        assertEquals("dialog@example.org", ((TextView) login.findViewById(ViewIds.email)).getText().toString());
        ((TextView) login.findViewById(ViewIds.password)).setText(PASSWORD);
        AccountScreens.click(((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AccountScreens.text(AccountScreens.shownDialog()).contains(tour.getString(StringResources.license_not_found)));
        assertFalse(PreferenceUtils.isFlagEnabled(tour));
        assertNull(shadowOf(tour).getNextStartedActivity());
        assertFalse(tour.isFinishing());
    }

    @Test
    public void anExpiredLicenceIsRefusedAndItsDialogOffersTheExtension() throws Exception {
        TourActivity tour = AccountScreens.launch();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer expired = AccountScreens.expiredLicenceServer(tour.getPackageName());
        // Saved so the finally block can put back the account server's address.
        String accountServer = LicenseChecker.baseUrl;
        LicenseChecker.baseUrl = "http://127.0.0.1:" + expired.getAddress().getPort() + "/";
        // The finally block restores the URL and stops the server even when an assertion fails.
        try {
            Dialog login = AccountScreens.openLogin(tour);
            ((TextView) login.findViewById(ViewIds.email)).setText("old@example.org");
            ((TextView) login.findViewById(ViewIds.password)).setText(PASSWORD);
            // The expired server accepts any password and answers with one licence for this
            // package whose expiry date is long past.
            AccountScreens.click(((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE));
            AlertDialog refusal = (AlertDialog) AccountScreens.shownDialog();
            assertTrue(AccountScreens.text(refusal).contains(tour.getString(StringResources.license_expired)));
            assertFalse(PreferenceUtils.isFlagEnabled(tour));
            // The neutral button of the expiry refusal is the one that opens the extension page.
            AccountScreens.click(refusal.getButton(DialogInterface.BUTTON_NEUTRAL));
            assertTrue(shadowOf(tour).getNextStartedActivity().getDataString().contains("utm_medium=license_expired_on_login"));
        } finally {
            LicenseChecker.baseUrl = accountServer;
            expired.stop(0);
        }
    }

    @Test
    public void loginScreenChecksThePasswordLengthThenAsksTheServer() throws Exception {
        // Launched only for its start-up work; the screens under test are built directly
        // afterwards.
        AccountScreens.launch();
        AccountServer.addAccount("screen@example.org", PASSWORD);
        Activity choice = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        AccountScreens.click(choice.findViewById(ViewIds.loginBtn));
        // startNext builds whichever activity the choice screen started last, from that same
        // intent.
        LoginActivity login = (LoginActivity) AccountScreens.startNext(choice);

        ((TextView) login.findViewById(ViewIds.email)).setText("screen@example.org");
        ((TextView) login.findViewById(ViewIds.password)).setText("short");
        // "short" is refused on the device: the error goes on the wrapper and no request is made,
        // so no dialog appears.
        AccountScreens.click(login.findViewById(ViewIds.loginBtn));
        TextInputLayout passwordWrapper = login.findViewById(ViewIds.passwordWrapper);
        assertEquals(login.getString(StringResources.wrong_password_length), String.valueOf(passwordWrapper.getError()));
        assertNull(AccountScreens.shownDialog());

        ((TextView) login.findViewById(ViewIds.password)).setText(PASSWORD);
        AccountScreens.click(login.findViewById(ViewIds.loginBtn));
        assertTrue(AccountScreens.text(AccountScreens.shownDialog()).contains(login.getString(StringResources.license_not_found)));
        assertFalse(PreferenceUtils.isFlagEnabled(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void silentReloginAtStartEndsRefusedAndShowsTheTour() throws Exception {
        // Launch, sign in, then launch again, so that the second start sees a signed-in state and
        // tries the silent re-login.
        AccountScreens.launch();
        Session.signIn(RuntimeEnvironment.getApplication());
        TourActivity tour = AccountScreens.launch();

        // no stored refresh token: the re-login is refused, the login state is cleared and the tour stays
        assertTrue(AccountScreens.text(AccountScreens.shownDialog()).contains(tour.getString(StringResources.request_credentials)));
        assertFalse(PreferenceUtils.isFlagEnabled(tour));
        assertNull(PreferenceUtils.getPrefString(tour, "PREF24", null));
        assertNull(shadowOf(tour).getNextStartedActivity());
        // Four pages, the last of which is item 3 used by openLogin.
        assertEquals(4, ((ViewPager) tour.findViewById(ViewIds.pager)).getAdapter().getCount());
    }
}
