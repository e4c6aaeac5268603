/*
 * Serializable settings record whose fields are all private and reached only through getters and
 * setters. token, user_id, sensor_name and value are strings. The eight ints are down310100002,
 * down310100003, down310100004, down310100005, down310100009, up310100002, up310100003 and
 * up310100004. Each getter returns its field as stored, and each setter overwrites it without
 * checks, so callers fill only the fields they need and the rest stay 0 or null.
 */
package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

public class SetBean implements Serializable {

    /**
     * token : fdshkhfvsdfshnvxs
     * user_id : 316
     * sensor_name : k1
     * value : sfdhuzxcfjhbxzv
     */

    private String token;
    private String user_id;
    private String sensor_name;
    private String value;
    /**
     * Primitive ints default to 0, so a getter called before its setter returns 0 rather than any
     * absent marker.
     */
    private int    down310100002;
    private int    down310100003;
    private int    down310100004;
    private int    down310100005;

    public int getDown310100005() {
        return down310100005;
    }

    public void setDown310100005(int down310100005) {
        this.down310100005 = down310100005;
    }

    /**
     * Placing these fields below the down310100005 accessors has no runtime effect; the printed
     * order comes from toString alone.
     */
    private int down310100009;
    private int up310100002;
    private int up310100003;
    private int up310100004;

    public String getUser_id() {
        return user_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSensor_name() {
        return sensor_name;
    }

    public void setSensor_name(String sensor_name) {
        this.sensor_name = sensor_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getDown310100009() {
        return down310100009;
    }

    public void setDown310100009(int down310100009) {
        this.down310100009 = down310100009;
    }

    public int getUp310100004() {
        return up310100004;
    }

    public void setUp310100004(int up310100004) {
        this.up310100004 = up310100004;
    }

    public int getDown310100004() {
        return down310100004;
    }

    public void setDown310100004(int down310100004) {
        this.down310100004 = down310100004;
    }

    public int getUp310100002() {
        return up310100002;
    }

    public void setUp310100002(int up310100002) {
        this.up310100002 = up310100002;
    }

    public int getDown310100002() {
        return down310100002;
    }

    public void setDown310100002(int down310100002) {
        this.down310100002 = down310100002;
    }

    public int getUp310100003() {
        return up310100003;
    }

    public void setUp310100003(int up310100003) {
        this.up310100003 = up310100003;
    }

    public int getDown310100003() {
        return down310100003;
    }

    public void setDown310100003(int down310100003) {
        this.down310100003 = down310100003;
    }

    /**
     * Lists the four strings, then the eight ints, in a fixed order. token and sensor_name print
     * without quotes and every other value sits in single quotes; for example, setDown310100002(5)
     * makes the line read down310100002='5'.
     */
    @Override
    public String toString() {
        return "SetBean{" +
                "\n\ttoken=" + token +
                "\n\tuser_id='" + user_id + '\'' +
                "\n\tsensor_name=" + sensor_name +
                "\n\tvalue='" + value + '\'' +
                "\n\tdown310100002='" + down310100002 + '\'' +
                "\n\tdown310100003='" + down310100003 + '\'' +
                "\n\tdown310100004='" + down310100004 + '\'' +
                "\n\tdown310100005='" + down310100005 + '\'' +
                "\n\tdown310100009='" + down310100009 + '\'' +
                "\n\tup310100002='" + up310100002 + '\'' +
                "\n\tup310100003='" + up310100003 + '\'' +
                "\n\tup310100004='" + up310100004 + '\'' +
                '\n' + "}";
    }
}
