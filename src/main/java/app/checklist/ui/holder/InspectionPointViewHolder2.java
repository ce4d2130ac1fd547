/*
 * Binds one InspectionPoint to a row of a RecyclerView. The title shows the point's title,
 * followed in gray by a photo count when it has photos. The answer box shows the chosen assessment
 * in its colour, a gray box with a plus icon when the point has assessments to choose but no
 * answer, or nothing when it has none. Tapping the row opens InspectionPoint_Activity for a result
 * with the point packed into the intent extras. bind returns false and leaves the views untouched
 * when given null.
 */
package app.checklist.ui.holder;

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

import com.dravanex.checklist.activities.InspectionPoint_Activity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.ColorUtils;
import com.dravanex.checklist.helper.Logger;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TransitionHelper;
import com.dravanex.checklist.helper.bitmap.PhotoHelper;
import com.dravanex.checklist.helper.view.TouchFeedback;

import app.resources.ColorIds;
import app.checklist.ui.PluralIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.UUID;

public class InspectionPointViewHolder2 extends RecyclerView.ViewHolder {


    private TextView titleView;
    private TextView answerText;
    private final RelativeLayout answerBox;
    private final ImageView plusIcon;
    private View itemView;
    /**
     * Created on first use by getLogger.
     */
    private Logger logger;

    public InspectionPointViewHolder2(View itemView) {
        super(itemView);

        this.itemView = itemView;

        titleView = (TextView) itemView.findViewById(ViewIds.prueffrage);
        answerBox = (RelativeLayout) itemView.findViewById(ViewIds.answer_box);
        plusIcon = (ImageView) itemView.findViewById(ViewIds.answer_plus);
        answerText = (TextView) itemView.findViewById(ViewIds.answer_text);
    }


    public Logger getLogger() {
        if (this.logger == null) {
            this.logger = new Logger(InspectionPointViewHolder2.class.getName());
        }
        return this.logger;
    }


    /**
     * Returns true once the row is filled. The object must be an InspectionPoint, because it is
     * cast without a check.
     */
    public boolean bind(ISettable _object, final BaseActivity activity) {

        final InspectionPoint point;

        if (_object == null) {
            getLogger().logDebug("Object or ColumnName is NULL " + _object);
            return false;
        } else {
            point = (InspectionPoint) _object;
        }



        TouchFeedback.addDefaultFadeFeedback(this.answerBox);

        // Stores the point's id on the row and the point itself on the answer box as view tags.
        this.itemView.setTag(ViewIds.tag_id, point.GetId());
        this.answerBox.setTag(point);


        int photoCount = PhotoHelper.countAttachments(point);

        ArrayList<String> strings = new ArrayList<>();
        strings.add(point.GetTitle());
        if (photoCount > 0) {

            // The plural resource picks the form for photoCount, and the count is also passed as
            // the format argument.
            strings.add(activity.getResources().getQuantityString(PluralIds.fotos, photoCount, photoCount));
        }

        // Plain title first, so the row still has a title if building the spannable below fails.
        this.titleView.setText(point.GetTitle());
        String text = StringUtils.joinList(" - ", strings);


        Spannable spannable = new SpannableString(text);
        boolean first = true;
        for (String part : strings) {

            int color = Color.BLACK;
            if (!first) {
                color = Color.GRAY;
            }


            try {
                // The span starts 3 characters early so the " - " separator is gray as well.
                // Example: title "Door" and a 6-character photo text give "Door - " plus that
                // text. The photo part starts at 7 and ends at 13, and its span runs from 4 to 13.
                int start = text.indexOf(part);
                int end = start + part.length();
                if (!first) {
                    start = start - 3;
                }
                // set color
                spannable.setSpan(
                        new ForegroundColorSpan(color),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                first = false;
            } catch (Exception e) {

            }

        }

        try {
            this.titleView.setText(spannable);
        } catch (Exception e) {

        }


        UUID assessmentId = point.GetAssessmentId();

        InspectionList list = point.GetInspectionSection().GetInspectionList();

        // Templates that are not user templates get a title dimmed to 0.7 alpha; all others stay
        // fully opaque.
        if (list.IsTemplate() && !list.IsUserTemplate()) {
            this.titleView.setAlpha(.7f);
        } else {

            this.titleView.setAlpha(1.0f);
        }

        this.answerBox.setVisibility(View.VISIBLE);

        if (assessmentId != null) {

            Assessment assessment = activity.getAssessmentDb().getAssessment(assessmentId);
            String color = assessment.GetColor();
            String title = assessment.GetTitle();

            AssessmentList l = activity.getAssessmentDb().getAssessmentList(point.GetAssessmentListId());


            // Matrix lists show the assessment's X and Y positions, with a string resource on a
            // second line, instead of its title.
            if (l.IsMatrix()) {

                this.answerText.setText(assessment.GetXPos() + " / " + assessment.GetYPos() + "\n" + activity.getResources().getString(StringResources.nach_nohl));

            } else {
                this.answerText.setText(StringUtils.localize(title, activity));

            }

            // The colour is given a leading '#' when it lacks one, as in the list row's colour
            // strip.
            if (color.startsWith("#")) {
                this.answerBox.setBackgroundColor(android.graphics.Color.parseColor(color));
            } else {
                this.answerBox.setBackgroundColor(android.graphics.Color.parseColor("#" + color));
            }
            // Text is black by default and switches to white when the assessment colour is not
            // light, keeping it readable.
            this.answerText.setTextColor(activity.getResources().getColor(ColorIds.black));
            if (!ColorUtils.isLightColor(assessment.GetColor())) {
                this.answerText.setTextColor(activity.getResources().getColor(ColorIds.white));
            }

            this.plusIcon.setVisibility(View.GONE);

        } else {

            AssessmentList l = activity.getAssessmentDb().getAssessmentList(point.GetAssessmentListId());
            // INVISIBLE rather than GONE, so the box still takes its space and rows line up.
            if (l != null && l.GetAssessments().size() > 0) {
                this.answerText.setText("");
                this.answerBox.setBackgroundColor(activity.getResources().getColor(ColorIds.gray3));

                this.plusIcon.setVisibility(View.VISIBLE);

            } else {

                this.answerBox.setVisibility(View.INVISIBLE);

            }
        }


        // Rebuilt on each bind so the listener holds the point and activity of this binding.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                final int REQUEST_CODE = 123;
                Intent myIntent = new Intent(activity, InspectionPoint_Activity.class);
                Bundle bundle = new Bundle();

                // The point writes itself into the bundle, and the started activity reads it from
                // the extras; its result returns under request code 123.
                point.EncodeInto(bundle);
                myIntent.putExtras(bundle);
                activity.startActivityForResult(myIntent, REQUEST_CODE);
                TransitionHelper.applyEnterTransition(activity);
            }

        });

        TouchFeedback.addBackgroundColorFeedback(this.itemView, TouchFeedback.Opacity.FIFTY);
        return true;
    }


}
