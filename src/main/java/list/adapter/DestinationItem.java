package list.adapter;

/**
 * A row of the presence destination pickers: where calls go in a presence state (its key:
 * "voicemail", "extension", "hangup"...), the label resource of that destination, the value set
 * for it (a number) and whether it is the chosen one.
 */
public class DestinationItem {
    private final int labelRes;
    private final String dest;
    private final String value;
    private final boolean checked;
    private boolean dividerHidden;

    public DestinationItem(int labelRes, String dest, String value, boolean checked) {
        this.labelRes = labelRes;
        this.dest = dest;
        this.value = value;
        this.checked = checked;
    }

    /** The destination key. */
    public String getDest() {
        return dest;
    }

    /**
     * The destination's name as the row shows it: its label where the row has a label resource
     * (the P-series picker); the S-series picker passes none and picks rows by this key.
     */
    public String getName() {
        return labelRes >>> 24 == 0 ? dest : com.jaltalin.linkus.App.getInstance().getAppContext().getString(labelRes);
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
