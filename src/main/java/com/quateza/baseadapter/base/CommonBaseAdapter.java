package com.quateza.baseadapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quateza.baseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.emv.net.ItemClickListener;
import app.emv.net.OnLoadMoreListener;

/**
 * RecyclerView adapter with header views, one row layout for the data and, when load more is open,
 * a footer that shows the loading, failed or end view. When the footer comes into view while it
 * shows the loading view, the OnLoadMoreListener is asked for the next page, once until new data
 * is set.
 */
public abstract class CommonBaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = -1;
    /** Header i has the view type TYPE_HEADER - i. */
    private static final int TYPE_HEADER = -2;

    protected Context mContext;
    private List<T> mDatas = new ArrayList<>();
    private final boolean mOpenLoadMore;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final FrameLayout mFooterLayout;
    private View mLoadingView;
    private View mLoadFailedView;
    private View mLoadEndView;
    private boolean mLoadMoreAsked;
    private OnLoadMoreListener mLoadMoreListener;
    private ItemClickListener<T> mItemClickListener;

    public CommonBaseAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
        mContext = context;
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mOpenLoadMore = isOpenLoadMore;
        mFooterLayout = new FrameLayout(context);
        mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract void convert(ViewHolder holder, T data, int position);

    protected abstract int getItemLayoutId();

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mDatas.size() + (mOpenLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            return TYPE_HEADER - position;
        }
        return position - mHeaderViews.size() < mDatas.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new ViewHolder(mFooterLayout);
        }
        if (viewType != TYPE_ITEM) {
            return new ViewHolder(mHeaderViews.get(TYPE_HEADER - viewType));
        }
        final ViewHolder holder = new ViewHolder(
                LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition() - mHeaderViews.size();
                if (mItemClickListener != null && position >= 0 && position < mDatas.size()) {
                    mItemClickListener.onItemClick(holder, mDatas.get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_ITEM) {
            int index = position - mHeaderViews.size();
            convert(holder, mDatas.get(index), index);
        } else if (viewType == TYPE_FOOTER && mLoadingView != null
                && mLoadingView.getParent() == mFooterLayout && !mLoadMoreAsked && mLoadMoreListener != null) {
            mLoadMoreAsked = true;
            mLoadMoreListener.onLoadMore(false);
        }
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public void setLoadingView(int layoutId) {
        mLoadingView = inflateFooter(layoutId);
    }

    /**
     * A tap on the failed view asks the OnLoadMoreListener again, with isReTry true.
     */
    public void setLoadFailedView(int layoutId) {
        mLoadFailedView = inflateFooter(layoutId);
        mLoadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadMoreListener != null) {
                    showLoadingView();
                    mLoadMoreListener.onLoadMore(true);
                }
            }
        });
    }

    public void setLoadEndView(int layoutId) {
        mLoadEndView = inflateFooter(layoutId);
    }

    private View inflateFooter(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, mFooterLayout, false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public void setOnItemClickListener(ItemClickListener<T> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Replaces the rows with a copy of datas (the first page).
     */
    public void setNewData(List<T> datas) {
        mDatas = new ArrayList<>();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mLoadMoreAsked = false;
        notifyDataSetChanged();
    }

    /**
     * Appends the rows of the next page.
     */
    public void setLoadMoreData(List<T> datas) {
        int start = mHeaderViews.size() + mDatas.size();
        mDatas.addAll(datas);
        mLoadMoreAsked = false;
        notifyItemRangeInserted(start, datas.size());
    }

    public void showLoadingView() {
        showFooter(mLoadingView);
    }

    public void showLoadEndView() {
        showFooter(mLoadEndView);
    }

    public void showLoadFailedView() {
        showFooter(mLoadFailedView);
    }

    /**
     * The footer keeps its holder: its content is swapped in place, so the footer is not bound
     * again and the next page is asked for only when it scrolls back into view.
     */
    private void showFooter(View view) {
        mFooterLayout.removeAllViews();
        if (view != null) {
            mFooterLayout.addView(view);
        }
    }
}
