/*
 * Application subclass that, once the platform calls onCreate, publishes itself and its asset
 * manager, handler, display metrics and inflaters through static fields, so any class can reach
 * them without holding a Context. It also owns the one shared SQLiteDatabase handle.
 * createAppDirectories and createOrOpenDatabase open that handle through DatabaseHelper, and
 * DropDatabase closes and deletes it. createAppDirectoriesWithNewDatabase chains the two so the
 * caller starts from an empty schema. The static getters return null until onCreate has run, and
 * the date helpers format the current device time.
 */
package com.velrovia.ba.framework.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovia.ba.framework.helper.DatabaseHelper;
import com.velrovia.ba.framework.helper.DateConverter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UBase extends Application {

    public static String Exceptions;
    /**
     * The paths nest by concatenation, so DB_DIR resolves to SDCARD + "/BSW/BSW_APP/db" and sits
     * inside APP_DIR.
     */
    public static final String SDCARD = "/sdcard/data/com.velrovia.ba.bswapp";
    public static final String BRAND_DIR = SDCARD + "/BSW";
    public static final String APP_DIR = BRAND_DIR + "/BSW_APP";
    public static final String DIR_CACHE = APP_DIR + "/cache";
    public static final String DB_DIR = APP_DIR + "/db";

    public static AssetManager assetManager;
    public static DisplayMetrics displayMetrics;
    public static UBase base;
    public static String UserMobileNo;
    public static String CustomerCode;
    /**
     * Null until createOrOpenDatabase succeeds and null again after DropDatabase, so code that
     * reads it has to run after one of the open paths.
     */
    public static SQLiteDatabase database;

    private static Context context;
    private static LayoutInflater layoutInflater;
    private static TransitionInflater transitionInflater;
    private static Activity currentActivity;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        base = this;
        assetManager = getAssets();
        // The handler binds to the looper of the thread running Application.onCreate, which is the
        // main thread, so runnables posted to it run on the UI thread.
        handler = new Handler();
        displayMetrics = getResources().getDisplayMetrics();
        // The assignment inside the argument sets context first, and the KITKAT branch on the next
        // line depends on it.
        layoutInflater = LayoutInflater.from(context = getApplicationContext());

        // Below KITKAT the field stays null, and inflateTransition returns null instead of using
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) transitionInflater = TransitionInflater.from(context);
    }


    /**
     * The database is opened only when DB_DIR already exists or mkdirs succeeds; if mkdirs fails,
     * only a log line records it and database stays null. APP_DIR is a parent of DB_DIR, so the
     * later check normally finds it already created.
     */
    public void createAppDirectories() {
        try {
            File br = new File(DB_DIR);
            if (!br.exists()) {
                boolean result = br.mkdirs();
                if (result) {
                    createOrOpenDatabase();
                } else {
                    Log.i("LOG", "can not create directory");
                }
            } else {
                createOrOpenDatabase();
            }

            br = new File(APP_DIR);
            if (!br.exists())
                br.mkdirs();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }

    }

    /**
     * Deleting the file and then reopening it makes getWritableDatabase find no file, so
     * DatabaseHelper.onCreate rebuilds every table from scratch.
     */
    public void createAppDirectoriesWithNewDatabase() {
        Log.i("LOG", "005");
        File br = new File(DB_DIR);
        if (!br.exists())
            br.mkdirs();

        br = new File(DIR_CACHE);
        if (!br.exists())
            br.mkdirs();

        DropDatabase();
        Log.i("LOG", "DropDatabase...");
        createOrOpenDatabase();

    }

    /**
     * The static handle is reset to null before the file is deleted because createOrOpenDatabase
     * returns early while database is non-null; without the reset, the next open would keep the
     * closed handle.
     */
    public void DropDatabase() {
        try {
            if (database != null)
                database.close();
            database = null;
            DatabaseHelper db = new DatabaseHelper(this);
            db.DropDatabase();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }

    }

    /**
     * Repeated calls do nothing while a handle is open. The first getWritableDatabase on a missing
     * file runs DatabaseHelper.onCreate, and any failure is only logged and leaves database null.
     */
    public void createOrOpenDatabase() {
        try {

            Log.i("LOG", "createOrOpenDatabase");

            if (database != null) return;
            DatabaseHelper helper = new DatabaseHelper(this);
            database = helper.getWritableDatabase();
        } catch (Exception ex) {
            Log.i("LOG", "createOrOpenDatabase:" + ex.getMessage());
        }
    }


    /**
     * Slices the yyyy-MM-dd string at fixed positions 0-4, 5-7 and 8-10 into year, month and day,
     * converts them with DateConverter.gregorianToPersian, and rejoins them as year/MM/dd. For
     * example, a converted month 3 and day 7 become "03" and "07".
     */
    public static String getFaDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());

        int gy = Integer.parseInt(formattedDate.substring(0, 4));
        int gm = Integer.parseInt(formattedDate.substring(5, 7));
        int gd = Integer.parseInt(formattedDate.substring(8, 10));

        DateConverter date = new DateConverter();
        date.gregorianToPersian(gy, gm, gd);
        gy = date.getYear();
        gm = date.getMonth();
        gd = date.getDay();

        // format month
        String month = String.format("%02d", gm);

        // format day
        String day = String.format("%02d", gd);
        String today = (gy + "/" + month + "/" + day);
        return today;

    }

    /**
     * Each of these helpers builds a new SimpleDateFormat per call, so the result follows the
     * device's default time zone and locale.
     */
    public static String getDateTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }


    public static String getDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public static String getTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Returns the activity last passed to setCurrentActivity when there is one, and otherwise the
     * application context captured in onCreate.
     */
    public static Context getContext() {
        return currentActivity != null ? currentActivity : context;
    }

    public static UBase get() {
        return base;
    }

    /**
     * Nothing in this class clears the value, so it keeps the last activity passed in.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public static void setTransitionInflater(TransitionInflater transitionInflater) {
        UBase.transitionInflater = transitionInflater;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters, and the caller must add the
     * returned view itself.
     */
    public static View inflateLayout(int resource, ViewGroup root) {
        return layoutInflater.inflate(resource, root, false);
    }

    /**
     * Callers must handle null on devices below KITKAT.
     */
    public static Transition inflateTransition(int resource) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return transitionInflater.inflateTransition(resource);
        else
            return null;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }
}
