/*
 * Presents the inclusive integers min..max as wheel items, e.g. min 5 and max 9 give 5 items,
 * getItem(2) returns 7 and indexOf(7) returns 2.
 */
package app.emv.net;

/**
 * 描述:根据区间范围获取数值对象
 */
public class IntRangeList implements WheelAdapter {

    private int min;
    private int max;

    public IntRangeList(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public Object getItem(int pos) {
        if (pos >= 0 && pos < getItemsCount()) {
            return min + pos;
        }
        return 0;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public int indexOf(Object item) {
        try {
            int intValue = (int) item;
            return intValue - min;
        } catch (Exception e) {
            return -1;
        }
    }
}
