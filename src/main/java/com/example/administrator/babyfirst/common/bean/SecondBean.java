/*
 * BaseData payload that pairs a user_id and token with one string key/value pair, all public and
 * printed by toString.
 */
package com.example.administrator.babyfirst.common.bean;

/**
 * 功能：第二层
 */
public class SecondBean extends BaseData{
    public String user_id;
    public String token;
    public String key;
    public String value;

    @Override public String toString() {
        return "SecondBean{" + "\n\tuser_id='" + user_id + '\'' + "\n\ttoken='" + token + '\''
                + "\n\tkey='" + key + '\'' + "\n\tvalue='" + value + '\'' + '\n' + "}";
    }
}
