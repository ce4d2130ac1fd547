/*
 * Contract for objects keeping two separate sets of UUIDs, extra fields and static fields, each
 * with add and delete.
 */
package com.dravanex.checklist.data.helper;

import java.util.Set;
import java.util.UUID;

public interface ILabelValueHolder
{
    Set<UUID> GetExtraFields();
    void AddExtraField(UUID extraFieldName);
    boolean DeleteExtraField(UUID extraFieldName);

    Set<UUID> GetStaticFields();
    void AddStaticField(UUID extraFieldName);
    boolean DeleteStaticField(UUID extraFieldName);
}
