/*
 * Stand-in for org.apache.harmony.misc.HashCode from the Apache Harmony class library, which no
 * registry here serves. app.geometry.Dimension builds its hash with it. Only the members the app
 * calls are here; they compute the hash the same way (start at 1, then 31 * hash + value).
 */
package org.apache.harmony.misc;

public final class HashCode {

    private int hashCode = 1;

    public final HashCode append(int value) {
        hashCode = 31 * hashCode + value;
        return this;
    }

    @Override
    public final int hashCode() {
        return hashCode;
    }
}
