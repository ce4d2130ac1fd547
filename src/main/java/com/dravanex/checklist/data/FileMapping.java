/*
 * Holds one stored record that ties an inspection id to a gdrive resource id, along with deleted
 * and changed flags, in the ORMLite table "filemappings". Callers use the typed getters and
 * setters, or the string-keyed Get and Set, which take the column-name constants as keys.
 * GetXmlProperties lists the keys that are written out, and Set turns them back into values.
 * String input is parsed on the way in, while other values are cast straight to the field's type.
 * A new mapping starts out flagged as changed.
 */
package com.dravanex.checklist.data;

import app.storage.dao.FileMappingDaoImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.ArrayList;
import java.util.UUID;

/** Higher Level Db Object */
@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "filemappings", daoClass = FileMappingDaoImpl.class)
public class FileMapping extends DbObject implements ISerializable, ISettable
{
    /**
     * These column names are also the keys for Get, Set and GetXmlProperties, so renaming one
     * changes both the stored schema and the serialized key.
     */
    public final static String COL_INSPECTION = "inspection_id";
    public final static String COL_DELETED = "is_deleted";
    public final static String COL_GDRIVE_RESOURCEID = "gdrive_resource_id";
    public final static String COL_HASCHANGED = "has_changed";
    
    /**
     * Created on the first Log() call and then shared by every FileMapping.
     */
    private static Logger _logger;
    @DatabaseField(columnName = COL_INSPECTION, canBeNull = false)
    private UUID _inspectionId;
    @DatabaseField(columnName = COL_GDRIVE_RESOURCEID, canBeNull = true)
    private String _gdriveResourceId;
    @DatabaseField(columnName = COL_DELETED, canBeNull = false)
    private boolean _isDeleted;
    /**
     * Defaults to true, so a mapping made by either constructor counts as changed until
     * SetHasChanged(false) clears it.
     */
    @DatabaseField(columnName = COL_HASCHANGED, canBeNull = false)
    private boolean _hasChanged = true;

    /**
     * No-argument constructor for the ORM to build rows from query results; it leaves every field
     * at its default.
     */
    public FileMapping()
    {
    }

    /**
     * The Logger for this class
     */
    public static Logger Log()
    {
        if (_logger == null)
        {
            _logger = new Logger(FileMapping.class);
        }
        return _logger;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object Get(String field)
    {
        // The superclass gets the first chance to answer, so a field it resolves to a non-null
        // value never reaches the column checks below.
        Object val = super.Get(field);
        if (val != null)
        {
            return val;
        }

        if (field == null)
        {
            return null;
        }

        if (field.equals(COL_INSPECTION))
        {
            return GetInspectionId();
        }
        else if (field.equals(COL_GDRIVE_RESOURCEID))
        {
            return GetGDriveResourceId();
        }
        else if (field.equals(COL_DELETED))
        {
            // Returns a boxed Boolean from a primitive field, so this key never yields null.
            return IsDeleted();
        }
        else if (field.equals(COL_HASCHANGED))
        {
            return HasChanged();
        }
        return null;
    }

    /** Get gdriveResourceId */
    public String GetGDriveResourceId()
    {
        return _gdriveResourceId;
    }

    /** Get inspectionId */
    public UUID GetInspectionId()
    {
        return _inspectionId;
    }

    /**
     * A file mapping has no parent object, so the parent id is always null.
     */
    @Override
    public UUID GetParentId()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<String> GetXmlProperties()
    {
        // The order of this list is the order in which properties are serialized, and it reuses
        // the column constants so the keys match Get and Set.
        ArrayList<String> result = new ArrayList<String>();
        result.add("id");
        result.add("db_version");
        result.add(COL_GDRIVE_RESOURCEID);
        result.add(COL_INSPECTION);
        result.add(COL_DELETED);
        result.add(COL_HASCHANGED);
        return result;
    }

    @Override
    public String GetIdBundleKey_Unique()
    {
        return "filemapping_id";
    }

    /**
     * @return true if the object has changed
     */
    public boolean HasChanged()
    {
        return _hasChanged;
    }

    /**
     * @return true if the object was deleted
     */
    public boolean IsDeleted()
    {
        return _isDeleted;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void Set(String field, Object val)
    {
        // The superclass sees every field first; any name not matched in the switch below is then
        // ignored here.
        super.Set(field, val);

        if (field == null)
        {
            return;
        }

        switch(field)
        {
            case COL_GDRIVE_RESOURCEID:
                SetGDriveResourceId((String) val);
                break;
            case COL_INSPECTION:
                // A blank string leaves the current inspection id unchanged, and any other string
                // is parsed as a UUID.
                if (val instanceof String)
                {
                    String string = (String) val;
                    if (!StringUtils.isBlank(string))
                    {
                        SetInspectionId(UuidUtils.parseUuid(string));
                    }
                }
                else
                {
                    SetInspectionId((UUID) val);
                }
                break;
            case COL_DELETED:
                if (val instanceof String)
                {
                    String string = (String) val;
                    if (!StringUtils.isBlank(string))
                    {
                        // Boolean.parseBoolean returns true only for "true" in any letter case, so
                        // "1" or "yes" are stored as false.
                        SetIsDeleted(Boolean.parseBoolean(string));
                    }
                }
                else
                {
                    SetIsDeleted((Boolean) val);
                }
                break;
            case COL_HASCHANGED:
                if (val instanceof String)
                {
                    String string = (String) val;
                    if (!StringUtils.isBlank(string))
                    {
                        SetHasChanged(Boolean.parseBoolean(string));
                    }
                }
                else
                {
                    SetHasChanged((Boolean) val);
                }
                break;
        }
    }

    /** Sets the gdrive id */
    public void SetGDriveResourceId(String id)
    {
        this._gdriveResourceId = id;
    }

    /**
     * Sets if the file has changed
     */
    public void SetHasChanged(boolean hasChanged)
    {
        _hasChanged = hasChanged;
    }

    /**
     * Set the Inspection Id
     */
    public void SetInspectionId(UUID id)
    {
        _inspectionId = id;
    }

    /** Sets if this is deleted */
    public void SetIsDeleted(boolean isDeleted)
    {
        _isDeleted = isDeleted;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "FileMapping - " + GetId() + " - " + GetGDriveResourceId() + " - " + GetInspectionId();
    }

    /**
     * Assigns the inherited _id directly; _isDeleted stays false and _hasChanged stays true.
     */
    public FileMapping(UUID id, String gdriveResourceId, UUID inspectionId)
    {
        _id = id;
        _gdriveResourceId = gdriveResourceId;
        _inspectionId = inspectionId;
    }
}
