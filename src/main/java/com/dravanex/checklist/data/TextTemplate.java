/*
 * Represents a reusable piece of text, tagged with a group and a language, that ORMLite stores in
 * the "texttemplates" table. The same object serves as a row in generic lists, supplying title,
 * separator headers, sort and compare keys and filter matching. It also acts as a key/value
 * record: Get and Set map column names to accessors, and GetXmlProperties lists the keys to
 * serialize. EncodeInto and DecodeFrom pass a template between screens as its UUID in a Bundle,
 * reloading it through DatabaseHelper. The text, group and language getters turn null into "", so
 * callers can lowercase or compare them without null checks.
 */
package com.dravanex.checklist.data;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;

import app.view.rows.GenericListAdapter;
import app.storage.dao.TextTemplateDaoImpl;
import app.dialogs.Item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.DateUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

@DatabaseTable(tableName = "texttemplates", daoClass = TextTemplateDaoImpl.class)
public class TextTemplate extends DbObject implements IGenericListItem, Item, ISettable, ISerializable {
    public static final String BUNDLE_KEY_ID = "texttemplate_id";
    public static final String COL_TEXT = "text";
    public static final String COL_GROUP = "group";
    public static final String COL_LANGUAGE = "language";
    public static final String COL_CREATIONDATE = "creationdate";

    /**
     * Reverses EncodeInto by reading the ParcelUuid stored under BUNDLE_KEY_ID and loading that
     * template from dbHelper. Returns null when the bundle has no such key.
     */
    public static TextTemplate DecodeFrom(Bundle bundle, DatabaseHelper dbHelper) {
        if (bundle.containsKey(BUNDLE_KEY_ID)) {
            UUID id = ((ParcelUuid) bundle.getParcelable(BUNDLE_KEY_ID)).getUuid();
            return dbHelper.getTextTemplateById(id);
        } else return null;
    }

    /**
     * Persisted columns may hold null; the public getters for text, group and language return ""
     * in that case.
     */
    @DatabaseField(columnName = COL_TEXT)
    private String _text;
    @DatabaseField(columnName = COL_GROUP)
    private String _group;
    @DatabaseField(columnName = COL_LANGUAGE)
    private String _language;
    @DatabaseField(columnName = COL_CREATIONDATE)
    private Date _creationDate;
    /**
     * No-argument constructor that ORMLite uses when it builds objects from database rows.
     */
    public TextTemplate()
    {

    }
    /**
     * The category argument is stored as the group, and the creation date is stamped with the
     * current time.
     */
    public TextTemplate(String text, String category, String language){
        this._creationDate = new Date();
        this._text = text;
        this._group = category;
        this._language = language;
    }
    /**
     * Same as the three-argument constructor, and also sets the inherited _dbVersion.
     */
    public TextTemplate(String text, String category, String language, Integer dbVersion){
        this._creationDate = new Date();
        this._text = text;
        this._group = category;
        this._language = language;
        this._dbVersion = dbVersion;
    }
    @Override
    public void SetHighlighted(boolean value) {
        _isHighlighted=value;
    }

    @Override
    public boolean IsFilterOk(ListField filter) {
        // Matching ignores case, so group "Safety" passes a filter titled "SAFETY". Any filter
        // type other than group or language rejects the template.
        switch (filter.getType()) {
            case TEXTTEMPLATE_GROUP:
                return StringUtils.areEqualNullSafe(GetGroup().toLowerCase(), filter.getTitle().toLowerCase());
            case TEXTTEMPLATE_LANGUAGE:
                return StringUtils.areEqualNullSafe(GetLanguage().toLowerCase(), filter.getTitle().toLowerCase());
            default:
                return false;
        }
    }

    @Override
    public String GetTitle(Context context) {
        return GetText();
    }

    @Override
    public String GetSubtitle(Context context) {return "";}

    @Override
    public int GetViewType() {
        return GenericListAdapter.VIEW_TYPE_TEXT_TEMPLATE;
    }

    @Override
    public String GetIdBundleKey_Unique() {
        return BUNDLE_KEY_ID;
    }

    @Override
    public boolean IsSelectable() {
        return true;
    }

