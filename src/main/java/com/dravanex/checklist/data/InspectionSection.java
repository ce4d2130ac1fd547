/*
 * Represents one section of an inspection list, stored in the table "inspectionsections". It
 * points to its parent InspectionList and owns a collection of InspectionPoints that is loaded
 * eagerly and sorted by order id. Get and Set provide string-keyed access for serialization, and
 * EncodeInto and DecodeFrom pass the section between screens as an id in a Bundle. Duplicate
 * copies the section and its points through the assessment database, while DuplicateRaw builds the
 * copies only in memory as an ObjectListSet. Each time a parent is assigned, the order id is set
 * to the parent's largest order id plus one, which places the section after its siblings.
 */
package com.dravanex.checklist.data;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;

import app.storage.dao.InspectionSectionDaoImpl;
import app.dialogs.Item;
import app.dialogs.ItemGroup;
import app.dialogs.OrderableItem;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.IBundleEncoder;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.data.helper.ObjectListSet;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileTransactionHelper;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.ObjectUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/** Higher Level Db Object */
@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "inspectionsections", daoClass = InspectionSectionDaoImpl.class)
public class InspectionSection extends DbObject implements ISettable, IBundleEncoder, ISerializable, Item, OrderableItem, ItemGroup
{
    /**
     * The column names double as the keys for Get, Set and GetXmlProperties.
     */
    public final static String COL_TITLE = "title";
    public final static String COL_DESCRIPTION = "description";
    public final static String COL_POINTS_EDITING_ENABLED = "is_inspectionpoint_editing_enabled";
    public final static String COL_INSPECTIONLIST = "inspectionlist_id";
    public final static String COL_INSPECTIONPOINTS = "inspectionpoints";
    public final static String COL_IS_TITLE_EDITABLE = "is_title_editable";
    public final static String COL_IS_DELETABLE = "is_deletable";
    public final static String COL_ORDER_ID = "order_id";
    /**
     * The same key is used by EncodeInto, DecodeFrom, GetIdBundleKey and GetIdBundleKey_Unique, so
     * all four stay in step.
     */
    public static final String BUNDLE_KEY_ID = "inspectionsection_id";

    private static Logger _logger;
    /**
     * With foreignAutoRefresh, loading a section also loads its parent InspectionList from the
     * database.
     */
    @DatabaseField(columnName = COL_INSPECTIONLIST, foreign = true, foreignAutoRefresh = true)
    private InspectionList _inspectionList;
    @DatabaseField(columnName = COL_TITLE)
    private String _title;
    @DatabaseField(columnName = COL_DESCRIPTION)
    private String _description;
    /**
     * These flags are boxed Booleans so that null can mean "not set"; Set stores null when it
     * receives a blank string.
     */
    @DatabaseField(columnName = COL_POINTS_EDITING_ENABLED)
    private Boolean _isInspectionPointsEditingEnabled;
    @DatabaseField(columnName = COL_IS_TITLE_EDITABLE)
    private Boolean _isTitleEditable;
    @DatabaseField(columnName = COL_IS_DELETABLE)
    private Boolean _isDeletable;
    /**
     * Loaded eagerly only one level deep and sorted by order_id, so reading a section fetches its
     * points in display order.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 1, columnName = COL_INSPECTIONPOINTS, orderColumnName = COL_ORDER_ID)
    private Collection<InspectionPoint> _inspectionPoints;
    @DatabaseField(columnName = COL_ORDER_ID)
    private Integer _orderId;
    /**
     * Has no database annotation, so this index lives only in memory and is never persisted.
     */
    private Integer _tempIndex;

    /**
     * Leaves the parent and order id unset, whereas the public constructor assigns both.
     */
    InspectionSection()
    {
    }

    /**
     * Reverses EncodeInto: it returns null when the bundle lacks the id key, and otherwise loads
     * the section by its stored UUID.
     */
    public static InspectionSection DecodeFrom(Bundle arguments, DatabaseHelper dbHelper)
    {
        if (arguments.containsKey(BUNDLE_KEY_ID))
        {
            ParcelUuid idParcelable = arguments.getParcelable(BUNDLE_KEY_ID);
            return dbHelper.getInspectionSectionById(idParcelable.getUuid());
        }

        return null;
    }

    /**
     * The Logger for this class
     */
    protected static Logger Log()
    {
        if (_logger == null)
        {
            _logger = new Logger(InspectionSection.class);
        }
        return _logger;
    }

    /** Add a inspection point to this */
    public void AddInspectionPoint(InspectionPoint point)
    {
        // Creates the collection on first use and adds the point in memory only; nothing is saved
        // here.
        if (_inspectionPoints == null)
        {
            _inspectionPoints = new ArrayList<InspectionPoint>();
        }
        _inspectionPoints.add(point);
    }

