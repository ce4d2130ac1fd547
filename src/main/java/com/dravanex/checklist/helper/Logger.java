/*
 * Writes tagged log lines and sends structured events through LogReporter. The five level methods
 * print nothing unless CheckListApp's isUpdated() returns true. When isDeleted() also returns true
 * they print to standard output, and otherwise to logcat. The event methods print to logcat under
 * the same isUpdated() gate. They then build a map of extra parameters and hand a ReportType, the
 * tag, a context and a message to LogReporter, catching any Exception so the caller never sees
 * one. The short-named methods further down only forward to these two groups.
 */
package com.dravanex.checklist.helper;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import app.resources.StringResources;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.w1.LogReporter;
import com.dravanex.checklist.helper.w1.LogReporter.ReportType;

/**
 * Every instance carries one tag, which it uses on each printed line and passes as the tag
 * argument of each report.
 */
public class Logger {

	/**
	 * Set only by the constructors.
	 */
	private String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	/**
	 * The tag is the fully qualified class name, so MapUtils.class gives
	 * com.dravanex.checklist.helper.MapUtils.
	 */
	public Logger(Class clazz) {
		this.tag = clazz.getName();
	}

	/**
	 * With both isUpdated() and isDeleted() true, the text goes to System.out as
	 * DEBUG-----tag-----text, for example DEBUG-----Sync-----done. With only isUpdated() true it
	 * goes to Log.d. A null obj is written as NULL on both paths.
	 */
	public void logDebug(Object obj) {
		if (CheckListApp.getInstance(true).isUpdated()) {
			if (CheckListApp.getInstance(true).isDeleted()) {
				String objToPrint = "DEBUG" + "-----" + tag;
				if (obj != null) {
					objToPrint += "-----" + obj.toString();
				} else {
					objToPrint += "-----" + "NULL";
				}
				System.out.println(objToPrint);
			} else {
				if (obj != null) {
					Log.d(tag, obj.toString());
				} else {
					Log.d(tag, "NULL");
				}
			}
		}
	}

	/**
	 * Same gating as logDebug, but on the standard-output path the ERROR line is printed to both
	 * System.out and System.err.
	 */
	public void logError(Object obj) {
		if (CheckListApp.getInstance(true).isUpdated()) {
			if (CheckListApp.getInstance(true).isDeleted()) {
				String objToPrint = "ERROR" + "-----" + tag;
				if (obj != null) {
					objToPrint += "-----" + obj.toString();
				} else {
					objToPrint += "-----" + "NULL";
				}
				System.out.println(objToPrint);
				System.err.println(objToPrint);
			} else {
				if (obj != null) {
					Log.e(tag, obj.toString());
				} else {
					Log.e(tag, "NULL");
				}
			}
		}
	}

	/**
	 * Same gating and NULL handling as logDebug, at info level.
	 */
	public void logInfo(Object obj) {
		if (CheckListApp.getInstance(true).isUpdated()) {
			if (CheckListApp.getInstance(true).isDeleted()) {
				String objToPrint = "INFO" + "-----" + tag;
				if (obj != null) {
					objToPrint += "-----" + obj.toString();
				} else {
					objToPrint += "-----" + "NULL";
				}
				System.out.println(objToPrint);
			} else {
				if (obj != null) {
					Log.i(tag, obj.toString());
				} else {
					Log.i(tag, "NULL");
				}
			}
		}
	}

	/**
	 * Same gating and NULL handling as logDebug, at verbose level.
	 */
	public void logVerbose(Object obj) {
		if (CheckListApp.getInstance(true).isUpdated()) {
			if (CheckListApp.getInstance(true).isDeleted()) {
				String objToPrint = "VERBOSE" + "-----" + tag;
				if (obj != null) {
					objToPrint += "-----" + obj.toString();
				} else {
					objToPrint += "-----" + "NULL";
				}
				System.out.println(objToPrint);
			} else {
				if (obj != null) {
					Log.v(tag, obj.toString());
				}  else {
					Log.v(tag, "NULL");
				}
			}
		}
	}

	/**
	 * Same gating and NULL handling as logDebug, at warn level.
	 */
	public void logWarn(Object obj) {
		if (CheckListApp.getInstance(true).isUpdated()) {
			if (CheckListApp.getInstance(true).isDeleted()) {
				String objToPrint = "WARN" + "-----" + tag;
				if (obj != null) {
					objToPrint += "-----" + obj.toString();
				} else {
					objToPrint += "-----" + "NULL";
				}
				System.out.println(objToPrint);
			} else {
				if (obj != null) {
					Log.w(tag, obj.toString());
				} else {
					Log.w(tag, "NULL");
				}
			}
		}
	}

