/*
 * Shows the imprint page in a LiveWebView. The overflow menu can switch that same view to the
 * contact or terms-of-use page, or open a licenses dialog. onCreate calls loadImprint, which looks
 * up the view and stores it in webView, so handleMenuItem and onBackPressed rely on that having
 * run. Back first walks the web view's history and leaves the screen only when there is no page
 * left to go back to.
 */
package com.dravanex.checklist.activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;

import app.common.ui.drawer.DrawerItemHost;

import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.custom_views.LiveWebView;

public class ImprintActivity extends BaseLeftNavActivity implements DrawerItemHost {

    /**
     * Assigned in loadImprint and reused by every later page load and by back navigation.
     */
    private LiveWebView webView;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_impressum_webview;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.menu_verwaltung_impressum);
    }

    @Override
    public int getOptionsMenuId() {
        return MenuIds.menu_imprint;
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_administration_imprint;
    }

    @Override
    public void handleMenuItem(MenuItem menuItem) {
        // The base handling runs first. The checks below are separate ifs, so the item id is
        // tested against each case in turn.
        super.handleMenuItem(menuItem);

        int sel = menuItem.getItemId();

        if (sel == ViewIds.overflow) {

            PopupMenu popup = new PopupMenu(this, findViewById(ViewIds.overflow));
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onOptionsItemSelected(item);
                    return false;
                }
            });

            popup.getMenuInflater().inflate(MenuIds.popup_imprint, popup.getMenu());
            popup.show();
            onPrepareOptionsMenu(popup.getMenu());
        }

        if (menuItem.getItemId() == ViewIds.libraries) {

            // The dialog's TextView gets padding and link handling so links in it can be clicked.
            // The OK button has no listener and only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringResources.impressum_library_licenses);
            TextView myMsg = new TextView(this);
            myMsg.setPadding(40, 20, 40, 0);

            myMsg.setMovementMethod(LinkMovementMethod.getInstance());
            builder.setView(myMsg);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }

        if (menuItem.getItemId() == ViewIds.contact) {
            String url = getResources().getString(StringResources.contact_url);
            // Loads the contact page into the same view, replacing the imprint; Back can return to
            // the imprint through the web history.
            webView.loadPage(url);
            webView.loadUrl(url);
        }

        if (menuItem.getItemId() == ViewIds.nutzungsbedingungen) {
            String url = getResources().getString(StringResources.nutzungsbedingungen_url);
            webView.loadPage(url);
            webView.loadUrl(url);
        }

    }

    public void loadImprint() {
        String url = getResources().getString(StringResources.imprint_url);
        webView = (LiveWebView) findViewById(ViewIds.webview);

        // Use software rendering for the web view when the app reports this state
        CheckListApp app = CheckListApp.getInstanceOrFail();
        if (app.isDeleted()) {

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.loadPage(url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {

        // Back steps through pages opened in the web view, such as the contact or terms page,
        // before it closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImprint();
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }
}
