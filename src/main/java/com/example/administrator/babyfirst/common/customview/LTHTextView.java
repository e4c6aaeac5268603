/*
 * TextView whose three constructors each call super and then apply
 * MyApplication.getInstanceLTH().getTypefaceLTH(). Every instance, whether created in code or
 * inflated from a layout, ends up with that single shared typeface.
 */
package com.example.administrator.babyfirst.common.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.administrator.babyfirst.application.MyApplication;

/**
 * 功能：方正兰亭黑字体的TextView
 */

@SuppressLint("AppCompatCustomView") public class LTHTextView extends TextView {
    public LTHTextView(Context context) {
        super(context);
        // Must follow super, because the base constructor applies attribute-driven typefaces and
        // this call has to overwrite them.
        setTypeface(MyApplication.getInstanceLTH().getTypefaceLTH());
    }

    public LTHTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstanceLTH().getTypefaceLTH());
    }

    public LTHTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(MyApplication.getInstanceLTH().getTypefaceLTH());
    }
}
