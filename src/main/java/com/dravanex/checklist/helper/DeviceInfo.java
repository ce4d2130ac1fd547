package com.dravanex.checklist.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceInfo {

    private static Logger logger;

    public static Logger getLogger() {
        if (logger == null) {
            logger = new Logger(DeviceInfo.class);
        }
        return logger;
    }

    protected volatile static UUID deviceUuid;
    protected volatile static String deviceString;

    /**
     * All instances share the two static ids. The first construction in the process fills them,
     * and later constructions only read them.
     */
    public DeviceInfo(Context mContext) {


        // Double-checked locking. The volatile field lets other threads skip the lock once it is
        // set, and the re-check stops two threads from both computing and storing a value.
        if (deviceUuid == null) {
            synchronized (DeviceInfo.class) {
                if (deviceUuid == null) {
                    // The value is persisted under "device_id", so the UUID stays the same across
                    // launches until app data is cleared.
                    final SharedPreferences preferences = mContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                    final String id = preferences.getString("device_id", null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        deviceUuid = UuidUtils.parseUuid(id);

                    } else {

                        final String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case fallback on deviceId,
                        // unless it's not available, then fallback on a random number which we store
                        // to a prefs file
                        try {
                            // One specific ANDROID_ID value is excluded and handled like a missing
                            // one.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                // A name-based UUID is deterministic, so the same ANDROID_ID
                                // always maps to the same UUID.
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final String deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            getLogger().logError("Could not get ID, will try random one");
                            deviceUuid = UUID.randomUUID();
                        }

                        // Write the value out to the prefs file
                        preferences.edit().putString("device_id", deviceUuid.toString()).commit();
                    }
                }
            }
        }

        // Separate from deviceUuid and stored under its own key, so the two ids may come from
        // different sources. A blank value counts as unset and is looked up again.
        if (StringUtils.isBlank(deviceString)) {
            synchronized (DeviceInfo.class) {
                if (StringUtils.isBlank(deviceString)) {
                    final SharedPreferences preferences = mContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                    final String id = preferences.getString("device_string", null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        deviceString = id;

                    } else {

                        final String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case fallback on deviceId,
                        // unless it's not available, then fallback on a random number which we store
                        // to a prefs file
                        try {
                            if (!"9774d56d682e549c".equals(androidId)) {
                                deviceString = androidId;
                            } else {
                                final String deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                // Random values carry a "random_" prefix, which tells them apart
                                // from hardware-derived ids.
                                deviceString = StringUtils.isBlank(deviceId) ? "random_" + UUID.randomUUID().toString() : deviceId;
                            }
                        } catch (Exception e) {
                            getLogger().logError("Could not get STRING, will try random one");
                            deviceString = "random_" + UUID.randomUUID().toString();
                        }

                        // Write the value out to the prefs file
                        preferences.edit().putString("device_string", deviceString).commit();
                    }
                }
            }
        }
    }

    /**
     * 1024 * 1024 = 1,048,576. All MB results use integer division and round down, e.g. 3,145,727
     * bytes gives 2.
     */
    private static long BYTES_PER_MB = 1024 * 1024;

    public UUID getDeviceUuid() {
        return deviceUuid;
    }

    public String getDeviceString() {
        return deviceString;
    }

    /**
     * get country code of sim card, network or locale
     *
     * @return country code or empty string if no data available
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager =
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Query first getSimCountryIso()
        if (telephonyManager != null) {
            String sim = telephonyManager.getSimCountryIso();
            if (sim != null && sim.length() == 2) { // only 2 chars ISO code
                return sim.toLowerCase();
            }

            // if sim country code is not available, query country code by network
            String network = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    ? getCdmaCountryCode() : telephonyManager.getNetworkCountryIso();
            if (network != null && network.length() == 2) { // only 2 chars ISO code
                return network.toLowerCase();
            }
        }

        String country;
        // API 24 and later expose a locale list; earlier versions only have the single locale
        // field.
        if (Build.VERSION.SDK_INT >= 24) {
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            country = context.getResources().getConfiguration().locale.getCountry();
        }

        if (country != null && country.length() == 2) { // only 2 chars ISO code
            return country.toLowerCase();
        }

        return "";
    }

    @SuppressLint("PrivateApi")
    private static String getCdmaCountryCode() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            String cdma = (String) get.invoke(c,
                    "ro.cdma.home.operator.numeric"); // mobile country code, 3 digits
            // Only the first 3 characters, the mobile country code, are used. For example,
            // "310260" gives 310.
            int mcc = Integer.parseInt(cdma.substring(0, 3));
            // Codes not listed fall through and return null.
            switch (mcc) {
                case 204: return "NL";
                case 232: return "AT";
                case 247: return "LV";
                case 255: return "UA";
                case 262: return "DE";
                case 283: return "AM";
                case 310:
                case 311:
                case 312:
                case 316: return "US";
                case 330: return "PR";
                case 414: return "MM";
                case 434: return "UZ";
                case 450: return "KR";
                case 455: return "MO";
                case 460: return "CN";
                case 619: return "SL";
                case 634: return "SD";
            }
        }
        catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException
                | NullPointerException
                | StringIndexOutOfBoundsException
                | NumberFormatException e) {}
        return null;
    }

    /**
     * Returns the number of megabytes available on external storage
     *
     * @return the number of megabytes available on external storage
     */
    public static long getExternalStorageAvailableMb() {
        try {
            return getAvailableStorageMb(Environment.getExternalStorageDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
    /**
     * Returns the number of megabytes free in the Java memory partition, which will
     * generally be the value of ( -Xmx - used memory )
     *
     * @return the number of megabytes free in this Java VM's memory partition
     */
    public static long getFreeMemoryMb() {
        try {
            Runtime runtime = Runtime.getRuntime();
            long usedMem = ( runtime.totalMemory() - runtime.freeMemory() ) / BYTES_PER_MB;
            long maxHeapSize = runtime.maxMemory() / BYTES_PER_MB;

            return maxHeapSize - usedMem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the number of megabytes available on the data partition
     *
     * @return the number of megabytes available on the data partition
     */
    public static long getDataAvailableMb() {
        try {
            return getAvailableStorageMb(Environment.getDataDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the number of megabytes available on the system partition
     */
    public static long getRootAvailableMb() {
        try {
            return getAvailableStorageMb(Environment.getRootDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the number of megabytes on external storage
     */
    public static long getExternalStorageTotalMb() {
        try {
            return getTotalStorageMb(Environment.getExternalStorageDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the maximum number of megabytes that the VM will attempt to use.
     * Equal to -Xmx
     *
     * @return the maximum number of megabytes the VM will allocate
     */
    public static long getMaxMemoryMb() {
        try {
            return Runtime.getRuntime().maxMemory() / BYTES_PER_MB;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the number of megabytes on the data partition
     */
    public static long getDataTotalMb() {
        try {
            return getTotalStorageMb(Environment.getDataDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the number of megabytes on the system partition
     */
    public static long getRootTotalMb() {
        try {
            return getTotalStorageMb(Environment.getRootDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private static long getAvailableStorageMb(File directory) {
        try {
            StatFs stat = new StatFs(directory.getAbsolutePath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / BYTES_PER_MB ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private static long getTotalStorageMb(File directory) {
        try {
            StatFs stat = new StatFs(directory.getAbsolutePath());
            // The int block count is widened to long before multiplying, so count * size does not
            // overflow int on large partitions.
            return (long) stat.getBlockCount() * stat.getBlockSize() /BYTES_PER_MB ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static long getTotalRamMb(Context context) {
        try{
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            return mi.totalMem / BYTES_PER_MB;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static long getAvailableRamMb(Context context) {
        try{
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            return mi.availMem / BYTES_PER_MB;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
