/*
 * When run, calls disableReaderMode on the NfcDialog that was passed to create.
 */
package app.dialogs;

final class ReviewRunnable implements Runnable {
  private final NfcDialog owner;

  private ReviewRunnable(final NfcDialog owner) {
    this.owner = owner;
  }

  public static Runnable create(final NfcDialog owner) {
    return new ReviewRunnable(owner);
  }

  @Override
  public void run() {
    owner.disableReaderMode();
  }
}
