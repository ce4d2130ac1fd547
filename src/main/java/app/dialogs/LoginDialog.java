/*
 * Builds and shows a login dialog with email and password fields, plus links that open the
 * password-reset and registration pages in embedded web views. After show, the positive button
 * gets its own click handler, so failed validation keeps the dialog open. Valid input dismisses
 * the dialog and calls LicenseChecker.validateWithCredentials, whose success result finishes the
 * current activity and opens Inspections_ListActivity. The last submitted email is kept in a
 * static field so a reopened dialog can prefill it within the same process.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.Inspections_ListActivity;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.custom_views.LiveWebView;
import com.dravanex.checklist.helper.LicenseChecker;
import com.dravanex.checklist.helper.LicenseHelper;
import com.dravanex.checklist.helper.ResultListener;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.ViewHelper;

public class LoginDialog {
    private static TagLogger log;

    public static TagLogger getLogger(){
        if(log==null) log = new TagLogger(LoginDialog.class.getName());
        return log;
    }

    /**
     * Outlives single dialog instances; it is cleared whenever a stored registration email takes
     * precedence.
     */
    private static String savedEmail;

    public static void showLoginDialog(final BaseActivity activity)
    {
        // This static flag on LicenseChecker is set each time the dialog is shown, before any
        // credentials are sent.
        LicenseChecker.networkErrorOccurred = true;

        // build alert dialog
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(StringResources.menu_anmelden);
        // inflate layout
        LinearLayout contentLL = new LinearLayout(activity);
        // The wrapper adds 10 pixels of horizontal padding around the inflated login layout.
        contentLL.setPadding(10,0,10,0);

        final View v = View.inflate(activity, LayoutIds.dialog_login, null);

        // Runs only from the success callback of the credential check. The extra tells the list
        // screen that the license expires soon, and finishing first replaces the current screen
        // rather than stacking on it.
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                getLogger().logDebug("Finish and start Inspections_ListActivity");

                Intent i = new Intent(activity,Inspections_ListActivity.class);
                if(LicenseHelper.isExpiringSoon(activity)) {
                    Bundle b = new Bundle();
                    b.putBoolean("license_expires_soon", true);
                    i.putExtras(b);
                }
                activity.finish();
                activity.startActivity(i);
            }
        };

        final TextView emailTextView = (TextView) v.findViewById(ViewIds.email);
        final TextView passwordTextView = (TextView) v.findViewById(ViewIds.password);
        // The email stored under preference key "PREF4" wins over savedEmail, and savedEmail is
        // then cleared so it cannot reappear on a later open.
        final String emailFromLatestRegistration = LicenseHelper.getPrefString(activity,"PREF4",null);


        if(!StringUtils.isBlank(emailFromLatestRegistration)) {
            savedEmail = null;
            emailTextView.setText(emailFromLatestRegistration);
        }
        else if(!StringUtils.isBlank(savedEmail)){
            emailTextView.setText(savedEmail);
        }

        contentLL.addView(v);
        alertDialogBuilder.setView(contentLL);

        alertDialogBuilder
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(StringResources.menu_anmelden, new DialogInterface.OnClickListener() {
                    // Empty because the button's click handling is replaced once the dialog is
                    // shown; getButton can only return the button after show.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(false);

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.show();

        // replaces the default positive button handling so the dialog stays open on invalid input
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks stop at the first failure, so only one field shows an error at a time:
                // blank email, then email format, then blank password. For example, a valid email
                // with an empty password marks only the password field.
                String emailField = emailTextView.getText().toString();
                String passwordField = passwordTextView.getText().toString();

                    boolean click = true;
                    if(StringUtils.isBlank(emailField)){
                        emailTextView.setError(activity.getResources().getString( StringResources.please_fill));
                        click = false;
                    }else if(!Patterns.EMAIL_ADDRESS.matcher(emailField).matches()){
                        emailTextView.setError(activity.getResources().getString( StringResources.wrong_email_format));
                        click = false;
                    }else if(StringUtils.isBlank(passwordField)){
                        passwordTextView.setError(activity.getResources().getString( StringResources.passwort_eingeben));
                        click = false;
                    }

                    if(click) {
                        // Spaces are removed from the email both here and in the value sent, so
                        // the prefill matches the submitted address; the password is sent exactly
                        // as typed.
                        savedEmail = emailTextView.getText().toString().replaceAll(" ", "");
                        // The dialog closes before the credential check starts, so the result
                        // arrives with the login dialog already gone.
                        dialog.dismiss();

                        final ResultListener listener = new ResultListener() {
                            @Override
                            public void onResult(String result) {
                                finishRunnable.run();
                            }

                            @Override
                            public void onError(String error) {
                            }
                        };


                        LicenseChecker.validateWithCredentials(activity,listener, true, emailTextView.getText().toString().replaceAll(" ", ""),passwordTextView.getText().toString());
                    }
                }
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ViewHelper.TouchFeedback.addDefaultFadeFeedback(v.findViewById(ViewIds.forgot_password));
        v.findViewById(ViewIds.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built by appending "password/reset" to LicenseChecker.baseUrl, the same base
                // used for the login and register links hidden below.
                final String pswForgottenUrl = LicenseChecker.baseUrl+ "password/reset";
                final AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(activity);
                RelativeLayout contentLL2 = (RelativeLayout) View.inflate(activity, LayoutIds.dialog_webview, null);
                final LiveWebView webView2 = (LiveWebView) contentLL2.findViewById(ViewIds.webview);


                // When the app instance reports isDeleted, the web view renders with a software
                // layer instead of the default.
                if(CheckListApp.getInstanceOrFail().isDeleted()){
                    webView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                webView2.loadPage(pswForgottenUrl);


                alertDialogBuilder2.setView(contentLL2);
                alertDialogBuilder2.setNegativeButton(StringResources.close,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false);

                // The page-finished callback is attached after show but before loadUrl, so it is
                // in place for that load.
                alertDialogBuilder2.show();

                // hide the logo, heading and login/register links of the embedded page
                webView2.setPageFinishedCallback(new Runnable() {
                    @Override
                    public void run() {
                        webView2.evaluateJavascript("document.querySelector('[src=\"/img/acme_logo.png\"]').style.display = \"none\";" +
                                "document.getElementsByTagName('h5')[0].style.display = \"none\";" +
                                "document.querySelector('[href=\""+LicenseChecker.baseUrl+"login\"]').style.display = \"none\";" +
                                "document.querySelector('[href=\""+LicenseChecker.baseUrl+"register\"]').style.display = \"none\";", null);

                    }
                });

                webView2.loadUrl(pswForgottenUrl);

                // Hides the soft keyboard using the web view's window token.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(webView2.getWindowToken(), 0);


            }

        });

        // The register link opens its own web view dialog through RegisterClickListener, whose
        // close button first checks for an open terms modal.
        ViewHelper.TouchFeedback.addDefaultFadeFeedback(v.findViewById(ViewIds.register));
        final TextView registerButton = (TextView) v.findViewById(ViewIds.register);
        v.findViewById(ViewIds.register).setOnClickListener(new RegisterClickListener(activity));
    }
}
