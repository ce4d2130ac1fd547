package app.checklist.main.rows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ColorIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.ColorUtils;
import com.dravanex.checklist.helper.DensityUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * The answers of one assessment list as the cells of the answer grid: a risk matrix shows them as
 * square cells row by row (five columns), any other list as one row per answer. Each cell is drawn
 * in the answer's colour; the chosen answer gets a frame.
 */
public class AssessmentAdapter extends BaseAdapter
{
    private final BaseActivity activity;
    private final InspectionPoint point;
    private final ArrayList<Assessment> assessments;
    private final boolean isMatrix;
    private final UUID selectedAssessmentId;
    private final boolean enabled;
    private final boolean forSeveralPoints;

    /**
     * @param selectedAssessmentId the chosen answer; for one point the point's own answer is read
     *                             again on every redraw, so a changed answer shows after
     *                             notifyDataSetChanged
     * @param enabled              whether the cells can be tapped
     * @param forSeveralPoints     the grid answers several points at once; then only
     *                             selectedAssessmentId (their common answer) is framed
     */
    public AssessmentAdapter(BaseActivity activity, InspectionPoint point, ArrayList<Assessment> assessments, boolean isMatrix, UUID selectedAssessmentId, boolean enabled, boolean forSeveralPoints)
    {
        this.activity = activity;
        this.point = point;
        this.assessments = new ArrayList<>(assessments);
        this.isMatrix = isMatrix;
        this.selectedAssessmentId = selectedAssessmentId;
        this.enabled = enabled;
        this.forSeveralPoints = forSeveralPoints;
        if (isMatrix)
        {
            // The grid is filled row by row, so the cells go in order of their matrix row, then
            // column. The special answers (irrelevant, other, hint) stay behind the matrix.
            Collections.sort(this.assessments, new Comparator<Assessment>()
            {
                @Override
                public int compare(Assessment a, Assessment b)
                {
                    int byRow = Integer.compare(rowOf(a), rowOf(b));
                    return byRow != 0 ? byRow : Integer.compare(valueOf(a.GetXPos()), valueOf(b.GetXPos()));
                }
            });
        }
    }

    private static int rowOf(Assessment assessment)
    {
        String title = assessment.GetTitle();
        if (title.equals("androidres_listen_antwort_irrelevant") || title.equals("androidres_listen_antwort_sonstiges")
                || title.equals("androidres_listen_antwort_hinweis"))
            return 1000;
        return valueOf(assessment.GetYPos());
    }

    private static int valueOf(Integer position)
    {
        return position == null ? 0 : position;
    }

    @Override
    public int getCount()
    {
        return assessments.size();
    }

    @Override
    public Assessment getItem(int position)
    {
        return assessments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return enabled;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return enabled;
    }

    private UUID getSelectedId()
    {
        if (forSeveralPoints || point == null)
            return selectedAssessmentId;
        return point.GetAssessmentId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CellView cell = convertView instanceof CellView ? (CellView) convertView : new CellView(activity, isMatrix);
        Assessment assessment = getItem(position);
        boolean selected = getSelectedId() != null && UuidUtils.uuidEquals(getSelectedId(), assessment.GetId());

        int color = activity.getResources().getColor(ColorIds.gray3);
        boolean light = true;
        String colorString = assessment.GetColor();
        if (!StringUtils.isBlank(colorString))
        {
            try
            {
                color = Color.parseColor(colorString.startsWith("#") ? colorString : "#" + colorString);
                light = ColorUtils.isLightColor(colorString);
            }
            catch (Exception e)
            {
                // an unreadable colour keeps the grey cell
            }
        }

        // Text and frame are black on light colours and white on dark ones.
        int contrast = activity.getResources().getColor(light ? ColorIds.black : ColorIds.white);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        if (selected)
            background.setStroke((int) DensityUtils.dpToPx(activity, 4), contrast);
        cell.setBackground(background);

        cell.text.setText(StringUtils.localize(assessment.GetTitle(), activity));
        cell.text.setTextColor(contrast);
        cell.setTag(assessment);
        return cell;
    }

    /**
     * One answer cell: a centred text on the answer's colour, square in a matrix.
     */
    private static class CellView extends FrameLayout
    {
        final TextView text;
        private final boolean square;

        CellView(Context context, boolean square)
        {
            super(context);
            this.square = square;
            int padding = (int) DensityUtils.dpToPx(context, 8);
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setPadding(padding, padding, padding, padding);
            if (!square)
                text.setMinHeight((int) DensityUtils.dpToPx(context, 48));
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, square ? widthMeasureSpec : heightMeasureSpec);
        }
    }
}
