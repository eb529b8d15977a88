/*
 * Draws a square circular progress gauge that spans 270 degrees, starting at 135 degrees (lower
 * left) and running clockwise. onMeasure sizes the view from its height and builds both sweep
 * gradients, so onDraw depends on a measure pass having run first. The setters store the sweep
 * angle and the two text lines without invalidating. onDraw calls invalidate on every frame, so
 * new values show on the next frame. From API 21 it draws the gauge as arcs; on older versions it
 * falls back to full circles and a dot.
 */
package com.quateza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.quateza.dsmobleps.R;

public class ProgressCirleView extends View {
    private Paint arcPaint = new Paint();//进度
    private Paint dotPaint;//起始点外圆
    private Paint percentPaint, messagePaint;//进度百分比字体，提示信息字相同

    private Paint dashPaint;//刻度画笔
    private Paint gradientPaint;//刻度渐变画笔
    private float center;//圆心
    private float radius;//半径
    private int inset;//内部的位置
    private float offsetX;//刻度的位移边界
    private float offsetY;
    private Path path;
    private Matrix matrix;

    private SweepGradient progressGradient; //定义渲染器
    private SweepGradient trackGradient; //定义渲染器
    private float secondDegree = 0.0f;//当前进度角度
    private Canvas canvas;
    private String progressPer = "0%";
    private String progressMsg = "任务进度";

    public ProgressCirleView(Context context) {
        this(context, null);
    }

    public ProgressCirleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCirleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setColor(Color.parseColor("#f46c64"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2f);
        arcPaint.setAntiAlias(true);

        percentPaint = new Paint();
        percentPaint.setColor(Color.parseColor("#ffffff"));
        percentPaint.setTextAlign(Paint.Align.CENTER);
        percentPaint.setStrokeWidth(3);
        percentPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.textSize_alert_title));

        messagePaint = new Paint();
        messagePaint.setColor(Color.parseColor("#ffffff"));
        messagePaint.setTextAlign(Paint.Align.CENTER);
        messagePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.textSize));
        matrix = new Matrix();
        path = new Path();

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        dotPaint = new Paint();
        dotPaint.setColor(Color.parseColor("#3e4454"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // Rotating by secondDegree - 225 lines the gradient's end (360°) up with the arc's end at
        // 135 + secondDegree. For example, with secondDegree 90 the darkest red lands at 225°, the
        // leading edge of a 135→225 arc.
        matrix.setRotate(secondDegree - 225.0f, center, center);
        progressGradient.setLocalMatrix(matrix);
        arcPaint.setShader(progressGradient);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        matrix.setRotate(secondDegree - 225.0f, center, center);
        progressGradient.setLocalMatrix(matrix);
        dashPaint.setShader(progressGradient);
        dashPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.width8dp));
        // The track uses the same matrix as the progress gradient.
        trackGradient.setLocalMatrix(matrix);
        gradientPaint.setShader(trackGradient);
        gradientPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.width8dp));
        // s is the inward offset of the two dashed rings from the outer progress arc.
        int s = getContext().getResources().getDimensionPixelSize(R.dimen.textSize_actionsheet_msg);
        if (Build.VERSION.SDK_INT >= 21) {
            // The left/top/right/bottom drawArc overload only exists from API 21, which is why the
            // branch is needed. The oval is the square view shrunk by inset on each side.
            canvas.drawArc(inset, inset, height - inset, height - inset, 135, secondDegree, false, arcPaint);
            // k is the part of the 270-degree gauge not yet covered. For secondDegree 90, the
            // track starts at 225° and sweeps 180°.
            float k = 270.0f - secondDegree;
            canvas.drawArc(inset + s, inset + s, height - s - inset, height - s - inset, 135f + secondDegree, k, false, gradientPaint);
            canvas.drawArc(inset + s, inset + s, height - s - inset, height - s - inset, 135, secondDegree, false, dashPaint);
        } else {
            // On older APIs the full circles stand in for the arcs. The dot's center is placed √2
            // × dashSize below the view center.
            float dashSize = radius - getContext().getResources().getDimensionPixelSize(R.dimen.widthdp1);
            float triangle_size = 1.4142f * dashSize;
            canvas.drawCircle(center, center, s + dashSize, arcPaint);
            canvas.drawCircle(center, center, dashSize, dashPaint);
            canvas.drawCircle(center, center + triangle_size, dashSize, dotPaint);
        }
        canvas.restore();
        // Requesting a redraw from inside onDraw keeps the view redrawing continuously, which is
        // how setter changes get shown.
        invalidate();
        canvas.drawText(progressPer, center, center - getContext().getResources().getDimensionPixelSize(R.dimen.width8dp), percentPaint);
        canvas.drawText(progressMsg, center, center + getContext().getResources().getDimensionPixelSize(R.dimen.marginBottom_alert_msg), messagePaint);
    }
    /**
     * The view's side length in pixels, set in onMeasure and used as the arc ovals' outer bound.
     */
    int height;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division happens before the float conversion, so a height of 301 gives a center
        // and radius of 150.
        center = height / 2;
        radius = height / 2;
        // The inset is 20 raw pixels and is not scaled for screen density.
        inset = 20;
        // The color stops start at 0.5, so the first color is held over the first half of the
        // sweep and the red shades fill the second half.
        progressGradient = new SweepGradient(center, center, new int[]{Color.parseColor("#fb8f88"), Color.parseColor("#ff6474"), Color.parseColor("#f71d2e")}, new float[]{0.5f, 0.75f, 1.0f});
        // With null positions, the two translucent white colors are spread evenly around the
        // sweep.
        trackGradient = new SweepGradient(center, center, new int[]{Color.parseColor("#88ffffff"), Color.parseColor("#88ffffff")}, null);
        // The measured width is ignored, so the view is always square at the measured height.
        setMeasuredDimension(height, height);
    }

    public void setProgressMsg(String progressMsg) {
        this.progressMsg = progressMsg;
    }

    public void setProgressPer(String progressPer) {
        this.progressPer = progressPer;
    }

    /**
     * The value is a sweep in degrees measured from the 135° start, against the gauge's 270-degree
     * span.
     */
    public void setmSecondDegree(float mSecondDegree) {
        this.secondDegree = mSecondDegree;
    }
}
