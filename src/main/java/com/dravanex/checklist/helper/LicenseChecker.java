package com.dravanex.checklist.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;

import app.resources.StringResources;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Logs the user in at the account server and checks the licence there: a token from
 * "oauth/token" (password grant for typed credentials, refresh-token grant for the stored login),
 * then the user with its licences from "api/v2/user". Only what the server grants is stored: the
 * tokens, the e-mail, the user name, the licence list (PREF24) and the logged-in flag PREF17, which
 * is set only when the list holds an active licence and no device limit is reached. A refusal
 * clears the stored login (PreferenceUtils.resetAll); a network failure leaves it as it is, sets
 * networkErrorOccurred and grants nothing.
 */
public class LicenseChecker {

    /**
     * The account server, ending with "/". A setting: the system property
     * "checklist.account.baseUrl" points it at a local replacement for runs and tests.
     */
    public static String baseUrl = System.getProperty("checklist.account.baseUrl", "https://account.example/");
    /**
     * The app's OAuth client at the account server (system properties "checklist.account.clientId"
     * and "checklist.account.clientSecret").
     */
    public static String clientId = System.getProperty("checklist.account.clientId", "checklist-android");
    public static String clientSecret = System.getProperty("checklist.account.clientSecret", "checklist-android-secret");

    public static final String accessTokenPrefKey = "access_token";
    public static final String tokenTypePrefKey = "token_type";
    /** Epoch milliseconds at which the stored access token runs out. */
    public static final String tokenExpiryPrefKey = "token_expiry";

    /**
     * True after a check could not reach the server, false after the server answered.
     */
    public static boolean networkErrorOccurred = false;

    /** Error codes of the "errors" object of api/v2/user. */
    static final int CODE_USER_OK = 20209;
    static final int CODE_INVALID_INPUT = 20401;
    static final int CODE_USER_NOT_VERIFIED = 20402;
    static final int CODE_DEVICE_DISABLED = 20403;
    static final int CODE_MAX_DEVICES_PER_LICENSE = 20404;
    static final int CODE_MAX_USERS_PER_DEVICE = 20405;
    static final int CODE_LICENSE_NOT_VALID = 20406;

    private static TagLogger logger;

    public static TagLogger getLogger() {
        if (logger == null) {
            logger = new TagLogger(LicenseChecker.class);
        }
        return logger;
    }

    /**
     * Logs in with e-mail and password. A null password uses the stored login (the refresh token
     * of the last login); without one the check fails with "request_credentials". The result
     * arrives on the UI thread: onResult(email) when logged in with a licence, else
     * onError(message) after the message was shown.
     */
    public static void validateWithCredentials(BaseActivity activity, ResultListener listener, boolean forceNetwork, String email, String password) {
        start(new CheckTask(activity, listener, email, password, null, null));
    }

    /**
     * Checks the licence with a stored access token; an expired token is renewed with the stored
     * refresh token first.
     */
    public static void validateWithAccessToken(BaseActivity activity, ResultListener listener, boolean forceNetwork, String tokenType, String accessToken) {
        start(new CheckTask(activity, listener, PreferenceUtils.getPrefString(activity, "PREF4", null), null, tokenType, accessToken));
    }

    private static void start(CheckTask task) {
        try {
            task.executeOnExecutor(BaseActivity.getExecutor());
        } catch (Exception e) {
            e.printStackTrace();
            task.finish(Outcome.failed(Outcome.NETWORK, e.toString()));
        }
    }

    /**
     * What a check ended with: granted (user data to store) or failed with a kind and message.
     */
    static class Outcome {
        static final int GRANTED = 0, REFUSED = 1, NETWORK = 2;
        final int kind;
        final String message;
        String tokenType, accessToken, refreshToken;
        Long expiresIn;
        JSONObject user;
        /** Refused because every licence has run out: the refusal offers to extend it. */
        boolean expired;

        private Outcome(int kind, String message) {
            this.kind = kind;
            this.message = message;
        }

