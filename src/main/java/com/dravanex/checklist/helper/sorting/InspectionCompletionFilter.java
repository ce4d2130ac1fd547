/*
 * Filter entry for completion state, holding one of two options. Its title is the option's label
 * string, read through the resources of the current BaseActivity instance.
 */
package com.dravanex.checklist.helper.sorting;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.base.BaseActivity;

public class InspectionCompletionFilter extends ListField {

    private InspectionCompletionOption option;

    public InspectionCompletionFilter(InspectionCompletionOption option) {
        super(FieldType.INSPECTION_COMPLETION);
        this.option = option;
    }

    @Override
    public InspectionCompletionFilter.FieldType getType() {
        return InspectionCompletionFilter.FieldType.INSPECTION_COMPLETION;
    }

    @Override
    public String getTitle() {
        // Needs a BaseActivity instance to exist; a null option throws NullPointerException here.
        return BaseActivity.getInstance().getResources().getString(getOption().getLabelResource());
    }

    public InspectionCompletionOption getOption() {
        return option;
    }

    public enum InspectionCompletionOption {
        ONLY_COMPLETED,
        ONLY_OPEN;

        public int getLabelResource() {

            switch (this) {
                case ONLY_OPEN: return R.string.nur_offen;
                case ONLY_COMPLETED: return R.string.nur_abgeschlossen;
            }

            // Reached only if a constant is added without a case; getString then receives 0.
            return 0;
        }
    }
}
