/*
 * Filter entry holding a text template language string. Its title is that string unchanged, so a
 * null language gives a null title rather than a localized label.
 */
package com.dravanex.checklist.helper.sorting;

public class TextTemplateLanguageFilter extends ListField {

    private String templateLanguage;

    public TextTemplateLanguageFilter(String templateLanguage) {
        // The type passed to the superclass matches the one getType returns.
        super(FieldType.TEXTTEMPLATE_LANGUAGE);
        this.templateLanguage = templateLanguage;
    }

    @Override
    public TextTemplateLanguageFilter.FieldType getType() {
        return TextTemplateLanguageFilter.FieldType.TEXTTEMPLATE_LANGUAGE;
    }

    @Override
    public String getTitle() {
        return getTemplateLanguage();
    }

    public String getTemplateLanguage() {
        return templateLanguage;
    }
}
