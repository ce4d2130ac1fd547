package com.dravanex.checklist.helper;

/**
 * The account server's base URL and the preference keys of the stored tokens, as LicenseChecker
 * uses them. Copied once at class initialisation, like ApiUrls.
 */
public class AppConstants {
    public static String baseUrl = LicenseChecker.baseUrl;

    public static final String ACCESS_TOKEN_PREF_KEY = LicenseChecker.accessTokenPrefKey;
    public static final String TOKEN_TYPE_PREF_KEY = LicenseChecker.tokenTypePrefKey;
    public static final String REFRESH_TOKEN_PREF_KEY = "refresh_token";
}
