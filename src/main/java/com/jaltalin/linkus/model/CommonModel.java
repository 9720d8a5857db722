package com.jaltalin.linkus.model;

/**
 * Payload of the organization list's header rows: the favorites row shows a count, the root row a
 * name.
 */
public class CommonModel {
    private int count;
    private String name;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public CommonModel(int count) {
        this.count = count;
    }

    public CommonModel(String name) {
        this.name = name;
    }
}
