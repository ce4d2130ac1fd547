/*
 * Holds one license entry read from a JSON object: a name, a bundle id, flags for licensed, demo,
 * import/export and device-limit state, an optional device count, and an expiry date parsed from a
 * yyyy-MM-dd string. A license is valid only with a non-blank bundle id and a parsed expiry date,
 * and the expiry checks compare that date with the current time. UserLicenses builds one instance
 * per entry of its JSON array and keeps only the valid ones.
 */
package com.dravanex.checklist.helper;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class License {

    private static String keyAppPackage = "app_package";
    private static String keyLicensed = "licensed";
    private static String keyDemoLicense = "demo_license";
    private static String keyExportImportEnabled = "export_import_enabled";
    private static String keyMaxDevices = "max_devices";
    private static String keyMaxDevicesLimitReached = "max_devices_per_license_limit_reached";
    private static String keyExpiryDate = "expiry_date";

    private static String keyName = "name";

    private String name;

    private String bundleId;
    private boolean licensed;
    private boolean demoLicense;

    private boolean importExportEnabled;
    /**
     * Boxed, so it can hold null, which toString then prints as "null".
     */
    private Integer maxDevices;
    private boolean maxDevicesLimitReached;

    private Date expiryDate;

    public License(JSONObject json) {
        json.toString();

        this.name = JsonOptReader.optString(json, keyName);
        this.bundleId = JsonOptReader.optString(json, keyAppPackage);
        this.licensed = JsonOptReader.optBoolean(json, keyLicensed);

        this.demoLicense = JsonOptReader.optBoolean(json, keyDemoLicense);

        this.importExportEnabled = JsonOptReader.optBoolean(json, keyExportImportEnabled);
        this.maxDevices = JsonOptReader.optInteger(json, keyMaxDevices);
        this.maxDevicesLimitReached = JsonOptReader.optBoolean(json, keyMaxDevicesLimitReached);

        String expiryDateString = JsonOptReader.optString(json, keyExpiryDate);
        // The pattern has no time part, so the parsed date is midnight at the start of that day in
        // the default time zone. Only ParseException is caught; on that failure expiryDate stays
        // null and isValid returns false. Other exceptions reach the caller.
        SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.expiryDate = inDateFormat.parse(expiryDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the expiry falls before seven days from now, and this includes dates already past:
     * 3 days ahead gives true, 10 days ahead gives false, and yesterday gives true. A missing date
     * gives false.
     */
    public boolean isExpiringSoon() {
        return this.expiryDate != null &&
                // expiration date in the next 7 days
                new Date().getTime() + (days7 /*604800000*/) > this.expiryDate.getTime();
    }

    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604800000, which fits in an int before it is
     * widened to long.
     */
    private static final long days7 = 1000 * 60 * 60 * 24 * 7;

    public String getBundleId() {
        return bundleId;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getName() {
        return name;
    }

    public boolean isDemoLicense() {
        return demoLicense;
    }

    /**
     * The expiry must be strictly before now, and a parsed date is midnight, so a license dated
     * today counts as expired once that day has begun.
     */
    public boolean isExpired() {
        if (this.expiryDate != null) {
            Date today = new Date();
            if (this.expiryDate.getTime() < today.getTime()) {
                return true;
            }
        }
        return false;
    }

    public boolean isImportExportEnabled() {
        return importExportEnabled;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public boolean isMaxDevicesLimitReached() {
        return maxDevicesLimitReached;
    }

    /**
     * UserLicenses uses this to filter entries, so a license with a blank bundle id or an expiry
     * string that did not parse is dropped there.
     */
    public boolean isValid() {
        if (StringUtils.isBlank(this.bundleId)) {
            return false;
        }
        if (this.expiryDate == null) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "License: " + this.name +
                " - bundleId " + this.bundleId +
                " - isLicensed " + this.licensed +
                " - isDemoLicense " + this.demoLicense +
                " - isImportExportEnabled " + this.importExportEnabled +
                " - maximalNumberOfDevices " + this.maxDevices +
                " - maximalNumberOfDevicesLimitReached " + this.maxDevicesLimitReached +
                " - expirationDate " + this.expiryDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Looks up a string resource named after the bundle id with dots turned into underscores, so
     * a.b.c looks for a_b_c. If none exists, underscores turn back into dots, and an id that
     * already held underscores comes back with dots in their place: a.b_c returns a.b.c.
     */
    public String getLocalizedBundleName(Activity activity) {
        String result = this.bundleId;
        while (result.contains(".")) {
            result = result.replace(".", "_");
        }

        int nameResourceId = activity.getResources().getIdentifier(result, "string", activity.getPackageName());
        if (nameResourceId != 0) {
            result = activity.getResources().getString(nameResourceId);
        } else {
            while (result.contains("_")) {
                result = result.replace("_", ".");
            }
        }
        return result;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    /**
     * Empty instance meant to be filled through the setters; expiryDate starts null, so isValid is
     * false until the expiry date and the bundle id are set.
     */
    public License() {
    }
}
