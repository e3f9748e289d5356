/*
 * Shows the activity_user_remove layout and adds no behavior beyond what BaseActivity supplies.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;

public class UserRemoveActivity extends BaseActivity  {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_remove);



    }

}
