package com.example.administrator.babyfirst.common;

import android.support.v4.app.Fragment;

/**
 * Template of the tab screen; back goes to the shown page's fragment.
 */
public abstract class BaseTabActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible() && fragment.getUserVisibleHint()) {
                ((BaseFragment) fragment).onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }
}
