/*
 * Registration screen. The save button hands the work to CustomerRegister_Helper, and the city
 * spinner is wired to this activity, whose selection callbacks do nothing.
 */
package com.velrovia.ba.project.activity.Customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;

public class CustomerRegister extends UAppCompatActivity implements AdapterView.OnItemSelectedListener {

    Button btn_save;
    CustomerRegister_Helper registerHelper;

    /**
     * The helper is created in the constructor, before onCreate has set any layout.
     */
    public CustomerRegister() {
        registerHelper = new CustomerRegister_Helper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_register);
        Spinner spinner = findViewById(R.id.ddl_city);

        // Selection changes reach onItemSelected and onNothingSelected below, and both are empty,
        // so picking a city has no immediate effect.
        spinner.setOnItemSelectedListener(this);

        btn_save = findViewById(R.id.btn_sabt);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerHelper.SendCustomerInfoToServer();
            }
        });

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
