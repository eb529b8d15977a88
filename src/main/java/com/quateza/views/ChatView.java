/*
 * Floating button that adds itself to the window manager as a non-focusable application window and
 * starts hidden. It is viewSize square, anchored bottom-right with a bottomMargin offset. Every
 * touch is consumed here. A press that moves 10px or less on both axes counts as a click and calls
 * the ActionListener. A move of more than a third of viewSize starts dragging, which repositions
 * the window on each move and docks it to a side edge on release. show and hide only change
 * visibility, while dismiss also removes the window.
 */
package com.quateza.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.ActionListener;
import com.quateza.utils.DensityUtils2;

public class ChatView extends RelativeLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView imageView;

    private static final int DOCK_RIGHT = 0;
    private static final int DOCK_LEFT = 1;
    private static final int DOCK_TOP = 3;
    private static final int DOCK_BOTTOM = 4;


    private float rawX;
    private float rawY;

    private float touchY;
    private float touchX;

    private float lastRawX;
    private float lastRawY;

    private float downRawX;
    private float downRawY;

    private int screenWidth;
    private int screenHeight;
    private int viewSize;
    private int bottomMargin = 200;
    private boolean dragging;

    /**
     * Requires an Activity for getWindowManager. The view is added to the window manager here, so
     * each instance holds a window until dismiss is called.
     */
    public ChatView(Activity context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.view_chat, this);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕的宽高
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        viewSize = DensityUtils2.dp2px(getContext(), 70);
        //定义的WindowManager窗口管理的  布局宽高
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();


        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;   // 支持透明
        // With BOTTOM|RIGHT gravity, x and y count from the right and bottom screen edges, which
        // all later position math relies on.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = viewSize;
        layoutParams.height = viewSize;
        layoutParams.x = 0;
        //60dp
        bottomMargin = DensityUtils2.dp2px(context, 60);
        layoutParams.y = bottomMargin;

        windowManager.addView(this, layoutParams);
        hide();
    }


    private void dockToNearestEdge() {
        int midPos = screenWidth / 2;
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        // Compares the view's centre with the screen centre. On the left half DOCK_RIGHT is used,
        // and because of the right gravity it moves the view to the left edge.
        if (pos[0] < midPos - (getWidth() / 2)) {
            dockToEdge(DOCK_RIGHT);
        } else {
            dockToEdge(DOCK_LEFT);
        }
    }


    private void updatePosition() {
        // Turns the raw finger position into an offset from the right edge. Example: screenWidth
        // 1080 and rawX 300 give x 780, so the view's right side is at screen x 300. y also adds
        // the press offset touchY and a screenHeight/25 term, and subtracts bottomMargin.
        layoutParams.x = (int) (screenWidth - rawX);
        layoutParams.y = (int) (screenHeight - rawY + touchY + screenHeight / 25 - bottomMargin);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void dismiss() {
        hide();
        // Removes the window synchronously; the view is no longer attached afterwards.
        windowManager.removeViewImmediate(this);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        // Returns early when the view is already shown.
        if (isShown()) return;
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取x,y的偏移量
                touchX = event.getX();
                touchY = event.getY();

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                // The 10px threshold from the press point separates a drag from a click. A move
                // over 10px that never started dragging is neither a click nor docked.
                if (Math.abs(lastRawX - downRawX) > 10 || Math.abs(lastRawY - downRawY) > 10) {
                    if (dragging) {
                        dockToNearestEdge();
                    }
                    dragging = false;
                    touchY = 0;
                    touchX = 0;
                } else {
                    if (null != clickListener)
                        clickListener.onAction();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updatePosition();
                } else {
                    // Dragging starts once the finger is more than a third of viewSize from where
                    // it pressed inside the view, e.g. more than 70px when viewSize is 210px.
                    if (Math.abs(touchX - event.getX()) > viewSize / 3 || Math.abs(touchY - event.getY()) > viewSize / 3) {
                        updatePosition();
                    } else {
                        // 移动距离不足时不视为拖动
                        return true;
                    }
                }

                // Once set, every later move repositions the view until release.
                dragging = true;
                break;
        }

        // Consuming every event keeps the whole gesture in this handler.
        return true;
    }


    public void setImage(String imgUrl) {
        ImageLoader.getInstance().displayImage(imgUrl, imageView);
    }

    private ActionListener clickListener;

    public void setOnFloatClickListener(ActionListener listener) {
        clickListener = listener;
    }

    private void dockToEdge(int direction) {
        switch (direction) {
            case DOCK_LEFT:
                layoutParams.x = 0;
                break;
            case DOCK_RIGHT:
                // With right gravity, x = screenWidth - viewSize puts the view against the left
                // edge, and DOCK_LEFT's x = 0 puts it against the right edge.
                layoutParams.x = screenWidth - viewSize;
                break;
            case DOCK_BOTTOM:
                layoutParams.y = screenHeight - viewSize;
                break;
            case DOCK_TOP:
                layoutParams.y = 0;
                break;
        }
        // Only x or y changes here, so the other keeps its value from the last drag.
        windowManager.updateViewLayout(this, layoutParams);
    }
}
