/*
 * Shows the customer's pickup requests in a RecyclerView. onCreate asks the helper to fetch the
 * list from the server for the given dest_type, and the helper fills lst_customerpickup itself
 * once the reply is parsed. ShowList instead builds the list from the local CustomerPickupRequest
 * table.
 */
package com.velrovia.ba.project.activity.Customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.project.adapter.Customer.CustomerPickupListAdapter;

public class CustomerPickupList extends UAppCompatActivity {

    CustomerPickup_Helper pickupListHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pickup_list);

        Intent intent = getIntent();
        final String dest_type = intent.getExtras().getString("dest_type");

        pickupListHelper = new CustomerPickup_Helper();
        pickupListHelper.getCustomerPickupListFromServer(dest_type);

    }

    public void ShowList() {
        pickupListHelper.assignToObject();
        RecyclerView lst_customerpickup = findViewById(R.id.lst_customerpickup);
        lst_customerpickup.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the list that assignToObject has just rebuilt; customerPickupList is
        // null until assignToObject runs.
        CustomerPickupListAdapter adapter = new CustomerPickupListAdapter(pickupListHelper.customerPickupList);
        lst_customerpickup.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
