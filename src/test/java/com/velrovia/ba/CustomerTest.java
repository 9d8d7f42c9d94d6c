/*
 * Robolectric tests of the customer side, each starting from a customer activated through AppTest.
 * They cover the home screen's buttons and drawer items with the screen and dest_type each one
 * opens, and which customer codes may request a pickup. They also cover the update offer when the
 * stub reports a newer version, the pickup form's checks and what the stub stores, the document
 * variant of that form, and the pickup and export-load lists filled from the stub.
 */
package com.velrovia.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.asus.termeh.R;
import com.velrovia.ba.project.activity.Common.UserInfo;
import com.velrovia.ba.project.activity.Customer.CustomerPickup;
import com.velrovia.ba.project.activity.Customer.CustomerPickupList;
import com.velrovia.ba.project.activity.Customer.ExpLoad;
import com.velrovia.ba.project.activity.Customer.ExpLoadList;
import com.velrovia.ba.project.activity.Customer.MainActivity;

import org.junit.Test;

import java.util.Map;

public class CustomerTest extends AppTest {

    /**
     * Opens the drawer and fires a menu item as a tap would, then idles so that work the item
     * posts has run before opened() checks the intent and the drawer.
     */
    private static void menu(MainActivity home, int id) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void opened(MainActivity home, Class<?> activity, String destType) {
        // Takes the next started intent, so each call checks a different start; dest_type is null
        // for screens opened without it, and the drawer must be closed afterwards.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(destType, intent.getStringExtra("dest_type"));
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void homeOpensEachScreen() {
        MainActivity home = activateCustomer("200001");
        click(home, R.id.img_pickup);
        // The pickup button opens with dest_type 0, the document button with 1, and the
        // export-load screen with none.
        opened(home, CustomerPickup.class, "0");
        click(home, R.id.img_fDoc);
        opened(home, CustomerPickup.class, "1");
        click(home, R.id.img_ExpLoads);
        opened(home, ExpLoad.class, null);
        menu(home, R.id.menu_PickupRequest);
        opened(home, CustomerPickup.class, "0");
        menu(home, R.id.menu_PickupRequestList);
        opened(home, CustomerPickupList.class, "0");
        menu(home, R.id.menu_ExpLoad);
        opened(home, ExpLoad.class, null);
        menu(home, R.id.menu_ExpLoadList);
        opened(home, ExpLoadList.class, null);
        menu(home, R.id.menu_UserInfo);
        opened(home, UserInfo.class, null);
    }

    @Test
    public void pickupRequestIsOfferedOnlyInBranches20To22And25() {
        // Customers 210001, 220001 and 250001 may request a pickup; each activation adds its
        // customer to the stub and opens a fresh home.
        for (String code : new String[]{"210001", "220001", "250001"}) {
            MainActivity home = activateCustomer(code);
            click(home, R.id.img_pickup);
            opened(home, CustomerPickup.class, "0");
        }
        MainActivity home = activateCustomer("230001");
        click(home, R.id.img_pickup);
        // For 230001 the pickup button only shows a toast and the drawer item opens nothing, while
        // the document request (dest_type 1) still opens.
        assertEquals("امکان ارائه این سرویس در این شهر وجود ندارد", toast());
        menu(home, R.id.menu_PickupRequest);
        assertNull(shadowOf(home).getNextStartedActivity());
        click(home, R.id.img_fDoc);
        opened(home, CustomerPickup.class, "1");
    }

    @Test
    public void newerVersionOffersTheDownload() {
        MainActivity home = activateCustomer("200001");
        // One idle lets any check started by the home screen run; with the stub's default version
        // no dialog appears.
        waitFor(() -> true);
        assertNull(dialog());

        stub.maxVersion = "1.1";
        // Called directly to run the version check again once the stub reports a higher version.
        home.CheckVersion();
        waitFor(() -> dialog() != null);
        AlertDialog dialog = dialog();
        assertTrue(message(dialog).contains("1.1"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The file name carries the version with its dot removed, so 1.1 becomes 11.
        assertEquals("bswApp_11.apk", shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getLastPathSegment());
    }

    @Test
    public void pickupRequestIsFilledFromTheServerValidatedAndStored() {
        activateCustomer("200001");
        CustomerPickup pickup = open(CustomerPickup.class, "0");
        // The form is filled from the stub's customer data, so the test waits until the name
        // arrives.
        waitFor(() -> !text(pickup, R.id.txt_customer).isEmpty());
        assertEquals("مریم کاظمی", text(pickup, R.id.txt_customer));
        assertEquals("200001", text(pickup, R.id.txt_customercode));
        assertEquals("02188001122", text(pickup, R.id.txt_phone));
        assertEquals("تهران، خیابان آزادی", text(pickup, R.id.txt_address));

        Spinner destination = (Spinner) pickup.findViewById(R.id.ddl_dest_city);
        type(pickup, R.id.txt_des, "دو بسته");
        click(pickup, R.id.btn_sabt);
        // Destination positions 0 and 1 are refused and position 3 is accepted; the description is
        // checked only after the destination passes.
        assertEquals("شهر مقصد نامعتبر می باشد", toast());
        destination.setSelection(1);
        click(pickup, R.id.btn_sabt);
        assertEquals("شهر مقصد نامعتبر می باشد", toast());
        destination.setSelection(3);
        type(pickup, R.id.txt_des, "");
        click(pickup, R.id.btn_sabt);
        assertEquals("لطفا توضیحات را وارد کنید", toast());
        // None of the refused submits reached the stub.
        assertTrue(stub.pickups.isEmpty());

        type(pickup, R.id.txt_des, "دو بسته");
        click(pickup, R.id.btn_sabt);
        waitFor(() -> !stub.pickups.isEmpty() && toast().startsWith("درخواست شما"));
        Map<String, Object> stored = stub.pickups.get(0);
        // Here the stored cityID is 3, the position chosen in the spinner, and dest_type is the
        // extra the form was opened with; the description box is cleared after success.
        assertEquals("200001,دو بسته,3,0", stored.get("CustomerCode") + "," + stored.get("Description") + "," + stored.get("cityID") + "," + stored.get("dest_type"));
        assertEquals("", text(pickup, R.id.txt_des));
    }

    @Test
    public void documentRequestHidesTheDestinationAndNeedsADescription() {
        activateCustomer("230001");
        CustomerPickup pickup = open(CustomerPickup.class, "1");
        // With dest_type 1 the destination block is hidden and only the description is checked;
        // the stub then stores cityID 1.
        assertFalse(shown(pickup, R.id.lnr_dest));
        click(pickup, R.id.btn_sabt);
        assertEquals("لطفا توضیحات را وارد کنید", toast());
        type(pickup, R.id.txt_des, "مدارک شرکت");
        click(pickup, R.id.btn_sabt);
        waitFor(() -> !stub.pickups.isEmpty());
        assertEquals("1,1", stub.pickups.get(0).get("cityID") + "," + stub.pickups.get(0).get("dest_type"));
    }

    @Test
    public void pickupListShowsTheCustomersRequests() {
        activateCustomer("200001");
        CustomerPickupList empty = open(CustomerPickupList.class, "0");
        // An empty list shows a toast and has no rows.
        waitFor(() -> toast() != null);
        assertEquals("درخواستی ثبت نشده است", toast());
        assertEquals(0, rows(empty, R.id.lst_customerpickup));

        CustomerPickup pickup = open(CustomerPickup.class, "0");
        ((Spinner) pickup.findViewById(R.id.ddl_dest_city)).setSelection(2);
        type(pickup, R.id.txt_des, "یک کارتن");
        click(pickup, R.id.btn_sabt);
        waitFor(() -> !stub.pickups.isEmpty());
        CustomerPickupList list = open(CustomerPickupList.class, "0");
        // The reopened list gets the one stored request from the stub; its row shows the labelled
        // description and the status the stub gives a new request.
        waitFor(() -> rows(list, R.id.lst_customerpickup) == 1);
        assertEquals("توضیحات :یک کارتن", text(row(list, R.id.lst_customerpickup, 0), R.id.txt_des));
        assertEquals("آخرین وضعیت :در انتظار جمع آوری", text(row(list, R.id.lst_customerpickup, 0), R.id.txt_status));
    }

    @Test
    public void exportLoadNeedsSixFieldsThenIsStoredAndListed() {
        activateCustomer("200001");
        ExpLoadList emptyList = open(ExpLoadList.class);
        waitFor(() -> toast() != null);
        assertEquals("باری ثبت نشده است", toast());

        ExpLoad load = open(ExpLoad.class);
        int[] fields = {R.id.txt_dest, R.id.txt_customer, R.id.txt_phone, R.id.txt_parcelType, R.id.txt_address, R.id.txt_des};
        String[] refusals = {"شهر یا کشور مقصد را وارد کنید", "نام صاحب بار را وارد کنید", "شماره تماس را وارد کنید",
                "نوع کالا را وارد کنید", "آدرس را وارد کنید", "توضیحات را وارد کنید"};
        // Each round submits before filling field i, so the refusals come one field at a time, in
        // this order.
        for (int i = 0; i < fields.length; i++) {
            click(load, R.id.btn_sabt);
            assertEquals(refusals[i], toast());
            type(load, fields[i], "مقدار " + i);
        }
        assertTrue(stub.expLoads.isEmpty());
        click(load, R.id.btn_sabt);
        waitFor(() -> toast().startsWith("بار با شماره"));
        // The stub numbers the first load 1001 and stores the customer code as UserID; the form
        // clears after success.
        assertEquals("بار با شماره 1001 ثبت شد", toast());
        assertEquals("200001", stub.expLoads.get(0).get("UserID"));
        assertEquals("", text(load, R.id.txt_dest));

        ExpLoadList list = open(ExpLoadList.class);
        waitFor(() -> rows(list, R.id.lst_expload) == 1);
        // The list row shows the load's number and its destination, which is the first field
        // filled.
        assertEquals("شناسه:1001", text(row(list, R.id.lst_expload, 0), R.id.txt_row));
        assertEquals("مقصد:مقدار 0", text(row(list, R.id.lst_expload, 0), R.id.txt_dest));
    }
}
