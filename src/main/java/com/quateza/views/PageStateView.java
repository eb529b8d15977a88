package com.quateza.views;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * Interface used to set the different available states of a screen
 */

public interface PageStateView {

    /**
     * Show the View representing this state
     *
     * @param status The status ID
     */
    void showStatus(int status, String imgUrl, String msg);

    /**
     * This works like showStatus and adds a button labelled buttonText that runs onClickListener.
     */
    void showStatusWithAction(int status, String imgUrl, String msg, String buttonText, View.OnClickListener onClickListener);

    /**
     * This combines the action button with the badges passed in badges.
     */
    void showStatusWithActionAndIcons(int status, String imgUrl, String msg, String buttonText, View.OnClickListener onClickListener, List<Integer> badges);

    /**
     * This works like showStatus and also shows the given badges.
     */
    void showStatusWithIcons(int status, String imgUrl, String msg, List<Integer> badges);

    /**
     * The drawable variants take the image directly instead of by URL, and show two message lines.
     */
    void showDrawableStatus(Drawable drawable, String msg1, String msg2);

    void showDrawableStatusWithAction(Drawable drawable, String msg1, String msg2, String buttonText, View.OnClickListener onClickListener);

    void showDrawableStatusWithActionAndIcons(Drawable drawable, String msg1, String msg2, String buttonText, View.OnClickListener onClickListener, List<Integer> badges);

    /**
     * The meaning of status values and badge integers is defined by implementations, not by this
     * interface.
     */
    void showDrawableStatusWithIcons(Drawable drawable, String msg1, String msg2, List<Integer> badges);

    /**
     * Shows a list of badges
     *
     * @param badges the list of badges to show
     */
    void showBadges(List<Integer> badges);

    /**
     * This method will say if this view is showing the loading state
     *
     * @return true if the view is showing the loading state, false otherwise
     */
    boolean isLoading();

    /**
     * This method will hide the loading state rendered
     */
    void hideLoading();

    /**
     * Hides the badges shown
     *
     * @param badges the list of badges to hide
     */
    void hideBadges(List<Integer> badges);

    /**
     * This method will say if this view is showing the empty state
     *
     * @return true if the view is showing the empty state, false otherwise
     */
    boolean isEmpty();

    /**
     * This method will say if this view is showing the error state
     *
     * @return true if the view is showing the error state, false otherwise
     */
    boolean isError();

    /**
     * This method will say if this view is showing the network error state
     *
     * @return true if the view is showing the network error state, false otherwise
     */
    boolean isNetworkError();

    /**
     * Get representation of the current state
     *
     * @return String representation of the current state
     */
    String getCurrentState();

    /**
     * Show the default view
     */
    void showContent();
}
