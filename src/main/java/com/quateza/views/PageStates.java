/*
 * Switches a ViewGroup between its own content and one generated state view. show() first restores
 * the content, then hides every visible child and adds a frame that centres the new view.
 * showContent removes that frame and makes visible again only the children it hid. The badge row
 * exists only while a status view is up. The badge set persists between calls until the next
 * showStatus replaces it.
 */
package com.quateza.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The PageStateView states of ProgressLinearLayout and ProgressRelativeLayout. Any state other than
 * the content hides the layout's own children and shows one state view in their place: a spinner
 * while loading, or an image, messages, an optional button and badges for a status. Status values
 * are STATUS_EMPTY, STATUS_ERROR and STATUS_NETWORK_ERROR; badges are drawable resource ids.
 */
class PageStates {

    static final int STATUS_EMPTY = 1;
    static final int STATUS_ERROR = 2;
    static final int STATUS_NETWORK_ERROR = 3;

    static final String CONTENT = "CONTENT";
    static final String LOADING = "LOADING";
    static final String EMPTY = "EMPTY";
    static final String ERROR = "ERROR";
    static final String NETWORK_ERROR = "NETWORK_ERROR";

    private final ViewGroup layout;
    /**
     * Holds only the children this class set to GONE. Children that were already GONE or INVISIBLE
     * therefore keep that visibility after showContent.
     */
    private final List<View> hiddenChildren = new ArrayList<>();
    /**
     * This is a linked set: duplicate ids are dropped and badges draw in the order they were first
     * added.
     */
    private final Set<Integer> badges = new LinkedHashSet<>();
    private View stateView;
    private LinearLayout badgeRow;
    private String state = CONTENT;

    PageStates(ViewGroup layout) {
        this.layout = layout;
    }

    String getState() {
        return state;
    }

    /**
     * When there is no state view and nothing is hidden, this only sets the state back to CONTENT.
     */
    void showContent() {
        if (stateView != null) {
            layout.removeView(stateView);
            stateView = null;
            badgeRow = null;
        }
        for (View child : hiddenChildren) {
            child.setVisibility(View.VISIBLE);
        }
        hiddenChildren.clear();
        state = CONTENT;
    }

    void showLoading() {
        show(LOADING, new ProgressBar(layout.getContext()));
    }

    void hideLoading() {
        // Empty, error and network-error views stay in place; only a loading spinner is removed.
        if (LOADING.equals(state)) {
            showContent();
        }
    }

    /**
     * image is a URL or a Drawable; msg2, buttonText and newBadges may be null.
     */
    void showStatus(int status, Object image, String msg1, String msg2, String buttonText,
                    View.OnClickListener onClickListener, List<Integer> newBadges) {
        Context context = layout.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        box.addView(imageView);
        if (image instanceof Drawable) {
            imageView.setImageDrawable((Drawable) image);
        } else if (image != null) {
            // Any image that is not a Drawable is cast to String and loaded into the view by URL
            // through ImageLoader.
            ImageLoader.getInstance().displayImage((String) image, imageView);
        }
        for (String msg : new String[]{msg1, msg2}) {
            if (msg != null) {
                TextView textView = new TextView(context);
                textView.setText(msg);
                box.addView(textView);
            }
        }
        if (buttonText != null) {
            Button button = new Button(context);
            button.setText(buttonText);
            button.setOnClickListener(onClickListener);
            box.addView(button);
        }
        LinearLayout row = new LinearLayout(context);
        box.addView(row);
        // Status 1 maps to EMPTY and 3 maps to NETWORK_ERROR. Any other value, such as 2 or 0,
        // maps to ERROR.
        show(status == STATUS_EMPTY ? EMPTY : status == STATUS_NETWORK_ERROR ? NETWORK_ERROR : ERROR, box);
        // This is assigned after show() because show() calls showContent, which clears badgeRow.
        badgeRow = row;
        badges.clear();
        if (newBadges != null) {
            badges.addAll(newBadges);
        }
        showBadgeRow();
    }

    void showBadges(List<Integer> newBadges) {
        // When no status view is up, the ids are still stored but nothing draws, and the next
        // showStatus clears them.
        badges.addAll(newBadges);
        showBadgeRow();
    }

    void hideBadges(List<Integer> oldBadges) {
        badges.removeAll(oldBadges);
        showBadgeRow();
    }

    private void showBadgeRow() {
        if (badgeRow == null) {
            return;
        }
        // The whole row is rebuilt from the set each time, so repeated calls never duplicate
        // icons.
        badgeRow.removeAllViews();
        for (int badge : badges) {
            ImageView badgeView = new ImageView(layout.getContext());
            badgeView.setImageResource(badge);
            badgeRow.addView(badgeView);
        }
    }

    private void show(String newState, View view) {
        showContent();
        // This runs after showContent, so the children hidden by the previous state are visible
        // again and are recorded afresh.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
                hiddenChildren.add(child);
            }
        }
        FrameLayout frame = new FrameLayout(layout.getContext());
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        stateView = frame;
        // MATCH_PARENT lets the frame take the space of the hidden children, and the view inside
        // it sits in the middle.
        layout.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        state = newState;
    }
}
