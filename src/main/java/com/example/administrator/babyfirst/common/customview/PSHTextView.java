/*
 * TextView that applies MyApplication.getInstancePSH().getTypefacePSH() in each of its three
 * constructors after the matching super call. Any typeface given in layout XML or a style is
 * overridden, and the view needs the application-wide instance to be available when it is
 * constructed.
 */
package com.example.administrator.babyfirst.common.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.administrator.babyfirst.application.MyApplication;

/**
 * 功能：苹方黑体字体的TextView
 * 包名名：com.example.administrator.babyfirst.common.customview
 */
@SuppressLint("AppCompatCustomView")
public class PSHTextView extends TextView {

    public PSHTextView(Context context) {
        super(context);
        // Order matters: after super has applied XML attributes, this replaces their typeface.
        setTypeface(MyApplication.getInstancePSH().getTypefacePSH());
    }

    public PSHTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstancePSH().getTypefacePSH());
    }

    public PSHTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(MyApplication.getInstancePSH().getTypefacePSH());
    }
}
