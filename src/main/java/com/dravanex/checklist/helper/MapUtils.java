/*
 * Compares two maps entry by entry and returns a description of the first mismatch, or null when
 * there is none; isEqual is true exactly when that result is null. Values are compared with
 * ObjectUtils.deepEquals.
 */
package com.dravanex.checklist.helper;

import java.util.Map;

public class MapUtils {

	public static boolean isEqual(Map first, Map second) {
		return findDifference(first, second) == null;
	}

	public static String findDifference(Map first, Map second) {
		if (first == null && second == null) {
			return null;
		}
		// A null map and an empty one count as equal: with first null and second empty, neither
		// size check fires and null is returned.
		if (first == null && second != null && second.keySet().size() > 0) {
			return "Size differs First " + "NULL" + ", Second " + second.keySet().size();
		}
		if (second == null && first != null && first.keySet().size() > 0) {
			return "Size differs First " + first.keySet().size() + ", Second " + "NULL";
		}
		if (first != null && second != null) {
			if (first.keySet().size() != second.keySet().size()) {
				return "Different size of KeySet " + first.keySet().size() + " - " + second.keySet().size();
			} else {
				// Once the sizes match, finding every key of first in second means both key sets
				// are the same.
				for (Object eigeneKey : first.keySet()) {
					if (!second.keySet().contains(eigeneKey)) {
						return "Doesnt find first key in second keyset " + eigeneKey;
					} else {
						if (!ObjectUtils.deepEquals(first.get(eigeneKey), second.get(eigeneKey))) {
							return "Doesnt find first object in second map " + eigeneKey;
						}
					}
				} // End for
			} // End else
		} // End if
		return null;
	}

}
