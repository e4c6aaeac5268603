/*
 * Shows the activity_help_detail layout and looks up its title and detail text views; the data and
 * listener hooks are empty.
 */
package com.example.administrator.babyfirst.activity;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.customview.LTHTextView;

public class HelpDetailActivity extends BaseActivity {
    private LTHTextView lth_tv_detail;
    private LTHTextView lth_tv_title;

    @Override
    public int intiLayout() {
        return R.layout.activity_help_detail;
    }

    @Override
    public void initView() {
        // Both views are found but never written in this class, so they keep whatever text the
        // layout gives them.
        lth_tv_title = (LTHTextView) findViewById(R.id.lth_tv_title);
        lth_tv_detail = (LTHTextView) findViewById(R.id.lth_tv_detail);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
