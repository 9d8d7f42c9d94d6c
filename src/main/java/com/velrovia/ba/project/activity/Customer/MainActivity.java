/*
 * Customer home screen that wires three image buttons and a navigation drawer to other screens,
 * and asks a web service for a newer app version when it is created. onCreate sets up the toolbar
 * and drawer first, because onNavigationItemSelected closes the drawer field that ToolbarAndDrawer
 * assigns. CheckVersion reads the server's highest version and stores it in latestVersion. When
 * that version is newer than the app_version string resource, it shows a dialog whose button
 * passes the number to startDownloading. Pickup requests, from the button or the menu, open only
 * for customer codes whose first two characters are 20, 21, 22 or 25.
 */
package com.velrovia.ba.project.activity.Customer;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.framework.helper.ModuleWebservice;
import com.velrovia.ba.project.activity.Common.UserInfo;
import com.velrovia.ba.project.helper.Common.tools;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends UAppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;
    private LocationManager networklocationManager;
    /**
     * Server version with its dots removed, e.g. "1.2.3" becomes 123; set by CheckVersion's
     * success callback and used to name the APK file to download.
     */
    int latestVersion=0;
    String NewStrVersion="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ToolbarAndDrawer();

        ImageButton img_pickup= findViewById(R.id.img_pickup);
        img_pickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires CustomerCode to have at least two characters; any other prefix, e.g.
                // "31...", gets a long toast saying the service is unavailable in this city
                // instead of opening the pickup screen.
                String BranchCode = UBase.CustomerCode.substring(0,2);
                Log.i("CustomerCode",UBase.CustomerCode+":"+BranchCode);
                if( (!BranchCode.equals("20"))
                && !BranchCode.equals("21")
                && !BranchCode.equals("22")
                && !BranchCode.equals("25"))
                {
                    Toast.makeText(UBase.getCurrentActivity(), "امکان ارائه این سرویس در این شهر وجود ندارد", Toast.LENGTH_LONG).show();
                }
                else
                {
                    redirect(CustomerPickup.class,"0");
                }

            }
        });
        ImageButton img_ExpLoads= findViewById(R.id.img_ExpLoads);
        img_ExpLoads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirect(ExpLoad.class);
            }
        });
        ImageButton img_fDoc= findViewById(R.id.img_fDoc);
        img_fDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same pickup screen with "1" instead of "0", and without the
                // branch-code check that the pickup button applies.
                redirect(CustomerPickup.class,"1");
            }
        });

        CheckVersion();

    }
    /**
     * Must run before any drawer menu item is handled, since it assigns drawer;
     * setSupportActionBar comes before the toggle so the toggle can attach its icon to the
     * toolbar, and syncState makes the icon match the drawer's current open or closed state. Any
     * failure here is only logged with its message.
     */
    private void ToolbarAndDrawer()
    {
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            this.drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, this.drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            this.drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
        }
        catch (Exception ex)
        {
            Log.i("LOG",ex.getMessage());
        }
    }
    /**
     * Maps each drawer item to a screen, and the pickup request item repeats the button's
     * branch-code check. Every item, including unknown ones, closes the drawer from the left edge
     * and returns true so the selection counts as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch(id)
        {
            case R.id.menu_ExpLoad:
                redirect(ExpLoad.class);
                break;
            case R.id.menu_ExpLoadList:
                redirect(ExpLoadList.class);
                break;

            case  R.id.menu_PickupRequestList:
                redirect(CustomerPickupList.class,"0");
                break;
            case R.id.menu_PickupRequest:
                String BranchCode = UBase.CustomerCode.substring(0,2);
                Log.i("CustomerCode",UBase.CustomerCode+":"+BranchCode);
                if( (!BranchCode.equals("20"))
                        && !BranchCode.equals("21")
                        && !BranchCode.equals("22")
                        && !BranchCode.equals("25"))
                {
                    Toast.makeText(UBase.getCurrentActivity(), "امکان ارائه این سرویس در این شهر وجود ندارد", Toast.LENGTH_LONG).show();
                }
                else
                {
                    redirect(CustomerPickup.class,"0");
                }


                break;

            case R.id.menu_UserInfo:
                redirect(UserInfo.class);
                break;


            default:
                break;
        }

        this.drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Asks the AppUpdate endpoint for getLastVersion with caching disabled; only a successful
     * reply is acted on, and the failure callback does nothing.
     */
    public void CheckVersion(){
        Log.i("Version","CurrentVersion ");

        final ArrayList<NameValuePair> inputArguments = new ArrayList<>();
        inputArguments.add(new BasicNameValuePair("MethodeName",  "getLastVersion"));
        new ModuleWebservice()
                .url("https://203.0.113.10/apis/api/AppUpdate")
                .inputArguments(inputArguments)
                .enableCache(false)
                .connectionTimeout(5)
                .socketTimeout(5)
                .listener(new ModuleWebservice.Listener(){
                    @Override
                    public void onSuccess(String s) {
                        try{
                            // The reply is expected as a quoted JSON string with escaped quotes:
                            // each \" becomes a single quote and the outer first and last
                            // characters are cut off, leaving an array such as
                            // [{'MaxVersion':'1.2.3'}] that JSONArray can parse.
                            String strJsonMainStored = s.replace("\\\"","'");
                            strJsonMainStored=strJsonMainStored.substring(1,strJsonMainStored.length()-1);
                            JSONArray mainJsonObject =new JSONArray(strJsonMainStored);
                            // An empty array means no version is known, so no dialog is shown; a
                            // malformed reply lands in the JSONException catch with the same
                            // result.
                            if(mainJsonObject.length()==0)
                                return;
                            final String msg = mainJsonObject.getJSONObject(0).getString("MaxVersion");
                            // compare version with current version
                            final  String strCurrentVersion= UBase.getContext().getResources().getString(R.string.app_version);
                            NewStrVersion=msg;
                             latestVersion=Integer.parseInt(msg.replace(".",""));
                            Log.i("Version","CurrentVersion 2");
                            // A positive result from tools.compareVersions means the server's
                            // version is newer than app_version; the dialog is posted through
                            // UBase's handler and built on UBase's current activity rather than
                            // from inside the web-service callback.
                            if (tools.compareVersions(msg, strCurrentVersion) > 0){
                                UBase.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Offers only a download button, and pressing it starts
                                        // the download named by latestVersion; the dialog has no
                                        // other button.
                                        AlertDialog dialog = new AlertDialog.Builder(UBase.getCurrentActivity())
                                                .setTitle("به روز رسانی نرم افزار")
                                                .setMessage("نسخه جدید(" + msg + ") ایرباکس آماده دانلود میباشد،لطفا جهت دانلود این نسخه اقدام نمایید؟")
                                                .setPositiveButton("دانلود", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        startDownloading(latestVersion);
                                                    }
                                                })
                                                .create();
                                        dialog.show();
                                    }
                                });
                            }
                        }
                        catch (JSONException ignored){}

                    }

                    @Override
                    public void onFail(int i) {

                    }

                })
                .read();
    }
    /**
     * Queues the APK for the given version with the system DownloadManager, e.g. 123 fetches
     * bswApp_123.apk into the public Downloads folder over Wi-Fi or mobile data, with a
     * notification that stays after completion; any error is only logged.
     */
    private void startDownloading(int AppVersion) {
        try{
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(
                    "https://203.0.113.10/downloads/bswApp_"+AppVersion+".apk"));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("bswApp_"+AppVersion);
            request.setDescription("در حال دانلود نسخه جدید...");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "bswApp_"+AppVersion+".apk");
            DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception ex) {
            Log.i("LOG","download:"+ex.getMessage());
        }
    }
}
