/*
 * Screen where a customer files a pickup request. The dest_type extra decides whether the
 * destination city picker is shown. A CustomerPickup_Helper starts polling the server for the
 * customer's details to prefill the form. The submit button passes dest_type to the helper, which
 * reads and checks the form fields itself.
 */
package com.velrovia.ba.project.activity.Customer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;

public class CustomerPickup extends UAppCompatActivity {

    CustomerPickup_Helper pickupHelper;

    Button btn_sabt;
    Spinner ddl_dest_city;
    LinearLayout lnr_dest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pickup);

        ddl_dest_city = findViewById(R.id.ddl_dest_city);

        Intent intent = getIntent();
        // The starting intent must carry a dest_type extra; it is kept final so the click handler
        // can pass it on unchanged.
        final String dest_type = intent.getExtras().getString("dest_type");
        lnr_dest = findViewById(R.id.lnr_dest);
        Log.i("LOG", "Bundle:" + dest_type);
        // For dest_type "1" the city picker is disabled and its row hidden; the helper then sends
        // cityID 1 instead of reading the spinner.
        if (dest_type.contentEquals("1")) {
            ddl_dest_city.setEnabled(false);
            ddl_dest_city.setClickable(false);
            lnr_dest.setVisibility(View.GONE);
        }
        pickupHelper = new CustomerPickup_Helper();
        pickupHelper.AutoGetInfo();

        btn_sabt = findViewById(R.id.btn_sabt);
        btn_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickupHelper.SendCustomerPickupToServer(dest_type);
            }
        });


    }


}
