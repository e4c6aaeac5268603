/*
 * BaseData payload holding a numeric user_id, which reads 0 until assigned.
 */
package com.example.administrator.babyfirst.common.bean;

public class LoginBean extends BaseData{

    /**
     * user_id : 310
     */

    public int user_id;

    @Override public String toString() {
        return "data{" + "\n\tuser_id='" + user_id
            + '\n' + "}";
    }}
