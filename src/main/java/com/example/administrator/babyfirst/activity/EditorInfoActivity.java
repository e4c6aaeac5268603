/*
 * Shows the activity_editor_info layout through BaseActivity; its view, data and listener hooks
 * are empty, so the screen has no behavior of its own.
 */
package com.example.administrator.babyfirst.activity;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseActivity;

public class EditorInfoActivity extends BaseActivity {

    @Override
    public int intiLayout() {
        return R.layout.activity_editor_info;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
