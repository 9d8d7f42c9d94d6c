/*
 * Fetches pickup requests from the server and shows them in the current activity's list.
 * getPickupListFromServer reads the largest requestid in the local Pickup table and sends it as
 * ReqID, with the user's mobile number and fixed form and method values, as name/value pairs. On
 * success it unwraps a quoted JSON array from the response. FillPickUpList turns each object into
 * a PickupStruct in PickupList. It then posts a runnable that attaches a new PickupList_Adapter to
 * the lst_pickup RecyclerView. An empty array, a failed call or a parse error leaves the view as
 * it was.
 */
package com.velrovia.ba.project.activity.Payk;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.struct.Payk.PickupStruct;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupList_Helper extends UAppCompatActivity
{
    /**
     * Replaced by a new list on each fill, never appended to; the adapter receives this same
     * reference.
     */
    public ArrayList<PickupStruct> PickupList;

    public void getPickupListFromServer()
    {
        String MaxRequestID = getMaxRequestID();
        // Names and Values are paired by index, so both arrays must keep the same order and
        // length.
        String [] Names = {"MobileNo","ReqID","ResponseText","ResponseID","FormID","MethodeName"};
        String [] Values ={UBase.UserMobileNo,MaxRequestID,"","0","2","AppPickupActs"};

        ArrayList<NameValuePair> pairs = SetServerParams(Names,Values);

        ModuleWebservice webservice = new ModuleWebservice();
        // The cache is turned off and both timeouts are set to 5, in whatever unit
        // ModuleWebservice uses.
        webservice.url("https://api.example/apis/api/Pickup").inputArguments(pairs).enableCache(false).connectionTimeout(5).socketTimeout(5).
        listener(new ModuleWebservice.Listener()
        {
            @Override
            public void onSuccess(String data)
            {
                try
                {
                    // The response is a quoted JSON string: turn escaped quotes into ' and strip the outer quotes
                    String result = data.replace("\\\"", "'");
                    Log.i("LOG", result);
                    // Assumes the two wrapping quote characters are there; e.g. "[{'A':'1'}]" with
                    // its outer quotes becomes [{'A':'1'}], which the org.json parser reads as
                    // single-quoted strings.
                    String prepare = result.substring(1,result.length()-1);
                    JSONArray jsonArray = new JSONArray(prepare);
                    // An empty array returns early, so any list and adapter already shown stay as
                    // they are.
                    if (jsonArray.length() == 0)
                    {
                        return;
                    }
                        FillPickUpList(jsonArray);
                }

                catch (JSONException ex)
                {
                }
            }

            @Override
            public void onFail(int statusCode)
            {
            }


        }).read();



    }

    private void FillPickUpList(JSONArray jsonArray)
    {
        PickupList = new ArrayList<>();
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PickupStruct row = new PickupStruct();
                // RequestID and Cost arrive as strings and are parsed to numbers. A value that is
                // not numeric throws, the catch below ends the whole fill, and none of the rows,
                // including ones already parsed, are shown.
                row.RequestID = Integer.parseInt(jsonObject.getString("RequestID"));
                row.ReceiptDate = jsonObject.getString("ReceiptDate");
                row.ReceiptTime = jsonObject.getString("ReceiptTime");

                row.CustomerCode = jsonObject.getString("CustomerCode");
                row.CustomerName = jsonObject.getString("CustomerName");
                row.StatusTitle = jsonObject.getString("StatusTitle");
                row.Cost = Integer.parseInt(jsonObject.getString("Cost"));
                row.Address = jsonObject.getString("Address");
                row.Description = jsonObject.getString("Description");

                row.MobileNo = jsonObject.getString("MobileNo");
                row.PhoneNo = jsonObject.getString("PhoneNo");

                PickupList.add(row);
                Log.i("LOG", "add new record");
            }
            // Views are touched only inside this posted runnable, which runs on the handler's
            // thread.
            UBase.getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    RecyclerView recyclerView;
                    // Needs the activity UBase reports as current to contain lst_pickup, as
                    // PickupList's layout does.
                    recyclerView = UBase.getCurrentActivity().findViewById(R.id.lst_pickup);
                    // Each fill installs a new layout manager and adapter, replacing the earlier
                    // ones.
                    recyclerView.setLayoutManager(new LinearLayoutManager(UBase.getContext()));
                    PickupList_Adapter adapter = new PickupList_Adapter(PickupList);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });



        }
        catch(Exception ex)
        {
        }
    }

    private String getMaxRequestID()
    {
        // An aggregate with no GROUP BY always returns exactly one row, even for an empty table,
        // so moveToFirst has a row; the alias lets getColumnIndex find the column.
        Cursor cursor = UBase.database.rawQuery("select max(requestid) AS RequestID   from Pickup", null);
        cursor.moveToFirst();
        String MaxID = Integer.toString(cursor.getInt(cursor.getColumnIndex("RequestID")));
        cursor.close();
        if (MaxID == "")
        {
            MaxID = "0";
        }
        return MaxID;

    }

    private ArrayList<NameValuePair> SetServerParams(String[] Names, String[] Values)
    {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        // Runs over the length of Names; a shorter Values array throws, and extra Values are
        // ignored.
        for( int i=0; i<Names.length; i++)
        {
            pairs.add(new BasicNameValuePair(Names[i],Values[i]));
        }
        return pairs;
    }
}
