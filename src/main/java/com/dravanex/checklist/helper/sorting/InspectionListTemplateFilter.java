/*
 * Filter entry holding a template string that cannot be changed after construction. Its title is
 * that string unchanged, so a null template gives a null title.
 */
package com.dravanex.checklist.helper.sorting;

public class InspectionListTemplateFilter extends ListField {

    private final String template;

    public InspectionListTemplateFilter(String template) {
        // The type passed to the superclass matches the one getType returns.
        super(FieldType.INSPECTIONLISTTEMPLATE);
        this.template = template;
    }

    @Override
    public InspectionListTemplateFilter.FieldType getType() {
        return InspectionListTemplateFilter.FieldType.INSPECTIONLISTTEMPLATE;
    }

    @Override
    public String getTitle() {
        return getTemplate();
    }

    public String getTemplate() {
        return template;
    }
}
