/*
 * Holds one inspection as an ORMLite-mapped row of the inspections table, with its contacts,
 * inspection items and time logs as eager foreign collections and several maps and id sets stored
 * as serialized columns. Callers use either the typed getters and setters or the string-keyed Get
 * and Set, which take the COL_ names and also accept text for dates, booleans and UUIDs.
 * GetStaticXmlProperties lists the keys that Equals_WithReason compares. Duplicate writes a copy
 * straight to the database, saving it several times as contacts, label values and items are
 * attached, while DuplicateRaw builds the copy in memory and returns every new object in an
 * ObjectListSet. The other members serve list display, filtering, sorting, deadline tracking and
 * passing the id through an Android Bundle.
 */
package com.dravanex.checklist.data;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;

import app.resources.StringResources;
import app.core.CheckListApp;
import app.storage.dao.InspectionDaoImpl;
import app.dialogs.Item;
import app.checklist.main.tabs.TabFragment;
import app.checklist.main.tabs.DefaultTabFragment;
import app.view.rows.GenericListAdapter;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IExtendedPropertyKey;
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
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.ObjectUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;
import com.dravanex.checklist.helper.sorting.InspectionCompletionFilter;
import com.dravanex.checklist.helper.sorting.InspectionContractorFilter;
import com.dravanex.checklist.helper.sorting.InspectionCustomerFilter;
import com.dravanex.checklist.helper.sorting.InspectionLastDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionNextDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionReinspectionFilter;
import com.dravanex.checklist.helper.sorting.InspectionReportDateFilter;
import com.dravanex.checklist.helper.sorting.InspectionStartDateFilter;
import com.dravanex.checklist.helper.sorting.ListField;
import com.dravanex.checklist.helper.sorting.SortMode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/*
 * Represents an inspection ('Prüfung').
 */
@DatabaseTable(tableName = "inspections", daoClass = InspectionDaoImpl.class)
public class Inspection extends DbObject implements IGenericListItem, ISettable, ITabbable, Serializable, ISerializable, Item, IBundleEncoder, ILabelValueHolder
{
    /*
     * Fields
     * */
    private static Logger _logger;

    //region Finals
    public static final String COL_CODE = "code", COL_INSPECTIONPOINTS_DEADLINES = "inspectionpoints_deadlines",
            COL_SAMPLEINSPECTION = "sample_inspection", COL_INSPECTION_DATE_START = "inspection_date_start",
            COL_INSPECTION_DATE_END = "inspection_date_end", COL_NEXT_INSPECTION_DATE = "next_inspection_date",
            COL_LAST_INSPECTION_DATE = "last_inspection_date", COL_INSPECTOR = "inspector", COL_COMPLETED = "completed",
            COL_REINSPECTION_NECESSARY = "reinspection_necessary", COL_REPORT_DATE = "report_date",
            COL_REPORT_CUSTOMER = "report_customer", COL_REPORT_SALUTATION = "report_salutation", COL_REPORT_CONTENT = "report_content",
            COL_CUSTOMER_SIGN = "customer_sign", COL_CUSTOMER_SIGN_PHOTO = "customer_sign_photo", COL_SIGN = "sign",
            COL_DURATION = "duration", COL_SIGN_PHOTO = "sign_photo", COL_INSPECTIONITEMS = "inspectionitems",
            COL_NAME = "name", COL_EXTENDED_PROPERTIES = "extended_properties", COL_ERROR = "error", COL_CHANGEDSINCELASTSYNC = "changed_since_last_sync",
            COL_CONTACTS = "contacts", COL_TIMELOGS = "timelogs", COL_REMOTE_MODIFIED_DATE = "remote_modified_date", COL_COMMENT = "comment", COL_REMOTE_ID = "remote_id";
    /**
     * Bundle key under which EncodeInto stores the id as a ParcelUuid and DecodeFrom looks it up.
     * Both GetIdBundleKey and GetIdBundleKey_Unique return this same key.
     */
    public static final String BUNDLE_KEY_ID = "inspection_id";
    //endregion

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    private String _name;

    /**
     * May be null after loading. GetCode writes an empty string into this field the first time it
     * finds null, so later reads through the getter never see null.
     */
    @DatabaseField(columnName = COL_CODE, dataType = DataType.STRING)
    private String _code;

    /**
     * Duplicate and DuplicateRaw set this to the moment of copying rather than copying it. Set
     * also accepts it as text, which goes through DateUtils.parseDate.
     */
    @DatabaseField(columnName = COL_INSPECTION_DATE_START)
    private Date _inspectionDateStart;

    @DatabaseField(columnName = COL_INSPECTION_DATE_END)
    private Date _inspectionDateEnd;

    /**
     * Read by the next-date filter, by sort mode 31 and by its separator text. A null value fails
     * the filter and is replaced by a far-future date when sorting.
     */
    @DatabaseField(columnName = COL_NEXT_INSPECTION_DATE)
    private Date _nextInspectionDate;

    /**
     * Read by the last-date filter and by sort mode 32, with the same null handling as the next
     * inspection date.
     */
    @DatabaseField(columnName = COL_LAST_INSPECTION_DATE)
    private Date _lastInspectionDate;

    @DatabaseField(columnName = COL_INSPECTOR, dataType = DataType.STRING)
    private String _inspector;

    @DatabaseField(columnName = COL_REPORT_CUSTOMER, dataType = DataType.STRING)
    private String _reportCustomer;

    /**
     * Holds at most one customer and one contractor in practice, because SetContact and AddContact
     * remove the existing contact of the same kind before adding. ORMLite loads them eagerly with
     * the inspection, one level deep.
     */
    @ForeignCollectionField(columnName = COL_CONTACTS, eager = true, maxEagerLevel = 1)
    private Collection<Contact> _contacts;

    /**
     * Matched against the completion filter; Duplicate copies the flag unchanged.
     */
    @DatabaseField(columnName = COL_COMPLETED)
    private boolean _completed;

    @DatabaseField(columnName = COL_REINSPECTION_NECESSARY)
    private boolean _reinspectionNecessary;

    @DatabaseField(columnName = COL_REPORT_DATE)
    private Date _reportDate;

    // Freitext
    @DatabaseField(columnName = COL_COMMENT, dataType = DataType.STRING)
    private String _comment;

    // pdf - Ansprache
    @DatabaseField(columnName = COL_REPORT_SALUTATION, dataType = DataType.STRING)
    private String _reportSalutation;

    // pdf - Text zu Beginn des Reports
    @DatabaseField(columnName = COL_REPORT_CONTENT, dataType = DataType.STRING)
    private String _reportContent;

    /**
     * Kept as free text. Unlike most string getters, GetDauer hands back null when nothing was
     * stored.
     */
    @DatabaseField(columnName = COL_DURATION, dataType = DataType.STRING)
    private String _duration;

    /**
     * Id of the drawn signature file. SetSign and SetSignPhoto keep this and _signPhoto exclusive,
     * so a non-null value in one clears the other.
     */
    @DatabaseField(canBeNull = true, columnName = COL_SIGN)
    private UUID _sign;

    @DatabaseField(canBeNull = true, columnName = COL_SIGN_PHOTO)
    private UUID _signPhoto;

    /**
     * Customer's signature id, exclusive with _customerSignPhoto in the same way as _sign and
     * _signPhoto.
     */
    @DatabaseField(canBeNull = true, columnName = COL_CUSTOMER_SIGN)
    private UUID _customerSign;

    @DatabaseField(canBeNull = true, columnName = COL_CUSTOMER_SIGN_PHOTO)
    private UUID _customerSignPhoto;

