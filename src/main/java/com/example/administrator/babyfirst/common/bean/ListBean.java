package com.example.administrator.babyfirst.common.bean;

import java.util.List;

/**
 * The provinces of the city picker.
 */
public class ListBean {

    public List<CityBean> list;
}
