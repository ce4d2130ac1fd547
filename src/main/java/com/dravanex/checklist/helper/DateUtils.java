/*
 * Compares two Dates with null handled, and parses epoch-millisecond text into a Date.
 */
package com.dravanex.checklist.helper;

import java.util.Date;

public class DateUtils {
	public static boolean datesEqual(Date oldVal, Date newVal){
		if(oldVal == null && newVal != null){
			return false;
		}
		if(newVal == null && oldVal != null){
			return false;
		}
		if(newVal == null || oldVal == null){
			return true;
		}
		
		return oldVal.equals(newVal);
	}

	public static Date parseDate(String value){
		// Spaces, real newlines and the two-character sequence backslash-n are stripped first; any
		// other non-digit text makes Long.parseLong throw NumberFormatException.
		value = value.replace(" ", "");
		value = value.replace("\n", "");
		value = value.replace("\\n", "");
		
		return new Date(Long.parseLong(value));
	}
}
