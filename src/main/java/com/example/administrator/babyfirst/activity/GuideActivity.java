/*
 * Shows the first-run guide layout and waits for its single button, which opens the login screen
 * and closes the guide.
 */
package com.example.administrator.babyfirst.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseActivity;

/**
 * First-run guide; its button leads on to the login screen.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_guide_start;

    @Override
    public int intiLayout() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        btn_guide_start = (Button) findViewById(R.id.btn_guide_start);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        btn_guide_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guide_start) {
            startActivity(new Intent(this, UserLoginActivity.class));
            // Finishing here drops the guide from the back stack, so pressing back on the login
            // screen leaves the app instead of returning to the guide.
            finish();
        }
    }
}
