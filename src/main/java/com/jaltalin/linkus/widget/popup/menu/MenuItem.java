/*
 * Holds one menu row: icon and text resources plus flags for enabled, first and last. The caller
 * must set first and last, because MenuAdapter only reads them to pick corner shapes.
 */
package com.jaltalin.linkus.widget.popup.menu;

/**
 * menu item
 */
public class MenuItem {
    private int iconRes;
    private int textRes;
    private boolean last;
    private boolean first;
    /**
     * Items start enabled; only a false value dims the row.
     */
    private boolean enabled=true;

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }
}
