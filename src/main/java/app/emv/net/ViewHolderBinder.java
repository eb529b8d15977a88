/*
 * Fills a ViewHolder from an item, its position and its view type.
 */
package app.emv.net;

import com.quateza.baseadapter.ViewHolder;

public interface ViewHolderBinder<A> {
    void bind(ViewHolder holder, A item, int position, int viewType);
}
