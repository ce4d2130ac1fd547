/*
 * Sends the user to a way of extending a license. On the web platform it opens the pricing page in
 * a browser, tagged with the source constant's name. Otherwise it opens an email chooser addressed
 * to the license address from string resources. The email body ends in app, version, OS and device
 * details, including the UUID that DeviceInfo keeps in preferences.
 */
package com.dravanex.checklist.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.resources.StringResources;

public class LicenseContactHelper {

    /**
     * Names where the request came from; name() becomes the utm_medium value after
     * PricingUrlBuilder lowercases it, so renaming a constant changes the tracked value.
     */
    public enum LicenseSource {
        PROFILE,
        LICENSE_EXPIRED_ON_LOGIN,
        LICENSE_EXPIRES_SOON,
        INSPECTION_LIST,
        INSPECTION_LIST_SEARCH,
    }

    public static void openLicenseContact(Activity activity, LicenseSource source) {
        if (PlatformUtils.isWebPlatform(activity)) {
            String pricingUrl = PricingUrlBuilder.buildPricingUrl(activity, source.name());

            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pricingUrl)));

        } else{
            // These defaults stay in the signature when the package lookup fails.
            int versionCode = 1;
            String versionName = "1";
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String licenseEmail = activity.getResources().getString(StringResources.license_email);
            String extendLicenseText = activity.getResources().getString(StringResources.extend_license);
            String extendLicenseMail = activity.getResources().getString(StringResources.extend_license_mail);

            // ACTION_SENDTO with a mailto URI offers only apps that handle mailto; fromParts puts
            // the address in as the scheme-specific part and encodes it.
            Intent emailIntent =
                    new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", licenseEmail,
                            null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, extendLicenseText);
            // new DeviceInfo(activity) reads the stored device UUID, or on first use derives one
            // and commits it to preferences before the text is built.
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    extendLicenseMail +

                            // email signature
                            "\n\n" +
                            "\n\n" +
                            "\n" +
                            activity.getResources().getString(StringResources.email_footer) +
                            "\nApp: " + activity.getPackageName() + "" +
                            "\nVersionCode: " + versionCode + "" +
                            "\nVersionName: " + versionName + "" +
                            "\nAndroid " + Build.VERSION.SDK_INT + "" +
                            "\nDevice: " + Build.BRAND + ", " + Build.MANUFACTURER + ", " + Build.MODEL + ", " + new DeviceInfo(activity).getDeviceUuid().toString());
            activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(StringResources.email_senden)));
        }
    }
}
