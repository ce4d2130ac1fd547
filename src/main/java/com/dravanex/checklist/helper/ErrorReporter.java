/*
 * Sends diagnostic reports about the app and device to a remote HTTP endpoint and, through a
 * finish callback, writes the same data to a local log file. sendReport gathers a flat key-value
 * map in buildParams, copies it into a ReportTask and runs that task on a newly created thread
 * pool. The task POSTs the map form-encoded, and the callback wired in sendReport hands the map to
 * saveLocally, which writes one line per entry into the install referral logs directory. The
 * report URL is read from a system property when the class loads, with a built-in default.
 */
package com.dravanex.checklist.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.core.CheckListApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ErrorReporter {
    private static TagLogger logger;
    /**
     * Read once when the class loads; later changes to the system property are not seen, because
     * no code in this class assigns the field again.
     */
    private static String errorReportUrl = System.getProperty("checklist.errorReport.url", "https://reports.example/error_reporting/error.php?");

    /**
     * Level names end up upper-cased in the "level" parameter and in local log file names.
     */
    public enum LogLevel {
        INSTALLREFERRER
    }

    /**
     * Uses the context's class name as the report class and passes label in the message position,
     * not as the optional label, so it is SQL-escaped and kept by saveLocally under the message
     * key.
     */
    public static void sendInstallReferrerError(Context ctx, String label) {
        sendReport(ctx, LogLevel.INSTALLREFERRER, ctx.getClass().getName(), null, label);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static TagLogger getLogger() {
        if (logger == null) {
            logger = new TagLogger(ErrorReporter.class);
        }
        return logger;
    }

    /**
     * Each call makes a new pool. Up to 60 threads start directly. Further tasks wait in the queue
     * of 80, and threads 61 to 80 start only when the queue is full. A task beyond 80 running and
     * 80 queued is rejected. Idle threads end after 10 seconds.
     */
    public static Executor createReportExecutor() {
        int maxThreads = 80;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maxThreads);
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(60, maxThreads, 10, TimeUnit.SECONDS, queue);
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;

    }

    /**
     * Returns right after queuing the task; the network work and any local save happen on a pool
     * thread. The callback captures the params map built here, so saveLocally writes what was
     * gathered at call time, not the task's copy. Any exception while building or starting is
     * swallowed, and its stack trace is printed only when the app reports isUpdated().
     */
    public static void sendReport(Context ctx, final LogLevel level, String className, String optionalLabel, String message) {
        try {
            final HashMap<String, String> params = buildParams(ctx, className, level, optionalLabel, message);
            ReportTask task = new ReportTask(ctx, errorReportUrl, params);
            final ReportTask finalTask = task;
            task.setFinishCallback(new Runnable() {
                @Override
                public void run() {
                    saveLocally(params, finalTask, level);
                }
            });
            // Each report gets its own new pool from createReportExecutor, so reports never queue
            // behind one another in a shared pool.
            task.executeOnExecutor(createReportExecutor());
        } catch (Exception exc) {
            if (CheckListApp.getInstanceOrFail().isUpdated()) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Collects the report fields into a new map. A null className, level, label or message leaves
     * its key out, while the version, device, build, country, email and mac keys are put on every
     * call.
     */
    public static HashMap<String, String> buildParams(final Context ctx, String className, LogLevel level, String optionalLabel, String message) {
        HashMap<String, String> params = new HashMap<>();

        // Produces eight date digits, an underscore and six time digits; the fixed German locale
        // keeps the output independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN);

        if (className != null) {
            params.put("class", className);
        }
        params.put("date", sdf.format(new Date()));
        if (level != null) {
            params.put("level", level.name().toUpperCase());
        }

        params.put("app", ctx.getPackageName());

        // Stays "0" when the package lookup fails, so the version field is always present.
        String version = "0";
        try {
            version = "" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ne) {
            ne.printStackTrace();
        }
        params.put("version_number", version);
        params.put("device_id", new DeviceInfo(ctx).getDeviceUuid().toString());
        params.put("decrypted_platform_id", new DeviceInfo(ctx).getDeviceString());
        if (optionalLabel != null) {
            params.put("label", optionalLabel);
        }
        if (message != null) {
            // sqlEscapeString wraps the text in single quotes and doubles inner quotes, so it's
            // becomes 'it''s' in the report.
            params.put("message", DatabaseUtils.sqlEscapeString(message));
        }

        params.put("device_os_version", "" + Build.VERSION.SDK_INT);
        params.put("device_brand", "" + Build.BRAND);
        params.put("device_manufacturer", "" + Build.MANUFACTURER);
        params.put("device_model", "" + Build.MODEL);

        // This locale supplies both the language field and the country fallback below.
        Locale locale = ctx.getResources().getConfiguration().locale;
        try {
            params.put("language_device", locale.getLanguage());
        } catch (Exception exc) {
        }

        String country = null;
        try {
            // Any failure reading the network country is swallowed and leaves country null.
            country = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        } catch (Exception exc) {
        }
        // Only a null result falls back to the locale's three-letter country code; an empty string
        // from the telephony service is kept as it is.
        if (country == null) {
            country = locale.getISO3Country();
        }
        params.put("country", country);

        // Read from the preference key PREF4; it may be null when nothing is stored there.
        String email = PreferenceUtils.getPrefString(ctx, "PREF4", (String) null);
        params.put("user_email", email);

        // Tries the Wi-Fi interface first and the wired one only when that yields null; the value
        // can still be null after both.
        String mac = NetworkUtils.getMacAddress("wlan0");
        if (mac == null) {
            mac = NetworkUtils.getMacAddress("eth0");
        }
        params.put("mac", mac);
        return params;
    }

    /**
     * Creates a new file in the install referral logs directory, named from the current time in
     * milliseconds, an underscore and the level, ending in .log. Blank keys and values are
     * skipped. Any exception, including a failure to create the file, is swallowed without
     * logging.
     */
    public static void saveLocally(HashMap<String, String> params, Identifiable finalTask, LogLevel level) {
        PrintWriter writer = null;
        try {
            File outputFile = new File(FileHelper.InspectionFiles.getInstallReferralLogsDir(), new Date().getTime() + "_" + level.name().toUpperCase() + ".log");
            getLogger().logDebug("Couldnt send " + finalTask + " log, save to local file " + outputFile);
            writer = new PrintWriter(outputFile);
            for (String key : params.keySet()) {
                if (StringUtils.isBlank(key)) {
                    continue;
                }
                String val = params.get(key);
                if (StringUtils.isBlank(val)) {
                    continue;
                }
                // report tasks only keep the message, label, class and date
                if (finalTask.GetId() == ReportTask.typeId) {
                    if (!key.equals("message") && !key.equals("label") && !key.equals("class") && !key.equals("date")) {
                        continue;
                    }
                }

                // Each entry becomes one line: key, the fixed separator, then the value with line
                // breaks turned into ---, so a message 'a\nb' is written as
                // message!###LOGSEPARATOR###!'a---b'. The quotes come from the SQL escaping in
                // buildParams.
                writer.println(key + "!###LOGSEPARATOR###!" + val.replace("\n", "---"));
            }
            writer.close();
            writer = null;
        } catch (Exception exc) {
        }
    }

    /**
     * Runs one HTTP report on a background thread; its id lets saveLocally recognise report data
     * and restrict the keys it writes.
     */
    public static class ReportTask extends AsyncTask<String, String, String> implements Identifiable {
        /**
         * Compared in saveLocally to decide which keys are written.
         */
        public static int typeId = 1;
        @Override
        public int GetId() {
            return typeId;
        }
        Runnable finishCallback, successCallback;
        /**
         * Applied to both connecting and reading, so each phase can wait up to 15 seconds.
         */
        int timeoutMillis = 15000;
        HashMap<String, String> params = new HashMap<>();
        String url;

        /**
         * Copies the entries into the task's own map, so later changes to the caller's map do not
         * reach the request.
         */
        ReportTask(Context ctx, String reportServiceUrl, HashMap<String, String> params) {
            this.params.putAll(params);
            this.url = reportServiceUrl;
        }

        public void setFinishCallback(Runnable finishCallback) {
            this.finishCallback = finishCallback;
        }

        /**
         * Builds an application/x-www-form-urlencoded body: blank keys or values are dropped,
         * pairs are joined by & and both sides are UTF-8 encoded, so {class=My App, label=} gives
         * class=My+App. The pair order follows HashMap iteration and is not fixed.
         */
        private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();

                if (StringUtils.isBlank(key)) {
                    continue;
                }
                if (StringUtils.isBlank(val)) {
                    continue;
                }

                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(val, "UTF-8"));
            }

            return result.toString();
        }

        @Override
        protected String doInBackground(String... uri) {
            if (CheckListApp.getInstanceOrFail().isUpdated()) {
                // Thread names are set only when isUpdated() is true and carry a timestamp that
                // tells report threads apart.
                Thread.currentThread().setName("LogReporting - Started " + DateFormats.getFileTimestampFormat().format(new Date()));
            }
            try {
                URL nurl;
                String response = "";

                nurl = new URL(this.url);

                HttpURLConnection conn = (HttpURLConnection) nurl.openConnection();
                conn.setReadTimeout(timeoutMillis);
                conn.setConnectTimeout(timeoutMillis);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setRequestProperty("apikey", "YOUR_API_KEY");

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                HashMap<String, String> filteredParams = new HashMap<>();
                if (params.size() > 0) {
                    for (String key : params.keySet()) {
                        if (StringUtils.isBlank(key)) {
                            continue;
                        }
                        String val = params.get(key);

                        if (StringUtils.isBlank(val)) {
                            continue;
                        }
                        // Puts the level value into the thread name, so a running report shows
                        // which level it sends.
                        if (key.toLowerCase().equals("level")) {
                            if (CheckListApp.getInstance(true).isUpdated()) {
                                Thread.currentThread().setName("ReferralReporting - " + val + " Started " + DateFormats.getFileTimestampFormat().format(new Date()));
                            }
                        }

                        filteredParams.put(key, val);
                    }
                }

                writer.write(encodeParams(params));

                writer.flush();
                writer.close();
                os.close();

                // Waits for the server's reply; the outcome below is decided by the response body,
                // not by this code.
                int responseCode = conn.getResponseCode();

                InputStream is = null;
                // The normal body is tried first and the error stream only when that yields
                // nothing, so a 4xx or 5xx reply, which makes getInputStream throw, is still read.
                try {
                    is = conn.getInputStream();
                    if (is == null) {
                        is = null;
                    }
                } catch (Exception exc) {
                    is = null;
                }

                if (is == null) {
                    try {
                        is = conn.getErrorStream();
                        if (is == null) {
                            is = null;
                        }
                    } catch (Exception exc) {
                        is = null;
                    }
                }

                String line = "";
                // If both streams were null, constructing the reader throws, and the outer catch
                // leaves the finish callback to the trailing block.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                try {
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without separators, so only whether the reply is empty
                        // matters below.
                        response += line;
                    }
                } finally {
                    br.close();
                    conn.disconnect();
                }
                try {
                    // A non-blank reply triggers the success callback if one was set.
                    if (!StringUtils.isBlank(response)) {
                        if (successCallback != null) {
                            successCallback.run();
                        }
                    } else {
                        // Clearing the field before running it keeps the trailing block from
                        // calling saveLocally a second time.
                        Runnable callback = this.finishCallback;
                        this.finishCallback = null;
                        if (callback != null) {
                            callback.run();
                        }
                    }
                } catch (Exception exc) {
                }
            } catch (Exception e) {
                if (CheckListApp.getInstance(true).isUpdated()) {
                    e.printStackTrace();
                }
            }
            try {
                // Also reached after an exception, so a failed connection still hands the report
                // to the finish callback.
                if (this.finishCallback != null) {
                    this.finishCallback.run();
                }
            } catch (Exception exc) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
