/*
 * Shows the review dialog to users for whom LicenseHelper reports that a purchase is needed and
 * the deadline has passed. Each such call raises a counter, and the dialog appears only when the
 * counter reaches getMaxItems, at which point the counter is reset.
 */
package com.dravanex.checklist.helper.review;

import app.dialogs.ReviewDialog;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.helper.LicenseHelper;

public class ReviewPrompter {

	public static void maybeShowReviewDialog(final BaseActivity baseActivity)
	{
		if(!LicenseHelper.needsPurchase(baseActivity)) return;
		if(!LicenseHelper.isDeadlinePassed(baseActivity)) return;

		LicenseHelper.incrementCounter(baseActivity);

		if(LicenseHelper.getCounter(baseActivity) < LicenseHelper.getMaxItems(baseActivity)) return;

		LicenseHelper.resetCounter(baseActivity);
		LicenseHelper.canUsePlan(baseActivity);

		showReviewDialog(baseActivity);
	}


	private static void showReviewDialog(final BaseActivity baseActivity)
	{
		ReviewDialog newFragment = ReviewDialog.newInstance();
		newFragment.show(baseActivity.getSupportFragmentManager(), "native_review_first_useful_dialog");
	}
}