    /**
     * Whole map is Java-serialized into one column, so keys must be strings and values must be
     * serializable. Typed accessors cast values to Integer, Boolean, String or Date on read.
     */
    @DatabaseField(columnName = COL_EXTENDED_PROPERTIES, dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> _extendedProperties;

    /**
     * HasError reports true only when this is neither null nor empty.
     */
    @DatabaseField(columnName = COL_ERROR)
    private String _error = null;

    /**
     * Starts as true, so a newly built inspection counts as changed until something clears the
     * flag.
     */
    @DatabaseField(columnName = COL_CHANGEDSINCELASTSYNC, dataType = DataType.BOOLEAN)
    private boolean _changedSinceLastSync = true;

    @DatabaseField(columnName = COL_SAMPLEINSPECTION, dataType = DataType.BOOLEAN)
    private boolean _isSampleInspection = false;

    /**
     * Read and written only through its accessors and the COL_REMOTE_ID key of Get and Set; it is
     * not part of the compared XML properties.
     */
    @DatabaseField(columnName = COL_REMOTE_ID, dataType = DataType.STRING)
    private String _remoteId;

    @DatabaseField(columnName = COL_REMOTE_MODIFIED_DATE)
    private Date _remoteModifiedDate;

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows; all fields
     * stay at their defaults until loaded or set.
     */
    public Inspection()
    {
    }

    /**
     * Loaded eagerly with the inspection. AddInspectionItem keeps ids unique in this collection,
     * and GetInspectionItems returns a copy of it.
     */
    @ForeignCollectionField(columnName = COL_INSPECTIONITEMS, eager = true, maxEagerLevel = 1)
    private Collection<InspectionItem> _inspectionItems;

    /**
     * Loaded eagerly; AddTimeLog appends without any duplicate check.
     */
    @ForeignCollectionField(columnName = COL_TIMELOGS, eager = true, maxEagerLevel = 1)
    private Collection<TimeLog> _timeLogs;

    /*
     * Deadlines of the inspection points, keyed by the id of the inspection point
     * */
    @DatabaseField(columnName = COL_INSPECTIONPOINTS_DEADLINES, dataType = DataType.SERIALIZABLE)
    private HashMap<UUID, Date> _inspectionPointsDeadlines;

    /*
     * Static and extra fields
     * */
    @DatabaseField(columnName = "staticfields", dataType = DataType.SERIALIZABLE)
    private LinkedHashSet<UUID> _staticFieldIds;

    /**
     * Ordered ids of label values added as extra fields; the set keeps insertion order and ignores
     * repeats. Get under "extrafields" returns this field itself, which may be null.
     */
    @DatabaseField(columnName = "extrafields", dataType = DataType.SERIALIZABLE)
    private LinkedHashSet<UUID> _extraFieldIds;

    /*
     * Temps for importing from XML
     * */
    private ArrayList<LabelValue> _tempFromXmlCreatedLabelValues;
    /**
     * Objects created during XML import or DuplicateRaw that are not yet saved. None of these temp
     * fields is annotated as a database column.
     */
    private ArrayList<InspectionItem> _tempFromXmlCreatedInspectionItems;
    private FileAttachment _tempFromXmlCreatedFileAttachmentSign;
    private FileAttachment _tempFromXmlCreatedFileAttachmentCustomerSign;

    /**
     * Display state for list rows only; it is not annotated as a column, so it is never stored.
     */
    private boolean _isHighlighted = false;

    /*
     * Logic
     * */
    public static Logger Log()
    {
        // Creates the shared logger on first use and reuses it for every later call.
        if (_logger == null)
            _logger = new Logger(Inspection.class);
        return _logger;
    }

    /**
     * Looks up a raw string key directly, used by Get's default branch so properties outside the
     * COL_ switch can still be read from the extended map.
     */
    private boolean HasExtendedProperty_Raw(String property_key)
    {
        if (StringUtils.isNullOrEmpty(property_key)) return false;
        return (GetExtendedProperties().containsKey(property_key));
    }
    /*
     * Static and Extra Fields - Interface
     * */

    /*
     * StaticFields
     * */
    @Override
    public Set<UUID> GetStaticFields()
    {
        // Returns a new set, so callers can change it without touching the stored ids. The lazy
        // init means the field is non-null after any call.
        LinkedHashSet<UUID> ret = new LinkedHashSet<UUID>();
        if (_staticFieldIds == null)
            _staticFieldIds = new LinkedHashSet<UUID>();
        ret.addAll(_staticFieldIds);
        return ret;
    }

    /**
     * Counts through the copy made by GetStaticFields, so it is zero when no static field was ever
     * added.
     */
    public int GetCountStaticFields()
    {
        return GetStaticFields().size();
    }

    @Override
    public void AddStaticField(UUID lvId)
    {
        // Adding an id that is already present changes nothing, since the set ignores repeats and
        // keeps the first position.
        if (_staticFieldIds == null)
            _staticFieldIds = new LinkedHashSet<UUID>();
        _staticFieldIds.add(lvId);
    }

    @Override
    public boolean DeleteStaticField(UUID lvId)
    {
        // Returns false both when the id is absent and when no static field was ever set.
        if (_staticFieldIds != null)
            return _staticFieldIds.remove(lvId);
        return false;
    }

    /*
     * ExtraFields
     * */
    @Override
    public Set<UUID> GetExtraFields()
    {
        // Same copy-on-read rule as GetStaticFields, applied to the extra field ids.
        LinkedHashSet<UUID> ret = new LinkedHashSet<UUID>();
        if (_extraFieldIds == null)
            _extraFieldIds = new LinkedHashSet<UUID>();
        ret.addAll(_extraFieldIds);
        return ret;
    }

    public int GetCountExtraFields()
    {
        return GetExtraFields().size();
    }

    @Override
    public void AddExtraField(UUID lvId)
    {
        // Ids keep the order in which they are added; a repeated id keeps its first position.
        if (_extraFieldIds == null)
            _extraFieldIds = new LinkedHashSet<UUID>();
        _extraFieldIds.add(lvId);
    }

    @Override
    public boolean DeleteExtraField(UUID lvId)
    {
        // Returns false when the set was never created or the id is not in it.
        if (_extraFieldIds != null)
            return _extraFieldIds.remove(lvId);
        return false;
    }

    /*
     * StaticAndExtraFields
     * */
    public Set<UUID> GetStaticAndExtraFields()
    {
        // Static ids come first, then extra ids; an id in both appears once, at its static
        // position. For static {a, b} and extra {b, c} the result is a, b, c.
        LinkedHashSet<UUID> ret = new LinkedHashSet<UUID>();
        ret.addAll(GetStaticFields());
        ret.addAll(GetExtraFields());
        return ret;
    }


    /*
     * Public
     * */

    public String GetCode()
    {
        // Stores the empty string back into the field, so after this call _code is never null.
        if (_code == null)
            _code = "";
        return _code;
    }

    public void SetCode(String _code)
    {
        this._code = _code;
    }

    /**
     * Each of these string setters always returns true and stores the value as given, including
     * null; the getters map null to an empty string.
     */
    public boolean SetReportCustomer(String _kunde_prueforgan)
    {
        this._reportCustomer = _kunde_prueforgan;
        return true;
    }

    public boolean SetInspector(String _pruefer)
    {
        this._inspector = _pruefer;
        return true;
    }

    public boolean SetComment(String _prueforgan_kommentar)
    {
        this._comment = _prueforgan_kommentar;
        return true;
    }

    public Date GetInspectionDateStart()
    {
        return _inspectionDateStart;
    }

    public void SetInspectionDateStart(Date _prufungsstart_date)
    {
        this._inspectionDateStart = _prufungsstart_date;
    }

    /*
     * Only one customer and one contractor are kept per inspection
     * */
    public Contact GetCustomer()
    {
        // Returns the first contact flagged as customer, or null when there is none. Callers such
        // as GetSubtitle and IsFilterOk read from the result directly.
        for (Contact contact : GetContacts())
        {
            if (contact.IsCustomer()) return contact;
        }
        return null;
    }

    public boolean HasCustomer()
    {
        return GetCustomer() != null;
    }

    /**
     * Any contact that is not a customer counts as the contractor; the first such one in
     * collection order is returned.
     */
    public Contact GetContractor()
    {
        for (Contact contact : GetContacts())
        {
            if (!contact.IsCustomer()) return contact;
        }
        return null;
    }

    public boolean HasContractor()
    {
        return GetContractor() != null;
    }

    public void SetContact(Contact contact)
    {
        // Ignores null, so the lazy contact loads in the sort methods can pass a missing reference
        // contact safely. Otherwise it drops the current contact of the same kind and adds the new
        // one at the end.
        if (contact == null) return;
        if (contact.IsCustomer())
        {
            GetContacts().remove(GetCustomer());
        }
        else
        {
            GetContacts().remove(GetContractor());
        }
        GetContacts().add(contact);
    }

    // Replaces the first existing contact of the same kind (customer or contractor) with the given one
    private void AddContact(Contact contact)
    {
        // Only removes when a contact of the same kind already exists, then always appends the
        // given contact at the end.
        if (contact.IsCustomer() && GetCustomer() != null)
        {
            for (Contact contactIter : GetContacts())
            {
                if (contactIter.IsCustomer())
                {
                    GetContacts().remove(contactIter);
                    // Leaving the loop right after the removal keeps the iterator from being
                    // advanced over the modified collection, which would throw
                    // ConcurrentModificationException on an ArrayList.
                    break;
                }
            }
        }
        else if (!contact.IsCustomer() && GetContractor() != null)
        {
            for (Contact contactIter : GetContacts())
            {
                if (!contactIter.IsCustomer())
                {
                    GetContacts().remove(contactIter);
                    break;
                }
            }
        }
        // Runs in every branch, so the new contact is always added after any replacement.
        GetContacts().add(contact);
    }

    public boolean IsCompleted()
    {
        return _completed;
    }

    public void SetCompleted(boolean completed)
    {
        this._completed = completed;
    }

    public boolean IsSampleInspection()
    {
        return _isSampleInspection;
    }

    public void SetIsSampleInspection(boolean isSampleInspection)
    {
        this._isSampleInspection = isSampleInspection;
    }

    public boolean IsReinspectionNecessary()
    {
        return _reinspectionNecessary;
    }

    public void SetReinspectionNecessary(boolean reinspectionNecessary)
    {
        this._reinspectionNecessary = reinspectionNecessary;
    }

    public Date GetReportDate()
    {
        return _reportDate;
    }

    public void SetReportDate(Date report_date)
    {
        this._reportDate = report_date;
    }

    // pdf - Ansprache
    public String GetReportSalutation()
    {
        // Returns an empty string instead of null. Duplicate and DuplicateRaw copy through this
        // getter, so a copy always gets a non-null salutation and InitializeDefaultContent then
        // leaves it alone.
        if (_reportSalutation == null) return "";
        return _reportSalutation;
    }

    // pdf - Ansprache
    public void SetReportSalutation(String reportSalutation)
    {
        this._reportSalutation = reportSalutation;
    }

    // pdf - Text zu Beginn des Reports
    public String GetReportContent()
    {
        if (_reportContent == null) return "";
        return _reportContent;
    }

    // pdf - Text zu Beginn des Reports
    public void SetReportContent(String _pdf_inhalt)
    {
        this._reportContent = _pdf_inhalt;
    }

    /**
     * Returns the stored value unchanged, null included, unlike the other string getters.
     */
    public String GetDauer()
    {
        return _duration;
    }

    public void SetDuration(String _dauer)
    {
        this._duration = _dauer;
    }

    public Date GetNextInspectionDate()
    {
        return _nextInspectionDate;
    }

    public void SetNextInspectionDate(Date nexttermin)
    {
        this._nextInspectionDate = nexttermin;
    }

    public Date GetLastInspectionDate()
    {
        return _lastInspectionDate;
    }

    public void SetLastInspectionDate(Date lasttermin)
    {
        this._lastInspectionDate = lasttermin;
    }

    public void HandleNewDeadline(UUID inspectionPointId, Date deadline)
    {
        // A null deadline removes the point's entry instead of storing null, so the map holds only
        // real dates.
        if (_inspectionPointsDeadlines == null) _inspectionPointsDeadlines = new HashMap<>();
        if (deadline == null) GetDeadlines().remove(inspectionPointId);
        else GetDeadlines().put(inspectionPointId, deadline);
    }

    public void HandleRemovedDeadline(ArrayList<UUID> inspectionPointIds)
    {
        // Each id is cleared through HandleNewDeadline with null, which removes its entry; ids
        // that are not in the map are ignored.
        for (UUID ipId : inspectionPointIds)
            HandleNewDeadline(ipId, null);
    }

    public HashMap<UUID, Date> GetDeadlines()
    {
        // Creates the map on first access, so callers always get the live, mutable map and never
        // null.
        if (_inspectionPointsDeadlines == null) _inspectionPointsDeadlines = new HashMap<>();
        return _inspectionPointsDeadlines;
    }

    public void SetDeadlines(HashMap<UUID, Date> deadlines)
    {
        // Merges into the existing map rather than replacing it: entries already present stay, and
        // shared keys take the new date. The Date objects themselves are shared, not copied.
        if (_inspectionPointsDeadlines == null) _inspectionPointsDeadlines = new HashMap<>();
        _inspectionPointsDeadlines.putAll(deadlines);
    }

    public Date GetEarliestDeadline()
    {
        // Returns null for a missing or empty map. Otherwise it scans every entry and keeps the
        // smallest time.
        if (_inspectionPointsDeadlines == null || _inspectionPointsDeadlines.keySet().size() <= 0) return null;
        Date ret = null;
        for (UUID ipId : _inspectionPointsDeadlines.keySet())
        {
            Date deadline = _inspectionPointsDeadlines.get(ipId);
            // Null values are skipped. For entries a=300, b=100 and c=null, a is taken first, then
            // b replaces it because 100 < 300, c is skipped, and b's date is returned.
            if (deadline != null && (ret == null || deadline.getTime() < ret.getTime()))
                ret = deadline;
        }
        return ret;
    }

    /*
     * Rebuilds the deadline map from all inspection points, reporting progress and text to the view if given
     * */
    public void RefetchEarliestDeadlines(final Configurable view, String prefixText, int maxValueStart, int maxValueEnd)
    {
        // Creates the map only so the start log line can read its size; the next step replaces it
        // anyway.
        if (_inspectionPointsDeadlines == null) _inspectionPointsDeadlines = new HashMap<>();
        Log().logDebug("Start RefetchEarliestDeadlines! " + _inspectionPointsDeadlines.keySet().size() + " - " + maxValueStart + " - " + maxValueEnd);
        // Replacing the map discards every old deadline, so points that lost their deadline no
        // longer count. The map stays empty if there are no items or if the work is cancelled
        // early.
        _inspectionPointsDeadlines = new HashMap<>();
        // With no items there is nothing to divide progress by, so it returns before the division
        // on the next line.
        if (GetInspectionItems().size() <= 0) return;
        // maxValueEnd is used as the span of progress to share out, not as an absolute end. With
        // maxValueEnd 90 and 3 items each item gets 30 units.
        float maxValueItem = (float) maxValueEnd / GetInspectionItems().size();
        int inspectionItemOffset = 0;
        for (InspectionItem inspectionItem : GetInspectionItems())
        {
            // Progress starts at maxValueStart plus the shares of the items already done. With
            // start 10 and 30 units per item, item offset 1 reports 40.
            if (view != null && maxValueEnd > 0) view.setProgress((int) (maxValueStart + inspectionItemOffset * maxValueItem));
            String text3 = null;
            if (view != null && prefixText != null)
            {
                // Item and list counters in the text show the zero-based offset, while the section
                // counter further down adds one before display.
                text3 = BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + inspectionItemOffset + "/"
                        + GetInspectionItems().size();
                view.setText(prefixText + "\n" + text3);
            }
            // An item without lists still advances the offset, so the next item's progress and
            // counter stay correct.
            if (inspectionItem.GetInspectionLists().size() <= 0) { inspectionItemOffset++; continue; }
            // Each item's share is split evenly among its lists. With 30 units and 2 lists each
            // list gets 15, so list offset 1 of item offset 1 reports 10 + 30 + 15 = 55.
            float maxIntermediateValueList = (float) maxValueItem / inspectionItem.GetInspectionLists().size();
            int listOffset = 0;
            for (InspectionList list : inspectionItem.GetInspectionLists())
            {
                if (view != null && maxValueEnd > 0) view.setProgress((int) (maxValueStart + inspectionItemOffset * maxValueItem + listOffset * maxIntermediateValueList));
                String text4 = null;
                if (view != null && prefixText != null)
                {
                    text4 = BaseActivity.getInstance().getResources().getString(StringResources.pruefliste) + " " + listOffset + "/"
                            + inspectionItem.GetInspectionLists().size();
                    view.setText(prefixText + "\n" + text3 + "\n" + text4);
                }

                // Checked once per list and again per point, so a cancel stops the rebuild part
                // way and leaves only the deadlines gathered so far.
                if (FileTransactionHelper.isCancelled(view)) return;
                if (list.GetInspectionSections().size() <= 0) { listOffset++; continue; }
                // Each list's share is split again among its sections, using the same offset
                // scheme.
                float maxIntermediateValueSection = (float) maxIntermediateValueList / list.GetInspectionSections().size();
                int sectionOffset = 0;
                for (InspectionSection section : list.GetInspectionSections())
                {
                    if (view != null && maxValueEnd > 0)
                        view.setProgress((int) (maxValueStart + inspectionItemOffset * maxValueItem + listOffset * maxIntermediateValueList
                                + sectionOffset * maxIntermediateValueSection));
                    int viewSectionOffset = sectionOffset + 1;
                    String text5 = null;
                    if (view != null && prefixText != null)
                    {
                        text5 = BaseActivity.getInstance().getResources().getString(StringResources.sektion) + " " + viewSectionOffset + "/"
                                + list.GetInspectionSections().size();
                        view.setText(prefixText + "\n" + text3 + "\n" + text4 + "\n" + text5);
                    }
                    for (InspectionPoint point : section.GetInspectionPoints())
                    {
                        if (FileTransactionHelper.isCancelled(view)) return;
                        // Points without a deadline add nothing to the map.
                        if (point.GetDeadline() == null) continue;
                        boolean isCounted = true;
                        // Points whose type equals 403 are left out of the deadline map even when
                        // they carry a deadline. A null type keeps the point counted.
                        if (point.GetType() != null && IntegerUtils.areEqual(point.GetType(), 403)) isCounted = false;
                        // Goes through HandleNewDeadline, so a later point cannot have a null date
                        // here, and a repeated point id keeps the last date seen.
                        if (isCounted) HandleNewDeadline(point.GetId(), point.GetDeadline());
                    }
                    sectionOffset++;
                }
                listOffset++;
            }
            inspectionItemOffset++;
        }
        Log().logDebug("Done RefetchEarliestDeadlines! " + _inspectionPointsDeadlines.keySet().size());
    }

    public String GetName()
    {
        // Returns an empty string for a null name without changing the field, unlike GetCode.
        if (_name == null)
            return "";
        return _name;
    }

    public boolean SetName(String name)
    {
        this._name = name;
        return true;
    }

    public HashMap<String, Object> GetExtendedProperties()
    {
        if (_extendedProperties == null) _extendedProperties = new HashMap<>();
        return _extendedProperties;
    }


    public void SetExtendedProperties_Raw(HashMap<String, Object> extended_properties)
    {
        // Always starts from a fresh map, so a null or empty argument leaves an empty map. Null or
        // empty keys are dropped; values are copied by reference.
        this._extendedProperties = new HashMap<String, Object>();
        if (extended_properties == null || extended_properties.keySet().size() <= 0) return;
        for (String key : extended_properties.keySet())
        {
            if (StringUtils.isNullOrEmpty(key)) continue;
            this._extendedProperties.put(key, extended_properties.get(key));
        }
    }

    public void SetExtendedProperties(HashMap<IExtendedPropertyKey, Object> extended_properties)
    {
        // Same replace-then-copy rule as the raw variant, with each key turned into its string
        // through GetKey().
        this._extendedProperties = new HashMap<String, Object>();
        if (extended_properties == null || extended_properties.keySet().size() <= 0) return;
        for (IExtendedPropertyKey key : extended_properties.keySet())
        {
            if (StringUtils.isNullOrEmpty(key.GetKey())) continue;
            this._extendedProperties.put(key.GetKey(), extended_properties.get(key));
        }
    }

    public void SetExtendedProperty(IExtendedPropertyKey key, Object property)
    {
        // A key whose string is null or empty is ignored, so nothing is ever stored under an empty
        // key.
        String k = key.GetKey();
        if (StringUtils.isNullOrEmpty(k)) return;
        GetExtendedProperties().put(k, property);
    }

    public void SetError(String error)
    {
        _error = error;
    }

    public UUID GetSignPhoto()
    {
        return _signPhoto;
    }

    public void SetSignPhoto(UUID signPhoto)
    {
        // Setting a photo id clears the drawn sign id; passing null clears only the photo id and
        // leaves the sign as it was.
        this._signPhoto = signPhoto;
        if (signPhoto != null) _sign = null;
    }

    public UUID GetSign()
    {
        return _sign;
    }

    public void SetSign(UUID sign)
    {
        // Mirror of SetSignPhoto: a non-null sign id clears the photo id, so at most one of the
        // two is set after a non-null call.
        this._sign = sign;
        if (sign != null) _signPhoto = null;
    }


    public UUID GetCustomerSignPhoto()
    {
        return _customerSignPhoto;
    }

    public void SetCustomerSignPhoto(UUID customerSignPhoto)
    {
        // Same exclusivity rule for the customer's signature: a non-null photo id clears the drawn
        // id.
        this._customerSignPhoto = customerSignPhoto;
        if (customerSignPhoto != null) _customerSign = null;
    }

    public UUID GetCustomerSign()
    {
        return _customerSign;
    }

    public void SetCustomerSign(UUID customerSign)
    {
        // A non-null drawn customer sign clears the customer sign photo; null leaves the photo id
        // in place.
        this._customerSign = customerSign;
        if (customerSign != null) _customerSignPhoto = null;
    }

    public boolean HasChangedSinceLastSync()
    {
        return _changedSinceLastSync;
    }

    public void SetHasChangedSinceLastSync(boolean hasChangedSinceLastSync)
    {
        this._changedSinceLastSync = hasChangedSinceLastSync;
    }

    public String GetReportCustomer()
    {
        if (_reportCustomer == null) return "";
        return _reportCustomer;
    }

    public String GetInspector()
    {
        if (_inspector == null) return "";
        return _inspector;
    }

    public String GetCommment()
    {
        if (_comment == null) return "";
        return _comment;
    }

    public Collection<Contact> GetContacts()
    {
        // Creates an ArrayList on first access when ORMLite has not filled the field, so contact
        // lookups work on fresh objects before saving.
        if (_contacts == null)
            _contacts = new ArrayList<>(2);
        return _contacts;
    }

    public void InitializeDefaultContent(Context context)
    {
        // Only fills gaps: each placeholder contact is added only when none of that kind exists,
        // and its company and contact-person fields come from string resources. The new contact is
        // then read back through GetCustomer or GetContractor.
        if (GetCustomer() == null)
        {
            GetContacts().add(new Contact(this, true));

            GetCustomer().SetDbVersion(23);

            GetCustomer().SetCompany(context.getResources().getString(StringResources.musterfirma));
            GetCustomer().SetNameContactPerson(context.getResources().getString(StringResources.mustermann));
        }
        if (GetContractor() == null)
        {
            GetContacts().add(new Contact(this, false));

            GetContractor().SetDbVersion(23);

            GetContractor().SetCompany(context.getResources().getString(StringResources.musterfirma));
            GetContractor().SetNameContactPerson(context.getResources().getString(StringResources.mustermann));
        }
        // Defaults apply only to null text, so an empty salutation or content that was set on
        // purpose is kept.
        if (_reportSalutation == null)
            _reportSalutation = context.getResources().getString(StringResources.pdf_anrede_default);

        if (_reportContent == null)
            _reportContent = context.getResources().getString(StringResources.pdf_inhalt_default);
    }

    @Override
    public String GetSearchString()
    {
        // Joins code, formatted start date and name with " - "; a missing start date contributes
        // an empty part.
        String dateText = "";
        if (GetInspectionDateStart() != null) dateText = DateFormats.formatDate(GetInspectionDateStart());
        String ret = StringUtils.join(" - ", new String[]{GetCode(), dateText, GetName()});

        // Text supplied by the app for this inspection is appended with no separator, and only
        // when it is non-empty.
        String assessmentsInspectionObjectsText = CheckListApp.getInstance().inspectionName(this);
        if (!StringUtils.isNullOrEmpty(assessmentsInspectionObjectsText))
            ret += assessmentsInspectionObjectsText;

        return ret;
    }

    public Date GetInspectionDateEnd()
    {
        return _inspectionDateEnd;
    }

    public void SetInspectionDateEnd(Date pruefungsende_date)
    {
        this._inspectionDateEnd = pruefungsende_date;
    }

    /**
     * Copies the inspection into the database, saving the new row first and then again after
     * contacts, label values, items and optionally files are attached. It reports progress and
     * text through the view and returns null as soon as the view reports a cancel.
     */
    public Inspection Duplicate(String customTitle, DatabaseHelper db, boolean duplicateComment, boolean duplicateFiles,
                                Configurable view, int maxValueStart, int maxValueEnd, String optionalPrefixText) throws Exception
    {
        Log().logDebug("Duplicate Pruefung! " + this);

        // The auto-commit state is read before any work, and decides in the catch block whether
        // the error is rethrown or logged and swallowed.
        boolean autocommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();
        try
        {
            Inspection pruefung_neu = new Inspection();

            // A null customTitle keeps the original name; any other value, the empty string
            // included, replaces it.
            if (customTitle != null) pruefung_neu.SetName(customTitle);
            else pruefung_neu.SetName(GetName());

            pruefung_neu.SetDbVersion(GetDbVersion());

            // The new inspection has no deadline map yet, so SetDeadlines gives it its own map
            // filled with this one's entries.
            pruefung_neu.SetDeadlines(GetDeadlines());
            pruefung_neu.SetReportSalutation(GetReportSalutation());
            pruefung_neu.SetReportContent(GetReportContent());
            pruefung_neu.SetDuration(GetDauer());
            pruefung_neu.SetCode(GetCode());
            pruefung_neu.SetNextInspectionDate(GetNextInspectionDate());
            pruefung_neu.SetLastInspectionDate(GetLastInspectionDate());
            pruefung_neu.SetInspector(GetInspector());
            pruefung_neu.SetReportCustomer(GetReportCustomer());
            // Unlike the other dates, the start date is not copied but set to the moment of
            // duplication.
            pruefung_neu.SetInspectionDateStart(new Date());

            pruefung_neu.SetComment(GetCommment());
            pruefung_neu.SetCompleted(IsCompleted());
            pruefung_neu.SetReinspectionNecessary(IsReinspectionNecessary());
            pruefung_neu.SetReportDate(GetReportDate());

            // Copies the extended properties into a new map; the values are shared with the
            // source.
            pruefung_neu.SetExtendedProperties_Raw(GetExtendedProperties());

            if (FileTransactionHelper.isCancelled(view)) return null;

            // Saved before its contacts are duplicated, which hands the new inspection in as their
            // parent.
            db.saveInspection(pruefung_neu);

            if (FileTransactionHelper.isCancelled(view)) return null;
            // Both contact duplicates receive the new inspection; SetContact then replaces any
            // contact of the same kind already on it.
            Contact customer = GetCustomer().Duplicate(pruefung_neu, true, view);
            Contact contractor = GetContractor().Duplicate(pruefung_neu, true, view);

            Log().logDebug("Save Contacts " + customer);

            pruefung_neu.SetContact(customer);
            pruefung_neu.SetContact(contractor);

            // Saved again and refreshed once the contacts are attached.
            db.saveInspection(pruefung_neu);
            db.refreshInspection(pruefung_neu);

            if (FileTransactionHelper.isCancelled(view)) return null;

            // Each extra field gets a new LabelValue built from the old label, label resource,
            // value and field identifier, and keeps the old DbVersion. Only the new id is linked
            // to the copy.
            for (UUID lvId : GetExtraFields())
            {
                LabelValue templvsf = BaseActivity.getInstance().getAssessmentDb().getLabelValue(lvId);
                String value = templvsf.GetValue();
                LabelValue templvsfneu = new LabelValue(templvsf.GetLabel(), templvsf.GetLabelRes(), value, templvsf.GetFieldIdentifier());
                templvsfneu.SetDbVersion(templvsf.GetDbVersion());
                BaseActivity.getInstance().getAssessmentDb().saveLabelValue(templvsfneu);

                pruefung_neu.AddExtraField(templvsfneu.GetId());
            }

            // Saved after the extra field ids are added and before the static fields are copied.
            BaseActivity.getInstance().getAssessmentDb().saveInspection(pruefung_neu);

            // Static fields are copied through LabelValue.Duplicate and saved one by one before
            // their new ids are linked.
            for (UUID lvId : GetStaticFields())
            {
                LabelValue templvsfneu = BaseActivity.getInstance().getAssessmentDb().getLabelValue(lvId).Duplicate();
                BaseActivity.getInstance().getAssessmentDb().saveLabelValue(templvsfneu);

                pruefung_neu.AddStaticField(templvsfneu.GetId());
            }

            if (GetCountInspectionItems() > 0)
            {
                int index = 0;
                final int max = GetCountInspectionItems();
                // Integer division shares the progress span among items. With maxValueEnd 100 and
                // 3 items each gets 33, and the third starts at maxValueStart + 66.
                final int maxIntermediate = maxValueEnd / max;
                for (InspectionItem pruefobjekt : GetInspectionItems())
                {
                    String text3 = "";
                    if (view != null)
                    {
                        // The item counter here is one-based, for example "2/3", and is put below
                        // the prefix text when one is given.
                        if (optionalPrefixText != null)
                            text3 = optionalPrefixText + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt)
                                    + " " + (index + 1) + "/" + max;
                        else
                            text3 = BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + (index + 1) + "/" + max;

                        view.setText(text3);
                        if (FileTransactionHelper.isCancelled(view)) return null;
                    }


                    // Each item duplicates itself under its own title against the new inspection,
                    // with its own progress slice and the current text as its prefix.
                    pruefobjekt.Duplicate(pruefobjekt.GetTitle(), pruefung_neu, view, maxValueStart + index * maxIntermediate, maxIntermediate, text3);
                    if (FileTransactionHelper.isCancelled(view)) return null;

                    index++;
                }
            }

            if (FileTransactionHelper.isCancelled(view)) return null;


            Log().logDebug("Save Pruefung");
            // Final save of the copied inspection before any files are touched.
            db.saveInspection(pruefung_neu);

            // Photo copying, attachment saving and signature-file copying happen only on request;
            // without it the copy has no sign ids.
            if (duplicateFiles)
            {
                // The customer is loaded fresh from the database by id before its photos are
                // duplicated and saved, while the contractor is taken from the in-memory
                // inspection.
                Contact customer_find = db.getContact(pruefung_neu.GetCustomer().GetId());
                PhotoHelper.duplicatePhotos(GetCustomer(), customer_find, view, true,
                        true);

                for (FileAttachment file : customer_find.GetFromXmlCreatedFileAttachments())
                    BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(file);

                db.saveContact(customer_find);

                Log().logDebug("Saved Kunde");

                PhotoHelper.duplicatePhotos(GetContractor(), pruefung_neu.GetContractor(), view, true,
                        true);

                for (FileAttachment file : pruefung_neu.GetContractor().GetFromXmlCreatedFileAttachments())
                    BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(file);

                db.saveContact(pruefung_neu.GetContractor());

                Log().logDebug("Saved Auftragnehmer");


                // Each of the four signature files is copied only when the source file exists.
                // SetSign runs first, so the target path is resolved from the new inspection with
                // its new id already set.
                File file = InspectionFiles.getSignFile(this);
                if (file != null && file.exists())
                {
                    pruefung_neu.SetSign(UUID.randomUUID());
                    File copy = InspectionFiles.getSignFile(pruefung_neu);
                    InspectionFiles.copyFile(file, copy);

                    // After copying, the file is passed to PhotoHelper.showFile and its path is
                    // recorded through PhotoHelper.storeFileMapping.
                    PhotoHelper.showFile(BaseActivity.getInstance(), copy.getPath());
                    PhotoHelper.storeFileMapping(BaseActivity.getInstance(), copy.getPath(), null);
                }

                file = InspectionFiles.getSignPhotoFile(this);
                if (file != null && file.exists())
                {
                    pruefung_neu.SetSignPhoto(UUID.randomUUID());
                    File copy = InspectionFiles.getSignPhotoFile(pruefung_neu);
                    InspectionFiles.copyFile(file, copy);

                    PhotoHelper.showFile(BaseActivity.getInstance(), copy.getPath());
                    PhotoHelper.storeFileMapping(BaseActivity.getInstance(), copy.getPath(), null);
                }

                file = InspectionFiles.getCustomerSignFile(this);
                if (file != null && file.exists())
                {
                    pruefung_neu.SetCustomerSign(UUID.randomUUID());
                    File copy = InspectionFiles.getCustomerSignFile(pruefung_neu);
                    InspectionFiles.copyFile(file, copy);

                    PhotoHelper.showFile(BaseActivity.getInstance(), copy.getPath());
                    PhotoHelper.storeFileMapping(BaseActivity.getInstance(), copy.getPath(), null);
                }

                file = InspectionFiles.getCustomerSignPhotoFile(this);
                if (file != null && file.exists())
                {
                    pruefung_neu.SetCustomerSignPhoto(UUID.randomUUID());
                    File copy = InspectionFiles.getCustomerSignPhotoFile(pruefung_neu);
                    InspectionFiles.copyFile(file, copy);

                    PhotoHelper.showFile(BaseActivity.getInstance(), copy.getPath());
                    PhotoHelper.storeFileMapping(BaseActivity.getInstance(), copy.getPath(), null);
                }

                // Saved once more so the new sign ids set above are stored.
                db.saveInspection(pruefung_neu);
            }

            if (FileTransactionHelper.isCancelled(view)) return null;

            Log().logDebug("Done Duplicate Pruefung!");

            return pruefung_neu;
        }
        catch (Exception ex)
        {
            // Without auto-commit the exception reaches the caller; with auto-commit it is logged
            // with a toast and null is returned, which is also what a cancel returns.
            if (!autocommit) throw ex;
            else
            {
                Log().logDbExceptionWithToast("Duplicate Prüfung", ex, this);
                return null;
            }
        }
    }

