/*
 * BaseData payload holding an int tnterva_time, which reads 0 until assigned and is printed by
 * toString.
 */
package com.example.administrator.babyfirst.common.bean;

public class TimeBean extends BaseData{

    /**
     * tnterva_time : 123
     */

    public int tnterva_time;

    @Override public String toString() {
        return "data{" + "\n\ttnterva_time='" + tnterva_time
        + '\n' + "}";
    }
}
