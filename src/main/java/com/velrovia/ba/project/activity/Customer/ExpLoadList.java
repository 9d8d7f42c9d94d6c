/*
 * Screen that lists the customer's loads: it sets activity_exp_load_list first, so lst_expload
 * exists, then has ExpLoad_Helper fetch and bind the list.
 */
package com.velrovia.ba.project.activity.Customer;

import android.os.Bundle;

import com.asus.termeh.R;
import com.velrovia.ba.framework.activity.UAppCompatActivity;

public class ExpLoadList extends UAppCompatActivity {
    private ExpLoad_Helper expLoadHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_load_list);

        expLoadHelper = new ExpLoad_Helper();

        expLoadHelper.getExpLoadListFromServer();

    }

}
