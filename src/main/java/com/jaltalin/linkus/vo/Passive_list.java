package com.jaltalin.linkus.vo;

/**
 * One target of a permission rule: t is its kind ("e" extension, "g" group, "o" organization),
 * v its id.
 */
public class Passive_list {
    private String t;
    private int v;

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }
}
