/*
 * Builds date and time formatters whose locale comes from the LANGUAGE setting in the inspection
 * database, and formats dates with them. Each getter reads the setting through
 * BaseActivity.findInstance(true) and creates a new SimpleDateFormat on every call, so a changed
 * language takes effect on the next call and no formatter instance is shared between callers. The
 * format helpers go through these getters and turn a null date into the literal text NULL instead
 * of throwing.
 */
package com.dravanex.checklist.helper;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {
	public static SimpleDateFormat getFileTimestampFormat(){
		// A missing setting, or a value that is empty or only spaces, falls back to the device
		// default locale; otherwise the stored value is used as the language code for the Locale.
		Setting lang = BaseActivity.findInstance(true).getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
		SimpleDateFormat format;
		if (lang == null || StringUtils.isBlank(lang.GetValue())) {
			// Digits only with the year first, so strings from this pattern compare in the same
			// order as the times they encode.
			format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		} else {
			format = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale(lang.GetValue()));
		}
		return format;
	}
	
	public static SimpleDateFormat getDateFormat(){
		Setting lang = BaseActivity.findInstance(true).getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
		SimpleDateFormat format;
		if (lang == null || StringUtils.isBlank(lang.GetValue())) {
			format = new SimpleDateFormat("dd.MM.yyyy");
		} else {
			format = new SimpleDateFormat("dd.MM.yyyy", new Locale(lang.GetValue()));
		}
		return format;
	}
	
	public static SimpleDateFormat getLongDateFormat(){
		Setting lang = BaseActivity.findInstance(true).getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
		SimpleDateFormat format;
		if (lang == null || StringUtils.isBlank(lang.GetValue())) {
			// Spells out weekday and month names, and those words follow the locale chosen from
			// the setting.
			format = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
		} else {
			format = new SimpleDateFormat("EEEE, dd. MMMM yyyy", new Locale(lang.GetValue()));
		}
		return format;
	}
	
	public static SimpleDateFormat getTimeFormat(){
		Setting lang = BaseActivity.findInstance(true).getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);
		SimpleDateFormat format;
		if (lang == null || StringUtils.isBlank(lang.GetValue())) {
			format = new SimpleDateFormat("HH:mm");
		} else {
			format = new SimpleDateFormat("HH:mm", new Locale(lang.GetValue()));
		}
		return format;
	}
	
	public static String formatFileTimestamp(Date date) {
		if(date != null){
			return DateFormats.getFileTimestampFormat().format(date);
		} else {
			return "NULL";
		}
	}
	
	public static String formatDate(Date date) {
		if(date != null){
			return DateFormats.getDateFormat().format(date);
		} else {
			return "NULL";
		}
	}
	
	public static String formatLongDate(Date date) {
		if(date != null){
			return DateFormats.getLongDateFormat().format(date);
		} else {
			return "NULL";
		}
	}
	
	public static String formatTime(Date date) {
		if(date != null){
			return DateFormats.getTimeFormat().format(date);
		} else {
			return "NULL";
		}
	}
}
