/*
 * Draws its image clipped to a rectangle whose corners are rounded with a 5 dp radius. onLayout
 * caches the view size, and onDraw builds the outline from that cached size before ImageView
 * paints inside the clip.
 */
package com.quateza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quateza.utils.DensityUtils2;

/**
 * 圆角图片
 */
@SuppressWarnings("unused")
public class RoundImageView extends ImageView {
    /**
     * Size cached at layout; until the first layout pass both are zero, so no clipping happens.
     */
    float width, height;

    public RoundImageView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int round = DensityUtils2.dpToPx(getContext(), 5);//圆角的大小
        // Clipping happens only when both sides exceed the radius. Each quadTo uses the real
        // corner as its control point, so each corner is a quadratic bend rather than a circular
        // arc.
        if (width > round && height > round) {
            Path path = new Path();
            path.moveTo(round, 0);
            path.lineTo(width - round, 0);
            path.quadTo(width, 0, width, round);//绘制圆角
            path.lineTo(width, height - round);
            path.quadTo(width, height, width - round, height);//绘制圆角
            path.lineTo(round, height);
            path.quadTo(0, height, 0, height - round);//绘制圆角
            path.lineTo(0, round);
            path.quadTo(0, 0, round, 0);//绘制圆角
            // Clipping before super.onDraw makes the image itself follow the outline.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // API 18 以下关闭硬件加速
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
