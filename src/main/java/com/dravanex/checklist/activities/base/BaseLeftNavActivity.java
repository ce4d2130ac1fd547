/*
 * Base for screens with a left navigation drawer. onCreate and updateDrawer build a
 * NavigationDrawerHelper for the activity. onResume queues ResumeRefreshTask behind the last
 * RunnableAsyncTask; that task rebuilds the drawer, invalidates the options menu, refreshes the
 * store of the current ChecklistSource, and then posts ToolbarSetupTask to the drawer layout.
 * ToolbarSetupTask chooses the home indicator from isRootScreen and gives the toolbar logo fade
 * feedback and a click action: Back on root screens, opening the left drawer otherwise. Subclasses
 * supply getContentLayoutId and isRootScreen, and may override populateOptionsMenu.
 */
package com.dravanex.checklist.activities.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.resources.DrawableIds;
import app.resources.ViewIds;

import com.dravanex.checklist.helper.ChecklistSource;
import com.dravanex.checklist.helper.NavigationDrawerHelper;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;

import java.util.ArrayList;

abstract public class BaseLeftNavActivity extends BaseActionbarActivity {

	/**
	 * Finds the logo view by matching its content description through findViewsWithText. If the
	 * logo has no description, a placeholder is set for the search and cleared afterwards, so the
	 * toolbar's description is left as it was. The first match is used, and null is returned when
	 * nothing matches, for example when no logo is set.
	 */
	public static View findToolbarLogoIcon(Toolbar toolbar) {
		// Temporarily give the logo a content description so it can be found among the children
		boolean setContentDescription = TextUtils.isEmpty(toolbar.getLogoDescription());
		final String toolbarLogoDescription = String.valueOf(setContentDescription ? "logoContentDescription" : toolbar.getLogoDescription());
		toolbar.setLogoDescription(toolbarLogoDescription);
		final ArrayList<View> potentialViews = new ArrayList<View>();
		toolbar.findViewsWithText(potentialViews, toolbarLogoDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		View toolbarLogoView = potentialViews.size() > 0 ? potentialViews.get(0) : null;
		if (setContentDescription)
			toolbar.setLogoDescription(null);

		if (toolbarLogoView != null && toolbarLogoView instanceof View) {
			// Keeps the other paddings and sets the right padding to 30 pixels, spacing the logo
			// from the title.
			toolbarLogoView.setPadding(toolbarLogoView.getPaddingLeft(), toolbarLogoView.getPaddingTop(), 30, toolbarLogoView.getPaddingBottom());
			return ((View) toolbarLogoView);
		}
		return null;
	}

	public DrawerLayout getDrawerLayout() {
		return findViewById(ViewIds.drawer_layout);
	}

	abstract public int getContentLayoutId();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getDrawerLayout();
		// The helper is built only for what its constructor does to this activity; no reference to
		// it is kept.
		new NavigationDrawerHelper(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is filled only when getOptionsMenuId() is positive. True is returned either way, so
		// the menu is still shown, possibly empty.
		if (getOptionsMenuId() > 0) {
			populateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				getLogger().log("LOGO CLICKED");
				break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queued behind the last pending RunnableAsyncTask, so the drawer and store refresh runs
		// after work already queued.
		RunnableAsyncTask.putActionAfterLastTask(new ResumeRefreshTask(this),"BaseLeftNavAct onResume Navigation",true);
	}

	/**
	 * Default does nothing; onCreateOptionsMenu calls it only when getOptionsMenuId() is positive.
	 */
	public void populateOptionsMenu(Menu menu) {

	}

	abstract public boolean isRootScreen();

	/**
	 * Rebuilds the navigation drawer, e.g. after its header data changed.
	 */
	public void updateDrawer() {
		new NavigationDrawerHelper(this);
	}

	/**
	 * Holds the activity that was resumed. The store refresh below acts on
	 * BaseActivity.getInstance(), which may be a different activity.
	 */
	static class ResumeRefreshTask implements Runnable {
		final BaseLeftNavActivity activity;

		ResumeRefreshTask(BaseLeftNavActivity act) {
			activity = act;
		}

		@Override
		public void run() {
			new NavigationDrawerHelper(activity);
			activity.invalidateOptionsMenu();
			if (BaseActivity.getInstance() instanceof ChecklistSource) {
				ChecklistSource ba = (ChecklistSource) BaseActivity.getInstance();
				// Refreshes only when the current instance implements ChecklistSource and already
				// has a store.
				if (ba.getStore() != null) {
					ba.getStore().refreshFrom("onResume");
				}
			}
			// Posting to the drawer layout runs the toolbar setup later, on the UI thread's
			// message queue.
			activity.getDrawerLayout().post(new ToolbarSetupTask(this));
		}
		static class ToolbarSetupTask implements Runnable{
			final ResumeRefreshTask resumeTask;

			ToolbarSetupTask(ResumeRefreshTask resumeTask){
				this.resumeTask = resumeTask;
			}
			@Override
			public void run() {

				resumeTask.activity.getSupportActionBar().setDisplayShowCustomEnabled(false);

				resumeTask.activity.getSupportActionBar().setHomeButtonEnabled(false);
				// Root screens show a back arrow and all other screens show the menu icon; the
				// logo click below follows the same split.
				if (resumeTask.activity.isRootScreen()) {
					resumeTask.activity.getSupportActionBar().setHomeAsUpIndicator(DrawableIds.ic_arrow_back);

				} else {
					resumeTask.activity.getSupportActionBar().setHomeAsUpIndicator(DrawableIds.ic_menu);
				}

				resumeTask.activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
				View logoView = findToolbarLogoIcon((androidx.appcompat.widget.Toolbar) resumeTask.activity.findViewById(ViewIds.toolbar));
				// findToolbarLogoIcon returns null when no logo is found; the resulting exception
				// is caught here and logged as a warning, and the logo gets no listeners.
				try {
					logoView.setOnTouchListener(new ToolbarLogoTouchListener(this, logoView));

					logoView.setOnClickListener(new ToolbarLogoClickListener(this));
				}catch(Exception ex){
					resumeTask.activity.getLogger().logWarning("getToolbarLogoIcon", "NULL");
				}
			}
			/**
			 * On ACTION_DOWN the logo fades from full opacity to 0.3 over 75 ms, and
			 * FadeInAnimationListener then fades it back to 1 over another 75 ms.
			 */
			static class ToolbarLogoTouchListener implements View.OnTouchListener{
				final View logoView;
				ToolbarLogoTouchListener(ToolbarSetupTask setupTask,View logoView){
					this.logoView = logoView;
				}

				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						AlphaAnimation alpha = new AlphaAnimation(1, 0.3F);
						alpha.setFillBefore(true); // When Animation is started Icon will
						// fade to 0.3F
						alpha.setFillAfter(false); // When Animation is Done Icon will go back
						// to 1
						alpha.setDuration(75); // ms
						alpha.setAnimationListener(new FadeInAnimationListener(this));
						logoView.startAnimation(alpha);

					}
					// Returning false leaves the touch unconsumed, so the click listener still
					// receives the tap.
					return false;
				}
				static class FadeInAnimationListener implements Animation.AnimationListener{
					final ToolbarLogoTouchListener touchListener;

					FadeInAnimationListener(ToolbarLogoTouchListener touchListener){
						this.touchListener = touchListener;
					}
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						AlphaAnimation alpha = new AlphaAnimation(0.3F, 1);
						alpha.setFillBefore(true); // When Animation is started Icon will
						// fade to 0.3F
						alpha.setFillAfter(true); // When Animation is Done Icon will go back
						// to 1
						alpha.setDuration(75); // ms
						touchListener.logoView.startAnimation(alpha);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				}
			}
			static class ToolbarLogoClickListener implements View.OnClickListener{
				final ToolbarSetupTask setupTask;

				ToolbarLogoClickListener(ToolbarSetupTask setupTask){
					this.setupTask = setupTask;
				}
				@Override
				public void onClick(View v) {
					// Root screens go back, and all other screens open the left drawer.
					if (setupTask.resumeTask.activity.isRootScreen()) {
						setupTask.resumeTask.activity.onBackPressed();
					} else {
						setupTask.resumeTask.activity.getDrawerLayout().openDrawer(Gravity.LEFT);
					}

				}
			}

		}
	}
}
