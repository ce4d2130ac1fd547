package com.dravanex.checklist.helper;

/**
 * A task that names its kind by a number, so shared code can tell report tasks apart.
 */
public interface Identifiable {
    int GetId();
}
