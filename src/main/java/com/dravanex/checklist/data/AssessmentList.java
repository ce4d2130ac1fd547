/*
 * Models a stored list of assessment answers tied to a numeric type id, and gives it a title, a
 * subtitle, a copy routine and generic field access by column name. The set of known type ids is
 * built once, when the class is initialized, from the fixed ids plus any ids returned by
 * getSelectedIds; IsUnknownType checks against that set. Duplicate, Get and the XML property list
 * all leave out a type that is not in the set. GetSubtitle relies on GetAssessmentsSorted and on
 * two cached temporary values, so both the sort order and the subtitle text are computed once and
 * then reused.
 */
package com.dravanex.checklist.data;

import android.content.Context;

import app.resources.StringResources;
import app.core.CheckListApp;
import app.storage.dao.AssessmentListDaoImpl;
import app.dialogs.Item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dravanex.checklist.data.helper.ISerializable;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.IntegerUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

@DatabaseTable(tableName = "assessmentlists", daoClass = AssessmentListDaoImpl.class)
public class AssessmentList extends DbObject implements Item, ISerializable, ISettable {

    /**
     * Holds every type id that IsUnknownType accepts; any value not in this list makes the type
     * count as unknown.
     */
    private static ArrayList<Integer> AssessmentListTypes = new ArrayList<>();
    private static int ID_YES_NO_DANGER = 0;
    private static int ID_YES_NO = 1;
    private static int ID_DANGER_NOTOK_OK = 2;
    private static int ID_RED_YELLOW_GREEN = 3;
    private static int ID_DANGER_FIVE_STEPS = 4;
    private static int ID_MATRIX = 5;
    private static int ID_HORIZONTAL_DIAGONAL = 6;
    private static int ID_NONE = 7;
    private static int ID_ONE_TWO_THREE = 8;
    private static int ID_YES_NO_NODANGER = 9;
    private static int ID_RED_GREEN = 10;
    private static int ID_NOTOK_OK_SHORT = 11;
    private static int ID_NOTOK_OK_TOBEREPAIRED_IRRELEVANT_SHORT = 12;
    private static int ID_NOTOK_OK_TOBEREPAIRED_SHORT = 13;
    private static int ID_DONE_NOTDONE = 14;
    private static int ID_OK_NOTOK_OTHER_NOTAPPLICABLE = 15;

    static {
        // The fixed ids are added first, and any ids from the application instance are appended
        // after them, so the custom ids add to the accepted set and never replace it.
        AssessmentListTypes = new ArrayList<>();
        AssessmentListTypes.add (ID_YES_NO_DANGER);
        AssessmentListTypes.add (ID_YES_NO);
        AssessmentListTypes.add (ID_DANGER_NOTOK_OK);
        AssessmentListTypes.add (ID_RED_YELLOW_GREEN);
        AssessmentListTypes.add (ID_DANGER_FIVE_STEPS);
        AssessmentListTypes.add (ID_MATRIX);
        AssessmentListTypes.add (ID_HORIZONTAL_DIAGONAL);
        AssessmentListTypes.add (ID_NONE);
        AssessmentListTypes.add (ID_ONE_TWO_THREE);
        AssessmentListTypes.add (ID_YES_NO_NODANGER);
        AssessmentListTypes.add (ID_RED_GREEN);
        AssessmentListTypes.add (ID_NOTOK_OK_SHORT);
        AssessmentListTypes.add (ID_NOTOK_OK_TOBEREPAIRED_IRRELEVANT_SHORT);
        AssessmentListTypes.add (ID_NOTOK_OK_TOBEREPAIRED_SHORT);
        AssessmentListTypes.add (ID_DONE_NOTDONE);
        AssessmentListTypes.add (ID_OK_NOTOK_OTHER_NOTAPPLICABLE);

        Collection<? extends Integer> customIds = CheckListApp.getInstanceOrFail().getSelectedIds();
        if (customIds != null) {
            AssessmentListTypes.addAll(customIds);
        }
    }

