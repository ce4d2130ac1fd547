/*
 * Persists typed key/value rows in the keyvalues table through ORMLite. Each row holds a numeric
 * key, an optional owner UUID and one or two string values. Callers pick a Type and pass a typed
 * value to a constructor, which turns it into text. Readers call GetKey and one of the
 * GetValue_As* methods to turn that text back, and get null instead of an exception when it does
 * not parse. File constructors store paths cut down relative to the inspection root, or from the
 * inspection_ segment onward.
 */
package com.dravanex.checklist.data;

import app.storage.dao.KeyValuePairDaoImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;

import java.io.File;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "keyvalues", daoClass = KeyValuePairDaoImpl.class)
public class KeyValuePair {

	/**
	 * Generated by the database on insert, so it stays null on a new object until it is saved.
	 */
	public static final String COL_ID = "id";
	@DatabaseField(columnName = COL_ID,  generatedId = true)
	private Integer _id;

	/**
	 * Holds Type.GetId(), not the enum ordinal or name, so reordering the Type constants leaves
	 * stored rows readable.
	 */
	public static final String COL_KEY = "key";
	@DatabaseField(columnName = COL_KEY)
	private Integer _key;

	/**
	 * UUID of the Configurable the row belongs to; stays null when no owner was passed.
	 */
	public static final String COL_CORRESPONDING_OBJECT_ID = "corresponding_uuid";
	@DatabaseField(columnName = COL_CORRESPONDING_OBJECT_ID)
	private UUID _correspondingUuid;

	public static final String COL_VALUE = "value";
	@DatabaseField(columnName = COL_VALUE)
	private String _value;

    /**
     * Only the four-argument file constructor fills this; every other constructor leaves it null.
     */
    public static final String COL_ADDITIONAL_VALUE = "additional_value";
    @DatabaseField(columnName = COL_ADDITIONAL_VALUE)
    private String _additionalValue;

	/**
	 * ORMLite builds loaded rows through this no-argument constructor and then fills the fields;
	 * package visibility is enough for it.
	 */
	KeyValuePair()
	{
	}

    public String GetAdditionalValue() { return _additionalValue; }

	public UUID GetCorrespondingUUID() { return _correspondingUuid; }

	public Integer GetId() { return _id; }

