package com.dravanex.checklist.helper;

import android.app.Activity;

public class PlatformUtils {

    private static final String PLAY_STORE_INSTALLER = "com.android.vending";

    /**
     * True when the app was not installed from the Play Store (web download, side-load), so the
     * licence can be bought on the web pricing page; a Play Store install gets the licence e-mail
     * instead.
     */
    public static boolean isWebPlatform(Activity activity) {
        String installer = null;
        try {
            installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !PLAY_STORE_INSTALLER.equals(installer);
    }
}
