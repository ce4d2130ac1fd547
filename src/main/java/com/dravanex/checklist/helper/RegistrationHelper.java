/*
 * Registers a new user with a remote server through two POST requests run on a background
 * AsyncTask. First a client-credentials token is fetched and stored in preferences; then the
 * registration form is sent with that token in the Authorization header, so the two steps must run
 * in that order. Each step returns null on success or a (code, message) Pair, and only the message
 * becomes the task's string result. A Timer watchdog and the finished/timedOut flags let exactly
 * one of the real completion or a timeout completion dismiss the dialog and report. A null result
 * goes to RegistrationResultRunnable; any other string goes through handleFailure to the
 * callback's onError.
 */
package com.dravanex.checklist.helper;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;

import app.core.CheckListApp;
import app.resources.StringResources;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegistrationHelper {

    /**
     * tokenUrl and userUrl are concatenated once, when the class initializes, so assigning baseUrl
     * later does not change the URLs that are requested.
     */
    public static String baseUrl= LicenseChecker.baseUrl;

    private static String tokenUrl = baseUrl + "oauth/token";
    private static String userUrl = baseUrl + "api/v2/user";

    /**
     * The same client credentials are sent in both the token request and the registration form.
     */
    private static String clientId= LicenseChecker.clientId;
    private static String clientSecret= LicenseChecker.clientSecret;

    private static TagLogger log = null;

    /**
     * The logger is created lazily on first use. sendRequest reads the field directly, so it
     * relies on this having run first, as register does before it starts the task.
     */
    public static TagLogger getLog() {
        if (log == null)
            log = new TagLogger(RegistrationHelper.class);
        return log;
    }

    /**
     * Builds the task on the calling thread, where its constructor also shows the progress dialog,
     * then starts it on BaseActivity's shared executor. The result is delivered later through
     * callback.
     */
    public static void register(BaseActivity activity, ResultListener callback, boolean showSuccessMessage, boolean male, String firstName, String lastName, String email, String telephone, String password) {
        try {
            getLog().logDebug("Start registration laravel!");
            (new RegistrationTask(activity, callback, showSuccessMessage, male, firstName, lastName, email, telephone, password)).executeOnExecutor(BaseActivity.getExecutor());
        } catch (Exception e) {
            // Failures while creating or starting the task, such as an executor rejecting it,
            // reach callback.onError with the exception text. A null callback means such a failure
            // is only printed.
            e.printStackTrace();
            if (callback != null)
                callback.onError(e.toString());
        }
    }

    /**
     * Positional args are ignored; all input comes from the constructor. The String result is null
     * on success and a user-facing error message otherwise.
     */
    public  static class RegistrationTask extends AsyncTask<String, String, String> {

        BaseActivity activity;
        ResultListener callback;
        private ProgressDialog progressDialog;
        boolean male;
        String firstName;
        String lastName;
        String email;
        String password;
        String telephone;
        /**
         * Read by ToastResultRunnable to decide whether a successful registration shows the
         * registered-as toast.
         */
        boolean showSuccessMessage;

        /**
         * timeoutMs limits connecting and reading on each of the two connections. The watchdog
         * fires at 6000 ms measured from the start of doInBackground and covers both requests
         * together.
         */
        int timeoutMs = 5000;
        int timerDelayMs = timeoutMs + 1000;
        /**
         * Set by the watchdog after it has forced completion with the timeout message.
         */
        boolean timedOut = false;

        /**
         * Set under the lock in onPostExecute by the first completion, whether real or from the
         * watchdog. The watchdog also reads it to skip a task that is already done.
         */
        private boolean finished = false;

        RegistrationTask(BaseActivity activity, ResultListener callback, boolean showSuccessMessage, boolean male, String firstName, String lastName, String email, String telephone, String password) {
            this.activity = activity;
            this.callback = callback;
            this.showSuccessMessage = showSuccessMessage;
            this.male = male;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.password = password;
            this.telephone = telephone;
            // If the dialog cannot be created or shown, the task still runs. progressDialog may
            // then be null, and the try around dismiss in onPostExecute absorbs that.
            try {
                progressDialog = new ProgressDialog(this.activity);
                progressDialog.setMessage(this.activity.getResources().getString(StringResources.registrieren));
                // Not cancelable, so the user cannot close the dialog while the requests run; only
                // onPostExecute closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... args) {


            // The worker thread is renamed with its start timestamp only when the app's isUpdated
            // flag is true.
            if (CheckListApp.getInstanceOrFail().isUpdated())
                Thread.currentThread().setName("Registration - Started " + DateFormats.getFileTimestampFormat().format(new Date()));

            // If the task is not finished when the timer fires, it posts a timeout toast (when
            // isUpdated is true) and calls onPostExecute directly from the Timer thread with the
            // timeout text. That call can race with the AsyncTask's own onPostExecute on the UI
            // thread, which is why that method checks its flags under a lock.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (! finished) {
                        // kill as it is already too much time :)
                        if (CheckListApp.getInstanceOrFail().isUpdated())
                            BaseActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BaseActivity.getInstance(), StringResources.timeout, Toast.LENGTH_SHORT).show();
                                }
                            });
                        // java.lang.RuntimeException: Can't toast on a thread that has not called Looper.prepare()
                        RegistrationTask.this.onPostExecute(activity.getResources().getString(StringResources.timeout));
                        // By now the forced onPostExecute has set finished, so the real
                        // onPostExecute that follows when doInBackground returns leaves the dialog
                        // and the callback alone.
                        timedOut = true;
                    }
                }
            }, timerDelayMs);


            // The token must be fetched and stored first, because performRegistration reads it
            // back from preferences. On error the timer is cancelled and only Pair.second, the
            // message, is returned; Pair.first only appears in logs through pairToString.
            Pair<String, String> getClientAccessTokenResult = fetchClientAccessToken();
            if (getClientAccessTokenResult != null) {
                // we had an error
                timer.cancel();
                return getClientAccessTokenResult.second;
            }

            Pair<String, String> performRegistration = performRegistration();
            if (performRegistration != null) {
                // we had an error
                timer.cancel();
                return performRegistration.second;
            }

            // On success the timer is not cancelled. When it fires later and finished is already
            // set, it does nothing.
            return null;
        }

        /**
         * Formats a Pair for log lines, with "NULL" when there is no Pair.
         */
        public  String pairToString(Pair p) {
            if (p == null)
                return "NULL";
            else
                return "First: " + p.first + " Second: " + p.second;
        }


        // Returns null in case of OK, or Pair.first contains title and Pair.second contains Error in case of errors
        private Pair<String, String> fetchClientAccessToken() {

            // Requests an OAuth-style client-credentials token, stores it and its expiry in
            // preferences, and returns null. Otherwise it returns a (code, message) Pair for a
            // blank body, missing fields or any exception.
            try {
                // The same language setting is sent both as Accept-Language and as X-Language.
                // sendRequest skips any header whose key or value is blank.
                LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                headers.put("X-Language", activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                headers.put("X-Country", DeviceInfo.getCountryCode(activity));

                // Because params is not empty, sendRequest sends a POST with these fields
                // form-encoded.
                HashMap<String, String> params = new HashMap<>();
                params.put("grant_type", "client_credentials");
                params.put("client_id", clientId);
                params.put("client_secret", clientSecret);

                // result.first is the body and result.second is the HTTP status. An error status
                // still yields a body from the error stream, so a server's JSON error message is
                // parsed below like a normal reply.
                Pair<String, Integer> result = sendRequest(tokenUrl, headers, params);

                // the response body holds the access token, so only the status code is logged
                getLog().logDebug("GetClientAccessToken Result: " + result.second);
                String html = result.first;
                // A blank body, including one from an error status without content, becomes the
                // "null_response" error before any parsing.
                if (StringUtils.isBlank(html)) {
                    return new Pair<>("null_response", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format) + "\n\n" + "null_response");
                }

                // Keeps only the text from the first '{' to the last '}', so surrounding noise is
                // dropped: "xx{\"a\":1}\n" becomes "{\"a\":1}". A body with no '{' makes substring
                // throw, which ends in the generic Exception branch.
                int i1 = html.indexOf("{");
                int i2 = html.lastIndexOf("}");
                String str2 = html.substring(i1, i2 + 1);
                JSONTokener jsonTokener = new JSONTokener(str2);
                JSONObject json = new JSONObject(jsonTokener);

                String tokenType = JsonOptReader.optString(json, "token_type");
                String accessToken = JsonOptReader.optString(json, "access_token");
                Long expiresIn = JsonOptReader.optLong(json, "expires_in");

                String error = JsonOptReader.optString(json, "error");
                String message = JsonOptReader.optString(json, "message");

                boolean dataValid = true;
                // The token counts as valid only when both access_token and token_type are
                // non-blank. A server "message" is kept as the error text; otherwise a localized
                // not-found text is used.
                if (StringUtils.isBlank(accessToken) || StringUtils.isBlank(tokenType)) {
                    dataValid = false;
                    if (StringUtils.isBlank(message))
                        message = activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_data_not_found);
                }

                // The Pair code is the server's "error" value, or "missing_data" when that is
                // blank.
                if (!dataValid)
                    return new Pair<>(StringUtils.defaultIfBlank(error, "missing_data"), message);   // we had an error

                // These preference keys are what performRegistration reads to build its
                // Authorization header.
                PreferenceUtils.setPrefString(activity, LicenseChecker.tokenTypePrefKey, tokenType);
                PreferenceUtils.setPrefString(activity, LicenseChecker.accessTokenPrefKey, accessToken);
                // expires_in is seconds from now, turned into an absolute epoch time in ms. For
                // example, expires_in 3600 at time T stores T + 3,600,000. When the field is
                // absent, no expiry is written.
                if (expiresIn != null) {
                    Date expiresAt = new Date();
                    expiresAt.setTime(expiresAt.getTime() + expiresIn * 1000);
                    PreferenceUtils.setPrefLong(activity, LicenseChecker.tokenExpiryPrefKey, expiresAt.getTime());
                }

                return null;

            } catch (UnknownHostException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network));
                getLog().logRegistrationException("GetClientAccessToken", e, pairToString(errPair), email);
                return errPair;
            } catch (FileNotFoundException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLog().logRegistrationException("GetClientAccessToken", e, pairToString(errPair), email);
                return errPair;
            } catch (SSLHandshakeException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLog().logRegistrationException("GetClientAccessToken", e, pairToString(errPair), email);
                return errPair;
            } catch (javax.net.ssl.SSLException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLog().logRegistrationException("GetClientAccessToken", e, pairToString(errPair), email);
                return errPair;
            } catch (JSONException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format) + " - " + e.getClass().getSimpleName());
                getLog().logRegistrationException("GetClientAccessToken", e, pairToString(errPair), email);
                return errPair;
            } catch (org.apache.http.conn.ConnectTimeoutException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.connection_timeout));
                getLog().logRegistrationException("GetClientAccessToken", e, pairToString(errPair), email);
                return errPair;
            } catch (Exception e) {
                // The catch-all reports the exception's full toString text, so unexpected errors
                // show their detail message to the user.
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + e.toString());
                getLog().logRegistrationException("GetClientAccessToken", e, pairToString(errPair), email);
                return errPair;
            }
        }

        /**
         * Builds an application/x-www-form-urlencoded body and skips every pair whose key or value
         * is blank, so a blank telephone is simply left out. For example, {grant_type:
         * "client_credentials", client_id: ""} gives "grant_type=client_credentials", and a value
         * "a b" encodes as "a+b". HashMap iteration order decides the field order.
         */
        private String encodeForm(HashMap<String, String> body) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> pair : body.entrySet()) {
                String key = pair.getKey();
                String value = pair.getValue();

                if (StringUtils.isBlank(key) || StringUtils.isBlank(value))
                    continue;

                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value, "UTF-8"));
            }

            return result.toString();
        }

        /**
         * Performs one HTTP exchange and returns the whole body plus the status code. The
         * connection is always disconnected in the outer finally, even when writing or reading
         * throws.
         */
        private Pair<String, Integer> sendRequest(String strUrl, LinkedHashMap<String, String> headers, HashMap<String, String> params) throws IOException, CertificateException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException {

            log.logDebug("URL: " + strUrl);

            URL url = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(timeoutMs);
            connection.setConnectTimeout(timeoutMs);
            connection.setDoInput(true);

            // The method is chosen from params alone: a non-empty form gives POST with output
            // enabled, anything else gives GET.
            if (params != null && params.size() > 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
            } else
                connection.setRequestMethod("GET");

            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (StringUtils.isBlank(key) || StringUtils.isBlank(value))
                        continue;

                    connection.setRequestProperty(key, value);
                }
            }

            String charSet = "UTF-8";
            try {
                // The form is written unconditionally, so callers must pass a non-null params map;
                // both callers here pass a filled one.
                OutputStream os = connection.getOutputStream();
                try {
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(os, charSet));
                    write.write(this.encodeForm(params));
                    write.flush();
                    write.close();
                } finally {
                    os.close();
                }

                // The status is read before the body so that it is known even when getInputStream
                // throws, which HttpURLConnection does for error statuses.
                int responseCode = connection.getResponseCode();

                InputStream conStream = null;

                // For an error status, getInputStream throws, the exception is swallowed and the
                // error stream is used next. This is how the server's JSON error body reaches the
                // parsers.
                try {
                    InputStream inStream = connection.getInputStream();
                    if (inStream != null)
                        conStream = inStream;

                }
                catch (Exception ignored) {}

                if (conStream == null) {
                    try {
                        InputStream errStream = connection.getErrorStream();
                        if (errStream != null)
                            conStream = errStream;
                    }
                    catch (Exception ignored) {}
                }

                // If neither stream is available, conStream stays null and building the reader
                // throws NullPointerException, which ends in the caller's generic Exception
                // branch.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conStream));
                String line;
                // Lines are joined without separators: "a\nb" becomes "ab". This is harmless for
                // JSON but changes multi-line text.
                String s = "";
                try {
                    while ((line = reader.readLine()) != null)
                        s += line;
                } finally {
                    reader.close();
                }

                return new Pair<>(s, responseCode);
            } finally {
                connection.disconnect();
            }
        }

        // may return a Pair with error text and error title, or null in case of success
        private Pair<String, String> performRegistration() {

            // Sends the registration form with the stored token, then reads the JSON reply in a
            // fixed order: a top-level "error" first, then an "errors" object, and only then
            // "data" with the success codes. The HTTP status itself never decides success; only
            // the body does.
            try {

                // Within the task these values are always present, because doInBackground reaches
                // this point only after fetchClientAccessToken has stored both. Called on its own,
                // the header would read "null null".
                String tokenType = PreferenceUtils.getPrefString(activity, LicenseChecker.tokenTypePrefKey, null);
                String accessToken = PreferenceUtils.getPrefString(activity, LicenseChecker.accessTokenPrefKey, null);

                LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                headers.put("X-Language", activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                headers.put("X-Country", DeviceInfo.getCountryCode(activity));
                // Sent as "<token_type> <access_token>", for example "Bearer abc".
                headers.put("Authorization", tokenType + " " + accessToken);

                // The form repeats the client credentials and sends the password twice, once as
                // password_confirmation.
                HashMap<String, String> params = new HashMap<>();
                params.put("grant_type", "registration");
                params.put("client_id", clientId);
                params.put("client_secret", clientSecret);
                params.put("email", email);
                params.put("password", password);
                params.put("password_confirmation", password);
                params.put("first_name", firstName);
                params.put("last_name", lastName);
                params.put("telephone", telephone);
                if(male) {
                    params.put("gender", "male");
                } else {
                    params.put("gender", "female");
                }

                Pair<String, Integer> result = sendRequest(userUrl, headers, params);

                // Unlike the token step, this logs the full reply body together with the status.
                getLog().logDebug("Register Result: " + result.second + " - " + result.first);
                String html = result.first;
                if (StringUtils.isBlank(html)) {
                    return new Pair<>("null_response", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format) + "\n\n" + "null_response");
                }

                int i1 = html.indexOf("{");
                int i2 = html.lastIndexOf("}");
                String str2 = html.substring(i1, i2 + 1);
                JSONTokener jsonTokener = new JSONTokener(str2);
                JSONObject json = new JSONObject(jsonTokener);

                String error = JsonOptReader.optString(json, "error");
                // A non-blank top-level error ends parsing before errors, data or code are looked
                // at, and its text is combined with the HTTP status.
                if (!StringUtils.isBlank(error)) {
                    Pair<String, String> pairResult = new Pair<>("error", StringUtils.joinObjects(" - ", result.second, error));
                    return pairResult;
                }

                // Read before branching; code and description come from the top level of the
                // reply, not from inside data.
                JSONObject data = JsonOptReader.optJSONObject(json, "data");
                JSONObject errors = JsonOptReader.optJSONObject(json, "errors");
                String message = JsonOptReader.optString(json, "message");
                Integer code = JsonOptReader.optInteger(json, "code");
                String description = JsonOptReader.optString(json, "description");

                // An "errors" object means failure even if data is also present. Its own "code"
                // decides whether the reply is a known error or a generic field-to-messages map.
                if (errors != null) {
                    // errors
                    Integer errCode = JsonOptReader.optInteger(errors, "code");
                    String errMsg = JsonOptReader.optString(errors, "message");
                    String errDescription = JsonOptReader.optString(errors, "description");
                    // Without a code, every key of errors must hold an array of messages.
                    // getJSONArray throws JSONException for any other value, which gives the
                    // invalid-format message.
                    if (errCode == null) {
                        // unknown error
                        String errors2 = "";
                        Iterator<String> keys = errors.keys();
                        while (keys.hasNext()) {
                            final String key = keys.next();

                            JSONArray errorList = errors.getJSONArray(key);
                            if (errorList != null && errorList.length() > 0) {
                                // Only the first message of each key gets the "key: " prefix. For
                                // email with two messages, the second line has no prefix.
                                boolean isFirst = true;
                                for (int i = 0; i < errorList.length(); i++) {
                                    if (isFirst) {
                                        errors2 = StringUtils.joinStrings("\n", errors2, key + ": " + errorList.getString(i));
                                        isFirst = false;
                                    } else
                                        errors2 = StringUtils.joinStrings("\n", errors2, errorList.getString(i));
                                }
                            }
                        }

                        // If message, description and the collected field list are all blank, the
                        // result is "no_errors" with a generic failure text. Otherwise it is
                        // "errors" with a title followed by every detail.
                        if (StringUtils.isBlank(StringUtils.joinStrings("\n\n", errMsg, errDescription, errors2)))
                            return new Pair<>("no_errors", StringUtils.joinStrings("\n\n", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_fehler)));
                        else
                            return new Pair<>("errors", StringUtils.joinStrings("\n\n", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_fehler_title), errMsg, errDescription, errors2));
                    }
                    else {
                        // correctly understood errors!
                        if (IntegerUtils.valuesEqual(errCode, 30401)) {
                            // invalid input
                            JSONObject validationErrors = JsonOptReader.optJSONObject(errors, "validation_errors");
                            String validationErrorText = "";
                            // For code 30401 the messages of all validation_errors keys are joined
                            // line by line under the localized invalid-input text, without key
                            // names.
                            if (validationErrors != null) {
                                Iterator<String> keys = validationErrors.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();

                                    JSONArray msgList = JsonOptReader.optJSONArray(validationErrors, key);
                                    for (int i = 0; i < msgList.length(); i++)
                                        validationErrorText = StringUtils.joinStrings("\n", validationErrorText, msgList.getString(i));
                                }
                            }
                            // Only the second element reaches the user. errMsg, or "invalid_input"
                            // when it is blank, is used only for logging.
                            return new Pair<>(StringUtils.defaultIfBlank(errMsg, "invalid_input"), StringUtils.joinStrings("\n\n", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_input), validationErrorText));
                        }
                        else if (IntegerUtils.valuesEqual(errCode, 30402)) {
                            // email already taken
                            return new Pair<>(StringUtils.defaultIfBlank(errMsg, "email_taken"), activity.getResources().getString(StringResources.registration_response_email_already_taken));
                        }
                        else
                            return new Pair<>("unknown_error_code", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format) + "\n\n" + "unknown_error_code");
                    }
                } else {
                    // no errors
                    if (data == null)
                        return new Pair<>("no_data", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_data_not_found));
                    else {
                        // With no errors and data present, codes 30209 and 30210 are handled the
                        // same way. Any other top-level code, including a missing one, gives
                        // "unknown_response_code".
                        if (IntegerUtils.valuesEqual(code, 30209)) {
                            // RegistrationResultRunnable reads this email back from "PREF4" to log
                            // the success and build the registered-as toast.
                            PreferenceUtils.setPrefString(activity, "PREF4", email);
                            FirebaseCrashlytics.getInstance().setUserId(email);
                            return null;
                        }
                        else if (IntegerUtils.valuesEqual(code, 30210)) {
                            PreferenceUtils.setPrefString(activity, "PREF4", email);
                            FirebaseCrashlytics.getInstance().setUserId(email);
                            return null;
                        } else {
                            Pair<String, String> pairResult = new Pair<>("unknown_response_code", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format) + "\n\n" + "unknown_response_code");
                            return pairResult; // we have an error
                        }
                    }
                }

            } catch (UnknownHostException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network));
                getLog().logRegistrationException("Register", e, pairToString(errPair), email);
                return errPair;
            } catch (FileNotFoundException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLog().logRegistrationException("Register", e, pairToString(errPair), email);
                return errPair;
            } catch (SSLHandshakeException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLog().logRegistrationException("Register", e,  pairToString(errPair), email);
                return errPair;
            } catch (javax.net.ssl.SSLException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.no_network) + " - " + e.getClass().getSimpleName());
                getLog().logRegistrationException("Register", e,  pairToString(errPair), email);
                return errPair;
            } catch (JSONException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.registration_response_invalid_format) + " - " + e.getClass().getSimpleName());
                getLog().logRegistrationException("Register", e,  pairToString(errPair), email);
                return errPair;
            } catch (org.apache.http.conn.ConnectTimeoutException e) {
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + activity.getResources().getString(StringResources.connection_timeout));
                getLog().logRegistrationException("Register", e,  pairToString(errPair), email);
                return errPair;
            } catch (Exception e) {
                // Besides returning an error, the generic branch toasts the exception text on the
                // UI thread when isUpdated is true. e is effectively final, which lets the
                // anonymous Runnable capture it.
                if (CheckListApp.getInstanceOrFail().isUpdated()) {
                    e.printStackTrace();
                    BaseActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.getInstance(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Unlike the catch-all in the token step, this message carries only the
                // exception's class name, not its detail text.
                Pair<String, String> errPair = new Pair<>("exception", activity.getResources().getString(StringResources.android_meldet) + " " + e.getClass().getSimpleName());
                getLog().logRegistrationException("Register", e,  pairToString(errPair), email);
                return errPair;
            }
        }

        /**
         * Runs RegistrationResultRunnable synchronously on the current thread. It is only reached
         * with a null result, which comes from the real AsyncTask completion on the UI thread,
         * because the watchdog always passes the timeout text.
         */
        private void finishRegistration(String result) {
            new RegistrationResultRunnable(this, result).run();
        }

        /**
         * Can run on the Timer thread when the watchdog forced completion, so the callback is
         * posted to the UI thread instead of being called directly.
         */
        private void handleFailure(String message) {
            if (StringUtils.isBlank(message))
                message = activity.getResources().getString(StringResources.registration_fehler);
            getLog().logDebug("DoAfterFailedRegistration " + message);
            // Runs before the callback is posted, so onError sees preferences after
            // PreferenceUtils.resetAll, including any token stored by the first step.
            PreferenceUtils.resetAll(activity);
            getLog().logRegistrationFailed(message, email);
            // With a null callback the failure is only logged.
            if (callback != null) {
                final String errorMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorMessage);
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Checked and set under a lock, so only the first call, real or from the watchdog,
            // touches the dialog and the callback; any later call returns at once.
            synchronized (this) {
                if (finished || timedOut)
                    return;
                finished = true;    // to check timeout
            }

            try {
                // Dismissal can run from the Timer thread or with a null dialog if construction
                // failed; any exception is only printed so the result still gets reported.
                progressDialog.dismiss();
            }catch (Exception e) {
                e.printStackTrace();
            }

            getLog().logDebug("Result: " + result);
            // null means both steps succeeded; any other string, including the watchdog's timeout
            // text, is treated as a failure message.
            if (result == null)
                finishRegistration(null);
            else
                handleFailure(result);
        }
    }
}
