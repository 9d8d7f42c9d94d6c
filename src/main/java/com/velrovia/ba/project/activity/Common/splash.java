/*
 * Launch screen that prepares storage and then routes by activation state. onCreate creates the
 * app directories, which also opens the database, and then asks RequestHelper for write-storage
 * permission. Granting, or finding it already granted, runs Active, which calls
 * ActivationHelper.isactive. A result of 0 opens Activeation, 1 opens the customer MainActivity
 * and 2 opens PaykActs, and the splash finishes itself each time. onResume also calls Active, so
 * routing can be attempted more than once, and a denial shows a dialog that retries the request or
 * ends the process.
 */
package com.velrovia.ba.project.activity.Common;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.RequestHelper;
import com.velrovia.ba.project.activity.Customer.MainActivity;
import com.velrovia.ba.project.activity.Payk.PaykActs;
import com.velrovia.ba.project.helper.Common.ActivationHelper;

public class splash extends UAppCompatActivity {

    Intent intent;
    ActivationHelper activationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.i("Log", "splash started");
        // Runs before the permission request; the grant callback calls it again once writing is
        // allowed.
        UBase.base.createAppDirectories();
        requestForWriteSDCardPermission();
    }

    private void Active() {
        activationHelper = new ActivationHelper();
        // The permission is checked again here because Active is also reached from onResume, where
        // no grant has been confirmed; without the permission, nothing is routed.
        int state = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.i("LOG", "granted=" + state);

        if (state == PackageManager.PERMISSION_GRANTED) {
            Log.i("LOG", "START ACTIVATION ...");
            int result = activationHelper.isactive();
            // A result other than 0, 1 or 2 matches no case and leaves the splash screen open.
            switch (result) {
                case 0: {
                    Intent intent = new Intent(this, Activeation.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 1: {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 2: {
                    Intent intent = new Intent(this, PaykActs.class);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes to the foreground, in addition to the permission
        // callbacks.
        Active();
    }

    /**
     * The granted path creates the directories before routing, the already-granted path only opens
     * the database, and the denied path shows a dialog offering another request or exit.
     */
    public void requestForWriteSDCardPermission() {
        RequestHelper request = new RequestHelper(this);

        RequestHelper.OnGrantedListener grantedListener = new RequestHelper.OnGrantedListener() {
            @Override
            public void onGranted() {
                UBase.base.createAppDirectories();
                Active();
            }
        };
        RequestHelper.OnAlreadyGrantedListener onAlreadyGrantedListener = new RequestHelper.OnAlreadyGrantedListener() {
            @Override
            public void onAlreadyGranted() {
                UBase.base.createOrOpenDatabase();
                Active();
            }
        };
        RequestHelper.OnDeniedListener deniedListener = new RequestHelper.OnDeniedListener() {
            @Override
            public void onDenied() {
                // The dialog is built on the activity registered in UBase, not on this instance.
                new AlertDialog.Builder(UBase.getCurrentActivity())
                        .setTitle("")
                        .setMessage("وجود این مجوز برای اجرای برنامه الزامی است")
                        .setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retrying starts a new request with a fresh set of listeners.
                                requestForWriteSDCardPermission();
                            }
                        })
                        .setNegativeButton("خروج از برنامه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                UBase.getCurrentActivity().finish();
                                System.exit(0);
                            }
                        })
                        .create()
                        .show();
            }
        };

        request.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, grantedListener, deniedListener, onAlreadyGrantedListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's permission result to RequestHelper, the class holding the listeners
        // registered in requestForWriteSDCardPermission, before the default handling.
        RequestHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