    /**
     * Calls Equals_WithReason with every flag false, so the listed XML properties, both contacts,
     * the extra field ids and the item count must all match.
     */
    @Override
    public boolean equals(Object object)
    {
        String result = Equals_WithReason(object, false, false, false, false);
        return result == null;
    }

    /**
     * Items are matched by id rather than by equals, so a second object with an existing id is
     * logged and not added.
     */
    public void AddInspectionItem(InspectionItem item)
    {
        if (_inspectionItems == null)
            _inspectionItems = new ArrayList<>();

        boolean contains = false;
        for (InspectionItem inspectionItemIter : _inspectionItems)
        {
            if (!UuidUtils.areEqual(inspectionItemIter.GetId(), item.GetId())) continue;
            contains = true;
            break;
        }

        if (!contains)
            _inspectionItems.add(item);
        else
            Log().logDebug("AddInspectionItem, List already contains object of the element " + this + " ELEMENT TO INSERT: " + item);
    }

    /**
     * Removes the first item with a matching id and returns at once, which avoids iterating
     * further over the changed collection.
     */
    public boolean DeleteInspectionItem(InspectionItem item)
    {
        if (_inspectionItems != null && _inspectionItems.size() > 0)
        {

            for (InspectionItem inspectionItemIter : _inspectionItems)
            {
                if (!UuidUtils.areEqual(inspectionItemIter.GetId(), item.GetId())) continue;
                _inspectionItems.remove(inspectionItemIter);
                return true;
            }
            Log().logDebug("DeleteInspectionItem, List doesnt contain object of the element " + this + " ELEMENT TO DELETE: " + item);
        }
        return false;
    }