    /** Duplicates this inspection section and its sub items */
    public InspectionSection Duplicate(InspectionList newParent, boolean keepUuids, boolean commitToDb, Configurable progress) throws Exception
    {
        // Records whether auto-commit was on before any work starts, so the catch block below can
        // choose between rethrowing and logging.
        boolean autoCommitState = BaseActivity.getInstance().getAssessmentDb().isAllAutoCommit();
        try
        {
            // The constructor gives the copy a provisional order id of the parent's largest plus
            // one, and SetOrderId below replaces it with the source's value; keepUuids is only
            // forwarded to the points.
            InspectionSection copy = new InspectionSection(newParent);
            copy.SetTitle(GetTitle());
            copy.SetDescription(GetDescription());
            copy.SetIsInspectionPointEditingEnabled(IsInspectionPointEditingEnabled());
            copy.SetIsDeletable(IsDeletable());
            copy.SetIsTitleEditable(IsTitleEditable());
            copy.SetOrderId(GetOrderId());
            copy.SetDbVersion(GetDbVersion());

            // The copy is saved before its points are duplicated, so each point copy is created
            // under a section that already exists.
            BaseActivity.getInstance().getAssessmentDb().saveInspectionSection(copy, commitToDb);

            for (InspectionPoint point : GetInspectionPoints())
            {
                point.Duplicate(copy, keepUuids, commitToDb, progress);
                // Cancellation is checked after each point; the method then returns null, and the
                // points copied so far are not removed here.
                if (FileTransactionHelper.isCancelled(progress))
                {
                    return null;
                }
            }

            return copy;
        }
        catch (Exception e)
        {
            // When auto-commit was off, the exception is rethrown so the caller's transaction can
            // handle it; otherwise it is logged with a toast and null is returned.
            if (!autoCommitState)
            {
                throw e;
            }
            Log().logDbExceptionWithToast("Duplicate InspectionSection", e, this);
        }

        return null;
    }

    /**
     * Duplicates the whole InspectionSection as a RawData Object
     **/
    public ObjectListSet DuplicateRaw(InspectionList newParent, boolean keepUuids, boolean commitToDb, Configurable progress, float progressValue, float progressIncrement) throws Exception
    {
        ObjectListSet objectListSet = new ObjectListSet();

        InspectionSection copy = new InspectionSection(newParent);
        // The raw copy always gets a new random id, whatever the value of keepUuids.
        copy.SetId(UUID.randomUUID());

        copy.SetTitle(GetTitle());
        copy.SetDescription(GetDescription());
        copy.SetIsInspectionPointEditingEnabled(IsInspectionPointEditingEnabled());
        copy.SetIsDeletable(IsDeletable());
        copy.SetIsTitleEditable(IsTitleEditable());
        copy.SetOrderId(GetOrderId());
        copy.SetDbVersion(GetDbVersion());

        for (InspectionPoint point : GetInspectionPoints())
        {
            // Collects the raw copies produced for each point into this section's result set.
            objectListSet.AddAll(point.DuplicateRaw(copy, keepUuids, commitToDb, progress));
            if (FileTransactionHelper.isCancelled(progress))
            {
                return null;
            }
        }

        // The copy joins the new parent only after all points have been copied, so a cancelled run
        // leaves the parent unchanged.
        newParent.AddInspectionSection(copy);
        objectListSet.InspectionSections.add(copy);

        // Only the limit moves forward here; for example, 40 plus 2.5 sets the limit to 42. The
        // updated value does not reach the caller, because the float is passed by value.
        if (progress != null && progressValue > 0 && progressIncrement > 0)
        {
            progressValue = progressValue + progressIncrement;
            progress.setLimit((int) (progressValue));
        }
        return objectListSet;
    }

