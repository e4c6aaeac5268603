// Replaces the PickerView library (com.bigkoo.pickerview), which no registry serves.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

/** A dialog with the app's layout and a NumberPicker over the items in its options_container. */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Dialog dialog;
    private final NumberPicker picker;
    private final OnOptionsSelectListener listener;

    private OptionsPickerView(Builder builder) {
        Context context = builder.context;
        listener = builder.listener;
        View view = LayoutInflater.from(context).inflate(builder.layoutRes, null);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        int container = context.getResources().getIdentifier("options_container", "id", context.getPackageName());
        ((ViewGroup) view.findViewById(container)).addView(picker);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (builder.customListener != null) {
            builder.customListener.customLayout(view);
        }
    }

    /**
     * Only the first list reaches the one wheel, each item shown through String.valueOf; the
     * second and third lists are ignored, whereas the library's setNPicker fills up to three
     * separate wheels.
     */
    public void setNPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items) {
        String[] values = new String[options1Items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(options1Items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Reports the wheel's index with 0 for the other two options and a null view, where the
     * library passes each wheel's current index.
     */
    public void returnData() {
        listener.onOptionsSelect(picker.getValue(), 0, 0, null);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            this.layoutRes = res;
            this.customListener = listener;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