    //region AssessmentType enum
    public enum Type {
        YES_NO_DANGER, YES_NO_NODANGER, YES_NO, DANGER_NOTOK_OK, RED_YELLOW_GREEN, DANGER_FIVE_STEPS, MATRIX, HORIZONTAL_DIAGONAL, NONE, ONE_TWO_THREE, RED_GREEN, NOTOK_OK_SHORT, NOTOK_OK_TOBEREPAIRED_IRRELEVANT_SHORT, NOTOK_OK_TOBEREPAIRED_SHORT, DONE_NOTDONE, OK_NOTOK_OTHER_NOTAPPLICABLE;

        /**
         * Null-safe comparison by numeric id: two nulls are equal, a single null is unequal, and
         * otherwise the GetId values decide.
         */
        public static boolean Equals(Type type1, Type type2) {
            if (type1 == null && type2 == null) return true;
            if (type1 == null && type2 != null) return false;
            if (type1 != null && type2 == null) return false;
            if (type1.GetId() != type2.GetId()) return false;

            return true;
        }

        /**
         * Reverse lookup of GetId by a linear scan over all constants; an id with no matching
         * constant is logged and yields null, as does a null id.
         */
        public static Type GetType(Integer id) {
            if (id == null) return null;

            for (Type type : Type.values()) {
                if (IntegerUtils.valuesEqual(type.GetId(), id)) {
                    return type;
                }
            }

            Log().logShouldNeverHappen("Unknown AssessmentListType for Id", id);
            return null;
        }

        /**
         * Maps each constant to its static id, so ids stay stable even though the declaration
         * order differs from the id order (YES_NO_NODANGER is second here but has id 9).
         */
        public int GetId() {
            switch (this) {
                case YES_NO_DANGER:
                    return ID_YES_NO_DANGER;
                case YES_NO:
                    return ID_YES_NO;
                case DANGER_NOTOK_OK:
                    return ID_DANGER_NOTOK_OK;
                case RED_YELLOW_GREEN:
                    return ID_RED_YELLOW_GREEN;
                case DANGER_FIVE_STEPS:
                    return ID_DANGER_FIVE_STEPS;
                case MATRIX:
                    return ID_MATRIX;
                case HORIZONTAL_DIAGONAL:
                    return ID_HORIZONTAL_DIAGONAL;
                case NONE:
                    return ID_NONE;
                case ONE_TWO_THREE:
                    return ID_ONE_TWO_THREE;
                case YES_NO_NODANGER:
                    return ID_YES_NO_NODANGER;
                case RED_GREEN:
                    return ID_RED_GREEN;
                case NOTOK_OK_SHORT:
                    return ID_NOTOK_OK_SHORT;
                case NOTOK_OK_TOBEREPAIRED_IRRELEVANT_SHORT:
                    return ID_NOTOK_OK_TOBEREPAIRED_IRRELEVANT_SHORT;
                case NOTOK_OK_TOBEREPAIRED_SHORT:
                    return ID_NOTOK_OK_TOBEREPAIRED_SHORT;
                case DONE_NOTDONE:
                    return ID_DONE_NOTDONE;
                case OK_NOTOK_OTHER_NOTAPPLICABLE:
                    return ID_OK_NOTOK_OTHER_NOTAPPLICABLE;
                default:
                    Log().logShouldNeverHappen("Unknown AssessmentListType", this);
                    return 0;
            }
        }

    }
    //endregion AssessmentType enum

    private static Logger _logger;

    /**
     * Creates the logger lazily on first use and reuses it after that.
     */
    private static Logger Log() {
        if (_logger == null) {
            _logger = new Logger(AssessmentList.class);
        }

        return _logger;
    }

    public static final String COL_DESCRIPTION = "description";
    public static final String COL_TYPE = "type";

    @DatabaseField(columnName = COL_DESCRIPTION)
    private String _description;
    @ForeignCollectionField(eager = true, maxEagerLevel = 1)
    private Collection<Assessment> _assessments;
    @DatabaseField(columnName = COL_TYPE)
    private Integer _type;

    /**
     * Cached copy of the assessments in display order, filled by GetAssessmentsSorted.
     */
    private ArrayList<Assessment> _sortedAssessments;

    /**
     * Set from outside through SetTempCountOfCorrespondingInspectionPoints and read only to append
     * the "(Nx)" suffix to the subtitle.
     */
    private int _tempCountOfCorrespondingInspectionPoints;
    /**
     * Caches the joined answer titles without the count suffix, so a changed count still shows
     * while the titles are not rebuilt.
     */
    private String _tempSubtitle;

