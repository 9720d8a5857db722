/*
 * Holds a label and capacity, fixed at construction, plus a count that can be changed later and an
 * optional payload that only the four-argument constructor sets.
 */
package app.contacts.pseries;

public class ValueHolder {

    private String label;
    private int capacity;
    private int count;
    private Object payload;

    /**
     * The count starts at zero and the payload stays null.
     */
    public ValueHolder(String label, int capacity) {

        this.label = label;  this.capacity = capacity;
    }

    public String getLabel() {
        return label;
    }

    public Object getPayload() {
        return payload;
    }

    public int getCount() {
        return count;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * The value is stored as given and is not compared with the capacity.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public ValueHolder(String label, int capacity, int count, Object payload) {

        this.label = label;  this.capacity = capacity;
        this.count = count;  this.payload = payload;
    }

}
