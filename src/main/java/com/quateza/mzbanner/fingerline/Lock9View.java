/*
 * Draws a square pad of nine circles and records, in order, the circles a finger passes in cells.
 * Touch events feed strokeTo, which walks the straight path from the last point to each new one,
 * so a fast move still catches circles on the way. Lifting the finger reports the cells to the
 * callback, whose answer decides whether reset clears them at once. onDraw paints links between
 * recorded cells, a trailing line to the finger while drawing, and the circles on top.
 */
package com.quateza.mzbanner.fingerline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quateza.dsmobleps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture pad of nine cells, numbered 1 to 9 row by row. A finger drawn across it links every
 * cell it passes, each once; when it is lifted the GestureCallback gets the cells in order. If
 * onGestureComplete returns true the gesture stays drawn until the next touch, else it is cleared
 * at once; either way onGestureReset gets the cells when it is cleared.
 */
public class Lock9View extends View {

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cell numbers in the order they were reached; each appears at most once.
     */
    private final List<Integer> cells = new ArrayList<>();
    private float lastX, lastY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw uses it for the line to the
     * finger.
     */
    private boolean drawing;
    private GestureCallback gestureCallback;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(getResources().getColor(R.color.maincolor));
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes a square of the smaller measured side, so the three-by-three grid has equal cells.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centreX(int cell) {
        // Column from the remainder: on a 300px view cells are 100px, and cell 6 has (6 − 1) % 3 =
        // 2, giving x = 250.
        return ((cell - 1) % 3 + 0.5f) * cellSize();
    }

    private float centreY(int cell) {
        // Row from integer division: cell 6 gives (6 − 1) / 3 = 1, so y = 150 on a 300px view.
        return ((cell - 1) / 3 + 0.5f) * cellSize();
    }

    private float radius() {
        // Circles take 30% of a cell, so neighbours never touch and a sample point lies in at most
        // one circle.
        return cellSize() * 0.3f;
    }

    /**
     * Adds the cells that the straight stroke from the last point to (x, y) passes.
     */
    private void strokeTo(float x, float y) {
        // Samples every half radius along the segment, so radius 30 and a 100px move give 100 / 15
        // = 6 steps.
        float step = radius() / 2;
        // At least one step, so a zero-length stroke, as on ACTION_DOWN, still tests the touch
        // point itself.
        int steps = Math.max(1, (int) (Math.hypot(x - lastX, y - lastY) / step));
        for (int s = 1; s <= steps; s++) {
            float px = lastX + (x - lastX) * s / steps;
            float py = lastY + (y - lastY) * s / steps;
            for (int cell = 1; cell <= 9; cell++) {
                // Cells already reached are skipped, so crossing a circle again adds nothing.
                if (!cells.contains(cell) && Math.hypot(px - centreX(cell), py - centreY(cell)) <= radius()) {
                    cells.add(cell);
                }
            }
        }
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears a gesture kept from the last drawing before a new one starts, reporting
                // it through onGestureReset.
                reset();
                drawing = true;
                lastX = event.getX();
                lastY = event.getY();
                strokeTo(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points are replayed in order, so the path between batched events is
                // not cut short.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    strokeTo(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                strokeTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                strokeTo(event.getX(), event.getY());
                drawing = false;
                // A touch that reached no circle reports nothing to the callback.
                if (!cells.isEmpty()) {
                    // With no callback, keep is false and the drawing is cleared.
                    boolean keep = gestureCallback != null && gestureCallback.onGestureComplete(positions());
                    if (!keep) {
                        reset();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is cleared without onGestureComplete being called.
                drawing = false;
                reset();
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the view receive the moves and the lift that follow.
        return true;
    }

    private int[] positions() {
        int[] positions = new int[cells.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = cells.get(i);
        }
        return positions;
    }

    private void reset() {
        // Only a non-empty pad is reported, so repeated resets report once.
        if (!cells.isEmpty()) {
            // Copied before clearing, so the callback gets the cells that were removed.
            int[] positions = positions();
            cells.clear();
            if (gestureCallback != null) {
                gestureCallback.onGestureReset(positions);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Links consecutive cells in drawing order.
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centreX(cells.get(i - 1)), centreY(cells.get(i - 1)),
                    centreX(cells.get(i)), centreY(cells.get(i)), linePaint);
        }
        if (drawing && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centreX(last), centreY(last), lastX, lastY, linePaint);
        }
        // Circles come after the lines, so filled circles cover the line ends.
        for (int cell = 1; cell <= 9; cell++) {
            boolean selected = cells.contains(cell);
            cellPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            cellPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            // Reached cells are filled in the line colour; the others are outlined in grey.
            cellPaint.setColor(selected ? linePaint.getColor() : Color.GRAY);
            canvas.drawCircle(centreX(cell), centreY(cell), radius(), cellPaint);
        }
    }

    public interface GestureCallback {
        /**
         * @return true to keep the gesture drawn until the next touch
         */
        boolean onGestureComplete(int[] positions);

        void onGestureReset(int[] positions);
    }
}
