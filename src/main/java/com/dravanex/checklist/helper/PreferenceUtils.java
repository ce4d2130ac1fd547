/*
 * Reads and writes settings, license data and usage counters in a private preferences file named
 * "p", building a new EncryptedPreferences wrapper for each access. The typed getters and setters
 * at the bottom are the base that everything else uses. Stored values include an expiry date
 * string, license JSON parsed into UserLicenses, a plan type with per-plan item limits, a counter
 * and a deadline kept as epoch milliseconds. Getters swallow exceptions and return the caller's
 * default, and setters return the editor's commit result. Writes to three keys are also mirrored
 * to analytics.
 */
package com.dravanex.checklist.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

import app.user.data.store.UserDataStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravanex.checklist.activities.base.BaseActivity;

public class PreferenceUtils {


    /**
     * Uses the PREF8 date if one is stored, otherwise the PREF24 license JSON. The date is parsed
     * with the pattern yyyy-MM-dd as the start of that day in the default time zone, so the day
     * itself already counts as expired; an unparsable date counts as not expired. Without a date:
     * no JSON means expired, JSON with no active license means expired, and JSON that fails to
     * parse means not expired.
     */
    public static boolean isExpired(final Context ctx)
    {
        final String s = PreferenceUtils.getPrefString(ctx, "PREF8", null);
        if(!StringUtils.isBlank(s))
        {
            Date d = null;

            try
            {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                d = sdf.parse(s);
            }
            catch (final Exception e) {;}

            if(d != null)
            return (new Date().getTime() > d.getTime());
        }
        else {
            final String json = getPrefString(ctx, "PREF24", null);
            if(StringUtils.isBlank(json))
            {
                return true;
            }
            else {
                try {
                    final UserLicenses licenses = new UserLicenses(json);
                    return !licenses.hasActiveLicense();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static void resetAll(final Context ctx)
    {
        // Writing null through setPrefString also triggers its analytics mirroring. Clearing
        // PREF4, PREF6 and PREF7 therefore also resets the analytics user id and the user_name and
        // license_name properties.
        setPrefString(ctx, "PREF15", null);
        setPrefString(ctx, "PREF6", null);

        setPrefString(ctx, "PREF4", null);

        setPrefString(ctx, "PREF7", null);
        setPrefString(ctx, "PREF16", null);
        setPrefString(ctx, "PREF8", null);
        setPrefString(ctx, "PREF12", null);
        setPrefString(ctx, "PREF24", null);
        setPrefString(ctx, "PREF17", null);
        setPrefString(ctx, AppConstants.ACCESS_TOKEN_PREF_KEY, null);
        setPrefString(ctx, AppConstants.REFRESH_TOKEN_PREF_KEY, null);
        setPrefString(ctx, AppConstants.TOKEN_TYPE_PREF_KEY, null);

        // Event counters are set to 0 rather than removed. The plan type, item limits, the PREF22
        // counter and PREF23 are left as they are.
        setPrefInt(ctx, EventNames.dataExported, 0);
        setPrefInt(ctx, EventNames.reportGenerated, 0);
        setPrefInt(ctx, EventNames.filteredList, 0);
        setPrefInt(ctx, EventNames.addedInspection, 0);

        // Also clears UserDataStore and the Crashlytics user id, neither of which lives in the "p"
        // file.
        UserDataStore.clear(ctx);
        FirebaseCrashlytics.getInstance().setUserId(null);
    }

    /**
     * Anything already expired counts as expiring soon. With a PREF8 date, it is soon once now
     * plus one week (604,800,000 ms, which fits in an int) passes the start of that date; an
     * unparsable date gives false. Without a date, it is soon if any licensed entry in the license
     * data reports isExpiringSoon.
     */
    public static boolean isExpiringSoon(final Context ctx)
    {
        if(isExpired(ctx))
            return true;

        final String s = PreferenceUtils.getPrefString(ctx, "PREF8", null);
        if(!StringUtils.isBlank(s))
        {
            Date d = null;

            try
            {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                d = sdf.parse(s);
            }
            catch (final Exception e) {;}

            // one week in milliseconds
            if(d != null)
                return (new Date().getTime() + ((7 * 24) * (60 * 60 * 1000)) > d.getTime());

            return false;
        }
        else {
            final UserLicenses licenses = getLicenseData(ctx);
            if(licenses != null)
            {
                for(final License l : licenses.getLicenses())
                {
                    if(l.isLicensed())
                    {
                        if(l.isExpiringSoon())
                            return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Parses the PREF24 JSON afresh on every call. Returns null when nothing is stored or the JSON
     * is invalid, so callers must check for null.
     */
    public static UserLicenses getLicenseData(final Context ctx)
    {
        final String json = getPrefString(ctx, "PREF24", null);
        if(StringUtils.isBlank(json))
        {
            return null;
        }

        try {
            return new UserLicenses(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Defaults to 0 when unset; among these methods only incrementCounter and resetCounter write
     * PREF22.
     */
    public static int getCounter(final Context ctx)
    {
        return getPrefInt(ctx, "PREF22", 0);
    }

    /**
     * An unset plan type reads as 1.
     */
    public static int getPlanType(final Context ctx)
    {
        return getPrefInt(ctx, "PREF21", 1);
    }

    /**
     * Maps the plan type to its stored limit: 1 uses PREF18 (default 10), 2 uses PREF19 (default
     * 10) and 3 uses PREF20 (default 20). Any other stored type means no limit, returned as
     * Integer.MAX_VALUE.
     */
    public static int getMaxItems(final Context ctx)
    {
        final int type = getPlanType(ctx);
        if(type == 1)
            return getLimitOne(ctx);
        else if(type == 2)
            return getLimitTwo(ctx);
        else if(type == 3)
            return getLimitThree(ctx);

        return Integer.MAX_VALUE;
    }

    private static int getLimitOne(final Context ctx)
    {
        return getPrefInt(ctx, "PREF18", 10);
    }

    private static int getLimitTwo(final Context ctx)
    {
        return getPrefInt(ctx, "PREF19", 10);
    }

    private static int getLimitThree(final Context ctx)
    {
        return getPrefInt(ctx, "PREF20", 20);
    }

    /**
     * True only when PREF17 holds exactly 1; an unset key or any other value gives false.
     */
    public static boolean isFlagEnabled(final Context ctx)
    {
        return getPrefInt(ctx, "PREF17", 0) == 1;
    }

    /**
     * Stores the current count plus one, so a stored 4 becomes 5, and returns whether the write
     * committed.
     */
    public static boolean incrementCounter(final Context ctx)
    {
        return setPrefInt(ctx, "PREF22", getCounter(ctx) + 1);
    }

    /**
     * Advances the stored plan type in the cycle 1, 2, 3, 1, sending any other value to 1, and
     * returns whether that write committed. For example, plan 2 becomes 3.
     */
    public static boolean canUsePlan(final Context ctx)
    {
        final int type = getPlanType(ctx);

        if(type == 1)
            return setPlan(ctx, 2);
        else if(type == 2)
            return setPlan(ctx, 3);
        else if(type == 3)
            return setPlan(ctx, 1);

        return setPlan(ctx, 1);
    }

    /**
     * No stored deadline, or a non-positive one, counts as passed; otherwise the deadline has
     * passed once now reaches the stored instant.
     */
    public static boolean isDeadlinePassed(final Context ctx)
    {
        final Date dt = PreferenceUtils.getPrefDate(ctx, "PREF23", null);
        if(dt == null)
            return true;

        return (new Date().getTime() >= dt.getTime());
    }

    /**
     * Checks in this order: an expired state returns false; any license that is not a demo license
     * returns true. Otherwise PREF16 decides: 0 returns true, while 1, unset or any other value
     * returns false.
     */
    public static boolean needsPurchase(final Context ctx)
    {
        if(isExpired(ctx))
            return false;

        final UserLicenses licenses = getLicenseData(ctx);
        if(licenses != null)
        {
            for(final License l : licenses.getLicenses())
            {
                if(!l.isDemoLicense())
                {
                    return true;
                }
            }
        }

        final int iPurchase = getPrefInt(ctx, "PREF16", 1);
        if(iPurchase == 1)
            return false;
        else if(iPurchase == 0)
            return true;

        return false;
    }

    /**
     * With PREF12 set, the result is true only if it parses as an integer above 0; a non-numeric
     * value gives false. With PREF12 blank, the result is true if any license in the PREF24 JSON
     * has import/export enabled; missing or invalid JSON gives false.
     */
    public static boolean hasUsage(final Context ctx)
    {
        final String version = getPrefString(ctx, "PREF12", null);
        if(StringUtils.isBlank(version))
        {
            final String json = getPrefString(ctx, "PREF24", null);
            if(StringUtils.isBlank(json))
                return false;

            try {
                for(final License l : (new UserLicenses(json)).getLicenses())
                {
                    if(l.isImportExportEnabled())
                    {
                        return true;
                    }
                }
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        try
        {
            final int nVersion = Integer.parseInt(version);
            if(nVersion > 0)
                return true;
        }
        catch (final Exception ex) {;}

        return false;
    }

    public static boolean resetCounter(final Context ctx)
    {
        return setPrefInt(ctx, "PREF22", 0);
    }

    public static boolean setLimitThree(final Context ctx, final int limit)
    {
        return setPrefInt(ctx, "PREF20", limit);
    }

    public static boolean setLimitTwo(final Context ctx, final int limit)
    {
        return setPrefInt(ctx, "PREF19", limit);
    }

    public static boolean setLimitOne(final Context ctx, final int limit)
    {
        return setPrefInt(ctx, "PREF18", limit);
    }

    /**
     * A failed read is printed and sDefault is returned.
     */
    public static String getPrefString(final Context ctx, final String s, final String sDefault)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        try
        {
            return ep.getString(s, sDefault);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
        return sDefault;
    }

    /**
     * Commits first, then mirrors PREF4 to the analytics user id and PREF6 or PREF7 to the
     * user_name or license_name property. Exceptions from analytics are printed and do not change
     * the returned commit result.
     */
    public static boolean setPrefString(final Context ctx, final String s, final String sVal)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        final SharedPreferences.Editor ed = ep.edit();
        ed.putString(s, sVal);

        final boolean bRet = ed.commit();
        if(StringUtils.areEqualNullSafe(s, "PREF4"))
        {
            try {
                BaseActivity.getInstance().getAnalytics().setUserId(sVal);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        else if(StringUtils.areEqualNullSafe(s, "PREF6"))
        {
            try {
                BaseActivity.getInstance().getAnalytics().setUserProperty("user_name", sVal);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        else if(StringUtils.areEqualNullSafe(s, "PREF7"))
        {
            try {
                BaseActivity.getInstance().getAnalytics().setUserProperty("license_name", sVal);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * Dates are stored as epoch milliseconds through setPrefLong; a zero, negative, missing or
     * unreadable value yields sDefault.
     */
    public static Date getPrefDate(final Context ctx, final String s, final Date sDefault)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        try
        {
            final long lTime = ep.getLong(s, 0);
            if(lTime <= 0)
                return sDefault;
            return new Date(lTime);
        }
        catch (final Exception ex)
        {
        }
        return sDefault;
    }

    /**
     * A null deadline is cleared through setPrefString with null. getPrefDate returns its default
     * when the value is missing, non-positive or unreadable, and isDeadlinePassed treats that
     * default as passed.
     */
    public static boolean setDeadline(final Context ctx, final Date dtNewDeadline)
    {
        if(dtNewDeadline == null)
            return setPrefString(ctx, "PREF23", null);
        else
            return setPrefLong(ctx, "PREF23", dtNewDeadline.getTime());
    }

    private static boolean setPlan(final Context ctx, final int nVal)
    {
        return setPrefInt(ctx, "PREF21", nVal);
    }

    /**
     * Read exceptions are swallowed silently and nDefault is returned; the boolean and long
     * getters below behave the same way.
     */
    public static int getPrefInt(final Context ctx, final String s, final int nDefault)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        try
        {
            return ep.getInt(s, nDefault);
        }
        catch (final Exception ex)
        {
        }
        return nDefault;
    }

    /**
     * Returns the commit result; unlike setPrefString, this setter does no analytics mirroring,
     * and neither do the boolean and long setters.
     */
    public static boolean setPrefInt(final Context ctx, final String s, final int i)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        final SharedPreferences.Editor ed = ep.edit();
        ed.putInt(s, i);
        return ed.commit();
    }

    public static boolean getPrefBoolean(final Context ctx, final String s, final boolean bDefault)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        try
        {
            return ep.getBoolean(s, bDefault);
        }
        catch (final Exception ex)
        {
        }
        return bDefault;
    }

    public static boolean setPrefBoolean(final Context ctx, final String s, final boolean bVal)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        final SharedPreferences.Editor ed = ep.edit();
        ed.putBoolean(s, bVal);
        return ed.commit();
    }

    public static long getPrefLong(final Context ctx, final String s, final long nDefault)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        try
        {
            return ep.getLong(s, nDefault);
        }
        catch (final Exception ex)
        {
        }
        return nDefault;
    }

    public static boolean setPrefLong(final Context ctx, final String s, final long i)
    {
        final EncryptedPreferences ep = new EncryptedPreferences(ctx, ctx.getSharedPreferences("p", ctx.MODE_PRIVATE));
        final SharedPreferences.Editor ed = ep.edit();
        ed.putLong(s, i);
        return ed.commit();
    }

    /**
     * A blank id falls back to a fixed default bundle id. The first license with a matching bundle
     * id decides through isLicensed; no license data or no match gives false.
     */
    public static boolean hasPackage(final Context ctx, final String sId)
    {
        String id = sId;
        if(StringUtils.isBlank(id))
            id = "com.solretec.workequipment";

        final UserLicenses licenses = getLicenseData(ctx);
        if(licenses == null)
            return false;

        for(final License l : licenses.getLicenses())
        {
            if(StringUtils.areEqualNullSafe(l.getBundleId(), id))
            {
                return l.isLicensed();
            }
        }

        return false;
    }
}
