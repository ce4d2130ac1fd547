/*
 * Compares two collections as unordered groups of items. Both are copied into lists, with a null
 * collection treated as empty, and a size difference is rejected first. Then each item of the
 * first must have an equal item in the second. findMismatch returns a readable reason, or null
 * when they match, and haveSameItems turns that into a boolean.
 */
package com.dravanex.checklist.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class CollectionUtils {

    public static boolean haveSameItems(Collection thisCollection, Collection otherCollection)
    {
        return findMismatch(thisCollection, otherCollection, null) == null;
    }

    public static String findMismatch(Collection thisCollection, Collection otherCollection, HashSet<String> expectedDifferences)
    {
        if(thisCollection == null && otherCollection == null)
            return null;

        if(expectedDifferences== null)
            expectedDifferences = new HashSet<>();

        ArrayList<Object> thisCollectionList = new ArrayList<Object>();
        ArrayList<Object> otherCollectionList = new ArrayList<Object>();

        // A null collection paired with an empty one gives two lists of size 0, so the result is
        // null, a match.
        if(thisCollection != null)
            thisCollectionList.addAll(thisCollection);
        if(otherCollection != null)
            otherCollectionList.addAll(otherCollection);

        if(thisCollectionList.size() != otherCollectionList.size()) {
            return "Size differs " + thisCollectionList.size() + " - " + otherCollectionList.size();
        }

        // Matching is one-way and does not count occurrences: [a, a] against [a, b] passes,
        // because each a finds an equal item.
        for (Object item1 : thisCollectionList) {
            boolean foundItem = false;
            for (Object item2 : otherCollectionList) {
                if (item1.equals(item2)) {
                    foundItem = true;
                    break;
                }
            }
            if (!foundItem) {
                return "Didnt found item in other collection: " + item1;
            }
        }

        return null;
    }
}
