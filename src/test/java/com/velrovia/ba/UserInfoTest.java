/*
 * Tests the user info screen for a customer and for a courier, and the courier's clock-in and
 * clock-out by QR scan. deviceLocation() grants location and sets a last known GPS fix. Without it
 * the screen shows the GPS dialog instead.
 */
package com.velrovia.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;

import com.asus.termeh.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velrovia.ba.framework.helper.order_barcode_camera_scan;
import com.velrovia.ba.project.activity.Common.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserInfoTest extends AppTest {

    /**
     * The fix 35.7,51.4 set here is the position later checked in the stub's records.
     */
    private static void deviceLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.7);
        location.setLongitude(51.4);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void withoutALocationTheGpsDialogShows() {
        // No deviceLocation() call, so the app has neither permission nor a fix.
        activateCustomer("200001");
        open(UserInfo.class);
        AlertDialog dialog = dialog();
        assertEquals("وجود مجوز دسترسی به GPS الزامی می باشد", message(dialog));
        assertEquals("خروج از برنامه", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void customerSeesTheInfoWithoutClockOrLastStatus() {
        activateCustomer("200001");
        deviceLocation();
        UserInfo info = open(UserInfo.class);
        // The fields start empty and fill in once the server's answer arrives.
        waitFor(() -> !text(info, R.id.txt_UserCode).isEmpty());
        assertEquals("200001", text(info, R.id.txt_UserCode));
        assertEquals("مریم کاظمی", text(info, R.id.txt_UserName));
        assertEquals("09350000000", text(info, R.id.txt_phone));
        assertEquals("تهران، خیابان آزادی", text(info, R.id.txt_address));
        assertEquals("فعال", text(info, R.id.txt_Status));
        // A customer sees the address row, but no clock button and no last-status rows.
        assertTrue(shown(info, R.id.lnr_address));
        assertFalse(shown(info, R.id.btnClocktime));
        assertFalse(shown(info, R.id.lnr_lastStatus));
        assertFalse(shown(info, R.id.lnr_LastStatusTime));
    }

    @Test
    public void courierClocksInAndOutByQrCode() {
        deviceLocation();
        activateCourier();
        UserInfo info = open(UserInfo.class);
        waitFor(() -> !text(info, R.id.txt_UserCode).isEmpty());
        assertEquals("300001", text(info, R.id.txt_UserCode));
        assertEquals("رضا احمدی", text(info, R.id.txt_UserName));
        // The courier's layout is the reverse. LastStatus starts empty because no clock time has
        // been recorded yet.
        assertFalse(shown(info, R.id.lnr_address));
        assertTrue(shown(info, R.id.btnClocktime));
        assertTrue(shown(info, R.id.lnr_lastStatus));
        assertEquals("", text(info, R.id.txt_LastStatus));

        // Each scan toggles the courier's last status, so the first scan records entry and the
        // second records exit.
        String[] statuses = {"ورود", "خروج"};
        for (String status : statuses) {
            while (shadowOf(info).getNextStartedActivity() != null) ;
            click(info, R.id.btnClocktime);
            order_barcode_camera_scan scanner = next(info, order_barcode_camera_scan.class);
            // A scanned QR result is handed straight to the scanner, which must then close.
            scanner.handleResult(new Result("BRANCH-20", null, null, BarcodeFormat.QR_CODE));
            assertTrue(scanner.isFinishing());
            waitFor(() -> status.equals(text(info, R.id.txt_LastStatus)));
            assertEquals(status + " شما ثبت شد", toast());
            assertFalse(text(info, R.id.txt_LastStatusTime).isEmpty());
        }
        // The second entry in stub.locations must carry the scanned code together with the device
        // fix set in deviceLocation().
        assertEquals("BRANCH-20,35.7,51.4", stub.locations.get(1).get("QRcode") + "," + stub.locations.get(1).get("Lat") + "," + stub.locations.get(1).get("Lon"));
    }
}
