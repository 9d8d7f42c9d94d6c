/*
 * Home screen that opens the pickup, pickup-list and user-info screens from two image buttons and
 * a navigation drawer. On creation it asks the server for the latest app version and offers a
 * download link when the server's version is newer. It also requests coarse location permission
 * and starts the pickup table's auto-update. A background loop posts a location-provider check to
 * the main handler every minute; while GPS or network location is on, that check re-registers a
 * listener whose fixes are posted, with the stored customer code, to a location web service. The
 * shared runningThread flag stops the loop, and onDestroy clears it, interrupts the pickup
 * updater's thread and removes the listener.
 */
package com.velrovia.ba.project.activity.Payk;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.framework.helper.RequestHelper;
import com.velrovia.ba.project.activity.Common.UserInfo;
import com.velrovia.ba.project.helper.Common.tools;
import com.velrovia.ba.project.helper.Payk.UpdatePickupTable;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaykActs extends UAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in ToolbarAndDrawer and used by onNavigationItemSelected to close the drawer after
     * a menu choice.
     */
    private DrawerLayout drawer;
    /**
     * Kept as fields so networkLocation can remove the previous listener before registering a new
     * one, and onDestroy can remove the last one; both stay null until networkLocation first runs.
     */
    private LocationManager networklocationManager;
    private LocationListener networklocationListener;
    /**
     * Its auto-update is started in onCreate, and onDestroy interrupts its thread field, so that
     * field is expected to be set by then.
     */
    private UpdatePickupTable pickupUpdate = new UpdatePickupTable();
    public Thread thread;
    /**
     * Written on the main thread and read by the one-minute loop thread, hence volatile so the
     * loop sees the change. Cleared by onDestroy and by every dialog that ends the app, which
     * stops further provider checks.
     */
    private volatile boolean runningThread = true;
    /**
     * Filled from the version reply: NewStrVersion keeps the server's dotted string and
     * remoteVersion the same digits with dots removed, e.g. "1.2.3" becomes 123, which names the
     * APK in the download link.
     */
    int remoteVersion = 0;
    String NewStrVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payk_acts);

        ToolbarAndDrawer();

        ImageButton img_PaykPickupList = findViewById(R.id.img_PaykPickupList);
        img_PaykPickupList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirect(PickupList.class);
            }
        });


        ImageButton img_PaykPickup = findViewById(R.id.img_PaykPickup);
        img_PaykPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirect(Pickup.class);
            }
        });

        CheckVersion();
        requestForCoarseLocationPermission();
        // Starts the pickup table's periodic update; onDestroy interrupts the thread it creates.
        pickupUpdate.PickupAutoUpdate();


        // Loop thread that posts gpsIsEnableOrDisable to the main handler so the dialog and
        // listener registration run on the UI thread. The first check is posted at once, and later
        // checks follow every 60 seconds.
        new Thread(new Runnable() {
            public void run() {
                while (runningThread) {
                    try {
                        UBase.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again inside the posted task because the flag may
                                    // have been cleared between posting and running, for example
                                    // by onDestroy or an exit dialog.
                                    if (!runningThread)
                                        return;
                                    gpsIsEnableOrDisable();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        // An interrupt only prints the exception; the loop keeps going until
                        // runningThread is false.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    @Override
    protected void onDestroy() {
        // The loop notices this only after its current sleep, at most a minute later; any task
        // already posted returns early.
        runningThread = false;
        pickupUpdate.thread.interrupt();
        // The listener is null when networkLocation never ran, in which case there is nothing to
        // remove.
        if (networklocationListener != null)
            networklocationManager.removeUpdates(networklocationListener);
        super.onDestroy();
    }

    /**
     * When neither fine nor coarse location is granted, this stops the check loop and shows a
     * non-cancelable dialog whose single button finishes the current activity and exits the
     * process. Holding either permission is enough to pass.
     */
    private void checkGpsPermission() {
        if (ActivityCompat.checkSelfPermission(PaykActs.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PaykActs.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            runningThread = false;
            new AlertDialog.Builder(PaykActs.this)
                    .setTitle("درخواست دسترسی")
                    .setCancelable(false)
                    .setMessage("وجود مجوز دسترسی به GPS الزامی می باشد")
                    .setNegativeButton("خروج از برنامه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            UBase.getCurrentActivity().finish();
                            System.exit(0);
                        }
                    })
                    .create()
                    .show();
            return;
        }
    }


    /**
     * Makes the toolbar the action bar and links it to the drawer through an
     * ActionBarDrawerToggle; syncState sets the toggle icon to the drawer's current state. Any
     * exception is only logged, which leaves the screen without drawer navigation.
     */
    private void ToolbarAndDrawer() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);


            drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Menu ids open the same screens as the buttons, plus user info; any other id only closes
        // the drawer. Returning true marks the item as handled.
        switch (id) {
            case R.id.menu_pickup:
                redirect(Pickup.class);
                break;
            case R.id.menu_pickuplist:
                redirect(PickupList.class);
                break;
            case R.id.menu_UserInfo:
                redirect(UserInfo.class);
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Sends a getLastVersion request with a 5 second connect and socket timeout and no caching. A
     * failed request is ignored, and JSON errors in the reply are swallowed.
     */
    public void CheckVersion() {
        Log.i("Version", "CurrentVersion ");
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("MethodeName", "getLastVersion"));
        ModuleWebservice easyHTTP = new ModuleWebservice();
        easyHTTP.url("https://203.0.113.10/apis/api/AppUpdate")
                .inputArguments(params)
                .enableCache(false)
                .connectionTimeout(5)
                .socketTimeout(5)
                .listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Escaped double quotes inside the quoted body become single quotes so
                            // the unwrapped text parses as a JSON array.
                            String strResponse = response.replace("\\\"", "'");

                            // the response is a quoted JSON array; strip the surrounding quotes
                            JSONArray arrBase = new JSONArray(strResponse.substring(1, strResponse.length() - 1));
                            // An empty array carries no version, so no update dialog is shown.
                            if (arrBase.length() == 0) return;

                            JSONObject objResultInfo = arrBase.getJSONObject(0);
                            String msg = objResultInfo.getString("MaxVersion");
                            String strCurrentVersion = UBase.getContext().getResources().getString(R.string.app_version);
                            NewStrVersion = msg;
                            // Dots are removed to build the number used in the APK file name, e.g.
                            // "2.10" gives 210.
                            remoteVersion = Integer.parseInt(msg.replace(".", ""));
                            Log.i("Version", "CurrentVersion 2");

                            // Only a positive comparison, meaning the server's version is newer
                            // than the app_version string resource, shows the dialog. The dialog
                            // is posted to the main handler so it is built there.
                            if (tools.compareVersions(msg, strCurrentVersion) > 0) {
                                UBase.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog has only a download button and can be
                                        // dismissed; it is attached to whatever activity UBase
                                        // reports as current.
                                        new AlertDialog.Builder(UBase.getCurrentActivity())
                                                .setTitle("به روز رسانی نرم افزار")
                                                .setMessage("نسخه جدید(" + msg + ") ایرباکس آماده دانلود میباشد،لطفا جهت دانلود این نسخه اقدام نمایید؟")
                                                .setPositiveButton("دانلود", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Hands the APK link to a browser or other viewer;
                                                        // remoteVersion is read when the button is pressed.
                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/downloads/bswApp_" + remoteVersion + ".apk"));
                                                        startActivity(browserIntent);
                                                    }
                                                })
                                                .create()
                                                .show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFail(int HTTPErrorCode) {

                    }
                })
                .read();


    }


    /**
     * Queues the APK for the given version with the system DownloadManager over Wi-Fi or mobile
     * data. The file is saved in the public Downloads folder, and a notification stays visible
     * after completion. Any exception is only logged.
     */
    private void startDownloading(int AppVersion) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse("https://203.0.113.10/downloads/bswApp_" + AppVersion + ".apk"));
            request
                    .setAllowedNetworkTypes(
                            DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setTitle("bswApp_" + AppVersion)
                    .setDescription(
                            "در حال دانلود نسخه جدید...");
            request.allowScanningByMediaScanner();
            request
                    .setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS, "bswApp_" + AppVersion + ".apk");
            DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadmanager.enqueue(request);
        } catch (Exception e) {
            Log.i("LOG", "download:" + e.getMessage());
        }
    }

    /**
     * Starts a thread that posts networkLocation to the main handler every two minutes (60000 * 2
     * ms) and keeps it in the public thread field. The loop has no exit condition and an interrupt
     * only prints, so the thread runs until the process ends.
     */
    public void LocationTimer() {
        Log.i("LOG", "LocationTimer");
        try {
            thread = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            UBase.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    networkLocation();
                                }
                            });
                            Thread.sleep(60000 * 2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
    }

    /**
     * Removes any earlier listener so only one stays registered, then builds a new one that sends
     * each fix to the server. Without fine or coarse permission it stops the check loop and shows
     * the exit dialog instead of registering. Any exception shows a toast and is logged.
     */
    private void networkLocation() {
        try {
            networklocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (networklocationListener != null)
                networklocationManager.removeUpdates(networklocationListener);
            networklocationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Coordinates are sent as decimal strings built by concatenation.
                    SendLocationsToServer("" + location.getLatitude(), "" + location.getLongitude());
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
            if (ActivityCompat.checkSelfPermission(PaykActs.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PaykActs.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                runningThread = false;
                new AlertDialog.Builder(PaykActs.this)
                        .setCancelable(false)
                        .setTitle("خطای مجوز دسترسی به GPS")
                        .setMessage("وجود مجوز دسترسی به GPS الزامی می باشد")
                        .setNegativeButton("خروج از برنامه", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UBase.getCurrentActivity().finish();
                                System.exit(0);
                            }
                        })
                        .create()
                        .show();
                return;
            }
            // GPS is preferred when enabled; otherwise the network provider is used, which
            // gpsIsEnableOrDisable has found on when it calls here.
            String provider = networklocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // A minimum time and distance of 0 ask for every update the provider delivers.
            networklocationManager.requestLocationUpdates(provider, 0, 0, networklocationListener);
        } catch (Exception ex) {
            Toast.makeText(UBase.getCurrentActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            Log.i("LOG", "can not access networkLocation " + ex.getMessage());
        }
    }

    /**
     * Reads CustomerCode from the UserInfo row whose Flag is 1, then posts it with the latitude
     * and longitude as a GPS_Location call with 5 second timeouts.
     */
    private void SendLocationsToServer(String Lat, String Lng) {

        String sql = "select CustomerCode From UserInfo where Flag=" + 1;
        Cursor CLocation = UBase.database.rawQuery(sql, null);
        // The first matching row supplies the code; the cursor is closed before the web call.
        CLocation.moveToFirst();
        String CustomerCode = Integer.toString(CLocation.getInt(CLocation.getColumnIndex("CustomerCode")));
        CLocation.close();
        ModuleWebservice easyHTTP = new ModuleWebservice();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("UserID", CustomerCode));
        params.add(new BasicNameValuePair("Lat", Lat));
        params.add(new BasicNameValuePair("Lon", Lng));
        params.add(new BasicNameValuePair("MethodeName", "GPS_Location"));

        easyHTTP.url("https://203.0.113.10/apis/api/Location")
                .inputArguments(params)
                .enableCache(false)
                .connectionTimeout(5)
                .socketTimeout(5)
                .listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            String strResponse = response.replace("\\\"", "'");
                            // The reply is unwrapped and parsed the same way as in CheckVersion,
                            // but its content is not used. Parse errors are only printed.
                            JSONArray arrBase = new JSONArray(strResponse.substring(1, strResponse.length() - 1));
                            JSONObject objResultInfo = arrBase.getJSONObject(0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int HTTPErrorCode) {
                    }

                })
                .read();
    }

    /*====================================== permission ==================================*/
    public void requestForCoarseLocationPermission() {
        // RequestHelper asks for ACCESS_COARSE_LOCATION and calls one of three listeners. Granted
        // and already-granted only log; denied shows a dialog offering retry or exit.
        RequestHelper request = new RequestHelper(this);
        RequestHelper.OnGrantedListener grantedListener = new RequestHelper.OnGrantedListener() {
            @Override
            public void onGranted() {
                Log.i("LOG", "onGranted: ");

            }
        };

        RequestHelper.OnAlreadyGrantedListener onAlreadyGrantedListener = new RequestHelper.OnAlreadyGrantedListener() {
            @Override
            public void onAlreadyGranted() {
                Log.i("LOG", "onAlreadyGranted: ");
            }
        };

        RequestHelper.OnDeniedListener deniedListener = new RequestHelper.OnDeniedListener() {
            @Override
            public void onDenied() {
                Log.i("LOG", "onDenied: ");

                new AlertDialog.Builder(UBase.getCurrentActivity())
                        .setTitle("")
                        .setMessage("وجود این مجوز برای اجرای برنامه الزامی است")
                        .setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                            // The retry handler is empty, so the button only dismisses the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton("خروج از برنامه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UBase.getCurrentActivity().finish();
                                System.exit(0);
                            }
                        })
                        .create()
                        .show();
            }
        };

        request.request(Manifest.permission.ACCESS_COARSE_LOCATION, grantedListener, deniedListener, onAlreadyGrantedListener);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("LOG", "onRequestPermissionsResult: ");

        // Passes the result to RequestHelper so it can call the listener registered in
        // requestForCoarseLocationPermission.
        RequestHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on the main thread once a minute from the loop started in onCreate.
     */
    private void gpsIsEnableOrDisable() {
        LocationManager lm = (LocationManager) UBase.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            // Each provider is checked in its own try, so a provider whose check throws counts as
            // disabled while the other is still checked.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            // With both providers off, the loop stops and a non-cancelable dialog appears whose OK
            // exits the app. Otherwise the listener is re-registered on every check.
            if ((!gps_enabled) && (!network_enabled)) {
                runningThread = false;
                new AlertDialog.Builder(UBase.getCurrentActivity())
                        .setCancelable(false)
                        .setTitle("خطای روش نبودن GPS")
                        .setMessage("برای استفاده از اپلیکیشن روشن بودن GPSالزامی است")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        UBase.getCurrentActivity().finish();
                                        System.exit(0);
                                    }
                                }).
                        create()
                        .show();

            } else {
                networkLocation();
            }
        } catch (Exception ex) {
        }

    }
}