    /**
     * Adds to the backing collection returned by GetAssessments, which is created empty when it
     * does not exist yet.
     */
    public void AddAssessment(Assessment assessment) {
        Collection<Assessment> assessments = GetAssessments();
        assessments.add(assessment);
    }

    /**
     * The copy gets a new random id; description and db version are carried over, and the type
     * only when it is known. Each assessment is duplicated and re-pointed to the new list, so the
     * copy shares no assessment objects with the original.
     */
    public AssessmentList Duplicate() {
        AssessmentList duplicate = new AssessmentList();
        duplicate.SetId(UUID.randomUUID());
        duplicate.SetDescription(GetDescription());
        duplicate.SetDbVersion(GetDbVersion());

        if (!IsUnknownType()) {
            duplicate.SetType(_type);
        }

        Collection<Assessment> assessments = GetAssessments();
        for (Assessment assessment : assessments) {
            Assessment assessmentDuplicate = assessment.Duplicate();
            assessmentDuplicate.SetAssessmentList(duplicate);
            duplicate.AddAssessment(assessmentDuplicate);
        }

        return duplicate;
    }

    /**
     * Values for id and db_version from the base class take priority; only when the base class
     * returns null are description or a known type checked. Any other field name gives null.
     */
    @Override
    public Object Get(String field) {
        Object baseValue = super.Get(field);
        if (baseValue != null) {
            return baseValue;
        }

        if (field == null) return null;
        if (field.equals(COL_DESCRIPTION)) return GetDescription();
        if (field.equals(COL_TYPE) && !IsUnknownType()) return _type;

        return null;
    }

    public Collection<Assessment> GetAssessments() {
        if (_assessments == null) {
            _assessments = new ArrayList<>();
        }
        return _assessments;
    }

    /**
     * The sorted copy is built only when it is null or empty; once it holds items, later calls
     * return it unchanged. Collections.sort is stable, so entries with equal positions keep their
     * collection order.
     */
    public ArrayList<Assessment> GetAssessmentsSorted() {
        if (_sortedAssessments == null || _sortedAssessments.size() <= 0) {
            _sortedAssessments = new ArrayList<>();
            _sortedAssessments.addAll(GetAssessments());

            // sorted by y position; irrelevant, hint and other answers go last
            Collections.sort(_sortedAssessments, new Comparator<Assessment>() {
                @Override
                public int compare(Assessment first, Assessment second) {
                    // Example: Y positions 2 and 0, plus one entry with a matching title at Y 1.
                    // The matching entry compares as 1000, so the order is 0, 2, then that entry.
                    Integer firstPos = first.GetYPos().intValue();
                    Integer secondPos = second.GetYPos().intValue();
                    Integer lastPos = 1000;

                    if (StringUtils.isEqual(first.GetTitle(), "androidres_listen_antwort_irrelevant")
                            || StringUtils.isEqual(first.GetTitle(), "androidres_listen_antwort_hinweis")
                            || StringUtils.isEqual(first.GetTitle(), "androidres_listen_antwort_sonstiges")) {
                        firstPos = lastPos;
                    }
                    if (StringUtils.isEqual(second.GetTitle(), "androidres_listen_antwort_irrelevant")
                            || StringUtils.isEqual(second.GetTitle(), "androidres_listen_antwort_hinweis")
                            || StringUtils.isEqual(second.GetTitle(), "androidres_listen_antwort_sonstiges")) {
                        secondPos = lastPos;
                    }

                    return firstPos.compareTo(secondPos);
                }
            });
        }

        return _sortedAssessments;
    }

    public String GetDescription() {
        return _description;
    }

