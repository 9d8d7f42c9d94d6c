/*
 * Loads the active user's details from the GetInfo web service and shows them in a given activity.
 * getUserInfo reads Type and CustomerCode from the UserInfo row whose Flag is 1 and sends them to
 * the service. The returned fields are copied into member strings, and a Runnable is posted that
 * writes them into text views and hides sections by UserType. AutoGetInfo starts a thread that
 * posts getUserInfo every 3 seconds until a non-empty reply sets infoReceived.
 */
package com.velrovia.ba.project.helper.Common;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class h_UserInfo extends UAppCompatActivity {
    /**
     * Written in onSuccess and read by the polling thread's loop; volatile makes the write visible
     * to that thread. Once true it is never reset, so polling stops for good.
     */
    public volatile boolean infoReceived = false;
    /**
     * These fields are read inside the posted Runnable when it runs, not when it was posted, so
     * the UI shows whatever values they hold at that moment.
     */
    String str_Status;
    String str_UserCode;
    String str_UserName;
    String str_Address;
    String str_ContactNo;
    String str_LastStatus;
    String str_LastStatusTime;
    int int_UserType = 0;
    /**
     * The activity whose layout must contain every view id looked up in getUserInfo.
     */
    Activity activity;

    public h_UserInfo(Activity activity) {
        this.activity = activity;
    }

    public void getUserInfo() {

        // Precondition: at least one UserInfo row with Flag 1 must exist, otherwise moveToFirst
        // fails and reading the columns throws.
        Cursor info = UBase.database.rawQuery("select Type,CustomerCode From UserInfo where Flag=1", null);
        info.moveToFirst();

        // The code is read as an int and turned back into text, so a stored value like 007 is sent
        // as 7.
        String CustomerCode = Integer.toString(info.getInt(info.getColumnIndex("CustomerCode")));
        String Type = Integer.toString(info.getInt(info.getColumnIndex("Type")));
        info.close();

        Log.i("LOG", "Type=" + Type + " CustomerCode=" + CustomerCode);

        final TextView txt_UserCode = activity.findViewById(R.id.txt_UserCode);
        final TextView txt_UserName = activity.findViewById(R.id.txt_UserName);
        final TextView txt_phone = activity.findViewById(R.id.txt_phone);
        final TextView txt_address = activity.findViewById(R.id.txt_address);
        final TextView txt_Status = activity.findViewById(R.id.txt_Status);
        final TextView txt_LastStatus = activity.findViewById(R.id.txt_LastStatus);
        final TextView txt_LastStatusTime = activity.findViewById(R.id.txt_LastStatusTime);
        final Button btnClockTime = activity.findViewById(R.id.btnClocktime);
        final LinearLayout lnr_address = activity.findViewById(R.id.lnr_address);
        final LinearLayout lnr_lastStatus = activity.findViewById(R.id.lnr_lastStatus);
        final LinearLayout lnr_LastStatusTime = activity.findViewById(R.id.lnr_LastStatusTime);


        ModuleWebservice webservice = new ModuleWebservice();
        ArrayList<NameValuePair> InArg = new ArrayList<>();
        InArg.add(new BasicNameValuePair("CustomerCode", CustomerCode));
        InArg.add(new BasicNameValuePair("Type", Type));
        InArg.add(new BasicNameValuePair("MethodeName", "GetInfo"));

        // Timeouts here are 15, three times the activation requests' value.
        webservice.url("https://203.0.113.10/apis/api/CustomerPickup").
                inputArguments(InArg).
                enableCache(false).
                socketTimeout(15).
                connectionTimeout(15).
                listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String st = result.replace("\\\"", "'");
                            Log.i("LOG", st);
                            JSONArray obj = new JSONArray(st.substring(1, st.length() - 1));

                            // An empty array leaves infoReceived false, so AutoGetInfo keeps
                            // sending requests.
                            if (obj.length() == 0) {

                            } else {
                                // infoReceived is set before any field is parsed, so even a reply
                                // that later throws JSONException stops the polling.
                                infoReceived = true;
                                // Each element overwrites the same fields and posts its own
                                // Runnable; since the Runnables read the fields later, they may
                                // all show the last element.
                                for (int i = 0; i < obj.length(); i++) {
                                    JSONObject c = obj.getJSONObject(i);
                                    str_Address = c.getString("Address");
                                    str_UserName = c.getString("CustomerName");
                                    str_UserCode = c.getString("CustomerCode");
                                    str_Status = c.getString("Status");
                                    str_LastStatus = c.getString("LastStatus");
                                    str_LastStatusTime = c.getString("LastStatusTime");
                                    int_UserType = c.getInt("UserType");


                                    // MobileNo is preferred and PhoneNo is used only when MobileNo
                                    // is an empty string; a missing key throws JSONException.
                                    if (c.getString("MobileNo").length() > 0) {
                                        str_ContactNo = c.getString("MobileNo");
                                    } else {
                                        str_ContactNo = c.getString("PhoneNo");
                                    }

                                    UBase.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            txt_address.setText(str_Address);
                                            txt_UserCode.setText(str_UserCode);
                                            txt_UserName.setText(str_UserName);
                                            txt_phone.setText(str_ContactNo);
                                            txt_Status.setText(str_Status);
                                            txt_LastStatus.setText(str_LastStatus);
                                            txt_LastStatusTime.setText(str_LastStatusTime);

                                            // UserType 1 hides the clock-time button and both
                                            // last-status rows; any other value hides only the
                                            // address row.
                                            if (int_UserType == 1) {
                                                btnClockTime.setVisibility(View.GONE);
                                                lnr_lastStatus.setVisibility(View.GONE);
                                                lnr_LastStatusTime.setVisibility(View.GONE);

                                            } else {
                                                lnr_address.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFail(int statuscode) {
                        // Only the status code is logged; infoReceived stays false, so the next
                        // poll retries.
                        Log.i("Log", "" + statuscode);
                    }
                }).
                read();

    }

    /**
     * Public so callers can reach the polling thread started by AutoGetInfo; each call replaces
     * it.
     */
    public Thread thread;


    /**
     * Each pass posts one getUserInfo call and sleeps 3000 ms, so requests go out about every 3
     * seconds. Replies may arrive after later requests are sent, and several can be in flight at
     * once. Calling this twice starts two polling threads.
     */
    public void AutoGetInfo() {
        try
        {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("LOG", "RUN");
                    while (!infoReceived) {
                        try {
                            UBase.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    getUserInfo();
                                }
                            });
                            // An interrupt is caught and printed and the loop continues, so only
                            // infoReceived ends the thread.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
        catch (Exception e)
        {
            // Catches exceptions raised while creating or starting the thread and logs their
            // message.
            Log.i("LOG",e.getMessage());
        }
    }
}
