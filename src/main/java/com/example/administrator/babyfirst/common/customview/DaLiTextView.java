/*
 * TextView that applies the typeface from MyApplication.getInstanceDaLi().getTypefaceDaLi() in
 * each of its three constructors. This works the same whether the view is built in code or
 * inflated from XML with or without a default style attribute.
 */
package com.example.administrator.babyfirst.common.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.administrator.babyfirst.application.MyApplication;

/**
 * @描述 大力字体的TextView
 */

@SuppressLint("AppCompatCustomView") public class DaLiTextView extends TextView {
    public DaLiTextView(Context context) {
        super(context);
        // Runs after super so this typeface overrides any typeface set by attributes or a theme
        // style; the shared application instance must already exist.
        setTypeface(MyApplication.getInstanceDaLi().getTypefaceDaLi());
    }

    public DaLiTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstanceDaLi().getTypefaceDaLi());
    }

    public DaLiTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(MyApplication.getInstanceDaLi().getTypefaceDaLi());
    }
}
