/*
 * Decides what the registration dialog's close button does from a script result: it dismisses the
 * dialog unless the terms modal is reported visible, in which case it only toggles the modal.
 */
package app.dialogs;

import android.webkit.ValueCallback;

class TermsCallback implements ValueCallback<String> {
    final TermsCheckClickListener outer;

    TermsCallback(TermsCheckClickListener listener){
        outer=listener;
    }

    @Override
    public void onReceiveValue(String value) {

        LoginDialog.getLogger().logDebug("TermsModal Displayed? "+value);
        // A null result counts as not visible. Quotes are stripped because evaluateJavascript
        // returns JSON, so a string result arrives quoted.
        if(value==null){
            value="false";
        }
        value = value.replaceAll("\"","");
        if(value.equals("false")){
            LoginDialog.getLogger().logDebug("Visible false");
            outer.dialog.dismiss();
        }else if(value.equals("true")){
            LoginDialog.getLogger().logDebug("Visible true");
            // Toggles the modal and then reports its visibility; that result is only logged.
            String js1 = "(function() { $('#termsModal').modal('toggle'); return ($('#termsModal').is(':visible')); })();";

            outer.webView.evaluateJavascript(js1, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LoginDialog.getLogger().logDebug("TermsModal Visible? "+value);
                }
            });

        }else{
            LoginDialog.getLogger().logDebug("Visible unknown");
            outer.dialog.dismiss();
        }

    }
}