    @Override
    public String GetSeparatorText(SortMode sortFieldType, DatabaseHelper dbHelper) {
        // Builds the header text that separates list sections for the given sort mode id. Unknown
        // ids fall through and leave "".
        String retval = "";
        switch (sortFieldType.getId()) {
            case 5: // text
                // Only the first character is used, so "brake check" falls under the header "B".
                retval = StringUtils.firstChar(GetText()).toUpperCase();
                break;
            case 19: // group
                retval = GetGroup().toUpperCase();
                break;
            case 9: // creation date
                if (GetCreationDate() == null)
                    retval = "";
                else
                    retval = DateFormats.formatLongDate(GetCreationDate());
                break;
            case 27: // language, shown in the UI language
                try {
                    // Reads the app's language setting and names the template's language in that
                    // locale, for example code "de" with UI language "en" gives "GERMAN". Any
                    // exception, such as a missing setting, yields an empty header.
                    Locale uiLocale = new Locale(BaseActivity.getInstance().getInspectionDb().getSetting(Setting.SettingType.LANGUAGE).GetValue());
                    retval = new Locale(GetLanguage()).getDisplayLanguage(uiLocale);
                    retval = retval.toUpperCase();
                }
                catch (Exception ex){
                    retval = "";
                }
                break;
            case 28: // language and group
                // Language code and group are joined with " - " and the whole header is
                // uppercased.
                retval = StringUtils.joinStrings(" - ", new String[]{GetLanguage().toUpperCase(), GetGroup()});
                retval = retval.toUpperCase();
                break;
        }
        return retval;
    }

