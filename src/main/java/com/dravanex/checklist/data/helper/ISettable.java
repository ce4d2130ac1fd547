/*
 * Contract for objects whose values are read and written by string key.
 */
package com.dravanex.checklist.data.helper;

import java.util.UUID;

public interface ISettable
{
    void Set(String key, Object value);
    Object Get(String key);
    String GetIdBundleKey_Unique();
    UUID GetId();
}
