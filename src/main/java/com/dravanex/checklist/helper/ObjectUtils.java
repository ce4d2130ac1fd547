/*
 * Compares two values with loose, type-aware equality. Null matches null or a blank string, and
 * otherwise both values must share a simple class name. Strings, integers, UUIDs, dates, booleans,
 * collections and maps go through matching helper checks, and all other types use equals. Any
 * exception during the comparison yields false.
 */
package com.dravanex.checklist.helper;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class ObjectUtils {

    @SuppressWarnings("unchecked")
    public static boolean deepEquals(Object a, Object b) {

        if (a == null && b == null) {
            return true;
        } else {
            try {
                // Exactly one side is null here, and a blank string on the other side still counts
                // as equal: null against "  " gives true, while null against 0 gives false.
                if ((a == null && b != null) || (a != null && b == null)) {
                    if ((a != null && a instanceof String && StringUtils.isBlank((String) a)) || (b != null && b instanceof String && StringUtils.isBlank((String) b))) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Only the simple class names are compared. Types not checked below are
                    // compared with equals once their names match.
                    if (StringUtils.areEqualNullSafe(a.getClass().getSimpleName(), b.getClass().getSimpleName())) {
                        // The checks run in sequence and each one can only return false; a pair
                        // that passes every check falls through to true.
                        if (a instanceof String && !StringUtils.isEqualOrBlank((String) a, (String) b)) {
                            return false;
                        }
                        if (a instanceof Integer && !IntegerUtils.valuesEqual((Integer) a, (Integer) b)) {
                            return false;
                        }
                        if (a instanceof UUID && !UuidUtils.uuidEquals((UUID) a, (UUID) b)) {
                            return false;
                        }
                        if (a instanceof Date && !DateUtils.datesEqual((Date) a, (Date) b)) {
                            return false;
                        }
                        if (a instanceof Boolean && (Boolean) a != (Boolean) b) {
                            return false;
                        }
                        if (a instanceof Collection && !CollectionUtils.haveSameItems((Collection) a, (Collection) b)) {
                            return false;
                        }
                        if (a instanceof Map && !MapUtils.isEqual((Map) a, (Map) b)) {
                            return false;
                        }
                        if (!(a instanceof String) && !(a instanceof Integer) && !(a instanceof UUID) && !(a instanceof Date)
                                && !(a instanceof Boolean) && !(a instanceof Collection) && !(a instanceof Map) && !a.equals(b)) {
                            return false;
                        }
                    } else {
                        // Different simple names end here, so Integer 5 against Long 5, or an
                        // ArrayList against a LinkedList holding the same items, compare unequal.
                        return false;
                    }

                    return true;
                }
            } catch (Exception e) {
                // An exception from a helper or from equals gives false instead of propagating to
                // the caller.
                e.printStackTrace();
                return false;
            }
        }
    }
}
