/*
 * Holds an immutable sensor reading that compares by value.
 */
package com.example.administrator.babyfirst.common.bean;

/**
 * One sensor reading for the upload: sensor code, value and alarm flag.
 */
public class CwBean {

    private int sensor_code;
    private int value;
    private int warning;

    public CwBean(int sensor_code, int value, int warning) {
        this.sensor_code = sensor_code;
        this.value = value;
        this.warning = warning;
    }

    public int getSensor_code() {
        return sensor_code;
    }

    public int getValue() {
        return value;
    }

    public int getWarning() {
        return warning;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CwBean)) {
            return false;
        }
        CwBean other = (CwBean) o;
        return sensor_code == other.sensor_code && value == other.value && warning == other.warning;
    }

    @Override
    public int hashCode() {
        return (sensor_code * 31 + value) * 31 + warning;
    }
}
