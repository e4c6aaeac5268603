// The camera stand-in of the phone host (a device, not the app): it shows a QR code to the open camera.
package com.example.administrator.babyfirst.host;

import android.app.Activity;
import android.hardware.Camera;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

public class CameraStandIn {

    /** Hands one preview frame showing a QR code of text to the camera the resumed activity holds; call on the main thread. */
    public static void show(String text) {
        Camera camera = openCamera();
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Shadows.shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
    }

    // NV21: the Y plane carries the code (dark 0, light 255), the interleaved V/U plane is neutral (128)
    private static byte[] frame(String text, int width, int height) {
        BitMatrix matrix;
        try {
            int side = Math.min(width, height);
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    // the camera a resumed activity holds in one of its fields, or null when none is open
    private static Camera openCamera() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Camera.class.equals(field.getType())) {
                        field.setAccessible(true);
                        try {
                            Camera camera = (Camera) field.get(activity);
                            if (camera != null && !Shadows.shadowOf(camera).isReleased()) {
                                return camera;
                            }
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
        return null;
    }
}
