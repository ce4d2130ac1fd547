/*
 * Converts an int to a Roman numeral by greedy subtraction.
 */
package com.dravanex.checklist.helper;

public class RomanNumerals {

    /**
     * The two arrays are parallel and run from largest to smallest, with the subtractive pairs
     * such as 900 "CM" included, which the greedy loop needs.
     */
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /**
     * Roman numeral of a positive number, e.g. 14 gives "XIV"; zero or less gives "".
     */
    public static String toRoman(int number) {
        StringBuilder result = new StringBuilder();
        int rest = number;
        // For 1994: M leaves 994, CM leaves 94, XC leaves 4 and IV leaves 0, giving MCMXCIV.
        for (int i = 0; i < VALUES.length; i++) {
            while (rest >= VALUES[i]) {
                result.append(SYMBOLS[i]);
                rest -= VALUES[i];
            }
        }
        return result.toString();
    }
}
