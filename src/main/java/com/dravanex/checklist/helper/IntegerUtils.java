package com.dravanex.checklist.helper;

public class IntegerUtils {

    /**
     * True when both are null, false when only one is null, otherwise Integer.equals.
     */
    public static boolean valuesEqual(Integer a, Integer b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }

    public static boolean areEqual(Integer a, Integer b) {
        return valuesEqual(a, b);
    }

    /**
     * Removes spaces, real newlines and literal backslash-n sequences before parsing, like
     * UuidUtils.parseUuid.
     */
    public static Integer parseCleanedInt(String value) {
        return Integer.valueOf(value.replace(" ", "").replace("\n", "").replace("\\n", ""));
    }
}
