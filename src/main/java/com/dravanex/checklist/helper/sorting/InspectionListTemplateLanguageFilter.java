/*
 * Filter entry holding a template language string. Its title is that string unchanged, so a null
 * language gives a null title rather than a localized label.
 */
package com.dravanex.checklist.helper.sorting;

public class InspectionListTemplateLanguageFilter extends ListField {

    private String templateLanguage;

    public InspectionListTemplateLanguageFilter(String templateLanguage) {
        // The type passed to the superclass matches the one getType returns.
        super(FieldType.INSPECTIONLISTTEMPLATE_LANGUAGE);
        this.templateLanguage = templateLanguage;
    }

    @Override
    public InspectionListTemplateLanguageFilter.FieldType getType() {
        return InspectionListTemplateLanguageFilter.FieldType.INSPECTIONLISTTEMPLATE_LANGUAGE;
    }

    @Override
    public String getTitle() {
        return getTemplateLanguage();
    }

    public String getTemplateLanguage() {
        return templateLanguage;
    }
}