    /**
     * Reads the field directly, so it returns 0 when no items were set instead of creating the
     * list.
     */
    public int GetCountInspectionItems()
    {
        if (_inspectionItems != null) return _inspectionItems.size();
        else return 0;
    }

    /**
     * Returns a new list, so callers may change it without affecting the stored collection.
     */
    public ArrayList<InspectionItem> GetInspectionItems()
    {
        ArrayList<InspectionItem> ret = new ArrayList<>();
        if (_inspectionItems == null)
            _inspectionItems = new ArrayList<>();

        ret.addAll(_inspectionItems);
        return ret;
    }

    /**
     * No duplicate check; each call appends the given log even when it is already present.
     */
    public void AddTimeLog(TimeLog duration)
    {
        if (_timeLogs == null)
            _timeLogs = new ArrayList<>();

        _timeLogs.add(duration);
    }

    public ArrayList<TimeLog> GetTimeLogs()
    {
        ArrayList<TimeLog> ret = new ArrayList<>();
        if (_timeLogs == null)
            _timeLogs = new ArrayList<>();

        ret.addAll(_timeLogs);
        return ret;
    }

    public void SetRemoteId(String remote_id)
    {
        this._remoteId = remote_id;
    }

    public String GetRemoteId()
    {
        return _remoteId;
    }

    public void SetRemoteModifiedDate(Date date)
    {
        this._remoteModifiedDate = date;
    }

    public Date GetRemoteModifiedDate()
    {
        return _remoteModifiedDate;
    }

    /**
     * Null and empty error texts both mean no error.
     */
    public boolean HasError()
    {
        return !StringUtils.isNullOrEmpty(_error);
    }

    public String GetError()
    {
        return _error;
    }

    /**
     * Creates the map if needed, so this is false for an inspection that never had extended
     * properties.
     */
    public boolean HasExtendedProperties()
    {
        return GetExtendedProperties().keySet().size() > 0;
    }

