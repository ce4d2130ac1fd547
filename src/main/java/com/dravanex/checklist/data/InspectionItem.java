/*
 * Stores one item of an inspection as an ORMLite row in table inspectionitems, with text fields,
 * two flags, a report date, mutually exclusive sign and sign-photo ids, ordered sets of static and
 * extra LabelValue ids, and an eagerly loaded collection of InspectionList children. Get and Set
 * map property names to fields for XML exchange; Set parses strings into UUIDs, dates and
 * booleans, and Equals_WithReason compares two items over the same property list. Sorting,
 * separator, filter, search and license checks mostly use the first InspectionList, reloaded from
 * the database. DuplicateRaw builds an unsaved copy with progress reporting and cancellation,
 * while Duplicate writes its copy through the database as it goes. Many methods reach the database
 * through the BaseActivity singleton, so they need a live activity instance.
 */
package com.dravanex.checklist.data;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;

import app.resources.StringResources;
import app.view.rows.GenericListAdapter;
import app.core.CheckListApp;
import app.dialogs.Item;
import app.pages.PageFragment;
import app.pages.PageView;
import app.storage.dao.InspectionItemDaoImpl;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.IGenericListItem;
import com.dravanex.checklist.data.helper.ILabelValueHolder;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.ITabbable;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.DateUtils;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.ObjectUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.sorting.InspectionItemCompletionFilter;
import com.dravanex.checklist.helper.sorting.InspectionItemReinspectionFilter;
import com.dravanex.checklist.helper.sorting.InspectionItemReportDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionListTemplateFilter;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@DatabaseTable(tableName = "inspectionitems", daoClass = InspectionItemDaoImpl.class)
public class InspectionItem extends DbObject implements ISettable, IGenericListItem, IFileAttachmentable, ITabbable, IBundleEncoder, ISerializable, Item, ILabelValueHolder
{
    /**
     * Created on the first call to Log() and reused afterwards.
     */
    private static Logger _logger;
    protected static Logger Log()
    {
        if (_logger == null)
            _logger = new Logger(InspectionItem.class);
        return _logger;
    }

    /**
     * These names serve as column names and also as property names for Get, Set and the XML
     * property list, so renaming one changes the stored column and the exchange format together.
     */
    public static final String COL_INSPECTION_ID = "inspection_id";
    public static final String COL_TITLE = "title";
    public static final String COL_COMMENT = "comment";
    public static final String COL_INSPECTOR = "inspector";
    public static final String COL_INSPECTIONLISTS = "inspectionlists";
    public static final String COL_REPORT_DATE = "report_date";
    public static final String COL_REINSPECTION_NECESSARY = "reinspection_necessary";
    public static final String COL_MARK_AS_COMPLETE = "mark_as_complete";
    public static final String COL_SIGN = "sign";
    public static final String COL_SIGN_PHOTO = "sign_photo";
    public static final String COL_CODE = "code";

    /**
     * Builds a new list on every call, in a fixed order, with the property names that
     * GetXmlProperties exposes and Equals_WithReason compares. "id" and "db_version" have no
     * branch in this class's Get, so only DbObject.Get can answer for them.
     */
    public static ArrayList<String> GetStaticXmlProperties()
    {
        ArrayList<String> result = new ArrayList<String>();

        result.add("id");
        result.add(InspectionItem.COL_TITLE);
        result.add(InspectionItem.COL_COMMENT);
        result.add(InspectionItem.COL_INSPECTOR);
        result.add(InspectionItem.COL_REPORT_DATE);
        result.add("db_version");
        result.add("icon_res_name");
        result.add(InspectionItem.COL_REINSPECTION_NECESSARY);
        result.add(InspectionItem.COL_MARK_AS_COMPLETE);
        result.add(InspectionItem.COL_SIGN);
        result.add(InspectionItem.COL_SIGN_PHOTO);
        result.add(InspectionItem.COL_CODE);

        return result;
    }

    @Override
    public ArrayList<String> GetXmlProperties()
    {
        return GetStaticXmlProperties();
    }

    /**
     * GetIdBundleKey and GetIdBundleKey_Unique both return this key, so EncodeInto and DecodeFrom
     * agree on it.
     */
    public static final String BUNDLE_KEY_ID = "inspectionitem_id";

    @Override
    public String GetIdBundleKey()
    {
        return BUNDLE_KEY_ID;
    }

    /**
     * Reverses EncodeInto: reads the ParcelUuid under BUNDLE_KEY_ID and loads the item by that
     * UUID. Returns null when the key is absent, and otherwise whatever the database lookup
     * returns for that id.
     */
    public static InspectionItem DecodeFrom(Bundle bundle, DatabaseHelper db)
    {
        if (bundle.containsKey(BUNDLE_KEY_ID))
        {
            ParcelUuid id = (ParcelUuid) bundle.getParcelable(BUNDLE_KEY_ID);
            return db.getInspectionItemById(id.getUuid());
        }
        else
            return null;
    }

    @DatabaseField(columnName = COL_TITLE)
    private String _title;

    @DatabaseField(columnName = COL_CODE)
    private String _code;

    /**
     * Serialized as one Java object into a single column. LinkedHashSet keeps insertion order and
     * drops repeated ids, so callers iterate fields in the order they were added.
     */
    @DatabaseField(columnName = "staticfields", dataType = DataType.SERIALIZABLE)
    private LinkedHashSet<UUID> _staticFieldIds;

    @DatabaseField(columnName = "extrafields", dataType = DataType.SERIALIZABLE)
    private LinkedHashSet<UUID> _extraFieldIds;

    /**
     * Loaded together with the item, but only one level deep, so lists fetched this way do not
     * eagerly load their own foreign collections.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 1)
    private Collection<InspectionList> _inspectionLists;

    @DatabaseField(columnName = "icon_res_name")
    private String _iconResName;

    /**
     * The live list returned by GetFileAttachmentIds. Order matters, because AddFileAttachment can
     * insert at an index.
     */
    @DatabaseField(columnName = "fileattachments", dataType = DataType.SERIALIZABLE)
    private ArrayList<UUID> _fileAttachmentIds;

    /**
     * Not a database column. It collects attachments created during XML import or copying, so that
     * a caller can save them after the item.
     */
    private ArrayList<FileAttachment> _tempFromXmlCreatedFileAttachments;

    /**
     * With foreignAutoRefresh off, ORMLite fills only the id of this Inspection when it loads a
     * row; the inspection's other fields stay unset until it is refreshed.
     */
    @DatabaseField(columnName = COL_INSPECTION_ID, foreign = true, foreignAutoRefresh = false)
    private Inspection _inspection;

    @DatabaseField(columnName = COL_COMMENT)
    private String _comment;

    @DatabaseField(columnName = COL_INSPECTOR)
    private String _inspector;

    @DatabaseField(columnName = COL_REPORT_DATE)
    private Date _reportDate;

    @DatabaseField(columnName = COL_REINSPECTION_NECESSARY)
    private boolean _reinspectionNecessary;

    @DatabaseField(columnName = COL_MARK_AS_COMPLETE)
    private boolean _markAsComplete;

