/*
 * InspectionPoint is an ORMLite row for one point of an inspection section. It holds text fields,
 * UUID links to an assessment and an assessment list, five hide flags, a deadline, an order id, a
 * serialized list of attachment ids and two sign ids that exclude each other. Get and Set give
 * string-keyed access to those fields, and Set also accepts string forms, which it parses.
 * GetXmlProperties lists the keys that Equals_WithReason compares through Get. Duplicate copies a
 * point into a target section and saves it at once, while DuplicateRaw builds the copy in memory
 * and returns the pending file copies and attachments for the caller. Parcel and Bundle encoding
 * carry only ids, and DecodeFrom reloads the point from the database.
 */
package com.dravanex.checklist.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import app.storage.dao.InspectionPointDaoImpl;
import app.dialogs.SelectableItem;
import app.dialogs.OrderableItem;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.IFileAttachmentable;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.ObjectUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Rows are read and written through InspectionPointDaoImpl rather than a default ORMLite DAO.
 */
@DatabaseTable(tableName = "inspectionpoints", daoClass = InspectionPointDaoImpl.class)
public class InspectionPoint extends DbObject
        implements ISettable, IBundleEncoder, IFileAttachmentable, ISerializable, SelectableItem, Parcelable, OrderableItem {

    /**
     * These strings are the database column names and also the keys that Get, Set and
     * GetXmlProperties switch on, so renaming one changes all three. The attachment list column
     * uses the literal "fileattachments" in every place instead of a constant.
     */
    public static final String COL_MEASURE = "measure";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_ASSESSMENTLIST_ID = "assessmentlist_id";
    public static final String COL_ASSESSMENT_ID = "assessment_id";
    public static final String COL_DEADLINE = "deadline";
    public static final String COL_INSPECTIONSECTION = "inspectionsection_id";
    public static final String COL_TITLE = "title";
    public static final String COL_RESPONSIBLE = "responsible";
    public static final String COL_COMMENT = "comment";
    public static final String COL_ORDER_ID = "order_id";
    /**
     * This is a Bundle key used by EncodeInto and DecodeFrom, not a column name.
     */
    public static final String BUNDLE_KEY_ID = "inspectionpoint_id";
    public static final String COL_TYPE = "type";
    public static final String COL_COMMENT_HIDDEN = "is_comment_hidden";
    public static final String COL_RESPONSIBLE_HIDDEN = "is_responsible_hidden";
    public static final String COL_MEDIA_HIDDEN = "is_media_hidden";
    public static final String COL_MEASURE_HIDDEN = "is_measure_hidden";
    public static final String COL_DEADLINE_HIDDEN = "is_deadline_hidden";
    /**
     * This column holds the id written by SetUnterschrift, and the next one holds the id written
     * by SetUnterschriftDatei.
     */
    public static final String COL_UNTERSCHRIFT = "sign";
    public static final String COL_UNTERSCHRIFT_DATEI = "sign_photo";

    public static final int Type_Sign = 403;

    /**
     * These are values for _type. GetType reports a null type as 0, which equals
     * Type_DefaultShowAll.
     */
    public static final int Type_DefaultShowAll = 0;
    public static final int Type_OnlyAnswerAndPhoto = 1;
    public static final int Type_OnlyAnswerCommentAndPhoto = 2;
    public static final int Type_EditableCommentWithoutAnswerAndTVCameraIcon = 3;
    @DatabaseField(columnName = COL_DESCRIPTION)
    private String _description;
    /**
     * The column is non-null, so the field starts at 0 and GetType never returns null even if
     * SetType(null) is called.
     */
    @DatabaseField(canBeNull = false, columnName = COL_TYPE)
    private Integer _type = 0;
    private ArrayList<FileAttachment> _tempFromXmlCreatedFileAttachments;
    private FileAttachment _tempFromXmlCreatedFileAttachmentSign;
    @DatabaseField(columnName = COL_TITLE)
    private String _title;
    @DatabaseField(columnName = COL_MEASURE)
    private String _measure;
    @DatabaseField(columnName = COL_COMMENT)
    private String _comment;
    @DatabaseField(columnName = COL_RESPONSIBLE)
    private String _responsible;
    @DatabaseField(columnName = COL_ASSESSMENT_ID)
    private UUID _assessmentId;
    /**
     * The column is non-null and writeToParcel calls toString on this value, so every stored or
     * parcelled point needs an assessment list id.
     */
    @DatabaseField(canBeNull = false, columnName = COL_ASSESSMENTLIST_ID)
    private UUID _assessmentListId;
    /**
     * SetUnterschrift and SetUnterschriftDatei each clear the other field when given a non-null
     * id, so at most one of these two is set after either setter runs.
     */
    @DatabaseField(canBeNull = true, columnName = COL_UNTERSCHRIFT)
    private UUID _unterschrift;
    @DatabaseField(canBeNull = true, columnName = COL_UNTERSCHRIFT_DATEI)
    private UUID _unterschriftDatei;
    @DatabaseField(columnName = COL_DEADLINE)
    private Date _deadline;
    /**
     * With foreignAutoRefresh, ORMLite loads the whole section along with the point, so
     * GetInspectionSection returns a filled object after a query.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COL_INSPECTIONSECTION)
    private InspectionSection _inspectionSection;
    @DatabaseField(columnName = COL_ORDER_ID)
    private Integer _orderId;
    /**
     * DataType.SERIALIZABLE stores the list as Java-serialized bytes in one column, so a change to
     * the list is written only when the point itself is saved again.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "fileattachments")
    private ArrayList<UUID> _fileAttachmentIds;
    /**
     * Each hide flag has a column default of false, so rows inserted without the column read back
     * as not hidden.
     */
    @DatabaseField(defaultValue = "false", columnName = COL_COMMENT_HIDDEN)
    private boolean _isCommentHidden;
    @DatabaseField(defaultValue = "false", columnName = COL_RESPONSIBLE_HIDDEN)
    private boolean _isResponsibleHidden;
    @DatabaseField(defaultValue = "false", columnName = COL_DEADLINE_HIDDEN)
    private boolean _isDeadlineHidden;
    @DatabaseField(defaultValue = "false", columnName = COL_MEASURE_HIDDEN)
    private boolean _isMeasureHidden;
    @DatabaseField(defaultValue = "false", columnName = COL_MEDIA_HIDDEN)
    private boolean _isMediaHidden;
    /**
     * This index is only held in memory and is not a column.
     */
    private Integer _tempIndex;
    private static Logger _logger;

    /**
     * The logger is created lazily on first use. The null check is not synchronized.
     */
    protected static Logger Log() {
        if (_logger == null) _logger = new Logger(InspectionPoint.class);
        return _logger;
    }

    public InspectionPoint() {}

    /**
     * The new point is placed after the last one in the section. For example, if the section's
     * largest order id is 4, this point gets 5. The section must not be null because it is
     * dereferenced at once.
     */
    public InspectionPoint(InspectionSection inspectionSection, UUID assessmentListId) {
        _assessmentListId = assessmentListId;
        _inspectionSection = inspectionSection;
        SetOrderId(_inspectionSection.GetLargestOrderId() + 1);
    }

    public InspectionSection GetInspectionSection() {
        return _inspectionSection;
    }

    public Date GetDeadline() {
        return _deadline;
    }

    public void SetDeadline(final Date deadline) {
        _deadline = deadline;
    }

    public String GetMeasure() {
        // Like the other text getters, this maps null to an empty string, so Get and
        // Equals_WithReason treat null and "" as the same value.
        return _measure == null ? "" : _measure;
    }

    public void SetMeasure(final String measure) {
        _measure = measure;
    }

    public String GetDescription() {
        return _description == null ? "" : _description;
    }

    public void SetDescription(final String description) {
        _description = description;
    }

    public UUID GetAssessmentListId() {
        return _assessmentListId;
    }

    public void SetAssessmentListId(final UUID assessmentListId) {
        _assessmentListId = assessmentListId;
    }

    public UUID GetAssessmentId() {
        return _assessmentId;
    }

    public void SetAssessmentId(final UUID assessmentId) {
        _assessmentId = assessmentId;
    }

    @Override
    public Object Get(final String key) {
        // Keys that the base class answers with a non-null value never reach the switch below. A
        // key that super.Get returns as null falls through to this class's own cases.
        final Object baseGet = super.Get(key);
        if (baseGet != null) return baseGet;

        if (key == null) return null;
        switch (key) {
            case COL_TITLE: {
                return GetTitle();
            }
            case COL_DESCRIPTION: {
                return GetDescription();
            }
            case COL_MEASURE: {
                return GetMeasure();
            }
            case COL_COMMENT: {
                return GetComment();
            }
            case COL_TYPE: {
                // GetType returns 0 instead of null, so a missing type compares equal to an
                // explicit 0.
                return GetType();
            }
            case COL_RESPONSIBLE: {
                return GetResponsible();
            }
            case COL_DEADLINE: {
                return GetDeadline();
            }
            case COL_ASSESSMENT_ID: {
                return GetAssessmentId();
            }
            case COL_ASSESSMENTLIST_ID: {
                return GetAssessmentListId();
            }
            case COL_ORDER_ID: {
                return GetOrderId();
            }
            case "fileattachments": {
                return GetFileAttachmentIds();
            }
            case COL_INSPECTIONSECTION: {
                return GetInspectionSection();
            }
            case COL_COMMENT_HIDDEN: {
                return IsCommentHidden();
            }
            case COL_DEADLINE_HIDDEN: {
                return IsDeadlineHidden();
            }
            case COL_MEDIA_HIDDEN: {
                return IsMediaHidden();
            }
            case COL_MEASURE_HIDDEN: {
                return IsMeasureHidden();
            }
            case COL_RESPONSIBLE_HIDDEN: {
                return IsResponsibleHidden();
            }
            case COL_UNTERSCHRIFT: {
                return GetUnterschrift();
            }
            case COL_UNTERSCHRIFT_DATEI: {
                return GetUnterschriftDatei();
            }
        }

        // Unknown keys, including "id" and "db_version" when the base class returns null for them,
        // end up here as null.
        return null;
    }

    /**
     * Returns null when the two points match and otherwise a message naming the first property
     * that differs. The order of properties comes from GetXmlProperties.
     */
    public String Equals_WithReason(final Object other, final boolean ignoreIdColumn) {
        if (other == null) return "OtherObj is NULL";
        if (!(other instanceof InspectionPoint)) return "OtherObj is not a InspectionSection";

        final InspectionPoint otherObj = (InspectionPoint) other;

        // Only the keys from GetXmlProperties are compared, so the parent section, the order id
        // and the attachment id list never affect equality.
        final ArrayList<String> propertiesToCompare = GetXmlProperties();
        for (final String propertyToCompare : propertiesToCompare) {
            final Object propThis = Get(propertyToCompare),
                    propOther = otherObj.Get(propertyToCompare);
            // With ignoreIdColumn true, "id" is skipped and the assessment and list ids fall
            // through to the full deepEquals check. With it false, those two ids are only checked
            // for being present on one side and absent on the other, so two different non-null ids
            // pass.
            if (ignoreIdColumn && propertyToCompare.equals("id")) {
                // Überspringen
            } else if (!ignoreIdColumn && propertyToCompare.equals(COL_ASSESSMENT_ID)) {
                if (GetAssessmentId() != null && otherObj.GetAssessmentId() == null) {
                    return "First obj has set an AssessmentId! Second not! " + GetAssessmentId();
                } else if (GetAssessmentId() == null && otherObj.GetAssessmentId() != null) {
                    return "Second obj has set an AssessmentId! First not! " + otherObj.GetAssessmentId();
                }
            } else if (!ignoreIdColumn && propertyToCompare.equals(COL_ASSESSMENTLIST_ID)) {
                if (GetAssessmentListId() != null && otherObj.GetAssessmentListId() == null) {
                    return "First obj has set an AssessmentListId! Second not! "
                            + GetAssessmentListId();
                } else if (GetAssessmentListId() == null && otherObj.GetAssessmentListId() != null) {
                    return "Second obj has set an AssessmentListId! First not! "
                            + otherObj.GetAssessmentListId();
                }
            } else {
                // deepEquals is used so that values such as Dates and UUIDs compare by content and
                // not by reference.
                if (ObjectUtils.deepEquals(propThis, propOther)) {
                    // OK
                } else {
                    return "Equals false for " + propertyToCompare + " - " + propThis + " - "
                            + propOther;
                }
            }
        }

        return null;
    }

    @Override
    public void Set(final String key, final Object value) {
        // The base class gets the pair first, and then the switch below applies this class's keys
        // as well.
        super.Set(key, value);

        if (key == null) return;
        switch (key) {
            case COL_TITLE: {
                SetTitle((String) value);
                break;
            }
            case COL_DESCRIPTION: {
                SetDescription((String) value);
                break;
            }
            case COL_MEASURE: {
                SetMeasure((String) value);
                break;
            }
            // A string is parsed as a UUID and the section is looked up in the assessment
            // database. A parse or lookup exception is printed and swallowed, which leaves the
            // parent unchanged. In both branches SetParent also moves the point to the end of the
            // section's order.
            case COL_INSPECTIONSECTION: {
                if (value instanceof String) {
                    try {
                        final UUID result = UuidUtils.parseUuid((String) value);
                        SetParent(BaseActivity.getInstance().getAssessmentDb().getInspectionSectionById(result));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (value instanceof InspectionSection) {
                    SetParent((InspectionSection) value);
                }
                break;
            }
            case COL_COMMENT: {
                SetComment((String) value);
                break;
            }
            case COL_RESPONSIBLE: {
                SetResponsible((String) value);
                break;
            }
            case COL_DEADLINE: {
                // A string deadline is read as epoch milliseconds, so "86400000" becomes one day
                // after the epoch. A blank string leaves the current deadline untouched, while
                // null clears it.
                if (value == null) {
                    SetDeadline(null);
                } else if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetDeadline(new Date(Long.parseLong(valueStr)));
                } else {
                    SetDeadline((Date) value);
                }
                break;
            }
            case COL_ASSESSMENT_ID: {
                // A blank string is ignored here and does not clear the id. Only a non-string
                // value, including null, is passed through to the setter.
                if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetAssessmentId(UuidUtils.parseUuid(valueStr));
                } else {
                    this.SetAssessmentId((UUID) value);
                }
                break;
            }
            case COL_ASSESSMENTLIST_ID: {
                if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetAssessmentListId(UuidUtils.parseUuid(valueStr));

                } else {
                    this.SetAssessmentListId((UUID) value);
                }
                break;
            }
            case COL_TYPE: {
                // The boolean and integer keys follow the same rule: a blank string keeps the old
                // value, a non-blank string is parsed, and any other object is cast.
                if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetType(IntegerUtils.parseCleanedInt(valueStr));
                } else SetType((Integer) value);
                break;
            }
            case COL_COMMENT_HIDDEN: {
                if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetIsCommentHidden(Boolean.parseBoolean(valueStr));
                } else SetIsCommentHidden((Boolean) value);
                break;
            }
            case COL_RESPONSIBLE_HIDDEN: {
                if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetIsResponsibleHidden(Boolean.parseBoolean(valueStr));
                } else SetIsResponsibleHidden((Boolean) value);
                break;
            }
            case COL_MEDIA_HIDDEN: {
                if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetIsMediaHidden(Boolean.parseBoolean(valueStr));
                } else SetIsMediaHidden((Boolean) value);
                break;
            }
            case COL_DEADLINE_HIDDEN: {
                if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetIsDeadlineHidden(Boolean.parseBoolean(valueStr));
                } else SetIsDeadlineHidden((Boolean) value);
                break;
            }
            case COL_MEASURE_HIDDEN: {
                if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetIsMeasureHidden(Boolean.parseBoolean(valueStr));
                } else SetIsMeasureHidden((Boolean) value);
                break;
            }
            case COL_UNTERSCHRIFT: {
                // Null clears the id. Through the setter, a non-null id also clears the sign file
                // id.
                if (value == null) {
                    SetUnterschrift(null);
                } else if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetUnterschrift(UuidUtils.parseUuid(valueStr));
                } else SetUnterschrift((UUID) value);
                break;
            }
            case COL_UNTERSCHRIFT_DATEI: {
                if (value == null) {
                    SetUnterschriftDatei(null);
                } else if (value instanceof String) {
                    final String valueStr = (String) value;
                    if (!StringUtils.isBlank(valueStr))
                        SetUnterschriftDatei(UuidUtils.parseUuid(valueStr));
                } else SetUnterschriftDatei((UUID) value);
                break;
            }
        }
    }

    @Override
    public ArrayList<String> GetXmlProperties() {
        final ArrayList<String> result = new ArrayList<String>();
        result.add("id");
        result.add(COL_TITLE);
        result.add(COL_DESCRIPTION);
        result.add("db_version");
        result.add(COL_MEASURE);
        result.add(COL_COMMENT);
        result.add(COL_DEADLINE);
        result.add(COL_RESPONSIBLE);
        result.add(COL_ASSESSMENTLIST_ID);
        result.add(COL_ASSESSMENT_ID);
        result.add(COL_TYPE);
        result.add(COL_COMMENT_HIDDEN);
        result.add(COL_DEADLINE_HIDDEN);
        result.add(COL_MEASURE_HIDDEN);
        result.add(COL_MEDIA_HIDDEN);
        result.add(COL_RESPONSIBLE_HIDDEN);
        result.add(COL_UNTERSCHRIFT);
        result.add(COL_UNTERSCHRIFT_DATEI);
        return result;
    }

    /**
     * This always overwrites the order id with the section's largest plus one. A caller that wants
     * to keep a specific order must call SetOrderId afterwards, as Duplicate does.
     */
    public void SetParent(final InspectionSection inspectionSection) {
        _inspectionSection = inspectionSection;
        SetOrderId(_inspectionSection.GetLargestOrderId() + 1);
    }

    @Override
    public String GetTitle(final Context c) {
        // The context is ignored, and the title is the same as GetTitle().
        return GetTitle();
    }

    @Override
    public String GetSubtitle(final Context c) {
        // Points have no subtitle, so this is always empty.
        return "";
    }

    public String GetTitle() {
        return _title == null ? "" : _title;
    }

    public void SetTitle(final String title) {
        _title = title;
    }

    public String GetComment() {
        return _comment == null ? "" : _comment;
    }

    public void SetComment(final String comment) {
        _comment = comment;
    }

    @Override
    public Integer GetOrderId() {
        return _orderId;
    }

    @Override
    public void SetOrderId(final Integer orderId) {
        _orderId = orderId;
    }

    public boolean IsCommentHidden() {
        return _isCommentHidden;
    }

    public void SetIsCommentHidden(final boolean commentHidden) {
        _isCommentHidden = commentHidden;
    }

    public boolean IsResponsibleHidden() {
        return _isResponsibleHidden;
    }

    public void SetIsResponsibleHidden(final boolean responsibleHidden) {
        _isResponsibleHidden = responsibleHidden;
    }

    public boolean IsMeasureHidden() {
        return _isMeasureHidden;
    }

    public void SetIsMeasureHidden(final boolean isMeasureHidden) {
        _isMeasureHidden = isMeasureHidden;
    }

    public boolean IsDeadlineHidden() {
        return _isDeadlineHidden;
    }

    public void SetIsDeadlineHidden(final boolean isDeadlineHidden) {
        _isDeadlineHidden = isDeadlineHidden;
    }

    public boolean IsMediaHidden() {
        return _isMediaHidden;
    }

    public void SetIsMediaHidden(final boolean isMediaHidden) {
        _isMediaHidden = isMediaHidden;
    }

    @Override
    public UUID GetParentId() {
        // Returns null for a point that has no section yet, for example one made with the
        // no-argument constructor before ORMLite fills it.
        if (_inspectionSection != null) return _inspectionSection.GetId();
        return null;
    }

    // Falls über die Liste keine Inspection gefunden wird, werden Punkt, Abschnitt und Liste neu aus der DB geladen
    @Override
    public Inspection TryGetCorrespondingInspection() {
        // The first lookup needs a section with a list attached. The fallback needs this point to
        // be stored under GetId(), because the loaded point, its section and its list are used
        // without null checks.
        Inspection inspection = GetInspectionSection().GetInspectionList().TryGetCorrespondingInspection();
        if (inspection == null) {
            final InspectionPoint point = BaseActivity.getInstance().getAssessmentDb().getInspectionPointById(GetId());
            final InspectionSection section = BaseActivity.getInstance().getAssessmentDb()
                    .getInspectionSectionById(point.GetInspectionSection().GetId());
            inspection = BaseActivity.getInstance().getAssessmentDb()
                    .getInspectionListById(section.GetInspectionList().GetId()).TryGetCorrespondingInspection();
        }
        return inspection;
    }

    @Override
    public Integer GetTempIndex() {
        return _tempIndex;
    }

    @Override
    public void SetTempIndex(final Integer index) {
        _tempIndex = index;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<UUID> GetFileAttachmentIds() {
        // The list is created on first access, so every attachment method below works on a
        // non-null list. The change is only persisted on the next save of the point.
        if (_fileAttachmentIds == null) _fileAttachmentIds = new ArrayList<UUID>();
        return _fileAttachmentIds;
    }

    @Override
    public void AddFileAttachment(ArrayList<UUID> fileAttachmentIds) {
        GetFileAttachmentIds().addAll(fileAttachmentIds);
    }

    @Override
    public void AddFileAttachment(int index, UUID fileAttachmentId) {
        // ArrayList.add with an index throws if the index is greater than the current size.
        GetFileAttachmentIds().add(index, fileAttachmentId);
    }

    @Override
    public void AddFileAttachment(UUID fileAttachmentId) {
        GetFileAttachmentIds().add(fileAttachmentId);
    }

    @Override
    public void RemoveFileAttachment(final UUID id) {
        // Removes only the first entry equal to the id. A duplicate id added twice needs two calls
        // to remove.
        GetFileAttachmentIds().remove(id);
    }

    @Override
    public void ClearFileAttachments() {
        GetFileAttachmentIds().clear();
    }

    @Override
    public void AddFromXmlCreatedFileAttachment(final FileAttachment fileAttachment) {
        if (_tempFromXmlCreatedFileAttachments == null)
            _tempFromXmlCreatedFileAttachments = new ArrayList<FileAttachment>();
        _tempFromXmlCreatedFileAttachments.add(fileAttachment);
    }

    public void AddFromXmlCreatedFileAttachmentSign(final FileAttachment fileAttachment) {
        // Only one sign attachment is held. A second call replaces the first, which happens in
        // Duplicate when both sign files exist.
        _tempFromXmlCreatedFileAttachmentSign = fileAttachment;
    }

    @Override
    public ArrayList<FileAttachment> GetFromXmlCreatedFileAttachments() {
        if (_tempFromXmlCreatedFileAttachments == null)
            _tempFromXmlCreatedFileAttachments = new ArrayList<FileAttachment>();
        return _tempFromXmlCreatedFileAttachments;
    }

    public FileAttachment GetFromXmlCreatedFileAttachmentSign() {
        return _tempFromXmlCreatedFileAttachmentSign;
    }

    public Integer GetType() {
        return _type == null ? Integer.valueOf(0) : _type;
    }

    public void SetType(final Integer type) {
        _type = type;
    }

    public UUID GetUnterschrift() {
        return _unterschrift;
    }

    public void SetUnterschrift(final UUID unterschrift) {
        _unterschrift = unterschrift;
        // Setting a non-null id clears the sign file id. Passing null leaves the other field as it
        // is.
        if (unterschrift != null) _unterschriftDatei = null;
    }

    public UUID GetUnterschriftDatei() {
        return _unterschriftDatei;
    }

    public void SetUnterschriftDatei(final UUID unterschriftDatei) {
        _unterschriftDatei = unterschriftDatei;
        // This mirrors SetUnterschrift: a non-null id here clears the other sign id.
        if (unterschriftDatei != null) _unterschrift = null;
    }

    @Override
    public void EncodeInto(final Bundle bundle) {
        if (bundle == null) return;
        // Only the id goes into the bundle. DecodeFrom uses it to load a fresh copy from the
        // database.
        bundle.putParcelable(GetIdBundleKey(), new ParcelUuid(GetId()));
    }

    @Override
    public String GetIdBundleKey() {
        return BUNDLE_KEY_ID;
    }

    @Override
    public String GetIdBundleKey_Unique() {
        // The unique key is the same as the plain key, so two points put in one bundle overwrite
        // each other.
        return BUNDLE_KEY_ID;
    }

    @Override
    public String toString() {
        // The section is appended through its own toString, so the output also contains the
        // section's text.
        return "InspectionPoint - " + GetId() + " - " + _title + " - DbVersion: " + GetDbVersion()
                + " - " + " - " + _measure + " - " + _comment + " - " + _deadline + " - "
                + GetInspectionSection() + " - Assessment: " + GetAssessmentId()
                + " - AssessmentList: " + GetAssessmentListId() + " - Order: " + GetOrderId();
    }

    @Override
    public boolean equals(final Object other) {
        // Equality uses Equals_WithReason with ids included, so two points with different ids are
        // never equal.
        return Equals_WithReason(other, false) == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only three id strings are written, so a point read back from a parcel has no title,
        // content, flags or section and must be reloaded to be used. Slot 1 stays null when there
        // is no assessment id.
        final String[] data = new String[3];
        data[0] = GetId().toString();
        if (GetAssessmentId() != null)
            data[1] = GetAssessmentId().toString();
        data[2] = GetAssessmentListId().toString();
        dest.writeStringArray(data);
    }

    public static final Parcelable.Creator<InspectionPoint> CREATOR = new Parcelable.Creator<InspectionPoint>() {
        @Override
        public InspectionPoint createFromParcel(final Parcel in) {
            return new InspectionPoint(in);
        }

        @Override
        public InspectionPoint[] newArray(final int size) {
            return new InspectionPoint[size];
        }
    };

    // Konstruktor zum Erzeugen von Parcel Objekt
    private InspectionPoint(final Parcel in) {
        String[] data = new String[3];
        in.readStringArray(data);

        _id = UuidUtils.parseUuid(data[0]);
        // A null in slot 1 means no assessment id was written, and the field stays null.
        if (data[1] != null)
            _assessmentId = UuidUtils.parseUuid(data[1]);
        _assessmentListId = UuidUtils.parseUuid(data[2]);
    }

    public InspectionPoint Duplicate(final InspectionSection targetSection,
                                     final boolean copyContent, final boolean makeOnlyUpdates,
                                     final Configurable c)
            throws Exception {
        // The auto-commit state is read before any work. When auto-commit is off, exceptions are
        // rethrown so an enclosing transaction can fail as a whole. When it is on, the error is
        // logged with a toast and null is returned.
        final boolean autoCommit = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();
        try {
            // The constructor sets the order id to the end of the target section, but the next
            // lines overwrite it with the source's order id and copy its db version.
            final InspectionPoint result =
                    new InspectionPoint(targetSection, GetAssessmentListId());
            result.SetTitle(GetTitle());
            result.SetDescription(GetDescription());
            result.SetOrderId(GetOrderId());
            result.SetDbVersion(GetDbVersion());
            result.SetType(GetType());
            result.SetIsCommentHidden(IsCommentHidden());
            result.SetIsDeadlineHidden(IsDeadlineHidden());
            result.SetIsMeasureHidden(IsMeasureHidden());
            result.SetIsMediaHidden(IsMediaHidden());
            result.SetIsResponsibleHidden(IsResponsibleHidden());

            if (copyContent) {
                result.SetComment(GetComment());
                result.SetDeadline(GetDeadline());
                result.SetMeasure(GetMeasure());
                result.SetAssessmentId(GetAssessmentId());
                result.SetResponsible(GetResponsible());
                // The copy is saved before any photos are duplicated. After
                // PhotoHelper.duplicatePhotos, any attachments left in the result's temporary list
                // are saved, and the point is saved again to store their ids.
                BaseActivity.getInstance().getAssessmentDb().saveInspectionPoint(result, makeOnlyUpdates);

                if (GetFileAttachmentIds().size() > 0) {
                    PhotoHelper.duplicatePhotos(this, result, c, false, true);

                    ArrayList<FileAttachment> createdFileAttachments =
                            result.GetFromXmlCreatedFileAttachments();
                    for (FileAttachment fileAttachment : createdFileAttachments) {
                        BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(fileAttachment);
                    }
                    BaseActivity.getInstance().getAssessmentDb().saveInspectionPoint(result, makeOnlyUpdates);
                }

                // Sign files are copied only when the target list is not a template.
                if (!targetSection.GetInspectionList().IsTemplate()) {
                    // Unterschrift mit übernehmen
                    final File pointSignFile = InspectionFiles.getPointSignFile(this);
                    if (pointSignFile != null && pointSignFile.exists()) {
                        // The same random UUID becomes both the point's sign id and the new
                        // attachment's id, which links the row to the attachment.
                        final UUID id = UUID.randomUUID();
                        result.SetUnterschrift(id);
                        final FileAttachment fileAttachment = FileAttachment.GetFrom(
                                pointSignFile, BaseActivity.getInstance().getAssessmentDb());
                        fileAttachment.SetId(id);

                        result.AddFromXmlCreatedFileAttachmentSign(fileAttachment);

                        final File newPointSignFile = InspectionFiles
                                .getPointSignFile(result);
                        InspectionFiles.copyFile(pointSignFile, newPointSignFile);
                        PhotoHelper.showFile(BaseActivity.getInstance(), newPointSignFile.getPath());
                        BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(fileAttachment);
                    }
                    final File pointSignFileFromFile =
                            InspectionFiles.getPointSignFileFromFile(this);
                    if (pointSignFileFromFile != null && pointSignFileFromFile.exists()) {
                        final UUID id = UUID.randomUUID();
                        // If both sign files exist, this setter clears the sign id set above. The
                        // result then keeps only the sign file id, even though both attachments
                        // are saved.
                        result.SetUnterschriftDatei(id);
                        final FileAttachment fileAttachment = FileAttachment.GetFrom(
                                pointSignFileFromFile, BaseActivity.getInstance().getAssessmentDb());
                        fileAttachment.SetId(id);

                        result.AddFromXmlCreatedFileAttachmentSign(fileAttachment);

                        final File newPointSignFileFromFile = InspectionFiles
                                .getPointSignFileFromFile(result);
                        InspectionFiles.copyFile(pointSignFileFromFile,
                                newPointSignFileFromFile);
                        PhotoHelper.showFile(BaseActivity.getInstance(),
                                newPointSignFileFromFile.getPath());
                        BaseActivity.getInstance().getAssessmentDb().saveFileAttachment(fileAttachment);
                    }
                    // A third save is made only when one of the sign ids was set on the copy.
                    if (result.GetUnterschrift() != null || result.GetUnterschriftDatei() != null)
                        BaseActivity.getInstance().getAssessmentDb().saveInspectionPoint(result, makeOnlyUpdates);
                }
            } else {
                BaseActivity.getInstance().getAssessmentDb().saveInspectionPoint(result, makeOnlyUpdates);
            }

            return result;
        } catch (Exception e) {
            if (!autoCommit) throw e;
            Log().logDbExceptionWithToast("Duplicate InspectionPoint", e, this);
            return null;
        }
    }

    /**
     * Unlike Duplicate, this writes no point to the assessment database and copies no files. It
     * returns the new point, its prepared attachments and file-copy jobs of type
     * COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED in one ObjectListSet for the caller to carry out.
     */
    public ObjectListSet DuplicateRaw(final InspectionSection targetSection,
                                      final boolean copyContent,
                                      final boolean copyInCaseOfChangeAfterInspection,
                                      final Configurable context)
            throws Exception {

        final ObjectListSet result = new ObjectListSet();

        final InspectionPoint resultItem =
                new InspectionPoint(targetSection, GetAssessmentListId());
        // A random id is given at once so that the sign file paths below can be derived from the
        // new point before it is ever saved.
        resultItem.SetId(UUID.randomUUID());
        resultItem.SetTitle(GetTitle());
        resultItem.SetDescription(GetDescription());
        resultItem.SetOrderId(GetOrderId());
        resultItem.SetDbVersion(GetDbVersion());
        resultItem.SetType(GetType());
        resultItem.SetIsCommentHidden(IsCommentHidden());
        resultItem.SetIsDeadlineHidden(IsDeadlineHidden());
        resultItem.SetIsMeasureHidden(IsMeasureHidden());
        resultItem.SetIsMediaHidden(IsMediaHidden());
        resultItem.SetIsResponsibleHidden(IsResponsibleHidden());

        if (copyContent) {
            resultItem.SetComment(GetComment());
            resultItem.SetDeadline(GetDeadline());
            resultItem.SetMeasure(GetMeasure());
            resultItem.SetAssessmentId(GetAssessmentId());
            resultItem.SetResponsible(GetResponsible());

            if (GetFileAttachmentIds().size() > 0) {
                // Photo duplicates are prepared with the inspection that belongs to the target
                // list. Their attachments go both into the returned set and into the new point's
                // temporary list.
                final ObjectListSet tempResult =
                        PhotoHelper.prepareDuplicates(this, resultItem, context,
                                targetSection.GetInspectionList()
                                        .TryGetCorrespondingInspection());
                result.AddAll(tempResult);

                java.util.List<FileAttachment> fileAttachments = tempResult.FileAttachment;
                for (FileAttachment fileAttachment : fileAttachments)
                    resultItem.AddFromXmlCreatedFileAttachment(fileAttachment);
            }

            if (!targetSection.GetInspectionList().IsTemplate()) {
                // Unterschrift mit übernehmen
                final File inspectionPointSignFile = InspectionFiles.getPointSignFile(this);
                // The sign attachment sits in the point's single sign slot and in
                // result.FileAttachment, while the actual file copy is only queued as a
                // KeyValuePair.
                if (inspectionPointSignFile != null && inspectionPointSignFile.exists()) {
                    final UUID attachmentId = UUID.randomUUID();
                    resultItem.SetUnterschrift(attachmentId);
                    final FileAttachment fileAttachment = FileAttachment.GetFrom(
                            inspectionPointSignFile, BaseActivity.getInstance().getAssessmentDb());
                    fileAttachment.SetId(attachmentId);

                    resultItem.AddFromXmlCreatedFileAttachmentSign(fileAttachment);

                    final File newInspectionPointSignFile = InspectionFiles
                            .getPointSignFile(resultItem);
                    result.KeyValuePairs.add(new KeyValuePair(
                            KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, context,
                            inspectionPointSignFile, newInspectionPointSignFile));
                    result.FileAttachment.add(fileAttachment);
                }

                final File inspectionPointSignFromFile =
                        InspectionFiles.getPointSignFileFromFile(this);
                // Again, if both sign files exist, SetUnterschriftDatei clears the sign id set
                // just above, while both attachments and both copy jobs remain in the result.
                if (inspectionPointSignFromFile != null && inspectionPointSignFromFile.exists()) {
                    final UUID attachmentId = UUID.randomUUID();
                    resultItem.SetUnterschriftDatei(attachmentId);
                    final FileAttachment fileAttachment = FileAttachment.GetFrom(
                            inspectionPointSignFromFile, BaseActivity.getInstance().getAssessmentDb());
                    fileAttachment.SetId(attachmentId);

                    resultItem.AddFromXmlCreatedFileAttachmentSign(fileAttachment);

                    final File newInspectionPointSignFromFile = InspectionFiles
                            .getPointSignFileFromFile(resultItem);
                    result.KeyValuePairs.add(new KeyValuePair(
                            KeyValuePair.Type.COPY___FILES_SHOULD_BE_DELETED_IF_ABORTED, context,
                            inspectionPointSignFromFile, newInspectionPointSignFromFile));
                    result.FileAttachment.add(fileAttachment);
                }
            }
        }

        // The new point is passed to the target section in memory and also listed in the result,
        // so the caller sees it through both.
        targetSection.AddInspectionPoint(resultItem);
        result.InspectionPoints.add(resultItem);

        return result;
    }

    public String GetResponsible() {
        // Like the other text getters, a null responsible person is reported as an empty string.
        return _responsible == null ? "" : _responsible;
    }

    public void SetResponsible(String responsible) {
        _responsible = responsible;
    }

    public static InspectionPoint DecodeFrom(final Bundle bundle, DatabaseHelper dbHelper) {
        // The bundle must be non-null. A bundle without the key gives null, and a bundle with the
        // key returns whatever the database holds for that id, which is a new instance and not the
        // one that was encoded.
        if (!bundle.containsKey(BUNDLE_KEY_ID)) return null;
        final UUID id = ((ParcelUuid) bundle.getParcelable(BUNDLE_KEY_ID)).getUuid();

        return dbHelper.getInspectionPointById(id);
    }
}