    public boolean HasExtendedProperty(IExtendedPropertyKey extended_property_key)
    {
        String k = extended_property_key.GetKey();
        if (StringUtils.isNullOrEmpty(k)) return false;
        return GetExtendedProperties().containsKey(k);
    }

    public Object GetExtendedProperty(IExtendedPropertyKey extended_property_key)
    {
        String k = extended_property_key.GetKey();
        if (StringUtils.isNullOrEmpty(k)) return null;
        return GetExtendedProperties().get(k);
    }

    public Object GetExtendedProperty_Raw(String propName)
    {
        if (StringUtils.isNullOrEmpty(propName)) return null;
        return GetExtendedProperties().get(propName);
    }

    /**
     * A missing or empty key gives 0. A stored value that is not an Integer makes the cast throw
     * ClassCastException, and a stored null makes unboxing throw NullPointerException.
     */
    public int GetExtendedProperty_AsInteger(IExtendedPropertyKey extended_property_key)
    {
        String k = extended_property_key.GetKey();
        if (StringUtils.isNullOrEmpty(k)) return 0;
        if (!HasExtendedProperty(extended_property_key)) return 0;
        return (Integer) GetExtendedProperties().get(k);
    }

    public boolean GetExtendedProperty_AsBoolean(IExtendedPropertyKey extended_property_key)
    {
        String k = extended_property_key.GetKey();
        if (StringUtils.isNullOrEmpty(k)) return false;
        if (!HasExtendedProperty(extended_property_key)) return false;
        return (Boolean) GetExtendedProperties().get(k);
    }

    public String GetExtendedProperty_AsString(IExtendedPropertyKey extended_property_key)
    {
        String k = extended_property_key.GetKey();
        if (StringUtils.isNullOrEmpty(k)) return null;
        if (!HasExtendedProperty(extended_property_key)) return null;
        return (String) GetExtendedProperties().get(k);
    }

    public Date GetExtendedProperty_AsDate(IExtendedPropertyKey extended_property_key)
    {
        String k = extended_property_key.GetKey();
        if (StringUtils.isNullOrEmpty(k)) return null;
        if (!HasExtendedProperty(extended_property_key)) return null;
        return (Date) GetExtendedProperties().get(k);
    }

    /**
     * Temporary lists are created on first access and never saved by this class; callers collect
     * and persist their contents.
     */
    public ArrayList<InspectionItem> GetFromXmlCreatedInspectionItems()
    {
        if (_tempFromXmlCreatedInspectionItems == null) _tempFromXmlCreatedInspectionItems = new ArrayList<>();
        return _tempFromXmlCreatedInspectionItems;
    }

    public void AddFromXmlCreatedInspectionItems(InspectionItem inspection_item)
    {
        if (_tempFromXmlCreatedInspectionItems == null) _tempFromXmlCreatedInspectionItems = new ArrayList<>();
        this._tempFromXmlCreatedInspectionItems.add(inspection_item);
    }

    public FileAttachment GetFromXmlCreatedFileAttachmentSign()
    {
        return _tempFromXmlCreatedFileAttachmentSign;
    }

    /**
     * Holds a single attachment; each call replaces the one stored before.
     */
    public void AddFromXmlCreatedFileAttachmentSign(FileAttachment file)
    {
        this._tempFromXmlCreatedFileAttachmentSign = file;
    }

    public FileAttachment GetFromXmlCreatedFileAttachmentCustomerSign()
    {
        return _tempFromXmlCreatedFileAttachmentCustomerSign;
    }

    public void AddFromXmlCreatedFileAttachmentCustomerSign(FileAttachment file)
    {
        this._tempFromXmlCreatedFileAttachmentCustomerSign = file;
    }

    public ArrayList<LabelValue> GetFromXmlCreatedLabelValues()
    {
        if (_tempFromXmlCreatedLabelValues == null) _tempFromXmlCreatedLabelValues = new ArrayList<>();
        return _tempFromXmlCreatedLabelValues;
    }

    public void AddFromXmlCreatedLabelValue(LabelValue file_attachment)
    {
        if (_tempFromXmlCreatedLabelValues == null) _tempFromXmlCreatedLabelValues = new ArrayList<>();
        this._tempFromXmlCreatedLabelValues.add(file_attachment);
    }

    /**
     * Builds the copy in memory without saving the inspection and returns it with its contacts,
     * label values, items, file attachments and planned file copies in one ObjectListSet for the
     * caller to store. Returns null as soon as the view reports a cancel.
     */
    public ObjectListSet DuplicateRaw(String customTitle, final boolean is_prufung_template, DatabaseHelper db, boolean duplicateFiles, boolean allow_duplicate_sign,
                                      final Configurable view, final int maxValueStart, final int maxValueEnd, String optionalPrefixText) throws Exception
    {
        final ObjectListSet ret = new ObjectListSet();

        final Inspection objNeu = new Inspection();

        // The copy gets a random id at once, because its label values, items and file records
        // reference it before anything is saved.
        objNeu.SetId(UUID.randomUUID());
        objNeu.SetDbVersion(GetDbVersion());

        if (customTitle != null) objNeu.SetName(customTitle);
        else objNeu.SetName(GetName());

        objNeu.SetDeadlines(GetDeadlines());
        objNeu.SetCode(GetCode());
        objNeu.SetReportSalutation(GetReportSalutation());
        objNeu.SetDuration(GetDauer());
        objNeu.SetReportContent(GetReportContent());
        objNeu.SetInspector(GetInspector());
        objNeu.SetReportCustomer(GetReportCustomer());
        objNeu.SetNextInspectionDate(GetNextInspectionDate());
        objNeu.SetLastInspectionDate(GetLastInspectionDate());
        objNeu.SetInspectionDateStart(new Date());

        objNeu.SetComment(GetCommment());
        objNeu.SetCompleted(IsCompleted());
        objNeu.SetReinspectionNecessary(IsReinspectionNecessary());
        objNeu.SetReportDate(GetReportDate());

        // Extended properties go into a new map; the values are shared with the source.
        objNeu.SetExtendedProperties_Raw(GetExtendedProperties());

        // Each contact duplicate is produced as its own ObjectListSet, then extended below with
        // the label values and file attachments created on the new contacts before being merged
        // into the result.
        ObjectListSet objectListSet_customer = GetCustomer().DuplicateRaw(objNeu, view);
        ObjectListSet objectListSet_contractor = GetContractor().DuplicateRaw(objNeu, view);

        // Runs after the text fields are copied, so the copied salutation and content, which are
        // never null, stay; it only fills in any contact still missing.
        objNeu.InitializeDefaultContent(BaseActivity.getInstance());
        ret.LabelValues.addAll(objNeu.GetFromXmlCreatedLabelValues());

        objectListSet_customer.LabelValues.addAll(objNeu.GetCustomer().GetFromXmlCreatedLabelValues());
        objectListSet_customer.FileAttachment.addAll(objNeu.GetCustomer().GetFromXmlCreatedFileAttachments());

        objectListSet_contractor.LabelValues.addAll(objNeu.GetContractor().GetFromXmlCreatedLabelValues());
        objectListSet_contractor.FileAttachment.addAll(objNeu.GetContractor().GetFromXmlCreatedFileAttachments());

        ret.AddAll(objectListSet_customer);
        ret.AddAll(objectListSet_contractor);

        // Each extra field value is rebuilt from its label, resource, value and identifier with a
        // random id. It is added to the copy's extra ids, its temp list and the returned label
        // values.
        for (UUID lvId : GetExtraFields())
        {
            LabelValue templv_old = BaseActivity.getInstance().getAssessmentDb().getLabelValue(lvId);
            String value = templv_old.GetValue();
            LabelValue templvsfneu = new LabelValue(templv_old.GetLabel(), templv_old.GetLabelRes(), value, templv_old.GetFieldIdentifier());
            templvsfneu.SetDbVersion(templv_old.GetDbVersion());
            templvsfneu.SetId(UUID.randomUUID());

            objNeu.AddExtraField(templvsfneu.GetId());

            objNeu.AddFromXmlCreatedLabelValue(templvsfneu);

            ret.LabelValues.add(templvsfneu);
        }

        // Static fields are duplicated through LabelValue.Duplicate and then given a random id
        // before being linked and returned.
        for (UUID lvId : GetStaticFields())
        {
            LabelValue templvsfneu = BaseActivity.getInstance().getAssessmentDb().getLabelValue(lvId).Duplicate();
            templvsfneu.SetId(UUID.randomUUID());

            objNeu.AddStaticField(templvsfneu.GetId());

            objNeu.AddFromXmlCreatedLabelValue(templvsfneu);

            ret.LabelValues.add(templvsfneu);
        }

        if (GetCountInspectionItems() > 0)
        {
            int index = 0;
            final int max = GetCountInspectionItems();
            // Float division here lets each item's slice keep its fraction. With maxValueEnd 100
            // and 3 items each gets 33.33, so item index 2 starts at maxValueStart + (int) 66.66,
            // which is 66.
            final float maxIntermediate = (float) maxValueEnd / max;
            for (InspectionItem pruefobjekt : GetInspectionItems())
            {
                String text3 = "";
                if (view != null)
                {
                    if (optionalPrefixText != null)
                        text3 = optionalPrefixText + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt)
                                + " " + (index + 1) + "/" + max;
                    else
                        text3 = BaseActivity.getInstance().getResources().getString(StringResources.pruefobjekt) + " " + (index + 1) + "/" + max;

                    view.setText(text3);
                    if (FileTransactionHelper.isCancelled(view)) return null;
                }

                // Each item gets its title, code, the template flag, the new inspection, its
                // progress start and slice width, and the text built above; its result is merged
                // into the returned set.
                ObjectListSet list = pruefobjekt.DuplicateRaw(pruefobjekt.GetTitle(), pruefobjekt.GetCode(), is_prufung_template,
                        objNeu, view, maxValueStart + (int) (index * maxIntermediate), (int) (maxIntermediate), text3);

                if (FileTransactionHelper.isCancelled(view)) return null;
                ret.AddAll(list);

                // Progress is set to the start of the item just finished, not its end.
                if (view != null)
                    view.setProgress(maxValueStart + (int) (index * maxIntermediate));

                if (FileTransactionHelper.isCancelled(view)) return null;

                index++;
            }
        }

