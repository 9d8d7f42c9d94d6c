/*
 * Screen that lists pickups in a RecyclerView. onCreate asks one pickup helper to fetch from the
 * server, then ShowList loads a second helper's list into a Pickup_Adapter and calls SetVisited.
 * The constructor starts a thread that posts a location-provider check to the main handler every
 * minute. If GPS and network location are both off, the check shows an exit dialog; otherwise it
 * runs the permission check, which shows an exit dialog when neither location permission is held.
 * The volatile runningThread flag, cleared in onDestroy and by those dialogs, stops the loop.
 */
package com.velrovia.ba.project.activity.Payk;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.project.helper.Payk.UpdatePickupTable;

public class Pickup extends UAppCompatActivity {
    private volatile boolean runningThread = true;
    /**
     * Two separate helpers: ph fetches from the server in onCreate, and UPT is read by ShowList
     * right after that fetch call returns.
     */
    private UpdatePickupTable UPT = new UpdatePickupTable();
    private UpdatePickupTable ph = new UpdatePickupTable();

    /**
     * The loop starts at construction rather than in onCreate. The first check is posted at once
     * and the next ones every 60 seconds; an interrupt only prints.
     */
    public Pickup() {
        new Thread(new Runnable() {
            public void run() {
                while (runningThread) {
                    try {
                        UBase.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again inside the posted task because the flag may
                                    // have been cleared after posting.
                                    if (!runningThread)
                                        return;
                                    gpsIsEnableOrDisable();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ph.getPickupFromServer();
        ShowList();

    }

    @Override
    protected void onDestroy() {
        // The loop notices this only after its current sleep; any check already posted returns
        // early.
        runningThread = false;
        super.onDestroy();
    }

    private void checkGpsPermission() {
        if (ActivityCompat.checkSelfPermission(Pickup.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Pickup.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            runningThread = false;
            new AlertDialog.Builder(Pickup.this)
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
    }

    /**
     * Each provider check is wrapped on its own, so one that throws counts as disabled. This
     * dialog, unlike the one in PaykActs, is cancelable.
     */
    private void gpsIsEnableOrDisable() {
        LocationManager lm = (LocationManager) UBase.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            if ((!gps_enabled) && (!network_enabled)) {
                runningThread = false;
                new AlertDialog.Builder(UBase.getCurrentActivity())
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
                checkGpsPermission();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Loads UPT's list, shows it with a vertical LinearLayoutManager through a new Pickup_Adapter,
     * then calls SetVisited after the adapter is attached.
     */
    public void ShowList() {
        UPT.assignToObject();
        RecyclerView lst_pickup = findViewById(R.id.lst_pickup);
        lst_pickup.setLayoutManager(new LinearLayoutManager(this));
        Pickup_Adapter adapter = new Pickup_Adapter(UPT.PickupList);
        lst_pickup.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        UPT.SetVisited();
    }

}
