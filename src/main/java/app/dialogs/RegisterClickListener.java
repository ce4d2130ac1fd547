/*
 * Opens the registration page from LicenseChecker.baseUrl in a web view dialog when the register
 * link is tapped. After the page loads, it hides page elements by script. It then replaces the
 * close button's handler with a TermsCheckClickListener, which asks the page whether the terms
 * modal is open before dismissing.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.custom_views.LiveWebView;
import com.dravanex.checklist.helper.LicenseChecker;

class RegisterClickListener implements View.OnClickListener {
    /**
     * Used to build the dialog and to reach the input method service.
     */
    final BaseActivity activity;

    RegisterClickListener(BaseActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(final View view) {
        final String registrationUrl = LicenseChecker.baseUrl +"register";
        final AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(activity);
        RelativeLayout contentLL2 = (RelativeLayout) View.inflate(activity, LayoutIds.dialog_webview, null);
        final LiveWebView webView2 = (LiveWebView) contentLL2.findViewById(ViewIds.webview);
        if(CheckListApp.getInstanceOrFail().isDeleted()){
            webView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView2.loadPage(registrationUrl);

        alertDialogBuilder2.setView(contentLL2);
        // Empty placeholder, replaced after show once getButton can return the button. Because the
        // dialog is not cancelable, back press does not close it, so the close button decides.
        alertDialogBuilder2.setNegativeButton(StringResources.close,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setCancelable(false);

        final AlertDialog dialog2 = alertDialogBuilder2.show();

        // hide the logo, heading and login link of the embedded page
        webView2.setPageFinishedCallback(new Runnable() {
            @Override
            public void run() {
                // The login link selector is built from baseUrl, so it only matches an element
                // whose href is that exact absolute address.
                webView2.evaluateJavascript("document.querySelector('[src=\"/img/acme_logo.png\"]').style.display = \"none\";" +
                        "document.getElementsByTagName('h5')[0].style.display = \"none\";" +
                        "document.querySelector('[href=\""+LicenseChecker.baseUrl+"login\"]').style.display = \"none\";", null);
            }
        });

        // the close button first closes an open terms modal before dismissing the dialog
        dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new TermsCheckClickListener(this,webView2, dialog2));

        // The page callback and the close handler are both in place before this load starts.
        webView2.loadUrl(registrationUrl);

        // Hides the soft keyboard using the web view's window token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(webView2.getWindowToken(), 0);

    }

}
