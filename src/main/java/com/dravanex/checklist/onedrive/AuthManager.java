/*
 * Holds the MSAL single-account client and the last authentication result for one Activity, and
 * turns MSAL's asynchronous callbacks into AuthCallback calls that carry localized messages. The
 * client is created on demand from a raw configuration resource by connect or signIn and kept in
 * msalClient; the other methods check it first and return early or report an error while it is
 * null. Sign-in runs through AccountLoadCallback and SilentTokenCallback, which write authResult
 * back into this object. isSignedIn and getAccessToken read that field, and sign-out or a failed
 * sign-in clears it. Results arrive only through the callbacks.
 */
package com.dravanex.checklist.onedrive;

import android.app.Activity;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import app.common.resources.RawResources;
import app.resources.StringResources;

/**
 * Authentication manager
 */
public class AuthManager {
    /**
     * Null until a create call succeeds; package-private so that AccountLoadCallback and
     * SilentTokenCallback can call it directly.
     */
    ISingleAccountPublicClientApplication msalClient;
    /**
     * Latest token result; a non-null value here is what isSignedIn treats as signed in. It is
     * cleared on sign-out, on sign-in failure and when no cached account is found.
     */
    IAuthenticationResult authResult;
    /**
     * Set by the account lookup in loadCurrentAccount, and cleared on sign-out or a failed
     * sign-in.
     */
    IAccount account;
    /**
     * Used to look up localized strings and as the parent of the interactive sign-in screen.
     */
    Activity activity;

