/*
 * A mutable holder for one display row: a title, a subtitle and an untyped payload, each null
 * until its setter runs.
 */
package call.model;

public class DisplayItem {

    private String title;
    private String subtitle;
    /**
     * Untyped, so readers must cast it to whatever the producer stored.
     */
    private Object data;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Object getData() {
        return data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
