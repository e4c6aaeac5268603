/*
 * Flat Serializable request object with ten public String fields for phone login, auth code,
 * device serial number, location, token, bluetooth, ip and user id.
 */
package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

/**
 * 功能：第一层
 */
public class FirstBean implements Serializable {
    public String phone;
    public String password;
    public String auth_code;
    public String serialnumber;
    public String lng;
    public String lat;
    public String token;
    public String bluetooth;
    public String ip;
    public String user_id;

    /**
     * Prints all ten fields in declaration order, each on a tab-indented line in single quotes; a
     * field never assigned appears as null.
     */
    @Override public String toString() {
        return "FirstBean{" + "\n\tphone='" + phone + '\'' + "\n\tpassword='" + password + '\''
            + "\n\tauth_code='" + auth_code + '\'' + "\n\tserialnumber='" + serialnumber + '\''
            + "\n\tlng='" + lng + '\'' + "\n\tlat='" + lat + '\'' + "\n\ttoken='" + token + '\''
            + "\n\tbluetooth='" + bluetooth + '\'' + "\n\tip='" + ip + '\''
            + "\n\tuser_id='" + user_id + '\''
            + '\n' + "}";
    }
}
