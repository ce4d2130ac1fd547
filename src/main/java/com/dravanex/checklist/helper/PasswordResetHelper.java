/*
 * Runs a two-step password reset in the background. PasswordResetTask first fetches a
 * client-credentials access token and stores it in preferences, then posts the user's email to the
 * reset endpoint with that token in the Authorization header. Each step returns null to go on, or
 * a (code, message) pair to stop, and doInBackground passes only the message to onPostExecute,
 * where null means success. A Timer can end the task early with a timeout message; the finished
 * flag, set in a synchronized block, lets only the first of the two possible onPostExecute calls
 * act.
 */
package com.dravanex.checklist.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;

import app.resources.StringResources;
import app.core.CheckListApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PasswordResetHelper {

    /**
     * Creates the logger lazily on first use. resetPassword calls this before starting the task,
     * which matters because postRequest reads the logger field directly.
     */
    public static Logger getLogger() {
        if (logger == null) logger = new Logger(PasswordResetHelper.class);
        return logger;
    }

    private static Logger logger = null;

    public static String apiBaseUrl = LicenseChecker.baseUrl;

    /**
     * Both URLs are built once, when the class is initialized, from the apiBaseUrl value at that
     * time. Assigning apiBaseUrl later does not change them.
     */
    private static String tokenUrl = apiBaseUrl + "oauth/token";
    private static String resetUrl = apiBaseUrl + "api/v2/password/reset";

    private static String clientId = LicenseChecker.clientId;
    private static String clientSecret = LicenseChecker.clientSecret;

    /**
     * Starts a PasswordResetTask on BaseActivity's executor. If building or launching the task
     * throws, the callback gets e.toString() through onErrorWithDetail instead.
     */
    public static void resetPassword(BaseActivity activity, LoginCallback callback, boolean forceNetwork, String email) {
        try {
            getLogger().logDebug("Start password reset laravel!");

            new PasswordResetTask(activity, callback, forceNetwork, email).executeOnExecutor(BaseActivity.getExecutor());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onErrorWithDetail(e.toString(), email);
        }
    }

    /**
     * The task's String result is a failure message; null means both requests succeeded.
     */
    public static class PasswordResetTask extends AsyncTask<String, String, String> {

        BaseActivity activity;
        LoginCallback callback;
        String email;
        /**
         * timeoutMillis bounds each connect and each read separately. timerDelay bounds the whole
         * of doInBackground, so a 4 s token request followed by a 3 s reset request still trips
         * the 6000 ms watchdog.
         */
        int timeoutMillis = 5000;
        int timerDelay = timeoutMillis + 1000;
        boolean timedOut = false;
        /**
         * Volatile because onPostExecute writes it and the Timer thread reads it.
         */
        private volatile boolean finished = false;
        private ProgressDialog progressDialog;

        /**
         * Shows the progress dialog as soon as the task is built, on the calling thread.
         * forceNetwork is accepted but not stored. A failure to show the dialog is only printed,
         * which can leave progressDialog null.
         */
        PasswordResetTask(BaseActivity activity, LoginCallback callback, boolean forceNetwork, String email) {
            this.activity = activity;
            this.callback = callback;
            this.email = email;
            try {
                progressDialog = new ProgressDialog(this.activity);
                progressDialog.setMessage(this.activity.getResources().getString(StringResources.passwort_vergessen));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs the token step and then the reset step, stopping at the first failure pair and
         * returning its message. The timer is cancelled only on a failure. On success it stays
         * scheduled, but if it fires after onPostExecute has set finished, it does nothing.
         */
        @Override
        protected String doInBackground(String... args) {

            // The thread is renamed with a start timestamp only when isUpdated is true; the same
            // flag gates the toasts shown from this task.
            if (CheckListApp.getInstanceOrFail().isUpdated()) Thread.currentThread().setName("PwReset - Started "+DateFormats.getFileTimestampFormat().format(new Date()));
            final Timer timer = new Timer();
            // finishes the task early if the requests take longer than the timeout
            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    // When the watchdog wins, the timeout string goes through the failure path in
                    // onPostExecute, on the Timer thread rather than the UI thread.
                    if (!finished) {
                        if (CheckListApp.getInstanceOrFail().isUpdated()) BaseActivity.getInstance().runOnUiThread(new Runnable() {@Override public void run() {Toast.makeText(BaseActivity.getInstance(), StringResources.timeout, Toast.LENGTH_SHORT).show();}});
                        // This call runs the full result handling with the timeout message as a
                        // failure. Any later onPostExecute from AsyncTask then returns early.
                        onPostExecute(activity.getResources().getString(StringResources.timeout));
                        timedOut = true;
                    }
                }
            };
            // One-shot schedule: the task runs once after timerDelay ms unless the timer is
            // cancelled first.
            timer.schedule(t, timerDelay);

            // A null result means the token is stored, so the reset request can read it back from
            // preferences.
            Pair<String, String> result = requestAccessToken();
            if (result != null) {
                timer.cancel();
                return result.second;
            }

            result = sendResetRequest();
            if (result != null) {
                timer.cancel();
                return result.second;
            }

            return null;
        }

        /**
         * Returns null after storing token type, access token and, if given, the expiry. Otherwise
         * it returns a (code, message) pair built from the response or from the caught exception.
         */
        private Pair<String, String> requestAccessToken() {
            try {
                LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                headers.put("Accept", "application/json");
                // The language comes from the inspection database setting. If its value is blank,
                // postRequest leaves these headers out.
                headers.put("Accept-Language", activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                headers.put("X-Language", activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                headers.put("X-Country", DeviceInfo.getCountryCode(activity));

                HashMap<String, String> formValues = new HashMap<>();
                formValues.put("grant_type","client_credentials");
                formValues.put("client_id", clientId);
                formValues.put("client_secret", clientSecret);

                // Only the HTTP status is logged for this request, not the body, which carries the
                // access token.
                Pair<String, Integer> responsePair = postRequest(tokenUrl, headers, formValues);
                getLogger().logDebug("GetClientAccessToken Result: " + responsePair.second);

                String jsonString = responsePair.first;
                // An empty or blank body ends the step with code null_response, and the message
                // gets that code appended after a blank line.
                if (StringUtils.isBlank(jsonString)) return new Pair<>("null_response", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format)+"\n\nnull_response");
                // cut off anything around the JSON object
                int jsonStart = jsonString.indexOf("{");
                int jsonEnd = jsonString.lastIndexOf("}");
                // Keeps the text from the first "{" to the last "}", so "x{"a":1}y" becomes
                // {"a":1}. With no braces, indexOf returns -1, substring throws, and the generic
                // Exception branch below handles it.
                String jsonObjStr = jsonString.substring(jsonStart, jsonEnd+1);

                JSONTokener tokener = new JSONTokener(jsonObjStr);
                JSONObject jsonObj = new JSONObject(tokener);

                String tokenType = JsonUtils.getString(jsonObj, "token_type");
                String accessToken = JsonUtils.getString(jsonObj, "access_token");
                Long expiresIn = JsonUtils.getLong(jsonObj, "expires_in");
                String message = JsonUtils.getString(jsonObj, "message");
                String errorType = JsonUtils.getString(jsonObj, "error");

                boolean isSuccess = true;
                // Success needs both access_token and token_type. Otherwise the server's message
                // is used, or pwreset_data_not_found when that is blank too.
                if (StringUtils.isBlank(accessToken) || StringUtils.isBlank(tokenType)) {
                    if (StringUtils.isBlank(message)) message = activity.getResources().getString(StringResources.pwreset_data_not_found);
                    isSuccess = false;
                }

                // The error field becomes the pair's code, defaulting to missing_data. Only the
                // message reaches the user.
                if (!isSuccess) return new Pair<>(StringUtils.defaultIfBlank(errorType, "missing_data"), message);

                // Stored under LicenseChecker's preference keys, which sendResetRequest reads to
                // build the Authorization header.
                LicenseHelper.setPrefString(activity, LicenseChecker.tokenTypePrefKey, tokenType);
                LicenseHelper.setPrefString(activity, LicenseChecker.accessTokenPrefKey, accessToken);

                if (expiresIn != null) {
                    Date expiryDate = new Date();
                    // expires_in is in seconds: a value of 3600 sets the expiry to now plus
                    // 3,600,000 ms, stored as epoch milliseconds. Without expires_in, any earlier
                    // stored expiry is left unchanged.
                    expiryDate.setTime(expiryDate.getTime() + expiresIn * 1000);
                    LicenseHelper.setPrefLong(activity, LicenseChecker.tokenExpiryPrefKey, expiryDate.getTime());
                }

                return null;

            } catch (UnknownHostException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network));
                getLogger().logPwResetException("GetClientAccessToken", e, describe(result), email);
                return result;
            } catch (FileNotFoundException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLogger().logPwResetException("GetClientAccessToken", e, describe(result), email);
                return result;
            } catch (SSLHandshakeException e) {
                // SSLHandshakeException is a subclass of SSLException, so Java requires it to be
                // caught first. Both branches build the same message.
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLogger().logPwResetException("GetClientAccessToken", e, describe(result), email);
                return result;
            } catch (SSLException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLogger().logPwResetException("GetClientAccessToken", e, describe(result), email);
                return result;
            } catch (JSONException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.pwreset_response_invalid_format) + " - " + e.getClass().getSimpleName());
                getLogger().logPwResetException("GetClientAccessToken", e, describe(result), email);
                return result;
            } catch (ConnectTimeoutException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.connection_timeout));
                getLogger().logPwResetException("GetClientAccessToken", e, describe(result), email);
                return result;
            } catch (Exception e) {
                // Catches anything the branches above miss, such as a missing brace in the body or
                // a null input stream, and reports e.toString().
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + e.toString());
                getLogger().logPwResetException("GetClientAccessToken", e, describe(result), email);
                return result;
            }
        }

        /**
         * Returns null only when the body has no errors object and its code is 40209. Every other
         * outcome yields a (code, message) pair.
         */
        private Pair<String, String> sendResetRequest() {
            try {
                String tokenType = LicenseHelper.getPrefString(activity, LicenseChecker.tokenTypePrefKey, null);
                String accessToken = LicenseHelper.getPrefString(activity, LicenseChecker.accessTokenPrefKey, null);

                LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                headers.put("X-Language", activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                headers.put("X-Country", DeviceInfo.getCountryCode(activity));
                // Uses the token type and token that requestAccessToken just wrote to preferences.
                headers.put("Authorization", tokenType + " " + accessToken);

                HashMap<String, String> formValues = new HashMap<>();
                formValues.put("email", email);

                Pair<String, Integer> responsePair = postRequest(resetUrl, headers, formValues);
                // Unlike the token request, this step logs both the status and the body.
                getLogger().logDebug("ResetPassword Result: " + responsePair.second + " - " + responsePair.first);

                String jsonString = responsePair.first;
                if (StringUtils.isBlank(jsonString)) return new Pair<>("null_response", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format)+"\n\nnull_response");
                // Same brace trimming as in requestAccessToken; a body without braces ends in the
                // generic catch.
                String jsonObjStr = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}")+1);

                JSONTokener tokener = new JSONTokener(jsonObjStr);
                JSONObject jsonObj = new JSONObject(tokener);

                String errorType = JsonUtils.getString(jsonObj, "error");
                // A non-blank error field ends the step at once. The message passes the HTTP
                // status and that value to joinObjects with " - " as the separator.
                if (!StringUtils.isBlank(errorType)) return new Pair<>("error", StringUtils.joinObjects(" - ", responsePair.second, errorType));

                JSONObject errors = JsonUtils.getObject(jsonObj, "errors");

                String message = JsonUtils.getString(jsonObj, "message");
                Integer code = JsonUtils.getInteger(jsonObj, "code");
                String description = JsonUtils.getString(jsonObj, "description");
                if (errors != null) {
                    Integer code2 = JsonUtils.getInteger(errors, "code");
                    String message2 = JsonUtils.getString(errors, "message");
                    String description2 = JsonUtils.getString(errors, "description");

                    // An errors object without an integer code is treated as a malformed response,
                    // null_error_code.
                    if (code2 == null) return new Pair<>("null_error_code", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.pwreset_response_invalid_format)+"\n\nnull_error_code");

                    JSONArray validationErrors = JsonUtils.getArray(errors, "validation_errors");
                    if (validationErrors != null && validationErrors.length() > 0) {
                        String errorsStr = "";
                        for (int i=0; i<validationErrors.length(); i++) {
                            errorsStr = StringUtils.joinStrings("\n", new String[]{errorsStr, validationErrors.getString(i)});
                        }
                    }

                    // 40401 maps to the pwreset_response_invalid_input string and 40402 to
                    // pwreset_response_sending_email_failed. message2 only fills the pair's first
                    // element, defaulting to invalid_input or mail_delivery_service_error, which
                    // never reaches the callback.
                    if (IntegerUtils.valuesEqual(code2, 40401)) {
                        return new Pair<>(StringUtils.defaultIfBlank(message2, "invalid_input"), activity.getResources().getString(StringResources.pwreset_response_invalid_input));
                    } else if (IntegerUtils.valuesEqual(code2, 40402)) {
                        return new Pair<>(StringUtils.defaultIfBlank(message2, "mail_delivery_service_error"), activity.getResources().getString(StringResources.pwreset_response_sending_email_failed));
                    } else {
                        return new Pair<>("unknown_error_code", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.pwreset_response_invalid_format)+"\n\nunknown_error_code");
                    }
                } else {
                    // Without an errors object, only code 40209 counts as success. Any other
                    // value, or a missing code, gives unknown_response_code.
                    if (IntegerUtils.valuesEqual(code, 40209)) {
                        return null;
                    } else {
                        return new Pair<>("unknown_response_code", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format)+"\n\nunknown_response_code");
                    }
                }
            } catch (UnknownHostException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network));
                getLogger().logPwResetException("ResetPassword", e, describe(result), email);
                return result;
            } catch (FileNotFoundException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLogger().logPwResetException("ResetPassword", e, describe(result), email);
                return result;
            } catch (SSLHandshakeException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLogger().logPwResetException("ResetPassword", e, describe(result), email);
                return result;
            } catch (SSLException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLogger().logPwResetException("ResetPassword", e, describe(result), email);
                return result;
            } catch (JSONException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.pwreset_response_invalid_format) + " - " + e.getClass().getSimpleName());
                getLogger().logPwResetException("ResetPassword", e, describe(result), email);
                return result;
            } catch (ConnectTimeoutException e) {
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.connection_timeout));
                getLogger().logPwResetException("ResetPassword", e, describe(result), email);
                return result;
            } catch (final Exception e) {
                // When isUpdated is true, the exception is also printed and shown as a toast
                // through the static BaseActivity instance.
                if (CheckListApp.getInstanceOrFail().isUpdated()) {
                    e.printStackTrace();
                    BaseActivity.getInstance().runOnUiThread(new Runnable() {@Override public void run() {Toast.makeText(BaseActivity.getInstance(), e.toString(), Toast.LENGTH_SHORT).show();}});
                }
                // This message carries only the exception's simple class name, whereas
                // requestAccessToken's generic branch uses e.toString().
                Pair<String, String> result = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + e.getClass().getSimpleName());
                getLogger().logPwResetException("ResetPassword", e, describe(result), email);
                return result;
            }
        }

        /**
         * Formats a pair for the exception log, giving "NULL" for null.
         */
        public String describe(Pair pair) {
            if (pair == null) return "NULL";
            return "First: "+pair.first+" Second: "+pair.second;
        }

        /**
         * Substitutes pwreset_fehler for a blank message. It logs the failure, then posts
         * onErrorWithDetail with the message and email to the UI thread when a callback exists.
         */
        private void handleFailure(String message) {
            if (StringUtils.isBlank(message)) message = activity.getResources().getString(StringResources.pwreset_fehler);
            getLogger().logDebug("DoAfterFailedPwReset " + message);
            getLogger().logPwResetFailed(message, email);
            if (callback != null) {
                final String msg = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        callback.onErrorWithDetail(msg, email);
                    }
                });
            }
        }

        /**
         * Runs the FailureRunnable directly on the current thread; only its callback step is
         * posted to the UI thread.
         */
        private void finishWithError(String message) {

            Runnable requestCodeFinished = new FailureRunnable(this, message);

            requestCodeFinished.run();
        }

        /**
         * Called by AsyncTask on the UI thread and possibly also by the watchdog on the Timer
         * thread. The watchdog sets timedOut only after its own call returns, so during that call
         * it is finished that stops the other caller.
         */
        @Override
        protected void onPostExecute(String result) {
            // Only the first call, from the watchdog or from AsyncTask, gets past this check. The
            // later call does nothing.
            synchronized (this) {
                if (finished || timedOut) return;
                finished = true;
            }

            try {
                // progressDialog is null if the constructor failed, and this may run off the UI
                // thread. Either problem throws here and is only printed.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            getLogger().logDebug("Result: " + result);

            // A null result means both steps succeeded.
            if (result == null) {
                finishWithError(null);
            } else {
                handleFailure(result);
            }
        }

        /**
         * Runs on the success path: it logs a reset success for the email, then calls
         * callback.onError on the UI thread with the stored message, which is null when
         * onPostExecute creates it.
         */
        class FailureRunnable implements Runnable {

            PasswordResetTask task;
            String message;

            FailureRunnable(PasswordResetTask task, String message) {
                this.task = task;
                this.message = message;
            }

            @Override
            public void run() {
                getLogger().logPwResetSuccess(task.email);
                if (task.callback != null) {
                    task.activity.runOnUiThread(new CallbackRunnable(this));
                }
            }

            /**
             * Keeps a reference to the parent so that, once on the UI thread, it can read the
             * task's callback and the message.
             */
            class CallbackRunnable implements Runnable {

                FailureRunnable failureRunnable;

                CallbackRunnable(FailureRunnable parent) {
                    this.failureRunnable = parent;
                }

                @Override
                public void run() {
                    failureRunnable.task.callback.onError(failureRunnable.message);
                }
            }
        }

        /**
         * Sends one request and returns the body with the HTTP status. Network, TLS and I/O
         * exceptions propagate to the caller's catch branches.
         */
        private Pair<String, Integer> postRequest(String url, LinkedHashMap<String, String> requestHeaders, HashMap<String, String> formValues) throws IOException, CertificateException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException {
            logger.logDebug("URL: "+url);
            URL urlObj = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            // Each connect and each read may take up to timeoutMillis, 5000 ms.
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            conn.setDoInput(true);
            // POST when there are form values, GET otherwise. Both callers pass at least one
            // entry, so they always send POST.
            if (formValues != null && formValues.size() > 0) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            } else {
                conn.setRequestMethod("GET");
            }

            if (requestHeaders != null) {
                for (String headerName : requestHeaders.keySet()) {
                    String headerValue = requestHeaders.get(headerName);
                    // Headers with a blank name or value are not sent; an empty language setting,
                    // for example, drops Accept-Language and X-Language.
                    if (StringUtils.isBlank(headerName) || StringUtils.isBlank(headerValue)) continue;
                    conn.setRequestProperty(headerName, headerValue);
                }
            }

            try {
                // The writer is flushed and closed before getResponseCode, so the whole form body
                // is sent before the response is read.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                try {
                    writer.write(encodeForm(formValues));

                    writer.flush();
                } finally {
                    writer.close();
                    os.close();
                }

                int responseCode = conn.getResponseCode();

                // read the normal stream, or the error stream if there is none
                InputStream inputStream = null;
                // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so the error
                // stream is then read, and the server's JSON error body still reaches the caller.
                try {
                    InputStream normalStream = conn.getInputStream();
                    if (normalStream != null) inputStream = normalStream;
                } catch (Exception ignore) {
                }
                if (inputStream == null) {
                    try {
                        InputStream errorStream = conn.getErrorStream();
                        if (errorStream != null) inputStream = errorStream;
                    } catch (Exception ignore) {
                    }
                }

                // If neither stream was available, inputStream is null and this constructor
                // throws, which the caller's generic catch reports.
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String response = "";
                String inputLine;
                try {
                    while ((inputLine = br.readLine()) != null) {
                        // Lines are joined without separators, so "{" and "\"a\":1}" on two lines
                        // become {"a":1}, which still parses as JSON.
                        response += inputLine;
                    }
                } finally {
                    br.close();
                }

                return new Pair<>(response, responseCode);
            } finally {
                // The connection is disconnected whether the request succeeded or threw.
                conn.disconnect();
            }
        }

        /**
         * Builds an application/x-www-form-urlencoded body. Entry order follows HashMap iteration,
         * so it is not fixed.
         */
        private String encodeForm(HashMap<String, String> formValues) throws UnsupportedEncodingException {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : formValues.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                // Entries with a blank name or value are dropped, so a null email yields an empty
                // body.
                if (StringUtils.isBlank(name) || StringUtils.isBlank(value)) continue;
                // The first flag puts "&" only between kept entries:
                // {grant_type=client_credentials, client_id=a b} gives
                // grant_type=client_credentials&client_id=a+b, in either order.
                if (first)
                    first = false;
                else
                    result.append("&");

                // URLEncoder with UTF-8 encodes a space as "+" and escapes "&" and "=" inside
                // values.
                result.append(URLEncoder.encode(name, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value, "UTF-8"));
            }

            return result.toString();
        }
    }
}
