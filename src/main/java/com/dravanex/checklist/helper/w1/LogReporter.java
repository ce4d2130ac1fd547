/*
 * Builds log reports for app events and crashes, enriches them with device and app context, and
 * posts them to a reporting server in the background, keeping failed ones on disk for a later
 * retry. Each public log call ends in logEventWithParams, which merges buildLogParams output with
 * caller extras into a LogReport and queues a LogSender on BaseActivity's executor. LogSender
 * posts one report to the single-log endpoint or several reports in groups to the bulk endpoint,
 * then saves failures via saveLogLocally or deletes uploaded files. sendStoredLogs reloads saved
 * files and sends them through the same sender with the opposite flags.
 */
package com.dravanex.checklist.helper.w1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.DeviceInfo;
import com.dravanex.checklist.helper.LicenseChecker;
import com.dravanex.checklist.helper.ListPartitioner;
import com.dravanex.checklist.helper.NetworkUtils;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.ServerRequest;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.FileHelper;

import app.core.CheckListApp;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class LogReporter {
	public enum ReportType {
		CRASH,
		SHOULD_NEVER_HAPPEN,
		DB_EXCEPTION,
		REGISTRATION_EXCEPTION,
		LOGIN_EXCEPTION,
		PWRESET_EXCEPTION,
		MISSING_IMPLEMENTATION,

		IMPORT_EXPORT_ERROR,
		DOCUMENT_REPLICATION_LISTENER_ERROR,

		REPLICATOR_CHANGE_LISTENER,
		PDF_GENERATION_ERROR,
		EXCLUDED_USER,
		FTP_UPLOAD_FAILED,
		LOGIN_SUCCESSFUL,
		LOGIN_FAILED,
		REGISTRATION_SUCCESSFUL,
		REGISTRATION_FAILED,
		PWRESET_SUCCESSFUL,
		PWRESET_FAILED,
		FEEDBACK,
		LOGOUT,
		DOWNLOAD_EXCEPTION,
		CUSTOM_CONFLICT_HANDLER_ERROR,
		UPLOAD_EXCEPTION,
		INSTALL_REFERRAL,
		PAGE_VIEW,

		NATIVE_RATING_FEEDBACK,
		NATIVE_RATING_USEFUL,
		NATIVE_RATING_WRITE_REVIEW,
		GETNATIVERVIEWINFOS_EXCEPTION;

		/**
		 * Maps each type to the level string sent with every upload; every current constant has a
		 * case, so default only catches a constant added without one, which then reports as debug.
		 */
		public String getSeverity() {
			switch (this) {
				case CRASH:
					return "alert";
				case SHOULD_NEVER_HAPPEN:
				case DB_EXCEPTION:
				case REGISTRATION_EXCEPTION:
				case LOGIN_EXCEPTION:
				case PWRESET_EXCEPTION:
				case MISSING_IMPLEMENTATION:
				case IMPORT_EXPORT_ERROR:
				case DOCUMENT_REPLICATION_LISTENER_ERROR:
				case REPLICATOR_CHANGE_LISTENER:
					return "critical";
				case PDF_GENERATION_ERROR:
				case CUSTOM_CONFLICT_HANDLER_ERROR:
					return "error";
				case EXCLUDED_USER:
				case FTP_UPLOAD_FAILED:
				case LOGIN_SUCCESSFUL:
				case LOGIN_FAILED:
				case REGISTRATION_SUCCESSFUL:
				case REGISTRATION_FAILED:
				case PWRESET_SUCCESSFUL:
				case PWRESET_FAILED:
				case FEEDBACK:
				case LOGOUT:
				case DOWNLOAD_EXCEPTION:
				case UPLOAD_EXCEPTION:
				case INSTALL_REFERRAL:
				case PAGE_VIEW:
				case GETNATIVERVIEWINFOS_EXCEPTION:
					return "debug";

				case NATIVE_RATING_FEEDBACK:
				case NATIVE_RATING_USEFUL:
				case NATIVE_RATING_WRITE_REVIEW:
					return "info";
				default:
					return "debug";
			}
		}
	}

	/**
	 * Read once from a system property; the two endpoint URLs below are built from it when the
	 * class loads, so reassigning baseUrl later does not change where logs go.
	 */
	public static String baseUrl = System.getProperty("checklist.reports.baseUrl", "https://reports.example/");
	private static String singleLogUrl = baseUrl + "api/v2/log";
	private static String bulkLogUrl = baseUrl + "api/v2/log-bulk";

	public static String clientId = LicenseChecker.clientId;
	public static String clientSecret = LicenseChecker.clientSecret;

	private static TagLogger logger;
	/**
	 * Created on first use and then reused by the sender and crash reporting.
	 */
	public static TagLogger getLogger() {
		if (logger == null) {
			logger = new TagLogger(LogReporter.class);
		}
		return logger;
	}

	/**
	 * Dereferences caller for the class name, so unlike sendCrash it needs a non-null activity;
	 * the rating is sent as text under native_review_step.
	 */
	public static void logWriteReview(BaseActivity caller, String review, int rating) {
		final HashMap<String, String> extra = new HashMap<>();
		extra.put("native_review_step", "" + rating);
		extra.put("native_review_write_review", review);
		logEventWithParams(
				caller,
				ReportType.NATIVE_RATING_WRITE_REVIEW,
				caller.getClass().getName(),
				null,
				"User action on write review flow: " + review + " in step " + rating,
				extra
		);
	}

	/**
	 * caller may be null: the analytics event then uses BaseActivity.getInstance(), and the server
	 * log is built without the context-dependent fields.
	 */
	public static void sendCrash(BaseActivity caller, LogReporter.ReportType reportType, String label, String stacktrace) {
		getLogger().logError("Send Crash: " + label);

		// Any failure in the analytics branch is swallowed so the crash still reaches the log
		// server below; the analytics event is sent only when that setting is on.
		try {
			BaseActivity baseActivity = caller;
			if (caller == null) {
				baseActivity = BaseActivity.getInstance();
			}
			if (baseActivity != null) {
				Setting setting = baseActivity.getInspectionDb().getSetting(Setting.SettingType.GOOGLE_ANALYTICS);

				if (setting.GetValue_AsBoolean()) {
					FirebaseAnalytics analytics = baseActivity.getAnalytics();
					Bundle bundle = new Bundle();

					bundle.putString("type", reportType.name());
					bundle.putString("level", reportType.getSeverity());
					bundle.putString("label", label);
					bundle.putString("message", StringUtils.joinStrings(": ", new String[]{"User had crash", stacktrace}));
					analytics.logEvent("exception", bundle);
				}

			}
		} catch (Exception e) {
		}

		final HashMap<String, String> extras = new HashMap<>();
		extras.put("stacktrace", stacktrace);

		logEventWithParams(caller, reportType, null, label, "User had crash " + stacktrace, extras);
	}

	public static void logUsefulRating(BaseActivity activity, String usefullRating, int step) {
		final HashMap<String, String> extra = new HashMap<>();
		extra.put("native_review_step", "" + step);
		extra.put("native_review_useful", usefullRating);
		logEventWithParams(
				activity,
				ReportType.NATIVE_RATING_USEFUL,
				activity.getClass().getName(),
				null,
				"User rated the usefullnes of the app as " + usefullRating + " in step " + step,
				extra
		);
	}

	public static void logPageView(BaseActivity activity) {
		final HashMap<String, String> values = new HashMap<>();
		values.put("page_viewed", activity.getClass().getSimpleName());
		logEventWithParams(activity, ReportType.PAGE_VIEW, activity.getClass().getName(), null, "User viewed page " + activity.getClass().getSimpleName(), values);
	}

	/**
	 * Selected improvements are joined with commas into one field, which is left out when the list
	 * is null or empty; step and free-text feedback are always added.
	 */
	public static void logFeedback(BaseActivity activity, ArrayList<String> selected, String customFeedback, int step) {
		HashMap<String, String> extra = new HashMap<>();

		if (selected != null) {
			if (selected.size() > 0) {
				String selectedValues = "";
				for (String s : selected) {
					selectedValues = StringUtils.joinStrings(",", new String[]{selectedValues, s});
				}

				extra.put("native_review_improvements", selectedValues);

			}
		}
		extra.put("native_review_step", "" + step);
		extra.put("native_review_feedback", customFeedback);
		logEventWithParams(
				activity,
				ReportType.NATIVE_RATING_FEEDBACK,
				activity.getClass().getName(),
				null,
				"User gave feedback and/or suggested improvements",
				extra
		);
	}

	public static void logEvent(BaseActivity caller, ReportType type, String classname,  String label, @NotNull String message) {
		logEventWithParams(caller, type, classname, label, message, null);
	}

	/**
	 * Returns as soon as the send is queued, and any exception while building or queuing is
	 * swallowed, printed only when CheckListApp reports isUpdated. Extra keys are put after the
	 * standard ones, so an extra with a standard name, such as type, replaces it.
	 */
	public static void logEventWithParams(BaseActivity caller, ReportType type, String classname, String label, @NotNull String message, Map<String, String> extra) {
		try {
			LinkedHashMap<String, String> params = buildLogParams(caller, classname, type, label);

			if (extra != null) {
				if (extra.keySet().size() > 0) {
					params.putAll(extra);
				}
			}
			LogReport report = new LogReport(type, message, params, null);

			// saveOnFailure true and deleteOnSuccess false: a fresh report has no file to delete,
			// and one that fails is written to the logs directory for sendStoredLogs.
			LogSender logSender = new LogSender(caller, report, true, false);

			logSender.executeOnExecutor(BaseActivity.getExecutor());

		} catch (Exception e) {
			try {
				if (CheckListApp.getInstance(true).isUpdated()) {
					e.printStackTrace();
				}

			} catch (Exception ignored) {

			}
		}
	}

	/**
	 * Background uploader for one or more reports; saveOnFailure writes failed reports to disk,
	 * and deleteOnSuccess removes each report's source file after the server answers 200.
	 */
	public static class LogSender extends AsyncTask<String, String, Void> {
		ArrayList<LogReport> logs = new ArrayList<>();
		Context context;
		boolean saveOnFailure;
		boolean deleteOnSuccess;

		LogSender(Context context, LogReport log, boolean saveOnFailure, boolean deleteOnSuccess) {
			logs.add(log);
			this.context = context;
			this.saveOnFailure = saveOnFailure;
			this.deleteOnSuccess = deleteOnSuccess;
		}

		LogSender(Context context, ArrayList<LogReport> logs, boolean saveOnFailure, boolean deleteOnSuccess) {
			this.logs.addAll(logs);
			this.context = context;
			this.saveOnFailure = saveOnFailure;
			this.deleteOnSuccess = deleteOnSuccess;
		}

		/**
		 * Posts the client credentials, severity, message and stored content plus the PREF4
		 * preference value; Accept-Language uses the app language setting when an activity is
		 * available. The server's (status, body) pair is swapped, so callers read the body as
		 * first and the status as second.
		 */
		public Pair<String, Integer> sendSingle(LogReport r) throws Exception {
			final String url = singleLogUrl;
			LinkedHashMap<String, String> headers = new LinkedHashMap<>();
			headers.put("Accept", "application/json");
			BaseActivity baseActivity = context instanceof BaseActivity ? (BaseActivity) context : BaseActivity.getInstance();
			if (baseActivity != null) {
				Setting setting = baseActivity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
				headers.put("Accept-Language", setting.GetValue());
			}

			JSONObject jsonBody = new JSONObject();
			jsonBody.put("client_id", clientId);
			jsonBody.put("client_secret", clientSecret);

			jsonBody.put("level", r.getType().getSeverity());
			jsonBody.put("message", r.getMessage());
			final JSONObject storedJsonContent = r.toStoredJson();

			storedJsonContent.put("upload_user_email", PreferenceUtils.getPrefString(context, "PREF4", null));
			jsonBody.put("content", storedJsonContent);

			Pair<Integer, String> response = new ServerRequest().postJsonToServer(url, headers, jsonBody);

			return new Pair<>(response.second, response.first);
		}

		/**
		 * Same body as sendSingle, but each report becomes one element of a messages array posted
		 * in one request, so a single status covers the whole group.
		 */
		public Pair<String, Integer> sendBulk(ArrayList<LogReport> stillToUpload) throws Exception {
			final String url = bulkLogUrl;
			LinkedHashMap<String, String> headers = new LinkedHashMap<>();
			headers.put("Accept", "application/json");
			BaseActivity baseActivity = context instanceof BaseActivity ? (BaseActivity) context : BaseActivity.getInstance();
			if (baseActivity != null) {
				Setting setting = baseActivity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
				headers.put("Accept-Language", setting.GetValue());
			}

			JSONObject jsonBody = new JSONObject();
			jsonBody.put("client_id", clientId);
			jsonBody.put("client_secret", clientSecret);

			JSONArray messages = new JSONArray();
			for (LogReport r : stillToUpload) {
				final JSONObject object = new JSONObject();
				object.put("level", r.getType().getSeverity());
				object.put("message", r.getMessage());
				final JSONObject storedJsonContent = r.toStoredJson();

				storedJsonContent.put("upload_user_email", PreferenceUtils.getPrefString(context, "PREF4", null));
				object.put("content", storedJsonContent);

				messages.put(object);
			}

			jsonBody.put("messages", messages);

			Pair<Integer, String> response = new ServerRequest().postJsonToServer(url, headers, jsonBody);

			return new Pair<>(response.second, response.first);
		}

		@Override
		protected Void doInBackground(String... keys) {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Thread.currentThread().setName("LogReporting - Started " + DateFormats.getFileTimestampFormat().format(new Date()));
			}
			// An empty list sends nothing; exactly one report uses the single endpoint, and
			// anything more uses the bulk one.
			if (logs.size() <= 0) return null;

			boolean singleSuccess = false;
			LogReport rep = null;

			if (logs.size() == 1) {
				rep = logs.get(0);
				try {
					Pair<String, Integer> response = sendSingle(rep);
					// Only status 200 counts as success; any other status or an exception leaves
					// singleSuccess false.
					if (response.second == 200) {
						getLogger().logDebug("Success during sending single log: " + response.second + " - " + response.first);
						singleSuccess = true;
					} else {
						getLogger().logError("Error during sending single log: " + response.second + " - " + response.first);
					}

				} catch (Exception e) {
					getLogger().logError("Error during sending single log: " + e.toString() + " - " + rep);

					e.printStackTrace();
				}

				if (singleSuccess) {
					if (deleteOnSuccess) {
						FileHelper.deleteRecursively(rep.getFile());
					}
				} else {
					if (saveOnFailure) {

						// Reports whose message StringUtils.isBlank flags are dropped instead of
						// saved.
						if (!StringUtils.isBlank(rep.getMessage())) {
							saveLogLocally(rep);
						}
					}

				}
			} else {
				// Each group that ListPartitioner returns for size 50 is sent and judged on its
				// own, so a failed group does not stop later groups, and only that group's reports
				// are deleted or saved.
				for (ArrayList<LogReport> stillToUpload : ListPartitioner.partitionListItems(logs, 50)) {
					boolean bulkSuccess = false;

					try {
						Pair<String, Integer> response = sendBulk(stillToUpload);
						if (response.second == 200) {
							getLogger().logDebug("Success during sending bulk logs: " + response.second + " - " + response.first);
							bulkSuccess = true;
						} else {
							getLogger().logError("Error during sending bulk logs: " + response.second + " - " + response.first);
						}

					} catch (Exception e) {
						getLogger().logError("Error during sending bulk logs: " + e.toString());

						e.printStackTrace();
					}

					if (bulkSuccess) {
						if (deleteOnSuccess) {
							for (LogReport l : stillToUpload) {
								FileHelper.deleteRecursively(l.getFile());
							}
						}
					} else {
						if (saveOnFailure) {
							for (LogReport l : stillToUpload) {
								if (!StringUtils.isBlank(l.getMessage())) {
									saveLogLocally(l);
								}
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	/**
	 * Files that fail to parse are skipped and stay on disk. saveOnFailure false stops failed
	 * uploads from being written again as new files, and deleteOnSuccess true removes each file
	 * once its group is accepted, so unsent files remain for the next call.
	 */
	public static void sendStoredLogs(File[] fileLogs, Context context) {
		try {
			ArrayList<LogReport> localLogs = new ArrayList<>();
			for (File f : fileLogs) {
				LogReport report = LogReport.loadFromFile(f);
				if (report != null) {
					localLogs.add(report);
				}
			}
			LogSender logSender = new LogSender(context, localLogs, false, true);

			logSender.executeOnExecutor(BaseActivity.getExecutor());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shifts the instant by the difference between the two zones' offsets, so formatting the
	 * result in the input zone shows the output zone's wall-clock time. Example: input UTC+2
	 * (7,200,000 ms) and output GMT (0) lower the millis by two hours, so 14:00 local formats as
	 * 12:00.
	 */
	public static Calendar adjustTimeZone(Date date, TimeZone timezoneIn, TimeZone timezoneOut) {

		Calendar calendarIn = Calendar.getInstance();
		calendarIn.setTime(date);

		long offsetFrom = timezoneIn.getOffset(calendarIn.getTimeInMillis());
		long offsetTo = timezoneOut.getOffset(calendarIn.getTimeInMillis());

		long nowInTranformedTimeZone = calendarIn.getTimeInMillis() - (offsetFrom - offsetTo);

		Calendar calendarOut = Calendar.getInstance();
		calendarOut.setTimeInMillis(nowInTranformedTimeZone);
		return calendarOut;
	}

	public static LinkedHashMap<String, String> buildLogParams(Context context, String classname, ReportType type, String label) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();

		// The formatter uses the default time zone; the literal Z is only correct because
		// event_date is shifted to GMT first through adjustTimeZone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		if (classname != null) {
			params.put("class", classname);
		}

		Date now = new Date();

		params.put("event_date", sdfDate.format(adjustTimeZone(now, TimeZone.getDefault(), TimeZone.getTimeZone("GMT")).getTime()));

		if (type != null) params.put("type", type.name());
		// Without a context, only class, event_date, type, label, build and MAC fields are sent;
		// every device- or user-specific field below is skipped.
		if (context != null) {
			params.put("app", context.getPackageName());
			int versionNumber = 0;
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// Stays 0 when the package lookup fails.
				versionNumber = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			params.put("version_number", versionNumber + "");


			DeviceInfo deviceInfo = new DeviceInfo(context);

			params.put("device_id", deviceInfo.getDeviceUuid().toString());

			params.put("device_platform", "android");

			// disk space internal
			params.put("disk_space_internal_free", DeviceInfo.getDataAvailableMb() + "");
			params.put("disk_space_internal_total", DeviceInfo.getDataTotalMb() + "");

			// disk space external
			params.put("disk_space_external_free", DeviceInfo.getExternalStorageAvailableMb() + "");
			params.put("disk_space_external_total", DeviceInfo.getExternalStorageTotalMb() + "");

			// disk space system
			params.put("disk_space_system_free", DeviceInfo.getRootAvailableMb() + "");
			params.put("disk_space_system_total", DeviceInfo.getRootTotalMb() + "");

			// memory
			params.put("memory_heap_free", DeviceInfo.getFreeMemoryMb() + "");
			params.put("memory_heap_total", DeviceInfo.getMaxMemoryMb() + "");

			params.put("memory_device_free", DeviceInfo.getAvailableRamMb(context) + "");
			params.put("memory_device_total", DeviceInfo.getTotalRamMb(context) + "");

			Locale current = context.getResources().getConfiguration().locale;
			// A failure while reading the app language setting is ignored, so language_app is then
			// absent while language_device is kept.
			try {
				params.put("language_device", current.getLanguage());
				BaseActivity baseActivity = context instanceof BaseActivity ? (BaseActivity) context : BaseActivity.getInstance();
				if (baseActivity != null) {
					Setting setting = baseActivity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
					params.put("language_app", setting.GetValue());
				}
			} catch (Exception e) {

			}

			// Any other orientation value leaves the orientation key out.
			switch (context.getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					params.put("orientation", "portrait");
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					params.put("orientation", "landscape");
					break;
				case Configuration.ORIENTATION_UNDEFINED:
					params.put("orientation", "undefined");
					break;
				default:
					break;
			}

			String country = null;
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				country = tm.getNetworkCountryIso();

			} catch (Exception e) {
			}
			// Falls back to the locale's three-letter ISO country when the telephony lookup throws
			// or returns null.
			params.put("country", country != null ? country : current.getISO3Country());

			params.put("event_user_email", PreferenceUtils.getPrefString(context, "PREF4", null));
		}

		if (label != null) params.put("label", label);
		params.put("device_os_version", Build.VERSION.SDK_INT + "");
		params.put("device_brand", Build.BRAND + "");
		params.put("device_manufacturer", Build.MANUFACTURER + "");
		params.put("device_model", Build.MODEL + "");

		String mac = NetworkUtils.getMacAddress("wlan0");
		// Tries the wlan0 interface first and falls back to eth0 when that yields null.
		params.put("mac", (mac == null ? NetworkUtils.getMacAddress("eth0") : mac));

		return params;
	}

	/*
	   saves a report that could not be sent
	   as a json file in the logs directory
	 */
	public static void saveLogLocally(LogReport report) {
		try {
			// Named by current epoch millis and type; the body is toJson output, the shape
			// LogReport.loadFromFile reads back. A write failure is only printed, and the report
			// is then lost.
			File f = new File(FileHelper.getLogsDir(), new Date().getTime() + "_" + report.getType().name().toUpperCase() + ".log");
			getLogger().logDebug("Couldnt send log, save to local file " + f);

			PrintWriter writer = new PrintWriter(f);
			writer.println(report.toJson().toString());
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
