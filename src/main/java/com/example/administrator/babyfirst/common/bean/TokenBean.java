/*
 * Serializable holder for one token string; toString wraps it in a data block.
 */
package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

public class TokenBean implements Serializable {

    public String token;

    @Override public String toString() {
        return "data{" + "\n\ttoken='" + token + '\''
            + '\n' + "}";
    }
}
