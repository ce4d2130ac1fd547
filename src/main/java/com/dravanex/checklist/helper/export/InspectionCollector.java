/*
 * Fills the list supplied by the caller by looking up each UUID from the id set in the activity's
 * assessment database. Results appear in the set's iteration order, and every element must be a
 * UUID because each one is cast.
 */
package com.dravanex.checklist.helper.export;

import com.dravanex.checklist.data.Inspection;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

class InspectionCollector implements Runnable
{
    private final ShareSelectionCallback selection;
    private final Set ids;
    private final ArrayList inspections;

    InspectionCollector(ShareSelectionCallback selection, Set ids, ArrayList inspections)
    {
        this.selection = selection;
        this.ids = ids;
        this.inspections = inspections;
    }

    @Override
    public void run()
    {
        for(Object a : ids)
        {
            UUID id = (UUID)a;
            final Inspection inspection = selection.share.handler.host.getActivity().getAssessmentDb().getInspection(id);
            inspections.add(inspection);
        }
    }
}
