package presence;

/**
 * A row of the presence auto-switch picker: the state's label, its key as the PBX knows it, and
 * whether it is the state currently chosen.
 */
public class SwitchItem {
    private final int titleRes;
    private final String key;
    private final boolean selected;

    public SwitchItem(int titleRes, String key, boolean selected) {
        this.titleRes = titleRes;
        this.key = key;
        this.selected = selected;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSelected() {
        return selected;
    }
}
