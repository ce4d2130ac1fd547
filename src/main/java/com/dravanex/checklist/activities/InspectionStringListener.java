/*
 * Adapts an Inspection_Activity to StringCallback: create wraps the activity, and every string
 * delivered to onValue is handed straight to its postErrorMessage, so callers report string
 * results as error messages.
 */
package com.dravanex.checklist.activities;

import com.dravanex.checklist.helper.StringCallback;

final class InspectionStringListener implements StringCallback {
    private final Inspection_Activity inspection;

    private InspectionStringListener(final Inspection_Activity inspection) {
        this.inspection = inspection;
    }
    
    public static StringCallback create(final Inspection_Activity inspection) {
        return new InspectionStringListener(inspection);
    }
    
    @Override
    public void onValue(final String value) {
        this.inspection.postErrorMessage(value);
    }

}