	/**
	 * Only the logcat line depends on isUpdated(); the report to LogReporter is sent whatever
	 * isUpdated() returns. A null appendix appears as null in the logcat line but as an empty
	 * additional_info in the report.
	 */
	public void logMissingImplementation(String context, Object appendix) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "Missing implementation of " + context + " for: " + appendix);
			}
			String report = "";
			if (appendix != null) {
				report = appendix.toString();
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("additional_info", report);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.MISSING_IMPLEMENTATION, tag, context, "Missing implementation error " + report + " - In function " + context, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * An Exception appendix is reported as its stack trace, and any other object as its
	 * toString(). The message is "Should never happen" and the report, passed to
	 * StringUtils.joinStrings with ": ". error(String, Object) also ends here.
	 */
	public void logShouldNeverHappen(String context, Object appendix) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "This should never happen " + context + " for: " + appendix);
			}
			String report = "";
			if (appendix != null) {
			    if (appendix instanceof Exception) {
			        Exception e = (Exception)appendix;
			        report = CrashReporter.stackTraceToString(e);
                } else {
			        report = appendix.toString();
                }
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("additional_info", report);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.SHOULD_NEVER_HAPPEN, tag, context, StringUtils.joinStrings(": ", new String[]{"Should never happen", report}), additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * Same shape as logMissingImplementation, reported as PDF_GENERATION_ERROR.
	 */
	public void logPdfGenerationError(String context, Object appendix) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "PDF Generation Error " + context + " for: " + appendix);
			}
			String report = "";
			if (appendix != null) {
				report = appendix.toString();
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("additional_info", report);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.PDF_GENERATION_ERROR, tag, context, "PDF generation error " + report + " - In function " + context, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * The stack trace always goes into the report under stacktrace, while printing it depends on
	 * isUpdated(). With a null e, e.toString() in the message throws before LogReporter is called,
	 * the catch drops that exception, and nothing is reported. logDbExceptionWithToast is the
	 * variant that accepts null.
	 */
	public void logDbException(String context, Exception e) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "DB-Exception in: " + context + " - EXCEPTION: " + e.toString());
				e.printStackTrace();
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("stacktrace", CrashReporter.stackTraceToString(e));
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.DB_EXCEPTION, tag, context, "DB exception " + e.toString() + " - In function " + context, additionalParams);
		} catch (Exception ex) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * Puts registration_email, stacktrace and additional_info into the map. As in logDbException,
	 * a null e ends the call inside the catch before any report is sent.
	 */
	public void logRegistrationException(String context, Exception e, String additionalInfo, String email) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "Register-Exception in: " + context + " - EXCEPTION: " + e.toString());
				e.printStackTrace();
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("registration_email", email);
			additionalParams.put("stacktrace", CrashReporter.stackTraceToString(e));
			additionalParams.put("additional_info", additionalInfo);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.REGISTRATION_EXCEPTION, tag, context, "Registration exception for user " + email + " - " + e.toString() + " - " + additionalInfo, additionalParams);
		} catch (Exception ex) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * context is passed to LogReporter as null. The email goes both into the message and into
	 * registration_email.
	 */
	public void logRegistrationSuccess(String email) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.i(tag, "Registration successful");
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("registration_email", email);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.REGISTRATION_SUCCESSFUL, tag, null, "Registration successful for user " + email, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * with_access_token is stored as the text "true" or "false", and the message appends the
	 * boolean in the same form.
	 */
	public void logLoginException(String context, Exception e, String additionalInfo, String email, boolean accessTokenLogin) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "Login-Exception in: " + context + " - EXCEPTION: " + e.toString());
				e.printStackTrace();
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("login_email", email);
			additionalParams.put("stacktrace", CrashReporter.stackTraceToString(e));
			additionalParams.put("additional_info", additionalInfo);
			if (accessTokenLogin) {
				additionalParams.put("with_access_token", "true");
			} else {
				additionalParams.put("with_access_token", "false");
			}
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.LOGIN_EXCEPTION, tag, context, "Login exception for user " + email + " - " + e.toString() + " - " + additionalInfo + " - with access token " + accessTokenLogin, additionalParams);
		} catch (Exception ex) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * No context is passed. The reason goes both into additional_info and into the message.
	 */
	public void logRegistrationFailed(String info, String email) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "Registration failed: " + info);
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("registration_email", email);
			additionalParams.put("additional_info", info);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.REGISTRATION_FAILED, tag, null, "Registration failed for user " + email + " because of reason: " + info, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * Same shape as logRegistrationSuccess, with the email under pwreset_email.
	 */
	public void logPwResetSuccess(String email) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.i(tag, "PwReset successful");
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("pwreset_email", email);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.PWRESET_SUCCESSFUL, tag, null, "PW reset successful for user " + email, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * Same shape as logRegistrationFailed, with the email under pwreset_email.
	 */
	public void logPwResetFailed(String info, String email) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "PwReset failed: " + info);
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("pwreset_email", email);
			additionalParams.put("additional_info", info);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.PWRESET_FAILED, tag, null, "PW reset failed for user " + email + " because of reason: " + info, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * Same shape as logRegistrationException but without an email parameter.
	 */
	public void logNativeReviewInfosException(String context, Exception e, String additionalInfo) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "GetNativeReviewInfos-Exception in: " + context + " - EXCEPTION: " + e.toString());
				e.printStackTrace();
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("stacktrace", CrashReporter.stackTraceToString(e));
			additionalParams.put("additional_info", additionalInfo);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.GETNATIVERVIEWINFOS_EXCEPTION, tag, context, "Get native review infos exception " + e.toString() + " - " + additionalInfo, additionalParams);
		} catch (Exception ex) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * The email is stored under registration_email, the same key that logRegistrationException
	 * uses, and not under pwreset_email.
	 */
	public void logPwResetException(String context, Exception e, String additionalInfo, String email) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "PwReset-Exception in: " + context + " - EXCEPTION: " + e.toString());
				e.printStackTrace();
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("registration_email", email);
			additionalParams.put("stacktrace", CrashReporter.stackTraceToString(e));
			additionalParams.put("additional_info", additionalInfo);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.PWRESET_EXCEPTION, tag, context, "PW reset exception " + e.toString() + " - For email " + email + " - " + additionalInfo, additionalParams);
		} catch (Exception ex) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * Here e may be null. In that case the logcat line is skipped, and the message concatenation
	 * writes e as null. Reporting and the toast sit in separate try blocks, so an exception thrown
	 * while reporting does not stop the toast from being posted.
	 */
	public void logDbExceptionWithToast(String context, final Exception e, Object objectInformation) {
		try {
			if (CheckListApp.getInstance(true).isUpdated() && e != null) {
				Log.e(tag, "DB-Exception in: " + context + " OBJECT: " + objectInformation + " - EXCEPTION: " + e.toString());
				e.printStackTrace();
			}
			String report = "";
			if (objectInformation != null) {
				report = objectInformation.toString();
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("stacktrace", CrashReporter.stackTraceToString(e));
			additionalParams.put("additional_info", report);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.DB_EXCEPTION, tag, context, "DB exception " + e + " - " + report, additionalParams);
		} catch (Exception ex) {
			// Hier passiert gar nichts
		}
		try {
			// A Toast needs a thread with a Looper, so it is posted through runOnUiThread. Inside
			// run() the activity is looked up again with findInstance(true) rather than taken from
			// the outer call.
			BaseActivity.findInstance(true).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (e != null) {
							// The text is the android_meldet string resource followed by "
							// DB-Exception", plus e.toString() when e is not null.
							Toast.makeText(BaseActivity.findInstance(true),
									BaseActivity.findInstance(true).getResources().getString(StringResources.android_meldet) + " DB-Exception " + e.toString(),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(BaseActivity.findInstance(true),
									BaseActivity.findInstance(true).getResources().getString(StringResources.android_meldet) + " DB-Exception",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						// Hier passiert gar nichts
					}
				}
			});
		} catch (Exception ex) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * context reaches only the report; the logcat line shows additionalInfo alone.
	 */
	public void logImportExportError(String context, String additionalInfo) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "Import/Export Error: " + additionalInfo);
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("additional_info", additionalInfo);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.IMPORT_EXPORT_ERROR, tag, context, StringUtils.joinStrings(": ", new String[]{"Import/Export error", additionalInfo}), additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * The email goes into logout_email and into the message.
	 */
	public void logLogout(String email) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.i(tag, "Logout");
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("logout_email", email);
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.LOGOUT, tag, null, "Logout for user " + email, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * Same parameters as logLoginException apart from the stack trace and the additional info.
	 */
	public void logLoginSuccess(String email, boolean accessTokenLogin) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.i(tag, "Login successful");
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("login_email", email);
			if (accessTokenLogin) {
				additionalParams.put("with_access_token", "true");
			} else {
				additionalParams.put("with_access_token", "false");
			}
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.LOGIN_SUCCESSFUL, tag, null, "Login successful for user " + email + " - with access token " + accessTokenLogin, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * Carries login_email, the reason under additional_info, and with_access_token as text.
	 */
	public void logLoginFailed(String info, String email, boolean accessTokenLogin) {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "Login failed: " + info);
			}
			Map<String, String> additionalParams = new HashMap<String, String>();
			additionalParams.put("login_email", email);
			additionalParams.put("additional_info", info);
			if (accessTokenLogin) {
				additionalParams.put("with_access_token", "true");
			} else {
				additionalParams.put("with_access_token", "false");
			}
			LogReporter.logEventWithParams(BaseActivity.findInstance(true), ReportType.LOGIN_FAILED, tag, null, "Login failed for user " + email + " because of reason: " + info + " - with access token " + accessTokenLogin, additionalParams);
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/**
	 * The only event here sent through LogReporter.logEvent without a parameter map.
	 */
	public void logExcludedUser() {
		try {
			if (CheckListApp.getInstance(true).isUpdated()) {
				Log.e(tag, "Excluded User/Device");
			}
			LogReporter.logEvent(BaseActivity.findInstance(true), ReportType.EXCLUDED_USER, tag, null, "Excluded user");
		} catch (Exception e) {
			// Hier passiert gar nichts
		}
	}

	/*
	 * Short names of the level methods. The (context, detail) forms write "context: detail" at
	 * their level, an Exception detail as its stack trace.
	 */

	public void log(Object obj) {
		logDebug(obj);
	}

	public void debug(Object obj) {
		logDebug(obj);
	}

	public void d(Object obj) {
		logDebug(obj);
	}

	/**
	 * One more debug-level alias.
	 */
	public void a(Object obj) {
		logDebug(obj);
	}

	public void info(Object obj) {
		logInfo(obj);
	}

	public void warn(Object obj) {
		logWarn(obj);
	}

	public void logWarning(Object obj) {
		logWarn(obj);
	}

	public void error(Object obj) {
		logError(obj);
	}

	/**
	 * An Exception detail passed here is logged at debug level as its stack trace and is not
	 * reported.
	 */
	public void log(String context, Object detail) {
		logDebug(withContext(context, detail));
	}

	public void debug(String context, Object detail) {
		logDebug(withContext(context, detail));
	}

	public void info(String context, Object detail) {
		logInfo(withContext(context, detail));
	}

	public void warn(String context, Object detail) {
		logWarn(withContext(context, detail));
	}

	public void logWarning(String context, Object detail) {
		logWarn(withContext(context, detail));
	}

	public void logWithTag(String context, Object detail) {
		logDebug(withContext(context, detail));
	}

	/**
	 * An error with its context is reported like logShouldNeverHappen.
	 */
	public void error(String context, Object detail) {
		// Overloads resolve by static type. An argument declared as Exception picks error(String,
		// Exception) and goes to logDbException, while one declared as Object or Throwable comes
		// here.
		logShouldNeverHappen(context, detail);
	}

	/**
	 * The bundle's keys and values, e.g. "DecodeFrom: {inspection_id=...}"; a null bundle as "NULL".
	 */
	public void logExtras(String context, Bundle extras) {
		String text = "NULL";
		if (extras != null) {
			StringBuilder values = new StringBuilder("{");
			for (String key : extras.keySet()) {
				// The builder starts as "{", so a length above 1 means an entry is already in it.
				// Keys a=1 and b=2 give "{a=1, b=2}".
				if (values.length() > 1) {
					values.append(", ");
				}
				values.append(key).append("=").append(extras.get(key));
			}
			text = values.append("}").toString();
		}
		logInfo(context + ": " + text);
	}

	/**
	 * An argument with static type Bundle picks this overload over info(String, Object), so the
	 * bundle is written key by key instead of through toString().
	 */
	public void info(String context, Bundle extras) {
		logExtras(context, extras);
	}

	/*
	 * An exception with its context is reported as logDbException does; with the object it
	 * concerns, as logDbExceptionWithToast does.
	 */

	public void logException(String context, Exception e) {
		logDbException(context, e);
	}

	public void error(String context, Exception e) {
		logDbException(context, e);
	}

	public void logException(String context, Exception e, Object objectInformation) {
		logDbExceptionWithToast(context, e, objectInformation);
	}

	public void error(String context, Exception e, Object objectInformation) {
		logDbExceptionWithToast(context, e, objectInformation);
	}

	/**
	 * Shares its name with logError(Object), but this overload reports the exception and shows a
	 * toast instead of only printing.
	 */
	public void logError(String context, Exception e, Object objectInformation) {
		logDbExceptionWithToast(context, e, objectInformation);
	}

	public void log(String context, Exception e, Object objectInformation) {
		logDbExceptionWithToast(context, e, objectInformation);
	}

	public void logDbException(String context, Exception e, Object objectInformation) {
		logDbExceptionWithToast(context, e, objectInformation);
	}

	/**
	 * Accepts any Throwable, not only Exception, so an Error also gets its stack trace. For
	 * example, withContext("Sync", null) gives "Sync: NULL".
	 */
	private static String withContext(String context, Object detail) {
		if (detail instanceof Throwable) {
			return context + ": " + CrashReporter.stackTraceToString((Throwable) detail);
		}
		return context + ": " + (detail == null ? "NULL" : detail.toString());
	}
}
