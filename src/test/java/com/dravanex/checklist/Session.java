package com.dravanex.checklist;

import android.content.Context;

import com.dravanex.checklist.helper.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test code alone: puts the app into the state a granted login leaves (PREF17 and the licence data that
 * LicenseChecker stores), so that tests of the screens behind the login gate can begin there.
 */
public final class Session {

    public static final String EMAIL = "inspector@example.org";

    private Session() {
    }

    /** Signed in with a licence for each given checklist package (the app's own package when none). */
    public static void signIn(Context ctx, String... packages) {
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expiry.getTime());
        JSONArray licenses = new JSONArray();
        try {
            for (String pkg : packages.length == 0 ? new String[] {ctx.getPackageName()} : packages) {
                licenses.put(new JSONObject().put("name", "Test licence").put("app_package", pkg).put("licensed", true)
                        .put("demo_license", false).put("export_import_enabled", true).put("max_devices", 5)
                        .put("max_devices_per_license_limit_reached", false).put("expiry_date", date));
            }
            JSONObject data = new JSONObject().put("email", EMAIL).put("user_id", "1").put("user_name", "Inspector")
                    .put("licenses", licenses);
            PreferenceUtils.setPrefString(ctx, "PREF24", data.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PreferenceUtils.setPrefString(ctx, "PREF4", EMAIL);
        PreferenceUtils.setPrefString(ctx, "PREF6", "Inspector");
        PreferenceUtils.setPrefInt(ctx, "PREF17", 1);
    }
}
