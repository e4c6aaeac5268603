package com.example.administrator.babyfirst.entity;

/**
 * A help entry: its item name, its title and the colour id of its divider line.
 */
public class UseHelp {

    private String name;
    private String title;
    private int line;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLine(int line) {
        this.line = line;
    }
}
