/*
 * Base for the app's Robolectric tests. Before each test the local database is deleted and a new
 * ApiStub is started. The stub is named by the system property that ModuleWebservice uses to
 * replace the host of every url, and HTTPS is made to trust it. Storage permission is granted and
 * the app directories are created. After each test the stub stops and the database is deleted
 * again. Subclasses drive screens with the static view helpers, wait for server answers with
 * waitFor, and set up users with customer, activateCustomer and activateCourier.
 */
package com.velrovia.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.asus.termeh.R;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.DatabaseHelper;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.activity.Customer.CustomerActivation;
import com.velrovia.ba.project.activity.Customer.MainActivity;
import com.velrovia.ba.project.activity.Payk.PaykActivation;
import com.velrovia.ba.project.activity.Payk.PaykActs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import apistub.ApiStub;

/** Base of the tests: a new database and a stub server that the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiStub stub;
    /** Drives the activity that next() opened last. */
    protected ActivityController<?> controller;

    @Before
    public void startApp() throws Exception {
        // Deleting first means that rows left by an earlier test or run cannot leak into this one.
        newInstall();
        stub = new ApiStub(0);
        System.setProperty(ModuleWebservice.SERVER_PROPERTY, "127.0.0.1:" + stub.port());
        HttpsURLConnection.setDefaultSSLSocketFactory(ApiStub.tls().getSocketFactory());
        // Granted before any screen opens, so permission checks made by the screens find it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UBase.base.createAppDirectories();
    }

    @After
    public void stopApp() {
        stub.stop();
        newInstall();
    }

    /**
     * The open handle is closed and cleared before the file is removed, so no handle to the
     * deleted database outlives the test.
     */
    private static void newInstall() {
        if (UBase.database != null)
            UBase.database.close();
        UBase.database = null;
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DB_NAME);
    }

    /** Runs the main looper until the condition holds, the app's server calls answering meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is checked after the condition, so a condition met on the last round
        // still passes; each round sleeps 20 ms so the server's threads can answer.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        // Runs everything posted to the main looper, including the results that ModuleWebservice
        // posts from its worker threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so next can open each started
        // activity only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(expected, intent).setup();
        // setup has already run create, start and resume; the controller is kept for later
        // lifecycle steps.
        controller = started;
        return started.get();
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        // Uses an empty intent, so a screen that reads dest_type gets null.
        return Robolectric.buildActivity(activity, new Intent()).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activity, String destType) {
        // Uses the same extra name that UAppCompatActivity.redirect sets.
        return Robolectric.buildActivity(activity, new Intent().putExtra("dest_type", destType)).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static boolean shown(Activity activity, int id) {
        // Only the view's own visibility flag is checked, not that of its parents.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        // Returns the most recent dialog, cast to the support AlertDialog; null if no dialog has
        // been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A customer that the server holds, as CustomerRegister would have stored it. */
    protected void customer(String code, String mobile) {
        // The pickup tests assert the name, phone and address back from the form that the stub
        // fills.
        Map<String, Object> customer = new HashMap<>();
        customer.put("CustomerCode", code);
        customer.put("CustomerName", "مریم کاظمی");
        customer.put("MobileNo", mobile);
        customer.put("PhoneNo", "02188001122");
        customer.put("Email", "");
        customer.put("Address", "تهران، خیابان آزادی");
        customer.put("Status", "فعال");
        customer.put("LastStatus", "");
        customer.put("LastStatusTime", "");
        stub.customers.add(customer);
    }

    /** Activates the customer through CustomerActivation, as a customer would, and opens the home screen. */
    protected MainActivity activateCustomer(String code) {
        customer(code, "09350000000");
        CustomerActivation activation = open(CustomerActivation.class);
        type(activation, R.id.txt_CustomerPhoneNo, "09350000000");
        type(activation, R.id.txt_CustomerCode, code);
        click(activation, R.id.btn_CustomerLogin);
        // peek leaves the intent in place so next() can take it; the wait covers the server round
        // trip.
        waitFor(() -> shadowOf(activation).peekNextStartedActivity() != null);
        return next(activation, MainActivity.class);
    }

    /** The view of a row of a list, once the list is laid out. */
    protected static View row(Activity activity, int list, int position) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(list);
        // Exact 1080 by 8000 pixel specs and a layout pass are needed before the layout manager
        // has row views; a position outside that area, or not yet bound, gives null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 8000);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    protected static int rows(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // A list with no adapter yet, as before the server answers, counts as having no rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Activates the data file's first courier through PaykActivation and opens the courier's home screen. */
    protected PaykActs activateCourier() {
        PaykActivation activation = open(PaykActivation.class);
        type(activation, R.id.txt_PaykPhoneNo, "09121111111");
        click(activation, R.id.btn_PaykLogin);
        waitFor(() -> shadowOf(activation).peekNextStartedActivity() != null);
        return next(activation, PaykActs.class);
    }
}
