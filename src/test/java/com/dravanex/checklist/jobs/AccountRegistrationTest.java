/*
 * Robolectric tests of account creation, on RegistrationActivity reached from
 * LoginRegisterActivity and on the web page opened from the login dialog. On the native form,
 * nothing is sent until the terms box is checked. After that the account is created, the login
 * that follows is refused for lack of a licence, and a second try with the same address shows the
 * registration error. On the web page the same form is posted twice: the first post creates the
 * account and the second is refused.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravanex.checklist.activities.LoginRegisterActivity;
import com.dravanex.checklist.activities.RegistrationActivity;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.stubs.AccountServer;

import app.resources.StringResources;
import app.resources.ViewIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6 registration: the account is created on the server, the login that follows is refused (no licence). */
@RunWith(RobolectricTestRunner.class)
public class AccountRegistrationTest {

    /**
     * JUnit runs this after every test, failing ones included.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void registrationNeedsTheTermsThenCreatesTheAccount() throws Exception {
        AccountScreens.launch();
        Activity choice = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        AccountScreens.click(choice.findViewById(ViewIds.registerBtn));
        // startNext builds the activity the choice screen started from its intent.
        RegistrationActivity form = (RegistrationActivity) AccountScreens.startNext(choice);

        ((RadioButton) form.findViewById(ViewIds.genderFemale)).setChecked(true);
        ((TextView) form.findViewById(ViewIds.firstname)).setText("Erika");
        ((TextView) form.findViewById(ViewIds.lastname)).setText("Muster");
        ((TextView) form.findViewById(ViewIds.email)).setText("erika@example.org");
        ((TextView) form.findViewById(ViewIds.phone)).setText("+49 30 123456");
        ((TextView) form.findViewById(ViewIds.password)).setText("erika-pw-1");
        // terms of use not accepted: nothing is sent
        AccountScreens.click(form.findViewById(ViewIds.registerBtn));
        // With the terms unchecked the server never receives the account.
        assertFalse(AccountServer.hasAccount("erika@example.org"));

        ((CheckBox) form.findViewById(ViewIds.termsOfUsageCheckbox)).setChecked(true);
        AccountScreens.click(form.findViewById(ViewIds.registerBtn));
        // The same click now creates the account, and the login that follows runs before the click
        // returns, since click settles.
        assertTrue(AccountServer.hasAccount("erika@example.org"));
        // the login with the new account reached the server, which grants no licence
        assertTrue(AccountScreens.text(AccountScreens.shownDialog()).contains(form.getString(StringResources.license_not_found)));
        assertFalse(PreferenceUtils.isFlagEnabled(form));
        // The refused login starts no activity and leaves the form open.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());

        // the same e-mail again: the server's refusal is shown
        AccountScreens.shownDialog().dismiss();
        AccountScreens.click(form.findViewById(ViewIds.registerBtn));
        // The address is now taken, so the server's refusal is shown under the registration error
        // title.
        assertTrue(AccountScreens.text(AccountScreens.shownDialog()).contains(form.getString(StringResources.registration_fehler_title)));
    }

    @Test
    public void registerLinkOfTheLoginDialogOpensAPageThatCreatesTheAccount() throws Exception {
        Dialog login = AccountScreens.openLogin(AccountScreens.launch());
        AccountScreens.click(login.findViewById(ViewIds.register));
        Dialog web = AccountScreens.shownDialog();
        // A GET without a form gives back the empty registration form.
        assertTrue(AccountScreens.webPage(web, null).contains("<form"));
        // Form-encoded body; the @ of the address is sent as %40.
        String form = "first_name=Web&last_name=Page&email=web-page%40example.org&password=web-pw-1&password_confirmation=web-pw-1";
        assertTrue(AccountScreens.webPage(web, form).contains("User registered."));
        assertTrue(AccountServer.hasAccount("web-page@example.org"));
        // Posting the same form again is refused because the address already exists.
        assertTrue(AccountScreens.webPage(web, form).contains("The email has already been taken."));
    }
}
