/*
 * EditText that forces the typeface from MyApplication.getInstanceLTH().getTypefaceLTH() in every
 * constructor, right after the matching super call. It therefore depends on that application-wide
 * instance.
 */
package com.example.administrator.babyfirst.common.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.example.administrator.babyfirst.application.MyApplication;

/**
 * Suppresses the lint warning about extending the platform EditText rather than its AppCompat
 * counterpart.
 */
@SuppressLint("AppCompatCustomView")
/**
 * 功能：  方正兰亭黑
 */
public class LTHEditText extends EditText {

    public LTHEditText(Context context) {
        super(context);
        // Called after super so it replaces any typeface the XML attributes set.
        setTypeface(MyApplication.getInstanceLTH().getTypefaceLTH());
    }

    public LTHEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstanceLTH().getTypefaceLTH());
    }

    public LTHEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(MyApplication.getInstanceLTH().getTypefaceLTH());
    }
}
