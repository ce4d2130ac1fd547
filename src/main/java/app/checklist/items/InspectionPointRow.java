/*
 * A row for one InspectionPoint. Its view type is chosen from the point's type: the no-answer
 * checkpoint layout, the signature layout, or the plain checkpoint layout. Two rows are equal when
 * their settable ids and labels match.
 */
package app.checklist.items;

import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import app.view.rows.ItemAdapter;

public class InspectionPointRow implements Row, Selectable
{
    private ISettable settable;
    private String label;

    /**
     * Caches the settable cast to InspectionPoint so GetViewType needs no further cast.
     */
    private InspectionPoint point = null;

    @Override
    public ISettable GetSettableObject()
    {
        return settable;
    }

    public InspectionPointRow(ISettable settable, String text)
    {
        this.settable = settable;
        this.label = text;

        // The settable passed in must be an InspectionPoint, or this cast throws
        // ClassCastException.
        point = (InspectionPoint)this.settable;
    }

    @Override
    public int GetViewType()
    {
        // Point.GetType() must be non-null, because equals is called on it. Only the two listed
        // type constants get special layouts; every other type falls through to
        // ViewTypeCheckpoint.
        if(point.GetType().equals(InspectionPoint.Type_EditableCommentWithoutAnswerAndTVCameraIcon))
        {
            return ItemAdapter.ViewTypeCheckNoAnswer;
        }
        else
        {
            if (point.GetType().equals(InspectionPoint.Type_Sign))
                return ItemAdapter.ViewTypeInspectionSign;
            else
                return ItemAdapter.ViewTypeCheckpoint;
        }
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof InspectionPointRow))
        {
            return false;
        }

        InspectionPointRow otherRow = (InspectionPointRow)o;
        // Both rows need a settable here, since GetId is called on each. Matching ids alone are
        // not enough; the labels must also match.
        if(!UuidUtils.uuidEquals(otherRow.GetSettableObject().GetId(), this.GetSettableObject().GetId()))
        {
            return false;
        }

        if(!StringUtils.areEqualNullSafe(otherRow.getLabel(), this.getLabel()))
        {
            return false;
        }


        return true;
    }
}
