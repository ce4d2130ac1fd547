package com.dravanex.checklist.data.helper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Interface to serialize the object
 */
public interface ISerializable
{
    /**
     * Property strings written out when the object is serialized.
     */
    ArrayList<String> GetXmlProperties();

    UUID GetParentId();
    UUID GetId();
}
