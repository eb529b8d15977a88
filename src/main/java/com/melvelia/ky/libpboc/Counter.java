/*
 * Holds one int value; the no-arg constructor and isDefault() read the mutable static
 * defaultValue, so changing it changes which value counts as the default.
 */
package com.melvelia.ky.libpboc;

public class Counter {

    private int value;

    public static int defaultValue = 0;
    public static int initialValue = 1;

    protected void setValue(int value) {
        this.value = value;
    }

    public Counter() {
        value = defaultValue;
    }

    public Counter(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isDefault() {
        return value == defaultValue;
    }
}
