/*
 * Draws an overlay for capturing an ID card: a card-shaped frame worked out from the given view
 * size, a darkened mask around it, corner marks (with optional full edges), a prompt text and a
 * guide image. Each onDraw recomputes the frame from viewWidth and viewHeight and stores it so
 * getFrame can return it. The canvas size only chooses between the landscape and portrait layouts
 * and bounds the mask. At its end, onDraw schedules another redraw 10 ms later, so the overlay
 * repaints continuously and picks up the edge flags set through the setters. cardType 1 selects
 * the front-side text and image, cardType 2 the back-side text, and any value other than 1 uses
 * the back-side image.
 */
package com.quateza.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;

import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it.
 *
 */
public final class ViewfinderViewCard extends View {
    /**
     * The delay before the next redraw that onDraw requests at its end.
     */
    private static final long INVALIDATE_DELAY_MS = 10L;

    private final Paint maskPaint;
    private final Paint framePaint;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    /**
     * Assigned the most recent canvas on each onDraw.
     */
    private Canvas canvas;
    private Rect frameRect;
    /**
     * Edge flags. A value of exactly 1 draws the full edge in the landscape layout, and any other
     * value leaves only the corner marks. The flags have no effect in the portrait or compact
     * layout.
     */
    private int bottomLineVisible = 0;
    private int leftLineVisible = 0;
    private int rightLineVisible = 0;
    private int topLineVisible = 0;
    /**
     * The view size used for all frame and image geometry. It is given at construction and does
     * not follow the canvas size.
     */
    int viewWidth;
    int viewHeight;
    /**
     * When true, the portrait layout is used even on a landscape canvas.
     */
    boolean compact = false;
    private int padding;
    private int cardType = 1;//1为身份证正面，2为身份证反面

    private Paint bitmapPaint;
    private TextPaint textPaint;
    private Rect srcRect, dstRect;

