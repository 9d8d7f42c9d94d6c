/*
 * Shows activity_exp_load and passes each tap on btn_sabt to SendExpLoadToServer of an
 * ExpLoad_Helper that is created with the screen and lives as long as this activity instance.
 */
package com.velrovia.ba.project.activity.Customer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;

public class ExpLoad extends UAppCompatActivity {
    private ExpLoad_Helper expLoadHelper;
    Button btn_sabt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_load);

        expLoadHelper = new ExpLoad_Helper();
        btn_sabt = findViewById(R.id.btn_sabt);
        btn_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expLoadHelper.SendExpLoadToServer();
            }
        });
    }

}
