/*
 * Asks a remote update service for the latest version and logs it next to the version string in
 * the app's resources. getMaxVersion builds one request argument and sets up an uncached
 * ModuleWebservice call. An anonymous listener handles the reply: onSuccess parses it, and onFail
 * has an empty body.
 */
package com.velrovia.ba.project.helper.SoftwareUpdate;

import android.util.Log;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.helper.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class h_UpdateNewVersion extends UAppCompatActivity {

    public void getMaxVersion() {

        ArrayList<NameValuePair> InputArguments = new ArrayList<>();
        // This is the only form pair sent, with the key spelled MethodeName and the value
        // getLastVersion.
        InputArguments.add(new BasicNameValuePair("MethodeName", "getLastVersion"));

        ModuleWebservice Webservice = new ModuleWebservice();
        Webservice
                .url("https://updates.example/apis/api/AppUpdate")
                .inputArguments(InputArguments)
                .enableCache(false)
                .connectionTimeout(5)
                .socketTimeout(5)
                .listener(new ModuleWebservice.Listener() {
                    @Override
                    public void onSuccess(String result) {
                    try {

                        Log.i("LOG", "sam"+result);

                        // The response is a quoted JSON string: unescape quotes and strip the outer ones
                        result = result.replace("\\\"","'");
                        // Example: "[{\"MaxVersion\":\"2\"}]" becomes [{'MaxVersion':'2'}], which
                        // org.json parses because it accepts single-quoted strings.
                        result= result.substring(1,result.length()-1);
                        JSONArray jsonArray = new JSONArray(result);
                        // Returning on an empty array keeps getJSONObject(0) from throwing.
                        if (jsonArray.length() == 0) return;

                        // Only the first element is read, and a missing MaxVersion key throws
                        // JSONException.
                        String MaxVersion = jsonArray.getJSONObject(0).getString("MaxVersion");
                        Log.i("Version", "MaxVersion : " + MaxVersion);

                        // The anonymous listener reaches getResources through the enclosing
                        // activity, and both values are only logged.
                        String CurrentVersion = getResources().getString(R.string.app_version);
                        Log.i("Version", "CurrentVersion : " + CurrentVersion);

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFail(int ErrorCode) {
                }

            })
                .read();
    }
}
