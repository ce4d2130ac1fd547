/*
 * Asks the user how useful the app is, offering three radio options, and acts on the first one
 * that gets checked. The two positive answers start the Play in-app review flow, passing the plan
 * type as the request code. The negative answer sets the LicenseHelper deadline 182 days ahead and
 * opens a feedback dialog. Cancelling sets the deadline 21 days ahead. When isUpdated is true,
 * these delays shrink to minutes and a toast announces the review attempt; every choice is logged
 * through LogReporter.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dravanex.checklist.R;
import app.core.CheckListApp;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.w1.LogReporter;

import java.util.Date;

public class ReviewDialog extends DialogFragment {

  /**
   * Static and created on first use. ReviewCompleteListener shares it through getLogger.
   */
  private static TagLogger logger;
  private RadioButton workGetsEasierButton;
  private RadioButton iDontLikeButton;
  private RadioButton iSaveTimeButton;

  /**
   * Shown under a fixed tag through the activity's support fragment manager.
   */
  private static void showFeedbackDialog(final BaseActivity activity) {
    FeedbackDialog dialog =
      FeedbackDialog.newInstance();
    dialog.show(
      activity.getSupportFragmentManager(),
      "native_review_feedback_dialog");
  }

  public static TagLogger getLogger() {
    if(logger == null) {
      logger = new TagLogger(ReviewDialog.class);
    }
    return logger;
  }

  public static ReviewDialog newInstance() {
    ReviewDialog fragment = new ReviewDialog();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onAttach( Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCancel( DialogInterface dialog) {
    super.onCancel(dialog);
    final BaseActivity activity = (BaseActivity)getActivity();
    int planType = LicenseHelper.getPlanType(activity);
    // The long literal 1000l keeps the millisecond product in long arithmetic. 21 days is
    // 1,814,400,000 ms.
    Date inTwentyDays = new Date((new Date()).getTime() + 1000l * 60 * 60 * 24 * 21);
    // When isUpdated is true, the deadline is only one minute away instead.
    Date setDeadlineTo = CheckListApp.getInstanceOrFail().isUpdated() ?
      new Date((new Date()).getTime() + 1000l * 60 * 1) :
      inTwentyDays;
    LicenseHelper.setDeadline(activity, setDeadlineTo);
    LogReporter.logUsefulRating(activity, "cancelled", planType);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    final BaseActivity activity = (BaseActivity)getActivity();
    Bundle args = getArguments();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,  final ViewGroup container,  final Bundle bundle) {
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    setCancelable(true);
    final BaseActivity activity = (BaseActivity)getActivity();
    View viewable = inflater.inflate(
      R.layout.dialog_native_review_first_useful,
      container);
    workGetsEasierButton = (RadioButton)viewable.findViewById(R.id.option1);
    iDontLikeButton = (RadioButton)viewable.findViewById(R.id.option2);
    iSaveTimeButton = (RadioButton)viewable.findViewById(R.id.option3);
    // The plan type is read once, when the view is built, and every handler reuses it as the log
    // value and the request code.
    final int planType = LicenseHelper.getPlanType(activity);
    workGetsEasierButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Acts only when the button becomes checked. The dialog is dismissed before the review
        // flow is requested.
        if(isChecked) {
          LogReporter.logUsefulRating(activity, "work_gets_easier", planType);
          dismiss();
          requestReviewFlow(activity, planType);
        }
      }
    });
    iDontLikeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        if(isChecked) {
          LogReporter.logUsefulRating(activity, "i_dont_like_it", planType);
          // 182 days is 15,724,800,000 ms, beyond int range, which is why the long literal is
          // needed. When isUpdated is true, the deadline is three minutes away instead.
          Date inHalfAYear = new Date((new Date()).getTime() + 1000l * 60 * 60 * 24 * 182);
          Date setDeadlineTo = CheckListApp.getInstanceOrFail().isUpdated() ?
            new Date((new Date()).getTime() + 1000l * 60 * 3) :
            inHalfAYear;
          LicenseHelper.setDeadline(activity, setDeadlineTo);
          dismiss();
          showFeedbackDialog(activity);
        }
      }
    });
    iSaveTimeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        if(isChecked) {
          LogReporter.logUsefulRating(activity, "i_save_time", planType);
          dismiss();
          requestReviewFlow(activity, planType);
        }
      }
    });
    return viewable;
  }

  @Override
  public void onDismiss( final DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  /**
   * requestCode carries the plan type. Exceptions during setup are reported under an exception1
   * tag.
   */
  private static void requestReviewFlow(final BaseActivity activity, final int requestCode) {
    LogReporter.logWriteReview(activity, "request_review_inapp", requestCode);
    ReviewManager manager = ReviewManagerFactory.create(activity);
    try {
      if(CheckListApp.getInstanceOrFail().isUpdated()) {
        Toast.makeText(activity, "Try open google playstore native review dialog", Toast.LENGTH_LONG).show();
      }
      Task<ReviewInfo> request = manager.requestReviewFlow();
      manager.requestReviewFlow();
      // Completion of the returned task is handled by ReviewCompleteListener.
      request.addOnCompleteListener(ReviewCompleteListener.create(manager, activity, requestCode));
    } catch(Exception e) {
      e.printStackTrace();
      LogReporter.logWriteReview(activity, "request_review_inapp_exception1_" + e.toString(), requestCode);
    }
  }

}
