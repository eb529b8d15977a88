/*
 * A single-method callback, so it can be passed to an adapter as a lambda.
 */
package app.emv.net;

import com.quateza.baseadapter.ViewHolder;

/**
 * A tap on a data row of a CommonBaseAdapter: its holder, its item and the item's index.
 */
public interface ItemClickListener<T> {
    void onItemClick(ViewHolder holder, T item, int position);
}
