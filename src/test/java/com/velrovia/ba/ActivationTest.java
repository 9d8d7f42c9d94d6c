/*
 * Robolectric tests of signing up and activating, run against AppTest's stub server. They cover
 * customer registration's field checks and the server's reply, customer activation with a right
 * and a wrong code, and courier activation with an unknown and a known number. Outcomes are read
 * from toasts, dialogs, started activities and the local UserInfo row that activation writes.
 */
package com.velrovia.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.asus.termeh.R;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.project.activity.Common.splash;
import com.velrovia.ba.project.activity.Customer.CustomerActivation;
import com.velrovia.ba.project.activity.Customer.CustomerRegister;
import com.velrovia.ba.project.activity.Customer.MainActivity;
import com.velrovia.ba.project.activity.Payk.PaykActivation;
import com.velrovia.ba.project.activity.Payk.PaykActs;

import org.junit.Test;

public class ActivationTest extends AppTest {

    /**
     * Returns the row with Flag=1 as Type,CustomerCode,MobileNo, or null when there is none; the
     * tests expect Type 1 for a customer and 2 for a courier.
     */
    private static String activeUser() {
        Cursor cursor = UBase.database.rawQuery("select Type, CustomerCode, MobileNo from UserInfo where Flag=1", null);
        String user = cursor.moveToFirst() ? cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) : null;
        cursor.close();
        return user;
    }

    @Test
    public void registrationRefusesMissingFieldsThenShowsTheServersMessage() {
        CustomerRegister register = open(CustomerRegister.class);
        // Each step fills one more field, and then the submit must be refused with the toast for
        // the next missing field, in the order city, name, mobile, address.
        String[][] steps = {
                {"", "انتخاب شهر الزامی است"},
                {"city", "درج نام مشتری الزامی است"},
                {"name", "درج شماره موبایل الزامی است"},
                {"mobile", "درج آدرس الزامی است"}};
        for (String[] step : steps) {
            if (step[0].equals("city"))
                ((Spinner) register.findViewById(R.id.ddl_city)).setSelection(2);
            if (step[0].equals("name"))
                type(register, R.id.txt_customername, "مریم کاظمی");
            if (step[0].equals("mobile"))
                type(register, R.id.txt_mobile, "09350000000");
            click(register, R.id.btn_sabt);
            assertEquals(step[1], toast());
        }
        // None of the refused submits reached the server.
        assertTrue(stub.customers.isEmpty());

        type(register, R.id.txt_address, "مشهد، بلوار وکیل آباد");
        click(register, R.id.btn_sabt);
        // The registration goes through ModuleWebservice, so the dialog appears only after the
        // looper delivers the stub's answer.
        waitFor(() -> dialog() != null);
        AlertDialog dialog = dialog();
        assertEquals("ثبت نام انجام شد، کد اشتراک شما: 210001", message(dialog));
        assertEquals("09350000000", stub.customers.get(0).get("MobileNo"));
        // Confirming the dialog leads to CustomerActivation and closes the registration screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        next(register, CustomerActivation.class);
        assertTrue(register.isFinishing());
    }

    @Test
    public void customerActivationStoresTheCustomerAndOpensHome() {
        activateCustomer("200001");
        assertEquals("1,200001,09350000000", activeUser());

        // Once a user is active, a fresh splash goes straight to the customer home.
        next(open(splash.class), MainActivity.class);
    }

    @Test
    public void customerActivationWithAWrongCodeSaysSo() {
        customer("200001", "09350000000");
        CustomerActivation activation = open(CustomerActivation.class);
        type(activation, R.id.txt_CustomerPhoneNo, "09350000000");
        type(activation, R.id.txt_CustomerCode, "200002");
        click(activation, R.id.btn_CustomerLogin);
        waitFor(() -> toast() != null);
        assertEquals("اطلاعات وارد شده در بانک اطلاعاتی سرور موجود نمی باشد", toast());
        // After the refusal the progress view is hidden again and no screen is opened.
        assertFalse(shown(activation, R.id.prg_active));
        assertNull(shadowOf(activation).getNextStartedActivity());
        assertNull(activeUser());
    }

    @Test
    public void courierActivationStoresTheCourierAndOpensCourierHome() {
        PaykActivation activation = open(PaykActivation.class);
        type(activation, R.id.txt_PaykPhoneNo, "09120000000");
        click(activation, R.id.btn_PaykLogin);
        waitFor(() -> toast() != null);
        assertEquals("اطلاعات وارد شده در بانک اطلاعاتی سرور موجود نمی باشد", toast());
        assertNull(activeUser());

        // The number that activateCourier uses is accepted, and the courier row is stored.
        type(activation, R.id.txt_PaykPhoneNo, "09121111111");
        click(activation, R.id.btn_PaykLogin);
        waitFor(() -> shadowOf(activation).peekNextStartedActivity() != null);
        next(activation, PaykActs.class);
        assertEquals("2,300001,09121111111", activeUser());
        assertTrue(activation.isFinishing());
    }
}
