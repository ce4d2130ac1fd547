/*
 * Builds, once when the class loads, the help-settings endpoint URL by appending a fixed path to
 * the base URL taken from LicenseChecker.
 */
package com.dravanex.checklist.helper;

public class ApiUrls {
    public static String baseUrl = LicenseChecker.baseUrl;
    static String helpSettingsUrl;

    static {
        String loginUrl = baseUrl + "oauth/token";
        helpSettingsUrl = baseUrl + "api/v2/user-help-settings";
        String clientId = LicenseChecker.clientId;
        String clientSecret = LicenseChecker.clientSecret;
    }
}
