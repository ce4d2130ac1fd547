/*
 * Filter entry holding a template group string. Its title is the group unchanged, so a null group
 * gives a null title.
 */
package com.dravanex.checklist.helper.sorting;

public class InspectionListTemplateGroupFilter extends ListField {

    private String group;

    public InspectionListTemplateGroupFilter(String group) {
        // The type passed to the superclass matches the one getType returns.
        super(FieldType.INSPECTIONLISTTEMPLATE_GROUP);
        this.group = group;
    }

    @Override
    public InspectionListTemplateGroupFilter.FieldType getType() {
        return InspectionListTemplateGroupFilter.FieldType.INSPECTIONLISTTEMPLATE_GROUP;
    }

    @Override
    public String getTitle() {
        return getGroup();
    }

    public String getGroup() {
        return group;
    }
}
