/*
 * Stand-in for MSAL (com.microsoft.identity.client:msal), a sign-in service that no registry here
 * serves. A plain sign-in stand-in: it signs in one local account and hands out a token for the
 * local Graph replacement; it talks to no server. Only the members the app calls are here.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.microsoft.identity.client.exception.MsalException;

/**
 * The signed-in state is kept in the app's own preferences (like MSAL's token cache), so it
 * survives a new client and a restart. Signing in needs no input: it signs in the one local
 * account, whose name and token are the system properties "checklist.msal.username" and
 * "checklist.msal.token" (defaults below).
 */
public class SingleAccountPublicClientApplication extends PublicClientApplication implements ISingleAccountPublicClientApplication {

    static final String DEFAULT_USERNAME = "onedrive.user@localhost";
    static final String DEFAULT_TOKEN = "local-graph-token";
    private static final String PREFS = "msal_standin";
    private static final String KEY_ACCOUNT = "account";

    private final SharedPreferences prefs;

    SingleAccountPublicClientApplication(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static final class Account implements IAccount {
        private final String username;

        Account(String username) {
            this.username = username;
        }

        @Override
        public String getUsername() {
            return username;
        }
    }

    private static final class Result implements IAuthenticationResult {
        private final IAccount account;
        private final String token;

        Result(IAccount account, String token) {
            this.account = account;
            this.token = token;
        }

        @Override
        public String getAccessToken() {
            return token;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }

    private IAccount currentAccount() {
        String name = prefs.getString(KEY_ACCOUNT, null);
        return name == null ? null : new Account(name);
    }

    private IAuthenticationResult signInLocalAccount() {
        String name = System.getProperty("checklist.msal.username", DEFAULT_USERNAME);
        prefs.edit().putString(KEY_ACCOUNT, name).commit();
        return new Result(new Account(name), System.getProperty("checklist.msal.token", DEFAULT_TOKEN));
    }

    @Override
    public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
        final IAccount account = currentAccount();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onAccountLoaded(account);
            }
        });
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
        if (currentAccount() != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new MsalException("invalid_parameter", "An account is already signed in."));
                }
            });
            return;
        }
        final IAuthenticationResult result = signInLocalAccount();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, final AuthenticationCallback callback) {
        final IAuthenticationResult result = signInLocalAccount();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, String authority, final SilentAuthenticationCallback callback) {
        final IAccount account = currentAccount();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onError(new MsalException("no_account_found", "No account is signed in."));
                } else {
                    callback.onSuccess(new Result(account, System.getProperty("checklist.msal.token", DEFAULT_TOKEN)));
                }
            }
        });
    }

    @Override
    public void signOut(final SignOutCallback callback) {
        prefs.edit().remove(KEY_ACCOUNT).commit();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSignOut();
            }
        });
    }
}
