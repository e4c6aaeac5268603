/*
 * Holds the API base path plus two named string constants, SECRET_KEY and THIRD_LOGIN, read
 * elsewhere.
 */
package com.example.administrator.babyfirst.common.net;

public class Url {
    public static final String path = "https://app-server.example/api/";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String THIRD_LOGIN = "**+BabyApp+**";
}
