/*
 * The contract every row in this package fulfils: it supplies an ItemAdapter view-type constant
 * and the settable object behind it, which several rows return as null.
 */
package app.checklist.items;

import com.dravanex.checklist.data.helper.ISettable;

public interface Row
{
    int GetViewType();
    ISettable GetSettableObject();
}
