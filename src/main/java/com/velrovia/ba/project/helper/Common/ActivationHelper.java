/*
 * Activates the app for a customer or for a Payk user by sending the typed phone number to the
 * Activation web service. On a non-empty JSON array reply, every UserInfo row's Flag is cleared,
 * and a new row is inserted with Type 1 or 2 and Flag 1. isactive then reads the Flag 1 row back,
 * copies its mobile number and code into UBase, and returns its Type, which decides whether
 * MainActivity or PaykActs opens. dbHelper and ActivationList are shared by all three methods, and
 * UBase.database must be ready before the object is built.
 */
package com.velrovia.ba.project.helper.Common;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.activity.Customer.MainActivity;
import com.velrovia.ba.project.activity.Payk.PaykActs;
import com.velrovia.ba.project.struct.Common.ActivationStruct;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationHelper extends UAppCompatActivity {
    /**
     * Refilled by each isactive call from the UserInfo rows whose Flag is 1; empty when no such
     * row exists.
     */
    public ArrayList<ActivationStruct> ActivationList;
    /**
     * Built during construction from UBase.database, so that database must already be open when
     * this helper is created.
     */
    private DBHelper dbHelper = new DBHelper(UBase.database);
    public void CustomerActivation()
    {
        // The current activity must contain prg_active, txt_CustomerPhoneNo and txt_CustomerCode,
        // otherwise the lookups return null and the next calls throw.
        final ProgressBar simpleProgressBar = UBase.getCurrentActivity().findViewById(R.id.prg_active);
        // The bar is hidden again on failure, on a JSON error and on an empty reply; on a
        // successful activation it stays visible while MainActivity starts.
        simpleProgressBar.setVisibility(View.VISIBLE);

        final EditText txt_CustomerPhoneNo =UBase.getCurrentActivity().findViewById(R.id.txt_CustomerPhoneNo);
        Log.i("LOG", txt_CustomerPhoneNo.getText().toString());
        EditText txt_CustomerCode =UBase.getCurrentActivity().findViewById(R.id.txt_CustomerCode);

        ModuleWebservice webservice=new ModuleWebservice();

        ArrayList<NameValuePair> InArg=new ArrayList<NameValuePair>();
        InArg.add(new BasicNameValuePair("MobileNo",txt_CustomerPhoneNo.getText().toString()));
        InArg.add(new BasicNameValuePair("CustomerCode",txt_CustomerCode.getText().toString()));
        // MethodeName selects the server action; both activation methods post to the same URL and
        // differ only in this value and the arguments.
        InArg.add(new BasicNameValuePair("MethodeName","CustomerActivation"));
        // Connection and socket timeouts are 5 each, and caching is off so every activation
        // reaches the server.
        webservice.
                url("https://203.0.113.10/apis/api/Activation").
                inputArguments(InArg).
                enableCache(false).
                connectionTimeout(5).
                socketTimeout(5).
                listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String result) {
                        try
                        {
                            // The reply is treated as a JSON array wrapped in a quoted string. For
                            // example, "[{\"CustomerCode\":\"12\"}]" becomes
                            // "[{'CustomerCode':'12'}]" after the replace. Dropping the first and
                            // last character then leaves [{'CustomerCode':'12'}], which org.json
                            // parses because it accepts single-quoted strings.
                            String st = result.replace("\\\"","'");
                            JSONArray obj = new JSONArray(st.substring(1,st.length()-1));

                            if(obj.length()>0)
                            {
                                // Only the first element of the reply is used; any further
                                // elements are ignored.
                                JSONObject c = obj.getJSONObject(0);
                                //CustomerActive
                                dbHelper.update("UserInfo",
                                        new String[]{"Flag"},
                                        new String[]{"0"},
                                        "1=1");

                                // Type "1" marks a customer. The CustomerCode and MobileNo stored
                                // here come from the server reply, not from the typed fields.
                                dbHelper.insert("UserInfo",
                                        new String[]{
                                                "Type",
                                                "CustomerCode",
                                                "CreateDate",
                                                "MobileNo",
                                                "Flag"},
                                        new Object[]{
                                                "1",
                                                c.getString("CustomerCode"),
                                                UBase.getDate(),
                                                c.getString("MobileNo"),
                                                "1"});

                                // The result is read back from the database rather than taken from
                                // the insert, and MainActivity opens only if the active row's Type
                                // is 1.
                                int flag = isactive();

                                if(flag==1)
                                {
                                    Intent intent= new Intent(UBase.getCurrentActivity(), MainActivity.class);
                                    // Unlike the Payk branch, the current activity is not
                                    // finished, so back navigation can return to it.
                                    UBase.getCurrentActivity().startActivity(intent);
                                }
                            }
                            else
                            {
                                final String msg = "اطلاعات وارد شده در بانک اطلاعاتی سرور موجود نمی باشد";
                                // The toast and the progress-bar change both run inside the
                                // Runnable posted through UBase's handler.
                                UBase.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UBase.getCurrentActivity(),msg, Toast.LENGTH_SHORT).show();
                                        simpleProgressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // The JSON error is only printed; the user gets no message beyond the
                            // bar disappearing.
                            simpleProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFail(int statuscode) {
                        // Every failure status is handled the same way: the bar is hidden and no
                        // message is shown.
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                    }
                }).
                read();


    }

    /**
     * Sends only the mobile number from txt_PaykPhoneNo, which must exist in the current activity.
     * Unlike CustomerActivation, this method has no progress bar.
     */
    public void PaykActivation()
    {
        EditText txt_PaykPhoneNo =UBase.getCurrentActivity().findViewById(R.id.txt_PaykPhoneNo);
        Log.i("LOG","START PAYK ACTIVATION WITH '"+txt_PaykPhoneNo.getText().toString()+"' MOBILE NUMBER ...");

        ModuleWebservice webservice=new ModuleWebservice();

        ArrayList<NameValuePair> InArg=new ArrayList<NameValuePair>();
        InArg.add(new BasicNameValuePair("MobileNo",txt_PaykPhoneNo.getText().toString()));
        InArg.add(new BasicNameValuePair("MethodeName","PaykActivation"));
        webservice.
                url("https://203.0.113.10/apis/api/Activation").
                inputArguments(InArg).
                enableCache(false).
                connectionTimeout(5).
                socketTimeout(5).
                listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String result) {
                        try
                        {
                            String st = result.replace("\\\"","'");
                            Log.i("LOG",st);
                            JSONArray obj = new JSONArray(st.substring(1,st.length()-1));

                            if(obj.length()>0)
                            {
                                JSONObject c = obj.getJSONObject(0);
                                //PaykActive
                                dbHelper.update("UserInfo",
                                        new String[]{"Flag"},
                                        new String[]{"0"},
                                        "1=1");

                                // Type "2" marks a Payk user; this is the value isactive must
                                // return for PaykActs to open.
                                dbHelper.insert("UserInfo",
                                        new String[]{
                                                "Type",
                                                "CustomerCode",
                                                "CreateDate",
                                                "MobileNo",
                                                "Flag"},
                                        new Object[]{
                                                "2",
                                                c.getString("CustomerCode"),
                                                UBase.getDate(),
                                                c.getString("MobileNo"),
                                                "1"});

                                int flag = isactive();

                                // On a match, PaykActs is started and the current activity is
                                // finished so back does not return to activation.
                                if(flag==2)
                                {
                                    Intent intent= new Intent(UBase.getCurrentActivity(), PaykActs.class);
                                    UBase.getCurrentActivity().startActivity(intent);
                                    UBase.getCurrentActivity().finish();
                                }
                            }
                            else
                            {
                                final String msg = "اطلاعات وارد شده در بانک اطلاعاتی سرور موجود نمی باشد";
                                UBase.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UBase.getCurrentActivity(),msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int statuscode) {
                    }
                }).
                read();
    }

    /**
     * Returns the Type of the row with Flag 1, or 0 when none exists. As a side effect it sets
     * UBase.UserMobileNo and UBase.CustomerCode and refills ActivationList.
     */
    public int isactive()
    {
        int flag =0;
        Log.i("LOG","isactive?");
        Cursor info = UBase.database.rawQuery( "select Type,CustomerCode,MobileNo,Flag From UserInfo where Flag=1",null);
        Log.i("LOG","SELECT USER INFO FROM DATABASE ...");
        ActivationList = dbHelper.dumpActivationInfo(info);

        // Moves the cursor back to its first row after dumpActivationInfo has read it, so the
        // getString and getInt calls below read the same row as ActivationList.get(0).
        info.moveToFirst();

        if(ActivationList.isEmpty())
        {
            Log.i("LOG","NOT FOUND ANY USER IN DATABASE ...");
            flag = 0;
        }
        else
        {
            UBase.UserMobileNo= ActivationList.get(0).MobileNo;
            // The mobile number comes from the dumped list while the code and type come from the
            // cursor; both refer to the first Flag 1 row.
            UBase.CustomerCode = info.getString(info.getColumnIndex("CustomerCode"));
            // The insert methods above write 1 for customers and 2 for Payk users, and callers
            // compare against those values.
            flag = info.getInt(info.getColumnIndex("Type"));
        }
        // The cursor is closed on both branches before returning.
        info.close();

        return  flag;
    }
}
