package app.dialogs;

import android.view.View;

import androidx.appcompat.app.c_2;

import com.dravanex.checklist.custom_views.LiveWebView;

/**
 * Asks the page whether #termsModal is visible. The answer arrives asynchronously in
 * TermsCallback, which decides whether to dismiss.
 */
class TermsCheckClickListener implements View.OnClickListener {
    final LiveWebView webView;
    final c_2 dialog;

    TermsCheckClickListener(RegisterClickListener l,LiveWebView webView2, c_2 dialog2){
        webView=webView2;
        dialog=dialog2;
    }

    @Override
    public void onClick(View view) {
        String js = "(function() { return ($('#termsModal').is(':visible')); })();";
        webView.evaluateJavascript(js, new TermsCallback(this));

    }
}
