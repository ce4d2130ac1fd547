/*
 * Back and Up handling for right-drawer screens. onBackPressed and the Home menu item follow the
 * same path. When ActivityNavigator reports transitions disabled for the inspection database, the
 * screen navigates up at once, wrapped in slide transitions, and falls back to ordinary Back if
 * that throws. When transitions are enabled, SortHelper.nextEntry picks a target entry; if there
 * is one, navigation is stored as the pending runnable and TransitionPlanner.performTransition
 * starts. onBackPressed also first hides the help layer when it is visible.
 */
package com.dravanex.checklist.activities.base;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.NavUtils;

import app.dialogs.SortHelper;
import app.resources.dialogs.TransitionPlanner;
import app.dialogs.SortDialog;

import com.dravanex.checklist.activities.InspectionItem_Activity;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.TransitionHelper;

abstract public class BaseRightNavActivity extends BaseDrawerActivity2 {

	@Override
	public void onBackPressed() {
		getLogger().log("BaseRightNavigationUpActivity - onBackPressed()!");
		// While the view from createOneDriveListener is visible, Back only hides the help layer
		// and does not navigate.
		if (createOneDriveListener() != null && createOneDriveListener().getVisibility() == View.VISIBLE) {
			getLogger().log("Hide Help!");
			hideHelpLayer();
		}else if (!ActivityNavigator.isActivityTransitionsEnabled(getInspectionDb())) {
			getLogger().log("ShouldShowTransitions FALSE");
			try {
				// The slide transition is applied to BaseActivity.getInstance(), not to this
				// activity, both before and after navigating up.
				TransitionHelper.applySlideTransition(BaseActivity.getInstance());
				getLogger().log("navigateUpFromSameTask");
				NavUtils.navigateUpFromSameTask(BaseActivity.getInstance());
				TransitionHelper.applySlideTransition(BaseActivity.getInstance());
			} catch (Exception ex) {
				getLogger().log("navigateUpFromSameTask Error " + ex.toString());
				TransitionHelper.applySlideTransition(BaseActivity.getInstance());
				super.onBackPressed();
				TransitionHelper.applySlideTransition(BaseActivity.getInstance());
			}
		} else {
			getLogger().log("ShouldShowTransitions TRUE");
			SortDialog.Entry fromscreen = null, toscreen = null;

			// Only InspectionItem_Activity sets a from and to pair. For every other subclass
			// fromscreen stays null, so the direct navigation branch below is taken.
			if (this instanceof InspectionItem_Activity) {
				fromscreen = SortDialog.Entry.INSPECTIONITEM;
				toscreen = SortDialog.Entry.INSPECTION;
			}

			SortDialog.Entry memory = SortHelper.nextEntry(fromscreen, toscreen);

			// A null result from nextEntry also leads to direct navigation, with no planned
			// transition.
			if (fromscreen == null || memory == null) {
				try {
					TransitionHelper.applySlideTransition(BaseActivity.getInstance());
					getLogger().log("navigateUpFromSameTask");
					NavUtils.navigateUpFromSameTask(BaseRightNavActivity.this);
					TransitionHelper.applySlideTransition(BaseActivity.getInstance());
				} catch (Exception ex) {
					getLogger().log("navigateUpFromSameTask Error " + ex.toString());
					ex.printStackTrace();
					TransitionHelper.applySlideTransition(BaseActivity.getInstance());
					super.onBackPressed();
					TransitionHelper.applySlideTransition(BaseActivity.getInstance());
				}
			}else {
				// Navigation is handed over as the pending runnable instead of being run here. The
				// transition started below receives the from entry and the entry chosen by
				// nextEntry.
				setPendingRunnable(new Runnable() {

					@Override
					public void run() {
						try {
							TransitionHelper.applySlideTransition(BaseActivity.getInstance());
							NavUtils.navigateUpFromSameTask(BaseRightNavActivity.this);
							TransitionHelper.applySlideTransition(BaseActivity.getInstance());
						} catch (Exception ex) {
							TransitionHelper.applySlideTransition(BaseActivity.getInstance());
							// The qualified super call reaches the inherited onBackPressed; a
							// plain onBackPressed() would re-enter this override.
							BaseRightNavActivity.super.onBackPressed();
							TransitionHelper.applySlideTransition(BaseActivity.getInstance());
						}

					}
				});

				TransitionPlanner.performTransition(fromscreen, memory, this);
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Unlike onBackPressed there is no help-layer check here. Because super is not called for
		// Home, the right-drawer closing in BaseDrawerActivity2 does not run for this item.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:

			if (!ActivityNavigator.isActivityTransitionsEnabled(getInspectionDb())) {
				try {
					TransitionHelper.applySlideTransition(BaseActivity.getInstance());
					NavUtils.navigateUpFromSameTask(this);
					TransitionHelper.applySlideTransition(BaseActivity.getInstance());
				} catch (Exception ex) {
					TransitionHelper.applySlideTransition(BaseActivity.getInstance());
					super.onBackPressed();
					TransitionHelper.applySlideTransition(BaseActivity.getInstance());
				}

			} else {
				SortDialog.Entry fromscreen=null, toscreen=null;

				if (this instanceof InspectionItem_Activity) {
					fromscreen = SortDialog.Entry.INSPECTIONITEM;
					toscreen = SortDialog.Entry.INSPECTION;
				}

				SortDialog.Entry memory = SortHelper.nextEntry(fromscreen, toscreen);

				if (fromscreen == null || memory==null) {
					try {
						TransitionHelper.applySlideTransition(BaseActivity.getInstance());
						NavUtils.navigateUpFromSameTask(this);
						TransitionHelper.applySlideTransition(BaseActivity.getInstance());
					} catch (Exception ex) {
						TransitionHelper.applySlideTransition(BaseActivity.getInstance());
						super.onBackPressed();
						TransitionHelper.applySlideTransition(BaseActivity.getInstance());
					}
				} else {
					setPendingRunnable(new Runnable() {

						@Override
						public void run() {
							try {
								NavUtils.navigateUpFromSameTask(BaseRightNavActivity.this);
								TransitionHelper.applySlideTransition(BaseActivity.getInstance());

							} catch (Exception ex) {
								BaseRightNavActivity.super.onBackPressed();
								TransitionHelper.applySlideTransition(BaseActivity.getInstance());
							}
						}
					});

					TransitionPlanner.performTransition(fromscreen, memory, this);

				}

			}

			break;
		default :
			// Items other than Home go to the parent chain, which returns true for them.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		getLogger().log("onPrepareOptionsMenu");
		// prepareMenu adjusts the menu before the parent classes prepare it.
		prepareMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

}
