/*
 * Adds a right-side drawer on top of the left-navigation base screen. onCreate runs the parent
 * setup, empties the right content pane, attaches an ActionBarDrawerToggle to the drawer and
 * toolbar, and then calls the subclass's initContent before disableEmbeddedTabs. Both the toolbar
 * navigation button and the Home menu item close the right drawer when it is open; otherwise the
 * navigation button acts as Back.
 */
package com.dravanex.checklist.activities.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.resources.StringResources;
import app.resources.ViewIds;

public abstract class BaseDrawerActivity2 extends BaseLeftNavActivity {

	public abstract void initContent();

	private ActionBarDrawerToggle drawerToggle;
	private LinearLayout rightContent;

	/**
	 * Looks the view up on every call instead of returning the rightContent field.
	 */
	public LinearLayout getRightContent() {
		return findViewById(ViewIds.right_content);
	}

	public LinearLayout getRightContentLayout() {
		return getRightContent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		DrawerLayout drawer = getDrawerLayout();
		rightContent = getRightContent();
		// Removes any child views so that initContent starts from an empty right pane.
		rightContent.removeAllViews();
		Toolbar toolbar = findViewById(ViewIds.toolbar);
		// The two string resources are the accessibility descriptions the toggle announces when
		// the drawer opens and closes.
		drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, StringResources.drawer_open, StringResources.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		drawer.setDrawerListener(drawerToggle);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//This is for the back arrow on the actionbar
				if (getDrawerLayout().isDrawerOpen(Gravity.RIGHT)) {
					getDrawerLayout().closeDrawer(Gravity.RIGHT);
				} else {
					BaseDrawerActivity2.this.onBackPressed();
				}
			}
		});

		// Runs after the toggle and listeners are attached and the pane is emptied, so subclasses
		// can fill getRightContent() here.
		initContent();

		disableEmbeddedTabs();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The super result is ignored, and true is returned for every item, so every item counts
		// as handled.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				if (getDrawerLayout().isDrawerOpen(Gravity.RIGHT)) {
					getDrawerLayout().closeDrawer(Gravity.RIGHT);
				}
				break;
		}
		return true;
	}

}
