/*
 * Holds one group of the history list: its name, its count as display text, and the child rows
 * shown under it. The fields are fixed once built, but the children list is held as given.
 */
package com.example.administrator.babyfirst.fragment.bean;

import java.util.List;

/**
 * One kind of anomaly with its count and its dated entries.
 */
public class GroupBean {

    private String name;
    private String count;
    private List<ChildBean> children;

    public GroupBean(String name, String count, List<ChildBean> children) {
        this.name = name;
        this.count = count;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public List<ChildBean> getChildren() {
        return children;
    }
}
