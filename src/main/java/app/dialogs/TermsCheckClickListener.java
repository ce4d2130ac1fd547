/*
 * Close-button handler for the registration dialog: it asks the page whether the terms modal is
 * visible and passes the answer to TermsCallback, along with this listener's web view and dialog.
 */
package app.dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dravanex.checklist.custom_views.LiveWebView;

class TermsCheckClickListener implements View.OnClickListener {
    final LiveWebView webView;
    final AlertDialog dialog;

    TermsCheckClickListener(RegisterClickListener l,LiveWebView webView2, AlertDialog dialog2){
        webView=webView2;
        dialog=dialog2;
    }

    @Override
    public void onClick(View view) {
        String js = "(function() { return ($('#termsModal').is(':visible')); })();";
        webView.evaluateJavascript(js, new TermsCallback(this));

    }
}
