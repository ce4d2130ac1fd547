/*
 * Enumerates four login providers as constants.
 */
package com.dravanex.checklist.helper;

public enum LoginProvider {
    GOOGLE,
    MICROSOFT,
    FACEBOOK,
    SOLRETEC
}
