/*
 * Filter entry holding a customer string. Its title is that string unchanged, so a null customer
 * gives a null title.
 */
package com.dravanex.checklist.helper.sorting;

public class InspectionCustomerFilter extends ListField {

    private String customer;

    public InspectionCustomerFilter(String customer) {
        // The type passed to the superclass matches the one getType returns.
        super(FieldType.INSPECTION_CUSTOMER);
        this.customer = customer;
    }

    @Override
    public InspectionCustomerFilter.FieldType getType() {
        return InspectionCustomerFilter.FieldType.INSPECTION_CUSTOMER;
    }

    @Override
    public String getTitle() {
        return getCustomer();
    }

    public String getCustomer() {
        return customer;
    }
}
