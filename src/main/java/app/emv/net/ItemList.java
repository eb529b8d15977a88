/*
 * Holds a mutable size given at construction and changed through setSize.
 */
package app.emv.net;

public class ItemList {
    private int size;
    private String[] items;

    public ItemList(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
