/*
 * Shows the pickup list and, while it runs, keeps checking that location is usable. onCreate sets
 * the layout, asks PickupList_Helper to fetch and display the list, then starts a background
 * thread. Every minute that thread posts a location check to the handler from UBase. The check
 * first needs the GPS or network provider to be on, then needs fine or coarse location permission.
 * If either check fails, it clears the shared runningThread flag, which ends the polling, and
 * shows a dialog whose button finishes the current activity and exits the process.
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

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;

public class PickupList extends UAppCompatActivity
{
    /**
     * Read by the polling thread and written on the UI thread, hence volatile; nothing in this
     * class sets it back to true, so once cleared the polling for this instance is over.
     */
    private volatile boolean runningThread = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_list);

        PickupList_Helper ph= new PickupList_Helper();
        // The helper finds its RecyclerView through UBase.getCurrentActivity(), so this call has
        // to come after setContentView has put that view in place.
        ph.getPickupListFromServer();

        // Once a minute, check on the UI thread that location is enabled and permitted
        new Thread( new Runnable()
        {
            public void run()
            {
                // The check is posted before the first sleep, so it runs at once; after the flag
                // is cleared, the loop ends when the current sleep finishes, up to 60 s later.
                while (runningThread)
                {
                    try
                    {
                        UBase.getHandler().post(new  Runnable()
                            {
                                @Override
                            public void run()
                            {
                                try
                                {
                                    // A check queued before onDestroy or before an earlier dialog
                                    // can still run afterwards; this test stops it from showing a
                                    // second dialog.
                                    if (!runningThread)
                                    {
                                        return;
                                    }
                                    gpsIsEnableOrDisable();
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        // 60000 ms, so one check per minute.
                        Thread.sleep(60000);
                    }
                    catch (InterruptedException ex)
                    {
                        // An interrupt only ends the current sleep early; the loop keeps going
                        // while the flag is true.
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the flag ends the loop and makes any check already posted return without
        // acting.
        runningThread = false;
        super.onDestroy();
    }

    private void checkGpsPermission()
    {
        // The dialog appears only when both permissions are missing; holding either one is enough
        // to pass.
        if(ActivityCompat.checkSelfPermission(PickupList.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(PickupList.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
        {
            // Stops the polling so that a new dialog is not stacked on top of this one every
            // minute.
            runningThread =false;
            new AlertDialog.Builder(PickupList.this)
                    .setTitle("خطای مجوز دسترسی به GPS")
                    .setMessage("وجود مجوز دسترسی به GPS الزامی می باشد")
                    .setNegativeButton("خروج از برنامه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Finishing the current activity and then calling System.exit ends the
                            // whole process, not just this screen.
                            UBase.getCurrentActivity().finish();
                            System.exit(0);
                        }
                    }).create().show();
        }
    }

    private void gpsIsEnableOrDisable()
    {
        // The service comes from UBase's context, not from this activity.
        LocationManager lm = (LocationManager)UBase.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider gets its own try, so if one query throws, that flag stays false and the
        // other provider is still read.
        try
        {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex)
        {
        }

        try
        {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex)
        {
        }
        try
        {
            // Location counts as off only when both providers are off; for example, network on and
            // GPS off goes on to the permission check.
            if (!gps_enabled && !network_enabled)
            {
                runningThread =false;
                // The dialog is attached to the activity UBase reports as current, not to this
                // instance.
                new AlertDialog.Builder(UBase.getCurrentActivity())
                        .setTitle("خطای روشن نبودن GPS")
                        .setMessage("برای استفاده از اپلیکیشن روشن بودن GPSالزامی است")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                UBase.getCurrentActivity().finish();
                                System.exit(0);
                            }
                        }).create().show();
            }
            else checkGpsPermission();
        }
        catch (Exception ex )
        {
        }
    }
}
