/*
 * Represents one contact (a customer or other party, chosen by a flag) tied to an inspection,
 * persisted by ORMLite with one column per address or phone field. Attached files and extra
 * label-value fields are kept only as UUID collections, each serialized into a single column,
 * while the objects behind them live elsewhere in the assessment database. Get and Set map the
 * COL_ keys to the typed accessors, and GetXmlProperties lists the keys that XML export and
 * Equals_WithReason walk. Duplicate and DuplicateRaw copy a contact with fresh extra fields and
 * attachments for another inspection; only the id crosses a Bundle, and DecodeFrom reloads the row
 * from the database.
 */
package com.dravanex.checklist.data;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;

import app.resources.StringResources;
import app.storage.dao.ContactDaoImpl;
import app.dialogs.Item;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.AppHolder;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ILabelValueHolder;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.ObjectUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The COL_ constants serve as database column names, as keys for Get and Set, and as entries in
 * GetXmlProperties, so renaming one changes the schema, the generic access and the equality check
 * together.
 */
@DatabaseTable(daoClass = ContactDaoImpl.class, tableName = "contacts")
public class Contact extends DbObject implements
        ISettable, Item, IFileAttachmentable, ISerializable,
        ILabelValueHolder, IBundleEncoder {

    public static final String COL_IS_CUSTOMER = "is_customer";
    public static final String COL_COMPANY = "company";
    public static final String COL_BRANCHOFFICE = "branchoffice";
    public static final String COL_DEPARTMENT = "department";
    public static final String COL_NAMEANSPRECHPARTNER = "name_contactperson";
    public static final String COL_STREET = "street";
    public static final String COL_ZIPCODE = "zip_code";
    public static final String COL_CITY = "city";
    public static final String COL_COUNTRY = "country";
    public static final String COL_ADDITION = "addition";
    public static final String COL_PHONE = "phone";
    public static final String COL_FAX = "fax";
    public static final String COL_EMAIL = "email";
    public static final String COL_WEB = "web";
    public static final String COL_TITLE = "title";
    public static final String COL_PHONE_CONTACTPERSON = "phone_contactperson";
    public static final String COL_FAX_CONTACTPERSON = "fax_contactperson";
    public static final String COL_EMAIL_CONTACTPERSON = "email_contactperson";
    public static final String COL_INSPECTION = "inspection_id";
    /**
     * EncodeInto writes the id under this key as a ParcelUuid and DecodeFrom reads it back; both
     * GetIdBundleKey variants return it too.
     */
    public static final String BUNDLE_KEY_ID = "contact_id";
    /**
     * Created on the first call to Log() and reused after that.
     */
    private static Logger _logger;
    /**
     * Set by the two-argument constructor, by SetIsKunde, and by Set with either a Boolean or a
     * "true"/"false" string.
     */
    @DatabaseField(columnName = COL_IS_CUSTOMER)
    private boolean _isCustomer = false;
    @DatabaseField(columnName = COL_COMPANY)
    private String _company;
    @DatabaseField(columnName = COL_BRANCHOFFICE)
    private String _branchOffice;
    @DatabaseField(columnName = COL_DEPARTMENT)
    private String _department;
    @DatabaseField(columnName = COL_NAMEANSPRECHPARTNER)
    private String _nameContactPerson;
    @DatabaseField(columnName = COL_STREET)
    private String _street;
    @DatabaseField(columnName = COL_ZIPCODE)
    private String _zipCode;
    @DatabaseField(columnName = COL_CITY)
    private String _city;
    @DatabaseField(columnName = COL_COUNTRY)
    private String _country;
    @DatabaseField(columnName = COL_ADDITION)
    private String _addition;
    @DatabaseField(columnName = COL_PHONE)
    private String _phone;
    @DatabaseField(columnName = COL_FAX)
    private String _fax;
    @DatabaseField(columnName = COL_EMAIL)
    private String _email;
    @DatabaseField(columnName = COL_WEB)
    private String _web;
    @DatabaseField(columnName = COL_TITLE)
    private String _title;
    /**
     * ORMLite writes the whole list as one serialized value in this column, so changes made
     * through GetFileAttachmentIds reach the database only when the contact row itself is saved.
     */
    @DatabaseField(columnName = "fileattachments", dataType = DataType.SERIALIZABLE)
    private ArrayList<UUID> _fileAttachmentIds;
    /**
     * A LinkedHashSet keeps the order in which fields were added and silently drops a duplicate
     * id.
     */
    @DatabaseField(columnName = "extrafields", dataType = DataType.SERIALIZABLE)
    private LinkedHashSet<UUID> _extraFieldIds;
    @DatabaseField(columnName = COL_PHONE_CONTACTPERSON)
    private String _phoneContactPerson;
    @DatabaseField(columnName = COL_FAX_CONTACTPERSON)
    private String _faxContactPerson;
    @DatabaseField(columnName = COL_EMAIL_CONTACTPERSON)
    private String _emailContactPerson;
    /**
     * Only the inspection's id is stored in inspection_id; foreignAutoRefresh makes ORMLite load
     * the full Inspection whenever a contact is read.
     */
    @DatabaseField(columnName = COL_INSPECTION, foreign = true,
            foreignAutoRefresh = true)
    private Inspection _inspection;
    /**
     * These two lists have no DatabaseField annotation, so they live only in memory; they hold
     * objects built during XML import or duplication until something else processes them.
     */
    private ArrayList<FileAttachment> _tempFromXmlCreatedFileAttachments;
    private ArrayList<LabelValue> _tempFromXmlCreatedLabelValues;

    /**
     * Returns null when the bundle lacks the key; otherwise it unwraps the ParcelUuid and returns
     * whatever the helper finds for that id.
     */
    public static Contact DecodeFrom(Bundle bundle, DatabaseHelper db) {
        if (bundle.containsKey(BUNDLE_KEY_ID)) {
            UUID id = ((ParcelUuid) bundle.getParcelable(BUNDLE_KEY_ID)).getUuid();
            return db.getContactById(id);
        }
        return null;
    }

    public static Logger Log() {
        if (_logger == null) {
            _logger = new Logger(Contact.class);
        }
        return _logger;
    }

    public Contact() {
        // Needed by ORM-Lite
    }

    /**
     * The flag becomes _isCustomer; no id is assigned here, so DuplicateRaw sets one explicitly.
     */
    public Contact(Inspection inspection, boolean isContact) {
        super();
        _inspection = inspection;
        _isCustomer = isContact;
    }

    /**
     * All seventeen string fields go through their getters, so a null field counts as blank, as
     * does anything StringUtils.isBlank accepts; the customer flag, the inspection and the file
     * attachments play no part.
     */
    public boolean IsEmpty_WithoutExtraFields() {
        if (!StringUtils.isBlank(GetCompany())) return false;
        if (!StringUtils.isBlank(GetTitle())) return false;
        if (!StringUtils.isBlank(GetNameContactPerson())) return false;
        if (!StringUtils.isBlank(GetPhone())) return false;
        if (!StringUtils.isBlank(GetEmail())) return false;
        if (!StringUtils.isBlank(GetStreet())) return false;
        if (!StringUtils.isBlank(GetBranchOffice())) return false;
        if (!StringUtils.isBlank(GetZipCode())) return false;
        if (!StringUtils.isBlank(GetCity())) return false;
        if (!StringUtils.isBlank(GetCountry())) return false;
        if (!StringUtils.isBlank(GetWeb())) return false;
        if (!StringUtils.isBlank(GetDepartment())) return false;
        if (!StringUtils.isBlank(GetAddition())) return false;
        if (!StringUtils.isBlank(GetFax())) return false;
        if (!StringUtils.isBlank(GetFaxContactPerson())) return false;
        if (!StringUtils.isBlank(GetPhoneContactPerson())) return false;
        if (!StringUtils.isBlank(GetEmailContactPerson())) return false;
        return true;
    }

    /**
     * Any extra-field id makes the contact non-empty, even when the label value behind it holds
     * nothing.
     */
    public boolean IsEmpty() {
        if (!IsEmpty_WithoutExtraFields()) return false;
        if (GetExtraFields().size() > 0) return false;
        return true;
    }

    public boolean IsCustomer() {
        return _isCustomer;
    }

    /**
     * Example with divider " / ": company "Alpha", branch blank, department "Sales" gives "Alpha /
     * Sales"; company "Alpha" alone first becomes "Alpha / ", and the trailing divider is cut back
     * to "Alpha".
     */
    public String GetShortTitle(String divider) {
        String shortTitle = "";
        if (!StringUtils.isBlank(GetCompany()))
            shortTitle += GetCompany() + divider;
        if (!StringUtils.isBlank(GetBranchOffice()))
            shortTitle += GetBranchOffice() + divider;
        if (!StringUtils.isBlank(GetDepartment())) shortTitle += GetDepartment();
        // Only a trailing divider needs removing, because the department is appended without one.
        if (shortTitle.endsWith(divider)) shortTitle = shortTitle.substring(0,
                shortTitle.length() - divider.length());
        return shortTitle;
    }

    /**
     * Every string getter maps null to "", so callers and Get never see null for these columns,
     * while the setters store null as given.
     */
    public String GetCompany() {
        return (_company == null ? "" : _company);
    }

    public String GetBranchOffice() {
        return (_branchOffice == null ? "" : _branchOffice);
    }

    public String GetDepartment() {
        return (_department == null ? "" : _department);
    }

    public String GetNameContactPerson() {
        return (_nameContactPerson == null ? "" : _nameContactPerson);
    }

    public String GetStreet() {
        return (_street == null ? "" : _street);
    }

    public String GetZipCode() {
        return (_zipCode == null ? "" : _zipCode);
    }

    public String GetCity() {
        return (_city == null ? "" : _city);
    }

    public String GetCountry() {
        return (_country == null ? "" : _country);
    }

    public String GetAddition() {
        return (_addition == null ? "" : _addition);
    }

    public String GetPhone() {
        return (_phone == null ? "" : _phone);
    }

    public String GetFax() {
        return (_fax == null ? "" : _fax);
    }

    public String GetEmail() {
        return (_email == null ? "" : _email);
    }

    public String GetWeb() {
        return (_web == null ? "" : _web);
    }

    public String GetTitle() {
        return (_title == null ? "" : _title);
    }

    public void SetCompany(String company) {
        _company = company;
    }

    public void SetBranchOffice(String branchOffice) {
        _branchOffice = branchOffice;
    }

    public void SetDepartment(String department) {
        _department = department;
    }

    public void SetNameContactPerson(String nameAnsprechpartner) {
        _nameContactPerson = nameAnsprechpartner;
    }

    public void SetStreet(String street) {
        _street = street;
    }

    public void SetZipCode(String zipCode) {
        _zipCode = zipCode;
    }

    public void SetCity(String city) {
        _city = city;
    }

    public void SetCountry(String country) {
        _country = country;
    }

    public void SetAddition(String addition) {
        _addition = addition;
    }

    public void SetPhone(String phone) {
        _phone = phone;
    }

    public void SetFax(String fax) {
        _fax = fax;
    }

    public void SetEmail(String email) {
        _email = email;
    }

    public void SetWeb(String web) {
        _web = web;
    }

    public void SetTitle(String title) {
        _title = title;
    }

    public void SetIsKunde(boolean isContact) {
        _isCustomer = isContact;
    }

    public String GetPhoneContactPerson() {
        return _phoneContactPerson == null ? "" : _phoneContactPerson;
    }

    public void SetPhoneContactPerson(String phoneContactPerson) {
        _phoneContactPerson = phoneContactPerson;
    }

    public String GetFaxContactPerson() {
        return _faxContactPerson == null ? "" : _faxContactPerson;
    }

    public void SetFaxContactPerson(String faxContactPerson) {
        _faxContactPerson = faxContactPerson;
    }

    public String GetEmailContactPerson() {
        return _emailContactPerson == null ? "" : _emailContactPerson;
    }

    public void SetEmailContactPerson(String emailContactPerson) {
        _emailContactPerson = emailContactPerson;
    }

    /**
     * May be null, for example on a contact made with the no-argument constructor; GetParentId
     * checks for that case.
     */
    public Inspection GetInspection() {
        return _inspection;
    }

    public void SetInspection(Inspection inspection) {
        _inspection = inspection;
    }

    /**
     * The list is created on first use so callers can add to it directly; it returns the live
     * field, not a copy.
     */
    @Override
    public ArrayList<UUID> GetFileAttachmentIds() {
        if (_fileAttachmentIds == null)
            _fileAttachmentIds = new ArrayList<>();
        return _fileAttachmentIds;
    }

    @Override
    public void AddFileAttachment(UUID fileId) {
        GetFileAttachmentIds().add(fileId);
    }

    @Override
    public void AddFileAttachment(int index, UUID fileId) {
        // The index must lie between 0 and the current size, or ArrayList throws
        // IndexOutOfBoundsException.
        GetFileAttachmentIds().add(index, fileId);
    }

    @Override
    public void AddFileAttachment(ArrayList<UUID> imageIds) {
        GetFileAttachmentIds().addAll(imageIds);
    }

    @Override
    public void RemoveFileAttachment(UUID fileId) {
        // Because this is a list, the same id can appear twice; remove(Object) deletes only the
        // first match.
        GetFileAttachmentIds().remove(fileId);
    }

    @Override
    public void ClearFileAttachments() {
        GetFileAttachmentIds().clear();
    }

    @Override
    public void AddFromXmlCreatedFileAttachment(FileAttachment file) {
        // Lazily created like the attachment id list; GetFromXmlCreatedFileAttachments returns
        // this same live list.
        if (_tempFromXmlCreatedFileAttachments == null)
            _tempFromXmlCreatedFileAttachments = new ArrayList<FileAttachment>();
        _tempFromXmlCreatedFileAttachments.add(file);
    }

    @Override
    public ArrayList<FileAttachment> GetFromXmlCreatedFileAttachments() {
        if (_tempFromXmlCreatedFileAttachments == null)
            _tempFromXmlCreatedFileAttachments = new ArrayList<FileAttachment>();
        return _tempFromXmlCreatedFileAttachments;
    }

    public void AddFromXmlCreatedLabelValue(LabelValue lv) {
        if (_tempFromXmlCreatedLabelValues == null)
            _tempFromXmlCreatedLabelValues = new ArrayList<LabelValue>();
        _tempFromXmlCreatedLabelValues.add(lv);
    }

    public ArrayList<LabelValue> GetFromXmlCreatedLabelValues() {
        if (_tempFromXmlCreatedLabelValues == null)
            _tempFromXmlCreatedLabelValues = new ArrayList<LabelValue>();
        return _tempFromXmlCreatedLabelValues;
    }

    /**
     * The base class is asked first, and any non-null result wins, so a key DbObject knows is
     * never looked up here.
     */
    @Override
    public Object Get(String key) {
        Object val = super.Get(key);
        if (val != null)
            return val;

        // A null key would throw in the string switch, so it returns null before reaching it.
        if (key == null)
            return null;

        switch (key) {
            case COL_IS_CUSTOMER:
                // The customer flag comes back as a Boolean; the string keys return "" rather than
                // null through their getters.
                return IsCustomer();
            case COL_COMPANY:
                return GetCompany();
            case COL_BRANCHOFFICE:
                return GetBranchOffice();
            case COL_DEPARTMENT:
                return GetDepartment();
            case COL_NAMEANSPRECHPARTNER:
                return GetNameContactPerson();
            case COL_PHONE_CONTACTPERSON:
                return GetPhoneContactPerson();
            case COL_FAX_CONTACTPERSON:
                return GetFaxContactPerson();
            case COL_EMAIL_CONTACTPERSON:
                return GetEmailContactPerson();
            case COL_STREET:
                return GetStreet();
            case COL_ZIPCODE:
                return GetZipCode();
            case COL_CITY:
                return GetCity();
            case COL_COUNTRY:
                return GetCountry();
            case COL_ADDITION:
                return GetAddition();
            case COL_PHONE:
                return GetPhone();
            case COL_FAX:
                return GetFax();
            case COL_EMAIL:
                return GetEmail();
            case COL_WEB:
                return GetWeb();
            case COL_TITLE:
                return GetTitle();
            case COL_INSPECTION:
                // Returns the Inspection object itself, not its id.
                return GetInspection();
            case "fileattachments":
                return GetFileAttachmentIds();
            case "extrafields":
                // Returns the raw field, which stays null until something creates it, unlike
                // GetExtraFields, which always returns a set.
                return _extraFieldIds;
            default:
                return null;
        }
    }

    @Override
    public void Set(String key, Object val) {
        // DbObject gets every key first; this class then applies the matching setter, and a key it
        // does not know, including "fileattachments" and "extrafields", has no further effect
        // here.
        super.Set(key, val);

        if (key == null)
            return;

        switch (key) {
            case COL_COMPANY:
                // The string cases cast directly, so a non-String value throws ClassCastException,
                // while null is stored and reads back as "".
                SetCompany((String) val);
                break;
            case COL_TITLE:
                SetTitle((String) val);
                break;
            case COL_DEPARTMENT:
                SetDepartment((String) val);
                break;
            case COL_NAMEANSPRECHPARTNER:
                SetNameContactPerson((String) val);
                break;
            case COL_PHONE:
                SetPhone((String) val);
                break;
            case COL_IS_CUSTOMER:
                // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or
                // "1" gives false; a null value reaches the Boolean cast and fails when it is
                // unboxed.
                if (val instanceof String)
                    SetIsKunde(Boolean.parseBoolean((String) val));
                else
                    SetIsKunde((Boolean) val);
                break;
            case COL_EMAIL:
                SetEmail((String) val);
                break;
            case COL_STREET:
                SetStreet((String) val);
                break;
            case COL_INSPECTION:
                // A String is treated as an inspection id and looked up in the assessment
                // database; an Inspection is stored as is, and any other type leaves the field
                // unchanged.
                if (val instanceof String)
                    try {
                        UUID inspId = UuidUtils.parseUuid((String) val);
                        SetInspection(AppHolder.getInstance().getAssessmentDb()
                                .getInspectionById(inspId));
                    } catch (Exception e) {
                        // A bad UUID or a failed lookup is only printed, so the previous
                        // inspection stays in place and the caller gets no error.
                        e.printStackTrace();
                    }

                else if (val instanceof Inspection)
                    SetInspection((Inspection) val);
                break;
            case COL_BRANCHOFFICE:
                SetBranchOffice((String) val);
                break;
            case COL_CITY:
                SetCity((String) val);
                break;
            case COL_ZIPCODE:
                SetZipCode((String) val);
                break;
            case COL_COUNTRY:
                SetCountry((String) val);
                break;
            case COL_WEB:
                SetWeb((String) val);
                break;
            case COL_ADDITION:
                SetAddition((String) val);
                break;
            case COL_FAX:
                SetFax((String) val);
                break;
            case COL_FAX_CONTACTPERSON:
                SetFaxContactPerson((String) val);
                break;
            case COL_EMAIL_CONTACTPERSON:
                SetEmailContactPerson((String) val);
                break;
            case COL_PHONE_CONTACTPERSON:
                SetPhoneContactPerson((String) val);
                break;
        }
    }

    @Override
    public ArrayList<String> GetXmlProperties() {
        // This order sets the XML property order and the order in which Equals_WithReason reports
        // a first difference; the inspection, attachments and extra fields are not in it.
        ArrayList<String> props = new ArrayList<>();
        // "id" and "db_version" have no case in this class's Get switch, so only DbObject.Get can
        // supply their values.
        props.add("id");
        props.add(COL_IS_CUSTOMER);
        props.add("db_version");
        props.add(COL_COMPANY);
        props.add(COL_BRANCHOFFICE);
        props.add(COL_DEPARTMENT);
        props.add(COL_PHONE);
        props.add(COL_FAX);
        props.add(COL_EMAIL);
        props.add(COL_STREET);
        props.add(COL_ADDITION);
        props.add(COL_ZIPCODE);
        props.add(COL_CITY);
        props.add(COL_COUNTRY);
        props.add(COL_WEB);
        props.add(COL_TITLE);
        props.add(COL_NAMEANSPRECHPARTNER);
        props.add(COL_PHONE_CONTACTPERSON);
        props.add(COL_FAX_CONTACTPERSON);
        props.add(COL_EMAIL_CONTACTPERSON);
        return props;
    }

    @Override
    public Set<UUID> GetExtraFields() {
        // Shares the field with GetExtraFieldIds, so both accessors return the same set.
        if (_extraFieldIds == null)
            _extraFieldIds = new LinkedHashSet<>();
        return _extraFieldIds;
    }

    @Override
    public void AddExtraField(UUID labelValueId) {
        GetExtraFields().add(labelValueId);
    }

    public void AddExtraField(LabelValue labelValue) {
        // Uses the label value's current id, so the label value should already have its id when
        // this is called.
        GetExtraFieldIds().add(labelValue.GetId());
    }

    public void RemoveExtraField(UUID labelValueId) {
        GetExtraFieldIds().remove(labelValueId);
    }

    /**
     * Does nothing; with GetStaticFields returning a new empty set and DeleteStaticField returning
     * false, a contact never holds static fields.
     */
    @Override
    public void AddStaticField(UUID labelValueId) {

    }


    @Override
    public String GetIdBundleKey() {
        return BUNDLE_KEY_ID;
    }

    @Override
    public String GetIdBundleKey_Unique() {
        // The unique key is the same as the plain one, so both uses share a bundle key.
        return BUNDLE_KEY_ID;
    }

    @Override
    public Set<UUID> GetStaticFields() {
        return new HashSet<>();
    }

    public LinkedHashSet<UUID> GetExtraFieldIds() {
        if (_extraFieldIds == null)
            _extraFieldIds = new LinkedHashSet<>();
        return _extraFieldIds;
    }

    @Override
    public boolean DeleteStaticField(UUID staticLabelId) {
        return false;
    }

    @Override
    public boolean DeleteExtraField(UUID extraLabelValueId) {
        // Reports whether the id was present; when the set was never created it returns false
        // without creating one.
        if (_extraFieldIds != null)
            return _extraFieldIds.remove(extraLabelValueId);
        return false;
    }

    public void DeleteAllExtraFields() {
        // Sets the field to null instead of clearing it: later accessors create a new empty set,
        // but Get("extrafields") returns null until one of them runs.
        _extraFieldIds = null;
    }

    @Override
    public void EncodeInto(Bundle bundle) {
        if (bundle == null)
            return;
        // Only the id travels in the bundle; the receiver reloads the row through DecodeFrom, so
        // unsaved changes on this instance do not arrive with it.
        bundle.putParcelable(BUNDLE_KEY_ID, new ParcelUuid(GetId()));
    }

    /**
     * Loads each extra label value by id and counts it only if it is neither a date nor marked
     * non-deletable; every id must resolve, because a null result is dereferenced at once.
     */
    public int GetCountDeletableExtraFields(DatabaseHelper dbHelper) {
        int count = 0;
        for (UUID lvId : GetExtraFieldIds()) {
            LabelValue lv = dbHelper.getLabelValueById(lvId);
            // Example: ids for a date field, a locked field and a plain deletable field give a
            // count of 1.
            if (lv.IsDate()) continue;
            if (!lv.IsDeletable()) continue;
            count++;
        }
        return count;
    }

    public int GetCountExtraFields() {
        return GetExtraFieldIds().size();
    }

    /**
     * Builds a copy under newInsp with the same customer flag and db version; the contact itself
     * is not saved here, whatever addToDb says.
     */
    public Contact Duplicate(Inspection newInsp, boolean addToDb,
                             Configurable config) throws Exception {
        Contact newContact = new Contact(newInsp, IsCustomer());
        newContact.SetDbVersion(GetDbVersion());

        // Copying through the getters turns any null field into "" on the copy.
        newContact.SetStreet(GetStreet());
        newContact.SetEmail(GetEmail());
        newContact.SetDepartment(GetDepartment());
        newContact.SetNameContactPerson(GetNameContactPerson());
        newContact.SetCompany(GetCompany());
        newContact.SetTitle(GetTitle());
        newContact.SetPhone(GetPhone());
        newContact.SetPhoneContactPerson(GetPhoneContactPerson());
        newContact.SetFax(GetFax());
        newContact.SetFaxContactPerson(GetFaxContactPerson());

        newContact.SetBranchOffice(GetBranchOffice());
        newContact.SetEmailContactPerson(GetEmailContactPerson());

        newContact.SetZipCode(GetZipCode());
        newContact.SetCity(GetCity());
        newContact.SetCountry(GetCountry());
        newContact.SetWeb(GetWeb());
        newContact.SetAddition(GetAddition());

        // Duplicate extra-fields
        for (UUID extraLvId : GetExtraFields()) {
            LabelValue oldLv = AppHolder.getInstance().getAssessmentDb()
                    .getLabelValueById(extraLvId);
            String contactValue = oldLv.GetValue();
            LabelValue newLv = new LabelValue(oldLv.GetLabel(),
                    oldLv.GetLabelRes(), contactValue,
                    oldLv.GetFieldIdentifier());
            newLv.SetDbVersion(oldLv.GetDbVersion());
            newLv.SetIsDeletable(oldLv.IsDeletable());
            newLv.SetIsLabelEditable(oldLv.IsLabelEditable());
            // With addToDb the new label value is saved before its id is added; without it the
            // label value gets a random id and is kept in the in-memory list for later handling.
            if (addToDb) {
                AppHolder.getInstance().getAssessmentDb()
                        .saveLabelValue(newLv);
                newContact.AddExtraField(newLv.GetId());
            } else {
                newLv.SetId(UUID.randomUUID());
                newContact.AddExtraField(newLv.GetId());
                newContact.AddFromXmlCreatedLabelValue(newLv);
            }
        }

        // Duplicate file attachments
        if (GetFileAttachmentIds().size() > 0) {
            // PhotoHelper.prepareDuplicates receives both contacts and the new inspection; the
            // attachments it returns are saved only when addToDb is set.
            ObjectListSet list = PhotoHelper.prepareDuplicates(this, newContact, config, newInsp);
            for (FileAttachment file : list.FileAttachment)
                if (addToDb)
                    AppHolder.getInstance().getAssessmentDb().saveFileAttachment(file);
        }
        return newContact;
    }

    /**
     * Unlike Duplicate, nothing is written to the database: the new contact, its label values and
     * prepared attachments are collected in the returned ObjectListSet for the caller to persist.
     */
    public ObjectListSet DuplicateRaw(Inspection newInsp, Configurable config)
            throws Exception {
        ObjectListSet list = new ObjectListSet();
        Contact newContact = new Contact(newInsp, IsCustomer());
        // A random id is assigned up front so that other objects prepared in this run can refer to
        // the contact before it is saved.
        newContact.SetId(UUID.randomUUID());
        newContact.SetDbVersion(GetDbVersion());

        newContact.SetStreet(GetStreet());
        newContact.SetEmail(GetEmail());
        newContact.SetDepartment(GetDepartment());
        newContact.SetNameContactPerson(GetNameContactPerson());
        newContact.SetCompany(GetCompany());
        newContact.SetTitle(GetTitle());
        newContact.SetPhone(GetPhone());
        newContact.SetPhoneContactPerson(GetPhoneContactPerson());
        newContact.SetFax(GetFax());
        newContact.SetFaxContactPerson(GetFaxContactPerson());

        newContact.SetBranchOffice(GetBranchOffice());
        newContact.SetEmailContactPerson(GetEmailContactPerson());

        newContact.SetZipCode(GetZipCode());
        newContact.SetCity(GetCity());
        newContact.SetCountry(GetCountry());
        newContact.SetWeb(GetWeb());
        newContact.SetAddition(GetAddition());

        // Duplicate extra-fields
        for (UUID extraLvId : GetExtraFields()) {
            LabelValue oldLv = AppHolder.getInstance().getAssessmentDb()
                    .getLabelValueById(extraLvId);
            String contactValue = oldLv.GetValue();
            LabelValue newLv = new LabelValue(oldLv.GetLabel(),
                    oldLv.GetLabelRes(), contactValue,
                    oldLv.GetFieldIdentifier());
            newLv.SetDbVersion(oldLv.GetDbVersion());
            // Each copied label value gets a random id at once, and that id goes into the
            // contact's extra-field set, its in-memory list and list.LabelValues.
            newLv.SetId(UUID.randomUUID());
            newLv.SetIsDeletable(oldLv.IsDeletable());
            newLv.SetIsLabelEditable(oldLv.IsLabelEditable());
            newContact.AddExtraField(newLv.GetId());
            newContact.AddFromXmlCreatedLabelValue(newLv);

            list.LabelValues.add(newLv);
        }

        // Duplicate file attachments
        if (GetFileAttachmentIds().size() > 0) {
            // AddAll merges whatever PhotoHelper prepared into the same result set.
            list.AddAll(PhotoHelper.prepareDuplicates(this, newContact, config,
                    newInsp));
        }

        // This changes the inspection passed in, which now points to the copy before anything is
        // saved.
        newInsp.SetContact(newContact);
        list.Contacts.add(newContact);
        return list;
    }

    @Override
    public UUID GetParentId() {
        // The parent is the inspection; without one the contact has no parent id.
        if (_inspection != null)
            return _inspection.GetId();
        return null;
    }

    @Override
    public String toString() {
        // Shows the first attachment id, or "NULL" when there are none.
        String photoId = "NULL";
        if (GetFileAttachmentIds().size() > 0)
            photoId = GetFileAttachmentIds().get(0).toString();
        // Reads the raw fields, so a missing company or title prints as "null" instead of the
        // blank the getters would give.
        String str = "Contact - " + GetId() + " - IsCustomer " + _isCustomer + " - " + _company + " - " + _title
                + " - " + "DbVersion: " + GetDbVersion()
                + " -  - " + _nameContactPerson + " - ExtraFields: " + GetExtraFields().size() + " - PhotoId: " + photoId + " - Photos: " + GetFileAttachmentIds().size()
                + " - Inspection: " + GetParentId();
        return str;
    }

    @Override
    public String GetSubtitle(Context context) {
        // Non-blank lines are joined with a marker that is later replaced by newlines; for
        // example, a contact-person name and a phone give "name\nphone", and the trailing marker
        // is cut first so no newline ends the text.
        String subTitle = "";
        if (!StringUtils.isBlank(GetNameContactPerson()))
            subTitle += GetNameContactPerson() + "###BREAK###";
        if (!StringUtils.isBlank(GetStreet()))
            subTitle += GetStreet() + "###BREAK###";
        if (!StringUtils.isBlank(GetPhone()))
            subTitle += GetPhone() + "###BREAK###";
        if (!StringUtils.isBlank(GetEmail()))
            subTitle += GetEmail() + "###BREAK###";
        if (subTitle.endsWith("###BREAK###"))
            subTitle = subTitle.substring(0,
                    subTitle.length() - "###BREAK###".length());
        subTitle = subTitle.replace("###BREAK###", "\n");
        return subTitle;
    }

    @Override
    public Inspection TryGetCorrespondingInspection() {
        return GetInspection();
    }

    @Override
    public boolean equals(Object o) {
        // Uses the strictest comparison, with extra fields and ids both checked; a null reason
        // means the two are equal.
        String reason = Equals_WithReason(o, false, false);
        if (reason == null)
            return true;
        return false;
    }

    /**
     * Returns null when equal, otherwise a message naming the first difference found, checked in
     * GetXmlProperties order and then the extra fields.
     */
    public String Equals_WithReason(Object obj, boolean ignoreExtraFields, boolean ignoreIdsOfObjectsAndLabels) {
        if (obj == null)
            return "Other Contact is NULL " + GetId() + " - IsCustomer: " + this.IsCustomer();

        if (!(obj instanceof Contact))
            return "Other obj is not an Contact";

        final Contact other = (Contact) obj;

        ArrayList<String> props = GetXmlProperties();
        for (String key : props) {
            Object o1 = Get(key);
            Object o2 = other.Get(key);

            boolean ignoreCheck = false;
            // Ignoring ids skips only the "id" key; db_version and every data field are still
            // compared.
            if (ignoreIdsOfObjectsAndLabels && key.equals("id"))
                ignoreCheck = true;

            if (ignoreCheck) continue;

            // Values come from Get on both sides, so a null field on one contact equals "" on the
            // other.
            if (!ObjectUtils.deepEquals(o1, o2))
                return "Equals false for " + key + " - " + o1 + " - " + o2;
        }

        if (!ignoreExtraFields) {
            // Only the number of extra fields is compared here; the label values behind the ids
            // are never loaded.
            if (GetExtraFields().size() != other.GetExtraFields().size())
                return "LabelValueFields.size() doesnt equal!";

            // With ids ignored, two contacts with the same number of extra fields pass this part;
            // for example, a DuplicateRaw copy matches its source when ignoreIdsOfObjectsAndLabels
            // is true, because every other compared field was copied.
            if (!ignoreIdsOfObjectsAndLabels) {
                for (UUID lvId : GetExtraFields()) {
                    boolean found = false;
                    for (UUID otherLvId : other.GetExtraFields()) {
                        if (UuidUtils.uuidEquals(lvId, otherLvId)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        return "Didnt found LabelValue in other obj " + lvId;
                }
            }
        }
        return null;
    }

    @Override
    public String GetTitle(Context context) {
        // Starts from the short title with " / " and appends the inspection name when it is not
        // blank; GetInspection() must not be null here, because its name is read directly.
        String title = GetShortTitle(" / ");
        if (!title.equals("")) {
            if (!StringUtils.isBlank(GetInspection().GetName()))
                title += " - " + context.getResources().getString(StringResources.aus).toLowerCase() + " "
                        + context.getResources().getString(StringResources.pruefung) + ": "
                        + GetInspection().GetName();
        } else {
            // Has no further information
            if (!StringUtils.isBlank(GetInspection().GetName()))
                title += context.getResources().getString(StringResources.aus) + " "
                        + context.getResources().getString(StringResources.pruefung) + ": "
                        + GetInspection().GetName();
        }
        return title;
    }
}
