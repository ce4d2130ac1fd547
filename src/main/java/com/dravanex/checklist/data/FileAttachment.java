/*
 * Represents a stored file reference identified by a UUID with an extension and MIME type, plus
 * optional title, description, date and flag. The GetFrom factories build instances from file
 * names shaped like <uuid>.<extension>; the DatabaseHelper variant returns the stored record when
 * one exists. Get and Set expose the columns by name on top of DbObject, and the string getters
 * return "" instead of null.
 */
package com.dravanex.checklist.data;

import android.webkit.MimeTypeMap;

import app.storage.dao.FileAttachmentDaoImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "fileattachments", daoClass = FileAttachmentDaoImpl.class)
public class FileAttachment extends DbObject implements ISerializable, ISettable {
    public static final String COL_TITLE = "title";
    public static final String COL_EXTENSION = "extension";
    public static final String COL_MIMETYPE = "mimetype";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_DATE = "date";
    public static final String COL_BOOLEAN = "boolean";

    private static Logger _logger;
    @DatabaseField(columnName = COL_TITLE)
    private String _title;
    @DatabaseField(columnName = COL_EXTENSION, canBeNull = false)
    private String _extension;
    @DatabaseField(columnName = COL_MIMETYPE, canBeNull = false)
    private String _mimeType;
    @DatabaseField(columnName = COL_DESCRIPTION)
    private String _description;
    @DatabaseField(columnName = COL_DATE)
    private Date _date;
    @DatabaseField(columnName = COL_BOOLEAN, canBeNull = true)
    private Boolean _boolean;

    @SuppressWarnings("RedundantNoArgConstructor")
    public FileAttachment() {
    }

    /**
     * Sets only the three fields IsValid and the database columns need; the other fields stay null
     * until set.
     */
    public FileAttachment(UUID id, String extension, String mimeType) {
        _id = id;
        _extension = extension;
        _mimeType = mimeType;
    }

    /**
     * Uses only the file's name, so any directory part is dropped before parsing.
     */
    public static FileAttachment GetFrom (File file, String mimeType) {
        if (file == null) return null;
        return GetFrom(file.getName(), mimeType);
    }

    /**
     * Returns null when the name or MIME type is blank, when there is no dot, when either side of
     * the first dot is blank, or when the part before the dot is not a UUID. Example:
     * "dir/<uuid>.tar.gz" gives that uuid with the extension "tar.gz", because the split happens
     * at the first dot.
     */
    public static FileAttachment GetFrom (String fileNameFull, String mimeType) {
        if (StringUtils.isBlank(fileNameFull)) return null;
        if (StringUtils.isBlank(mimeType)) return null;

        String fileName = fileNameFull;
        // Keeps only the text after the last "/", and then the text after the last
        // File.pathSeparator.
        if (fileName.contains("/")) {
            int index = fileName.lastIndexOf("/");
            fileName = fileName.substring(index+1, fileName.length());
        }
        if (fileName.contains(File.pathSeparator)) {
            int index = fileName.lastIndexOf(File.pathSeparator);
            fileName = fileName.substring(index+1, fileName.length());
        }

        // the file name is expected as <uuid>.<extension>
        if (!fileName.contains(".")) {
            // return null if there is no extension
            return null;
        }

        String id = fileName.substring(0, fileName.indexOf("."));
        if (StringUtils.isBlank(id)) return null;
        String extension = fileName.substring(fileName.indexOf(".")+1, fileName.length());
        if (StringUtils.isBlank(extension)) return null;

        UUID guid;
        // Any parse failure is turned into a null result instead of an exception.
        try {
            guid = UUID.fromString(id);
        } catch (Exception e) {
            return null;
        }

        return new FileAttachment(guid, extension, mimeType);
    }

    public static Logger Log() {
        if (_logger == null) {
            _logger = new Logger(FileAttachment.class);
        }

        return _logger;
    }

    /**
     * The copy takes the caller's id and copies the other fields through the getters, so a null
     * title or description becomes "" in the copy.
     */
    public FileAttachment Duplicate(UUID newId) {
        FileAttachment d = new FileAttachment(newId, GetExtension(), GetMimeType());
        d.SetBoolean(GetBoolean());
        d.SetTitle(GetTitle());
        d.SetDate(GetDate());
        d.SetDescription(GetDescription());

        return d;
    }

