/*
 * Writes licence preferences in the shape the login leaves them, then checks expiry, package and
 * import/export decisions through PreferenceUtils. It also parses UserLicenses JSON directly. Each
 * store() call overwrites all three preferences, so every check sees only the state written just
 * before it.
 */
package com.dravanex.checklist.jobs;

import com.dravanex.checklist.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravanex.checklist.helper.License;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.UserLicenses;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence rules the account jobs rest on: PreferenceUtils checks and the UserLicenses/License parsing. */
@RunWith(RobolectricTestRunner.class)
public class AccountLicenceRulesTest {

    @After
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /**
     * APP and OTHER are two licence packages. A third package name that appears in no stored
     * licence stands for a licence the user does not hold.
     */
    private static final String APP = "com.solretec.firstaidboxes";
    private static final String OTHER = "com.solretec.workequipment";

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A date in yyyy-MM-dd, this many days from today. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** A licence as the account server sends it. */
    private static String licence(String pkg, boolean licensed, int days, boolean importExport) {
        // Every licence has max_devices 3 and no demo flag; only the package, licensed state,
        // expiry offset and import/export flag vary.
        return "{\"name\":\"L " + pkg + "\",\"app_package\":\"" + pkg + "\",\"licensed\":" + licensed + ",\"demo_license\":false,"
                + "\"export_import_enabled\":" + importExport + ",\"max_devices\":3,\"max_devices_per_license_limit_reached\":false,"
                + "\"expiry_date\":\"" + day(days) + "\"}";
    }

    /** Stores PREF8 (single licence expiry), PREF12 (import/export) and PREF24 (licence list) as the login leaves them. */
    private void store(String pref8, String pref12, String... licences) {
        PreferenceUtils.setPrefString(ctx, "PREF8", pref8);
        PreferenceUtils.setPrefString(ctx, "PREF12", pref12);
        // No licences stores null, which removes the list, rather than an empty array.
        PreferenceUtils.setPrefString(ctx, "PREF24", licences.length == 0 ? null
                : "{\"user_id\":\"7\",\"user_name\":\"U\",\"licenses\":[" + String.join(",", licences) + "]}");
    }

    @Test
    public void expiryFromTheSingleLicenceDateOrTheLicenceList() {
        // With no date and no list at all, the user counts as both expired and expiring soon.
        store(null, null);
        assertTrue(PreferenceUtils.isExpired(ctx));
        assertTrue(PreferenceUtils.isExpiringSoon(ctx));

        store(day(30), null);
        assertFalse(PreferenceUtils.isExpired(ctx));
        assertFalse(PreferenceUtils.isExpiringSoon(ctx));
        // Three days left counts as expiring soon, while thirty days does not.
        store(day(3), null);
        assertFalse(PreferenceUtils.isExpired(ctx));
        assertTrue(PreferenceUtils.isExpiringSoon(ctx));
        // a past single date wins over an active licence in the list
        store(day(-1), null, licence(APP, true, 30, false));
        assertTrue(PreferenceUtils.isExpired(ctx));

        store(null, null, licence(APP, true, 30, false));
        assertFalse(PreferenceUtils.isExpired(ctx));
        assertFalse(PreferenceUtils.isExpiringSoon(ctx));
        // One licensed entry that is close to expiry is enough to make the whole account expiring
        // soon.
        store(null, null, licence(APP, true, 30, false), licence(OTHER, true, 3, false));
        assertTrue(PreferenceUtils.isExpiringSoon(ctx));
        // only licensed entries count
        store(null, null, licence(APP, true, 30, false), licence(OTHER, false, 3, false));
        assertFalse(PreferenceUtils.isExpiringSoon(ctx));
        // The unlicensed entry with 30 days left is ignored, so the only counted licence ended two
        // days ago.
        store(null, null, licence(APP, false, 30, false), licence(OTHER, true, -2, false));
        assertTrue(PreferenceUtils.isExpired(ctx));
    }

    @Test
    public void packageAndImportExportEntitlements() {
        store(null, null);
        assertFalse(PreferenceUtils.hasPackage(ctx, APP));
        assertFalse(PreferenceUtils.hasUsage(ctx));

        // OTHER is not licensed, so hasPackage is false for it, yet its import/export flag still
        // makes hasUsage true.
        store(null, null, licence(APP, true, 30, false), licence(OTHER, false, 30, true));
        assertTrue(PreferenceUtils.hasPackage(ctx, APP));
        assertFalse(PreferenceUtils.hasPackage(ctx, OTHER));
        assertFalse(PreferenceUtils.hasPackage(ctx, "com.solretec.ladders"));
        // a list without a package is one of the work-equipment bundle
        assertFalse(PreferenceUtils.hasPackage(ctx, ""));
        assertTrue(PreferenceUtils.hasUsage(ctx));

        store(null, null, licence(OTHER, true, 30, false));
        // With only OTHER licensed, a null package counts as held, while the empty string above
        // did not when APP was the licensed one.
        assertTrue(PreferenceUtils.hasPackage(ctx, null));
        assertFalse(PreferenceUtils.hasUsage(ctx));
        // a stored import/export level decides on its own
        store(null, "2", licence(OTHER, true, 30, false));
        assertTrue(PreferenceUtils.hasUsage(ctx));
        // PREF12 "0" denies import/export even though the licensed entry has the flag set.
        store(null, "0", licence(OTHER, true, 30, true));
        assertFalse(PreferenceUtils.hasUsage(ctx));
    }

    @Test
    public void licenceListKeepsOnlyValidLicences() throws Exception {
        // Of the five entries, the one without an expiry date and the one without a package are
        // dropped. The one with max_devices null stays, so two remain in their given order.
        UserLicenses parsed = new UserLicenses("{\"user_id\":\"7\",\"user_name\":\"Ute\",\"licenses\":["
                + licence(APP, true, 30, true) + ","
                + licence("com.solretec.rosracks", true, 30, true) + ","
                + "{\"name\":\"no date\",\"app_package\":\"" + OTHER + "\",\"licensed\":true},"
                + "{\"name\":\"no package\",\"licensed\":true,\"expiry_date\":\"" + day(30) + "\"},"
                + "{\"name\":\"no device limit\",\"app_package\":\"" + OTHER + "\",\"licensed\":true,\"max_devices\":null,"
                + "\"max_devices_per_license_limit_reached\":true,\"expiry_date\":\"" + day(-3) + "\"}]}");
        assertEquals("Ute", parsed.getUserName());
        assertEquals("7", parsed.getUserId());
        assertEquals(2, parsed.getLicenses().size());
        License app = parsed.getLicenses().get(0);
        assertEquals(APP, app.getBundleId());
        assertTrue(app.isLicensed() && app.isImportExportEnabled() && !app.isDemoLicense() && !app.isExpired() && !app.isExpiringSoon());
        License expired = parsed.getLicenses().get(1);
        // An expired licence also reports expiring soon, and its limit flag is read from
        // max_devices_per_license_limit_reached.
        assertTrue(expired.isExpired() && expired.isExpiringSoon() && expired.isMaxDevicesLimitReached());
        assertTrue(parsed.hasActiveLicense());
        assertTrue(parsed.hasMaxDevicesLimitReached());
        // getLicensedLicenses keeps the expired entry too, because it counts only the licensed
        // flag.
        assertEquals(2, parsed.getLicensedLicenses().size());

        // The JSONObject constructor accepts a missing licenses key and gives an empty list.
        UserLicenses none = new UserLicenses(new JSONObject("{\"user_name\":\"Ute\"}"));
        assertTrue(none.getLicenses().isEmpty());
        assertFalse(none.hasActiveLicense());
    }
}
