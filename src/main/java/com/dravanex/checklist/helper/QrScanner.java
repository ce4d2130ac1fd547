/*
 * Starts a camera QR code scan through the ZXing IntentIntegrator, or asks for the camera
 * permission first when it is missing.
 */
package com.dravanex.checklist.helper;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravanex.checklist.activities.CaptureActivityAnyOrientation;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import app.resources.StringResources;

public class QrScanner {
    public static void startQrScan(BaseActivity act, StringCallback callback) {
        int permissionCheck = ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 61 identifies this request in the activity's permission result; the
            // scan only starts on a later call once the permission is granted.
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA},
                    61);
            // the scan is not started without the camera permission
            return;
        }
        // Stored on the activity before scanning, because IntentIntegrator delivers the scan
        // result to the activity, not to this method.
        act.setScanCallback(callback);
        IntentIntegrator intentIntegrator = new IntentIntegrator(act);
        intentIntegrator.setPrompt(act.getResources().getString(StringResources.qrcode_scannen));
        intentIntegrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        // Unlocked orientation lets the capture screen rotate with the device.
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.initiateScan();
    }
}
