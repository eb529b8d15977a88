/*
 * Draws the scan window on every onDraw: a centred square two thirds of the shorter side, with the
 * area around it dimmed, corner marks on its edges and a line moving down inside. The line
 * advances once per draw, and the view schedules a redraw of just the square every
 * ANIMATION_DELAY_MS, so the animation keeps going by itself.
 */
package com.quateza.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框：居中的方框外半透明遮罩，方框四角描边，一条扫描线在框内自上而下循环移动
 */
public class QrCodeFinderNewView extends View {

    private static final long ANIMATION_DELAY_MS = 20L;
    private static final int MASK_COLOR = 0x99000000;
    private static final int CORNER_COLOR = 0xFF2EA7E0;
    private static final int LASER_COLOR = 0xFF38D36C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final float density;
    private int laserOffset;

    public QrCodeFinderNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080 x 1920 view gives side 720 and a frame of left 180, top 600, right 900,
        // bottom 1320.
        int side = Math.min(width, height) * 2 / 3;
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setColor(MASK_COLOR);
        // Four strips, with top and bottom full width and left and right only beside the frame, so
        // the square itself stays undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // Each corner is two rectangles, 20 dp long and 4 dp thick; at density 3 that is 60 by 12
        // pixels.
        int length = (int) (20 * density);
        int thick = (int) (4 * density);
        paint.setColor(CORNER_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);

        // When side is not above thick, the modulo would be by zero or a negative number, so no
        // line is drawn and no redraw is scheduled; a zero-size view before layout takes this
        // path.
        if (side > thick) {
            // Moves 3 dp per draw and wraps within side - thick; at density 3 with side 720, that
            // is 9 px steps wrapping at 708.
            laserOffset = (laserOffset + (int) (3 * density)) % (side - thick);
            paint.setColor(LASER_COLOR);
            canvas.drawRect(frame.left + thick, frame.top + laserOffset, frame.right - thick,
                    frame.top + laserOffset + density * 2, paint);
            // Only the frame area is invalidated, 20 ms later, giving about 50 redraws a second.
            postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
