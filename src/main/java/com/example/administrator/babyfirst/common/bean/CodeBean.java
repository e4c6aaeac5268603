/*
 * Response payload that carries the token, phone, mark and msg strings. As a BaseData subclass it
 * is Serializable, and toString prints each field on its own line.
 */
package com.example.administrator.babyfirst.common.bean;

public class CodeBean extends BaseData{

    /**
     * mark : 12$7yr
     */

    public String token;
    public String phone;
    public String mark;
    public String msg;

    @Override public String toString() {
        return "CodeBean{" + "\n\ttoken='" + token + '\'' + "\n\tphone='" + phone + '\''
            + "\n\tmark='" + mark + "\n\tmsg='" + msg
            + '\n' + "}";
    }
}
