/*
 * Binds one InspectionPoint to a list row. bind builds a single line of details, the title
 * followed by grey " - "-separated extras, looks up the chosen assessment through the activity's
 * assessment database to fill and colour the answer box, and installs a click handler that opens
 * InspectionPoint_Activity. Because RecyclerView reuses holders, every visual property that one
 * branch changes is reset in the other branch on each bind. The clicked flag is shared between
 * bind and the click listener, so at most one activity is launched per bind.
 */
package app.checklist.items;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.checklist.ui.PluralIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.ColorUtils;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.view.TouchFeedback;

import java.util.ArrayList;
import java.util.UUID;

public class InspectionPointViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Created lazily by getLogger, so the field is null until the first log call.
     */
    private TagLogger logger;
    private View root;
    private TextView title;
    private final RelativeLayout answerBox;
    private final ImageView answerPlus;

    private TextView answerText;

    /**
     * Looks up the child views once per holder; bind then only updates their contents.
     */
    public InspectionPointViewHolder(final View v)
    {
        super(v);
        root = v;

        title = (TextView) v.findViewById(ViewIds.prueffrage);
        answerBox = (RelativeLayout) v.findViewById(ViewIds.answer_box);
        answerPlus = (ImageView) v.findViewById(ViewIds.answer_plus);
        answerText = (TextView) v.findViewById(ViewIds.answer_text);
    }

    public TagLogger getLogger()
    {
        if(logger == null)
        {
            logger = new TagLogger(InspectionPointViewHolder.class.getName());
        }

        return logger;
    }

    /**
     * Reset at the start of every bind and set by the click listener. A second tap before the next
     * rebind only logs, instead of launching a second activity.
     */
    private boolean clicked = false;

    /**
     * Returns false and changes no view when object is null; otherwise binds everything and
     * returns true. A non-null object must be an InspectionPoint.
     */
    public boolean bind(ISettable object, final BaseActivity activity)
    {
        clicked = false;

        if(object == null)
        {
            getLogger().logDebug("Object or ColumnName is NULL " + object);
            return false;
        }

        final InspectionPoint inspectionPoint = (InspectionPoint) object;

        TouchFeedback.addDefaultFadeFeedback(answerBox);


        // The point is stored as the answer box tag, so code holding only the view can retrieve
        // it.
        answerBox.setTag(inspectionPoint);

        // combine details into one line
        ArrayList<String> details = new ArrayList<String>();

        String titleText = inspectionPoint.GetTitle();
        details.add(titleText);

        // The responsible person is added only when it is not blank, so the detail count varies
        // between rows.
        if(!StringUtils.isBlank(inspectionPoint.GetResponsible()))
        {
            details.add(inspectionPoint.GetResponsible());
        }

        // The "no signature" text is chosen only when both the signature and the signature file
        // are null; either one alone counts as signed.
        if (inspectionPoint.GetUnterschrift() == null && inspectionPoint.GetUnterschriftDatei() == null)
        {
            details.add(activity.getResources().getString(StringResources.keine_unterschrift));
        }
        else
        {
            details.add(activity.getResources().getString(StringResources.unterschrift_erfolgt));
        }

        int usedAttachments = PhotoHelper.countAttachments(inspectionPoint);
        if(usedAttachments > 0)
        {
            // Adds the photo detail only for a positive count. The count is passed twice: once to
            // pick the plural form and once as the format argument.
            details.add(activity.getResources().getQuantityString(PluralIds.fotos, usedAttachments, usedAttachments));
        }

        title.setText(inspectionPoint.GetTitle());

        // The details are joined with " - ", whose three characters are the reason for the -3
        // offset in the loop below.
        String detailsCombined = StringUtils.joinList(" - ", details);

        Spannable sb = new SpannableString(detailsCombined);

        // The first detail is coloured black and the rest grey. startToCurrent rebuilds the joined
        // string piece by piece so each span's start matches its offset in detailsCombined. For
        // example, details "Pump", "Ann", "No signature" give "Pump - Ann - No signature": black
        // spans 0 to 4, grey spans 4 to 10 and 10 to 25.
        boolean first = true;
        String startToCurrent = "";
        for(String detail : details)
        {
            int index = details.indexOf(detail);
            int last = details.size() - 1;
            try
            {
                int color = first ? Color.BLACK : Color.GRAY;
                int start = startToCurrent.length();
                int end = start + detail.length();

                if(!first)
                {
                    // Moving the start back by 3 colours the separator in front of the detail grey
                    // as well.
                    start = start - 3; // include the preceding delimiter
                }

                sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startToCurrent = startToCurrent + detail + " - ";
                first = false;
            }
            catch (Exception ex) { }
        }

        try
        {
            // Replaces the plain title set above with the coloured, joined text.
            title.setText(sb);
        }
        catch (Exception ex) { }

        // Get checked answer
        final UUID assessmentID = inspectionPoint.GetAssessmentId();

        InspectionList list = inspectionPoint.GetInspectionSection().GetInspectionList();

        // Only non-user templates are dimmed. The else branch restores full opacity, because a
        // reused holder may still carry 0.7 from an earlier bind.
        if(list.IsTemplate() && !list.IsUserTemplate())
        {
            title.setAlpha(0.7f);
        }
        else
        {
            title.setAlpha(1);
        }

        // Made visible again on every bind, because the branch for an empty assessment list may
        // have left it INVISIBLE.
        answerBox.setVisibility(View.VISIBLE);

        if(assessmentID != null)
        {
            // An assessment id is set, so the answer is shown. The assessment and its list must
            // exist in the database, because their methods are called without checks.
            Assessment assessment = activity.getAssessmentDb().getAssessment(assessmentID);

            String color = assessment.GetColor();
            String assessmentTitle = assessment.GetTitle();

            AssessmentList answerList = activity.getAssessmentDb().getAssessmentList(inspectionPoint.GetAssessmentListId());
            boolean isGrid = answerList.IsMatrix();

            // check if answer list is grid
            if(isGrid)
            {
                // Matrix lists show the X and Y position and a fixed resource string on a second
                // line, instead of the assessment title.
                String combinedText = assessment.GetXPos() + " / " + assessment.GetYPos() + "\n"+activity.getResources().getString(StringResources.nach_nohl);
                answerText.setText(combinedText);
            }
            else {
                String displayTitle = StringUtils.resolveResourceString(assessmentTitle, activity);
                answerText.setText(displayTitle);
            }

            // Assessment colours may be stored with or without a leading '#'. For example,
            // "FF0000" becomes "#FF0000" before Color.parseColor, which rejects a string without
            // it.
            if(color.startsWith("#"))
            {
                answerBox.setBackgroundColor(Color.parseColor(color));
            }
            else
            {
                answerBox.setBackgroundColor(Color.parseColor("#" + color));
            }

            // Black is set first so a reused holder does not keep white text; it switches to white
            // only when the background is not light.
            answerText.setTextColor(activity.getResources().getColor(ColorIds.black));
            if(!ColorUtils.isLightColor(assessment.GetColor()))
            {
                answerText.setTextColor(activity.getResources().getColor(ColorIds.white));
            }

            answerPlus.setVisibility(View.GONE);
        }
        else
        {
            AssessmentList assessmentList = activity.getAssessmentDb().getAssessmentList(inspectionPoint.GetAssessmentListId());

            // There is no answer yet, but the list offers choices, so the box shows an empty grey
            // field with the plus icon.
            if (assessmentList != null && assessmentList.GetAssessments().size() > 0)
            {
                answerText.setText("");
                answerBox.setBackgroundColor(activity.getResources().getColor(ColorIds.gray3));
                answerPlus.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the box's space, so rows stay aligned when no
                // answer is possible.
                answerBox.setVisibility(View.INVISIBLE);
            }
        }

        // Each bind replaces the previous listener, so the closure always refers to the point
        // bound last.
        root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(!clicked)
                {
                    if (activity instanceof InspectionList_Activity)
                    {
                        ((InspectionList_Activity) activity).scrollToFirstVisible();
                    }

                    // The point is passed to the detail screen only through what EncodeInto writes
                    // into the bundle. Request code 123 is the value that the activity's result
                    // handling receives back.
                    Intent myIntent = new Intent(activity, InspectionPoint_Activity.class);
                    Bundle bundle = new Bundle();
                    inspectionPoint.EncodeInto(bundle);
                    myIntent.putExtras(bundle);
                    activity.startActivityForResult(myIntent, 123);
                    clicked = true;
                }
                else
                {
                    getLogger().logDebug("Double clicked " + inspectionPoint);
                }

            }
        });

        TouchFeedback.addBackgroundColorFeedback(root, TouchFeedback.Opacity.FIFTY);

        return true;
    }

}
