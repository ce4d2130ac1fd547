package com.dravanex.checklist.helper;

/**
 * The licence and account preferences; every member is PreferenceUtils'.
 */
public class LicenseHelper extends PreferenceUtils {
}
