/*
 * Holds one child row of the history list: a date, a name and a count, all strings set at
 * construction with no setters.
 */
package com.example.administrator.babyfirst.fragment.bean;

/**
 * One dated entry of an anomaly kind.
 */
public class ChildBean {

    private String date;
    private String name;
    private String count;

    public ChildBean(String date, String name, String count) {
        this.date = date;
        this.name = name;
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }
}
