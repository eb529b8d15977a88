/*
 * Draws a horizontal progress bar, then draws a string the caller sets over its centre in
 * anti-aliased black 12sp text. setText stores the string and requests a redraw.
 */
package com.quateza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal ProgressBar with a text (such as "42%") drawn in its middle.
 */
public class CustomProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute as the default style gives the bar its horizontal
        // look even when it is inflated from XML with no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This centres the text vertically. Ascent is negative, so (descent + ascent) / 2 is the
        // middle of the text measured from its baseline. For example, height 40, ascent -30 and
        // descent 8 give a baseline of 20 + 11 = 31.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
