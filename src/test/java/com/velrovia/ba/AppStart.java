/*
 * Repeats AppTest's server setup but, as a standalone test, does not delete the database or grant
 * storage permission beforehand, so the splash may ask for that permission itself. The landing
 * screen is found by taking the splash's next started intent and building that activity with the
 * same intent.
 */
package com.velrovia.ba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.activity.Common.splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import javax.net.ssl.HttpsURLConnection;

import apistub.ApiStub;

/**
 * The app's start under Robolectric, its host here: starts the stub server and points the app at it,
 * opens the launcher activity, answers the storage-permission prompt as a user who allows it, and
 * prints the screen that the app lands on. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The stub is built with 0 and its port is read back with port(), which the property then
        // names as the host for every ModuleWebservice url.
        ApiStub stub = new ApiStub(0);
        System.setProperty(ModuleWebservice.SERVER_PROPERTY, "127.0.0.1:" + stub.port());
        // HTTPS connections trust the stub's TLS context, so https urls redirected to it can
        // complete the handshake.
        HttpsURLConnection.setDefaultSSLSocketFactory(ApiStub.tls().getSocketFactory());
        Activity activity = Robolectric.buildActivity(splash.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Drops any activity the splash started before the answer, so the read below gets the
            // one started after it; this returns null when there is none.
            shadowOf(activity).getNextStartedActivity();
            System.out.println("permission asked: " + request.requestedPermissions[0] + " -> allowed");
            // Granting at application level first means that permission checks made inside the
            // result callback find it granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // A condition that is already true idles the main looper once, which runs callbacks
        // already posted by then.
        AppTest.waitFor(() -> true);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        stub.stop();
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree; TextView also covers buttons and edit fields.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
