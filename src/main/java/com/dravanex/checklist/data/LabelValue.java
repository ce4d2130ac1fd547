/*
 * Models a labelled value stored in labelvalues through ORMLite, with label text or a label
 * resource, a value kept as a string, and a value type that defaults to "text". Generic access
 * goes through Get and Set keyed by column names; each asks the DbObject base class first and then
 * handles this class's own columns. GetXmlProperties names those keys in a fixed order.
 * Equals_WithReason walks the keys and reports the first difference as a message, and equals holds
 * exactly when it reports none. Date values are held as epoch-millisecond strings: Set converts an
 * incoming Date, and GetValue_AsDate and GetDateValue_AsString read them back.
 */
package com.dravanex.checklist.data;

import app.checklist.dao.LabelValueDaoImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.DateFormats;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.ObjectUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "labelvalues", daoClass = LabelValueDaoImpl.class)
public class LabelValue extends DbObject implements ISettable, ISerializable
{
    public static final String COL_LABEL = "label";
    @DatabaseField(columnName = LabelValue.COL_LABEL)
    private String _label;

    public static final String COL_LABEL_RES = "label_res";
    @DatabaseField(columnName = LabelValue.COL_LABEL_RES)
    private String _labelRes;

    public static final String COL_FIELD_IDENTIFIER = "field_identifier";
    @DatabaseField(columnName = LabelValue.COL_FIELD_IDENTIFIER)
    private Integer _fieldIdentifier;

    public static final String COL_VALUE = "value";
    @DatabaseField(columnName = COL_VALUE)
    private String _value;

    public static final String COL_VALUE_TYPE = "value_type";
    /**
     * The field initializer covers objects built in Java, and the column default covers rows
     * inserted without the column. Every type other than "date" is treated as plain text by this
     * class.
     */
    @DatabaseField(columnName = COL_VALUE_TYPE, defaultValue = "text")
    private String _valueType = "text";

    public static final String COL_IS_DELETABLE = "is_deletable";
    /**
     * Both flags start true unless the six-argument constructor or a setter changes them.
     */
    @DatabaseField(columnName = COL_IS_DELETABLE)
    private boolean _isDeletable = true;

    public static final String COL_IS_LABELEDITABLE = "is_label_editable";
    @DatabaseField(columnName = COL_IS_LABELEDITABLE)
    private boolean _isLabelEditable = true;

    @Override
    public String GetIdBundleKey_Unique() {
        return "labelvalue_id";
    }

    public LabelValue(){
        super();
    }

    /**
     * Copies every own field plus the db version into a new object, but not the id.
     */
    public LabelValue Duplicate()
    {
        String value = GetValue();
        LabelValue l = new LabelValue(this.GetLabel(), this.GetLabelRes(), value, this.GetFieldIdentifier());
        l.SetDbVersion(this.GetDbVersion());
        l.SetIsDeletable(this.IsDeletable());
        l.SetValueType(this.GetValueType());
        l.SetIsLabelEditable(this.IsLabelEditable());
        return l;
    }

    /**
     * Returns null when equal, otherwise a message naming the first differing property. Properties
     * are checked in GetXmlProperties order, with "id" skipped when exceptId is true. Two objects
     * that differ in both label and value report only label, because label comes first.
     */
    public String Equals_WithReason(Object other, boolean exceptId)
    {
        if(other == null)
            return "Other LabelValue is NULL " + GetId();

        if(!(other instanceof LabelValue))
            return "Other obj is not an LabelValue";

        LabelValue l = (LabelValue) other;

        ArrayList<String> props = GetXmlProperties();
        for(String prop : props)
        {
            Object myProp = Get(prop);
            Object theirProp = l.Get(prop);

            // Get has already been called for "id" above; only the comparison is skipped.
            if(exceptId && prop.equals("id"))
                continue;

            if(!ObjectUtils.deepEquals(myProp, theirProp))
                return "Equals false for " + prop + " - " + myProp + " - " + theirProp;
        }

        // Parent ids are compared only when ids are compared too; in this class GetParentId
        // returns null on both sides.
        if(!exceptId && !UuidUtils.uuidEquals(this.GetParentId(), l.GetParentId()))
            return "GetParentId doesnt equal! " + GetParentId() + " - " + l.GetParentId();

        return null;
    }

    @Override
    public UUID GetParentId(){
        return null;
    }

    /**
     * Base-class values win: for any key where super.Get gives non-null, that value is returned,
     * so own columns are reached only when it gives null. Boolean flags come back boxed.
     */
    @Override
    public Object Get(String key) {
        Object withinObj = super.Get(key);
        if(withinObj != null)
            return withinObj;

        if(key == null)
            return null;

        if(key.equals(COL_LABEL))
            return this.GetLabel();
        else if(key.equals(COL_VALUE))
            return this.GetValue();
        else if(key.equals(COL_VALUE_TYPE))
            return this.GetValueType();
        else if(key.equals(COL_LABEL_RES))
            return this.GetLabelRes();
        else if(key.equals(COL_FIELD_IDENTIFIER))
            return this.GetFieldIdentifier();
        else if(key.equals(COL_IS_DELETABLE))
            return this.IsDeletable();
        else if(key.equals(COL_IS_LABELEDITABLE))
            return this.IsLabelEditable();
        else
            return null;
    }