    @Override
    public Comparable GetCompareObj_BySortType(SortMode sortFieldType, DatabaseHelper dbHelper) {
        // Returns a coarser key than GetSortObj_BySortType: text is reduced to its first
        // character, and dates become formatted strings.
        Comparable retval = "";
        switch (sortFieldType.getId()) {
            case 5: // text
                retval = StringUtils.firstChar(GetText()).toLowerCase();
                break;
            case 19: // group
                // When only current-language objects are shown, the group alone is the key.
                // Otherwise the raw language is prefixed, so "de" + "safety" gives "desafety" and
                // the same group in two languages stays apart.
                if (BaseActivity.getInstance().getInspectionDb().getSetting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS).GetValue_AsBoolean()) {
                    retval = GetGroup().toLowerCase();
                } else if (!StringUtils.isNullOrEmpty(GetLanguage())) {
                    retval = GetLanguage() + GetGroup().toLowerCase();
                } else {
                    retval = GetGroup().toLowerCase();
                }
                break;
            case 9: // creation date, missing dates sort last
                // A missing date is replaced by a date at twice the current epoch milliseconds,
                // which lies far in the future.
                if (GetCreationDate() == null)
                    retval = DateFormats.formatLongDate(new Date(new Date().getTime() * 2));
                else
                    retval = DateFormats.formatLongDate(GetCreationDate());
                break;
            case 27: // language
                retval = GetLanguage().toLowerCase();
                break;
            case 28: // language and group
                retval = StringUtils.joinStrings(" - ", new String[]{GetLanguage().toLowerCase(), GetGroup()}).toLowerCase();
                break;
        }
        return retval;
    }

    @Override
    public Comparable GetSortObj_BySortType(SortMode sortFieldType, DatabaseHelper dbHelper) {
        // Full-precision sort key for each mode; unknown ids give "".
        Comparable retval = "";
        switch (sortFieldType.getId()) {
            case 5: // text
                retval = GetText().toLowerCase();
                break;
            case 19: // group, templates without language sort last
                // Templates without a language get the prefix "zzzzz - ", so "de - safety" sorts
                // ahead of "zzzzz - safety".
                if (!StringUtils.isNullOrEmpty(GetLanguage()))
                    retval = GetLanguage() + " - " + GetGroup().toLowerCase();
                else
                    retval = "zzzzz - " + GetGroup().toLowerCase();
                break;
            case 9: // creation date, missing dates sort last
                if (GetCreationDate() == null)
                    retval = new Date(new Date().getTime() * 2);
                else
                    retval = GetCreationDate();
                break;
            case 27: // language
                retval = GetLanguage().toLowerCase();
                break;
            case 28: // language and group
                retval = StringUtils.joinStrings(" - ", new String[]{GetLanguage().toLowerCase(), GetGroup()}).toLowerCase();
                break;
        }
        return retval;
    }

    @Override
    public Object Get(String key) {
        // Keys handled by the base class, such as the id, are checked first. A null result there
        // falls through to this class's columns.
        Object retval = super.Get(key);
        if (retval != null)
            return retval;
        if (key == null)
            return null;

        // Uses the normalizing getters, so text, group and language come back as "" rather than
        // null; only the creation date can be null.
        if(key.equals(COL_TEXT))
            return GetText();
        if(key.equals(COL_GROUP))
            return GetGroup();
        if(key.equals(COL_LANGUAGE))
            return GetLanguage();
        if(key.equals(COL_CREATIONDATE))
            return GetCreationDate();
        return null;
    }

    /**
     * Stores only the id, which DecodeFrom later resolves from the database; a null bundle is
     * ignored.
     */
    public void EncodeInto(Bundle bundle) {
        if (bundle == null)
            return;
        bundle.putParcelable(BUNDLE_KEY_ID, new ParcelUuid(GetId()));
    }

    public void SetCreationDate(Date creationDate) {
        this._creationDate = creationDate;
    }

    public Date GetCreationDate() {
        return _creationDate;
    }

    @Override
    public String GetSearchString() {
        // Returns the raw field, which may be null, unlike GetText.
        return _text;
    }

    public void SetText(String text) {
        this._text = text;
    }

    public String GetText() {
        return _text == null?"":_text;
    }

    public void SetGroup(String group) {
        this._group = group;
    }

    public String GetGroup() {
        return _group == null?"":_group;
    }

    public void SetLanguage(String language) {
        this._language = language;
    }

    public String GetLanguage() {
        return _language == null?"":_language;
    }

    @Override
    public Object GetObject() {
        return this;
    }

    @Override
    public void Set(String key, Object value) {
        // The base class receives every key first, then this class applies its own columns. Values
        // for the text and group columns are cast to String.
        super.Set(key, value);
        if (key == null)
            return;

        if(key.equals(COL_TEXT))
            SetText((String)value);
        else if(key.equals(COL_GROUP))
            SetGroup((String)value);
        else if(key.equals(COL_LANGUAGE))
        {
            if(value == null)
                SetLanguage(null);
            else
                SetLanguage((String)value);
        }
        else if(key.equals(COL_CREATIONDATE))
        {
            if(value != null)
            {
                // A date string is parsed with DateUtils.parseDate. An empty string leaves the
                // current date unchanged, while a null value clears it.
                if(value instanceof String)
                {
                    String date = (String)value;
                    if(!StringUtils.isNullOrEmpty(date))
                        SetCreationDate(DateUtils.parseDate(date));
                }
                else
                    SetCreationDate((Date)value);
            }
            else
                SetCreationDate(null);
        }
    }

    @Override
    public ArrayList<String> GetXmlProperties() {
        // Key order for serialization; "id" and "db_version" are read through the base class Get.
        ArrayList<String> list = new ArrayList<String>();
        list.add("id");
        list.add("db_version");
        list.add(COL_CREATIONDATE);
        list.add(COL_GROUP);
        list.add(COL_TEXT);
        list.add(COL_LANGUAGE);
        return list;
    }

    @Override
    public String toString() {
        return "TextTemplate - " + GetId() + " - " + _text + " - DbVersion: " + GetDbVersion() + " - " + GetCreationDate();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof TextTemplate))
            return false;

        TextTemplate texttemplate = (TextTemplate) o;
        if (!Objects.equals(this.GetId(), texttemplate.GetId()))
            return false;
        if (!this.GetText().equals(texttemplate.GetText()))
            return false;
        if (!this.GetGroup().equals(texttemplate.GetGroup()))
            return false;
        if (!this.GetLanguage().equals(texttemplate.GetLanguage()))
            return false;
        if (!Objects.equals(this.GetCreationDate(), texttemplate.GetCreationDate()))
            return false;

        return true;
    }

    @Override
    public boolean CanBeSelected() {
        return true;
    }

    @Override
    public UUID GetParentId() {
        return null;
    }

    /**
     * In-memory only, with no database column; it is used for list highlighting.
     */
    private boolean _isHighlighted = false;

    @Override
    public boolean IsHighlighted() {
        return _isHighlighted;
    }

}
