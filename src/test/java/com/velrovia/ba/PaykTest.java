/*
 * Robolectric tests of the courier side of the app: the courier home screen, the update prompt,
 * location reporting, and listing and answering pickup requests. Each test first seeds the stub
 * server's lists (request() for pickups, stub.maxVersion for the version check) and then starts
 * the app through helpers inherited from AppTest. Results are checked in two places: in the app's
 * local Pickup table through pickupRow(), and in what the stub recorded. Checks that depend on
 * background work go through waitFor or idle() before they assert.
 */
package com.velrovia.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.asus.termeh.R;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.project.activity.Common.UserInfo;
import com.velrovia.ba.project.activity.Payk.PaykActs;
import com.velrovia.ba.project.activity.Payk.Pickup;
import com.velrovia.ba.project.activity.Payk.PickupList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class PaykTest extends AppTest {

    /**
     * Both location permissions, granted together by the tests that need the app to read the
     * device position.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** A customer's pickup request that the server holds, as CustomerPickup would have stored it. */
    private void request(String id, String description) {
        // The customer is added only once, so every request shares code 200001. The stub looks
        // each pickup's customer up by this code when it builds its list rows.
        if (stub.customers.isEmpty())
            customer("200001", "09350000000");
        Map<String, Object> request = new HashMap<>();
        request.put("RequestID", id);
        request.put("CustomerCode", "200001");
        request.put("Description", description);
        request.put("ReceiptDate", "2026-12-17");
        request.put("ReceiptTime", "10:00:00");
        // StatusID 1 marks an open request; the courier's pending list in these tests counts only
        // such rows. Payk stays empty until a courier answers.
        request.put("StatusID", "1");
        request.put("ResponseText", "");
        request.put("Payk", "");
        // Requests are appended in call order, so stub.pickups.get(0) is request "1" in the checks
        // further down.
        stub.pickups.add(request);
    }

    /**
     * Returns "StatusID,ResponseText,SendFlag" from the app's local Pickup table, or null if no
     * row has that RequestID. For example, "1,,0" is an open request that was never answered or
     * sent, and "7,<text>,1" is an accepted request that has reached the server.
     */
    private static String pickupRow(String requestId) {
        Cursor cursor = UBase.database.rawQuery("select StatusID, ResponseText, SendFlag from Pickup where RequestID=?", new String[]{requestId});
        String row = cursor.moveToFirst() ? cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) : null;
        cursor.close();
        return row;
    }

    /**
     * Types the response into the row at the given adapter position, presses the chosen action
     * (btn_sabt to accept, btn_reject to reject), confirms with the dialog's positive button, then
     * idles so the list can refresh. Answered rows leave the list, so positions shift after each
     * call.
     */
    private static void answer(Pickup pickup, int position, String response, int button) {
        View row = row(pickup, R.id.lst_pickup, position);
        ((EditText) row.findViewById(R.id.txt_responsetext)).setText(response);
        row.findViewById(button).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void homeOpensEachScreenAndAsksForLocation() {
        PaykActs home = activateCourier();
        // The first permission the home screen asks for is coarse location, since no location
        // permission has been granted here.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(home).getNextStartedActivity(); // the system's permission prompt
        // Each pair is a view or menu id and an index into screens: the two home images and two
        // drawer items lead to Pickup and PickupList, and the drawer's user item leads to
        // UserInfo.
        int[][] targets = {{R.id.img_PaykPickup, 0}, {R.id.img_PaykPickupList, 1}, {R.id.menu_pickup, 0}, {R.id.menu_pickuplist, 1}, {R.id.menu_UserInfo, 2}};
        Class<?>[] screens = {Pickup.class, PickupList.class, UserInfo.class};
        for (int[] target : targets) {
            // An id found as a view is clicked; any other id is run as an item of the navigation
            // drawer's menu.
            if (home.findViewById(target[0]) != null)
                click(home, target[0]);
            else
                ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(target[0], 0);
            // getNextStartedActivity takes the started intent off the queue, so each pass checks
            // only the screen its own click opened.
            assertEquals(screens[target[1]].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newerVersionOpensTheDownloadInABrowser() {
        // Set higher than the app's version, which AboutTest shows as "1.0", so the home screen
        // offers the update.
        stub.maxVersion = "1.1";
        PaykActs home = activateCourier();
        waitFor(() -> dialog() != null && message(dialog()).contains("1.1"));
        shadowOf(home).getNextStartedActivity(); // the permission prompt
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The version 1.1 appears as 11 in the file name.
        assertEquals("https://downloads.example/downloads/bswApp_11.apk", browser.getDataString());
    }

    @Test
    public void locationOffShowsTheGpsDialogAndOnIsSentToTheServer() {
        // Both providers are off, so the home screen finds location disabled and shows the GPS
        // dialog.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        PaykActs home = activateCourier();
        waitFor(() -> dialog() != null && message(dialog()).equals("برای استفاده از اپلیکیشن روشن بودن GPSالزامی است"));
        shadowOf(home).getNextStartedActivity(); // the permission prompt

        dialog().dismiss();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Only the network provider is turned back on, which is enough for the app to register for
        // updates.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        activateCourier();
        controller.recreate(); // as on a rotation: only the new screen listens
        idle();
        // A count of 1 fails if a listener from an earlier home screen is still registered.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(35.7);
        location.setLongitude(51.4);
        // The fix is simulated again on every poll until the stub records a location, so a fix
        // that arrives before the app listens does not stall the test.
        waitFor(() -> {
            shadowOf(locations).simulateLocation(location);
            return !stub.locations.isEmpty();
        });
        // 300001 is the code the courier is activated with.
        assertEquals("300001,35.7,51.4", stub.locations.get(0).get("UserID") + "," + stub.locations.get(0).get("Lat") + "," + stub.locations.get(0).get("Lon"));
    }

    @Test
    public void pickupsAreFetchedListedAndAnsweredOnTheirOwnRow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        request("1", "بسته اول");
        request("2", "بسته دوم");
        request("3", "بسته سوم");
        activateCourier();
        Pickup pickup = open(Pickup.class);
        waitFor(() -> rows(pickup, R.id.lst_pickup) == 3);
        // Rows follow request order, so row 1 is request "2".
        assertEquals("توضیحات :بسته دوم", text(row(pickup, R.id.lst_pickup, 1), R.id.txt_description));

        answer(pickup, 1, "تحویل شد", R.id.btn_sabt);
        // Only status and text are checked here, because sending to the server, which sets
        // SendFlag, may not have finished yet.
        assertTrue(pickupRow("2").startsWith("7,تحویل شد,"));
        assertEquals("1,,0", pickupRow("1"));
        // The answered row leaves the list, so position 1 now holds request "3".
        assertEquals(2, rows(pickup, R.id.lst_pickup));

        // A rejection with an empty reason is refused with a toast, and request "3" stays open and
        // unsent.
        answer(pickup, 1, "", R.id.btn_reject);
        assertEquals("درج دلیل عدم جمع آوری الزامی است", toast());
        assertEquals("1,,0", pickupRow("3"));
        answer(pickup, 1, "مشتری نبود", R.id.btn_reject);
        assertTrue(pickupRow("3").startsWith("8,مشتری نبود,"));
        assertEquals(1, rows(pickup, R.id.lst_pickup));
        assertEquals("1", text(row(pickup, R.id.lst_pickup, 0), R.id.txt_requestid));

        request("4", "بسته چهارم");
        // Request "4" was added after the first load. A fresh screen shows 2 rows, requests "1"
        // and "4", because the stub lists only requests still at status 1.
        Pickup again = open(Pickup.class);
        waitFor(() -> rows(again, R.id.lst_pickup) == 2);

        View first = row(again, R.id.lst_pickup, 0);
        ((EditText) first.findViewById(R.id.txt_Amount)).setText("50000");
        ((RadioButton) first.findViewById(R.id.rdoCash)).setChecked(true);
        RecyclerView list = (RecyclerView) again.findViewById(R.id.lst_pickup);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(first), 1); // the row reused on scrolling
        assertEquals("", text(first, R.id.txt_Amount));
        assertFalse(((RadioButton) first.findViewById(R.id.rdoCash)).isChecked());
    }

    @Test
    public void answersReachTheServerAndTheAnsweredListShowsThem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        request("1", "بسته اول");
        request("2", "بسته دوم");
        activateCourier();
        Pickup pickup = open(Pickup.class);
        waitFor(() -> rows(pickup, R.id.lst_pickup) == 2);
        answer(pickup, 0, "تحویل شد", R.id.btn_sabt);
        answer(pickup, 0, "آدرس اشتباه", R.id.btn_reject);

        // SendFlag 1 on both rows means both answers were sent, so the stub's records can be read.
        waitFor(() -> "7,تحویل شد,1".equals(pickupRow("1")) && "8,آدرس اشتباه,1".equals(pickupRow("2")));
        // The stub stores the answering courier's mobile number in Payk.
        assertEquals("7,تحویل شد,09121111111", stub.pickups.get(0).get("StatusID") + "," + stub.pickups.get(0).get("ResponseText") + "," + stub.pickups.get(0).get("Payk"));
        assertEquals("8", stub.pickups.get(1).get("StatusID"));

        PickupList list = open(PickupList.class);
        waitFor(() -> rows(list, R.id.lst_pickup) == 2);
        // The answered list labels status 7 and status 8 with the stub's status titles, in the
        // stub's order.
        assertEquals("آخرین وضعیت :جمع آوری پیک", text(row(list, R.id.lst_pickup, 0), R.id.txt_Status));
        assertEquals("آخرین وضعیت :حذف توسط پیک", text(row(list, R.id.lst_pickup, 1), R.id.txt_Status));
        assertTrue(text(row(list, R.id.lst_pickup, 1), R.id.txt_des).endsWith("بسته دوم"));
    }
}
