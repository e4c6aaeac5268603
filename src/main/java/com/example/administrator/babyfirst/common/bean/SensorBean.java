/*
 * Serializable upload record that ties a user_id and token to one sensor data string plus lng and
 * lat coordinates kept as strings.
 */
package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

public class SensorBean implements Serializable {

    public String token;
    public String user_id;
    /**
     * data : FFFF56310000408201760441424101103930343037070000230700001408
     * 060F0032333736343022303735353222
     */
    public String data;
    public String lng;
    public String lat;

    @Override public String toString() {
        return "SensorBean{" + "\n\ttoken='" + token + '\'' + "\n\tuser_id='" + user_id + '\''
                + "\n\tdata='" + data + '\'' + "\n\tlng='" + lng + '\'' + "\n\tlat='" + lat + '\''
                + '\n' + "}";
    }
}
