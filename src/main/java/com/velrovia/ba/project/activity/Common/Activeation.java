/*
 * Activation chooser screen. Constructing it closes and deletes the shared database and reopens an
 * empty one through UBase. Each of its two buttons opens a different activation activity and
 * finishes this one, so Back does not return here.
 */
package com.velrovia.ba.project.activity.Common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.project.activity.Customer.CustomerActivation;
import com.velrovia.ba.project.activity.Payk.PaykActivation;
import com.velrovia.ba.project.helper.Common.DBHelper;

public class Activeation extends UAppCompatActivity {
    private DBHelper dbHelper;
    Button btn_payk,btn_select_customer;

    /**
     * The reset runs in the constructor, before onCreate, so every new instance of this screen
     * wipes stored data. dbHelper receives UBase.database as it was before that reset.
     */
    public Activeation() {
        dbHelper = new DBHelper(UBase.database);
        try{
            UBase.base.DropDatabase();
            UBase.base.createOrOpenDatabase();
        }catch (Exception ex){
            Log.i("LOG",ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activeation);
        btn_payk = findViewById(R.id.btn_payk);
        btn_select_customer = findViewById(R.id.btn_select_customer);
        btn_select_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activeation.this, CustomerActivation.class);
                startActivity(intent);
                // Finishing removes this chooser from the back stack once a path is picked.
                finish();
            }
        });
        btn_payk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activeation.this, PaykActivation.class);
                startActivity(intent);
                finish();
            }
        });

    }

}