    /**
     * SetSign and SetSignPhoto keep this field and _signPhoto mutually exclusive; both may be
     * null.
     */
    @DatabaseField(columnName = COL_SIGN, canBeNull = true)
    private UUID _sign;

    @DatabaseField(columnName = COL_SIGN_PHOTO, canBeNull = true)
    private UUID _signPhoto;

    /**
     * Not a database column. Label values built by XML import or by DuplicateRaw wait here until a
     * caller saves them.
     */
    private ArrayList<LabelValue> _tempFromXmlCreatedLabelValues;

    /**
     * Holds a single attachment, so each AddFromXmlCreatedFileAttachmentSign call replaces the
     * previous one.
     */
    private FileAttachment _tempFromXmlCreatedFileAttachmentSign;

    /**
     * ORMLite needs a no-argument constructor to instantiate the rows it reads.
     */
    InspectionItem() {
    }

    public InspectionItem(Inspection inspection)
    {
        SetInspection(inspection);
    }

    /**
     * A null title is reported as an empty string without changing the field. GetIcon and GetCode,
     * by contrast, write the empty string back into their fields.
     */
    public String GetTitle()
    {
        String erg = _title;
        if (erg == null)
            erg = "";
        return erg;
    }

    public String GetIcon()
    {
        if (_iconResName == null)
            _iconResName = "";
        return _iconResName;
    }

    public String GetCode()
    {
        if (_code == null)
            _code = "";
        return _code;
    }

    public String GetInspector()
    {
        String erg = _inspector;
        if (erg == null)
            erg = "";
        return erg;
    }

    public String GetComment()
    {
        String erg = _comment;
        if (erg == null)
            erg = "";
        return erg;
    }

    public Inspection GetInspection()
    {
        return _inspection;
    }

    public void SetTitle(String title)
    {
        _title = title;
    }

    public void SetCode(String code)
    {
        _code = code;
    }

    public void SetInspector(String inspector)
    {
        _inspector = inspector;
    }

    /**
     * A non-null sign photo clears _sign, while null clears only the photo and leaves _sign as it
     * was. Example: with sign A set, SetSignPhoto(B) leaves sign null and photo B.
     */
    public void SetSignPhoto(UUID signPhoto) {
        _signPhoto = signPhoto;
        if (_signPhoto != null)
            _sign = null;
    }

    /**
     * Mirrors SetSignPhoto: a non-null sign clears _signPhoto, and null leaves the photo
     * untouched.
     */
    public void SetSign(UUID sign) {
        _sign = sign;
        if (_sign != null)
            _signPhoto = null;
    }

    public void SetComment(String comment)
    {
        _comment = comment;
    }

    public void SetInspection(Inspection inspection)
    {
        _inspection = inspection;
    }

    public void SetIcon(String icon)
    {
        _iconResName = icon;
    }

    @Override
    public String GetSearchString() {
        // Reloads this item's lists from the database by id rather than using the eager
        // collection, and uses only the first one. An item without lists gets an empty search
        // string.
        List<InspectionList> inspectionLists = new ArrayList<InspectionList>(BaseActivity.getInstance().getAssessmentDb().getInspectionListsOfItem(this.GetId(), null));
        if (inspectionLists.size() > 0) {
            InspectionList list = inspectionLists.get(0);
            // Joins the code, the title and the field values of that list with " - ".
            return StringUtils.joinStrings(" - ", new String[]{list.GetCode(), list.GetTitle(), list.GetStaticAndExtraFieldValues()});
        }
        else
            return "";
    }

    @Override
    public void SetHighlighted(boolean highlighted)
    {
        _isHighlighted = highlighted;
    }

    @Override
    public boolean IsHighlighted()
    {
        return _isHighlighted;
    }
    /**
     * A display flag that is not a database column, so every newly loaded instance starts at
     * false.
     */
    private boolean _isHighlighted = false;

    @Override
    public boolean IsSelectable()
    {
        return true;
    }

    /**
     * Whether the item can be selected depends on the package check in UserHasValidLicense, while
     * IsSelectable always answers true.
     */
    @Override
    public boolean CanBeSelected()
    {
        return UserHasValidLicense();
    }

    /**
     * With no active license every item passes. Otherwise the item is reloaded by id, only its
     * first list is taken and reloaded by id in turn, and the user must hold that list's package.
     * An item without lists passes.
     */
    public boolean UserHasValidLicense() {
        if (BaseActivity.getInstance().isLicenseActive()) {
            InspectionList inspectionList = null;
            // The loop breaks after its first pass, so it only picks the first list.
            for (InspectionList list : BaseActivity.getInstance().getAssessmentDb().getInspectionItemById(this.GetId()).GetInspectionLists()) {
                inspectionList = BaseActivity.getInstance().getAssessmentDb().getInspectionListById(list.GetId());
                break;
            }
            if (inspectionList == null)
                return true;

            return LicenseHelper.hasPackage(BaseActivity.getInstance(), inspectionList.GetPackage());
        }
        return true;
    }
    @Override
    public int GetViewType()
    {
        return GenericListAdapter.VIEW_TYPE_INSPECTION_ITEM;
    }

    @Override
    public Object GetObject()
    {
        return this;
    }

    /**
     * Returns the owning inspection's id. When no inspection is set, it logs the item id at debug
     * level and returns null.
     */
    @Override
    public UUID GetParentId()
    {
        if (GetInspection() != null)
            return GetInspection().GetId();
        else
            Log().logDebug("GetParentId() Pruefung is NULL! " + this.GetId());
        return null;
    }

    /**
     * When the in-memory field is null, this item is loaded again from the database by id and that
     * copy's inspection is returned.
     */
    @Override
    public Inspection TryGetCorrespondingInspection()
    {
        if (GetInspection() == null)
            return BaseActivity.getInstance().getAssessmentDb().getInspectionItemById(this.GetId()).GetInspection();
        return _inspection;
    }

    @Override
    public String GetTitle(Context context)
    {
        String code = GetCode();
        String title = GetTitle();

        // Joins code and title with " - " through StringUtils.joinStrings.
        String erg = StringUtils.joinStrings(" - ", new String[]{code, title});

        return erg;
    }

    @Override
    public String GetSubtitle(Context context)
    {
        String erg = "";
        return erg;
    }

    @Override
    public void EncodeInto(Bundle bundle)
    {
        // Stores only the id, so a receiver must rebuild the item with DecodeFrom and a database.
        bundle.putParcelable(GetIdBundleKey(), new ParcelUuid(this.GetId()));
    }

    /**
     * Creates the set on first use; adding an id that is already present changes nothing.
     */
    @Override
    public void AddStaticField(UUID labelValueId) {
        if (_staticFieldIds == null)
            _staticFieldIds = new LinkedHashSet<UUID>();
        _staticFieldIds.add(labelValueId);
    }

    /**
     * Returns a copy, so callers can iterate or modify it without changing the stored set;
     * AddStaticField and DeleteStaticField change the set itself.
     */
    @Override
    public Set<UUID> GetStaticFields() {
        LinkedHashSet<UUID> erg = new LinkedHashSet<UUID>();
        if (_staticFieldIds == null)
            _staticFieldIds = new LinkedHashSet<UUID>();
        erg.addAll(_staticFieldIds);
        return erg;
    }

