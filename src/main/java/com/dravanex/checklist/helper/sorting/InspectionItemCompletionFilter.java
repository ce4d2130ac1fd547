/*
 * Filter entry for the completion state of inspection items, holding one of two options. Its title
 * is the option's label string, resolved through the current BaseActivity's resources.
 */
package com.dravanex.checklist.helper.sorting;

import com.dravanex.checklist.R;
import com.dravanex.checklist.activities.base.BaseActivity;

public class InspectionItemCompletionFilter extends ListField {

    private ItemCompletionOption option;

    public InspectionItemCompletionFilter(ItemCompletionOption option) {
        super(FieldType.INSPECTIONITEM_COMPLETE);
        this.option = option;
    }

    @Override
    public InspectionItemCompletionFilter.FieldType getType() {
        return InspectionItemCompletionFilter.FieldType.INSPECTIONITEM_COMPLETE;
    }

    @Override
    public String getTitle() {
        // Needs a BaseActivity instance; a null option throws NullPointerException here.
        return BaseActivity.getInstance().getResources().getString(getOption().getLabelResource());
    }

    public ItemCompletionOption getOption() {
        return option;
    }

    public enum ItemCompletionOption {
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
