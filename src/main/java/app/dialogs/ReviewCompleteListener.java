/*
 * Handles the result of a Play in-app review request. On success it launches the review flow with
 * the returned ReviewInfo; on failure it logs the review error code. Errors and exceptions are
 * reported through LogReporter with the request code, which ReviewDialog fills with the user's
 * plan type.
 */
package app.dialogs;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.w1.LogReporter;

final class ReviewCompleteListener implements OnCompleteListener {
  private final ReviewManager reviewManager;
  private final BaseActivity hostActivity;
  private final int requestCode;

  private ReviewCompleteListener(final ReviewManager reviewManager, final BaseActivity hostActivity, final int requestCode) {
    this.reviewManager = reviewManager;
    this.hostActivity = hostActivity;
    this.requestCode = requestCode;
  }

  /**
   * The only way to build an instance, since the constructor is private.
   */
  public static OnCompleteListener create(final ReviewManager reviewManager, final BaseActivity hostActivity, final int requestCode) {
    return new ReviewCompleteListener(reviewManager, hostActivity, requestCode);
  }

  @Override
  public void onComplete(final Task task) {
    // We can get the ReviewInfo object
    try {
      // On success the result is cast to ReviewInfo and passed to launchReviewFlow together with
      // the host activity.
      if (task.isSuccessful()) {
        ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
        ReviewDialog.getLogger().logDebug("ReviewInfo: " + reviewInfo.toString() + " - " + reviewInfo.describeContents());
        Task<Void> flow = reviewManager.launchReviewFlow(hostActivity, reviewInfo);
        // The flow's completion is only logged. The task's outcome is not checked here.
        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            try {
              ReviewDialog.getLogger().logDebug("Flow completed: " + task);
            } catch (Exception e) {
              e.printStackTrace();
              LogReporter.logWriteReview(hostActivity, "request_review_inapp_exception3_" + e.toString(), requestCode);
            }
          }
        });
      } else {
        // There was some problem, continue regardless of the result.
        ReviewException reviewException = (ReviewException) task.getException();
        // The exception is cast to ReviewException to read its error code. An exception of any
        // other type falls through to the outer catch.
        int reviewErrorCode = reviewException.getErrorCode();
        ReviewDialog.getLogger().logError("ReviewError: " + reviewErrorCode);
        LogReporter.logWriteReview(hostActivity, "request_review_inapp_review_error_" + reviewErrorCode, requestCode);
      }
    } catch (Exception e) {
      // Any exception above is printed and reported under an exception2 tag, together with its
      // text.
      e.printStackTrace();
      LogReporter.logWriteReview(hostActivity, "request_review_inapp_exception2_" + e.toString(), requestCode);
    }

  }

}