    @Override
    public void AddExtraField(UUID labelValueId) {
        if (_extraFieldIds == null)
            _extraFieldIds = new LinkedHashSet<UUID>();
        _extraFieldIds.add(labelValueId);
    }

    /**
     * Builds a copy through GetExtraFields only to count it.
     */
    public int GetCountExtraFields() {
        return GetExtraFields().size();
    }

    /**
     * Returns false when the set was never created or did not contain the id.
     */
    @Override
    public boolean DeleteStaticField(UUID labelValueId) {
        if (_staticFieldIds != null)
            return _staticFieldIds.remove(labelValueId);
        return false;
    }

    @Override
    public boolean DeleteExtraField(UUID labelValueId) {
        if (_extraFieldIds != null)
            return _extraFieldIds.remove(labelValueId);
        return false;
    }

    @Override
    public Set<UUID> GetExtraFields() {
        LinkedHashSet<UUID> erg = new LinkedHashSet<UUID>();
        if (_extraFieldIds == null)
            _extraFieldIds = new LinkedHashSet<UUID>();
        erg.addAll(_extraFieldIds);
        return erg;
    }

    /**
     * Static ids come first, then extra ids. An id present in both sets appears once, at its
     * static position.
     */
    public Set<UUID> GetStaticAndExtraFields() {
        LinkedHashSet<UUID> fields = new LinkedHashSet<UUID>();
        fields.addAll(GetStaticFields());
        fields.addAll(GetExtraFields());
        return fields;
    }

    /**
     * The app's process step runs only for an item with no static and no extra field ids, so once
     * fields exist, calling this again does nothing.
     */
    public void InitDefaultStaticFields() throws Exception
    {
        if (GetStaticAndExtraFields().size() <= 0)
            CheckListApp.getInstanceOrFail().process(this, BaseActivity.getInstance().getAssessmentDb());
    }

    /**
     * Maps property names to getters. "fileattachments" goes through its getter, which creates an
     * empty list, while "extrafields" and "staticfields" return the raw fields; these may be null
     * and are the live sets, not copies. Null and unknown names return null.
     */
    @Override
    public Object Get(String xmlProperty)
    {
        // The base class is asked first, and any non-null answer wins, so only names it leaves
        // null reach the mapping below.
        Object erg = super.Get(xmlProperty);
        if (erg != null)
            return erg;
        else if (xmlProperty == null)
            return null;
        else if (xmlProperty.equals(InspectionItem.COL_TITLE))
            return GetTitle();
        else if (xmlProperty.equals(InspectionItem.COL_COMMENT))
            return GetComment();
        else if (xmlProperty.equals(InspectionItem.COL_INSPECTOR))
            return GetInspector();
        else if (xmlProperty.equals("icon_res_name"))
            return GetIcon();
        else if (xmlProperty.equals(InspectionItem.COL_CODE))
            return GetCode();
        else if (xmlProperty.equals(InspectionItem.COL_REPORT_DATE))
            return GetReportDate();
        else if (xmlProperty.equals(InspectionItem.COL_INSPECTION_ID))
            return GetInspection();
        else if (xmlProperty.equals(InspectionItem.COL_REINSPECTION_NECESSARY))
            return IsReinspectionNecessary();
        else if (xmlProperty.equals(InspectionItem.COL_MARK_AS_COMPLETE))
            return IsCompleted();
        else if (xmlProperty.equals(InspectionItem.COL_SIGN)) {
            // Sign ids are returned as UUID objects, possibly null; Set accepts either that form
            // or a string.
            return GetSign();
        } else if (xmlProperty.equals(InspectionItem.COL_SIGN_PHOTO)) {
            return GetSignPhoto();
        }
        else if (xmlProperty.equals("fileattachments"))
            return GetFileAttachmentIds();
        else if (xmlProperty.equals("extrafields"))
            return _extraFieldIds;
        else if (xmlProperty.equals("staticfields"))
            return _staticFieldIds;
        else
            return null;
    }

