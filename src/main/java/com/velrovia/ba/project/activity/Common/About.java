/*
 * Screen that only shows the activity_about layout and keeps the inherited UAppCompatActivity
 * behavior unchanged.
 */
package com.velrovia.ba.project.activity.Common;

import android.os.Bundle;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;

public class About extends UAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

    }

}
