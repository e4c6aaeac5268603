/*
 * Plays a brief pulse on a view as tap feedback.
 */
package com.example.administrator.babyfirst.common.util;

import android.view.View;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {

    /**
     * Grows the view a little from its centre and back.
     */
    public static void setScalse(View view) {
        // The view scales to 110% around its centre over 150 ms. One reverse repeat brings it
        // back, for 300 ms in all.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        view.startAnimation(animation);
    }
}
