/*
 * Gives a RelativeLayout the same page states as ProgressLinearLayout by forwarding each call to a
 * PageStates built on this layout. The state frame is added as the last child with MATCH_PARENT
 * and no rules, so it covers the layout while the content children are GONE. Only showLoading
 * starts the spinner here.
 */
package com.quateza.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * RelativeLayout whose children are the content; showLoading puts a spinner in their place until
 * showContent. The states are those of PageStateView (see PageStates).
 */
public class ProgressRelativeLayout extends RelativeLayout implements PageStateView {

    /**
     * Bound to this layout once. Every state change goes through it, so the layout keeps no state
     * of its own.
     */
    private final PageStates states = new PageStates(this);

    public ProgressRelativeLayout(Context context) {
        super(context);
    }

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        // Removes any status view first, then hides the visible children behind a spinner.
        states.showLoading();
    }

    @Override
    public void showContent() {
        states.showContent();
    }

    @Override
    public void showStatus(int status, String imgUrl, String msg) {
        // A null imgUrl leaves the image view empty. The status value chooses EMPTY, NETWORK_ERROR
        // or ERROR.
        states.showStatus(status, imgUrl, msg, null, null, null, null);
    }

    @Override
    public void showStatusWithAction(int status, String imgUrl, String msg, String buttonText, View.OnClickListener onClickListener) {
        states.showStatus(status, imgUrl, msg, null, buttonText, onClickListener, null);
    }

    @Override
    public void showStatusWithActionAndIcons(int status, String imgUrl, String msg, String buttonText, View.OnClickListener onClickListener, List<Integer> badges) {
        // badges replaces the whole badge set, and null leaves the set empty.
        states.showStatus(status, imgUrl, msg, null, buttonText, onClickListener, badges);
    }

    @Override
    public void showStatusWithIcons(int status, String imgUrl, String msg, List<Integer> badges) {
        states.showStatus(status, imgUrl, msg, null, null, null, badges);
    }

    @Override
    public void showDrawableStatus(Drawable drawable, String msg1, String msg2) {
        // msg2 may be null to show a single line. The state becomes ERROR.
        states.showStatus(PageStates.STATUS_ERROR, drawable, msg1, msg2, null, null, null);
    }

    @Override
    public void showDrawableStatusWithAction(Drawable drawable, String msg1, String msg2, String buttonText, View.OnClickListener onClickListener) {
        states.showStatus(PageStates.STATUS_ERROR, drawable, msg1, msg2, buttonText, onClickListener, null);
    }

    @Override
    public void showDrawableStatusWithActionAndIcons(Drawable drawable, String msg1, String msg2, String buttonText, View.OnClickListener onClickListener, List<Integer> badges) {
        states.showStatus(PageStates.STATUS_ERROR, drawable, msg1, msg2, buttonText, onClickListener, badges);
    }

    @Override
    public void showDrawableStatusWithIcons(Drawable drawable, String msg1, String msg2, List<Integer> badges) {
        states.showStatus(PageStates.STATUS_ERROR, drawable, msg1, msg2, null, null, badges);
    }

    @Override
    public void showBadges(List<Integer> badges) {
        states.showBadges(badges);
    }

    @Override
    public void hideBadges(List<Integer> badges) {
        // Ids that are not shown are ignored, and the row redraws from the ids that remain.
        states.hideBadges(badges);
    }

    @Override
    public boolean isLoading() {
        // True only between showLoading and the next showContent, hideLoading or status call.
        return PageStates.LOADING.equals(states.getState());
    }

    @Override
    public void hideLoading() {
        states.hideLoading();
    }

    @Override
    public boolean isEmpty() {
        // True after showStatus with STATUS_EMPTY; the Drawable calls never produce this state.
        return PageStates.EMPTY.equals(states.getState());
    }

    @Override
    public boolean isError() {
        return PageStates.ERROR.equals(states.getState());
    }

    @Override
    public boolean isNetworkError() {
        return PageStates.NETWORK_ERROR.equals(states.getState());
    }

    @Override
    public String getCurrentState() {
        return states.getState();
    }
}