    /**
     * Uses the same setup as the five-argument constructor but leaves compact false. Colours are
     * looked up by resource name from the context's package at run time. getIdentifier returns 0
     * for a missing name, and getColor then throws.
     */
    public ViewfinderViewCard(Context context, int viewWidth, int viewHeight, int cardType) {
        super(context);
        this.cardType = cardType;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Initialize these once for performance rather than calling them every time in onDraw().
        maskPaint = new Paint();
        framePaint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(getResources().getIdentifier("viewfinder_mask", "color", context.getPackageName()));
        resultColor = resources.getColor(getResources().getIdentifier("result_view", "color", context.getPackageName()));
        frameColor = resources.getColor(getResources().getIdentifier("viewfinder_frame", "color", context.getPackageName()));
        laserColor = resources.getColor(getResources().getIdentifier("viewfinder_laser", "color", context.getPackageName()));
        padding = 0;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_15sp));
    }

    /**
     * Returns the frame from the latest onDraw, or null before the first draw. Each draw makes a
     * new Rect, so a reference a caller already holds is not updated.
     */
    public Rect getFrame() {
        return frameRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.canvas = canvas;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Landscape layout: the frame sits viewHeight/9 from the top and bottom and is 1.585 times
        // as wide as it is tall. For example, viewWidth 1600 and viewHeight 900 give a margin of
        // 100, a height of 700 and a width of 1109. left is (1600-1109)/2-20=225 and right is
        // 1375. After the insets the frame is left 260, top 110, right 1340, bottom 790.
        if (width > height && !compact) {
            int cornerLength = (viewHeight) / 9;
            int inWindowTop = cornerLength;
            int inWindowBottom = viewHeight - cornerLength;
            int inWindowHeight = inWindowBottom - inWindowTop;
            double inWindowWidth = inWindowHeight * 1.585;
            int inWindowLeft = (viewWidth - (int) inWindowWidth) / 2;
            inWindowLeft = inWindowLeft - 20;
            // right mirrors left before the ±35 insets, so the frame stays horizontally centred in
            // viewWidth.
            int inWindowRight = viewWidth - inWindowLeft;
            inWindowLeft += 35;
            inWindowTop += 10;
            inWindowRight -= 35;
            inWindowBottom -= 10;
            frameRect = new Rect(inWindowLeft, inWindowTop, inWindowRight, inWindowBottom);
        } else {
            // Portrait or compact layout: the same steps with a margin of viewHeight/5, so the
            // frame is three fifths of viewHeight tall before the 10 px insets. The frame fits
            // inside the view only while viewWidth is at least about 1.585 times that height.
            int cornerLength = (viewHeight) / 5;
            int inWindowTop = cornerLength;
            int inWindowBottom = viewHeight - cornerLength;
            int inWindowHeight = inWindowBottom - inWindowTop;
            double inWindowWidth = inWindowHeight * 1.585;
            int inWindowLeft = (viewWidth - (int) inWindowWidth) / 2;
            inWindowLeft = inWindowLeft - 20;
            int inWindowRight = viewWidth - inWindowLeft;
            inWindowLeft += 35;
            inWindowTop += 10;
            inWindowRight -= 35;
            inWindowBottom -= 10;
            frameRect = new Rect(inWindowLeft, inWindowTop, inWindowRight, inWindowBottom);
        }
        int left = frameRect.left;
        int top = frameRect.top;
        int right = frameRect.right;
        int bottom = frameRect.bottom;
        // Draw the exterior (i.e. outside the framing rect) darkened
        maskPaint.setColor(maskColor);
        // The masks start 48 dp from the left edge, so a strip that wide on the left stays
        // undarkened. This local padding hides the padding field.
        float padding = DensityUtils2.dip2px(getContext(), 48.0F);
        // The mask is four rectangles: above, left of, right of and below the frame. The +1
        // offsets leave the frame's right column and bottom row unmasked along with its inside.
        canvas.drawRect(padding, 0, width, frameRect.top, maskPaint);
        canvas.drawRect(padding, frameRect.top, frameRect.left, frameRect.bottom + 1, maskPaint);
        canvas.drawRect(frameRect.right + 1, frameRect.top, width, frameRect.bottom + 1,
                maskPaint);
        canvas.drawRect(padding, frameRect.bottom + 1, width, height, maskPaint);
        // Some corner strokes overshoot their corner by these 4 px, which closes the gap that an 8
        // px stroke leaves at the joint.
        int baseX = 4;
        int baseY = 4;

        if (width > height && !compact) {

            framePaint.setColor(frameColor);
            framePaint.setStrokeWidth(8);
            framePaint.setAntiAlias(true);

            // 角线长度为框顶部距离减去 40
            int linePadding = top - 40;
            canvas.drawLine(left - baseX, top, left + linePadding, top, framePaint);
            canvas.drawLine(left, top, left, top + linePadding, framePaint);

            canvas.drawLine(right, top, right - linePadding, top, framePaint);
            canvas.drawLine(right, top - baseY, right, top + linePadding, framePaint);

            canvas.drawLine(left - baseX, bottom, left + linePadding, bottom, framePaint);
            canvas.drawLine(left, bottom, left, bottom - linePadding, framePaint);

            canvas.drawLine(right, bottom, right - linePadding, bottom, framePaint);
            canvas.drawLine(right, bottom + baseY, right, bottom - linePadding, framePaint);

            // Full edges are drawn over the corner marks with the same paint.
            if (leftLineVisible == 1) {
                canvas.drawLine(left, top, left, bottom, framePaint);
            }
            if (rightLineVisible == 1) {
                canvas.drawLine(right, top, right, bottom, framePaint);
            }
            if (topLineVisible == 1) {
                canvas.drawLine(left, top, right, top, framePaint);
            }
            if (bottomLineVisible == 1) {
                canvas.drawLine(left, bottom, right, bottom, framePaint);
            }
        } else {
            // Portrait and compact layouts draw fixed 100 px corner arms, with no overshoot and no
            // edge flags.
            framePaint.setColor(frameColor);
            framePaint.setStrokeWidth(8);
            framePaint.setAntiAlias(true);
            canvas.drawLine(left, top, left + 100, top, framePaint);
            canvas.drawLine(left, top, left, top + 100, framePaint);

            canvas.drawLine(right, top, right - 100, top, framePaint);
            canvas.drawLine(right, top, right, top + 100, framePaint);

            canvas.drawLine(left, bottom, left + 100, bottom, framePaint);
            canvas.drawLine(left, bottom, left, bottom - 100, framePaint);

            canvas.drawLine(right, bottom, right - 100, bottom, framePaint);
            canvas.drawLine(right, bottom, right, bottom - 100, framePaint);
        }

        //画文字
        int top_distance = (int) (viewWidth * 0.474609375);
        int bottom_distance = (int) (top_distance * 0.05185185185185185);
        String text = "";
        if (cardType == 1) {
            text = "请将身份证正面置于长方形区域，并尝试对齐边缘(保持卡片与手机平行)";
        } else if (cardType == 2) {
            text = "请将身份证反面置于长方形区域，并尝试对齐边缘(保持卡片与手机平行)";
        }

        // The text is centred on viewWidth by measuring it with textPaint. Text wider than the
        // view starts at a negative x and is clipped. For a cardType other than 1 or 2 the text is
        // empty.
        int textWidth = (int) Layout.getDesiredWidth(text, 0, text.length(), textPaint);
        canvas.drawText(text, viewWidth / 2 - textWidth / 2, bottom_distance + DensityUtils2.dip2px(getContext(), 5.0F), textPaint);


        // Front side: the image is a square with sides of 2/5 of viewHeight. Its left edge is 30
        // dp right of the view's centre, and its top is viewHeight/5 above the vertical centre, so
        // it is placed from the view size and not from the frame. For example, viewHeight 900
        // gives a side of 360 and a top of 270.
        if (cardType == 1) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.idcard_head);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            {
                int idleft = viewWidth / 2 + DensityUtils2.dip2px(getContext(), 30.0F);
                int idtop = viewHeight / 2 - viewHeight / 5;


                srcRect = new Rect(0, 0,
                        bitmap.getWidth(),
                        bitmap.getHeight()
                );
                dstRect = new Rect(idleft,
                        idtop,
                        viewHeight * 2 / 5 + idleft, //显示的图片宽度
                        viewHeight * 2 / 5 + idtop);//显示的图片高度
                // In both branches the whole bitmap is scaled into dstRect. Drawing errors are
                // printed and ignored, so onDraw still reaches the redraw request.
                try {
                    // 设置具体绘制哪些图片
                    if (Build.VERSION.SDK_INT >= 28) {
                        canvas.drawBitmap(bitmap, null, dstRect, bitmapPaint);
                    } else {
                        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Back side: the image is a square with sides of viewHeight/4, set in from the frame's
            // left by an eighth of its width and down from its top by a sixth of its height, so it
            // moves with the frame. For the 260..1340 by 110..790 frame this gives left 395, top
            // 223 and a side of 225.
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.id_guohui);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            {
                int idleft = (right - left) / 8 + left;
                int idtop = (bottom - top) / 6 + top;


                srcRect = new Rect(0, 0,
                        bitmap.getWidth(),
                        bitmap.getHeight()
                );
                dstRect = new Rect(idleft,
                        idtop,
                        viewHeight / 4 + idleft, //显示的图片宽度
                        viewHeight / 4 + idtop);//显示的图片高度
                try {
                    // 设置具体绘制哪些图片
                    if (Build.VERSION.SDK_INT >= 28) {
                        canvas.drawBitmap(bitmap, null, dstRect, bitmapPaint);
                    } else {
                        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // frameRect is always set by this point, so a redraw is scheduled after every draw.
        if (frameRect != null) {
            // Request another redraw after a short delay.
            postInvalidateDelayed(INVALIDATE_DELAY_MS);
        }
    }

    /**
     * These setters only store the flag. No invalidate is called here; the change appears on the
     * next scheduled redraw.
     */
    public void setBottomLine(int bottomLineVisible) {
        this.bottomLineVisible = bottomLineVisible;
    }

    public void setLeftLine(int leftLineVisible) {
        this.leftLineVisible = leftLineVisible;
    }

    public void setRightLine(int rightLineVisible) {
        this.rightLineVisible = rightLineVisible;
    }

    public void setTopLine(int topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    /**
     * Sets compact as well. With compact true, the portrait frame and fixed corner marks are used
     * whatever the canvas orientation, and the edge flags are ignored.
     */
    public ViewfinderViewCard(Context context, int viewWidth, int viewHeight, boolean compact, int cardType) {
        super(context);
        this.cardType = cardType;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.compact = compact;
        // Initialize these once for performance rather than calling them every time in onDraw().
        maskPaint = new Paint();
        framePaint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(getResources().getIdentifier("viewfinder_mask", "color", context.getPackageName()));
        resultColor = resources.getColor(getResources().getIdentifier("result_view", "color", context.getPackageName()));
        frameColor = resources.getColor(getResources().getIdentifier("viewfinder_frame", "color", context.getPackageName()));
        laserColor = resources.getColor(getResources().getIdentifier("viewfinder_laser", "color", context.getPackageName()));
        padding = 0;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_15sp));
    }
}
