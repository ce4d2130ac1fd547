/*
 * Filter entry holding a contractor string. Its title is that string unchanged, so a null
 * contractor gives a null title.
 */
package com.dravanex.checklist.helper.sorting;

public class InspectionContractorFilter extends ListField {

    private String contractor;

    public InspectionContractorFilter(String contractor) {
        // The type passed to the superclass matches the one getType returns.
        super(FieldType.INSPECTION_CONTRACTOR);
        this.contractor = contractor;
    }

    @Override
    public InspectionContractorFilter.FieldType getType() {
        return InspectionContractorFilter.FieldType.INSPECTION_CONTRACTOR;
    }

    @Override
    public String getTitle() {
        return getContractor();
    }

    public String getContractor() {
        return contractor;
    }
}
