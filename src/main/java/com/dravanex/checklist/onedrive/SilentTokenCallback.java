/*
 * Finishes the silent branch of AccountLoadCallback. A token received silently is stored in the
 * owning AuthManager's authResult and reported with the username. Any silent failure starts an
 * interactive token request, whose outcome passes through AuthManager.createAuthCallback to the
 * same AuthCallback. All shared state is reached through the owner's package-private fields.
 */
package com.dravanex.checklist.onedrive;

import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;

import app.resources.StringResources;

/**
 * Callback used for silent acquireToken calls.
 */
class SilentTokenCallback implements SilentAuthenticationCallback {

    final AccountLoadCallback owner;

    SilentTokenCallback(AccountLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(IAuthenticationResult authenticationResult) {
        owner.authManager.authResult = authenticationResult;

        if (owner.callback != null) {
            owner.callback.onSuccess(owner.authManager.activity.getResources().getString(StringResources.onedrive_signin_success),
                    authenticationResult.getAccount().getUsername(), true);
        }
    }

    @Override
    public void onError(MsalException exception) {
        // Falls back to an interactive token request
        owner.authManager.msalClient.acquireToken(owner.authManager.activity, new String[]{"user.read", "Files.ReadWrite.All"},
                owner.authManager.createAuthCallback(owner.callback));
    }
}
