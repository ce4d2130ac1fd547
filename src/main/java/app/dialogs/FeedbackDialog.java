/*
 * Shows a feedback dialog with five checkbox options and a free-text field, and reports the result
 * through LogReporter.logFeedback together with the current plan type. onCreateView builds the
 * checkboxes from two parallel arrays, one of display texts and one of report keys, and tags each
 * checkbox with its key so the send handler can read the choices back without index lookups.
 * Pressing send always reports and then dismisses. Cancelling reports a "cancelled" entry with no
 * selection.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.w1.LogReporter;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.ViewHelper;

import java.util.ArrayList;

public class FeedbackDialog extends DialogFragment {
    /**
     * Created lazily on the first getLogger call and shared by all instances.
     */
    private static TagLogger log;
    public static TagLogger getLogger(){
        if(log==null) log = new TagLogger(FeedbackDialog.class);
        return log;
    }

    public FeedbackDialog() {

    }

    /**
     * The arguments Bundle is empty; setting it means getArguments returns a non-null Bundle in
     * onCreate.
     */
    public static FeedbackDialog newInstance() {
        final FeedbackDialog f = new FeedbackDialog();
        final Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs on back press or an outside tap, since the dialog is cancelable. The send button
        // calls dismiss instead, which does not trigger onCancel, so a sent report is not followed
        // by a "cancelled" one.
        final BaseActivity activity = (BaseActivity) getActivity();
        LogReporter.logFeedback(activity, null, "cancelled", LicenseHelper.getPlanType(activity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        final BaseActivity activity = (BaseActivity) getActivity();
        final Bundle args = getArguments();
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(true);
        final BaseActivity activity = (BaseActivity) getActivity();
        final View v = inflater.inflate(LayoutIds.dialog_native_review_feedback, container);
        final LinearLayout checkboxesWrapper = (LinearLayout) v.findViewById(ViewIds.nativereview_feedback_dialog_checkboxes_wrapper);

        // Position i here must match position i in optionKeys; for example, the first option text
        // is reported as "more_templates".
        String[] checkboxes = {
                activity.getResources().getString(StringResources.nativereview_feedback_option1),
                activity.getResources().getString(StringResources.nativereview_feedback_option2),
                activity.getResources().getString(StringResources.nativereview_feedback_option3),
                activity.getResources().getString(StringResources.nativereview_feedback_option4),
                activity.getResources().getString(StringResources.nativereview_feedback_option5)
        };

        String[] optionKeys = {
                "more_templates",
                "additional_report_types",
                "more_functionality",
                "easier_usage",
                "other"
        };

        // Guards the parallel arrays: on a length mismatch, optionKeys[i] could index past its
        // end, so the dialog closes before any checkbox is built.
        if(checkboxes.length!=optionKeys.length){
            getLogger().logShouldNeverHappen("ShowFeedbackDialog","checkboxes.length != optionKeys.length "+checkboxes.length+" - "+optionKeys.length);
            dismiss();
            return v;
        }
        final ArrayList<CheckBox> checkBoxes = new ArrayList<>();

        // each checkbox carries its option key as tag
        int i=0;
        for(String text : checkboxes){
            // Inflated with a null parent, so the checkbox gets the wrapper's default layout
            // params from addView rather than the layout root's layout attributes.
            CheckBox cb = (CheckBox) inflater.inflate(LayoutIds.nativereview_feedback_checkbox, null);
            cb.setText(text);
            checkboxesWrapper.addView(cb);
            cb.setTag(optionKeys[i]);
            checkBoxes.add(cb);
            i++;
        }

        final EditText feedbackEdit = (EditText) v.findViewById(ViewIds.nativereview_feedback_dialog_feedback_edittext);

        final ImageView sendButton = (ImageView) v.findViewById(ViewIds.nativereview_feedback_dialog_send_button);
        ViewHelper.TouchFeedback.addDefaultFadeFeedback(sendButton);
        // Read once when the view is built, so the report carries the plan type from when the
        // dialog opened, not from when send is pressed.
        final int planType = LicenseHelper.getPlanType(activity);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogger().logDebug("Clicked");
                ArrayList<String> selected = new ArrayList<String>();
                // Collects the tags of checked boxes in display order; for example, options one
                // and three checked give ["more_templates", "more_functionality"].
                for(CheckBox cb : checkBoxes){
                    if(cb.isChecked()){
                        selected.add(cb.getTag().toString());
                    }
                }
                String feedback = feedbackEdit.getText().toString();
                // Sent even when nothing is chosen and the text is blank; only the thank-you toast
                // depends on content.
                LogReporter.logFeedback(activity, selected, feedback, planType);
                dismiss();
                // Whitespace-only text counts as blank here, so it gets no thank-you toast.
                if(selected.size()>0 || !StringUtils.isBlank(feedback)){
                    Toast.makeText(activity, activity.getResources().getString(StringResources.nativereview_feedback_thanks), Toast.LENGTH_LONG).show();
                }else{
                    getLogger().logDebug("No checkboxes selected and no feedback text entered! Do nothing, just close the dialog!");
                }
            }
        });

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
