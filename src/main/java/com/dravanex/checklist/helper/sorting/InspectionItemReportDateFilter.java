/*
 * Date-range filter on item report dates, with from and until bounds that can be changed after
 * construction. getTitle joins the field type's label with a R.string.von part and a R.string.bis
 * part for whichever bounds are set, and DateFormats formats each date.
 */
package com.dravanex.checklist.helper.sorting;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.DateFormats;

import java.util.Date;

public class InspectionItemReportDateFilter extends ListField {

    /**
     * Either bound may be null, and getTitle then leaves that part out. The setters store the
     * given value without comparing the two bounds.
     */
    private Date from;
    private Date until;

    public InspectionItemReportDateFilter(Date from, Date until) {
        super(FieldType.INSPECTIONITEM_REPORT_DATE);
        this.from = from;
        this.until = until;
    }

    @Override
    public InspectionItemReportDateFilter.FieldType getType() {
        return InspectionItemReportDateFilter.FieldType.INSPECTIONITEM_REPORT_DATE;
    }

    public void setUntil(Date until) {
        this.until = until;
    }

    public Date getFrom() {
        return from;
    }

    public Date getUntil() {
        return until;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    @Override
    public String getTitle() {
        // The space is added even when both bounds are null, so that title is the label with a
        // trailing space.
        String text = BaseActivity.getInstance().getResources().getString(getType().getResourceId()) + " ";

        if (getFrom() != null)
            text += BaseActivity.getInstance().getResources().getString(R.string.von) + " " + DateFormats.formatDate(getFrom());

        if (getUntil() != null) {
            // The separator is added only when both parts are present, giving label, von d1, a
            // space, then bis d2.
            if (getFrom() != null)
                text += " ";
            text += BaseActivity.getInstance().getResources().getString(R.string.bis) + " " + DateFormats.formatDate(getUntil());
        }

        return text;
    }

    /**
     * Maps FROM and UNTIL to the same R.string.von and R.string.bis strings that getTitle uses.
     */
    public enum ItemReportDateBound {
        FROM,
        UNTIL;

        public int getLabelResource() {
            switch(this) {
                case FROM: return R.string.von;
                case UNTIL: return R.string.bis;
            }

            return 0;
        }
    }
}
