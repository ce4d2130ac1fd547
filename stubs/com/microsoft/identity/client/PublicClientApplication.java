/*
 * Stand-in for MSAL (com.microsoft.identity.client:msal), a sign-in service that no registry here
 * serves. A plain sign-in stand-in: it signs in one local account and hands out a token for the
 * local Graph replacement; it talks to no server. Only the members the app calls are here.
 */
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class PublicClientApplication implements IPublicClientApplication {

    /**
     * The config resource is not read: the stand-in has one local account and no authority to
     * reach. The listener is called on the main thread, as MSAL does.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            final ISingleAccountApplicationCreatedListener listener) {
        final SingleAccountPublicClientApplication application = new SingleAccountPublicClientApplication(context);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onCreated(application);
            }
        });
    }

    /** Runs at once on the main thread, otherwise posts to it. */
    static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
