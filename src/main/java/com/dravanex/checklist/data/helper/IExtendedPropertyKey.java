/*
 * Pairs a property key string with the Class of its value.
 */
package com.dravanex.checklist.data.helper;

public interface IExtendedPropertyKey
{
    String GetKey();
    Class GetClass();
}
