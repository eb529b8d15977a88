/*
 * Shows a number that counts up to a target value over a set duration, either as a whole number or
 * as a two-decimal figure. A caller first sets the target with setProgress (decimal) or setOffset
 * (whole), which also derive the starting value and the mode, and then calls start. A
 * ValueAnimator rewrites the text on each frame; on the last frame it marks the view idle and
 * notifies the end listener. The state field stops a second start from launching an overlapping
 * animation while one is running.
 */
package com.quateza.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView implements AnimationController {
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    /**
     * Start and end values of the count; setProgress or setOffset sets both together before start.
     */
    private float to, from;
    private int state = STATE_IDLE;
    private long duration = 1500;
    private int animationMode = 2;// 1 整数动画；2 小数动画；
    private AnimationController.OnEndListener endListener = null;
    private int textColor = Color.parseColor("#108EE9");
    private int textSize = 26;
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    public RiseNumberTextView(Context context) {
        super(context);
    }

    /**
     * Always reports focus, whatever the view's real focus state.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // decimalFormat is also set at its declaration, and animateFloat relies on it. "##0.00" always shows
        // two decimals, e.g. 12.5 becomes "12.50" and 0.5 becomes "0.50".
        decimalFormat = new DecimalFormat("##0.00");
    }

    /**
     * Only this constructor applies the default colour and size; TextView.setTextSize(float) reads
     * 26 as scaled pixels.
     */
    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(textColor);
        setTextSize(textSize);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setDuration(long d) {
        this.duration = d;
    }

    public void setTextcolor(int color) {
        textColor = color;
        setTextColor(textColor);
    }

    public void setTextsize(int size) {
        textSize = size;
        setTextSize(textSize);
    }

    @Override
    public void setOnEndListener(OnEndListener listener) {
        endListener = listener;
    }

    @Override
    public void setProgress(float value) {
        this.to = value;
        animationMode = 2;
        // Large targets start one power of ten below the target, based on digit count, e.g.
        // 12345.6 has 5 digits, so from = 12345.6 - 10000 = 2345.6; targets up to 1000 start at
        // half, e.g. 40 starts at 20.
        if (value > 1000) from = value - (float) Math.pow(10, digitCount((int) value) - 1);
        else from = value / 2;
    }

    @Override
    public void setOffset(int value) {
        this.to = value;
        animationMode = 1;
        // Here the step is one power of ten smaller, e.g. 12345 gives from = 12345 - 1000 = 11345;
        // for 1000 or less, value / 2 is integer division, so 7 starts at 3.
        if (value > 1000) from = value - (float) Math.pow(10, digitCount(value) - 2);
        else from = value / 2;
    }

    @Override
    public void start() {
        // A call while running is ignored; the mode chosen by the last setter decides which
        // animator runs.
        if (!isRunning()) {
            state = STATE_RUNNING;
            if (animationMode == 1) {
                animateInt();
            } else {
                animateFloat();
            }
        }
    }

    private void animateInt() {
        ValueAnimator mAnimator = ValueAnimator.ofInt((int) from, (int) to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator ValueAnimator) {
                RiseNumberTextView.this.setText(ValueAnimator.getAnimatedValue().toString());

                // The state reset and the listener are meant to happen on the final frame, when
                // the fraction reaches 1.
                if (ValueAnimator.getAnimatedFraction() >= 1) {
                    state = STATE_IDLE;
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }
        });
        mAnimator.start();
    }

    private void animateFloat() {
        ValueAnimator mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator ValueAnimator) {
                // The boxed animated value is parsed back into a float and formatted, so every
                // frame shows two decimals.
                RiseNumberTextView.this.setText(decimalFormat.format(Float.parseFloat(ValueAnimator.getAnimatedValue().toString())));

                if (ValueAnimator.getAnimatedFraction() >= 1) {
                    state = STATE_IDLE;
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }
        });
        mAnimator.start();
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    /**
     * Largest value with 1 to 10 digits; the final Integer.MAX_VALUE entry guarantees that any int
     * matches, so the loop below always returns.
     */
    final static int[] DIGIT_LIMITS = {9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999,
            Integer.MAX_VALUE};

    @SuppressWarnings("SameParameterValue")
    static int digitCount(int digit) {
        for (int i = 0; ; i++) {
            if (digit <= DIGIT_LIMITS[i]) {
                return i + 1;
            }
        }
    }

}
