/*
 * Asks for one runtime permission at a time and routes the answer back to the caller that asked.
 * Each request takes the next number from a static counter, and the instance is kept in a static
 * map under that number. The static result method, given the activity's permission result, removes
 * the entry and calls its granted or denied listener.
 */
package com.velrovia.ba.framework.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

public class RequestHelper {

    public interface OnGrantedListener {
        void onGranted();
    }

    public interface OnDeniedListener {
        void onDenied();
    }

    public interface OnAlreadyGrantedListener {
        void onAlreadyGranted();
    }

    private static final HashMap<Integer, RequestHelper> requests = new HashMap<>();
    private static int lastRequestCode = 0;

    private Activity activity;
    private OnGrantedListener grantedListener;
    private OnDeniedListener deniedListener;

    public RequestHelper(Activity activity) {
        this.activity = activity;
    }

    public void request(String permission, OnGrantedListener grantedListener, OnDeniedListener deniedListener,
                        OnAlreadyGrantedListener alreadyGrantedListener) {
        // When the permission is already held, only the already-granted listener runs,
        // synchronously, and nothing is stored.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            alreadyGrantedListener.onAlreadyGranted();
            return;
        }
        // The listeners live on the instance, so a second request through the same helper replaces
        // the listeners of one that is still pending.
        this.grantedListener = grantedListener;
        this.deniedListener = deniedListener;
        int requestCode = ++lastRequestCode;
        requests.put(requestCode, this);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestHelper request = requests.remove(requestCode);
        // Codes that were not issued here, or that were already answered, are ignored.
        if (request == null)
            return;
        // An empty result array, as from a cancelled prompt, counts as denied; only the first
        // entry is checked because each request asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            request.grantedListener.onGranted();
        else
            request.deniedListener.onDenied();
    }
}