        static Outcome failed(int kind, String message) {
            return new Outcome(kind, message);
        }
    }

    static class CheckTask extends AsyncTask<Void, Void, Outcome> {
        final BaseActivity activity;
        final ResultListener listener;
        final String email;
        final String password;
        final boolean accessTokenLogin;
        String tokenType;
        String accessToken;
        private ProgressDialog progressDialog;
        private boolean finished = false;

        CheckTask(BaseActivity activity, ResultListener listener, String email, String password, String tokenType, String accessToken) {
            this.activity = activity;
            this.listener = listener;
            this.email = email;
            this.password = password;
            this.tokenType = tokenType;
            this.accessToken = accessToken;
            this.accessTokenLogin = accessToken != null;
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getResources().getString(StringResources.menu_anmelden));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private String text(int id) {
            return activity.getResources().getString(id);
        }

        private LinkedHashMap<String, String> headers() {
            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            headers.put("Accept", "application/json");
            try {
                String language = activity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue();
                headers.put("Accept-Language", language);
                headers.put("X-Language", language);
            } catch (Exception e) {
                e.printStackTrace();
            }
            headers.put("X-Country", DeviceInfo.getCountryCode(activity));
            return headers;
        }

        private static JSONObject parse(String body) throws JSONException {
            // text around the JSON object is ignored, as in the other account requests
            return new JSONObject(new JSONTokener(body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1)));
        }

        @Override
        protected Outcome doInBackground(Void... voids) {
            try {
                Outcome token = null;
                if (accessToken == null) {
                    token = requestToken(password);
                    if (token.kind != Outcome.GRANTED) {
                        return token;
                    }
                    tokenType = token.tokenType;
                    accessToken = token.accessToken;
                }

                Pair<Integer, String> answer = requestUser();
                if (answer.first == 401 && token == null) {
                    // the stored token has run out: renew it once with the refresh token
                    token = requestToken(null);
                    if (token.kind != Outcome.GRANTED) {
                        return token.kind == Outcome.NETWORK ? token : Outcome.failed(Outcome.REFUSED, text(StringResources.license_get_new_access_token_error));
                    }
                    tokenType = token.tokenType;
                    accessToken = token.accessToken;
                    answer = requestUser();
                }
                Outcome result = readUser(answer);
                if (token != null) {
                    result.refreshToken = token.refreshToken;
                    result.expiresIn = token.expiresIn;
                }
                result.tokenType = tokenType;
                result.accessToken = accessToken;
                return result;
            } catch (IOException e) {
                getLogger().logLoginException("ValidateLicense", e, e.toString(), email, accessTokenLogin);
                return Outcome.failed(Outcome.NETWORK, text(StringResources.android_meldet) + " " + text(StringResources.no_network) + " - " + e.getClass().getSimpleName());
            } catch (Exception e) {
                getLogger().logLoginException("ValidateLicense", e, e.toString(), email, accessTokenLogin);
                return Outcome.failed(Outcome.REFUSED, text(StringResources.android_meldet) + " " + text(StringResources.licensing_response_invalid_format) + " - " + e.getClass().getSimpleName());
            }
        }

