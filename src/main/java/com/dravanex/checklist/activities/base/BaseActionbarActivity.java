/*
 * Base for screens with a toolbar action bar. onCreate installs the toolbar and sets titles from
 * getActionbarTitle and getActionbarSubtitle; onResume refreshes them again after the last queued
 * task. The overscreen help layer, found by view id, is hidden on back press, on any menu
 * selection and on configuration changes. Subclasses supply the menu through getOptionsMenuId,
 * prepareMenu and handleMenuItem. The help item opens an options dialog for StatusListener
 * screens, and the sitemap dialog is kept so onStop can dismiss it.
 */
package com.dravanex.checklist.activities.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.ListDialogHelper;
import app.dialogs.RecyclerDialogHelper;

import com.dravanex.checklist.data.dialoglistelements.HelpValue;
import com.dravanex.checklist.helper.tasks.RunnableAsyncTask;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.UuidUtils;

import java.lang.reflect.Method;

public abstract class BaseActionbarActivity extends BaseActivity {
    /**
     * Holds the most recent sitemap dialog from the menu; each sitemap selection replaces it.
     */
    private AlertDialog sitemapDialog;

    /**
     * A value of 0 means no options menu, because onCreateOptionsMenu inflates only ids greater
     * than 0.
     */
    protected int getOptionsMenuId(){
        return 0;
    }

    /**
     * prepareMenu runs on every onPrepareOptionsMenu. handleMenuItem runs on each selection,
     * except in drawer activities, which call it themselves.
     */
    protected void prepareMenu(Menu menu){}
    protected void handleMenuItem(MenuItem menuItem){}

    /**
     * Returns the overscreen help layer cast to RelativeLayout, or null when the current layout
     * lacks that id. Every help-layer method here goes through this lookup.
     */
    public RelativeLayout createOneDriveListener() {
        final View testview = this.findViewById(ViewIds.overscreen_help_layer);
        if (testview != null) {
            return (RelativeLayout) this.findViewById(ViewIds.overscreen_help_layer);
        } else {
            return null;
        }
    }

