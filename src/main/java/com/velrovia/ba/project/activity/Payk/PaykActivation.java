/*
 * Shows the activity_payk_activation layout and, when btn_PaykLogin is pressed, hands the work to
 * ActivationHelper.PaykActivation.
 */
package com.velrovia.ba.project.activity.Payk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.project.helper.Common.ActivationHelper;

public class PaykActivation extends UAppCompatActivity {
    Button btn_PaykLogin;
    ActivationHelper activationHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payk_activation);

        // One helper is created per onCreate and reused for every press of the button, so repeated
        // presses call PaykActivation on the same instance.
        activationHelper = new ActivationHelper();
        btn_PaykLogin= findViewById(R.id.btn_PaykLogin);
        btn_PaykLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activationHelper.PaykActivation();
            }
        });
    }
}
