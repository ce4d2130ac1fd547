/*
 * Decides how to get a token once MSAL reports the current account. With an account present, it
 * asks for a token silently and hands the outcome to SilentTokenCallback, which reaches back
 * through the authManager and callback fields. With no account, it starts an interactive sign-in
 * whose result goes to the callback that AuthManager builds.
 */
package com.dravanex.checklist.onedrive;

import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import app.resources.StringResources;

class AccountLoadCallback implements ISingleAccountPublicClientApplication.CurrentAccountCallback {

    final AuthManager authManager;
    final AuthCallback callback;

    AccountLoadCallback(AuthManager authManager, AuthCallback callback) {
        this.authManager = authManager;
        this.callback = callback;
    }

    @Override
    public void onAccountChanged(IAccount iAccount, IAccount iAccount1) {

    }

    @Override
    public void onAccountLoaded(IAccount activeAccount) {
        // The scopes here must match those in SilentTokenCallback's interactive fallback, so that
        // both paths yield a token for the same access.
        if (activeAccount != null) {
            authManager.msalClient.acquireTokenSilentAsync(new String[]{"user.read", "Files.ReadWrite.All"},
                    "https://login.microsoftonline.com/common", new SilentTokenCallback(this));
        } else {
            authManager.msalClient.signIn(authManager.activity, "", new String[]{"user.read", "Files.ReadWrite.All"},
                    authManager.createAuthCallback(callback));
        }
    }

    @Override
    public void onError(MsalException exception) {
        if (callback != null) {
            // A failed account lookup reaches the caller as an error with a localized prefix, and
            // no sign-in is attempted.
            callback.onError(authManager.activity.getResources().getString(StringResources.onedrive_signin_get_account_failed) + ": " + exception.toString());
        }
    }
}
