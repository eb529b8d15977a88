/*
 * Collects popup settings in a builder that writes straight into this object; build then makes the
 * PopupWindow and wires its dismiss listener. Showing with background dark enabled sets the
 * activity window's alpha to mBgDarkAlpha. Every dismissal of the PopupWindow restores it to 1
 * before the caller's listener runs. create must run before any show, and running it again
 * replaces the PopupWindow.
 */
package com.quateza.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow built by PopupWindowBuilder. With the background dark enabled, the activity's
 * window is dimmed to bgDarkAlpha while the popup shows. Callers use both the readable names and
 * the short ones: a() is dismiss, b(...) is showAtLocation, and in the builder a(int, int) is
 * size, a(View) setView, a(boolean) enableBackgroundDark, a(float) setBgDarkAlpha,
 * a(OnDismissListener) setOnDismissListener and a() create.
 */
public class CustomPopWindow {

    private final Context mContext;
    /**
     * WRAP_CONTENT for both sides unless size is called, so the popup takes its content's size.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View mContentView;
    /**
     * -1 means no style was set, and the PopupWindow keeps its own animation.
     */
    private int mAnimationStyle = -1;
    /**
     * Focusable by default, so the popup receives key events such as the back key.
     */
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private boolean mBackgroundDark;
    /**
     * Used only when mBackgroundDark is true. An alpha of 1 would leave the activity unchanged.
     */
    private float mBgDarkAlpha = 0.7f;
    private PopupWindow.OnDismissListener mOnDismissListener;
    /**
     * Null until build runs; the show methods need create to have run first.
     */
    private PopupWindow mPopupWindow;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    private CustomPopWindow build() {
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        // A background lets a touch outside or the back key dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Full opacity is restored first, so the caller's listener already sees the
                // activity undimmed.
                setBackgroundAlpha(1f);
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        return this;
    }

    private void setBackgroundAlpha(float alpha) {
        // Only an Activity context has a window to change; with any other context the dark setting
        // does nothing.
        if (mBackgroundDark && mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        // Only the activity's window is faded here. The popup is a separate window and keeps full
        // opacity.
        setBackgroundAlpha(mBgDarkAlpha);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public CustomPopWindow b(View parent, int gravity, int x, int y) {
        return showAtLocation(parent, gravity, x, y);
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        // Offsets 0, 0 put the popup's top-left corner at the anchor's bottom-left corner.
        return showAsDropDown(anchor, 0, 0);
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        setBackgroundAlpha(mBgDarkAlpha);
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dismiss() {
        // Before create nothing exists to close, and the call does nothing.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void a() {
        dismiss();
    }

    /**
     * Size, view, animation, focus and outside-touch settings made after create do not reach the
     * PopupWindow already built. Background dark, its alpha and the dismiss listener are read at
     * show and dismiss time, so changes to them still apply.
     */
    public static class PopupWindowBuilder {

        private final CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setSize(int width, int height) {
            return size(width, height);
        }

        public PopupWindowBuilder a(int width, int height) {
            return size(width, height);
        }

        public PopupWindowBuilder setView(View contentView) {
            mCustomPopWindow.mContentView = contentView;
            return this;
        }

        public PopupWindowBuilder contentView(View contentView) {
            return setView(contentView);
        }

        public PopupWindowBuilder a(View contentView) {
            return setView(contentView);
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mCustomPopWindow.mAnimationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean backgroundDark) {
            mCustomPopWindow.mBackgroundDark = backgroundDark;
            return this;
        }

        public PopupWindowBuilder a(boolean backgroundDark) {
            return enableBackgroundDark(backgroundDark);
        }

        /**
         * The alpha the activity's window takes while the popup shows, if the background dark is
         * enabled.
         */
        public PopupWindowBuilder setBgDarkAlpha(float bgDarkAlpha) {
            mCustomPopWindow.mBgDarkAlpha = bgDarkAlpha;
            return this;
        }

        public PopupWindowBuilder a(float bgDarkAlpha) {
            return setBgDarkAlpha(bgDarkAlpha);
        }

        /**
         * Enables the background dark with this alpha.
         */
        public PopupWindowBuilder backgroundAlpha(float bgDarkAlpha) {
            // Example: backgroundAlpha(0.5f) fades the activity window to half opacity each time
            // the popup shows.
            return enableBackgroundDark(true).setBgDarkAlpha(bgDarkAlpha);
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mCustomPopWindow.mOutsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder outsideTouchable(boolean outsideTouchable) {
            return setOutsideTouchable(outsideTouchable);
        }

        public PopupWindowBuilder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            mCustomPopWindow.mOnDismissListener = onDismissListener;
            return this;
        }

        public PopupWindowBuilder a(PopupWindow.OnDismissListener onDismissListener) {
            return setOnDismissListener(onDismissListener);
        }

        public CustomPopWindow create() {
            // Every call builds a new PopupWindow into the same object, after which dismiss
            // reaches only the newest one.
            return mCustomPopWindow.build();
        }

        public CustomPopWindow a() {
            return create();
        }
    }
}
