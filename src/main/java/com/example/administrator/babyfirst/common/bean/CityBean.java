/*
 * Holds a province's name together with its list of city names.
 */
package com.example.administrator.babyfirst.common.bean;

import java.util.List;

/**
 * A province with its cities.
 */
public class CityBean {

    private String name;
    private List<String> city;

    public CityBean(String name, List<String> city) {
        this.name = name;
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public List<String> getCity() {
        return city;
    }
}
