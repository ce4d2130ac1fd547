/*
 * Records one working period, with start, stop and user, and links it through the "inspection_id"
 * foreign key to an Inspection, which ORMLite loads along with each row. Get and Set map column
 * names to accessors, and Set also accepts date strings and an inspection id given as a string,
 * looking the inspection up in the assessment database. GetXmlProperties lists the keys that are
 * serialized, and Equals_WithReason compares exactly those keys through Get. The inspection is not
 * among them, so it affects neither serialization nor equality. The parent id is the linked
 * inspection's id.
 */
package com.dravanex.checklist.data;

import android.os.Bundle;
import android.os.ParcelUuid;

import app.storage.dao.TimeLogDaoImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.DateUtils;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.ObjectUtils;
import com.dravanex.checklist.helper.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "timelogs", daoClass = TimeLogDaoImpl.class)
public class TimeLog extends DbObject implements ISettable, ISerializable {

    public static final String BUNDLE_KEY_ID = "timelog_id";
    public static final String COL_START = "start";
    public static final String COL_STOP = "stop";
    public static final String COL_USER = "user";
    public static final String COL_INSPECTION = "inspection_id";
    /**
     * Shared by all instances and created on the first call to Log.
     */
    private static Logger _logger;
    @DatabaseField(columnName = COL_START)
    private Date _start;
    @DatabaseField(columnName = COL_STOP)
    private Date _stop;
    @DatabaseField(columnName = COL_USER)
    private String _user;
    /**
     * foreignAutoRefresh makes ORMLite fetch the whole Inspection when it reads a TimeLog; the
     * column itself holds only the inspection's id.
     */
    @DatabaseField(columnName = COL_INSPECTION, foreign = true, foreignAutoRefresh = true)
    private Inspection _inspection;

    /**
     * No-argument constructor that ORMLite needs to build objects from rows.
     */
    public TimeLog() {

    }

    public TimeLog(Inspection inspection) {
        this._inspection = inspection;
    }

    public static Logger Log() {
        if (_logger == null)
            _logger = new Logger(TimeLog.class);
        return _logger;
    }

    @Override
    public Object Get(String key) {
        // Keys handled by the base class win. A null from the base class falls through to this
        // class's columns.
        Object retval = super.Get(key);
        if (retval != null)
            return retval;
        if (key == null)
            return null;

        switch (key) {
            case COL_START:
                return GetStart();
            case COL_STOP:
                return GetStop();
            case COL_USER:
                return GetUser();
            case COL_INSPECTION:
                return GetInspection();
        }
        return null;
    }

    public void EncodeInto(Bundle bundle) {
        if (bundle == null)
            return;
        bundle.putParcelable(BUNDLE_KEY_ID, new ParcelUuid(GetId()));
    }

    public Inspection GetInspection() {
        return _inspection;
    }

    public Date GetStart() {
        return _start;
    }

    public Date GetStop() {
        return _stop;
    }

    public String GetUser() {
        return _user;
    }

    /**
     * Simply returns the linked inspection, which is null when none is set.
     */
    public Inspection TryGetCorrespondingInspection() {
        Inspection retval = null;
        retval = GetInspection();
        return retval;
    }

    public void SetInspection(Inspection inspection) {
        _inspection = inspection;
    }

    public void SetStart(Date start) {
        _start = start;
    }

    public void SetStop(Date stop) {
        _stop = stop;
    }

    public void SetUser(String user) {
        _user = user;
    }

    @Override
    public void Set(String key, Object value) {
        super.Set(key, value);
        if (key == null)
            return;

        switch (key) {
            case COL_START:
                // A date string is parsed with DateUtils.parseDate, and an empty string leaves the
                // value unchanged. A Date is stored as given, and null clears the value.
                if (value != null) {
                    if (value instanceof String) {
                        String date = (String) value;
                        if (!StringUtils.isNullOrEmpty(date))
                            SetStart(DateUtils.parseDate(date));
                    } else
                        SetStart((Date) value);
                } else
                    SetStart(null);
                break;
            case COL_STOP:
                // The same rules as for the start date apply here.
                if (value != null) {
                    if (value instanceof String) {
                        String date = (String) value;
                        if (!StringUtils.isNullOrEmpty(date))
                            SetStop(DateUtils.parseDate(date));
                    } else
                        SetStop((Date) value);
                } else
                    SetStop(null);
                break;
            case COL_USER:

                if (value == null)
                    SetUser(null);
                else
                    SetUser((String) value);
                break;
            case COL_INSPECTION:
                // A string is parsed as a UUID and resolved through the assessment database. On
                // any failure the stack trace is printed and the current inspection is kept. A
                // null value or any other type also leaves the inspection unchanged.
                if (value instanceof String) {
                    try {
                        UUID fk = UuidUtils.parseUuid((String) value);
                        SetInspection(BaseActivity.getInstance().getAssessmentDb().getInspectionById(fk));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (value instanceof Inspection)
                    SetInspection((Inspection) value);
                break;
        }
    }

    @Override
    public ArrayList<String> GetXmlProperties() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("id");
        list.add("db_version");
        list.add(COL_START);
        list.add(COL_STOP);
        list.add(COL_USER);
        return list;
    }

    @Override
    public String toString() {
        return "TimeLog - " + GetId() + " - " + _start + " - " + _stop + " - " + _user + " - " + _inspection + " - DbVersion: " + GetDbVersion();

    }

    @Override
    public boolean equals(Object o) {
        // Two logs are equal when Equals_WithReason finds no difference, with the id included in
        // the comparison.
        return Equals_WithReason(o, false) == null;
    }

    /**
     * Returns null when the objects match, otherwise a message naming the first property that
     * differs and both values. Setting skip_pkid ignores "id", so copies stored under different
     * ids can still match.
     */
    public String Equals_WithReason(Object o, boolean skip_pkid) {
        if (o == null)
            return "Other TimeLog is NULL " + GetId();
        if (!(o instanceof TimeLog))
            return "Other obj is not an TimeLog";

        TimeLog timelog = (TimeLog) o;

        ArrayList<String> props = GetXmlProperties();
        for (String propname : props) {

            Object this_val = this.Get(propname);
            Object other_val = timelog.Get(propname);

            if (!(skip_pkid && propname.equals("id"))) {
                // Each value is read through Get on both objects and compared with
                // ObjectUtils.deepEquals.
                if (!ObjectUtils.deepEquals(this_val, other_val))
                    return "Equals false for " + propname + " - " + this_val + " - " + other_val;
            }
        }

        return null;
    }

    @Override
    public UUID GetParentId() {
        // Null when no inspection is linked.
        UUID retval = null;
        if (_inspection != null)
            retval = _inspection.GetId();
        return retval;
    }

    @Override
    public String GetIdBundleKey_Unique() {
        return BUNDLE_KEY_ID;
    }
}
