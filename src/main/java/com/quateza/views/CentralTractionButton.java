/*
 * RadioButton drawn as two stacked bitmaps, a base image and a thumb, centred in the view. While
 * pressed they can be dragged a short way around the centre, and they snap back on release.
 * Resource IDs come from the ctattrs styleable. onMeasure stores the measured size, onLayout
 * derives the pivot from it, and initLayout then sizes the destination rects and loads the images
 * for the current checked state. An internal OnCheckedChangeListener on the superclass swaps the
 * images, plays a scale animation when checked, and forwards to the caller's listener.
 */
package com.quateza.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quateza.dsmobleps.R;

class CentralTractionButton extends RadioButton {

    private int offImageId = 0;
    private int offThumbId = 0;
    private int onThumbId = 0;
    private int onImageId = 0;
    private float dimension = 0f;
    private String text = "";
    private Paint paint = null;
    private float step = 0f;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private float width = 0f;
    private float height = 0f;
    private float centerX = 0f;
    private float centerY = 0f;
    private float pivotX = 0f;
    private float pivotY = 0f;

    /**
     * Half of the larger view dimension; thumbRadius is half of that. Example: a 200x100 view
     * gives radius 100, thumbRadius 50, and rects from (50,0) to (150,100) around pivot (100,50).
     */
    float radius = 0f;
    float thumbRadius = 0f;


    /**
     * Each source rect covers the whole bitmap, and each destination rect is where that bitmap is
     * scaled to. Pair 1 is the base image and pair 2 is the thumb.
     */
    Rect sourceRect1 = null;
    Rect destRect1 = null;

    Rect sourceRect2 = null;
    Rect destRect2 = null;

    BitmapDrawable image1 = null;
    BitmapDrawable image2 = null;

    /**
     * Caller's listener; the view's own listener stays on the superclass and forwards to this one.
     */
    private OnCheckedChangeListener checkedListener = null;

