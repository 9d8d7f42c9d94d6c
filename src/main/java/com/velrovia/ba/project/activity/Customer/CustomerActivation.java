/*
 * Lets a customer either activate or log in through ActivationHelper, or move on to registration.
 * onCreate binds the layout views, and each of the two buttons gets its own click handler.
 */
package com.velrovia.ba.project.activity.Customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.project.helper.Common.ActivationHelper;

public class CustomerActivation extends UAppCompatActivity {
    ActivationHelper activationHelper;
    Button btn_goCustomerRegister;
    Button btn_CustomerLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_activation);
        // Created once per activity instance; the login button hands the whole activation step to
        // it.
        activationHelper = new ActivationHelper();
        btn_goCustomerRegister = findViewById(R.id.btn_goCustomerRegister);
        btn_CustomerLogin = findViewById(R.id.btn_CustomerLogin);
        btn_CustomerLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activationHelper.CustomerActivation();
            }
        });
        btn_goCustomerRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish after starting CustomerRegister removes this screen from the back
                // stack, so Back from registration does not return here.
                Intent intent = new Intent(CustomerActivation.this, CustomerRegister.class);
                startActivity(intent);
                finish();
            }
        });

    }


}