    /**
     * @return null if equal, otherwise the reason why not
     */
    public String Equals_WithReason(Object other, boolean ignoreUuid)
    {
        if (other == null)
        {
            return "OtherObj is NULL";
        }

        if (!(other instanceof InspectionSection))
        {
            return "OtherObj is not a InspectionSection";
        }

        InspectionSection otherObj = (InspectionSection) other;

        // Each serialized property is compared through Get; order id and parent are not in that
        // list, so neither affects equality.
        for (String field : this.GetXmlProperties())
        {
            Object thisMember = this.Get(field);
            Object otherMember = otherObj.Get(field);

            // ignoreUuid skips only the "id" property; the points still apply the same flag during
            // their own comparison.
            if (ignoreUuid && field.equals("id"))
            {
                continue;
            }

            if (!ObjectUtils.deepEquals(thisMember, otherMember))
                return "Equals false for " + field + " - " + thisMember + " - " + otherMember;
        }

        if (this.GetInspectionPoints().size() != otherObj.GetInspectionPoints().size())
        {
            return "GetInspectionPoints.size() doesnt equal!";
        }

        // Each point here needs some matching point in the other section. Matching is not
        // one-to-one, and only the sizes were checked above.
        for (InspectionPoint point : this.GetInspectionPoints())
        {
            boolean foundTheSame = false;
            for (InspectionPoint other_point : otherObj.GetInspectionPoints())
            {
                String reason = point.Equals_WithReason(other_point, ignoreUuid);
                if (reason == null)
                {
                    foundTheSame = true;
                    break;
                }
            }
            if (!foundTheSame)
            {
                return "Didnt found InspectionPoint in other obj " + point;
            }

        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object Get(String field)
    {
        // The superclass answers first. The inspection list key returns the InspectionList object
        // itself, not its id.
        Object val = super.Get(field);
        if (val != null)
        {
            return val;
        }

        if (field == null)
        {
            return null;
        }

        switch(field)
        {
            case COL_TITLE:
                return GetTitle();
            case COL_DESCRIPTION:
                return GetDescription();
            case COL_POINTS_EDITING_ENABLED:
                return IsInspectionPointEditingEnabled();
            case COL_IS_TITLE_EDITABLE:
                return IsTitleEditable();
            case COL_IS_DELETABLE:
                return IsDeletable();
            case COL_ORDER_ID:
                return GetOrderId();
            case COL_INSPECTIONLIST:
                return GetInspectionList();
        }
        return null;
    }

    /** Get description */
    public String GetDescription()
    {
        // A null description is returned as "", so a stored null and an empty string compare as
        // equal.
        return _description == null ? "" : _description;
    }

    /** Get inspectionList */
    public InspectionList GetInspectionList()
    {
        return _inspectionList;
    }

    /** Get inspectionPoints */
    public List<InspectionPoint> GetInspectionPoints()
    {
        // Returns a new list on each call, so adding to or removing from the result does not
        // change the section.
        ArrayList<InspectionPoint> result = new ArrayList<InspectionPoint>();
        if (_inspectionPoints == null)
        {
            _inspectionPoints = new ArrayList<InspectionPoint>();
        }
        result.addAll(_inspectionPoints);
        return result;
    }

    /** @return the largest order id */
    public int GetLargestOrderId()
    {
        // Starts at 0 and skips null order ids; for points with 3, null and 7 the result is 7, and
        // an empty section gives 0, so its first child gets 1.
        int largestV = 0;
        List<OrderableItem> childs = GetOrdables();
        for (OrderableItem point : childs)
        {
            if (point.GetOrderId() != null)
            {
                if (point.GetOrderId() > largestV)
                {
                    largestV = point.GetOrderId();
                }
            }
        }
        return largestV;
    }

    @Override
    public List<OrderableItem> GetOrdables()
    {
        ArrayList<OrderableItem> result = new ArrayList<OrderableItem>();
        result.addAll(GetInspectionPoints());
        return result;
    }

    @Override
    public UUID GetParentId()
    {
        // Reads the id from the parent list, so a parent must be set before this is called.
        return _inspectionList.GetId();
    }

    @Override
    public String GetSubtitle(Context context)
    {
        return "";
    }

    @Override
    public Integer GetOrderId()
    {
        return _orderId;
    }

    @Override
    public Integer GetTempIndex()
    {
        return _tempIndex;
    }

    @Override
    public String GetTitle(Context context)
    {
        return GetTitle();
    }

    /** Get title */
    public String GetTitle()
    {
        return _title == null ? "" : _title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<String> GetXmlProperties()
    {
        // Points, order id and parent are left out; points are compared separately in
        // Equals_WithReason.
        ArrayList<String> result = new ArrayList<String>();
        result.add("id");
        result.add("db_version");
        result.add(COL_TITLE);
        result.add(COL_DESCRIPTION);
        result.add(COL_POINTS_EDITING_ENABLED);
        result.add(COL_IS_TITLE_EDITABLE);
        result.add(COL_IS_DELETABLE);
        return result;
    }

    /**
     * Use this to define if the section is deletable
     * @return null or true or false
     */
    public Boolean IsDeletable()
    {
        return _isDeletable;
    }

    /** @return true if the inspection point editing is enabled */
    public Boolean IsInspectionPointEditingEnabled()
    {
        return _isInspectionPointsEditingEnabled;
    }

    /** @return true if the section title is editable */
    public Boolean IsTitleEditable()
    {
        return _isTitleEditable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void Set(String field, Object val)
    {
        super.Set(field, val);

        if (field == null)
        {
            return;
        }


        // For the three flags below, a blank string clears the value to null, and any other string
        // is parsed with Boolean.parseBoolean.
        switch(field)
        {
            case COL_TITLE:
                SetTitle((String) val);
                break;
            case COL_DESCRIPTION:
                SetDescription((String) val);
                break;
            case COL_POINTS_EDITING_ENABLED:
                if (val instanceof String)
                {
                    String value = (String) val;
                    if (!StringUtils.isBlank(value))
                    {
                        SetIsInspectionPointEditingEnabled(Boolean.parseBoolean(value));
                    }
                    else
                    {
                        SetIsInspectionPointEditingEnabled(null);
                    }
                }
                else
                {
                    SetIsInspectionPointEditingEnabled((Boolean) val);
                }
                break;
            case COL_IS_TITLE_EDITABLE:
                if (val instanceof String)
                {
                    String value = (String) val;
                    if (!StringUtils.isBlank(value))
                    {
                        SetIsTitleEditable(Boolean.parseBoolean(value));
                    }
                    else
                    {
                        SetIsTitleEditable(null);
                    }
                }
                else
                {
                    SetIsTitleEditable((Boolean) val);
                }
                break;
            case COL_IS_DELETABLE:
                if (val instanceof String)
                {
                    String value = (String) val;
                    if (!StringUtils.isBlank(value))
                    {
                        SetIsDeletable(Boolean.parseBoolean(value));
                    }
                    else
                    {
                        SetIsDeletable(null);
                    }
                }
                else
                {
                    SetIsDeletable((Boolean) val);
                }
                break;
            case COL_INSPECTIONLIST:
                // A string is treated as the parent's UUID and loaded from the assessment
                // database. Any failure is printed, and the parent and order id stay as they were.
                if (val instanceof String)
                {
                    try
                    {
                        UUID uuid = UuidUtils.parseUuid((String) val);
                        SetParent(BaseActivity.getInstance().getAssessmentDb().getInspectionListById(uuid));
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else if (val instanceof InspectionList)
                {
                    SetParent((InspectionList) val);
                }
                break;
        }
    }

    /** Set description */
    public void SetDescription(String desc)
    {
        this._description = desc;
    }

    /** Sets if this is deletable */
    public void SetIsDeletable(Boolean isDeletable)
    {
        this._isDeletable = isDeletable;
    }

    /** Sets if the inspection point editing is enabled */
    public void SetIsInspectionPointEditingEnabled(Boolean isEnabled)
    {
        this._isInspectionPointsEditingEnabled = isEnabled;
    }

    /** Sets if the section title is editable */
    public void SetIsTitleEditable(Boolean isEnabled)
    {
        this._isTitleEditable = isEnabled;
    }

    @Override
    public void SetOrderId(Integer orderId)
    {
        _orderId = orderId;
    }

    /**
     * Set the parent and put this behind its last child
     */
    public void SetParent(InspectionList parent)
    {
        // Replaces any existing order id: if the parent's largest is 4, this section becomes 5. A
        // caller that wants to keep a specific order id must set it after calling this.
        _inspectionList = parent;

        SetOrderId(_inspectionList.GetLargestOrderId() + 1);
    }

    @Override
    public void SetTempIndex(Integer tempId)
    {
        _tempIndex = tempId;
    }

    /** Set title */
    public void SetTitle(String title)
    {
        this._title = title;
    }

    @Override
    public String GetIdBundleKey()
    {
        return BUNDLE_KEY_ID;
    }

    @Override
    public void EncodeInto(Bundle arguments)
    {
        // A null bundle is ignored; otherwise only the id is stored, and DecodeFrom reads it back.
        if (arguments == null)
        {
            return;
        }
        arguments.putParcelable(GetIdBundleKey(), new ParcelUuid(this.GetId()));
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality is the full structural comparison with ids included, so two sections with
        // different ids are never equal.
        return this.Equals_WithReason(other, false) == null;
    }

    @Override
    public String GetIdBundleKey_Unique()
    {
        return BUNDLE_KEY_ID;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "InspectionSection: " + GetTitle() + " - " + GetId() + " - " + GetInspectionPoints().size() + " - OrderId: " + GetOrderId() + " - DbVersion: " + GetDbVersion();
    }

    /**
     * The parent must be non-null, because its largest order id is read here. The section is not
     * added to the parent's collection; DuplicateRaw does that as a separate step.
     */
    public InspectionSection(InspectionList parent)
    {
        _inspectionList = parent;

        SetOrderId(_inspectionList.GetLargestOrderId() + 1);
    }
}
