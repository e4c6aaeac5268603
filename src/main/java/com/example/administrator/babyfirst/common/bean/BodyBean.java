package com.example.administrator.babyfirst.common.bean;

/**
 * The baby's chosen body measure.
 */
public class BodyBean {

    private String height;

    public void setHeight(String height) {
        this.height = height;
    }
}
