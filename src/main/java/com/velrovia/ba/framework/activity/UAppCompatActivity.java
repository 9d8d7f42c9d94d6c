/*
 * Base activity that records itself in UBase as the current activity and opens other activities,
 * optionally with a dest_type string extra.
 */
package com.velrovia.ba.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velrovia.ba.framework.core.UBase;

public class UAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UBase.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume because coming back to this screen from another one does not run
        // onCreate.
        UBase.setCurrentActivity(this);
    }

    public void redirect(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    public void redirect(Class<?> activity, String destType) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("dest_type", destType);
        startActivity(intent);
    }
}
