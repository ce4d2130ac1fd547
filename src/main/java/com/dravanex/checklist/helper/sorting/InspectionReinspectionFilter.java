/*
 * Filter entry for whether an inspection needs reinspection, holding one of two options. Its title
 * is the option's label string, resolved through the resources of the current BaseActivity
 * instance.
 */
package com.dravanex.checklist.helper.sorting;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.base.BaseActivity;

public class InspectionReinspectionFilter extends ListField {

    private ReinspectionRequirement option;

    public InspectionReinspectionFilter(ReinspectionRequirement option) {
        super(FieldType.INSPECTION_COMPLETION);
        this.option = option;
    }

    @Override
    public InspectionReinspectionFilter.FieldType getType() {
        return InspectionReinspectionFilter.FieldType.INSPECTION_REINSPECTION;
    }

    @Override
    public String getTitle() {
        // Needs a BaseActivity instance to exist; a null option throws NullPointerException here.
        return BaseActivity.getInstance().getResources().getString(getOption().getLabelResource());
    }

    public ReinspectionRequirement getOption() {
        return option;
    }

    public enum ReinspectionRequirement {
        NECESSARY,
        NOT_NECESSARY;

        public int getLabelResource() {

            switch (this) {
                case NOT_NECESSARY: return R.string.nachpruefung_nicht_erforderlich;
                case NECESSARY: return R.string.nachpruefung_erforderlich;
            }

            // Reached only if a constant is added without a case; getString then receives 0.
            return 0;
        }
    }
}
