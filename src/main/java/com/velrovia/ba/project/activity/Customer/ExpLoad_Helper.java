/*
 * Handles the customer's load records in three ways. Save writes the form to the local ExpLoad
 * table. SendExpLoadToServer checks the form and posts it to the ExpLoad web service, clearing the
 * form when the result allows. getExpLoadListFromServer asks the same service for the user's loads
 * and passes the array to ExpLoadListData, which builds ExpLoadStruct items and binds them to a
 * RecyclerView. Both server calls take the user ID from the UserInfo row with Flag=1. All views
 * are found through UBase.getCurrentActivity(), so the screen holding these ids must be current.
 */
package com.velrovia.ba.project.activity.Customer;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.adapter.Customer.ExpLoadListAdapter;
import com.velrovia.ba.project.helper.Common.DBHelper;
import com.velrovia.ba.project.struct.Customer.ExpLoadStruct;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpLoad_Helper extends UAppCompatActivity {

    /**
     * Built when the helper is constructed, from UBase.database as it is at that moment, so the
     * database has to be set before new ExpLoad_Helper().
     */
    private DBHelper dbHelper = new DBHelper(UBase.database);

    /**
     * Stores the form locally with no field checks; the toast is shown after the insert call
     * whatever the fields held.
     */
    public void Save() {

        final TextView txt_dest = UBase.getCurrentActivity().findViewById(R.id.txt_dest);
        final TextView txt_customer = UBase.getCurrentActivity().findViewById(R.id.txt_customer);
        final TextView txt_phone = UBase.getCurrentActivity().findViewById(R.id.txt_phone);
        final TextView txt_parcelType = UBase.getCurrentActivity().findViewById(R.id.txt_parcelType);
        final TextView txt_buy = UBase.getCurrentActivity().findViewById(R.id.txt_buy);
        final TextView txt_sale = UBase.getCurrentActivity().findViewById(R.id.txt_sale);
        final TextView txt_address = UBase.getCurrentActivity().findViewById(R.id.txt_address);
        final TextView txt_description = UBase.getCurrentActivity().findViewById(R.id.txt_des);

        // Column names and values are matched by position, so a new column needs its value in the
        // same slot. Status is fixed to "1", and the three dates come from UBase at call time.
        dbHelper.insert("ExpLoad",
                new String[]{"dest", "customer", "phone", "parcelType", "buy", "sale", "status", "address", "description", "ReceiptDate", "ReceiptTime", "CreateDate"},
                new Object[]{txt_dest.getText(), txt_customer.getText(), txt_phone.getText(), txt_parcelType.getText(), txt_buy.getText(), txt_sale.getText(), "1", txt_address.getText(), txt_description.getText(), UBase.getFaDate(), UBase.getTime(), UBase.getDateTime()});

        Log.i("LOG", UBase.getFaDate());
        Toast.makeText(UBase.getCurrentActivity(), "تراکنش با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
    }


    public void SendExpLoadToServer() {

        // Reads the customer code from the first UserInfo row whose Flag is 1 and closes the
        // cursor before any view or network work; the code is later sent as UserID.
        Cursor cursor = UBase.database.rawQuery("select CustomerCode From UserInfo where Flag=1", null);
        cursor.moveToFirst();
        final String CustomerCode = Integer.toString(cursor.getInt(cursor.getColumnIndex("CustomerCode")));
        cursor.close();

        Log.i("LOG", CustomerCode);

        final TextView txt_dest = UBase.getCurrentActivity().findViewById(R.id.txt_dest);
        final TextView txt_customer = UBase.getCurrentActivity().findViewById(R.id.txt_customer);
        final TextView txt_phone = UBase.getCurrentActivity().findViewById(R.id.txt_phone);
        final TextView txt_parcelType = UBase.getCurrentActivity().findViewById(R.id.txt_parcelType);
        final TextView txt_buy = UBase.getCurrentActivity().findViewById(R.id.txt_buy);
        final TextView txt_sale = UBase.getCurrentActivity().findViewById(R.id.txt_sale);
        final TextView txt_address = UBase.getCurrentActivity().findViewById(R.id.txt_address);
        final TextView txt_description = UBase.getCurrentActivity().findViewById(R.id.txt_des);

        // Required fields are destination, owner, phone, goods, address and description, checked
        // in that order; the buy and sale fields are not checked.
        if (txt_dest.getText().toString().contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "شهر یا کشور مقصد را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txt_customer.getText().toString().contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "نام صاحب بار را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txt_phone.getText().toString().contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "شماره تماس را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txt_parcelType.getText().toString().contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "نوع کالا را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txt_address.getText().toString().contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "آدرس را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txt_description.getText().toString().contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "توضیحات را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }


        ModuleWebservice Obj = new ModuleWebservice();
        final ArrayList<NameValuePair> params;
        params = new ArrayList<>();

        params.add(new BasicNameValuePair("Dest", txt_dest.getText().toString()));
        params.add(new BasicNameValuePair("Owner", txt_customer.getText().toString()));
        params.add(new BasicNameValuePair("Phone", txt_phone.getText().toString()));
        params.add(new BasicNameValuePair("Goods", txt_parcelType.getText().toString()));
        // PurchaseRate and SaleRate go out as "0" whatever txt_buy and txt_sale hold. Status "3",
        // BranchID "99" and an empty ExpLoadNo are the same on every submission.
        params.add(new BasicNameValuePair("PurchaseRate", "0"));
        params.add(new BasicNameValuePair("SaleRate", "0"));
        params.add(new BasicNameValuePair("Address", txt_address.getText().toString()));
        params.add(new BasicNameValuePair("Description", txt_description.getText().toString()));
        params.add(new BasicNameValuePair("Status", "3"));
        params.add(new BasicNameValuePair("UserID", CustomerCode));
        params.add(new BasicNameValuePair("BranchID", "99"));
        params.add(new BasicNameValuePair("ExpLoadNo", ""));
        params.add(new BasicNameValuePair("MethodeName", "ExpLoad"));

        Obj.url("https://203.0.113.10/apis/api/ExpLoad")
                .inputArguments(params).enableCache(false)
                .connectionTimeout(5).socketTimeout(5)
                .listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(final String strURLContent) {
                        try {
                            Log.i("LOG", strURLContent);
                            // Uses the same unwrapping as registration: escaped quotes become
                            // single quotes, then the outer quote characters are dropped before
                            // parsing.
                            String strJSON = strURLContent.replace("\\\"", "'");
                            strJSON = strJSON.substring(1, strJSON.length() - 1);
                            JSONArray arrData;
                            arrData = new JSONArray(strJSON);
                            JSONObject objData = arrData.getJSONObject(0);
                            // This service uses capitalised "Message" and "Result" keys; a
                            // lowercase key would throw into the catch and show nothing.
                            final String msg = objData.getString("Message");
                            final String res = objData.getString("Result");


                            UBase.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The server message is always shown as a toast; the form is
                                    // cleared only when Result contains "1", so "1" or "10" clears
                                    // it and "0" keeps the input for another try.
                                    Toast.makeText(UBase.getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                                    if (res.contains("1")) {
                                        txt_dest.setText("");
                                        txt_customer.setText("");
                                        txt_phone.setText("");
                                        txt_parcelType.setText("");
                                        txt_buy.setText("");
                                        txt_sale.setText("");
                                        txt_address.setText("");
                                        txt_description.setText("");
                                    }
                                }
                            });

                        } catch (Exception e) {
                            // Any parse failure only prints the stack trace; the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                    }
                })
                .read();

    }

    //-----------بار های بارگیری شده ثبت شده توسط خود مشتری در سامانه-----------
    public void getExpLoadListFromServer() {

        // Same Flag=1 lookup as SendExpLoadToServer; only CustomerCode is sent, together with the
        // ExpLoadList method name.
        Cursor cursor = UBase.database.rawQuery("select Type,CustomerCode From UserInfo where Flag=1", null);
        cursor.moveToFirst();
        final String CustomerCode = Integer.toString(cursor.getInt(cursor.getColumnIndex("CustomerCode")));
        cursor.close();
        ModuleWebservice mw = new ModuleWebservice();
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("UserID", CustomerCode));
        params.add(new BasicNameValuePair("MethodeName", "ExpLoadList"));

        mw.url("https://203.0.113.10/apis/api/ExpLoad")
                .inputArguments(params).enableCache(false)
                .connectionTimeout(5).socketTimeout(5)
                .listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String strURLContent) {
                        try {

                            Log.i("LOG", "dev" + strURLContent);

                            // replace escaped quotes and strip the surrounding quotes
                            String strJSON = strURLContent.replace("\\\"", "'");
                            // Strips the first and last characters, which wrap the array as a
                            // quoted string, before org.json parses it.
                            strJSON = strJSON.substring(1, strJSON.length() - 1);
                            JSONArray arrData;
                            arrData = new JSONArray(strJSON);
                            JSONObject objData = arrData.getJSONObject(0);
                            // The first element's Message and Result are read for a status toast,
                            // shown only when Result contains "2". The whole array, including that
                            // first element, still goes on to ExpLoadListData.
                            final String msg = objData.getString("Message");
                            final String res = objData.getString("Result");
                            UBase.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (res.contains("2"))
                                        Toast.makeText(UBase.getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();

                                }
                            });

                            // An array with no elements stops here without touching the list view;
                            // otherwise every element becomes a list row.
                            if (arrData.length() == 0)
                                return;
                            else {
                                //فراخوانی تابع ایجاد لیست بارگیری از جی سون بار گیری
                                ExpLoadListData(arrData);
                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                    }
                })
                .read();
    }

    //------- PopulateData--------
    private void ExpLoadListData(final JSONArray arrData) {
        // Builds every row on the calling thread, then posts only the view work to UBase's
        // handler.
        final ArrayList<ExpLoadStruct> objs = new ArrayList<>();
        int i = 0;
        ExpLoadStruct obj;

        try {
            for (i = 0; i < arrData.length(); i++) {
                JSONObject objData = arrData.getJSONObject(i);
                obj = new ExpLoadStruct();
                // The numeric id is parsed from ExpLoadNo, so "125" gives 125. A non-numeric value
                // throws, and because the loop sits inside the try, no rows are bound at all.
                // ExpLoadNo is also kept as text below.
                obj.id = Integer.parseInt(objData.getString("ExpLoadNo"));
                obj.dest = objData.getString("Dest");
                obj.customer = objData.getString("Owner");
                obj.phone = objData.getString("Phone");
                obj.parcel = objData.getString("Goods");
                obj.buy = objData.getString("PurchaseRate");
                obj.sale = objData.getString("SaleRate");
                obj.address = objData.getString("Address");
                obj.description = objData.getString("Description");
                obj.status = objData.getString("Status");
                obj.ReceiptDate = objData.getString("ReceiptDate");
                obj.CreateDate = objData.getString("CreateDate");
                obj.ExpLoadNo = objData.getString("ExpLoadNo");
                objs.add(obj);
            }

            // Each call creates a new layout manager and adapter, so the list is replaced rather
            // than appended to.
            UBase.getHandler().post(new Runnable() {
                @Override
                public void run() {


                    RecyclerView recList = UBase.getCurrentActivity().findViewById(R.id.lst_expload);
                    LinearLayoutManager ll = new LinearLayoutManager(UBase.getContext());
                    recList.setLayoutManager(ll);
                    ExpLoadListAdapter adapter = new ExpLoadListAdapter(objs);
                    recList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            // Any missing key or bad number in any row ends up here, and only the exception
            // message is logged.
            Log.i("LOG", e.getMessage());
        }
    }

}
