package com.dravanex.checklist.helper;

/**
 * Switches for optional code paths.
 */
public class FeatureFlags {
    /** Show the navigation tree next to inspections, items and lists. */
    public static boolean treeEnabled = true;
    /** Load inspections with all their children into the tree caches instead of per level. */
    public static boolean inMemoryModel = false;
    /** Use the stored item count of an inspection instead of asking the database. */
    public static boolean useStoredItemCount = false;
    /** Print the stack traces of the drawing view's swallowed exceptions. */
    public static boolean transitionsEnabled = false;
    /** Debug only: check the label value ids after an import and share a backup archive. */
    public static boolean debugImportCheck = false;
    /** Check the assessments of all inspection points at start-up and log mismatches. */
    public static boolean checkConsistency = false;
}
