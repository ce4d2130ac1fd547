/*
 * Builds the pricing page address with campaign tracking parameters, taking the page itself from a
 * string resource.
 */
package com.dravanex.checklist.helper;

import android.app.Activity;

import app.resources.StringResources;

public class PricingUrlBuilder {

    public static String buildPricingUrl(Activity activity, String activityOrListTypeIdentificator) {
        String urlParams = "";

        try {
            String packageName = activity.getPackageName();
            // Takes the last segment of the package name, so a.b.pro gives pro; with no dot,
            // lastIndexOf returns -1 and the whole name is used.
            String suffix = packageName.substring(packageName.lastIndexOf(".") + 1, packageName.length());
            // The referrer value repeats the same pairs with = and & percent-encoded as %3D and
            // %26, so they stay inside one parameter. If anything throws, urlParams stays empty
            // and the bare page is returned.
            urlParams = "?utm_source=android_app" +
                    "&utm_medium=" + activityOrListTypeIdentificator.toLowerCase() +
                    "&utm_content=" + suffix +
                    "&referrer=utm_source%3Dandroid_app%26utm_medium%3D" + activityOrListTypeIdentificator.toLowerCase() + "%26utm_content%3D" + suffix + "%26utm_campaign%3Din_app_promo";
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pricingPage = activity.getResources().getString(StringResources.pricing_url);
        // Fixed default page, used when the resource is blank.
        if (StringUtils.isBlank(pricingPage)) { pricingPage = "https://www.vendor.example/en/pricing"; }

        return pricingPage + urlParams;
    }
}