    /**
     * The base class Set always runs first; this method then handles the names it knows, even if
     * the base class handled them too. Strings from XML are parsed, and a blank string leaves the
     * current value unchanged. Other values are cast directly, so data of the wrong type throws
     * ClassCastException.
     */
    @Override
    public void Set(String xmlProperty, Object data)
    {
        super.Set(xmlProperty, data);
        if (xmlProperty == null)
            return;
        if (xmlProperty.equals(InspectionItem.COL_SIGN)) {
            // Through SetSign(null), a null sign clears the sign id but keeps any sign photo.
            if (data == null) {
                SetSign(null);
            } else if (data instanceof String) {
                String strData = (String) data;
                if (!StringUtils.isBlank(strData)) {
                    // Parsing goes through SetSign, so a parsed non-null sign also clears the sign
                    // photo.
                    SetSign(UuidUtils.parseUuid(strData));
                }
            } else {
                SetSign((UUID) data);
            }
        } else if (xmlProperty.equals(InspectionItem.COL_SIGN_PHOTO)) {
            if (data == null) {
                SetSignPhoto(null);
            } else if (data instanceof String) {
                String strData = (String) data;
                if (!StringUtils.isBlank(strData)) {
                    SetSignPhoto(UuidUtils.parseUuid(strData));
                }
            } else {
                SetSignPhoto((UUID) data);
            }
        }
        else if (xmlProperty.equals(InspectionItem.COL_TITLE))
            SetTitle((String) data);
        else if (xmlProperty.equals(InspectionItem.COL_CODE))
            SetCode((String) data);
        else if (xmlProperty.equals("icon_res_name"))
            SetIcon((String) data);
        else if (xmlProperty.equals(InspectionItem.COL_COMMENT))
            SetComment((String) data);
        else if (xmlProperty.equals(InspectionItem.COL_INSPECTOR))
            SetInspector((String) data);
        else if (xmlProperty.equals(InspectionItem.COL_INSPECTION_ID))
        {
            // A string is parsed as a UUID and resolved in the database; if the parse or the
            // lookup throws, the exception is printed and the current inspection is kept. Data of
            // any other type, null included, leaves the inspection unchanged.
            if (data instanceof String)
            {
                try
                {
                    UUID id = UuidUtils.parseUuid((String) data);
                    SetInspection(BaseActivity.getInstance().getAssessmentDb().getInspectionById(id));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (data instanceof Inspection)
                SetInspection((Inspection) data);
        }
        else if (xmlProperty.equals(InspectionItem.COL_REPORT_DATE))
        {
            // Null clears the report date, a non-blank string is parsed by DateUtils.parseDate,
            // and any other value must be a Date.
            if (data != null)
            {
                if (data instanceof String) {
                    String strData = (String) data;
                    if (!StringUtils.isBlank(strData)) {
                        SetReportDate(DateUtils.parseDate(strData));
                    }
                } else {
                    SetReportDate((Date) data);
                }
            } else {
                SetReportDate(null);
            }
        }
        else if (xmlProperty.equals(InspectionItem.COL_REINSPECTION_NECESSARY))
        {
            // Non-blank strings go through Boolean.parseBoolean, which yields true only for "true"
            // in any letter case; "yes" or "1" give false.
            if (data instanceof String) {
                String strData = (String) data;
                if (!StringUtils.isBlank(strData)) {
                    SetReinspectionNecessary(Boolean.parseBoolean(strData));
                }
            } else {
                // Non-string data is cast to Boolean, and SetReinspectionNecessary unboxes it, so
                // null data throws NullPointerException.
                SetReinspectionNecessary((Boolean) data);
            }
        }
        else if (xmlProperty.equals(InspectionItem.COL_MARK_AS_COMPLETE))
        {
            if (data instanceof String) {
                String strData = (String) data;
                if (!StringUtils.isBlank(strData)) {
                    SetCompleted(Boolean.parseBoolean(strData));
                }
            } else {
                SetCompleted((Boolean) data);
            }
        }
    }

    public boolean IsReinspectionNecessary()
    {
        return _reinspectionNecessary;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field.
     */
    public void SetReinspectionNecessary(Boolean value)
    {
        _reinspectionNecessary = value;
    }

    public boolean IsCompleted()
    {
        return _markAsComplete;
    }

    public UUID GetSign() {
        return _sign;
    }

    public UUID GetSignPhoto() {
        return _signPhoto;
    }

    public void SetCompleted(Boolean value)
    {
        _markAsComplete = value;
    }

    public Date GetReportDate()
    {
        return _reportDate;
    }

    public void SetReportDate(Date date)
    {
        _reportDate = date;
    }

    @Override
    public PageView GetFragment()
    {
        return new PageFragment();
    }

    /**
     * Builds the key that the list compares items by. An active custom compare hook in
     * CheckListApp replaces everything below. Otherwise the key comes from the item's first list,
     * reloaded from the database, so the item needs at least one list; with none, get(0) throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Comparable GetCompareObj_BySortType(SortMode sortMode, DatabaseHelper db)
    {
        if (CheckListApp.getInstanceOrFail().isCustomCompareKeyActive())
        {
            return CheckListApp.getInstanceOrFail().itemSortKey(this, sortMode, db);
        }

        List<InspectionList> inspectionLists = new ArrayList<InspectionList>(db.getInspectionListsOfItem(this.GetId(), null));
        InspectionList firstInspectionList = inspectionLists.get(0);

        switch (sortMode.getId())
        {
            case 5:
                // Mode 5 compares by the lowercased first character of the first list's title.
                return StringUtils.firstChar(firstInspectionList.GetTitle()).toLowerCase();

            // Here the date is compared as the string DateFormats.formatDate gives, not as a Date.
            // Doubling the current epoch milliseconds, for example 1000 becoming 2000, yields a
            // value far beyond the current time.
            case 8:
                // Items without report date get a far-future date so they sort last
                if (GetReportDate() == null)
                    return DateFormats.formatDate(new Date(new Date().getTime() * 2));
                else
                    return DateFormats.formatDate(GetReportDate());

            // Modes 57 and 58 share one key here: the lowercased list code. Blank codes become
            // "zzzzzzzzz", so they fall after most lowercase codes.
            case 57:
            case 58:
                if (StringUtils.isBlank(firstInspectionList.GetCode()))
                    return "zzzzzzzzz";
                return firstInspectionList.GetCode().toLowerCase();
        }
        // Any other mode id is matched against the field identifier of each static and extra field
        // of the first list. The first match supplies its lowercased value, or "zzzzzzzzz" when
        // that value is blank; no match yields "".
        for (UUID staticAndExtraFieldId : firstInspectionList.GetStaticAndExtraFields())
        {
            // Each field is looked up by id in the database on every call, so sorting a long list
            // repeats these lookups per item.
            LabelValue labelValue = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(staticAndExtraFieldId);
            if (IntegerUtils.valuesEqual(labelValue.GetFieldIdentifier(), Integer.valueOf(sortMode.getId()))) {
                if (StringUtils.isBlank(labelValue.GetValue()))
                    return "zzzzzzzzz";
                return labelValue.GetValue().toLowerCase();
            }
        }
        return "";
    }

    /**
     * Produces the group header text shown between sorted items. It follows the same mode ids as
     * GetCompareObj_BySortType, but in upper case and without the "zzzzzzzzz" placeholders: mode 5
     * gives the first title character, mode 8 the formatted date or "" when none is set, and modes
     * 57 and 58 the code. An active custom separator hook replaces all of this.
     */
    @Override
    public String GetSeparatorText(SortMode sortMode, DatabaseHelper db)
    {
        if (CheckListApp.getInstanceOrFail().isCustomSeparatorActive())
        {
            return CheckListApp.getInstanceOrFail().itemDescription(this, sortMode, db);
        }

        List<InspectionList> inspectionLists = new ArrayList<InspectionList>(db.getInspectionListsOfItem(this.GetId(), null));
        InspectionList firstInspectionList = inspectionLists.get(0);

        switch (sortMode.getId())
        {
            case 5:
                return StringUtils.firstChar(firstInspectionList.GetTitle()).toUpperCase();

            case 8:
                if (GetReportDate() == null)
                    return "";
                else
                    return DateFormats.formatDate(GetReportDate());

            case 57:
            case 58:
                return firstInspectionList.GetCode().toUpperCase();
        }
        // Field values are returned in their stored letter case, unlike the lowercased compare
        // key, and label values not found in the database are skipped.
        for (UUID staticAndExtraFieldId : firstInspectionList.GetStaticAndExtraFields())
        {
            LabelValue labelValue = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(staticAndExtraFieldId);
            if (labelValue != null && IntegerUtils.valuesEqual(labelValue.GetFieldIdentifier(), Integer.valueOf(sortMode.getId()))) {
                if (labelValue != null)
                    return labelValue.GetValue();
                else
                    return "";
            }
        }
        return "";
    }

    /**
     * The secondary sort key, built from the same first-list lookup as the compare key and needing
     * at least one list in the same way. Return types differ by mode, a Date for mode 8 and
     * Strings otherwise, so keys are comparable only within one mode.
     */
    @Override
    public Comparable GetSortObj_BySortType(SortMode sortMode, DatabaseHelper db)
    {
        if (CheckListApp.getInstanceOrFail().isCustomSortKeyActive())
        {
            return CheckListApp.getInstanceOrFail().secondarySortKey(this, sortMode, db);
        }

        List<InspectionList> inspectionLists = new ArrayList<InspectionList>(db.getInspectionListsOfItem(this.GetId(), null));
        InspectionList firstInspectionList = inspectionLists.get(0);

        switch (sortMode.getId())
        {
            // Mode 11 joins every static and extra field of the first list in order, each followed
            // by ", ". Dates become epoch milliseconds, blank values become "ZZZZZZZ", and other
            // values have their numeric prefix padded to 8 by StringUtils.padNumericPrefix.
            // Example: a blank field followed by a date at 1000 ms gives "ZZZZZZZ, 1000, ".
            case 11:
                String value = "";

                for(UUID id : firstInspectionList.GetStaticAndExtraFields())
                {
                    LabelValue labelValue = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(id);
                    if (!StringUtils.isBlank(labelValue.GetValue()))
                    {
                        if (labelValue.IsDate() && labelValue.GetValue_AsDate() != null)
                            value += labelValue.GetValue_AsDate().getTime() + ", ";
                        else
                            value += StringUtils.padNumericPrefix(labelValue.GetValue(), 8) + ", ";
                    }
                    else
                        value += "ZZZZZZZ, ";
                }
                return value;

            case 5:
            {
                // Puts the title first and the padded code second, joined by " ZZ ", so that items
                // with equal titles are ordered by code.
                return StringUtils.joinStrings(" ZZ ", new String[]{firstInspectionList.GetTitle().toLowerCase(), StringUtils.padNumericPrefix(firstInspectionList.GetCode().toLowerCase(), 8)});
            }

            // Unlike the compare key, this case returns the Date itself, not its formatted string.
            case 8:
                // Items without report date get a far-future date so they sort last
                if (GetReportDate() == null)
                    return new Date(new Date().getTime() * 2);
                else
                    return this.GetReportDate();

            // Blank codes sort last as "zzzzzzzzz"; other codes are lowercased and their numeric
            // prefix is padded to 8.
            case 57:
            {
                String code = firstInspectionList.GetCode();
                if (StringUtils.isBlank(code))
                    return "zzzzzzzzz";
                return StringUtils.padNumericPrefix(code.toLowerCase(), 8);
            }

            // Puts the code first and the title second. A blank code becomes "zzzzzzzzz", so such
            // items follow the coded ones and are then ordered by title.
            case 58:
            {
                if (StringUtils.isBlank(firstInspectionList.GetCode()))
                    return StringUtils.joinStrings(" ZZ ", new String[]{"zzzzzzzzz", firstInspectionList.GetTitle().toLowerCase()});
                return StringUtils.joinStrings(" ZZ ", new String[]{firstInspectionList.GetCode().toLowerCase(), firstInspectionList.GetTitle().toLowerCase()});
            }

            // Mode 15 uses the first list's template: its description, else its title, else
            // "zzzzzzzzz". If the template is not in the database but a template id is set, the id
            // string becomes the key.
            case 15:
            {
                String template = "zzzzzzzzz";

                InspectionList tempTemplate = db.getInspectionListById(firstInspectionList.GetTemplateId());
                if (tempTemplate != null)
                {
                    if (!StringUtils.isBlank(tempTemplate.GetDescription()))
                        template = tempTemplate.GetDescription();
                    else if (!StringUtils.isBlank(tempTemplate.GetTitle()))
                        template = tempTemplate.GetTitle();
                }
                else
                {
                    if (firstInspectionList.GetTemplateId() != null)
                        template = firstInspectionList.GetTemplateId().toString();
                }

                return template;
            }

            default:
            {
                // Matches fields the same way as the compare key: the lowercased value,
                // "zzzzzzzzz" when the value is blank, and "" when no field matches.
                for (UUID id : firstInspectionList.GetStaticAndExtraFields())
                {
                    LabelValue labelValue = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(id);
                    if (labelValue != null && IntegerUtils.valuesEqual(labelValue.GetFieldIdentifier(), Integer.valueOf(sortMode.getId()))) {
                        if (labelValue != null) {
                            if (StringUtils.isBlank(labelValue.GetValue())) {
                                return "zzzzzzzzz";
                            } else
                                return labelValue.GetValue().toLowerCase();
                        } else
                            return "";
                    }
                }
                return "";
            }
        }
    }

    /**
     * Created empty on the first call and returned live, so callers work on the same list that
     * AddFromXmlCreatedFileAttachment fills.
     */
    @Override
    public ArrayList<FileAttachment> GetFromXmlCreatedFileAttachments() {
        if (_tempFromXmlCreatedFileAttachments == null)
            _tempFromXmlCreatedFileAttachments = new ArrayList<FileAttachment>();
        return _tempFromXmlCreatedFileAttachments;
    }

    public FileAttachment GetFromXmlCreatedFileAttachmentSign() {
        return _tempFromXmlCreatedFileAttachmentSign;
    }

    /**
     * Returns the stored list itself. Every add, remove and clear method below works through it,
     * so their changes are persisted on the next save.
     */
    @Override
    public ArrayList<UUID> GetFileAttachmentIds() {
        if (_fileAttachmentIds == null)
            _fileAttachmentIds = new ArrayList<UUID>();
        return _fileAttachmentIds;
    }

    @Override
    public void AddFromXmlCreatedFileAttachment(FileAttachment fileAttachment) {
        if (_tempFromXmlCreatedFileAttachments == null)
            _tempFromXmlCreatedFileAttachments = new ArrayList<FileAttachment>();
        _tempFromXmlCreatedFileAttachments.add(fileAttachment);
    }

    public void AddFromXmlCreatedFileAttachmentSign(FileAttachment fileAttachment) {
        _tempFromXmlCreatedFileAttachmentSign = fileAttachment;
    }

    public void AddFromXmlCreatedLabelValue(LabelValue labelValue)
    {
        if (_tempFromXmlCreatedLabelValues == null)
            _tempFromXmlCreatedLabelValues = new ArrayList<LabelValue>();
        _tempFromXmlCreatedLabelValues.add(labelValue);
    }

    public ArrayList<LabelValue> GetFromXmlCreatedLabelValues()
    {
        if (_tempFromXmlCreatedLabelValues == null)
            _tempFromXmlCreatedLabelValues = new ArrayList<LabelValue>();
        return _tempFromXmlCreatedLabelValues;
    }

    /**
     * If the collection was never set, a plain ArrayList is created, and lists added to it exist
     * only in this object.
     */
    public void AddInspectionList(InspectionList inspectionList)
    {
        if (_inspectionLists == null)
            _inspectionLists = new ArrayList<InspectionList>();
        _inspectionLists.add(inspectionList);
    }

    /**
     * Returns a copy, so adding to it leaves the item unchanged; AddInspectionList adds to the
     * underlying collection.
     */
    public List<InspectionList> GetInspectionLists()
    {
        ArrayList<InspectionList> erg = new ArrayList<InspectionList>();
        if (_inspectionLists == null)
            _inspectionLists = new ArrayList<InspectionList>();
        erg.addAll(_inspectionLists);
        return erg;
    }

    @Override
    public void AddFileAttachment(ArrayList<UUID> fileAttachmentIds) {
        GetFileAttachmentIds().addAll(fileAttachmentIds);
    }

    /**
     * Inserts at atIndex; ArrayList throws IndexOutOfBoundsException when atIndex is negative or
     * greater than the current size.
     */
    @Override
    public void AddFileAttachment(int atIndex, UUID fileAttachment) {
        GetFileAttachmentIds().add(atIndex, fileAttachment);
    }

    @Override
    public void AddFileAttachment(UUID fileAttachmentId) {
        GetFileAttachmentIds().add(fileAttachmentId);
    }

    /**
     * The UUID argument selects remove(Object), so only the first matching id is removed.
     */
    @Override
    public void RemoveFileAttachment(UUID fileAttachmentId) {
        GetFileAttachmentIds().remove(fileAttachmentId);
    }

    @Override
    public void ClearFileAttachments() {
        GetFileAttachmentIds().clear();
    }

    @Override
    public String GetIdBundleKey_Unique()
    {
        return BUNDLE_KEY_ID;
    }

    /**
     * Builds the text through getters, so it also creates empty field sets and lists when they are
     * missing. Through GetParentId it logs when no inspection is set.
     */
    @Override
    public String toString()
    {
        return "InspectionItem - " + GetId() + " - " + GetCode() + " - " + GetTitle() + " DbVersion: " + GetDbVersion() + " - StaticFields: " + GetStaticFields().size() + " - ExtraFields: " + GetExtraFields().size() + " - InspectionLists: " + GetInspectionLists().size() + " - ParentId: " + GetParentId() + " - SignPhoto: " + GetSignPhoto();
    }

    /**
     * Two items are equal when Equals_WithReason finds no difference, ids included.
     */
    @Override
    public boolean equals(Object otherObj)
    {
        return Equals_WithReason(otherObj, false) == null;
    }

    /**
     * Returns null when the items are equal, and otherwise a text naming the first difference
     * found. With useRandomId, the "id" property and the id-by-id matching of extra fields are
     * skipped, leaving only the extra field count, so a copy with fresh ids can be compared with
     * its source.
     */
    public String Equals_WithReason(Object otherObj, boolean useRandomId)
    {
        if (otherObj == null)
        {
            return "OtherObj is NULL";
        } else if (!(otherObj instanceof InspectionItem))
        {
            return "OtherObj is not a InspectionItem";
        }

        InspectionItem other = (InspectionItem) otherObj;
        ArrayList<String> propsToCheck = GetXmlProperties();
        for (String prop : propsToCheck)
        {
            Object value1 = this.Get(prop);
            Object value2 = other.Get(prop);
            // Both items are read for every property, but with useRandomId the "id" comparison is
            // skipped.
            if (!useRandomId || !prop.equals("id"))
            {
                if (!ObjectUtils.deepEquals(value1, value2))
                {
                    return "Equals false for " + prop + " - " + value1 + " - " + value2;
                }
            }
        }

        // Only extra field ids are checked here, and each id of this item must appear among the
        // other item's ids.
        if (this.GetExtraFields().size() != other.GetExtraFields().size())
            return "LabelValueFields.size() doesnt equal!";
        if (!useRandomId)
        {
            for (UUID labelValueId : this.GetExtraFields())
            {
                boolean found = false;
                for (UUID otherLabelValueId : other.GetExtraFields())
                {
                    if (UuidUtils.uuidEquals(labelValueId, otherLabelValueId))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return "Didnt found LabelValue in other obj " + labelValueId;
            }
        }

        if (this.GetInspectionLists().size() != other.GetInspectionLists().size())
            return "GetInspectionLists.size() doesnt equal!";

        // Lists are matched by search, not by position: each list of this item must equal some
        // list of the other, compared through InspectionList.Equals_WithReason with the same
        // useRandomId. The cost grows with the product of the two list counts.
        for (InspectionList otherInspectionList : this.GetInspectionLists())
        {
            boolean found = false;
            for (InspectionList inspectionList : other.GetInspectionLists())
            {
                String reason = otherInspectionList.Equals_WithReason(inspectionList, useRandomId, false);

                if (reason == null)
                {
                    found = true;
                    break;
                }
            }
            if (!found)
                return "Didnt found InspectionList in other obj " + otherInspectionList;
        }
        return null;
    }

    /**
     * Builds a copy of this item under the given inspection without saving anything. New random
     * ids, the given title and code, duplicated label values, recursively duplicated lists, photo
     * duplicates and file copy steps all go into the returned ObjectListSet, for the caller to
     * store and run. Returns null as soon as the progress object reports cancellation. The
     * inspection is dereferenced below, so it must not be null.
     */
    public ObjectListSet DuplicateRaw(String title, String code, boolean addSubDataOnSecondThread, Inspection inspection, Configurable progress, int progressOffset, int progressTotal, String appendUserText)
        throws Exception
    {
        ObjectListSet ergListSet = new ObjectListSet();

        InspectionItem newItem = new InspectionItem(inspection);
        newItem.SetId(UUID.randomUUID());
        newItem.SetCode(code);
        newItem.SetDbVersion(GetDbVersion());
        newItem.SetTitle(title);
        newItem.SetComment(GetComment());
        newItem.SetInspector(GetInspector());
        newItem.SetReportDate(GetReportDate());
        newItem.SetCompleted(IsCompleted());
        newItem.SetReinspectionNecessary(IsReinspectionNecessary());
        newItem.SetIcon(GetIcon());

        // Extra fields are rebuilt from label, label resource, value and field identifier, with
        // the source's db version and a random id. Each one goes into both the new item's
        // temporary list and the result set.
        for(UUID labelValueId : GetExtraFields())
        {
            LabelValue existingLabelValue = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(labelValueId);
            LabelValue labelValue = new LabelValue(existingLabelValue.GetLabel(), existingLabelValue.GetLabelRes(), existingLabelValue.GetValue(), existingLabelValue.GetFieldIdentifier());
            labelValue.SetDbVersion(existingLabelValue.GetDbVersion());
            labelValue.SetId(UUID.randomUUID());
            newItem.AddExtraField(labelValue.GetId());
            newItem.AddFromXmlCreatedLabelValue(labelValue);
            ergListSet.LabelValues.add(labelValue);
        }
        // Static fields are copied with LabelValue.Duplicate instead and then given a random id.
        for (UUID labelValueId : GetStaticFields())
        {
            LabelValue existingLabelValue = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(labelValueId);
            LabelValue labelValue = existingLabelValue.Duplicate();
            labelValue.SetId(UUID.randomUUID());
            newItem.AddStaticField(labelValue.GetId());
            newItem.AddFromXmlCreatedLabelValue(labelValue);
            ergListSet.LabelValues.add(labelValue);
        }

        // Cancellation is checked between steps, so work already collected in ergListSet is simply
        // dropped when null is returned.
        if (FileTransactionHelper.isCancelled(progress))
            return null;

        if (GetInspectionLists().size() > 0)
        {
            // Each list gets an equal share of progressTotal. Example: progressTotal 90 with 3
            // lists gives a weight of 30, so the lists start at progressOffset plus 0, 30 and 60.
            float progressWeight = (float) progressTotal / GetInspectionLists().size();

            int progressLists = 0;
            Iterator<InspectionList> iter = GetInspectionLists().iterator();
            while (iter.hasNext())
            {
                InspectionList inspectionList = iter.next();
                String appendText = null;
                if (progress != null)
                {
                    // The label shows a string resource followed by the position of the list being
                    // copied, such as "2/3". Any caller text comes first, on its own line.
                    if (appendUserText != null)
                        appendText = appendUserText + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + (progressLists + 1) + "/" + GetInspectionLists().size();
                    else
                        appendText = BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + (progressLists + 1) + "/" + GetInspectionLists().size();
                    progress.setLabel(appendText);
                    if (FileTransactionHelper.isCancelled(progress))
                        return null;
                }
                String newTitle = inspectionList.GetTitle();
                String newCode = inspectionList.GetCode();
                // The float offset is truncated to an int. With a weight of 30, the third list
                // starts at progressOffset + 60.
                int progressInspectionListsOffset = progressOffset + (int) (progressLists * progressWeight);
                // The child copy gets newItem as its parent and its own slice of the progress
                // range. It returns its own set, which is merged below.
                ObjectListSet ret = inspectionList.DuplicateRaw(newTitle, newCode, addSubDataOnSecondThread, newItem, true, progress, progressInspectionListsOffset, progressWeight);
                if (FileTransactionHelper.isCancelled(progress))
                    return null;
                ergListSet.AddAll(ret);
                if (FileTransactionHelper.isCancelled(progress))
                    return null;
                if (progress != null)
                {
                    // Progress advances only when a range was given. The limit set is the start
                    // offset of the list just finished, not its end: in the example above, after
                    // the second list it is progressOffset + 30.
                    if (progressOffset > 0 || progressTotal > 0)
                        progress.setLimit(progressInspectionListsOffset);
                    if (FileTransactionHelper.isCancelled(progress))
                        return null;
                }
                progressLists++;
            }
        }

        // PhotoHelper prepares the photo duplicates for the new item, and they are merged into the
        // result.
        ergListSet.AddAll(PhotoHelper.prepareDuplicates(this, newItem, progress, inspection));

        // An existing sign file is copied through a recorded COPY step, whose files are marked for
        // deletion if the operation is aborted. The new item gets a fresh sign id, and a
        // FileAttachment built from the old file takes that id. The new file path is asked for
        // only after SetSign, from the new item.
        File oldSignFile = InspectionFiles.getSignFileForObject(this);
        if (oldSignFile != null && oldSignFile.exists()) {
            UUID fileId = UUID.randomUUID();
            newItem.SetSign(fileId);
            FileAttachment temp = FileAttachment.GetFrom(oldSignFile, BaseActivity.getInstance().getAssessmentDb());
            temp.SetId(fileId);
            newItem.AddFromXmlCreatedFileAttachmentSign(temp);
            File newSignFile = InspectionFiles.getSignFileForObject(newItem);
            ergListSet.KeyValuePairs.add(new KeyValuePair(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, progress, oldSignFile, newSignFile));

            ergListSet.FileAttachment.add(temp);
        }

        // Handles the file from getCustomerSignFileForObject the same way, through SetSignPhoto.
        File existingSignPhotoFile = InspectionFiles.getCustomerSignFileForObject(this);
        if (existingSignPhotoFile != null && existingSignPhotoFile.exists()) {
            UUID fileId = UUID.randomUUID();
            newItem.SetSignPhoto(fileId);
            FileAttachment temp = FileAttachment.GetFrom(existingSignPhotoFile, BaseActivity.getInstance().getAssessmentDb());
            temp.SetId(fileId);
            newItem.AddFromXmlCreatedFileAttachmentSign(temp);
            File newSignPhotoFile = InspectionFiles.getCustomerSignFileForObject(newItem);
            ergListSet.KeyValuePairs.add(new KeyValuePair(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, progress, existingSignPhotoFile, newSignPhotoFile));

            ergListSet.FileAttachment.add(temp);
        }

        // The new item is attached to the inspection in memory only after all its children have
        // been built.
        inspection.AddInspectionItem(newItem);

        ergListSet.InspectionItems.add(newItem);

        return ergListSet;
    }

    /**
     * Copies the item under its current parent.
     */
    public InspectionItem Duplicate(String title, Configurable progress, int progressOffset, int progressTotal, String appendUserText)
            throws Exception {
        return Duplicate(title, null, progress, progressOffset, progressTotal, appendUserText);
    }

    /**
     * Copies this item and writes each part through the database at once. The new item keeps this
     * item's code, takes the given title and goes under parentOverride, or under this item's
     * inspection when that is null. Returns null on cancellation and, outside a transaction, after
     * logging a failure.
     */
    public InspectionItem Duplicate(String title, Inspection parentOverride, Configurable progress, int progressOffset, int progressTotal, String appendUserText) throws Exception
    {
        // Recorded before any write. When auto-commit is off, a surrounding transaction is in
        // progress, and a failure is then rethrown below instead of being logged.
        boolean wasInTransaction = !BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();
        try
        {
            Inspection parent = parentOverride;
            if (parent == null)
                parent = GetInspection();
            InspectionItem newItem = new InspectionItem(parent);
            newItem.SetTitle(title);
            newItem.SetCode(GetCode());
            newItem.SetDbVersion(GetDbVersion());
            newItem.SetComment(GetComment());
            newItem.SetInspector(GetInspector());
            newItem.SetReportDate(GetReportDate());
            newItem.SetCompleted(IsCompleted());
            newItem.SetReinspectionNecessary(IsReinspectionNecessary());
            newItem.SetIcon(GetIcon());

            for (UUID labelValueId : GetExtraFields())
            {
                LabelValue existingLabelValue = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(labelValueId);
                LabelValue labelValue = new LabelValue(existingLabelValue.GetLabel(), existingLabelValue.GetLabelRes(), existingLabelValue.GetValue(), existingLabelValue.GetFieldIdentifier());
                labelValue.SetDbVersion(existingLabelValue.GetDbVersion());
                // Each extra field is saved before its id is added to the new item, so the id
                // stored on the item is the one read after saving.
                BaseActivity.getInstance().getAssessmentDb().saveLabelValue(labelValue);
                newItem.AddExtraField(labelValue.GetId());
            }
            // The item is stored here, before its lists are copied, and saved again later, after
            // its static ids and sign ids are set.
            BaseActivity.getInstance().getAssessmentDb().saveInspectionItem(newItem);
            for (UUID labelValueId : GetStaticFields())
            {
                LabelValue existingLabelValue = BaseActivity.getInstance().getAssessmentDb().getLabelValueById(labelValueId);
                // Each static field duplicate is saved before its id is added; the item's static
                // ids reach the database with the next saveInspectionItem.
                LabelValue labelValue = existingLabelValue.Duplicate();
                BaseActivity.getInstance().getAssessmentDb().saveLabelValue(labelValue);
                newItem.AddStaticField(labelValue.GetId());
            }

            if (progress != null)
            {
                // Example with progressOffset 0 and progressTotal 100: the limit becomes 25 here.
                if (progressOffset > 0 || progressTotal > 0)
                    progress.setLimit(progressOffset + progressTotal / 4);
                if (FileTransactionHelper.isCancelled(progress))
                    return null;
            }

            // The first quarter of the progress range is used for the item itself
            int progressListsTotal = progressTotal - progressTotal / 4;

            int progressLists = 0;

            for (InspectionList inspectionList : GetInspectionLists())
            {
                String appendText = null;
                if (progress != null)
                {
                    if (appendUserText != null)
                        appendText = appendUserText + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + (progressLists + 1) + "/" + GetInspectionLists().size();
                    else
                        appendText = BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + (progressLists + 1) + "/" + GetInspectionLists().size();
                    progress.setLabel(appendText);
                    if (FileTransactionHelper.isCancelled(progress))
                        return null;
                }
                // Each list is copied with newItem as its parent and no progress range of its own
                // (0, 0), then saved.
                InspectionList duplicatedInspectionList = inspectionList.Duplicate(inspectionList.GetTitle(), newItem, true, progress, 0, 0);
                if (FileTransactionHelper.isCancelled(progress))
                    return null;
                BaseActivity.getInstance().getAssessmentDb().saveInspectionList(duplicatedInspectionList, false);
                // When the duplicated list reports that its caching fields were refetched, its
                // three cached columns are written one by one.
                if (duplicatedInspectionList.RefetchAllCachingFieldsTogether())
                {
                    BaseActivity.getInstance().getAssessmentDb().updateColumn(duplicatedInspectionList, "earliest_deadline");
                    BaseActivity.getInstance().getAssessmentDb().updateColumn(duplicatedInspectionList, "count_dangerous_assessments");
                    BaseActivity.getInstance().getAssessmentDb().updateColumn(duplicatedInspectionList, "most_dangerous_assessment");
                }
                if (progress != null)
                {
                    // With progressOffset 0, progressTotal 100 and 3 lists, the limits after each
                    // list are 25, 50 and 75, because the counter is raised only after this step;
                    // the final step below then sets 100.
                    if (progressOffset > 0 || progressTotal > 0)
                        progress.setLimit(progressOffset + progressTotal / 4 + progressLists * progressListsTotal / GetInspectionLists().size());
                    if (FileTransactionHelper.isCancelled(progress))
                        return null;
                }
                progressLists++;
            }

            if (progress != null)
            {
                if (progressOffset > 0 || progressTotal > 0)
                    progress.setLimit(progressOffset + progressTotal);
                if (FileTransactionHelper.isCancelled(progress))
                    return null;
            }

            BaseActivity.getInstance().getAssessmentDb().saveInspectionItem(newItem);

            PhotoHelper.duplicatePhotos(this, newItem, progress, false, true);
            // Saves each attachment that newItem's temporary list holds once photo duplication has
            // finished.
            for (FileAttachment fileAttachment : newItem.GetFromXmlCreatedFileAttachments())
            {
                BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(fileAttachment);
            }

            // An existing sign file is copied at once to the new item's path under a fresh sign
            // id; the id is set before that path is asked for.
            File oldSignFile = InspectionFiles.getSignFileForObject(this);
            if (oldSignFile != null && oldSignFile.exists()) {
                newItem.SetSign(UUID.randomUUID());

                File newSignFile = InspectionFiles.getSignFileForObject(newItem);
                InspectionFiles.copyFile(oldSignFile, newSignFile);
                PhotoHelper.showFile(BaseActivity.getInstance(), newSignFile.getPath());
                PhotoHelper.storeFileMapping(BaseActivity.getInstance(), newSignFile.getPath(), null);
            }

            File existingSignPhotoFile = InspectionFiles.getCustomerSignFileForObject(this);
            if (existingSignPhotoFile != null && existingSignPhotoFile.exists()) {
                newItem.SetSignPhoto(UUID.randomUUID());

                File newSignPhotoFile = InspectionFiles.getCustomerSignFileForObject(newItem);
                InspectionFiles.copyFile(existingSignPhotoFile, newSignPhotoFile);
                PhotoHelper.showFile(BaseActivity.getInstance(), newSignPhotoFile.getPath());
                PhotoHelper.storeFileMapping(BaseActivity.getInstance(), newSignPhotoFile.getPath(), null);
            }

            // The final save persists the sign and sign photo ids set above.
            BaseActivity.getInstance().getAssessmentDb().saveInspectionItem(newItem);

            return newItem;
        } catch (Exception e)
        {
            // Inside a transaction the exception goes to the caller; otherwise it is logged with a
            // toast, and null is returned.
            if (wasInTransaction)
                throw e;
            Log().logDbExceptionWithToast("Duplicate InspectionItem", e, this);
            return null;
        }
    }

    /**
     * A null filter accepts every item, while a filter of any type not handled below rejects every
     * item.
     */
    @Override
    public boolean IsFilterOk(ListField listField) {
        if (listField == null)
            return true;

        switch (listField.getType())
        {
            case INSPECTIONITEM_COMPLETE:
                InspectionItemCompletionFilter completionFilter = (InspectionItemCompletionFilter) listField;
                // The completion filter passes an item only when the item's state matches the
                // filter option; any other option rejects every item.
                if (this.IsCompleted() && completionFilter.getOption() == InspectionItemCompletionFilter.ItemCompletionOption.ONLY_COMPLETED)
                    return true;
                if (!this.IsCompleted() && completionFilter.getOption() == InspectionItemCompletionFilter.ItemCompletionOption.ONLY_OPEN)
                    return true;
                return false;
            case INSPECTIONITEM_REPORT_DATE:
                InspectionItemReportDateFilter reportDateFilter = (InspectionItemReportDateFilter) listField;
                // Items without a report date never pass. Both bounds are optional and inclusive:
                // with from at 100 ms and until at 200 ms, dates at 100 and 200 pass, while 99 and
                // 201 fail.
                if (this.GetReportDate() == null)
                    return false;
                if (reportDateFilter.getFrom() != null && this.GetReportDate().getTime() < reportDateFilter.getFrom().getTime())
                    return false;
                if (reportDateFilter.getUntil() != null && this.GetReportDate().getTime() > reportDateFilter.getUntil().getTime())
                    return false;
                return true;
            case INSPECTIONITEM_REINSPECTION:
                InspectionItemReinspectionFilter reinspectionFilter = (InspectionItemReinspectionFilter) listField;
                if (this.IsReinspectionNecessary() && reinspectionFilter.getOption() == InspectionItemReinspectionFilter.ItemReinspectionOption.REINSPECTION_NECESSARY)
                    return true;
                if (!this.IsReinspectionNecessary() && reinspectionFilter.getOption() == InspectionItemReinspectionFilter.ItemReinspectionOption.REINSPECTION_NOT_NECESSARY)
                    return true;
                return false;
            case INSPECTIONLISTTEMPLATE:
                InspectionListTemplateFilter templateFilter = (InspectionListTemplateFilter) listField;
                // Like the sort keys, the template filter needs a first list. If the template is
                // not in the database, the item is rejected. Otherwise StringUtils.isEqualOrBlank
                // compares the filter text with the template's lowercased description when that is
                // not blank, and with its title otherwise.
                List<InspectionList> inspectionLists = new ArrayList<InspectionList>(BaseActivity.getInstance().getAssessmentDb().getInspectionListsOfItem(this.GetId(), null));
                InspectionList firstInspectionList = inspectionLists.get(0);
                InspectionList tempTemplate = BaseActivity.getInstance().getAssessmentDb().getInspectionListById(firstInspectionList.GetTemplateId());
                if (tempTemplate == null)
                    return false;
                if (!StringUtils.isBlank(tempTemplate.GetDescription()))
                    return StringUtils.isEqualOrBlank(templateFilter.getTemplate().toLowerCase(), tempTemplate.GetDescription().toLowerCase());
                return StringUtils.isEqualOrBlank(templateFilter.getTemplate().toLowerCase(), tempTemplate.GetTitle().toLowerCase());
        }

        return false;
    }
}
