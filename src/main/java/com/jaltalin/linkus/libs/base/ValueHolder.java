package com.jaltalin.linkus.libs.base;

/**
 * Value holder.
 */
public abstract class ValueHolder<V> {

    /**
     * Null means empty, so hasValue is false after clear or after setValue(null).
     */
    private V value;

    /**
     * Set data.
     */
    public void setValue(V value) {
        this.value = value;
    }

    /**
     * Clear data.
     */
    public void clear() {
        value = null;
    }

    /**
     * Get data.
     */
    public V getValue() {
        return value;
    }

    /**
     * Is there any data?
     */
    public boolean hasValue() {
        return value != null;
    }
}
