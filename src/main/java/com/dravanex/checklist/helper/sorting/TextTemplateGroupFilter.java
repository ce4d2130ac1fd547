/*
 * Filter entry holding a text template group string. Its title is the group unchanged, so a null
 * group gives a null title.
 */
package com.dravanex.checklist.helper.sorting;

public class TextTemplateGroupFilter extends ListField {

    private String templateGroup;

    public TextTemplateGroupFilter(String templateGroup) {
        // The type passed to the superclass matches the one getType returns.
        super(FieldType.TEXTTEMPLATE_GROUP);
        this.templateGroup = templateGroup;
    }

    @Override
    public TextTemplateGroupFilter.FieldType getType() {
        return TextTemplateGroupFilter.FieldType.TEXTTEMPLATE_GROUP;
    }

    @Override
    public String getTitle() {
        return getTemplateGroup();
    }

    public String getTemplateGroup() {
        return templateGroup;
    }
}