        // Signature files are handled only when allowed. No file is copied here; each existing
        // file gets a new id, a FileAttachment and a planned copy.
        if (allow_duplicate_sign)
        {
            File file = InspectionFiles.getSignFile(this);
            if (file != null && file.exists())
            {
                UUID newFileRandomId = UUID.randomUUID();
                // The new random id serves both as the copy's sign id and as the id of the
                // FileAttachment built from the source file.
                objNeu.SetSign(newFileRandomId);

                FileAttachment createdFileAttachment = FileAttachment.GetFrom(file, db);
                createdFileAttachment.SetId(newFileRandomId);

                objNeu.AddFromXmlCreatedFileAttachmentSign(createdFileAttachment);

                // Records the view, the source file and the target path derived from the copy. The
                // pair type is COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED.
                ret.KeyValuePairs.add(new KeyValuePair(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, view, file, InspectionFiles.getSignFile(objNeu)));

                ret.FileAttachment.add(createdFileAttachment);
            }

            file = InspectionFiles.getSignPhotoFile(this);

            if (file != null && file.exists())
            {
                UUID newFileRandomId = UUID.randomUUID();
                objNeu.SetSignPhoto(newFileRandomId);

                FileAttachment createdFileAttachment = FileAttachment.GetFrom(file, db);
                createdFileAttachment.SetId(newFileRandomId);

                objNeu.AddFromXmlCreatedFileAttachmentSign(createdFileAttachment);

                ret.KeyValuePairs.add(new KeyValuePair(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, view, file, InspectionFiles.getSignPhotoFile(objNeu)));

                ret.FileAttachment.add(createdFileAttachment);
            }

            file = InspectionFiles.getCustomerSignFile(this);
            if (file != null && file.exists())
            {
                UUID newFileRandomId = UUID.randomUUID();

                objNeu.SetCustomerSign(newFileRandomId);

                FileAttachment createdFileAttachment = FileAttachment.GetFrom(file, db);
                createdFileAttachment.SetId(newFileRandomId);

                objNeu.AddFromXmlCreatedFileAttachmentCustomerSign(createdFileAttachment);

                ret.KeyValuePairs.add(new KeyValuePair(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, view, file, InspectionFiles.getCustomerSignFile(objNeu)));

                ret.FileAttachment.add(createdFileAttachment);
            }

            file = InspectionFiles.getCustomerSignPhotoFile(this);
            if (file != null && file.exists())
            {
                UUID newFileRandomId = UUID.randomUUID();

                objNeu.SetCustomerSignPhoto(newFileRandomId);

                FileAttachment createdFileAttachment = FileAttachment.GetFrom(file, db);
                createdFileAttachment.SetId(newFileRandomId);

                objNeu.AddFromXmlCreatedFileAttachmentCustomerSign(createdFileAttachment);

                ret.KeyValuePairs.add(new KeyValuePair(KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, view, file, InspectionFiles.getCustomerSignPhotoFile(objNeu)));

                ret.FileAttachment.add(createdFileAttachment);
            }
        }

        ret.Inspections.add(objNeu);