    /**
     * Example: count 3 and no matrix, with titles A, B, C, gives "A, B, C (3x)". For a matrix the
     * text is two resource strings joined by " - ", followed by " 5x5" and the suffix.
     */
    @Override
    public String GetSubtitle(Context context) {
        String countStr = "";

        if (GetTempCountOfCorrespondingPruefpunkten() > 0) {
            countStr = " (" + GetTempCountOfCorrespondingPruefpunkten() + "x)";
        }

        if (IsMatrix()) {
            return context.getResources().getString(StringResources.risikomatrix_eintrittswahrscheinlichkeit) + " - " + context.getResources().getString(StringResources.risikomatrix_schadenshoehe) + " 5x5" + countStr;
        } else {
            // A blank cache, including an empty one stored by an earlier call with no assessments,
            // causes the titles to be rebuilt.
            if (!StringUtils.isBlank(_tempSubtitle)) {
                return _tempSubtitle + countStr;
            }

            String subtitle = "";
            ArrayList<Assessment> sortedAssessments = GetAssessmentsSorted();
            if (sortedAssessments != null && sortedAssessments.size() > 0) {
                for (Assessment assessment : sortedAssessments) {
                    // Each title is treated as a resource key; if it does not resolve, the raw
                    // title text is used instead.
                    String title = StringUtils.resolveResourceString(assessment.GetTitle(), context);
                    if (title == null) {
                        title = assessment.GetTitle();
                    }

                    subtitle += title + ", ";
                }
            }

            // Removes the separator left after the last title, so "A, B, " becomes "A, B".
            if (subtitle.endsWith(", ")) {
                subtitle = subtitle.substring(0, subtitle.length() - 2);
            }
            _tempSubtitle = subtitle;

            return subtitle + countStr;
        }
    }

    public int GetTempCountOfCorrespondingPruefpunkten() {
        return _tempCountOfCorrespondingInspectionPoints;
    }

    @Override
    public String GetTitle(Context context) {
        if (IsMatrix()) {
            return context.getResources().getString(StringResources.risikomatrix);
        } else {
            // Fills the format placeholder of the resource string with the number of assessments;
            // for example, 3 assessments give the 3 variant of the text.
            return String.format(context.getResources().getString(StringResources.awm_x_stufen_gefaehrdung), GetAssessments().size());
        }
    }

    public Integer GetType() {
        return _type;
    }

    /**
     * These names match the column constants, so each one can be read through Get and written
     * through Set.
     */
    @Override
    public ArrayList<String> GetXmlProperties() {
        ArrayList<String> props = new ArrayList<>();

        props.add("id");
        props.add("db_version");
        props.add("description");
        props.add("type");

        return props;
    }

    /**
     * Returns true once an assessment's X position differs from the first non-null X seen. An
     * empty list, a single entry, or entries that all share one X return false. A later null X
     * counts as different.
     */
    public boolean IsMatrix() {
        Integer lastX = null;

        Collection<Assessment> assessments = GetAssessments();
        for (Assessment assessment : assessments) {
            if (lastX == null) {
                lastX = assessment.GetXPos();
            } else {
                if (!lastX.equals(assessment.GetXPos())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True for a null type and for any id missing from AssessmentListTypes.
     */
    public boolean IsUnknownType() {
        return _type == null || !AssessmentListTypes.contains(_type);
    }

    /**
     * The base class handles id and db_version first. A type value must be a String holding a
     * decimal integer, because it is cast and then parsed with Integer.parseInt.
     */
    @Override
    public void Set(String entityAttribute, Object value) {
        super.Set(entityAttribute, value);
        if (entityAttribute == null) return;

        if (entityAttribute.equals(COL_DESCRIPTION)) {
            SetDescription((String)value);
        } else if (entityAttribute.equals(COL_TYPE)) {
            SetType(Integer.parseInt((String)value));
        }
    }

    public void SetDescription(String description) {
        _description = description;
    }

    public void SetTempCountOfCorrespondingInspectionPoints(int tempCountOfCorrespondingKontrollpunkte) {
        _tempCountOfCorrespondingInspectionPoints = tempCountOfCorrespondingKontrollpunkte;
    }

    public void SetType(Integer type) {
        _type = type;
    }

    /**
     * Identity depends only on the id: two lists with equal ids are equal whatever their contents,
     * and two lists with null ids are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        if (!(obj instanceof AssessmentList)) return false;
        AssessmentList other = (AssessmentList) obj;

        UUID id = GetId();
        return id == null ? other.GetId() == null : id.equals(other.GetId());
    }

    @Override
    public String toString() {
        return "AssessmentList: " + GetId() + " - Type: " + _type + " IsMatrix: - " + IsMatrix() + " - DbVersion: " + GetDbVersion() + " - Assessments: " + GetAssessments().size();
    }

    @Override
    public UUID GetParentId() {
        return null;
    }

    @Override
    public String GetIdBundleKey_Unique() {
        return null;
    }
}
