/*
 * Filter entry for the reinspection flag of inspection items, holding one of two options. Its
 * title is the option's label string, resolved through the current BaseActivity's resources.
 */
package com.dravanex.checklist.helper.sorting;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.base.BaseActivity;

public class InspectionItemReinspectionFilter extends ListField {

    private ItemReinspectionOption option;

    public InspectionItemReinspectionFilter(ItemReinspectionOption option) {
        super(FieldType.INSPECTIONITEM_REINSPECTION);
        this.option = option;
    }

    @Override
    public InspectionItemReinspectionFilter.FieldType getType() {
        return InspectionItemReinspectionFilter.FieldType.INSPECTIONITEM_REINSPECTION;
    }

    @Override
    public String getTitle() {
        // Needs a BaseActivity instance; a null option throws NullPointerException here.
        return BaseActivity.getInstance().getResources().getString(getOption().getLabelResource());
    }

    public ItemReinspectionOption getOption() {
        return option;
    }

    public enum ItemReinspectionOption {
        REINSPECTION_NECESSARY,
        REINSPECTION_NOT_NECESSARY;

        public int getLabelResource() {

            switch (this) {
                case REINSPECTION_NECESSARY: return R.string.nachpruefung_erforderlich;
                case REINSPECTION_NOT_NECESSARY: return R.string.nachpruefung_nicht_erforderlich;
            }

            // Reached only if a constant is added without a case; getString then receives 0.
            return 0;
        }
    }
}