	/**
	 * Maps the stored integer back to a Type; a null key or an id that no constant has yields
	 * null.
	 */
	public Type GetKey()
	{

		try {
			Type t = Type.GetTypeOfId(_key);
			if(t != null)
				return t;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String GetValue() { return _value; }
	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case, so "yes" or "1" read
	 * as false; a null value stays null.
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
	 * Reads the text as epoch milliseconds, the form the Date constructor writes; non-numeric text
	 * such as "abc" prints the stack trace and returns null.
	 */
	public Date GetValue_AsDate()
	{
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
	 * A value written from a Long beyond int range, e.g. "3000000000", fails to parse and returns
	 * null.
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
	 * key must not be null, since its id is read at once.
	 */
	public void SetKey(Type key)
	{
		_key = key.GetId();
	}

	public void SetValue(String value)
	{
		_value = value;
	}

	public String toString()
	{
		return "KeyValuePair - " + GetId() + " - " + GetKey() + " - AsynctaskId: " + GetCorrespondingUUID() + " - " + GetValue() + " - " + GetAdditionalValue();
	}

	/*
	* Constructors
	* */

	public KeyValuePair(Type key)
	{
		_key = key.GetId();
	}

    /**
     * The path rules run in turn and a later match overwrites an earlier one. With root dir R and
     * path R+"x/inspection_5/p.jpg", the first rule gives "x/inspection_5/p.jpg" and the second
     * gives "inspection_5/p.jpg". If neither rule matches, the value stays null; f must not be
     * null.
     */
    public KeyValuePair(Type key, Configurable correspondingObj, File f)
    {
        _key = key.GetId();

        if(correspondingObj != null)
            _correspondingUuid = correspondingObj.getId();

        if(f.getPath().contains(InspectionFiles.getRootDir()))
            _value = f.getPath().substring(f.getPath().indexOf(InspectionFiles.getRootDir()) + InspectionFiles.getRootDir().length() , f.getPath().length());

        // Paths that hold temp_import, new_inspection_ or old_inspection_ keep the root-relative
        // form. The new_/old_ checks are needed because those texts themselves contain
        // "inspection_".
        if(f.getPath().contains("inspection_") && !f.getPath().contains("temp_import") && !f.getPath().contains("new_inspection_") && !f.getPath().contains("old_inspection_"))
            _value = f.getPath().substring(f.getPath().indexOf("inspection_"), f.getPath().length());

    }

    /**
     * Same shortening as the three-argument form, applied to f into the value and separately to
     * fAdditional into the additional value, but without the temp_import and new_/old_ exclusions.
     */
    public KeyValuePair(Type key, Configurable correspondingObj, File f, File fAdditional)
    {
        _key = key.GetId();

        if(correspondingObj != null)
            _correspondingUuid = correspondingObj.getId();

        if(f.getPath().contains(InspectionFiles.getRootDir()))
            _value = f.getPath().substring(f.getPath().indexOf(InspectionFiles.getRootDir()) + InspectionFiles.getRootDir().length() , f.getPath().length());

        if(f.getPath().contains("inspection_"))
            _value = f.getPath().substring(f.getPath().indexOf("inspection_"), f.getPath().length());

        if(fAdditional.getPath().contains(InspectionFiles.getRootDir()))
            _additionalValue = fAdditional.getPath().substring(fAdditional.getPath().indexOf(InspectionFiles.getRootDir()) + InspectionFiles.getRootDir().length() , fAdditional.getPath().length());

        if(fAdditional.getPath().contains("inspection_"))
            _additionalValue = fAdditional.getPath().substring(fAdditional.getPath().indexOf("inspection_"), fAdditional.getPath().length());
    }

    /**
     * Stores the UUID and the text as given; null is allowed for both.
     */
    public KeyValuePair(Type key, UUID correspondingUuid, String value)
    {
        _key = key.GetId();
        _correspondingUuid = correspondingUuid;
        _value = value;
    }

	public KeyValuePair(Type key, Configurable correspondingObj, String value)
	{
		_key = key.GetId();

		if(correspondingObj != null)
			_correspondingUuid = correspondingObj.getId();

		_value = value;
	}

	/**
	 * Each typed constructor stores its value as text, e.g. Integer 42 as "42"; a null value
	 * leaves the value column null.
	 */
	public KeyValuePair(Type key, Integer value)
	{
		_key = key.GetId();
		if(value != null)
			_value = "" + value;
	}
	/**
	 * Stores getTime(), the epoch milliseconds that GetValue_AsDate parses back.
	 */
	public KeyValuePair(Type key, Date value)
	{
		_key = key.GetId();
		if(value != null)
			_value = "" + value.getTime();
	}
	public KeyValuePair(Type key, Long value)
	{
		_key = key.GetId();
		if(value != null)
			_value = "" + value;
	}
	public KeyValuePair(Type key, UUID value)
	{
		_key = key.GetId();
		if(value != null)
			_value = "" + value;
	}
	public KeyValuePair(Type key, Boolean value)
	{
		_key = key.GetId();
		if(value != null)
			_value = "" + value;
	}

	public static enum Type
	{
        COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED ,
        DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT,
        DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE,
        DELETE_IF_COPY_FAILS ,
        UNZIP ,
        IMPORT ,
        ZIPPING,
		;

		/**
		 * Linear scan that compares ids with equals, so a null id, or one no constant has, returns
		 * null.
		 */
		public static Type GetTypeOfId(Integer id)
		{
			for(Type t : Type.values())
				if(t.GetId().equals(id))
					return t;
			return null;
		}

		/**
		 * Stored ids are neither contiguous nor in declaration order, and each must stay unique
		 * because GetTypeOfId returns the first match. A constant without a case falls through to
		 * -1.
		 */
		public Integer GetId()
		{
			switch (this)
			{
                case  COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED : return 1;
                case  DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT : return 2;
                case  DELETE___FILES_SHOULD_BE_DELETED_AFTER_COMMIT_KEEPINDRIVE : return 8;
                case  IMPORT : return 3;
                case  UNZIP : return 5;
                case ZIPPING: return 6;
                case  DELETE_IF_COPY_FAILS : return 7;
            }
			return -1;
		}

		public String GetIdentifier()
		{
			return this.name();
		}
	}

}
