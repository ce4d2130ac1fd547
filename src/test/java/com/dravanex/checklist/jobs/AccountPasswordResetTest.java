/*
 * Robolectric tests of three ways to ask for a password-reset mail: the pwReset link of
 * LoginActivity, PasswordResetActivity and the forgot-password link of the login dialog. On the
 * two native screens an empty or malformed address is caught on the device first, then a valid one
 * is sent, and the test checks the bodies AccountServer recorded for api/v2/password/reset, where
 * the @ is form-encoded as %40. The web link is checked through AccountScreens.webPage, which
 * fetches the web view's last URL as a GET when the form is null and as a POST otherwise.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.LoginActivity;
import com.dravanex.checklist.activities.PasswordResetActivity;
import com.dravanex.checklist.stubs.AccountServer;
import com.google.android.material.textfield.TextInputLayout;

import app.resources.StringResources;
import app.resources.ViewIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7 password reset: the e-mail dialog (from the login screen) and PasswordResetActivity ask the server to send the mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordResetTest {

    /**
     * JUnit runs this after every test, failing ones included.
     */
    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void resetDialogFromTheLoginScreenChecksTheAddressAndAsksTheServer() throws Exception {
        AccountScreens.launch();
        AccountServer.addAccount("forgot@example.org", "forgot-pw-1");
        // Built directly; the launch above is only needed for its local servers.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountScreens.click(login.findViewById(ViewIds.pwReset));

        Dialog ask = AccountScreens.shownDialog();
        // The dialog's input field, read later for its error text and typed into.
        EditText address = ask.findViewById(R.id.value);
        // An empty address gets the please_fill error and the dialog stays open, as the next lines
        // check.
        AccountScreens.click(((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(login.getString(StringResources.please_fill), String.valueOf(address.getError()));
        assertTrue(ask.isShowing());

        address.setText("forgot@example.org");
        AccountScreens.click(((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AccountScreens.text(AccountScreens.shownDialog()).contains(login.getString(StringResources.password_reset_successful_message)));
        // The body is form-encoded, so the address is matched with %40 in place of @.
        assertTrue(AccountServer.received("api/v2/password/reset").stream().anyMatch(body -> body.contains("forgot%40example.org")));
    }

    @Test
    public void resetScreenChecksTheAddressAndHandsItToTheResetDialog() throws Exception {
        AccountScreens.launch();
        AccountServer.addAccount("screen-reset@example.org", "reset-pw-1");
        Activity screen = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        TextView email = screen.findViewById(ViewIds.email);
        // An address with no domain gets wrong_email_format on the wrapper before any dialog
        // opens.
        email.setText("screen-reset@");
        AccountScreens.click(screen.findViewById(ViewIds.resetBtn));
        assertEquals(screen.getString(StringResources.wrong_email_format), String.valueOf(((TextInputLayout) screen.findViewById(ViewIds.emailWrapper)).getError()));

        email.setText("screen-reset@example.org");
        AccountScreens.click(screen.findViewById(ViewIds.resetBtn));
        AlertDialog ask = (AlertDialog) AccountScreens.shownDialog();
        // The valid address is handed to the reset dialog already filled in, so one positive click
        // sends it.
        assertEquals("screen-reset@example.org", ((EditText) ask.findViewById(R.id.value)).getText().toString());
        AccountScreens.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AccountScreens.text(AccountScreens.shownDialog()).contains(screen.getString(StringResources.password_reset_successful_message)));
        assertTrue(AccountServer.received("api/v2/password/reset").stream().anyMatch(body -> body.contains("screen-reset%40example.org")));
    }

    @Test
    public void forgotPasswordLinkOfTheLoginDialogOpensAPageThatAsksTheServer() throws Exception {
        Dialog login = AccountScreens.openLogin(AccountScreens.launch());
        // Registered before any form is posted, so the page's server knows this address.
        AccountServer.addAccount("page-reset@example.org", "reset-pw-1");
        AccountScreens.click(login.findViewById(ViewIds.forgot_password));
        Dialog web = AccountScreens.shownDialog();
        assertTrue(AccountScreens.webPage(web, null).contains("<form"));
        // An unknown address is refused by the page, and the next post with the known one
        // succeeds.
        assertTrue(AccountScreens.webPage(web, "email=nobody%40example.org").contains("The selected email is invalid."));
        assertTrue(AccountScreens.webPage(web, "email=page-reset%40example.org").contains("We have emailed your password reset link."));
        // Unlike the native paths, the whole recorded body must equal this form string.
        assertTrue(AccountServer.received("api/v2/password/reset").contains("email=page-reset%40example.org"));
    }
}
