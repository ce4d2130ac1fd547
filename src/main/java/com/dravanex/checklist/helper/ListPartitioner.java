/*
 * Cuts a list into copied chunks of a fixed size, for work done batch by batch. Every public
 * method passes its arguments unchanged to the one private partition method, so they differ only
 * in the element type a caller names at the call site. Each returned part is a fresh ArrayList,
 * independent of the source list and of the other parts.
 */
package com.dravanex.checklist.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list into consecutive parts of at most the given size, e.g. 120 items with size 50
 * give parts of 50, 50 and 20. A null or empty list gives no parts.
 */
public class ListPartitioner {

    private static <T> ArrayList<ArrayList<T>> partition(List<T> list, int size) {
        ArrayList<ArrayList<T>> parts = new ArrayList<>();
        if (list == null) {
            return parts;
        }
        // The start index steps by size, and the last chunk stops at list.size(), so 7 items with
        // size 3 give the ranges 0–3, 3–6 and 6–7.
        for (int start = 0; start < list.size(); start += size) {
            // subList is only a view of the source, so it is copied into its own ArrayList before
            // being kept.
            parts.add(new ArrayList<T>(list.subList(start, Math.min(start + size, list.size()))));
        }
        return parts;
    }

    public static <T> ArrayList<ArrayList<T>> partitionListItems(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionInspectionSections(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionLabelValues(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionInspectionPoints(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionInspections(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionTimeLogs(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionTextTemplates(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionInspectionItems(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionFileAttachments(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionInspectionLists(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionContacts(List<T> list, int size) {
        return partition(list, size);
    }

    public static <T> ArrayList<ArrayList<T>> partitionKeyValuePairs(List<T> list, int size) {
        return partition(list, size);
    }
}