        /**
         * The password grant, or with a null password the refresh-token grant with the stored
         * refresh token.
         */
        private Outcome requestToken(String password) throws IOException {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            if (password != null) {
                params.put("grant_type", "password");
                params.put("username", email);
                params.put("password", password);
            } else {
                String refreshToken = PreferenceUtils.getPrefString(activity, AppConstants.REFRESH_TOKEN_PREF_KEY, null);
                if (StringUtils.isBlank(refreshToken)) {
                    return Outcome.failed(Outcome.REFUSED, text(StringResources.request_credentials));
                }
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", refreshToken);
            }
            params.put("client_id", clientId);
            params.put("client_secret", clientSecret);

            Pair<Integer, String> answer = new ServerRequest().postFormToServer(baseUrl + "oauth/token", headers(), params);
            getLogger().logDebug("Token request result: " + answer.first);
            JSONObject json;
            try {
                json = parse(answer.second);
            } catch (Exception e) {
                return Outcome.failed(Outcome.REFUSED, text(StringResources.android_meldet) + " " + text(StringResources.licensing_response_invalid_format));
            }
            String type = JsonUtils.getString(json, "token_type");
            String token = JsonUtils.getString(json, "access_token");
            if (answer.first != 200 || StringUtils.isBlank(type) || StringUtils.isBlank(token)) {
                // invalid_grant / invalid_credentials, or any other refusal of the login
                String message = JsonUtils.getString(json, "message");
                return Outcome.failed(Outcome.REFUSED, StringUtils.isBlank(message) ? text(StringResources.license_invalid_credentials)
                        : text(StringResources.license_invalid_credentials) + "\n\n" + message);
            }
            Outcome granted = Outcome.failed(Outcome.GRANTED, null);
            granted.tokenType = type;
            granted.accessToken = token;
            String refresh = JsonUtils.getString(json, "refresh_token");
            granted.refreshToken = StringUtils.isBlank(refresh) ? null : refresh;
            granted.expiresIn = JsonUtils.getLong(json, "expires_in");
            return granted;
        }

        private Pair<Integer, String> requestUser() throws IOException {
            LinkedHashMap<String, String> headers = headers();
            headers.put("Authorization", tokenType + " " + accessToken);
            headers.put("X-Device-Id", new DeviceInfo(activity).getDeviceUuid().toString());
            headers.put("X-App", activity.getPackageName());
            Pair<Integer, String> answer = new ServerRequest().getFromServer(baseUrl + "api/v2/user", headers);
            getLogger().logDebug("User request result: " + answer.first);
            return answer;
        }

        /**
         * Grants only a user whose licence list holds an active licence with no device limit
         * reached.
         */
        private Outcome readUser(Pair<Integer, String> answer) throws JSONException {
            if (answer.first == 401) {
                return Outcome.failed(Outcome.REFUSED, text(StringResources.license_get_new_access_token_error));
            }
            JSONObject json = parse(answer.second);
            JSONObject errors = JsonUtils.getObject(json, "errors");
            if (errors != null) {
                Integer code = JsonUtils.getInteger(errors, "code");
                int id = StringResources.licensing_response_invalid_format;
                if (IntegerUtils.valuesEqual(code, CODE_INVALID_INPUT)) id = StringResources.licensing_response_invalid_input;
                else if (IntegerUtils.valuesEqual(code, CODE_USER_NOT_VERIFIED)) id = StringResources.licensing_response_user_not_verified;
                else if (IntegerUtils.valuesEqual(code, CODE_DEVICE_DISABLED)) id = StringResources.licensing_response_device_disabled;
                else if (IntegerUtils.valuesEqual(code, CODE_MAX_DEVICES_PER_LICENSE)) id = StringResources.licensing_response_max_devices_per_license_limit_reached;
                else if (IntegerUtils.valuesEqual(code, CODE_MAX_USERS_PER_DEVICE)) id = StringResources.licensing_response_max_users_per_device_limit_reached;
                else if (IntegerUtils.valuesEqual(code, CODE_LICENSE_NOT_VALID)) id = StringResources.licensing_response_license_not_valid;
                return Outcome.failed(Outcome.REFUSED, text(id));
            }
            JSONObject data = JsonUtils.getObject(json, "data");
            if (answer.first != 200 || data == null || !IntegerUtils.valuesEqual(JsonUtils.getInteger(json, "code"), CODE_USER_OK)) {
                return Outcome.failed(Outcome.REFUSED, text(StringResources.android_meldet) + " " + text(StringResources.licensing_response_invalid_format));
            }
            UserLicenses licenses = new UserLicenses(data);
            if (licenses.hasMaxDevicesLimitReached()) {
                return Outcome.failed(Outcome.REFUSED, text(StringResources.licensing_response_max_devices_per_license_limit_reached));
            }
            if (!licenses.hasActiveLicense()) {
                Outcome refused = Outcome.failed(Outcome.REFUSED, text(licenses.getLicenses().isEmpty() ? StringResources.license_not_found : StringResources.license_expired));
                refused.expired = !licenses.getLicenses().isEmpty();
                return refused;
            }
            Outcome granted = Outcome.failed(Outcome.GRANTED, null);
            granted.user = data;
            return granted;
        }

