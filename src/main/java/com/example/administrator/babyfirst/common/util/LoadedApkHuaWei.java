/*
 * Works by reflection from the given context down to the loaded-APK object and its
 * receiver-resource object. It then adds the package name to that object's white list. The list
 * may be a java.util.List or a String array. Any lookup that fails is logged, and the app
 * continues unchanged.
 */
package com.example.administrator.babyfirst.common.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Huawei's framework limits how many broadcast receivers an app not on its white list may
 * register; on Huawei devices this puts the app on that list. Elsewhere it does nothing.
 */
public class LoadedApkHuaWei {

    @SuppressWarnings("unchecked")
    public static void hookHuaWeiVerifier(Context baseContext) {
        if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        try {
            // The context must be one that itself declares mPackageInfo. If it does not,
            // getDeclaredField throws and the catch below handles it.
            Object loadedApk = readField(baseContext, "mPackageInfo");
            Object receiverResource = readField(loadedApk, "mReceiverResource");
            Field whiteListField = receiverResource.getClass().getDeclaredField("mWhiteList");
            whiteListField.setAccessible(true);
            Object whiteList = whiteListField.get(receiverResource);
            String packageName = baseContext.getPackageName();
            // A List is extended in place. An array cannot grow, so a copy one element longer is
            // written back to the field.
            if (whiteList instanceof List) {
                ((List<String>) whiteList).add(packageName);
            } else if (whiteList instanceof String[]) {
                String[] old = (String[]) whiteList;
                String[] longer = (String[]) Array.newInstance(String.class, old.length + 1);
                System.arraycopy(old, 0, longer, 0, old.length);
                longer[old.length] = packageName;
                whiteListField.set(receiverResource, longer);
            }
        } catch (Exception e) {
            Log.w("LoadedApkHuaWei", "receiver white list not found", e);
        }
    }

    private static Object readField(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
