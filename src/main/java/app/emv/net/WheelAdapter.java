/*
 * Indexed items for a wheel picker, with a count and a reverse lookup.
 */
package app.emv.net;

/**
 * 滚轮选择器的数据源。
 */
public interface WheelAdapter {

    Object getItem(int index);

    int getItemsCount();

    int indexOf(Object item);
}
