/*
 * Parses a user's license response into the user name and id, the raw JSON text, and a list of
 * License objects built from the licenses array. Only valid entries are kept, and only if their
 * bundle id is not one of three excluded ids. An entry that fails to parse is skipped without
 * failing the whole object. The query methods then scan that filtered list.
 */
package com.dravanex.checklist.helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class UserLicenses {

    private static String keyUserName = "user_name";
    private static String keyUserId = "user_id";
    private static String keyLicenses = "licenses";

    private String rawJson;
    public String getRawJson() { return rawJson; }

    private String userName;
    private List<License> licenses;

    public List<License> getLicenses() {
        return licenses;
    }

    /**
     * Checks only the licensed flag, so licensed entries that have expired are included;
     * hasActiveLicense adds the expiry check.
     */
    public List<License> getLicensedLicenses() {
        List<License> result = new ArrayList<>();
        for (License license : licenses) {
            if (license.isLicensed()) {
                result.add(license);
            }
        }
        return result;
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Throws JSONException when the text is not a JSON object; failures in single license entries
     * are caught by the other constructor.
     */
    public UserLicenses(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public boolean hasMaxDevicesLimitReached() {
        for (License license : this.licenses) {
            if (license.isMaxDevicesLimitReached()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasActiveLicense() {
        for (License license : this.licenses) {
            if (license.isLicensed() && !license.isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-checks each entry because License setters can change the bundle id or expiry after
     * parsing; right after construction, this is true whenever the list is non-empty.
     */
    public boolean hasValidLicense() {
        for (License license : this.licenses) {
            if (license.isValid()) {
                return true;
            }
        }
        return false;
    }

    public UserLicenses(JSONObject json) {
        this.rawJson = json.toString();
        this.userName = JsonOptReader.optString(json, keyUserName);
        this.userId = JsonOptReader.optString(json, keyUserId);

        // Always set, so the getters and scans see an empty list, never null, when the array is
        // missing or empty.
        this.licenses = new ArrayList<>();

        JSONArray licensesJson = JsonOptReader.optJSONArray(json, keyLicenses);
        if (licensesJson != null && licensesJson.length() > 0) {
            for (int i = 0; i < licensesJson.length(); i++) {
                try {
                    JSONObject licenseJson = licensesJson.getJSONObject(i);
                    License license = new License(licenseJson);
                    // Exact string equality is used, so an excluded id is filtered only when the
                    // bundle id matches it character for character.
                    if (
                            license.isValid() &&
                            !license.getBundleId().equals("com.solretec.rosracks") && !license.getBundleId().equals("com.solretec.ros-racks") && !license.getBundleId().equals("com.solretec.racks-ros")
                    ) {
                        this.licenses.add(license);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
