/*
 * Shows the stored user's info and, when GPSTracker reports a non-zero position, enables a
 * clock-time flow. The button opens order_barcode_camera_scan. Whenever txtQrcode changes while
 * the static fromCamera flag is set, the text is sent with a fresh GPS reading to a Location web
 * service. Both fields are public static and reachable without an instance of this screen. Without
 * a position, a non-cancelable dialog offers only an exit button.
 */
package com.velrovia.ba.project.activity.Common;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.GPSTracker;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.framework.helper.order_barcode_camera_scan;
import com.velrovia.ba.project.helper.Common.h_UserInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo extends UAppCompatActivity {

    Button btnClocktime;
    /**
     * Gates the text watcher: only a change made while this is true triggers a send, and the
     * watcher clears it right after, so one raise causes one request and manual typing sends
     * nothing.
     */
    public  static  boolean fromCamera = false;
    /**
     * Reassigned in every onCreate, so it refers to the view of the most recently created
     * instance.
     */
    public static EditText txtQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        h_UserInfo h = new h_UserInfo(this);
        // Runs before the GPS check, so the user info is loaded whether or not a position is
        // available.
        h.getUserInfo();
        txtQrcode = findViewById(R.id.txtQRcode);

        GPSTracker gtracker = new GPSTracker(this);
        // A latitude or longitude of exactly 0 counts as no fix; both must be non-zero to enable
        // the clock flow.
        if (gtracker.getLatitude() != 0 && gtracker.getLongitude() != 0) {
            btnClocktime = findViewById(R.id.btnClocktime);
            btnClocktime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(UserInfo.this.getApplicationContext(), order_barcode_camera_scan.class));
                }
            });
            txtQrcode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (fromCamera) {
                        String QR = txtQrcode.getText().toString();
                        // A new tracker is made at send time so the coordinates reflect the
                        // position when the code arrived, not when the screen opened.
                        GPSTracker gtracker = new GPSTracker(UserInfo.this);
                        SendClockTimeToServer(gtracker.getLatitude() + "", gtracker.getLongitude() + "",QR);
                        fromCamera = false;
                    }
                }
            });
        } else {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("خطای مجوز دسترسی به GPS")
                    .setMessage("وجود مجوز دسترسی به GPS الزامی می باشد")
                    .setNegativeButton("خروج از برنامه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Finishing the registered activity and then calling System.exit ends
                            // the whole process, not just this screen.
                            UBase.getCurrentActivity().finish();
                            System.exit(0);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Reads the first UserInfo row with Flag=1 and posts its CustomerCode and MobileNo, together
     * with the coordinates, the QR text and the method name, to the Location endpoint, with
     * caching off and both timeouts set to 5. On a parsable reply, it refreshes the user info and
     * toasts the server's Message.
     */
    private void SendClockTimeToServer(final String Lat,
                                       final String Lng,
                                       final String QRcode) {

        try {
            Cursor c = UBase.database.rawQuery("select CustomerCode,MobileNo From UserInfo where Flag=1", null);
            // If no row has Flag=1, moveToFirst leaves the cursor without a current row, getString
            // throws, and the outer catch shows the error toast.
            c.moveToFirst();
            final String CustomerCode = c.getString(c.getColumnIndex("CustomerCode"));
            final String MobileNo = c.getString(c.getColumnIndex("MobileNo"));
            c.close();
            ModuleWebservice request = new ModuleWebservice();
            ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
            args.add(new BasicNameValuePair("UserID", CustomerCode));
            args.add(new BasicNameValuePair("Lat", Lat));
            // The wire name is Lon even though the parameter is Lng.
            args.add(new BasicNameValuePair("Lon", Lng));
            args.add(new BasicNameValuePair("MobileNo", MobileNo));
            args.add(new BasicNameValuePair("QRcode", QRcode));
            args.add(new BasicNameValuePair("MethodeName", "UpdateClockTime"));

            String urlServer = "https://203.0.113.10/apis/api/Location";
            request
                    .url(urlServer)
                    .inputArguments(args)
                    .enableCache(false)
                    .connectionTimeout(5)
                    .socketTimeout(5)
                    .listener(new ModuleWebservice.Listener() {
                        @Override
                        public void onSuccess(String outputArguments) {
                            try {
                                // The reply arrives as a quoted JSON string. Escaped quotes become
                                // single quotes, which org.json accepts, and then the outer quote
                                // characters are cut off. For example, a body
                                // "[{\"Message\":\"ok\",\"Result\":1}]" in outer quotes becomes
                                // the array [{'Message':'ok','Result':1}].
                                String input = outputArguments.replace("\\\"", "'");
                                Log.i("SendClockTimeToServer", input);

                                JSONArray responseArray = new JSONArray(input.substring(1, input.length() - 1));
                                JSONObject responseObject = responseArray.getJSONObject(0);
                                final String msg = responseObject.getString("Message");
                                // The value is discarded, but a missing or non-integer Result
                                // still throws and skips the toast.
                                responseObject.getInt("Result");
                                // Posting to UBase's main-thread handler keeps the view refresh
                                // and toast on the UI thread, whatever thread calls onSuccess.
                                UBase.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        h_UserInfo h = new h_UserInfo(UserInfo.this);
                                        h.getUserInfo();
                                        Toast.makeText(UBase.getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception ex) {
                                // Parse failures only print a stack trace, so the user sees no
                                // message.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(int statusCode) {
                        }
                    })
                    .read();

        } catch (Exception ex) {
            // This catch only covers the lookup and the request setup; exceptions inside the
            // listener are handled there.
            Toast.makeText(UBase.getCurrentActivity(), "خطا در ثبت ورود/خروج", Toast.LENGTH_SHORT).show();
        }
    }

}
