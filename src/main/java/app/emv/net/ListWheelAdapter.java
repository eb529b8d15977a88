/*
 * Serves a list's items to a wheel by index, keeping the list by reference.
 */
package app.emv.net;

import java.util.List;

public class ListWheelAdapter<T> implements WheelAdapter {
    private List<T> items;

    public ListWheelAdapter(List<T> list) {
        this.items = list;
    }

    @Override
    public Object getItem(int index) {
        // Out-of-range indexes give an empty string instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : "";
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }
}
