/*
 * Gives screens shared Up and back handling, so the action bar's home item and the back key take
 * matching paths. A visible help layer is closed first on back. With activity transitions off,
 * isBackNavigationAllowed can block the step; otherwise the screen navigates up with slide
 * transitions and falls back to inherited back handling if that throws. With transitions on, an
 * InspectionList_Activity showing a non-template list hands the up step to setPendingBackAction
 * and calls NavigationHelper.navigate; every other case navigates up directly.
 */
package com.dravanex.checklist.activities.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.resources.ViewIds;
import app.checklist.core.dialogs.NavigationHelper;
import app.dialogs.SortDialog;
import app.dialogs.SortHelper;

import com.dravanex.checklist.activities.InspectionList_Activity;
import com.dravanex.checklist.helper.ActivityNavigator;
import com.dravanex.checklist.helper.TransitionHelper;

public abstract class BaseActionbarUpNavigationActivity extends BaseLeftNavActivity {
    /**
     * Subclasses return false to block Up and back. The value is consulted only when activity
     * transitions are off.
     */
    public boolean isBackNavigationAllowed(){
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // Home returns true without calling super, so unlike onBackPressed a visible help
            // layer is not closed first.
            case android.R.id.home:
                try{
                    if (!ActivityNavigator.isActivityTransitionsEnabled(getInspectionDb())){
                        if (!isBackNavigationAllowed()){
                            return true;
                        }

                        try {
                            // Slide transitions are applied before and after navigating up. If
                            // navigateUpFromSameTask throws, the inherited back handling runs
                            // between the same transitions.
                            TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                            androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                            TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                        } catch (Exception e) {
                            TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                            super.onBackPressed();
                            TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                        }
                    }else {

                        SortDialog.Entry current = null;
                        SortDialog.Entry next = null;


                        // Only an InspectionList_Activity gets the pair INSPECTIONLIST then
                        // INSPECTIONITEM, and only when its list is not a template. For a template
                        // or any other screen, both entries stay null.
                        if (this instanceof InspectionList_Activity) {
                            current = SortDialog.Entry.INSPECTIONLIST;
                            next = SortDialog.Entry.INSPECTIONITEM;


                            // Don't redirect if a template is shown
                            if (((InspectionList_Activity) this).getInspectionList().IsTemplate()) {
                                current = null;
                                next = null;
                            }
                        }

                        // SortHelper.nextEntry may replace next. The redirect happens only when
                        // current and the resulting next are both non-null.
                        next = SortHelper.nextEntry(current, next);


                        if (current != null && next != null) {
                            // The up navigation is handed to setPendingBackAction instead of
                            // running now. Its fallback calls
                            // BaseActionbarUpNavigationActivity.super.onBackPressed because
                            // calling this class's override would re-enter this logic.
                            setPendingBackAction(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                                        androidx.core.app.NavUtils.navigateUpFromSameTask(BaseActionbarUpNavigationActivity.this);
                                        TransitionHelper.applySlideTransition(BaseActivity.getInstance());

                                    } catch (Exception e) {
                                        TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                                        BaseActionbarUpNavigationActivity.super.onBackPressed();
                                        TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                                    }
                                }
                            });
                            NavigationHelper.navigate(current, next, this);
                        } else {
                            try {
                                TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                                TransitionHelper.applySlideTransition(BaseActivity.getInstance());

                            } catch (Exception e) {
                                TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                                super.onBackPressed();
                                TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                            }
                        }
                    }
                }catch (Exception e){
                    // Any failure in the home handling closes the activity with a slide
                    // transition; home is reported as handled in every case.
                    this.finish();
                    TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);

        // The toolbar's navigation icon calls onBackPressed, so it takes the back path, including
        // closing a visible help layer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        getLogger().log("BaseActionbarUpNavigationActivity - onBackPressed()!");
        if (createOneDriveListener() != null && createOneDriveListener().getVisibility() == View.VISIBLE) {
            getLogger().log("Hide Help!");
            this.hideHelpLayer();
        } else if (!ActivityNavigator.isActivityTransitionsEnabled(getInspectionDb())){

            // Returning without calling super keeps the screen open when back navigation is
            // disallowed.
            if (!isBackNavigationAllowed()){
                return;
            }

            try {
                TransitionHelper.applySlideTransition(this);
                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                TransitionHelper.applySlideTransition(this);

            } catch (Exception e) {
                TransitionHelper.applySlideTransition(this);
                // This reaches BaseActionbarActivity's onBackPressed, which hides a visible help
                // layer or performs default back.
                super.onBackPressed();
                TransitionHelper.applySlideTransition(this);
            }
        } else {
            SortDialog.Entry current = null;
            SortDialog.Entry next = null;


            if (this instanceof InspectionList_Activity){
                current = SortDialog.Entry.INSPECTIONLIST;
                next = SortDialog.Entry.INSPECTIONITEM;


                // Don't redirect if a template is shown
                if (((InspectionList_Activity) this).getInspectionList().IsTemplate()){
                    current = null;
                    next = null;
                }
            }

            next = SortHelper.nextEntry(current, next);


            if (current != null && next != null){
                setPendingBackAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                            androidx.core.app.NavUtils.navigateUpFromSameTask(BaseActionbarUpNavigationActivity.this);
                            TransitionHelper.applySlideTransition(BaseActivity.getInstance());

                        } catch (Exception e) {
                            TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                            BaseActionbarUpNavigationActivity.super.onBackPressed();
                            TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                        }
                    }
                });
                NavigationHelper.navigate(current, next, this);
            }else {
                try {
                    TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                    androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                    TransitionHelper.applySlideTransition(BaseActivity.getInstance());

                } catch (Exception e) {
                    TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                    super.onBackPressed();
                    TransitionHelper.applySlideTransition(BaseActivity.getInstance());
                }
            }
        }

    }
}
