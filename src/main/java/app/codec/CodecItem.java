/*
 * Holds one codec option for display. It carries the codec value, a label given either as text or
 * as a string resource id, and a selected flag that can be changed later.
 */
package app.codec;

public class CodecItem {
    private String label;
    private int labelResId;
    private final String codec;
    private boolean selected;

    public CodecItem(String label, String codec, boolean selected) {
        this.label = label;
        this.codec = codec;
        this.selected = selected;
    }

    /**
     * Leaves label null, while the text constructor leaves labelResId at 0, so a reader should use
     * whichever of the two the caller supplied.
     */
    public CodecItem(int labelResId, String codec, boolean selected) {
        this.labelResId = labelResId;
        this.codec = codec;
        this.selected = selected;
    }


    public String getLabel() {
        return label;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public String getCodec() {
        return codec;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
