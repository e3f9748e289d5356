/*
 * Shows the activity_funding_detail layout and titles it 众筹描述. Nothing else is bound or loaded.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class CrowdFundingDetailActivity extends BaseActivity {
    private MyTitleLayout mytitle ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funding_detail);
        initView();
    }

    private void initView() {
        mytitle = (MyTitleLayout)findViewById(R.id.my_title);
        mytitle.setTitle("众筹描述");
    }

}
