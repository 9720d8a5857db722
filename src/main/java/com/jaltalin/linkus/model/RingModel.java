/*
 * Plain holder for one ringtone choice; the name and uri are set once in the constructor and never
 * change.
 */
package com.jaltalin.linkus.model;

import android.net.Uri;

/**
 * A ringtone: its title and content uri.
 */
public class RingModel {
    private String name;
    private Uri path;
    /**
     * The only mutable field; it starts false and changes only through setSelected.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public Uri getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public RingModel(String name, Uri path) {
        this.name = name;
        this.path = path;
    }
}
