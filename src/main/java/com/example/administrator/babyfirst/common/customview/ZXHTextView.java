/*
 * TextView that sets the typeface from MyApplication.getInstanceZXH().getTypefaceZXH() in all
 * three constructors, each after its super call. Layout or style typefaces are overridden, and the
 * application-wide instance must be ready first.
 */
package com.example.administrator.babyfirst.common.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.administrator.babyfirst.application.MyApplication;

/**
 * 功能：真行体的TextView
 */
@SuppressLint("AppCompatCustomView")
public class ZXHTextView extends TextView {

    public ZXHTextView(Context context) {
        super(context);
        // Placed after super so the attribute-derived typeface is replaced; the two-argument and
        // three-argument constructors do the same.
        setTypeface(MyApplication.getInstanceZXH().getTypefaceZXH());
    }

    public ZXHTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstanceZXH().getTypefaceZXH());
    }

    public ZXHTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(MyApplication.getInstanceZXH().getTypefaceZXH());
    }
}
