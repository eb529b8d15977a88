/*
 * Wraps another RecyclerView adapter and adds one footer row after its items. The footer's look
 * depends on a load-more state. Every position before the last goes straight to the wrapped
 * adapter for creation and binding. The last position is always the footer, inflated from
 * layout_refresh_footer. Callers switch the footer between its loading, no-more and end looks with
 * setLoadMoreState, which rebinds the whole list. When the list uses a GridLayoutManager, the
 * footer spans a full row.
 */
package com.quateza.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Every wrapped row reports type 1, so the wrapped adapter's onCreateViewHolder always
     * receives 1, whatever its own getItemViewType would return.
     */
    private final int normalViewType = 1;//正常状态
    private final int footerViewType = 2;//底部状态

    /**
     * The three state values are 1, 2 and 3, reusing the view-type numbers, but only
     * onBindViewHolder reads them. The state starts at 2, the same value as stateNoMore, so until
     * setLoadMoreState is called the footer shows neither the progress bar, the text nor the end
     * layout.
     */
    private int loadMoreState = this.footerViewType;//底部刷新状态
    //正在加载状态
    public final int stateLoading = normalViewType;
    //没有数据状态
    public final int stateNoMore = footerViewType;
    //加载完全状态
    public final int stateEnd = footerViewType + 1;

    private RecyclerView.Adapter wrappedAdapter;
    //构造函数
    public LoadMoreWrapper(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }
    //根据状态值设置布局
    public void setLoadMoreState(int stateLoadMore) {
        // The state is read only when the footer is bound, so the full notifyDataSetChanged below
        // is what makes the new look appear. A value other than 1, 2 or 3 matches no case and
        // leaves the footer's views as they were.
        this.loadMoreState = stateLoadMore;
        //刷新
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer. With an empty wrapped adapter the count is 1 and position 0
        // is the footer.
        return wrappedAdapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a wrapped count of 5 gives a count of 6, so position 5 is the footer and
        // positions 0 to 4 are wrapped rows.
        if (position + 1 == this.getItemCount()) {
            return footerViewType;
        }
        return normalViewType;
    }

    //GridLayout时使用
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup; other layout managers are left as they are.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    // The footer takes every span, for example 3 of 3, so it sits alone on the
                    // last row; every other row takes one span.
                    if (itemViewType == footerViewType) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Footer holders are recognised by class, not by position. Any other holder goes to the
     * wrapped adapter with an unchanged position, which works because the footer comes after every
     * wrapped row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //FooterView的逻辑
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The cases differ in how space is kept. No-more uses INVISIBLE, so the footer keeps
            // its height while showing nothing. End uses GONE for the progress views and shows
            // only the end layout.
            switch (loadMoreState) {
                case stateLoading:
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    footerHolder.loadingText.setVisibility(View.VISIBLE);
                    footerHolder.endLayout.setVisibility(View.GONE);
                    break;
                case stateNoMore:
                    footerHolder.progressBar.setVisibility(View.INVISIBLE);
                    footerHolder.loadingText.setVisibility(View.INVISIBLE);
                    footerHolder.endLayout.setVisibility(View.GONE);
                    break;
                case stateEnd:
                    footerHolder.progressBar.setVisibility(View.GONE);
                    footerHolder.loadingText.setVisibility(View.GONE);
                    footerHolder.endLayout.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            //内部绑定的逻辑
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //FooterView
        if (viewType == footerViewType) {
            // The parent is passed so its layout params apply, with attachToRoot false because
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
            return new FooterViewHolder(view);
        }
        //内部创建ViewHolder的逻辑
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * Finds the three footer parts by id once per inflated footer, so rebinding only toggles their
     * visibility.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadingText;
        LinearLayout endLayout;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
            endLayout = (LinearLayout) itemView.findViewById(R.id.ll_end);
        }
    }

}
