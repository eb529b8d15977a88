/*
 * Draws a circular progress indicator: a filled centre circle and, once progress is above zero, a
 * ring arc that starts at the top and sweeps clockwise in proportion to progress out of 100, with
 * the percentage text centred inside. Radius, ring width and both colours come from styled
 * attributes read in the constructor. The paints are built from those values afterwards, so the
 * attributes must be read first. setProgress stores the value and posts a redraw, so it can be
 * called from any thread.
 */
package com.quateza.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quateza.dsmobleps.R;

public class TasksCompletedView extends View {
    /*画实心圆的画笔*/
    private Paint circlePaint;
    /*画圆环的画笔*/
    private Paint ringPaint;
    /*画字的画笔*/
    private Paint textPaint;
    /*圆形颜色*/
    private int circleColor;
    /*圆环颜色*/
    private int ringColor;
    /*半径*/
    private float radius;
    /*圆环半径*/
    private float ringRadius;
    /*圆环宽度*/
    private float strokeWidth;

    /*圆心x坐标*/
    private int centerX;
    /*圆心y坐标*/
    private int centerY;

    private float textWidth;

    private float textHeight;
    /*总进度*/
    private int totalProgress = 100;

    /*当前进度*/
    private int progress;


    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * 初始化自定义属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TasksCompletedView, 0, 0);
        // Attributes are read by their index in the styleable array, with defaults of an 80-pixel
        // radius, a 10-pixel ring width, a transparent circle and a white ring.
        radius = typedArray.getDimension(1,80);
        strokeWidth = typedArray.getDimension(3,10);
        circleColor = typedArray.getColor(0,
                Color.parseColor("#00000000"));

        ringColor = typedArray.getColor(2,
                Color.parseColor("#ffffff"));

        // The ring's centre line sits half a stroke outside the circle, so the stroke's inner edge
        // meets the circle's edge; a radius of 80 and a stroke of 10 give 85.
        ringRadius = radius + strokeWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on every draw, so it follows size changes.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        /*画圆*/
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (progress>0) {
            /*画进度圆弧*/
            RectF oval = new RectF();
            oval.left = (centerX - ringRadius);
            oval.top = (centerY - ringRadius);
            // The arc is bounded by a square with sides of 2 times ringRadius around the centre.
            oval.right = ringRadius * 2 + (centerX - ringRadius);
            oval.bottom = ringRadius * 2 + (centerY - ringRadius);
            // The sweep is progress/totalProgress of 360 degrees, starting from -90 at twelve
            // o'clock; a progress of 25 sweeps 90 degrees, and 100 or more draws the full ring.
            canvas.drawArc(oval, -90, ((float) progress / totalProgress) * 360, false, ringPaint);
            //绘制字
            String text = "分析中" + String.valueOf(progress) + "%";
            /*绘制对应的字*/
            textWidth = textPaint.measureText(text, 0, text.length());
            // The text moves left by half its measured width to centre it horizontally and down by
            // a quarter of the line height to sit near the vertical centre.
            canvas.drawText(text, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
        }
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();

    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        /*实心圆*/
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        /*圆环*/
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        /*初始化字体画笔*/
        textPaint = new Paint();
        // 开启抗锯齿
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.smalltextSize));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The full line height from ascent to descent, rounded up, which onDraw uses to place the
        // text vertically.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }



}
