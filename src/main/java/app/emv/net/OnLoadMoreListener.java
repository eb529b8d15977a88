/*
 * One callback covers both paging cases, which only the isReTry flag tells apart.
 */
package app.emv.net;

/**
 * Asked by a CommonBaseAdapter for the next page when its loading footer comes into view, or with
 * isReTry true when the failed footer is tapped.
 */
public interface OnLoadMoreListener {
    void onLoadMore(boolean isReTry);
}
