/*
 * Collects the customer registration form from the current activity's views, checks the required
 * fields and posts them to the CustomerRegister web service. A failed check shows a toast and
 * stops before any request is made. The reply is parsed for a message, which is shown in a dialog.
 * Closing the dialog opens CustomerActivation and finishes the current activity. A progress bar is
 * shown for the length of the request.
 */
package com.velrovia.ba.project.activity.Customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.helper.Common.Base;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads every view through UBase.getCurrentActivity() rather than through this instance, so the
 * registration layout must be on screen when the method runs.
 */
public class CustomerRegister_Helper extends UAppCompatActivity {

    public void SendCustomerInfoToServer() {

        final ProgressBar simpleProgressBar = UBase.getCurrentActivity().findViewById(R.id.progressBar);
        final TextView txt_customername = UBase.getCurrentActivity().findViewById(R.id.txt_customername);
        final TextView txt_mobile = UBase.getCurrentActivity().findViewById(R.id.txt_mobile);
        final TextView txt_phone = UBase.getCurrentActivity().findViewById(R.id.txt_phone);
        final TextView txt_email = UBase.getCurrentActivity().findViewById(R.id.txt_email);
        final Spinner ddl_city = UBase.getCurrentActivity().findViewById(R.id.ddl_city);
        final TextView txt_address = UBase.getCurrentActivity().findViewById(R.id.txt_address);

        String DestCityCode;
        // The city code is the spinner's selected position as a string; for example, choosing the
        // third entry gives "2", and position 0 counts as no city chosen.
        DestCityCode = ddl_city.getSelectedItemPosition() + "";

        //-------------- Validation of required fields -----------------
        String strCustomername;
        strCustomername = txt_customername.getText().toString();

        String strAddress;
        strAddress = txt_address.getText().toString();

        String strMobile;
        strMobile = txt_mobile.getText().toString();

        // Checks run in the order city, name, mobile, address, and the first failure returns
        // before the progress bar or request starts; phone and email may be left empty.
        if (DestCityCode.contentEquals("0")) {
            Toast.makeText(UBase.getCurrentActivity(), "انتخاب شهر الزامی است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (strCustomername.contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "درج نام مشتری الزامی است", Toast.LENGTH_SHORT).show();
            return;
        }

        if (strMobile.contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "درج شماره موبایل الزامی است", Toast.LENGTH_SHORT).show();
            return;
        }
        if (strAddress.contentEquals("")) {
            Toast.makeText(UBase.getCurrentActivity(), "درج آدرس الزامی است", Toast.LENGTH_SHORT).show();
            return;
        }

        // This progress bar is hidden again in onSuccess, after the parsing block whether or not
        // it threw, and in onFail.
        simpleProgressBar.setVisibility(View.VISIBLE);
        ModuleWebservice Obj = new ModuleWebservice();
        final ArrayList<NameValuePair> params;
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("customername", txt_customername.getText().toString()));
        params.add(new BasicNameValuePair("mobile", txt_mobile.getText().toString()));
        params.add(new BasicNameValuePair("Phone", txt_phone.getText().toString()));
        params.add(new BasicNameValuePair("email", txt_email.getText().toString()));
        // The city is re-read from the spinner here, so it carries the same position-based value
        // that passed the check above.
        params.add(new BasicNameValuePair("city", ddl_city.getSelectedItemPosition() + ""));
        params.add(new BasicNameValuePair("Address", txt_address.getText().toString()));
        params.add(new BasicNameValuePair("MethodeName", "Register"));
        Log.i("LOG", "ok-" + params.get(0).toString());

        // Caching is disabled, and both timeouts are set to 5 in ModuleWebservice's units.
        Obj.url("https://203.0.113.10/apis/api/CustomerRegister")
                .inputArguments(params).enableCache(false)
                .connectionTimeout(5).socketTimeout(5)
                .listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(final String strURLContent) {
                        try {
                            Log.i("LOG",strURLContent);
                            // The body is a quoted JSON string: "[{\"message\":\"ok\"}]" becomes
                            // "[{'message':'ok'}]" after the replace, then [{'message':'ok'}] once
                            // the first and last characters are cut off; org.json accepts the
                            // single quotes.
                            String strJSON = strURLContent.replace("\\\"", "'");
                            strJSON = strJSON.substring(1, strJSON.length() - 1);
                            JSONArray arrData;
                            arrData = new JSONArray(strJSON);
                            JSONObject objData = arrData.getJSONObject(0);
                            // Only the lowercase "message" of the first element is used; an empty
                            // array or a missing key throws into the catch, so no dialog appears.
                            final String res = objData.getString("message");
                            UBase.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(UBase.getCurrentActivity())
                                            .setMessage(res)
                                            .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The close button starts CustomerActivation from
                                                    // UBase's current activity, then finishes Base's
                                                    // current activity.
                                                    Intent i = new Intent(UBase.getCurrentActivity(), CustomerActivation.class);
                                                    UBase.getCurrentActivity().startActivity(i);
                                                    Base.getCurrentActivity().finish();
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                    }
                })
                .read();
    }

}
