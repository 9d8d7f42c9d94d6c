/*
 * SQLiteOpenHelper for the single database file. Its onCreate builds five tables (Pickup,
 * UserInfo, ExpLoad, CustomerPickupRequest and Locations) the first time a handle is requested on
 * a missing file. UBase keeps the open handle. DropDatabase here only deletes the file, so the
 * caller closes the connection first, as UBase.DropDatabase does.
 */
package com.velrovia.ba.framework.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velrovia.ba.framework.core.UBase;

public class DatabaseHelper
        extends SQLiteOpenHelper {
    /**
     * On an existing file, a higher version routes to onUpgrade, not onCreate.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "sample.sqlite";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Deletes through UBase.getContext(), which is the registered current activity if there is
     * one, not the context passed to the constructor.
     */
    public void DropDatabase() {
        UBase.getContext().deleteDatabase(DB_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        // All five statements share one try, so an exception in one skips the tables after it and
        // is only logged. Because onCreate then returns normally, the helper still records the
        // file as created at DB_VERSION.
        try {

            // RequestID is the key and must be supplied by the caller, unlike the autoincrement
            // ids of the other tables.
            query = "CREATE TABLE 'Pickup' (\n" +
                    "\t'RequestID'\tINTEGER NOT NULL PRIMARY KEY,\n" +
                    "\t'CustomerCode'\tTEXT NOT NULL,\n" +
                    "\t'CustomerName'\tTEXT,\n" +
                    "\t'Address'\tTEXT,\n" +
                    "\t'PhoneNo'\tTEXT,\n" +
                    "\t'Cost'\tINTEGER,\n" +
                    "\t'ReceiptDate'\tTEXT,\n" +
                    "\t'ReceiptTime'\tTEXT,\n" +
                    "\t'CreateDate'\tTEXT,\n" +
                    "\t'MobileNo'\tTEXT,\n" +
                    "\t'Email'\tTEXT,\n" +
                    "\t'SSN'\tTEXT,\n" +
                    "\t'StatusID'\tINTEGER,\n" +
                    "\t'BranchID'\tINTEGER,\n" +
                    "\t'Flag'\tINTEGER,\n" +
                    "\t'Description'\tTEXT,\n" +
                    "\t'ResponseText'\tTEXT,\n" +
                    "\t'SendFlag'\tINTEGER,\n" +
                    "\t'Visited'\tINTEGER\n" +
                    ");";
            db.execSQL(query);


            // Other code reads this table with Flag=1 to find the active user's CustomerCode and
            // MobileNo.
            query = "CREATE TABLE 'UserInfo' (\n" +
                    "\t'id'\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                    "\t'Type'\tINTEGER NOT NULL,\n" +
                    "\t'CustomerCode'\tTEXT NOT NULL,\n" +
                    "\t'CreateDate'\tTEXT,\n" +
                    "\t'MobileNo'\tTEXT,\n" +
                    "\t'Flag'\tINTEGER\n" +
                    ");";
            db.execSQL(query);


            query = "CREATE TABLE 'ExpLoad' (\n" +
                    "\t'id'\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                    "\t'dest'\tTEXT NOT NULL,\n" +
                    "\t'customer'\tTEXT NOT NULL,\n" +
                    "\t'phone'\tTEXT,\n" +
                    "\t'parcelType'\tTEXT,\n" +
                    "\t'buy'\tTEXT,\n" +
                    "\t'sale'\tTEXT,\n" +
                    "\t'status'\tTEXT,\n" +
                    "\t'address'\tTEXT,\n" +
                    "\t'description'\tTEXT,\n" +
                    "\t'ReceiptDate'\tTEXT,\n" +
                    "\t'ReceiptTime'\tTEXT,\n" +
                    "\t'CreateDate'\tTEXT\n" +
                    ");";
            db.execSQL(query);


            // SendFlag and Deleted are TEXT here, while Pickup stores its SendFlag as INTEGER.
            query = "CREATE TABLE 'CustomerPickupRequest' (\n" +
                    "\t'id'\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                    "\t'CustomerCode'\tTEXT,\n" +
                    "\t'CustomerName'\tTEXT,\n" +
                    "\t'Address'\tTEXT,\n" +
                    "\t'PhoneNo'\tTEXT,\n" +
                    "\t'Description'\tTEXT,\n" +
                    "\t'ReceiptDate'\tTEXT,\n" +
                    "\t'ReceiptTime'\tTEXT,\n" +
                    "\t'CreateDate'\tTEXT,\n" +
                    "\t'SendFlag'\tTEXT,\n" +
                    "\t'Deleted'\tTEXT\n" +
                    ");";
            db.execSQL(query);


            // Coordinates and the user id are stored as text.
            query = "CREATE TABLE 'Locations' (\n" +
                    "\t'id'\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                    "\t'Lat'\tTEXT,\n" +
                    "\t'Lng'\tTEXT,\n" +
                    "\t'UserID'\tTEXT,\n" +
                    "\t'CreateDate'\tTEXT\n" +
                    ");";
            db.execSQL(query);

        } catch (Exception ex) {
            Log.i("Database", ex.getMessage());
        }
    }

    /**
     * With an empty body, raising DB_VERSION alone leaves the tables in existing files unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