    public AuthManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * MSAL requires a callback object that is invoked when a sign in completes.
     * This method creates that object and handles storing the resulting auth
     * token and notifying the given callback.
     */
    final AuthenticationCallback createAuthCallback(final AuthCallback callback) {
        // onSuccess stores the result before notifying, so isSignedIn already returns true inside
        // the caller's callback; the caller gets the account username as value.
        final AuthenticationCallback authCallback = new AuthenticationCallback() {
            @Override
            public void onSuccess(final IAuthenticationResult authenticationResult) {
                authResult = authenticationResult;

                if (callback != null) {
                    callback.onSuccess(activity.getResources().getString(StringResources.onedrive_signin_success),
                            authenticationResult.getAccount().getUsername(), true);
                }
            }

            @Override
            public void onError(final MsalException exception) {
                if (callback != null) {
                    callback.onError(activity.getResources().getString(StringResources.onedrive_signin_fail) + ": " + exception.toString());
                }
                // A failure clears both the token and the account so that isSignedIn turns false;
                // a cancel, below, leaves any earlier result in place.
                authResult = null;
                account = null;
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onError(activity.getResources().getString(StringResources.onedrive_signin_cancelled));
                }
            }
        };
        return authCallback;
    }

    /**
     * Looks up the cached account without prompting. A found account is reported as signed in with
     * its username; no account is reported as a successful sign-out with a null value and a false
     * flag. No token is fetched, so this path can clear authResult but never sets it.
     */
    private void loadCurrentAccount(final AuthCallback callback) {
        if (msalClient == null) {
            if (callback != null) {
                callback.onError("Application is not initialized. Call createClient first.");
            }
            return;
        }
        msalClient.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                account = activeAccount;
                if (activeAccount != null) {
                    if (callback != null) {
                        callback.onSuccess(activity.getResources().getString(StringResources.onedrive_signin_success), activeAccount.getUsername(), true);
                    }
                } else {
                    authResult = null;
                    if (callback != null) {
                        callback.onSuccess(activity.getResources().getString(StringResources.onedrive_signout_success), null, false);
                    }
                }
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {

            }

            @Override
            public void onError(MsalException exception) {
                if (callback != null) {
                    // Unlike the other paths, this passes on the raw exception text with no
                    // localized prefix.
                    callback.onError(exception.toString());
                }
            }
        });
    }


    /**
     * Hands the choice between silent and interactive sign-in to AccountLoadCallback, based on
     * whether MSAL has a cached account.
     */
    private void loadAccountAndSignIn(boolean interactive, final AuthCallback callback) {
        if (msalClient == null) {
            if (callback != null) {
                callback.onError(activity.getResources().getString(StringResources.onedrive_signin_application_not_initialized));
            }
            return;
        }

        msalClient.getCurrentAccountAsync(new AccountLoadCallback(this, callback));
    }

    /**
     * Needs both a client and a stored token result; an account found by loadCurrentAccount alone
     * does not count.
     */
    public boolean isSignedIn() {
        return (msalClient != null && authResult != null);
    }

    /**
     * Returns null instead of throwing when not signed in, so callers have to handle null.
     */
    public String getAccessToken() {
        if (!isSignedIn()) {
            return null;
        }
        return authResult.getAccessToken();
    }

    /**
     * Signs out the current authenticated user
     */
    public void signOut(final AuthCallback callback) {
        // Without a client there is nothing to sign out, and the callback is never called.
        if (msalClient == null) {
            return;
        }

        /* Load account and sign-out */
        final ISingleAccountPublicClientApplication.SignOutCallback signOutCallback = new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                authResult = null;
                account = null;
                if (callback != null) {
                    callback.onSuccess(activity.getResources().getString(StringResources.onedrive_signout_success), null, false);
                }
            }

            @Override
            public void onError(MsalException exception) {
                if (callback != null) {
                    callback.onError(activity.getResources().getString(StringResources.onedrive_signout_fail));
                }
            }
        };
        // With a token already held, sign-out runs at once. Otherwise the account is loaded first,
        // and sign-out is attempted whatever that load reports, errors included.
        if (isSignedIn()) {
            msalClient.signOut(signOutCallback);
        } else {
            loadCurrentAccount(new AuthCallback() {
                @Override
                public void onSuccess(String loadMessage, String name, boolean isSignedIn) {
                    msalClient.signOut(signOutCallback);
                }

                @Override
                public void onError(String errorMessage) {
                    msalClient.signOut(signOutCallback);
                }
            });
        }
    }

    /**
     * Unlike signIn, this only restores an existing session: it reports the cached account or the
     * signed-out state without prompting or fetching a token, creating the client first when
     * needed.
     */
    public void connect(final AuthCallback callback) {
        // Creates a single-account PublicClientApplication from the auth_config_single_account raw resource
        if (msalClient != null) {
            loadCurrentAccount(callback);
        } else {
            PublicClientApplication.createSingleAccountPublicClientApplication(activity,
                    RawResources.auth_config_single_account,
                    new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                        @Override
                        public void onCreated(ISingleAccountPublicClientApplication application) {
                            msalClient = application;
                            loadCurrentAccount(callback);
                        }

                        @Override
                        public void onError(MsalException exception) {
                            if (callback != null) {
                                // This message is fixed English text, unlike the localized one in
                                // createClientAndSignIn.
                                callback.onError("Failed to create client: " + exception.getMessage());
                            }
                            exception.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Always builds a new client and replaces any existing one, then goes on to the account lookup
     * once MSAL reports the client created.
     */
    void createClientAndSignIn(final boolean interactive, final AuthCallback callback) {
        // Creates a single-account PublicClientApplication from the auth_config_single_account raw resource
        PublicClientApplication.createSingleAccountPublicClientApplication(activity,
                RawResources.auth_config_single_account,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        msalClient = application;
                        loadAccountAndSignIn(interactive, callback);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        if (callback != null) {
                            callback.onError(activity.getResources().getString(StringResources.onedrive_signin_client_creation_fail) + ": " + exception.getMessage());
                        }
                        exception.printStackTrace();
                    }
                });
    }

    /**
     * Starts user sign-in, creating the client first if needed
     */
    public void signIn(final boolean interactive, final AuthCallback callback) {
        // Reuses an existing client, so the configuration is loaded only on the first sign-in.
        if (msalClient != null) {
            loadAccountAndSignIn(interactive, callback);
        } else {
            createClientAndSignIn(interactive, callback);
        }
    }
}
