package com.example.administrator.babyfirst.common.customview;

import android.view.View;

/**
 * Holds the callback through which a popup hands its inflated layout to the screen.
 */
public class CommonPopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }
}