        return ret;
    }

    /*
     * Returns null when both objects are equal, otherwise the reason why they differ
     * */
    public String Equals_WithReason(Object other, boolean check_InspectioPoint_IgnoreDate, boolean check_InspectionPoint_RecursivelyRequiredFixmeasureExistance,
                                    boolean ignore_InspectionPoint_Dates, boolean check_InspectionPoint_sightIsRequired)
    {
        // Returns null for a match and otherwise the first difference found, as text. Checks run
        // in order: listed properties, then contacts, then extra field ids, then item count.
        if (other == null) return "OtherObj is NULL";
        if (!(other instanceof Inspection)) return "OtherObj is not a Pruefung";

        Inspection r = (Inspection) other;

        // Properties are compared in the order of GetStaticXmlProperties with
        // ObjectUtils.deepEquals; the first unequal one ends the comparison with its name and both
        // values.
        for (String propName : GetXmlProperties())
        {
            Object val1 = Get(propName);
            Object val2 = r.Get(propName);

            // When ignore_InspectionPoint_Dates is set, the id property is skipped, so two copies
            // with different ids can still match.
            if ((ignore_InspectionPoint_Dates && (propName.equals("id"))))
            {
                continue;
            }

            // check_InspectionPoint_sightIsRequired skips both the start and end dates in the
            // comparison.
            if ((check_InspectionPoint_sightIsRequired && (propName.equals(COL_INSPECTION_DATE_START))))
            {
                continue;
            }

            if ((check_InspectionPoint_sightIsRequired && (propName.equals(COL_INSPECTION_DATE_END))))
            {
                continue;
            }

            if (ObjectUtils.deepEquals(val1, val2)) continue;
            return "Equals false for " + propName + " - " + val1 + " - " + val2;
        }

        // Contacts are compared only when check_InspectioPoint_IgnoreDate is false;
        // ignore_InspectionPoint_Dates is passed on to them.
        if (!check_InspectioPoint_IgnoreDate)
        {
            String contact_result = GetCustomer().Equals_WithReason(r.GetCustomer(), false, ignore_InspectionPoint_Dates);
            if (contact_result != null) return contact_result;

            contact_result = GetContractor().Equals_WithReason(r.GetContractor(), false, ignore_InspectionPoint_Dates);
            if (contact_result != null) return contact_result;
        }

        // The counts of extra field ids must always match, whatever the flags.
        if (GetExtraFields().size() != r.GetExtraFields().size())
            return "LabelValueFields.size() doesnt equal!";

        // Ids must be present in both sets only when ignore_InspectionPoint_Dates is false, so
        // label values copied with new ids fail this check unless that flag is set.
        if (!ignore_InspectionPoint_Dates)
            for (UUID lvId : GetExtraFields())
            {
                boolean found = false;
                for (UUID lvIdIter : r.GetExtraFields())
                {
                    if (!UuidUtils.areEqual(lvId, lvIdIter)) continue;
                    found = true;
                    break;
                }
                if (!found) return "Didnt found LabelValue in other obj " + lvId;
            }

        // Only the number of items is compared, never their contents, and
        // check_InspectionPoint_RecursivelyRequiredFixmeasureExistance turns even that off.
        if (!check_InspectionPoint_RecursivelyRequiredFixmeasureExistance && GetInspectionItems().size() != r.GetInspectionItems().size())
            return "InspectionItems size differs";

        return null;
    }

    @Override
    public String toString()
    {
        // The text includes both contacts through their own toString and counts the static fields,
        // extra fields and items.
        return "Inspection - " + GetId() + " - " + GetCode() + " - " + GetName() + " - DbVersion: " + GetDbVersion() + " - " +
                GetInspectionDateStart() + " - Customer: " + GetCustomer() + " - Contractor: " + GetContractor() +
                " - StaticFields: " + GetStaticFields().size() + " - ExtraFields: " + GetExtraFields().size() + " InspectionItems: " + GetCountInspectionItems();
    }

    /**
     * Puts the date as given, null included, unlike HandleNewDeadline, which removes the entry for
     * null.
     */
    private void SetEarliestDeadline(UUID inspectionPointId, Date deadline)
    {
        if (this._inspectionPointsDeadlines == null) this._inspectionPointsDeadlines = new HashMap<>();
        this._inspectionPointsDeadlines.put(inspectionPointId, deadline);
    }

    @Override
    public TabFragment GetFragment()
    {
        return new DefaultTabFragment();
    }

    @Override
    public boolean IsFilterOk(ListField filter)
    {
        // A null filter accepts every inspection.
        if (filter == null) return true;

        switch (filter.getType())
        {
            case INSPECTION_LAST_DATE:
                InspectionLastDateFilter lastinspectionfilter = (InspectionLastDateFilter) filter;
                // Every date filter rejects an inspection whose date is missing. Bounds are
                // inclusive and a null bound is open, so from 100 and until 200 accept times 100
                // through 200.
                if (GetLastInspectionDate() == null) return false;
                if (lastinspectionfilter.getFrom() != null && GetLastInspectionDate().getTime() < lastinspectionfilter.getFrom().getTime())
                    return false;
                if (lastinspectionfilter.getUntil() != null && GetLastInspectionDate().getTime() > lastinspectionfilter.getUntil().getTime())
                    return false;
                return true;
            case INSPECTION_NEXT_DATE:
                InspectionNextDateFilter nextinspectionfilter = (InspectionNextDateFilter) filter;
                if (GetNextInspectionDate() == null) return false;
                if (nextinspectionfilter.getFrom() != null && GetNextInspectionDate().getTime() < nextinspectionfilter.getFrom().getTime())
                    return false;
                if (nextinspectionfilter.getUntil() != null && GetNextInspectionDate().getTime() > nextinspectionfilter.getUntil().getTime())
                    return false;
                return true;
            case INSPECTION_DATE_START:
                InspectionStartDateFilter startdatefilter = (InspectionStartDateFilter) filter;
                if (GetInspectionDateStart() == null) return false;
                if (startdatefilter.getFrom() != null && GetInspectionDateStart().getTime() < startdatefilter.getFrom().getTime())
                    return false;
                if (startdatefilter.getUntil() != null && GetInspectionDateStart().getTime() > startdatefilter.getUntil().getTime())
                    return false;
                return true;
            case INSPECTION_DATE_REPORT:
                InspectionReportDateFilter reportdatefilter = (InspectionReportDateFilter) filter;
                if (GetReportDate() == null) return false;
                if (reportdatefilter.getFrom() != null && GetReportDate().getTime() < reportdatefilter.getFrom().getTime())
                    return false;
                if (reportdatefilter.getUntil() != null && GetReportDate().getTime() > reportdatefilter.getUntil().getTime())
                    return false;
                return true;
            case INSPECTION_COMPLETION:
                InspectionCompletionFilter inspectioncompletionfilter = (InspectionCompletionFilter) filter;
                // Accepted only when the stored flag matches the chosen option; any other option
                // rejects every inspection.
                if (IsCompleted() && inspectioncompletionfilter.getOption() == InspectionCompletionFilter.InspectionCompletionOption.ONLY_COMPLETED)
                    return true;
                if (!IsCompleted() && inspectioncompletionfilter.getOption() == InspectionCompletionFilter.InspectionCompletionOption.ONLY_OPEN)
                    return true;
                return false;
            case INSPECTION_REINSPECTION:
                InspectionReinspectionFilter inspectionreinspectionfilter = (InspectionReinspectionFilter) filter;
                if (IsReinspectionNecessary() && inspectionreinspectionfilter.getOption() == InspectionReinspectionFilter.ReinspectionRequirement.NECESSARY)
                    return true;
                if (!IsReinspectionNecessary() && inspectionreinspectionfilter.getOption() == InspectionReinspectionFilter.ReinspectionRequirement.NOT_NECESSARY)
                    return true;
                return false;
            case INSPECTION_CUSTOMER:
                InspectionCustomerFilter filterCustomer_inspection = (InspectionCustomerFilter) filter;
                // Company names are matched case-insensitively and in full, not as a substring.
                return filterCustomer_inspection.getCustomer().toLowerCase().equals(GetCustomer().GetCompany().toLowerCase());
            case INSPECTION_CONTRACTOR:
                InspectionContractorFilter filterContractor_inspection = (InspectionContractorFilter) filter;
                return filterContractor_inspection.getContractor().toLowerCase().equals(GetContractor().GetCompany().toLowerCase());
            default:
                // Filter types not handled here are logged and reject the inspection.
                Log().logMissingImplementation("IsFilterOk", filter.getType());
                break;
        }

        return false;
    }

    @Override
    public ArrayList<String> GetXmlProperties()
    {
        // The instance list is the static one, so every inspection compares and exports the same
        // keys.
        return GetStaticXmlProperties();
    }

    public static ArrayList<String> GetStaticXmlProperties()
    {
        // The list order is the order in which Equals_WithReason compares and reports. Keys not
        // listed here, such as the remote id, error, sync flag, deadlines and extended properties,
        // are never compared there.
        ArrayList<String> ret = new ArrayList<String>();

        ret.add("id");
        ret.add("name");
        ret.add("db_version");

        ret.add(Inspection.COL_CODE);
        ret.add(Inspection.COL_SAMPLEINSPECTION);
        ret.add(Inspection.COL_INSPECTION_DATE_START);
        ret.add(Inspection.COL_INSPECTION_DATE_END);
        ret.add(Inspection.COL_NEXT_INSPECTION_DATE);
        ret.add(Inspection.COL_LAST_INSPECTION_DATE);
        ret.add(Inspection.COL_INSPECTOR);
        ret.add(Inspection.COL_REPORT_CUSTOMER);
        ret.add(Inspection.COL_COMPLETED);
        ret.add(Inspection.COL_REINSPECTION_NECESSARY);
        ret.add(Inspection.COL_REPORT_DATE);
        ret.add(Inspection.COL_COMMENT);
        ret.add(Inspection.COL_REPORT_SALUTATION);
        ret.add(Inspection.COL_REPORT_CONTENT);
        ret.add(Inspection.COL_SIGN);
        ret.add(Inspection.COL_SIGN_PHOTO);
        ret.add(Inspection.COL_CUSTOMER_SIGN);
        ret.add(Inspection.COL_CUSTOMER_SIGN_PHOTO);
        ret.add(Inspection.COL_DURATION);

        ret.add(Inspection.COL_REMOTE_MODIFIED_DATE);

        return ret;
    }

    @Override
    public Object Get(String propertyName)
    {
        // The base class answers first; only when it returns null is the key looked up here.
        Object sup = super.Get(propertyName);
        if (sup != null) return sup;

        // A null key is checked only after the base class, so it is still passed to super.Get
        // first.
        if (propertyName == null) return null;

        switch (propertyName)
        {
            case Inspection.COL_CODE:
                return GetCode();
            case Inspection.COL_NAME:
                return GetName();
            case Inspection.COL_SAMPLEINSPECTION:
                return IsSampleInspection();
            case Inspection.COL_REPORT_CUSTOMER:
                return GetReportCustomer();
            case Inspection.COL_INSPECTOR:
                return GetInspector();
            case Inspection.COL_COMPLETED:
                return IsCompleted();
            case Inspection.COL_REINSPECTION_NECESSARY:
                return IsReinspectionNecessary();
            case Inspection.COL_CHANGEDSINCELASTSYNC:
                return HasChangedSinceLastSync();
            case Inspection.COL_COMMENT:
                return GetCommment();
            case Inspection.COL_DURATION:
                return GetDauer();

            case Inspection.COL_SIGN:
                return GetSign();
            case Inspection.COL_SIGN_PHOTO:
                return GetSignPhoto();
            case Inspection.COL_CUSTOMER_SIGN:
                return GetCustomerSign();
            case Inspection.COL_CUSTOMER_SIGN_PHOTO:
                return GetCustomerSignPhoto();

            case Inspection.COL_INSPECTION_DATE_START:
                return GetInspectionDateStart();
            case Inspection.COL_INSPECTION_DATE_END:
                return GetInspectionDateEnd();
            case Inspection.COL_NEXT_INSPECTION_DATE:
                return GetNextInspectionDate();
            case Inspection.COL_LAST_INSPECTION_DATE:
                return GetLastInspectionDate();
            case Inspection.COL_REPORT_DATE:
                return GetReportDate();
            case Inspection.COL_REPORT_SALUTATION:
                return GetReportSalutation();
            case Inspection.COL_REPORT_CONTENT:
                return GetReportContent();

            case Inspection.COL_REMOTE_ID:
                return GetRemoteId();
            case Inspection.COL_REMOTE_MODIFIED_DATE:
                return GetRemoteModifiedDate();
            case Inspection.COL_INSPECTIONPOINTS_DEADLINES:
                return GetDeadlines();
            case Inspection.COL_EXTENDED_PROPERTIES:
                return GetExtendedProperties();
            case Inspection.COL_CONTACTS:
                return GetContacts();
            case Inspection.COL_ERROR:
                return GetError();
            // Returns the raw field, which may be null, rather than the copy from GetExtraFields.
            case "extrafields":
                return _extraFieldIds;
            default:
            {
                // Unknown keys fall back to the extended properties map by raw name; a key found
                // nowhere is logged and gives null.
                if (HasExtendedProperty_Raw(propertyName))
                {
                    return GetExtendedProperty_Raw(propertyName);
                }

                Log().logWarn("Get failed: " + propertyName);
                break;
            }
        }

        return null;
    }

    @Override
    public void Set(String propertyName, Object propertyValue)
    {
        // The base class always sees the value first; the switch below then handles this class's
        // own keys.
        super.Set(propertyName, propertyValue);

        if (propertyName == null) return;

        switch (propertyName)
        {
            case Inspection.COL_NAME:
                SetName((String) propertyValue);
                break;
            case Inspection.COL_CODE:
                SetCode((String) propertyValue);
                break;
            case Inspection.COL_INSPECTION_DATE_START:
            {
                // Date keys accept null to clear, a Date directly, or text parsed by
                // DateUtils.parseDate. Empty text leaves the current value unchanged.
                if (propertyValue == null)
                {
                    SetInspectionDateStart(null);
                }
                else if (propertyValue instanceof String)
                {
                    String textDate = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(textDate))
                        SetInspectionDateStart(DateUtils.parseDate(textDate));
                }
                else
                {
                    SetInspectionDateStart(((Date) propertyValue));
                }
            }
            break;
            case Inspection.COL_INSPECTION_DATE_END:
            {
                if (propertyValue == null)
                {
                    SetInspectionDateEnd(null);
                }
                else if (propertyValue instanceof String)
                {
                    String textDate = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(textDate))
                        SetInspectionDateEnd(DateUtils.parseDate(textDate));
                }
                else
                {
                    SetInspectionDateEnd(((Date) propertyValue));
                }
            }
            break;
            case Inspection.COL_NEXT_INSPECTION_DATE:
            {
                if (propertyValue == null)
                {
                    SetNextInspectionDate(null);
                }
                else if (propertyValue instanceof String)
                {
                    String textDate = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(textDate))
                        SetNextInspectionDate(DateUtils.parseDate(textDate));
                }
                else
                {
                    SetNextInspectionDate(((Date) propertyValue));
                }
            }
            break;
            case Inspection.COL_LAST_INSPECTION_DATE:
            {
                if (propertyValue == null)
                {
                    SetLastInspectionDate(null);
                }
                else if (propertyValue instanceof String)
                {
                    String textDate = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(textDate))
                        SetLastInspectionDate(DateUtils.parseDate(textDate));
                }
                else
                {
                    SetLastInspectionDate(((Date) propertyValue));
                }
            }
            break;
            case Inspection.COL_INSPECTOR:
                SetInspector((String) propertyValue);
                break;
            case Inspection.COL_REPORT_CUSTOMER:
                SetReportCustomer((String) propertyValue);
                break;

            // Same date handling as the other date keys, written with the null check in the outer
            // branch.
            case Inspection.COL_REMOTE_MODIFIED_DATE:
            {
                if (propertyValue != null)
                {
                    if (propertyValue instanceof String)
                    {
                        String textDate = (String) propertyValue;
                        if (!StringUtils.isNullOrEmpty(textDate))
                            SetRemoteModifiedDate(DateUtils.parseDate(textDate));
                    }
                    else
                    {
                        SetRemoteModifiedDate(((Date) propertyValue));
                    }
                }
                else
                {
                    SetRemoteModifiedDate(null);
                }
            }
            break;

            case Inspection.COL_REPORT_DATE:
            {
                if (propertyValue != null)
                {
                    if (propertyValue instanceof String)
                    {
                        String textDate = (String) propertyValue;
                        if (!StringUtils.isNullOrEmpty(textDate))
                            SetReportDate(DateUtils.parseDate(textDate));
                    }
                    else
                    {
                        SetReportDate(((Date) propertyValue));
                    }
                }
                else
                {
                    SetReportDate(null);
                }
            }
            break;
            case Inspection.COL_COMMENT:
                SetComment((String) propertyValue);
                break;
            case Inspection.COL_COMPLETED:
            {
                // Boolean keys accept a Boolean or text read by Boolean.parseBoolean, so "true" in
                // any case gives true and any other non-empty text gives false; empty text leaves
                // the flag as it was.
                if (propertyValue instanceof String)
                {
                    String text = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(text))
                        SetCompleted(Boolean.parseBoolean(text));
                }
                else
                {
                    SetCompleted(((Boolean) propertyValue));
                }
            }
            break;
            case Inspection.COL_REINSPECTION_NECESSARY:
            {
                if (propertyValue instanceof String)
                {
                    String text = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(text))
                        SetReinspectionNecessary(Boolean.parseBoolean(text));
                }
                else
                {
                    SetReinspectionNecessary(((Boolean) propertyValue));
                }
            }
            break;
            case Inspection.COL_REPORT_SALUTATION:
                SetReportSalutation((String) propertyValue);
                break;
            case Inspection.COL_REPORT_CONTENT:
                SetReportContent((String) propertyValue);
                break;
            case Inspection.COL_DURATION:
                SetDuration((String) propertyValue);
                break;
            case Inspection.COL_CHANGEDSINCELASTSYNC:
            {
                if (propertyValue instanceof String)
                {
                    String text = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(text))
                        SetHasChangedSinceLastSync(Boolean.parseBoolean(text));
                }
                else
                {
                    SetHasChangedSinceLastSync(((Boolean) propertyValue));
                }
            }
            break;
            case Inspection.COL_SAMPLEINSPECTION:
            {
                if (propertyValue instanceof String)
                {
                    String text = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(text))
                        SetIsSampleInspection(Boolean.parseBoolean(text));
                }
                else
                {
                    SetIsSampleInspection(((Boolean) propertyValue));
                }
            }
            break;
            case Inspection.COL_ERROR:
            {
                if (propertyValue == null)
                {
                    SetError(null);
                }
                else
                {
                    SetError((String) propertyValue);
                }
            }
            break;
            case Inspection.COL_REMOTE_ID:
            {
                if (propertyValue == null)
                {
                    SetRemoteId(null);
                }
                else
                {
                    SetRemoteId((String) propertyValue);
                }
            }
            break;

            // Sign keys accept a UUID, or text converted through UuidUtils.fromString; empty text
            // and values of other types change nothing. Going through the setters keeps each sign
            // and sign-photo pair exclusive.
            case Inspection.COL_SIGN:
            {
                if (propertyValue == null)
                {
                    SetSign(null);
                }
                else if (propertyValue instanceof UUID)
                {
                    SetSign(((UUID) propertyValue));
                }
                else if (propertyValue instanceof String)
                {
                    String textUuid = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(textUuid))
                        SetSign(UuidUtils.fromString(textUuid));
                }
            }
            break;
            case Inspection.COL_SIGN_PHOTO:
            {
                if (propertyValue == null)
                {
                    SetSignPhoto(null);
                }
                else if (propertyValue instanceof UUID)
                {
                    SetSignPhoto(((UUID) propertyValue));
                }
                else if (propertyValue instanceof String)
                {
                    String textUuid = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(textUuid))
                        SetSignPhoto(UuidUtils.fromString(textUuid));
                }
            }
            break;
            case Inspection.COL_CUSTOMER_SIGN:
            {
                if (propertyValue == null)
                {
                    SetCustomerSign(null);
                }
                else if (propertyValue instanceof UUID)
                {
                    SetCustomerSign(((UUID) propertyValue));
                }
                else if (propertyValue instanceof String)
                {
                    String textUuid = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(textUuid))
                        SetCustomerSign(UuidUtils.fromString(textUuid));
                }
            }
            break;
            case Inspection.COL_CUSTOMER_SIGN_PHOTO:
            {
                if (propertyValue == null)
                {
                    SetCustomerSignPhoto(null);
                }
                else if (propertyValue instanceof UUID)
                {
                    SetCustomerSignPhoto(((UUID) propertyValue));
                }
                else if (propertyValue instanceof String)
                {
                    String textUuid = (String) propertyValue;
                    if (!StringUtils.isNullOrEmpty(textUuid))
                        SetCustomerSignPhoto(UuidUtils.fromString(textUuid));
                }
            }
            break;

            default:
            {
                // Keys without a case here, including those handled only by the base class, are
                // logged as a warning.
                Log().logWarn("Set failed: " + propertyName + " - " + propertyValue);
                break;
            }
        }
    }

    @Override
    public String GetTitle(Context context)
    {
        // The list title is the name, empty when no name is set.
        return GetName();
    }

    @Override
    public String GetSubtitle(Context context)
    {
        // Built from the customer's company and title joined by " / ". A company "Alpha" with an
        // empty title first gives "Alpha / ", and the trailing separator is then cut, leaving
        // "Alpha".
        String subtitle = "";
        if (!StringUtils.isNullOrEmpty(GetCustomer().GetCompany()))
            subtitle = GetCustomer().GetCompany() + " / ";
        if (!StringUtils.isNullOrEmpty(GetCustomer().GetTitle()))
            subtitle += GetCustomer().GetTitle();

        if (subtitle.endsWith(" / "))
            subtitle = subtitle.substring(0, subtitle.length() - " / ".length());

        return subtitle;
    }

    @Override
    public boolean IsHighlighted()
    {
        return _isHighlighted;
    }

    @Override
    public void SetHighlighted(boolean isHighlighted)
    {
        this._isHighlighted = isHighlighted;
    }

    @Override
    public UUID GetParentId()
    {
        // Inspections are listed with no parent, so null is returned.
        return null;
    }

    @Override
    public int GetViewType()
    {
        return GenericListAdapter.VIEW_TYPE_INSPECTION;
    }

    @Override
    public boolean IsSelectable()
    {
        return true;
    }

    @Override
    public boolean CanBeSelected()
    {
        return true;
    }

    @Override
    public Comparable GetCompareObj_BySortType(SortMode sortType, DatabaseHelper db)
    {
        // Key per sort mode id, returned as text: company names in lower case, codes and names in
        // upper case, and dates through DateFormats.formatDate.
        switch (sortType.getId())
        {
            case 1:
            {
                // Contacts may not be loaded yet, so fetch them from the database
                if (GetCustomer() == null)
                {
                    // A missing customer triggers a reload of this inspection from the database,
                    // copying both its contacts here; SetContact skips any that are null.
                    Inspection reference = db.getInspection(GetId());
                    SetContact(reference.GetCustomer());
                    SetContact(reference.GetContractor());
                }
                // With no customer after the reload, "zzzzzzzzz" is returned, which compares after
                // company names that start with a lowercase letter other than z.
                if (GetCustomer() == null) return "zzzzzzzzz";
                return GetCustomer().GetCompany().toLowerCase();
            }
            case 2:
            {
                // A missing date is replaced by the formatted date of 9999999999999 milliseconds,
                // a point far in the future.
                if (GetInspectionDateStart() == null) return DateFormats.formatDate(new Date(9999999999999L));
                return DateFormats.formatDate(GetInspectionDateStart());
            }
            case 3:
            {
                // Uses the earliest point deadline from the map, or the same far-future date when
                // there is none.
                Date ret = new Date(9999999999999L);
                Date earliestDeadline = GetEarliestDeadline();
                if (earliestDeadline != null) return DateFormats.formatDate(earliestDeadline);
                return DateFormats.formatDate(ret);
            }
            case 4:
            {
                if (GetContractor() == null)
                {
                    Inspection reference = db.getInspection(GetId());
                    SetContact(reference.GetCustomer());
                    SetContact(reference.GetContractor());
                }
                if (GetContractor() == null) return "zzzzzzzzz";
                return GetContractor().GetCompany().toLowerCase();
            }
            case 5:
            {
                return StringUtils.nullToEmpty(GetName()).toUpperCase();
            }
            case 18:
            {
                if (GetReportDate() == null) return DateFormats.formatDate(new Date(9999999999999L));
                return DateFormats.formatDate(GetReportDate());
            }
            case 31:
            {
                if (GetNextInspectionDate() == null) return DateFormats.formatDate(new Date(9999999999999L));
                return DateFormats.formatDate(GetNextInspectionDate());
            }
            case 32:
            {
                if (GetLastInspectionDate() == null) return DateFormats.formatDate(new Date(9999999999999L));
                return DateFormats.formatDate(GetLastInspectionDate());
            }
            // Ids 57 and 58 share the upper-cased code as their key, with "zzzzzzzzz" for an empty
            // code.
            case 57:
            case 58:
            {
                if (StringUtils.isNullOrEmpty(GetCode())) return "zzzzzzzzz";
                return GetCode().toUpperCase();
            }
            default:
            {
                return StringUtils.nullToEmpty(GetName()).toUpperCase();
            }
        }
    }

    @Override
    public Comparable GetSortObj_BySortType(SortMode sortType, DatabaseHelper db)
    {
        // Same sort mode ids as GetCompareObj_BySortType but returns the values used for ordering:
        // Date objects for date modes and composite lowercase strings for text modes.
        switch (sortType.getId())
        {
            case 1:
            {
                // Contacts may not be loaded yet, so fetch them from the database
                if (GetCustomer() == null)
                {
                    Inspection reference = db.getInspection(GetId());
                    SetContact(reference.GetCustomer());
                    SetContact(reference.GetContractor());
                }

                String text = "";
                if (GetCustomer() != null) text = GetCustomer().GetCompany();
                // Company and code are joined with ", " and the code goes through
                // StringUtils.padToLength to 8. An empty or missing company is replaced by
                // "zzzzzzzzz" so such inspections order after those with companies starting a to
                // y.
                if (text.equals("")) return StringUtils.join(", ", new String[]{"zzzzzzzzz", StringUtils.padToLength(GetCode().toLowerCase(), 8)});
                else
                    return StringUtils.join(", ", new String[]{text.toLowerCase(), StringUtils.padToLength(GetCode().toLowerCase(), 8)});
            }
            case 2:
            {
                // A missing date becomes a Date 9999999999999 milliseconds after the epoch, so
                // undated inspections order after every earlier date.
                if (GetInspectionDateStart() == null) return new Date(9999999999999L);
                else return GetInspectionDateStart();
            }
            case 3:
            {
                Date ret = new Date(9999999999999L);

                Date earliestDeadline = GetEarliestDeadline();
                if (earliestDeadline != null) ret = earliestDeadline;

                return ret;
            }
            case 4:
            {
                if (GetContractor() == null)
                {
                    Inspection reference = db.getInspection(GetId());
                    SetContact(reference.GetCustomer());
                    SetContact(reference.GetContractor());
                }
                String text = "";
                if (GetContractor() != null) text = GetContractor().GetCompany();
                if (text.equals("")) return StringUtils.join(", ", new String[]{"zzzzzzzzz", StringUtils.padToLength(GetCode().toLowerCase(), 8)});
                else
                    return StringUtils.join(", ", new String[]{text.toLowerCase(), StringUtils.padToLength(GetCode().toLowerCase(), 8)});
            }
            case 5:
            {
                return GetName().toLowerCase();
            }
            case 18:
            {
                if (GetReportDate() == null) return new Date(9999999999999L);
                return GetReportDate();
            }
            case 31:
            {
                if (GetNextInspectionDate() == null) return new Date(9999999999999L);
                else return GetNextInspectionDate();
            }
            case 32:
            {
                if (GetLastInspectionDate() == null) return new Date(9999999999999L);
                else return GetLastInspectionDate();
            }
            case 57:
            {
                // Code and name joined by " ZZ "; mode 57 pads the code to 8 and an empty code is
                // replaced by "zzzzzzzzz".
                if (StringUtils.isNullOrEmpty(GetCode())) return StringUtils.join(" ZZ ", new String[]{
                        "zzzzzzzzz",
                        GetName().toLowerCase()});
                else
                    return StringUtils.join(" ZZ ", new String[]{StringUtils.padToLength(GetCode().toLowerCase(), 8), GetName().toLowerCase()});
            }
            case 58:
            {
                // Like mode 57 but the code is used without padding.
                if (StringUtils.isNullOrEmpty(GetCode())) return StringUtils.join(" ZZ ", new String[]{
                        "zzzzzzzzz",
                        GetName().toLowerCase()});
                else
                    return StringUtils.join(" ZZ ", new String[]{GetCode().toLowerCase(), GetName().toLowerCase()});
            }
            default:
            {
                // Other ids order by lowercase name, then the code padded to 8.
                return StringUtils.join(", ", new String[]{GetName().toLowerCase(), StringUtils.padToLength(GetCode().toLowerCase(), 8)});
            }
        }
    }

    @Override
    public String GetSeparatorText(SortMode sortType, DatabaseHelper db)
    {
        // Text for list separators, using the same mode ids; missing dates and contacts give an
        // empty string instead of the far-future values used for sorting.
        switch (sortType.getId())
        {
            case 1:
            {
                // Contacts may not be loaded yet, so fetch them from the database
                if (GetCustomer() == null)
                {
                    Inspection reference = db.getInspection(GetId());
                    SetContact(reference.GetCustomer());
                    SetContact(reference.GetContractor());
                }
                // The customer may be loaded lazily here in the same way as for sorting; with
                // none, the separator is empty.
                if (GetCustomer() == null) return "";
                return GetCustomer().GetCompany();
            }
            case 2:
            {
                if (GetInspectionDateStart() == null) return "";
                return DateFormats.formatDate(GetInspectionDateStart());
            }
            case 3:
            {
                Date earliestDeadline = GetEarliestDeadline();
                if (earliestDeadline != null)
                    return DateFormats.formatDate(earliestDeadline);
                else return "";
            }
            case 4:
            {
                if (GetContractor() == null)
                {
                    Inspection reference = db.getInspection(GetId());
                    SetContact(reference.GetCustomer());
                    SetContact(reference.GetContractor());
                }
                if (GetContractor() == null) return "";
                return GetContractor().GetCompany();
            }
            case 5:
            {
                return StringUtils.nullToEmpty(GetName()).toUpperCase();
            }
            case 18:
            {
                if (GetReportDate() == null) return "";
                return DateFormats.formatDate(GetReportDate());
            }
            case 31:
            {
                if (GetNextInspectionDate() == null) return "";
                return DateFormats.formatDate(GetNextInspectionDate());
            }
            case 32:
            {
                if (GetLastInspectionDate() == null) return "";
                return DateFormats.formatDate(GetLastInspectionDate());
            }
            case 57:
            case 58:
            {
                // Both code modes show the upper-cased code, which is empty when no code is set.
                return GetCode().toUpperCase();
            }
            default:
            {
                return StringUtils.nullToEmpty(GetName()).toUpperCase();
            }
        }
    }

    @Override
    public String GetIdBundleKey()
    {
        // Same key as BUNDLE_KEY_ID, shared with the unique variant below.
        return Inspection.BUNDLE_KEY_ID;
    }

    @Override
    public String GetIdBundleKey_Unique()
    {
        return Inspection.BUNDLE_KEY_ID;
    }

    @Override
    public void EncodeInto(Bundle target)
    {
        if (target == null) return;
        // A null bundle is ignored. Only the id is stored, so the receiver must load the
        // inspection again through DecodeFrom.
        target.putParcelable(Inspection.BUNDLE_KEY_ID, new ParcelUuid(GetId()));
    }

    public static Inspection DecodeFrom(Bundle source, DatabaseHelper db)
    {
        // Loads the inspection from the database by the stored id; a bundle without the key gives
        // null.
        if (source.containsKey(Inspection.BUNDLE_KEY_ID))
            return db.getInspection(((ParcelUuid) source.getParcelable(Inspection.BUNDLE_KEY_ID)).getUuid());

        return null;
    }

    @Override
    public Object GetObject()
    {
        // Returns the inspection itself as the object behind its list item.
        return this;
    }

}
