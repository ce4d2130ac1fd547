/*
 * Event name strings; PreferenceUtils.resetAll also uses them as keys of integer counters, which
 * it sets to zero.
 */
package com.dravanex.checklist.helper;

public class EventNames {

    public static String dataExported = "data_exported";
    public static String reportGenerated = "report_generated";
    public static String addedInspection = "added_inspection";
    public static String filteredList = "filtered_list";


}
