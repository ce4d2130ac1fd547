/*
 * Base class for stored entities that holds the UUID primary key and the db version column. It
 * gives subclasses generic Get and Set by column name, and each subclass override calls these
 * first before handling its own columns.
 */
package com.dravanex.checklist.data;

import com.j256.ormlite.field.DatabaseField;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.UUID;

public abstract class DbObject {
    public static final String COL_ID = "id";
    public static final String COL_DB_VERSION = "db_version";

    @DatabaseField(columnName = COL_ID, generatedId = true, allowGeneratedIdInsert = true)
    protected UUID _id;
    @DatabaseField(columnName = COL_DB_VERSION, canBeNull = true, defaultValue = "23")
    protected Integer _dbVersion;

    /**
     * Returns null for any name other than id or db_version, which is the signal subclass
     * overrides use to check their own fields.
     */
    public Object Get(String field) {
        if (field == null) return null;

        switch (field) {
            case COL_ID:
                return GetId();
            case COL_DB_VERSION:
                return GetDbVersion();
        }

        return null;
    }

    public Integer GetDbVersion() {
        return _dbVersion;
    }

    public UUID GetId() {
        return _id;
    }

    public void Set(String entityAttribute, Object value) {
        if (entityAttribute == null) return;

        switch (entityAttribute) {
            case COL_ID:
                // A UUID is stored directly and a non-blank String is parsed. Other types, and
                // blank strings, leave the id unchanged.
                if (value instanceof UUID) {
                    SetId((UUID)value);
                } else if (value instanceof String && !StringUtils.isBlank((String)value)) {
                    SetId(UuidUtils.parseUuid((String) value));
                }

                break;
            // A blank String is ignored, while null clears the version. A non-String value is cast
            // to Integer.
            case COL_DB_VERSION:
                if (value != null) {
                    if (value instanceof String) {
                        String sValue = (String)value;
                        if (!StringUtils.isBlank(sValue)) {
                            SetDbVersion(IntegerUtils.parseCleanedInt(sValue));
                        }
                    } else {
                        SetDbVersion((Integer)value);
                    }
                } else {
                    SetDbVersion(null);
                }
        }
    }

    public void SetDbVersion(Integer dbVersion) {
        _dbVersion = dbVersion;
    }

    public void SetId(UUID id) {
        _id = id;
    }
}
