/*
 * Full-screen camera scanner that runs the camera only while the screen is resumed. The first
 * decoded code goes into UserInfo's static QR text field, with UserInfo.fromCamera set, and then
 * the screen closes.
 */
package com.velrovia.ba.framework.helper;

import android.os.Bundle;

import com.google.zxing.Result;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.project.activity.Common.UserInfo;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class order_barcode_camera_scan extends UAppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        UserInfo.fromCamera = true;
        // Requires UserInfo.txtQrcode to have been set by a UserInfo screen that still exists.
        UserInfo.txtQrcode.setText(result.getText());
        finish();
    }
}
