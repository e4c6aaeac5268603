/*
 * Serializable holder for a single token string, which toString prints.
 */
package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

public class SeatBean implements Serializable {
    public String token;

    @Override public String toString() {
        return "FirstBean{" + "\n\ttoken='" + token + '\'' + '\n' + "}";
    }
}
