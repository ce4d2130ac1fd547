/*
 * Forwards each click to the owning NfcDialog's onCloseClicked, passing the clicked view along.
 * Instances come only from create.
 */
package app.dialogs;

import android.view.View;

final class ReviewFeedbackClickListener implements View.OnClickListener {
  private final NfcDialog owner;

  private ReviewFeedbackClickListener(final NfcDialog owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(final NfcDialog owner) {
    return new ReviewFeedbackClickListener(owner);
  }

  @Override
  public void onClick(final View v) {
    owner.onCloseClicked(v);
  }
}
