/*
 * Keeps a local SQLite Pickup table in step with a remote pickup web service and shows the pending
 * requests in a RecyclerView. getPickupFromServer sends the highest stored RequestID, stores each
 * returned request through AddToPickupsTable, and redraws the list when a Pickup screen is in
 * front. PickupSabt and PickupReject ask for confirmation and then set a row's StatusID to 7 or 8
 * with strResponse; the caller must set strRequestID and strResponse before calling either one.
 * SendPickupResponseToServer posts every answered row not yet sent and sets SendFlag once the
 * server echoes that row's RequestID. PickupAutoUpdate repeats both sync calls every ten seconds
 * on a background thread.
 */
package com.velrovia.ba.project.helper.Payk;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.activity.Payk.Pickup;
import com.velrovia.ba.project.activity.Payk.Pickup_Adapter;
import com.velrovia.ba.project.helper.Common.DBHelper;
import com.velrovia.ba.project.struct.Common.ActivationStruct;
import com.velrovia.ba.project.struct.Payk.PickupResponseStruct;
import com.velrovia.ba.project.struct.Payk.PickupStruct;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePickupTable extends UAppCompatActivity {
    /**
     * Unsent answers read by SendPickupResponseToServer; each call replaces the list with a fresh
     * query result.
     */
    public ArrayList<PickupResponseStruct> PickupResponse ;
    /**
     * Rebuilt from scratch by assignToObject or assignToPickupList, so it always mirrors the table
     * at that moment; ShowList hands it to a new adapter.
     */
    public ArrayList<PickupStruct> PickupList;
    public ArrayList<ActivationStruct> activationStructs;
    /**
     * Row key used by PickupSabt and PickupReject; it is escaped with sqlEscapeString before it
     * goes into the WHERE clause.
     */
    public String strRequestID;
    /**
     * Text saved as ResponseText by both dialogs; PickupReject refuses an empty value.
     */
    public String strResponse;
    public String strAmount;
    public String strSelectedOption;
    /**
     * Holds the most recent polling thread started by PickupAutoUpdate; interrupting it while it
     * sleeps ends the loop.
     */
    public Thread thread;
    private DBHelper dbHelper=new DBHelper(UBase.database);



    /**
     * Asks the service for pickup requests and reports the largest RequestID already held locally
     * as ReqID.
     */
    public void getPickupFromServer() {
        // max() always returns one row, so moveToFirst succeeds even when the table is empty.
        final Cursor cursor = UBase.database.rawQuery("select max(requestid) AS RequestID " +
                "  from Pickup", null);
        cursor.moveToFirst();
        String MaxID = Integer.toString(cursor.getInt(cursor.getColumnIndex("RequestID")));
        cursor.close();
        if (MaxID == "")
            MaxID = "0";
        Log.i("LOG","MaxID:"+MaxID);
        Log.i("LOG","UserID:"+UBase.UserMobileNo);
        // The same endpoint and MethodeName serve both directions; FormID is 1 here and 2 in
        // SendPickupResponseToServer, and the response fields are sent blank or zero on a fetch.
        ArrayList<NameValuePair> request = new ArrayList<NameValuePair>();
        request.add(new BasicNameValuePair("MobileNo",UBase.UserMobileNo));
        request.add(new BasicNameValuePair("ReqID",MaxID ));
        request.add(new BasicNameValuePair("ResponseText", ""));
        request.add(new BasicNameValuePair("ResponseID", "0"));
        request.add(new BasicNameValuePair("FormID", "1"));
        request.add(new BasicNameValuePair("MethodeName", "AppPickupActs"));

        // Caching is turned off so each ten-second poll reaches the service instead of replaying
        // an old answer.
        new ModuleWebservice().url("https://203.0.113.10/apis/api/Pickup")
                .inputArguments(request)
                .enableCache(false)
                .connectionTimeout(5)
                .socketTimeout(5)
                .listener(new ModuleWebservice.Listener() {
                              @Override
                              public void onSuccess(String obj) {
                                  try {
                                      Log.i("LOG","dev"+obj);
                                      // the response is a quoted JSON string with escaped quotes
                                      String strJson = obj.replace("\\\"", "'");
                                      // The body arrives wrapped in quotes with escaped inner
                                      // quotes. For example, "[{\"A\":1}]" becomes "[{'A':1}]"
                                      // after the replace, and the substring then drops the outer
                                      // quotes to leave [{'A':1}], which org.json parses because
                                      // it accepts single-quoted strings.
                                      JSONArray jsonArray = new JSONArray(strJson.substring(1, strJson.length() - 1));
                                      // An empty array means nothing new arrived, so neither the
                                      // table nor the screen is touched.
                                      if (jsonArray.length() == 0) {
                                          return;
                                      } else {
                                          Log.i("LOG",strJson);
                                          AddToPickupsTable(jsonArray);
                                          // ShowList looks up lst_pickup in the current activity,
                                          // so a redraw only makes sense while a Pickup screen is
                                          // showing.
                                          if (UBase.getCurrentActivity() instanceof Pickup)
                                              ShowList();
                                      }
                                  } catch (JSONException e) {
                                  }
                              }

                              @Override
                              public void onFail(int responseCode) {
                              }
                          }
                )
                .read();




    }
    /**
     * Uploads each answered pickup that has not been sent yet, using one request per row.
     */
    public void SendPickupResponseToServer(){
        // Only rows confirmed (7) or rejected (8) and still marked SendFlag=0 are picked up.
        // StatusID is aliased to ResponsID, so the status code itself is sent as ResponseID.
        final Cursor cursor = UBase.database.rawQuery("select RequestID,ResponseText,StatusID as ResponsID from Pickup where StatusID in(7,8) and SendFlag=0" , null);
        PickupResponse = dbHelper.dumpCursorArray(cursor);
        cursor.close();
        if (PickupResponse.isEmpty())
            return;
        // One ModuleWebservice instance is set up again with a new url, arguments and listener for
        // each row before read() is called.
        ModuleWebservice moduleWebService=new ModuleWebservice();
        for (PickupResponseStruct p:PickupResponse) {
            ArrayList<NameValuePair> request=new ArrayList<>();
            Log.i("LOG",p.ResponseText);
            request.add(new BasicNameValuePair("MobileNo",UBase.UserMobileNo));
            request.add(new BasicNameValuePair("ReqID",p.RequestID ));
            request.add(new BasicNameValuePair("ResponseText", p.ResponseText));
            request.add(new BasicNameValuePair("ResponseID", p.ResponsID));
            request.add(new BasicNameValuePair("FormID", "2"));
            request.add(new BasicNameValuePair("MethodeName", "AppPickupActs"));

            moduleWebService.url("https://203.0.113.10/apis/api/Pickup")
                    .inputArguments(request)
                    .enableCache(false)
                    .connectionTimeout(5)
                    .socketTimeout(5)
                    .listener(new ModuleWebservice.Listener() {
                          @Override
                          public void onSuccess(String s) {
                              try {
                                  JSONObject jsonObject;
                                  Log.i("LOG",s);
                                  String strJson = s.replace("\\\"", "'");
                                  JSONArray jsonArray = new JSONArray(strJson.substring(1, strJson.length() - 1));
                                  // Only the first object of the reply is read. The RequestID it
                                  // carries picks the row to flag, so that row drops out of the
                                  // next cycle's query; a row whose reply never arrives keeps
                                  // SendFlag=0 and is sent again later.
                                  jsonObject = jsonArray.getJSONObject(0);
                                  dbHelper.update("Pickup",
                                          new String[]{"SendFlag"},
                                          new String[]{"1"},
                                          "RequestID="+DatabaseUtils.sqlEscapeString(jsonObject.getString("RequestID")));
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }

                          @Override
                          public void onFail(int responseCode) {

                          }
                      }
                    )
                    .read();

        }
    }
    /**
     * Inserts one Pickup row per JSON object. It copies sixteen server fields and starts each row
     * with an empty ResponseText, SendFlag 0 and Visited 0. A missing key throws, which ends the
     * loop, so the objects after it are not inserted.
     */
    private void AddToPickupsTable(JSONArray jsonArray) {
        try {
            for (int i = 0 ;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                dbHelper.insert("Pickup",
                        new String[]{"RequestID","CustomerCode","CustomerName","Address","PhoneNo",
                                "Cost","ReceiptDate","ReceiptTime","CreateDate","MobileNo",
                                "Email","SSN","StatusID","BranchID","Flag","Description","ResponseText","SendFlag","Visited"},
                        new Object[]{jsonObject.getString("RequestID"),
                                jsonObject.getString("CustomerCode"),
                                jsonObject.getString("CustomerName"),
                                jsonObject.getString("Address"),
                                jsonObject.getString("PhoneNo"),
                                jsonObject.getString("Cost"),
                                jsonObject.getString("ReceiptDate"),
                                jsonObject.getString("ReceiptTime"),
                                jsonObject.getString("CreateDate"),
                                jsonObject.getString("MobileNo"),
                                jsonObject.getString("Email"),
                                jsonObject.getString("SSN"),
                                jsonObject.getString("StatusID"),
                                jsonObject.getString("BranchID"),
                                jsonObject.getString("Flag"),
                                jsonObject.getString("Description"),"","0","0"
                        });

            }



        }catch (Exception e){
            // getMessage can be null here, and Log.i then receives a null message.
            Log.i("LOG",e.getMessage());
        }
    }

    /**
     * Reloads PickupList from the database and attaches a fresh adapter, so rows answered since
     * the last draw disappear from the screen.
     */
    public void ShowList(){
        assignToObject();
        RecyclerView lst_pickup = UBase.getCurrentActivity().findViewById(R.id.lst_pickup);
        lst_pickup.setLayoutManager(new LinearLayoutManager(UBase.getContext()));
        Pickup_Adapter adapter = new Pickup_Adapter(PickupList);
        lst_pickup.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
    public void assignToObject(){
        PickupList = new ArrayList<>();
        // The pending list shows only rows with flag=0 and StatusID 1, so rows set to 7 or 8 by
        // the dialogs leave it.
        Cursor cursor = UBase.database.rawQuery("select  * from pickup where flag=0 and StatusID in(1)", null);
        Object[] pickups = dbHelper.createObject(PickupStruct.class, cursor);
        for (Object pickupObject : pickups) {
            PickupStruct item = (PickupStruct) pickupObject;
            PickupList.add(item);
        }
        cursor.close();
    }
    /**
     * Loads answered rows (status 7 or 8) together with a StatusTitle column that the CASE
     * expression derives from StatusID, with a fallback label for any other code.
     */
    public void assignToPickupList(){
        PickupList = new ArrayList<>();
        String qry="select RequestID,CustomerCode,CustomerName,Address,PhoneNo,\n" +
                "Cost,ReceiptDate,ReceiptTime,CreateDate,MobileNo,Email,SSN,StatusID,\n" +
                "BranchID,Flag,Description,ResponseText,SendFlag ,\n" +
                "(Case  when StatusID=7 then 'جمع آوری پیک' \n" +
                "when StatusID=8 then 'حذف توسط پیک' \n" +
                "when StatusID=6 then 'جمع آوری شده' \n" +
                "when StatusID=5 then 'حذف درخواست' \n" +
                "else 'نامشخص' end)StatusTitle\n" +
                "from Pickup where StatusID in(7,8)";
        Cursor cursor = UBase.database.rawQuery(qry, null);

        Object[] pickups = dbHelper.createObject(PickupStruct.class, cursor);
        for (Object pickupObject : pickups) {
            PickupStruct item = (PickupStruct) pickupObject;
            PickupList.add(item);
        }
        cursor.close();
    }

    /**
     * Marks every row that is still unvisited as visited with a single UPDATE.
     */
    public  void SetVisited(){
        dbHelper.update("Pickup",
                new String[]{"Visited"},
                new String[]{"1"},
                "Visited=0");
    }

    /**
     * After the user confirms, sets the row to status 7 with strResponse and redraws the list.
     * SendFlag stays 0, so the next SendPickupResponseToServer cycle uploads the answer.
     */
    public void PickupSabt() {
        new AlertDialog.Builder(UBase.getCurrentActivity())
                .setTitle("")
                .setMessage("آیا نسبت به ثبت جمع آوری مطمئن می باشید؟")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("RequestID",strResponse+":"+strRequestID);
                        dbHelper.update("Pickup",
                                new String[]{"StatusID","ResponseText"},
                                new String[]{"7",strResponse},
                                "RequestID="+DatabaseUtils.sqlEscapeString(strRequestID));
                        ShowList();
                        Toast.makeText(UBase.getCurrentActivity(), "تراکنش با موفقیت انجام شد" ,Toast.LENGTH_SHORT).show();
                    }
                })

                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }
    /**
     * Works like PickupSabt but sets status 8. When the reason is empty, a toast is shown and the
     * row is left unchanged, so it stays in the pending list.
     */
    public void PickupReject() {
        new AlertDialog.Builder(UBase.getCurrentActivity())
                .setTitle("")
                .setMessage("آیا نسبت به عدم ثبت جمع آوری مطمئن می باشید؟")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // a rejection requires a reason
                        if(strResponse.length()>0) {
                            dbHelper.update("Pickup",
                                    new String[]{"StatusID", "ResponseText"},
                                    new String[]{"8", strResponse},
                                    "RequestID=" + DatabaseUtils.sqlEscapeString(strRequestID));
                            ShowList();
                            Toast.makeText(UBase.getCurrentActivity(), "تراکنش با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(UBase.getCurrentActivity(), "درج دلیل عدم جمع آوری الزامی است", Toast.LENGTH_SHORT).show();

                        }
                    }
                })

                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }


    /**
     * Each call starts a new thread and overwrites the thread field. The loop sleeps before its
     * first sync, so the first fetch and upload happen about ten seconds after the call.
     */
    public void PickupAutoUpdate(){
        try {
            thread = new Thread(new Runnable(){
                public void run()
                {
                    while (true) {
                        try {
                            Thread.sleep(10000);
                            getPickupFromServer();
                            SendPickupResponseToServer();
                        } catch (InterruptedException e) {
                            // Only an interrupt that arrives during the sleep ends the loop.
                            return;
                        }
                    }

                }
            });
            thread.start();

        } catch (Exception ex) {
            Log.i("LOG",ex.getMessage());
        }

    }




}