    /**
     * The base class answers id and db_version first. The remaining names map to the getters, so
     * string columns come back as "" rather than null.
     */
    @Override
    public Object Get(String field) {
        Object baseValue = super.Get(field);
        if (baseValue != null) {
            return baseValue;
        }

        if (field == null) return null;
        if (field.equals(COL_TITLE)) return GetTitle();
        if (field.equals(COL_EXTENSION)) return GetExtension();
        if (field.equals(COL_MIMETYPE)) return GetMimeType();
        if (field.equals(COL_DESCRIPTION)) return GetDescription();
        if (field.equals(COL_DATE)) return GetDate();
        if (field.equals(COL_BOOLEAN)) return GetBoolean();

        return null;
    }

    public Boolean GetBoolean() {
        return _boolean;
    }

    public Date GetDate() {
        return _date;
    }

    /**
     * The string getters replace null with "", which lets IsValid's blank check cover a missing
     * extension as well.
     */
    public String GetDescription() {
        return _description == null ? "" : _description;
    }

    public String GetExtension() {
        return _extension == null ? "" : _extension;
    }

    public String GetMimeType() {
        return _mimeType == null ? "" : _mimeType;
    }

    public String GetTitle() {
        return _title == null ? "" : _title;
    }

    @Override
    public ArrayList<String> GetXmlProperties() {
        ArrayList<String> props = new ArrayList<>();

        props.add("id");
        props.add("db_version");
        props.add("extension");
        props.add("mimetype");
        props.add("title");
        props.add("description");
        props.add("boolean");
        props.add("date");

        return props;
    }

    /**
     * Valid only with a non-null id and a non-blank extension; the MIME type is not checked.
     */
    public boolean IsValid() {
        if (GetId() == null) return false;
        if (StringUtils.isBlank(GetExtension())) return false;

        return true;
    }

    @Override
    public void Set(String entityAttribute, Object value) {
        super.Set(entityAttribute, value);
        if (entityAttribute == null) return;

        switch (entityAttribute) {
            case COL_TITLE:
                SetTitle((String)value);
                break;
            case COL_EXTENSION:
                SetExtension((String)value);
                break;
            case COL_MIMETYPE:
                SetMimeType((String)value);
                break;
            case COL_DESCRIPTION:
                SetDescription((String)value);
                break;
            case COL_DATE:
                // A String value is read as milliseconds since the epoch and a blank one is
                // ignored. Null clears the date, and other values are cast to Date.
                if (value != null) {
                    if (value instanceof String) {
                        String sVal = (String) value;
                        if (!StringUtils.isBlank(sVal)) {
                            SetDate(new Date(Long.parseLong(sVal)));
                        }
                    } else {
                        SetDate((Date) value);
                    }
                } else {
                    SetDate(null);
                }
                break;
            case COL_BOOLEAN:
                // A non-blank String parses as true only for "true", ignoring case; any other text
                // gives false. A non-String value, including null, is cast directly.
                if (value instanceof String) {
                    String sVal = (String) value;
                    if (!StringUtils.isBlank(sVal)) {
                        SetBoolean(Boolean.parseBoolean(sVal));
                    }
                } else {
                    SetBoolean((Boolean)value);
                }
                break;
        }
    }

    public void SetBoolean(Boolean aBoolean) {
        _boolean = aBoolean;
    }

    public void SetDate(Date date) {
        _date = date;
    }

    public void SetDescription(String description) {
        _description = description;
    }

    public void SetExtension(String extension) {
        _extension = extension;
    }

    public void SetMimeType(String mimeType) {
        _mimeType = mimeType;
    }

    public void SetTitle(String title) {
        _title = title;
    }

    @Override
    public String toString() {
        return "FileAttachment - " + GetId() + " - " + GetExtension() + " - " + GetMimeType() + " - " + GetTitle() + " - " + GetDescription() + " - " + GetDate() + " - " + GetBoolean();
    }

    /**
     * The extension here is taken after the last dot of the full path, so "a.tar.gz" gives "gz",
     * unlike the first dot used by the name-based factory. The MIME type is looked up from the
     * lower-cased extension. An existing database record with the parsed id is returned as is;
     * otherwise a new unsaved instance is built.
     */
    public static FileAttachment GetFrom(File file, DatabaseHelper dbHelper) {
        if (file == null) return null;

        String extension = file.getPath().substring(file.getPath().lastIndexOf(".")+1, file.getPath().length());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        UUID id = UuidUtils.parseUuidFromFileName(file.getPath());
        FileAttachment att = dbHelper.getFileAttachmentById(id);
        if (att == null) {
            att = new FileAttachment(id, extension, mimeType);
        }

        return att;
    }

    @Override
    public UUID GetParentId() {
        return null;
    }

    @Override
    public String GetIdBundleKey_Unique() {
        // Fixed key under which this type's id is stored, in contrast to AssessmentList, which
        // returns null here.
        return "fileattachment_id";
    }
}
