/*
 * Talks to the CustomerPickup web service for three requests: fetching the customer's pickup list,
 * submitting a new pickup and fetching the customer's details. Each request reads the CustomerCode
 * of the UserInfo row with Flag=1 from the local database and sends it with a MethodeName
 * parameter. The reply is parsed in the listener callback, and all view work is posted to UBase's
 * handler. Views are looked up through UBase.getCurrentActivity, so each method relies on the
 * matching screen being in front. AutoGetInfo and getCustomerInfo share the infoReceived flag: a
 * background loop keeps requesting details until a non-empty reply sets it.
 */
package com.velrovia.ba.project.activity.Customer;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.adapter.Customer.CustomerPickupListAdapter;
import com.velrovia.ba.project.helper.Common.DBHelper;
import com.velrovia.ba.project.struct.Customer.CustomerPickupStruct;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPickup_Helper extends UAppCompatActivity {

    /**
     * Wraps the shared UBase.database; here it is used only by assignToObject to map cursor rows
     * onto CustomerPickupStruct.
     */
    private DBHelper dbHelper = new DBHelper(UBase.database);
    /**
     * Filled only by assignToObject and null until that runs.
     */
    public ArrayList<CustomerPickupStruct> customerPickupList;
    public Thread thread;
    /**
     * Written in getCustomerInfo's callback and read later by the runnable it posts, so the posted
     * code sees whatever values these fields hold when it runs.
     */
    String str_CustomerCode;
    String str_Address;
    String str_CustomerName;
    String str_ContactNo;
    /**
     * Volatile because it is written in the web service callback and read by the polling thread
     * that AutoGetInfo starts; once it is true, the loop stops posting requests.
     */
    volatile boolean infoReceived = false;

    /**
     * Rebuilds customerPickupList from every row of the local CustomerPickupRequest table and
     * replaces any earlier list; an empty table gives an empty list.
     */
    public void assignToObject() {
        customerPickupList = new ArrayList<CustomerPickupStruct>();
        Cursor cursor = UBase.database.rawQuery("select  * from " + "CustomerPickupRequest", null);
        Object[] CustomerPickups = dbHelper.createObject(CustomerPickupStruct.class, cursor);
        for (Object Pickup : CustomerPickups) {
            CustomerPickupStruct item = (CustomerPickupStruct) Pickup;
            customerPickupList.add(item);
        }
        cursor.close();

    }


    //--------------- GET LIST OF CUSTOMERPICKUP AND VIEW IN LIST --------
    public void getCustomerPickupListFromServer(String dest_type) {
        // Only the first row with Flag=1 is used; its CustomerCode is read as an int and sent as
        // its decimal text.
        Cursor cursor = UBase.database.rawQuery("select Type,CustomerCode From UserInfo where Flag=1", null);

        cursor.moveToFirst();
        final String CustomerCode = Integer.toString(cursor.getInt(cursor.getColumnIndex("CustomerCode")));
        cursor.close();


        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("CustomerCode", CustomerCode));
        pairs.add(new BasicNameValuePair("dest_type", dest_type));
        pairs.add(new BasicNameValuePair("MethodeName", "CustomerPickupList"));
        // Connection and socket timeouts are 15 here, against 5 for the submit request.
        new ModuleWebservice().url("https://203.0.113.10/apis/api/CustomerPickup").inputArguments(pairs).enableCache(false).connectionTimeout(15).socketTimeout(15).
                listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            final String res;
                            final String msg;
                            Log.i("LOG", "reza" + data);
                            // The reply arrives as a JSON string literal that wraps the array, so
                            // escaped quotes become single quotes and the outer quotes are cut
                            // off; for example "[{\"Result\":\"2\"}]" becomes [{'Result':'2'}],
                            // which org.json parses.
                            data = data.replace("\\\"", "'");
                            data = data.substring(1, data.length() - 1);
                            JSONArray jsonArray = new JSONArray(data);
                            JSONObject v = jsonArray.getJSONObject(0);

                            // Message and Result are read from the first element only.
                            msg = v.getString("Message");
                            res = v.getString("Result");

                            UBase.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // A Result containing "2" shows the server's message; any
                                    // other result shows nothing here.
                                    if (res.contains("2")) {
                                        Toast.makeText(UBase.getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            if (jsonArray.length() == 0) {
                                return;
                            }
                            // Parsing and display happen in CustomerPickupListData; a
                            // JSONException anywhere above is caught and left unhandled, so the
                            // screen stays as it was.
                            CustomerPickupListData(jsonArray);
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFail(int statusCode) {

                    }
                }).read();
    }

    /**
     * Maps each array element to a CustomerPickupStruct, then binds a fresh adapter to
     * lst_customerpickup in the current activity on the handler. A missing key or a non-numeric ID
     * stops the whole batch, and because the exception is only logged, nothing is shown.
     */
    private void CustomerPickupListData(JSONArray jsonArray) {
        final ArrayList<CustomerPickupStruct> objs = new ArrayList<CustomerPickupStruct>();
        CustomerPickupStruct item;
        JSONObject v;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                v = jsonArray.getJSONObject(i);
                item = new CustomerPickupStruct();
                item.id = Integer.parseInt(v.getString("ID"));
                item.CustomerName = v.getString("CustomerName");
                item.CustomerCode = v.getString("CustomerCode");
                // The struct's PhoneNo is taken from the MobileNo key, while getCustomerInfo
                // prefers PhoneNo.
                item.PhoneNo = v.getString("MobileNo");
                item.Address = v.getString("Address");
                item.Description = v.getString("Description");
                item.Status = v.getString("Status");
                item.ReceiptDate = v.getString("ReceiptDate");
                item.Cost = v.getString("Cost");

                objs.add(item);
            }
            // objs is complete and no longer changed before the post, so the runnable reads a
            // finished list.
            UBase.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView lst_customerpickup = UBase.getCurrentActivity().findViewById(R.id.lst_customerpickup);
                    lst_customerpickup.setLayoutManager(new LinearLayoutManager(UBase.getContext()));
                    CustomerPickupListAdapter adapter = new CustomerPickupListAdapter(objs);
                    lst_customerpickup.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {

            Log.i("LOG", ex.getMessage());
        }
    }


    //--------------- SEND CUSTOMERPICKUP TO SERVER AND CLEAR TEXT AFTER REGISTRATION -----------------
    private boolean validation(String CustomerCode) {
        Log.i("LOG", "validation");
        final Spinner ddl_dest_city = UBase.getCurrentActivity().findViewById(R.id.ddl_dest_city);
        // The spinner's position, not its item value, is compared with the city codes below.
        String DestCityCode = ddl_dest_city.getSelectedItemPosition() + "";
        String MyBranch = CustomerCode.substring(0, 2);
        String MyCity = "0";
        switch (MyBranch) {
            case "20":
                MyCity = "1";
                break;
            case "21":
                MyCity = "2";
                break;
            case "22":
                MyCity = "3";
                break;
            case "23":
                MyCity = "4";
                break;

            case "24":
                MyCity = "11";
                break;
            case "25":
                MyCity = "16";
                break;

        }
        Log.i("LOG", "MyCity=" + MyCity + "MyBranch=" + MyBranch);
        if (DestCityCode.contentEquals(MyCity) || DestCityCode.contentEquals("0")) {
            Toast.makeText(UBase.getCurrentActivity(), "شهر مقصد نامعتبر می باشد", Toast.LENGTH_SHORT).show();
            return false;
        }

        final TextView txt_description = UBase.getCurrentActivity().findViewById(R.id.txt_des);
        String description = txt_description.getText().toString();
        // Only an empty string is rejected; whitespace passes.
        if (description.contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "لطفا توضیحات را وارد کنید", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Resets the pickup form to spinner position 0 and an empty description;
     * SendCustomerPickupToServer does the same inline on success.
     */
    private void clear() {
        final TextView txt_description = UBase.getCurrentActivity().findViewById(R.id.txt_des);
        Spinner ddl_dest_city = UBase.getCurrentActivity().findViewById(R.id.ddl_dest_city);
        ddl_dest_city.setSelection(0);
        txt_description.setText("");
    }

    public void SendCustomerPickupToServer(String dest_type) {
        // Final so that the success callback can clear it later.
        final TextView txt_description = UBase.getCurrentActivity().findViewById(R.id.txt_des);
        Cursor cursor = UBase.database.rawQuery("select CustomerCode From UserInfo where Flag=1", null);

        cursor.moveToFirst();
        final String CustomerCode = Integer.toString(cursor.getInt(cursor.getColumnIndex("CustomerCode")));
        cursor.close();

        // dest_type "0" runs the full validation; any other value only requires a description.
        if (dest_type.equals("0")) {
            // dest_type 0 needs a valid destination city
            if (!validation(CustomerCode)) {
                return;
            }
        } else {
            String description = txt_description.getText().toString();
            if (description.contentEquals("")) {
                Toast.makeText(UBase.getCurrentActivity(), "لطفا توضیحات را وارد کنید", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Log.i("LOG", CustomerCode);
        final Spinner ddl_dest_city = UBase.getCurrentActivity().findViewById(R.id.ddl_dest_city);

        ModuleWebservice webservice = new ModuleWebservice();
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("Description", txt_description.getText().toString()));
        pairs.add(new BasicNameValuePair("CustomerCode", CustomerCode));
        // For dest_type "1" CustomerPickup hides the spinner, so city 1 is sent instead of its
        // position.
        if ("1".equals(dest_type)) {
            pairs.add(new BasicNameValuePair("cityID", 1 + ""));
        } else {
            pairs.add(new BasicNameValuePair("cityID", ddl_dest_city.getSelectedItemPosition() + ""));
        }

        pairs.add(new BasicNameValuePair("dest_type", dest_type));
        pairs.add(new BasicNameValuePair("MethodeName", "CustomerPickup"));


        // Timeouts are 5 here, against 15 for the two read requests.
        webservice.url("https://203.0.113.10/apis/api/CustomerPickup").inputArguments(pairs).enableCache(false).connectionTimeout(5).socketTimeout(5).
                listener(new ModuleWebservice.Listener() {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            Log.i("LOG", data);

                            data = data.replace("\\\"", "'");
                            data = data.substring(1, data.length() - 1);
                            JSONArray jsonArray = new JSONArray(data);
                            JSONObject v = jsonArray.getJSONObject(0);
                            final String msg = v.getString("Message");
                            final String res = v.getString("Result");

                            // The server message is always shown; the form is cleared only when
                            // Result contains "1", so otherwise the entered text stays for another
                            // try.
                            UBase.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UBase.getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                                    if (res.contains("1")) {
                                        txt_description.setText("");
                                        ddl_dest_city.setSelection(0);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int statusCode) {
                    }
                }).read();
    }


    //--------------------GET INFO ABOUT CUSTOMER TO VIEW IN CUSTOMERPICKUP----------
    public void getCustomerInfo() {
        // Type and CustomerCode from the first Flag=1 row are both sent, as integers turned into
        // text.
        Cursor cursor = UBase.database.rawQuery("select Type,CustomerCode From UserInfo where Flag=1", null);

        cursor.moveToFirst();
        final String CustomerCode = Integer.toString(cursor.getInt(cursor.getColumnIndex("CustomerCode")));
        final String Type = Integer.toString(cursor.getInt(cursor.getColumnIndex("Type")));
        cursor.close();

        // These are looked up before the request, so they must exist in the activity in front when
        // the call is made, which during AutoGetInfo is the CustomerPickup screen.
        final EditText txt_customer = UBase.getCurrentActivity().findViewById(R.id.txt_customer);
        final EditText txt_customercode = UBase.getCurrentActivity().findViewById(R.id.txt_customercode);
        final EditText txt_phone = UBase.getCurrentActivity().findViewById(R.id.txt_phone);
        final EditText txt_address = UBase.getCurrentActivity().findViewById(R.id.txt_address);

        ModuleWebservice webservice = new ModuleWebservice();
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("CustomerCode", CustomerCode));
        pairs.add(new BasicNameValuePair("Type", Type));
        pairs.add(new BasicNameValuePair("MethodeName", "GetInfo"));

        webservice.url("https://203.0.113.10/apis/api/CustomerPickup").inputArguments(pairs).enableCache(false).socketTimeout(15).connectionTimeout(15)
                .listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String data) {
                        try {

                            data = data.replace("\\\"", "'");
                            Log.i("LOG", data);
                            data = data.substring(1, data.length() - 1);
                            JSONArray jsonArray = new JSONArray(data);

                            // An empty array returns before infoReceived is set, so AutoGetInfo
                            // keeps polling.
                            if (jsonArray.length() == 0) {
                                return;
                            }
                            JSONObject jsonObject;
                            // stops the polling loop started in AutoGetInfo
                            infoReceived = true;
                            // Each element overwrites the shared fields and posts an update, so
                            // with several elements the form ends up showing the last one's
                            // values.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                jsonObject = jsonArray.getJSONObject(i);
                                str_Address = jsonObject.getString("Address");
                                str_CustomerName = jsonObject.getString("CustomerName");
                                str_CustomerCode = jsonObject.getString("CustomerCode");

                                // A non-empty PhoneNo wins; otherwise MobileNo is shown, even when
                                // it is also empty.
                                if (jsonObject.getString("PhoneNo").length() > 0) {
                                    str_ContactNo = jsonObject.getString("PhoneNo");
                                } else {
                                    str_ContactNo = jsonObject.getString("MobileNo");
                                }
                                UBase.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        txt_address.setText(str_Address);
                                        txt_customer.setText(str_CustomerName);
                                        txt_customercode.setText(str_CustomerCode);
                                        txt_phone.setText(str_ContactNo);
                                    }
                                });

                            }


                        } catch (JSONException ex) {
                        }

                    }

                    @Override
                    public void onFail(int statusCode) {
                        // Failure is only logged; infoReceived stays false, so the polling loop
                        // asks again after its next pause.
                        Log.i("Log", statusCode + "");

                    }

                })
                .read();

    }

    // Requests the customer info every second until a response has been received
    public void AutoGetInfo() {
        try {
            // Requests are posted to the handler, so getCustomerInfo runs on the handler's thread
            // while this thread only paces them; because each call is asynchronous, several can be
            // pending before the first reply sets infoReceived.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("LOG", "RUN");
                    while (!infoReceived) {
                        try {
                            UBase.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    getCustomerInfo();
                                }
                            });
                            // One-second pause between requests; an interrupt is printed and the
                            // loop continues until infoReceived is true.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            // The started thread stays reachable through the public thread field.
            thread.start();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
    }
}