    public void hideHelpLayer() {
        // Empties and hides the layer; any exception is swallowed, so callers need not check the
        // layout first.
        try {
            if(createOneDriveListener() != null) {
                createOneDriveListener().removeAllViews();
                createOneDriveListener().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            //
        }
    }

    /**
     * getActionbarTitle and getActionbarSubtitle supply the two strings handed to the action bar in
     * refreshActionbarTitles. getActionbarSubtitle defaults to null.
     */
    public abstract String getActionbarTitle();
    public String getActionbarSubtitle(){
        return null;
    }

    public void refreshActionbarTitles(){
        try {
            // A null action bar or a failing title getter throws inside the try and is ignored,
            // leaving the titles unchanged.
            final ActionBar actionBar = this.getSupportActionBar();
            actionBar.setTitle(getActionbarTitle());
            actionBar.setSubtitle(getActionbarSubtitle());
        }catch (Exception e){

        }
    }

    public void showHelpLayer() {

        // The layer is made visible first and then emptied, so it appears with no children.
        if (createOneDriveListener() != null) {
            createOneDriveListener().setVisibility(View.VISIBLE);
            createOneDriveListener().removeAllViews();
        }
    }

    /**
     * Names the screens use for the overscreen help layer: show it emptied, hide it, and the
     * layer itself.
     */
    public void showOverlay() { showHelpLayer(); }
    public void clearContextHelp() { showHelpLayer(); }
    public void clearHelpOverlay() { showHelpLayer(); }
    public void closeContextHelp() { hideHelpLayer(); }
    public void hideOverlay() { hideHelpLayer(); }
    public void dismissHelp() { hideHelpLayer(); }
    public RelativeLayout getHelpLayer() { return createOneDriveListener(); }
    public RelativeLayout getHelpContainer() { return createOneDriveListener(); }
    public RelativeLayout getHelpLayout() { return createOneDriveListener(); }
    public RelativeLayout getOverlayLayout() { return createOneDriveListener(); }
    public RelativeLayout getOverlayContainer() { return createOneDriveListener(); }

    public void updateActionbar() { refreshActionbarTitles(); }

    /**
     * Brings the common views to their start state before a screen fills its own: no help layer
     * and the current titles.
     */
    public void resetViews() {
        hideHelpLayer();
        refreshActionbarTitles();
    }
    public void setupBaseViews() { resetViews(); }
    public void initBaseViews() { resetViews(); }

    // Turns off embedded tabs via reflection
    public void disableEmbeddedTabs() {
        try {
            final ActionBar actionBar = this.getSupportActionBar();
            // getDeclaredMethod only finds methods declared on the action bar's own runtime class,
            // not inherited ones. If the method is absent or the call fails, the tabs stay as they
            // are.
            Method e = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", new Class[]{Boolean.TYPE});
            e.setAccessible(true);
            e.invoke(actionBar, new Object[]{Boolean.valueOf(false)});
        } catch (Exception ex) {
            
        }
    }
    
    @Override
    public void onBackPressed() {
        getLogger().log("BaseActionbarActivity - onBackPressed()!");
        // Back first closes a visible help layer; default back handling runs only when no layer is
        // shown.
        if (createOneDriveListener() != null && createOneDriveListener().getVisibility() == View.VISIBLE) {
            getLogger().log("Hide Help!");
            this.hideHelpLayer();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Hides the layer on configuration changes only when RunnableAsyncTask.canStartSafely
        // reports true.
        if (RunnableAsyncTask.canStartSafely()) {
            this.hideHelpLayer();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain a view with the toolbar id. setSupportActionBar must come before
        // refreshActionbarTitles, which reads getSupportActionBar.
        final Toolbar toolbar = (Toolbar) this.findViewById(ViewIds.toolbar);
        this.setSupportActionBar(toolbar);
        
        refreshActionbarTitles();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // When getOptionsMenuId returns 0, no menu is inflated and the menu is not shown.
        if (getOptionsMenuId() > 0) {
            getMenuInflater().inflate(getOptionsMenuId(), menu);
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // BaseDrawerActivity calls handleMenuItem in its own override before calling this one, so
        // skipping it here keeps it from running twice.
        boolean isDrawerActivity = this instanceof BaseDrawerActivity;

        if (!isDrawerActivity) handleMenuItem(item);
        // Any menu selection closes the help layer before the item is acted on.
        this.hideHelpLayer();

        // Help works only when the screen implements StatusListener. The chosen entry's id selects
        // on-screen help (onStart2) or video tutorials (onFailure2), and a null item does nothing.
        if (item.getItemId() == ViewIds.menu_help && this instanceof StatusListener) {
            final StatusListener list = (StatusListener) this;
            this.showOptionsDialog(StringResources.hilfe, ListDialogHelper.DialogType.HILFE, new ItemCallback() {
                @Override
                public void onItem(Item item) {
                    if (item == null) {
                        return;
                    }

                    if (UuidUtils.areEqual(item.GetId(), HelpValue.ID_OnScreen)) {
                        list.onStart2();
                    } else if (UuidUtils.areEqual(item.GetId(), HelpValue.ID_VideoTutorials)) {
                        list.onFailure2();
                    }
                }
            }, false);
        }
        
        // The created dialog is stored so onStop can dismiss it.
        if (item.getItemId() == ViewIds.menu_sitemap) {
            sitemapDialog = RecyclerDialogHelper.createRecyclerDialog(StringResources.tree, this);
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Queued after the last pending task, so the titles are refreshed only after the tasks
        // queued before it have run.
        RunnableAsyncTask.putActionAfterLastTask(new Runnable() {
            @Override
            public void run() {
                refreshActionbarTitles();
            }
        }, "BaseActionbarActivity onResume RefreshActionbarTitles", true);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // Catches Error as well as Exception, so a failed dismiss never interrupts onStop.
        if (this.sitemapDialog != null) {
            try {
                this.sitemapDialog.dismiss();
            } catch (Exception e) {
                // ignore
            } catch (Error e) {
                // ignore
            }
        }
    }
}