    /**
     * For a non-date type, or when formatting throws, returns the raw stored string, so callers
     * always get text back.
     */
    public String GetDateValue_AsString(){
        if(!this.IsDate())
            return this.GetValue();
        else {
            try {
                Date d = GetValue_AsDate();
                return DateFormats.formatDate(d) + " " + DateFormats.formatTime(d);
            }catch (Exception e){
                return this.GetValue();
            }

        }
    }

    public Integer GetFieldIdentifier()
    {
        return _fieldIdentifier;
    }

    public String GetLabel() {
        return _label;
    }

    public String GetLabelRes() {
        return _labelRes;
    }


    public String GetValue() {
        return _value;
    }

    public String GetValueType(){
        return _valueType;
    }

    /**
     * Returns null for non-date types and for text that is not a whole number of milliseconds,
     * such as "abc".
     */
    public Date GetValue_AsDate(){
        if(!IsDate())
            return null;

        try {
            return new Date(Long.parseLong(_value));
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a new list on each call, so callers may change it; the order fixes the order of the
     * Equals_WithReason checks. "id" and "db_version" are not columns of this class and are
     * answered through the base class's Get.
     */
    @Override
    public ArrayList<String> GetXmlProperties() {
        return new ArrayList<String>(Arrays.asList("id", COL_LABEL, "db_version", COL_LABEL_RES, COL_VALUE, COL_VALUE_TYPE, COL_FIELD_IDENTIFIER, COL_IS_DELETABLE, COL_IS_LABELEDITABLE ));
    }

    public boolean IsDate(){
        return StringUtils.areEqualNullSafe(_valueType, "date");
    }

    public boolean IsDeletable()
    {
        return _isDeletable;
    }

    public boolean IsLabelEditable() {return _isLabelEditable;}

    /**
     * The base class sees every key first, then own columns are applied; unknown keys change
     * nothing here. Values for label, value type and label resource must be Strings, or the cast
     * throws ClassCastException.
     */
    @Override
    public void Set(String key, Object value)
    {
        super.Set(key, value);
        if(key == null)
            return;

        if(key.equals(COL_LABEL))
            SetLabel((String) value);
        else if(key.equals(COL_VALUE))
        {
            // A Date becomes its epoch milliseconds only when the value type is already "date", so
            // the value type must be set before the value; otherwise the value must be a String.
            if(GetValueType().equals("date") && value instanceof Date)
                SetValue("" + ((Date) value).getTime());
            else
                SetValue((String) value);
        }
        else if(key.equals(COL_VALUE_TYPE))
            SetValueType((String) value);
        else if(key.equals(COL_LABEL_RES))
        {
            if(value != null)
                SetLabelRes((String) value);
            else
                SetLabelRes(null);
        }else if(key.equals(COL_IS_LABELEDITABLE)) {
            // Flags take either a String, which is true only for "true" in any case, or a Boolean.
            if (value instanceof String)
                SetIsLabelEditable(Boolean.parseBoolean((String) value));
            else
                SetIsLabelEditable((Boolean) value);
        }else if(key.equals(COL_IS_DELETABLE)) {
            if (value instanceof String)
                SetIsDeletable(Boolean.parseBoolean((String) value));
            else
                SetIsDeletable((Boolean) value);
        }
        else if(key.equals(COL_FIELD_IDENTIFIER)){
            // String input goes through IntegerUtils.parseCleanedInt; any other input must be an
            // Integer or null.
            if(value instanceof String)
                SetFieldIdentifier(IntegerUtils.parseCleanedInt((String) value));
            else
                SetFieldIdentifier((Integer) value);
        }
    }

    public void SetFieldIdentifier(Integer fieldIdentifier)
    {
        _fieldIdentifier = fieldIdentifier;
    }

    /**
     * Returns this so the flag setters can be chained.
     */
    public LabelValue SetIsDeletable(boolean isDeletable)
    {
        _isDeletable = isDeletable;
        return this;
    }

    public LabelValue SetIsLabelEditable(boolean isDeletable)
    {
        _isLabelEditable = isDeletable;
        return this;
    }

    public void SetLabel(String label)
    {
        _label = label;
    }

    public void SetLabelRes(String res)
    {
        _labelRes = res;
    }

    public void SetValue(String value)
    {
        _value = value;
    }

    public void SetValueType(String valueType){
        _valueType = valueType;
    }

    /**
     * Runs the full comparison, with id and parent id included.
     */
    @Override
    public boolean equals(Object other){
        return Equals_WithReason(other, false) == null;
    }

    public String toString()
    {
        return "LabelValue " + GetId() + " - Label: " + GetLabel() + " - Value: " + GetValue()+ " - DbVersion: " + GetDbVersion();
    }

    /*
    * Constructors
    * */

    public LabelValue(String label, String labelRes, String value, Integer fieldIdentifier){
        _label = label;
        _labelRes = labelRes;
        _fieldIdentifier = fieldIdentifier;
        _value = value;
    }

    /**
     * Only constructor that sets both flags; the four-argument form leaves them true.
     */
    public LabelValue(String label, String labelRes, String value, Integer fieldIdentifier, boolean isDeletable, boolean isLabelEditable){
        _label = label;
        _labelRes = labelRes;
        _fieldIdentifier = fieldIdentifier;
        _value = value;
        _isDeletable = isDeletable;
        _isLabelEditable = isLabelEditable;
    }
}
