/*
 * Tests the start-up path: where the splash screen sends each kind of stored user, the dialog
 * shown when storage permission is denied, the activation screen's two choices, and the About
 * screen. activeUser() writes a UserInfo row with Flag "1"; the tests treat that row as the
 * activated user.
 */
package com.velrovia.ba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asus.termeh.R;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.DatabaseHelper;
import com.velrovia.ba.project.activity.Common.About;
import com.velrovia.ba.project.activity.Common.Activeation;
import com.velrovia.ba.project.activity.Common.splash;
import com.velrovia.ba.project.activity.Customer.CustomerActivation;
import com.velrovia.ba.project.activity.Customer.MainActivity;
import com.velrovia.ba.project.activity.Payk.PaykActivation;
import com.velrovia.ba.project.activity.Payk.PaykActs;
import com.velrovia.ba.project.helper.Common.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    /**
     * Inserts through DBHelper with Flag "1". Two such rows at once are avoided: the test below
     * clears the first row before adding the second.
     */
    private void activeUser(String type, String code) {
        new DBHelper(UBase.database).insert("UserInfo", new String[]{"Type", "CustomerCode", "MobileNo", "Flag"},
                new Object[]{type, code, "09121111111", "1"});
    }

    @Test
    public void newInstallGoesToActivationWithANewPrivateDatabase() {
        // This row has Flag 0. After the splash screen it must be gone, and the database must sit
        // at the app's private path for DB_NAME. Together these show that splash opened a new
        // database rather than keeping the earlier one.
        UBase.database.execSQL("insert into UserInfo (Type, CustomerCode, MobileNo, Flag) values (?, ?, ?, ?)", new Object[]{2, "300001", "09121111111", 0});
        assertEquals(Activeation.class.getName(), next(open(splash.class), Activeation.class).getClass().getName());
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME).getPath(), UBase.database.getPath());
        Cursor users = UBase.database.rawQuery("select count(*) from UserInfo", null);
        users.moveToFirst();
        assertEquals(0, users.getInt(0));
        users.close();
    }

    @Test
    public void activeCustomerGoesHomeAndCourierToCourierHome() {
        activeUser("1", "200001");
        // A type "1" user lands on MainActivity and puts its code in UBase.CustomerCode.
        next(open(splash.class), MainActivity.class);
        assertEquals("200001", UBase.CustomerCode);
        // Flags are cleared so that the courier row added next is the only active user.
        UBase.database.execSQL("update UserInfo set Flag=0");
        activeUser("2", "300001");
        next(open(splash.class), PaykActs.class);
    }

    @Test
    public void deniedStoragePermissionAsksAgainOrExits() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash activity = open(splash.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back by hand through the request code the activity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = dialog();
        assertEquals("وجود این مجوز برای اجرای برنامه الزامی است", message(dialog));
        assertEquals("تلاش مجدد", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("خروج از برنامه", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        // Once the prompt is taken off the queue, nothing else has started, so after a denial the
        // user stays on splash until they choose a button.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Permission is granted before retrying, so the retry succeeds and leads to Activeation,
        // since no user is stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        next(activity, Activeation.class);
    }

    @Test
    public void activationOffersCustomerAndCourier() {
        Activeation activity = open(Activeation.class);
        click(activity, R.id.btn_select_customer);
        next(activity, CustomerActivation.class);
        // Reopened because the first instance has already moved on to CustomerActivation.
        activity = open(Activeation.class);
        click(activity, R.id.btn_payk);
        next(activity, PaykActivation.class);
    }

    @Test
    public void aboutShowsNameAndVersion() {
        // The name and version are the first two TextViews in the content layout.
        ViewGroup layout = (ViewGroup) ((ViewGroup) open(About.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("سامانه پیک", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("1.0", ((TextView) layout.getChildAt(1)).getText().toString());
    }
}
