package com.dravanex.checklist.activities;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Both methods return a new list and never the input list. When filtering is on and a language is
 * set, only items whose language matches it ignoring case are kept. Items with a blank language
 * are then dropped. When filtering is off, or the language setting is missing or blank, every item
 * is copied. getSetting must return a setting for SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS, because its
 * value is read without a null check.
 */
public class LanguageFilter {

    // Methode zur Filterung von InspectionList-Objekten nach der aktuellen Sprache
    public static List<InspectionList> filterInspectionListsByLanguage(BaseActivity baseActivity, final List<InspectionList> allTemplates) {
        // Ergebnisliste für gefilterte Objekte
        List<InspectionList> filteredTemplates = new ArrayList<>();

        // Einstellung für das Anzeigen von Elementen nur der aktuellen Sprache
        Setting showOnlyCurrentLang = baseActivity.getInspectionDb().getSetting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS);

        // Einstellung für die aktuelle Sprache
        Setting langSetting = baseActivity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);

        // Wenn das Anzeigen von Elementen nur der aktuellen Sprache aktiviert ist und eine gültige Sprache ausgewählt ist
        if (showOnlyCurrentLang.GetValue_AsBoolean() && langSetting != null && !StringUtils.isBlank(langSetting.GetValue())) {
            // Iteriere durch alle Vorlagen
            for (InspectionList inspectionList : allTemplates) {
                // Wenn die Sprache der Vorlage nicht leer ist und die gleiche Sprache wie die aktuelle Sprache hat
                if (!StringUtils.isBlank(inspectionList.GetLanguage()) && StringUtils.areEqualNullSafe(inspectionList.GetLanguage().toLowerCase(), langSetting.GetValue().toLowerCase())) {
                    // Füge die Vorlage zur Ergebnisliste hinzu
                    filteredTemplates.add(inspectionList);
                }
            }
        } else {
            // Wenn das Anzeigen von Elementen nur der aktuellen Sprache nicht aktiviert ist oder keine gültige Sprache ausgewählt ist,
            // füge alle Vorlagen zur Ergebnisliste hinzu
            filteredTemplates.addAll(allTemplates);
        }

        // Rückgabe der gefilterten Liste von InspectionList-Objekten
        return filteredTemplates;
    }

    // Methode zur Filterung von TextTemplate-Objekten nach der aktuellen Sprache
    public static List<TextTemplate> filterTextTemplatesByLanguage(BaseActivity baseActivity, final List<TextTemplate> allTemplates) {
        // Ergebnisliste für gefilterte Objekte
        List<TextTemplate> filteredTemplates = new ArrayList<>();

        // Einstellung für das Anzeigen von Elementen nur der aktuellen Sprache
        Setting showOnlyCurrentLang = baseActivity.getInspectionDb().getSetting(Setting.SettingType.SHOW_ONLY_CURRENT_LANGUAGE_OBJECTS);

        // Einstellung für die aktuelle Sprache
        Setting langSetting = baseActivity.getInspectionDb().getSetting(Setting.SettingType.LANGUAGE);

        // Wenn das Anzeigen von Elementen nur der aktuellen Sprache aktiviert ist und eine gültige Sprache ausgewählt ist
        if (showOnlyCurrentLang.GetValue_AsBoolean() && langSetting != null && !StringUtils.isBlank(langSetting.GetValue())) {
            // Iteriere durch alle TextTemplates
            for (TextTemplate textTemplate : allTemplates) {
                // Wenn die Sprache des TextTemplate nicht leer ist und die gleiche Sprache wie die aktuelle Sprache hat
                if (!StringUtils.isBlank(textTemplate.GetLanguage()) && StringUtils.areEqualNullSafe(textTemplate.GetLanguage().toLowerCase(), langSetting.GetValue().toLowerCase())) {
                    // Füge das TextTemplate zur Ergebnisliste hinzu
                    filteredTemplates.add(textTemplate);
                }
            }
        } else {
            // Wenn das Anzeigen von Elementen nur der aktuellen Sprache nicht aktiviert ist oder keine gültige Sprache ausgewählt ist,
            // füge alle TextTemplates zur Ergebnisliste hinzu
            filteredTemplates.addAll(allTemplates);
        }

        // Rückgabe der gefilterten Liste von TextTemplate-Objekten
        return filteredTemplates;
    }


}
