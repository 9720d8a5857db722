package com.jaltalin.linkus.widget.popup.call.im;

/**
 * Row model for the IM call popup: a string resource for the name, a drawable for the icon and
 * whether the row's divider is hidden. Set once in the constructor.
 */
public class CallMenuItem {

    private final Integer name;
    private final int icon;
    private final boolean last;

    public CallMenuItem(int name, int icon, boolean last) {
        this.name = name;
        this.icon = icon;
        this.last = last;
    }

    public Integer getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isLast() {
        return last;
    }
}
