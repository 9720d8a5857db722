/*
 * Holds one int, set at construction and read through getValue.
 */
package app.holder;

public class IntHolder {
    int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
