/*
 * Builds the three fields of a signed request: the parameters become JSON and then Base64, the
 * time is in whole seconds, and the sign hashes both. Callers must pass getSign the very strings
 * they send, or the sign will not match.
 */
package com.example.administrator.babyfirst.common.util;

import android.util.Base64;

import com.example.administrator.babyfirst.common.net.Url;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * The signed request's fields: data (the parameters as Base64 JSON), time and sign.
 */
public class ParamUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String mapToBase64(HashMap<String, Object> map) {
        String json = new Gson().toJson(map);
        return Base64.encodeToString(json.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String getTime() {
        // Whole seconds since the epoch, so 1500000000999 ms becomes "1500000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Lower-case hex MD5 of data + time + the secret key.
     */
    public static String getSign(String time, String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((data + time + Url.SECRET_KEY).getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0–255 gives two hex digits per byte, so the 16-byte digest yields 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
