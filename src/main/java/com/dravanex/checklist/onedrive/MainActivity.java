/*
 * Drives the OneDrive screen. It builds an AuthManager and a OneDriveTransfer, tries to sign in as
 * soon as it is created, and enables the upload and download buttons only after sign-in succeeds.
 * The login button signs in or out depending on AuthManager.isSignedIn. Upload picks a file
 * through the system chooser and passes its Uri to the transfer on a new thread. One
 * ProgressDialog field is shared by all paths, and dismissProgress, run on the UI thread, closes
 * it before running a follow-up action; messages and errors appear through that action.
 */
package com.dravanex.checklist.onedrive;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * Signs in to OneDrive with MSAL and uploads or downloads files.
 */
public class MainActivity extends AppCompatActivity {

    private Button loginButton;
    private Button uploadButton;
    private Button downloadButton;
    private TextView messageText;
    private AuthManager authManager = null;
    private OneDriveTransfer fileTransfer = null;

    /**
     * Null whenever no dialog is up; showProgress creates it and dismissProgress clears it, both
     * on the UI thread.
     */
    private ProgressDialog progressDialog = null;

    private UploadView createUiCallback() {
        return new UploadView() {
            @Override
            public void setProgress(final int progress) {
                // Transfer callbacks can arrive off the main thread, so dialog updates go through
                // runOnUiThread and are skipped if the dialog is already gone.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.setProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void setMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.setMessage(message);
                        }
                    }
                });
            }

            @Override
            public void showProgress() {
                MainActivity.this.showProgress();
            }

            @Override
            public void onFinished() {
                dismissProgress(null);
            }

            @Override
            public void onSuccess(final String sucessMessage, final String value, final ResultCallback callback) {
                // Clears the keep-screen-on flag that the download button set.
                hideProgress();
                showMessage(sucessMessage);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onFailure(final String errorMessage, final String value, final ResultCallback callback) {
                hideProgress();
                // This exact string from the transfer starts a new sign-in instead of showing an
                // error dialog.
                if (errorMessage.equals("AuthFailureError")) {
                    signIn(true);
                }
                else {
                    showError(errorMessage);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };
    }

    private void hideProgress() {
        dismissProgress(null);
    }

    /**
     * Checks if the READ/WRITE permission is enabled and requests the permission if it is not in place
     *
     * @return true if the permission is ready
     */
    private boolean checkStoragePermission() {
        // Both checks are joined with &&, so the request is made only when neither permission is
        // held; if either one is granted, this returns true.
        if((ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) ) {
            // The request is sent whenever both permissions are missing.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0x64);
            // False makes the button handler skip this click; the permission result comes back
            // under request code 0x64.
            return false;
        }
        return true;

    }

    private void pickFile() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Request code 0xA links the chosen file to the matching case in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"),0xA);
        }
        catch (ActivityNotFoundException ex) {
            showError("Please install a File Manager.");
        }

    }
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops a second dialog being stacked when several paths call showProgress.
                if(progressDialog!=null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Loading ...");
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    private void signOut() {
        authManager.signOut(new AuthCallback() {
            @Override
            public void onSuccess(String sucessMessage, String value, boolean isSignedIn) {
                // After sign-out the buttons return to the state they had in onCreate.
                uploadButton.setEnabled(false);
                downloadButton.setEnabled(false);
                loginButton.setText("Sign in");
            }

            @Override
            public void onError(String errorMessage) {
                showError(errorMessage);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 0xA:
                // A cancelled pick or an empty result is ignored without any message.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    final Uri uri = data.getData();
                    // startUpload runs on a new thread so that its work stays off the UI thread;
                    // results come back through the UploadView callbacks.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            fileTransfer.startUpload(uri);
                        }
                    }).start();


                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_onedrive);

        loginButton = findViewById(ViewIds.loginBtn);
        uploadButton = findViewById(ViewIds.uploadBut);
        downloadButton = findViewById(ViewIds.downloadBut);
        messageText = findViewById(ViewIds.messageTe);


        // Stays disabled until a sign-in callback reports success.
        uploadButton.setEnabled(false);
        downloadButton.setEnabled(false);

        authManager = new AuthManager(this);
        fileTransfer = new OneDriveTransfer(this,authManager, createUiCallback());


        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(authManager.isSignedIn() && checkStoragePermission()) {
                    pickFile();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(authManager.isSignedIn() && checkStoragePermission()) {
                    // Keeps the screen on during the download; the UploadView's onSuccess or
                    // onFailure clears the flag.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    fileTransfer.startDownload(null, null);

                }
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label and the action follow isSignedIn, which needs a stored token and not
                // just a cached account.
                if(!authManager.isSignedIn()) {
                    signIn(false);
                } else {
                    signOut();
                }
            }
        });

        // Tries to sign in at startup; AuthManager chooses silent or interactive sign-in from the
        // cached account.
        signIn(true);
    }

    /**
     * Displays a message on the UI
     */
    private void showMessage(final String message) {
        // The text is set only after the dialog is gone, inside the dismiss action.
        dismissProgress(new DismissAction() {
            @Override
            public void execute() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageText.setText(message);
                    }
                });
            }
        });
    }
    /**
     * Displays an error in a dialog
     */
    private void showError(final String message) {
        dismissProgress(new DismissAction() {
            @Override
            public void execute() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(MainActivity.this).setTitle("Error").setCancelable(true).setMessage(message).show();
                    }
                });
            }
        });
    }



    /**
     * Start user sign-in
     */
    private void signIn(boolean quiet) {

        showProgress();

        authManager.signIn(quiet, new AuthCallback() {
            @Override
            public void onSuccess(String sucessMessage, String value, boolean isSignedIn) {
                uploadButton.setEnabled(true);
                downloadButton.setEnabled(true);
                loginButton.setText("Sign out");
                // value is the signed-in username passed on by AuthManager.
                showMessage(sucessMessage + " - " + value);
                // Runs after the dismiss inside showMessage, so the dialog field is already null
                // here.
                hideProgress();
            }

            @Override
            public void onError(String errorMessage) {
                showError(errorMessage);
                hideProgress();
            }
        });
    }

    /**
     * Dismisses the dialog and drops the reference, then runs the action even if no dialog was
     * showing.
     */
    private void dismissProgress(final DismissAction action) {
        // Both steps run on the UI thread, and the action runs only after the dialog is closed, so
        // whatever it shows is not hidden behind the progress dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                    progressDialog=null;
                }
                if(action!=null) {
                    action.execute();
                }
            }
        });
    }
    /**
     * Follow-up step that dismissProgress runs once the progress dialog is closed.
     */
    private interface DismissAction {
        void execute();
    }
}
