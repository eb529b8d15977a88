package app.emv.net;

import com.quateza.baseadapter.ViewHolder;

/**
 * BaseAdapter的item视图数据绑定器
 * @param <T> 数据源数据类型
 */
public interface ItemBinder<T> {
    /**
     * Implementations fill holder from item; position is that item's index.
     */
    void bind(ViewHolder holder, T item, int position);
}