        @Override
        protected void onPostExecute(Outcome outcome) {
            finish(outcome);
        }

        void finish(Outcome outcome) {
            if (finished) {
                return;
            }
            finished = true;
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            networkErrorOccurred = outcome.kind == Outcome.NETWORK;

            if (outcome.kind == Outcome.GRANTED) {
                String userEmail = store(outcome);
                getLogger().logLoginSuccess(userEmail, accessTokenLogin);
                if (listener != null) {
                    listener.onResult(userEmail);
                }
                return;
            }

            getLogger().logLoginFailed(outcome.message, email, accessTokenLogin);
            if (outcome.kind == Outcome.REFUSED) {
                // a refused login or licence leaves nothing stored
                PreferenceUtils.resetAll(activity);
                try {
                    AlertDialog.Builder refusal = new AlertDialog.Builder(activity)
                            .setTitle(StringResources.lizenz_fehler)
                            .setMessage(outcome.message)
                            .setPositiveButton(android.R.string.ok, null);
                    if (outcome.expired) {
                        refusal.setNeutralButton(StringResources.extend_license, (dialog, which) ->
                                LicenseContactHelper.openLicenseContact(activity, LicenseContactHelper.LicenseSource.LICENSE_EXPIRED_ON_LOGIN));
                    }
                    refusal.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, outcome.message, Toast.LENGTH_LONG).show();
            }
            if (listener != null) {
                listener.onError(outcome.message);
            }
        }

        /**
         * Stores the granted login and returns the user's e-mail.
         */
        private String store(Outcome outcome) {
            Context ctx = activity;
            PreferenceUtils.setPrefString(ctx, tokenTypePrefKey, outcome.tokenType);
            PreferenceUtils.setPrefString(ctx, accessTokenPrefKey, outcome.accessToken);
            if (outcome.refreshToken != null) {
                PreferenceUtils.setPrefString(ctx, AppConstants.REFRESH_TOKEN_PREF_KEY, outcome.refreshToken);
            }
            if (outcome.expiresIn != null) {
                // expires_in is in seconds
                PreferenceUtils.setPrefLong(ctx, tokenExpiryPrefKey, new Date().getTime() + outcome.expiresIn * 1000);
            }

            JSONObject user = outcome.user;
            UserLicenses licenses = new UserLicenses(user);
            String userEmail = JsonUtils.getString(user, "email");
            if (StringUtils.isBlank(userEmail)) {
                userEmail = email;
            }
            PreferenceUtils.setPrefString(ctx, "PREF4", userEmail);
            if (!accessTokenLogin && password != null) {
                PreferenceUtils.setPrefString(ctx, "PREF13", email);
            }
            PreferenceUtils.setPrefString(ctx, "PREF6", licenses.getUserName());

            // the licence of this app, else the first active one, names the licence
            String licenseName = null;
            for (License license : licenses.getLicensedLicenses()) {
                if (StringUtils.areEqualNullSafe(license.getBundleId(), ctx.getPackageName()) || licenseName == null) {
                    licenseName = license.getName();
                }
            }
            PreferenceUtils.setPrefString(ctx, "PREF7", licenseName);
            // the licence list decides expiry and import/export: no single-licence overrides
            PreferenceUtils.setPrefString(ctx, "PREF8", null);
            PreferenceUtils.setPrefString(ctx, "PREF12", null);
            PreferenceUtils.setPrefString(ctx, "PREF24", user.toString());
            PreferenceUtils.setPrefInt(ctx, "PREF17", 1);

            FirebaseCrashlytics.getInstance().setUserId(userEmail);
            return userEmail;
        }
    }
}
