package list.adapter;

import com.jaltalin.linkus.App;

/**
 * A row of the presence destination pickers: where calls go in a presence state (voicemail, an
 * extension, a number...), with the value set for it and whether it is the chosen one.
 * The P-series screen gives the row's title as a string resource and the destination key; the
 * S-series screen gives the destination's type id and its display name.
 */
public class DestinationItem {
    private final int id;
    private final String dest;
    private final String value;
    private final boolean checked;
    private boolean dividerHidden;

    public DestinationItem(int id, String dest, String value, boolean checked) {
        this.id = id;
        this.dest = dest;
        this.value = value;
        this.checked = checked;
    }

    /** The destination key (P-series) or name (S-series). */
    public String getDest() {
        return dest;
    }

    /**
     * The text of the row: the title resource when the row was built with one, else the
     * destination's own name.
     */
    public String getName() {
        if ((id >>> 24) == 0x7f) {
            return App.getInstance().getAppContext().getString(id);
        }
        return dest;
    }

    /** The number or target set for this destination. */
    public String getValue() {
        return value;
    }

    public String getNumber() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDividerHidden() {
        return dividerHidden;
    }
}
