package com.jaltalin.linkus.business.setting.presence;

import java.io.Serializable;

/**
 * A presence state offered for the temporary presence: its label, its icon, its key as the PBX
 * knows it, and whether it is the last row of the list. Passed back to the caller screen as an
 * Intent extra.
 */
public class PresenceStatusItem implements Serializable {
    private final int nameResId;
    private final int iconResId;
    private final String type;
    private final boolean last;

    public PresenceStatusItem(int nameResId, int iconResId, String type) {
        this(nameResId, iconResId, type, false);
    }

    public PresenceStatusItem(int nameResId, int iconResId, String type, boolean last) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.type = type;
        this.last = last;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getType() {
        return type;
    }

    public boolean isLast() {
        return last;
    }
}
