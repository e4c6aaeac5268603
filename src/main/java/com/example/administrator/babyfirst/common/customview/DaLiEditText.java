/*
 * EditText whose three constructors each call the matching super constructor and then apply the
 * typeface returned by MyApplication.getInstanceDaLi().getTypefaceDaLi(). The view therefore
 * relies on that application-wide instance being ready before it is inflated or constructed.
 */
package com.example.administrator.babyfirst.common.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.example.administrator.babyfirst.application.MyApplication;

/**
 * 功能：大力字体的EditText
 */
@SuppressLint("AppCompatCustomView")
public class DaLiEditText extends EditText {

    public DaLiEditText(Context context) {
        super(context);
        // Set after super returns, so it replaces any typeface the base constructor took from XML
        // attributes or styles; the other two constructors repeat this.
        setTypeface(MyApplication.getInstanceDaLi().getTypefaceDaLi());
    }

    public DaLiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.getInstanceDaLi().getTypefaceDaLi());
    }

    public DaLiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(MyApplication.getInstanceDaLi().getTypefaceDaLi());
    }
}
