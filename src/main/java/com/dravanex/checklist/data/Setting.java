/*
 * Stores app settings in the settings table through ORMLite. The SettingType integer id is the
 * primary key, so there is one row per type. Constructors turn typed values into strings, and the
 * GetValue_As* readers turn them back, returning null for missing or unparseable text. SettingType
 * fixes the integer written for each constant, so existing rows keep their meaning only while
 * those integers stay the same.
 */
package com.dravanex.checklist.data;

import app.storage.dao.SettingDaoImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "settings", daoClass = SettingDaoImpl.class)
public class Setting {

	/**
	 * The column named "id" holds SettingType.GetId() and is marked id=true, making it the primary
	 * key, where KeyValuePair uses a generated id.
	 */
	public static final String COL_KEY = "id";
	@DatabaseField(columnName = COL_KEY, id = true)
	private Integer _id;

	public static final String COL_VALUE = "value";
	@DatabaseField(columnName = COL_VALUE)
	private String _value;

	/**
	 * ORMLite creates loaded rows through this constructor before filling the fields.
	 */
	public Setting()
	{
	}

	/**
	 * A null stored id, or one that no constant has, yields null rather than an exception.
	 */
	public SettingType GetKey()
	{

		try {
			SettingType t = SettingType.GetTypeOfId(_id);
			if(t != null)
				return t;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String GetValue() { return _value; }
	/**
	 * Only "true" in any letter case gives true; any other text gives false, and a null value
	 * gives null.
	 */
	public Boolean GetValue_AsBoolean()
	{
		if(_value == null)
			return null;
		try {
			return Boolean.parseBoolean(_value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Parses epoch milliseconds as written by the Date constructor; text such as "abc" prints the
	 * stack trace and returns null.
	 */
	public Date GetValue_AsDate()		{
		if(_value == null)
			return null;
		try {
			return new Date(Long.parseLong(_value));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * A value written from a Long beyond int range fails to parse and returns null.
	 */
	public Integer GetValue_AsInt()
	{
		if(_value == null)
			return null;
		try {
			return Integer.parseInt(_value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public UUID GetValue_AsUUID()
	{
		if(_value == null)
			return null;
		try {
			return UuidUtils.parseUuid(_value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * key must not be null; changing it changes the primary key and so which row this object maps
	 * to.
	 */
	public void SetKey(SettingType key)
	{
		_id = key.GetId();
	}

	public void SetValue(String value)
	{
		_value = value;
	}

	public String toString()
	{
		return "Setting - " + GetKey() + " - " + GetValue();
	}

	/*
	* Constructors
	* */

	public Setting(SettingType key)
	{
		_id = key.GetId();
	}

	/**
	 * Stores the text as given, null included.
	 */
	public Setting(SettingType key, String value)
	{
		_id = key.GetId();
		_value = value;
	}

	/**
	 * Integer 7 is stored as "7"; a null value leaves the value column null.
	 */
	public Setting(SettingType key, Integer value)
	{
		_id = key.GetId();
		if(value != null)
			_value = "" + value;
	}
	/**
	 * Stores getTime() milliseconds, which GetValue_AsDate reads back.
	 */
	public Setting(SettingType key, Date value)
	{
		_id = key.GetId();
		if(value != null)
			_value = "" + value.getTime();
	}
	public Setting(SettingType key, Long value)
	{
		_id = key.GetId();
		if(value != null)
			_value = "" + value;
	}
	public Setting(SettingType key, UUID value)
	{
		_id = key.GetId();
		if(value != null)
			_value = "" + value;
	}
	public Setting(SettingType key, Boolean value)
	{
		_id = key.GetId();
		if(value != null)
			_value = "" + value;
	}

	public static enum SettingType
	{
        TOUR_COMPLETED,
		TEST,
		LATEST_INSPECTIONLIST_TEMPLATE_ID,
		ACTIVITY_TRANSITIONS,
		ACTIVITY_TRANSITIONS_ONCE_OVERALL,
		OVERSCREEN_HELP,
		LANGUAGE,
		ADDITIONAL_PHOTO_LOCATION,
		GOOGLE_ANALYTICS,
		INSTALL_DATE,
		WAS_STARTED_BEFORE,
		LAST_STARTED_VERSION ,
		FINISHED_IMPORTING_SAMPLE_INSPECTIONS,
        FINISHED_IMPORTING_INSPECTIONLISTTEMPLATES,
		SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS,
		OVERSCREEN_HELP_ONCE_PRUEFUNGEN,
		OVERSCREEN_HELP_ONCE_PRUEFUNG,
		OVERSCREEN_HELP_ONCE_PRUEFOBJEKT,
		OVERSCREEN_HELP_ONCE_PRUEFLISTE,
		OVERSCREEN_HELP_ONCE_PRUEFLISTENVORLAGEN,
		OVERSCREEN_HELP_ONCE_TEXTVORLAGEN,
		OVERSCREEN_HELP_ONCE_PRUEFLISTE_VORLAGE,
		OVERSCREEN_HELP_ONCE_IMPORT,
		OVERSCREEN_HELP_ONCE_PRUEFUNGEN_CALENDAR,
        OVERSCREEN_HELP_ONCE_KONTAKT,
		OVERSCREEN_HELP_ONCE_PRUEFPUNKT,
		OVERSCREEN_HELP_ONCE_EXPORT,
        OVERSCREEN_HELP_ONCE_TEXTVORLAGE,
		OVERSCREEN_HELP_ONCE_PRUEFUNGEN_REPORTS,
		APP_UPDATE_22_STARTUP_CHECK_PACKAGE_NAMES,
		APP_UPDATE_IMPORT_ENGLISH_TEXT_TEMPLATES_DONE,
		APP_UPDATE_IMPORT_ITALIAN_TEXT_TEMPLATES_DONE,
		APP_UPDATE_IMPORT_SPANISH_TEXT_TEMPLATES_DONE
    ;

		/**
		 * Linear scan; a null id, or one no constant has, yields null.
		 */
		public static SettingType GetTypeOfId(Integer id)
		{
			for(SettingType t : SettingType.values())
				if(t.GetId().equals(id))
					return t;
			return null;
		}

		/**
		 * Ids are neither contiguous nor in declaration order. The Italian template flag is
		 * declared before the Spanish one, yet maps to 41 against 40. A new constant needs an
		 * unused number and a case here, or it falls through to -1.
		 */
		public Integer GetId()
		{
			switch (this)
			{
                case  TOUR_COMPLETED : return 1;
				case TEST : return 2;
				case LATEST_INSPECTIONLIST_TEMPLATE_ID : return 3;
				case ACTIVITY_TRANSITIONS : return 5;
				case OVERSCREEN_HELP : return 6;
				case LANGUAGE : return 7;
				case ADDITIONAL_PHOTO_LOCATION : return 8;
				case OVERSCREEN_HELP_ONCE_PRUEFUNGEN : return 9;
				case OVERSCREEN_HELP_ONCE_PRUEFUNG : return 10;
				case OVERSCREEN_HELP_ONCE_PRUEFOBJEKT : return 11;
				case OVERSCREEN_HELP_ONCE_PRUEFLISTE : return 12;
				case GOOGLE_ANALYTICS : return 13;
				case INSTALL_DATE : return 15;
				case OVERSCREEN_HELP_ONCE_PRUEFLISTENVORLAGEN : return 16;
				case OVERSCREEN_HELP_ONCE_TEXTVORLAGEN : return 17;
				case OVERSCREEN_HELP_ONCE_PRUEFLISTE_VORLAGE : return 18;
                case OVERSCREEN_HELP_ONCE_IMPORT : return 19;
                case OVERSCREEN_HELP_ONCE_PRUEFUNGEN_CALENDAR : return 20;
                case OVERSCREEN_HELP_ONCE_KONTAKT : return 21;
                case WAS_STARTED_BEFORE : return 22;
                case LAST_STARTED_VERSION : return 23;
				case FINISHED_IMPORTING_SAMPLE_INSPECTIONS : return 27;
				case SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS : return 28;
				case ACTIVITY_TRANSITIONS_ONCE_OVERALL : return 29;
				case OVERSCREEN_HELP_ONCE_PRUEFPUNKT : return 33;
				case OVERSCREEN_HELP_ONCE_EXPORT : return 34;
                case OVERSCREEN_HELP_ONCE_TEXTVORLAGE : return 35;
                case FINISHED_IMPORTING_INSPECTIONLISTTEMPLATES : return 36;
				case OVERSCREEN_HELP_ONCE_PRUEFUNGEN_REPORTS : return 37;
                case APP_UPDATE_22_STARTUP_CHECK_PACKAGE_NAMES: return 38;
				case APP_UPDATE_IMPORT_ENGLISH_TEXT_TEMPLATES_DONE: return 39;
				case APP_UPDATE_IMPORT_SPANISH_TEXT_TEMPLATES_DONE: return 40;
				case APP_UPDATE_IMPORT_ITALIAN_TEXT_TEMPLATES_DONE: return 41;
			}
			return -1;
		}

		public String GetIdentifier()
		{
			return this.name();
		}
	}

}