    public CentralTractionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The indices are positions in ctattrs: 0 off image, 1 off thumb, 2 on image, 3 on thumb,
        // 4 text, 5 dimension.
        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ctattrs);

        this.text = localTypedArray.getString(4);
        this.dimension = localTypedArray.getDimension(5, 1f);

        this.offImageId = localTypedArray.getResourceId(0, 0);
        this.offThumbId = localTypedArray.getResourceId(1, 0);
        this.onThumbId = localTypedArray.getResourceId(3, 0);
        this.onImageId = localTypedArray.getResourceId(2, 0);
        localTypedArray.recycle();

        // Runs before measurement, so width, height and pivot are still 0 and the rects are empty
        // until onLayout calls initLayout again. Each image attribute must name a bitmap resource,
        // because initLayout casts the drawables to BitmapDrawable.
        initLayout();
    }

    public CentralTractionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ctattrs);

        this.text = localTypedArray.getString(4);
        this.dimension = localTypedArray.getDimension(5, 1f);

        this.offImageId = localTypedArray.getResourceId(0, 0);
        this.offThumbId = localTypedArray.getResourceId(1, 0);
        this.onThumbId = localTypedArray.getResourceId(3, 0);
        this.onImageId = localTypedArray.getResourceId(2, 0);
        localTypedArray.recycle();

        initLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a 2px black outline around the view, then the base image, then the thumb on top,
        // each scaled into its destination rect.
        super.onDraw(canvas);

        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getContext().getResources().getColor(android.R.color.black));

        canvas.drawRect(0, 0, width, height, strokePaint);

        canvas.drawBitmap(image1.getBitmap(), sourceRect1, destRect1, paint);
        canvas.drawBitmap(image2.getBitmap(), sourceRect2, destRect2, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Sizes come from the measured dimensions captured in onMeasure, not from getWidth() and
        // getHeight().
        this.width = measuredWidth;
        this.height = measuredHeight;
        this.step = width / 6f;

        this.centerY = (getBottom() + getTop()) / 2;
        this.centerX = (getRight() + getLeft()) / 2;

        // The pivot is in the view's own coordinates, which match the getX and getY touch
        // positions. centerX and centerY are in the parent's coordinates instead.
        this.pivotX = width / 2;
        this.pivotY = height / 2;

        // Rebuilds the rects and drawables for the new size. This also re-registers the internal
        // checked listener, replacing the previous internal one.
        initLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // preX and preY keep the unclamped touch position while x and y may be clamped below.
        float x = event.getX(), y = event.getY(), preX = event.getX(), preY = event.getY(), u_x = 0, u_y = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The base image may move at most thumbRadius/4 from the pivot and the thumb at
                // most thumbRadius/2. Example: with thumbRadius 50 and a touch 40px right of the
                // pivot, the base centre goes 12.5px right and the thumb 25px right.
                float distance = distance(x, y, pivotX, pivotY), quarter = thumbRadius / 4f, half = thumbRadius / 2f;
                if (distance > quarter) {
                    // 超出范围时把两张图限制在圆周上
                    float distance1 = distance(pivotX, pivotY, x, y);
                    float yb = (pivotY - y) / distance1 * quarter;
                    y = pivotY - yb;
                    float distance2 = distance(pivotX, pivotY, preX, preY);
                    u_x = pivotX + ((preX - pivotX) / distance2) * half;
                    u_y = pivotY - ((pivotY - preY) / distance2) * half;
                    x = pivotX + ((x - pivotX) / distance1) * quarter;
                } else {
                    // Within the limit the base follows the finger and the thumb moves twice as
                    // far, so it also stays within half of thumbRadius.
                    u_x = pivotX + 2 * (preX - pivotX);
                    u_y = pivotY + 2 * (preY - pivotY);
                    if (distance(x, y, pivotX, pivotY) > quarter) {
                        return super.onTouchEvent(event);
                    }
                }
                // Both rects are rebuilt around the new centres at the same size initLayout uses.
                destRect1 = new Rect((int) (x - thumbRadius), (int) (y - thumbRadius), (int) (x + thumbRadius), (int) (y + thumbRadius));
                destRect2 = new Rect((int) (u_x - thumbRadius), (int) (u_y - thumbRadius), (int) (u_x + thumbRadius), (int) (u_y + thumbRadius));
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // On release both images return to the pivot.
                destRect1 = new Rect((int) (pivotX - thumbRadius), (int) (pivotY - thumbRadius),
                        (int) (pivotX + thumbRadius), (int) (pivotY + thumbRadius));
                destRect2 = new Rect((int) (pivotX - thumbRadius), (int) (pivotY - thumbRadius),
                        (int) (pivotX + thumbRadius), (int) (pivotY + thumbRadius));
                postInvalidate();
                break;
            default:
                break;
        }
        // Every action still goes to RadioButton, so normal click and check handling happens on
        // release.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Does not call super, so the internal listener stays registered and calls this one after
        // updating the images.
        this.checkedListener = listener;
    }

    private void initLayout() {

        initPaint();
        if (height > width) {
            this.radius = height / 2f;
        } else {
            this.radius = width / 2f;
        }

        this.thumbRadius = radius / 2f;

        this.destRect1 = new Rect((int) (pivotX - this.thumbRadius), (int) (pivotY - this.thumbRadius),
                (int) (pivotX + this.thumbRadius), (int) (pivotY + this.thumbRadius));

        this.destRect2 = new Rect((int) (pivotX - this.thumbRadius), (int) (pivotY - this.thumbRadius),
                (int) (pivotX + this.thumbRadius), (int) (pivotY + this.thumbRadius));

        // Images follow the current checked state, so the matching pair shows after each layout
        // pass.
        this.image1 = (BitmapDrawable) this.getContext().getResources().getDrawable(isChecked() ? onImageId : offImageId);
        this.sourceRect1 = new Rect(0, 0, image1.getIntrinsicWidth(), image1.getIntrinsicHeight());

        this.image2 = (BitmapDrawable) this.getContext().getResources().getDrawable(isChecked() ? onThumbId : offThumbId);
        this.sourceRect2 = new Rect(0, 0, image2.getIntrinsicWidth(), image2.getIntrinsicHeight());

        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    image1 = (BitmapDrawable) getContext().getResources().getDrawable(onImageId);
                    image2 = (BitmapDrawable) getContext().getResources().getDrawable(onThumbId);
                    // On check the whole view scales from 10% to full size over 500 ms with a
                    // slight overshoot; unchecking only swaps the images.
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                            CentralTractionButton.this, PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1.0f));
                    animator.setDuration(500);
                    animator.setInterpolator(new OvershootInterpolator(1.2f));
                    animator.start();
                    postInvalidate();
                } else {
                    image1 = (BitmapDrawable) getContext().getResources().getDrawable(offImageId);
                    image2 = (BitmapDrawable) getContext().getResources().getDrawable(offThumbId);
                    postInvalidate();
                }
                // The caller's listener runs after the images have been swapped and any animation
                // has started.
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });


    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public float distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance between the two points.
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

}
