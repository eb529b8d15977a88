/*
 * Turns Android touch events into tapered ink strokes drawn on a Canvas. onTouchEvent sends a down
 * event to startStroke, moves of the owning pointer to extendStroke, and up events to
 * addStrokePoint. startStroke resets the samples and seeds lastPoint. extendStroke feeds each
 * point into the StrokeSpline with a speed-based width in z. addStrokePoint samples the spline
 * into points, draws them through drawAll and clears them. setPaint must be called before the
 * first down event, or startStroke throws.
 */
package app.emv.net;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 抽象笔画的绘制
 */
public abstract class AbstractStrokeDrawer {

    /**
     * Sample spacing for addStrokePoint: each segment gets one spline sample per 20 units of
     * distance, plus one.
     */
    public static final int STEP_DISTANCE = 20;

    protected Paint paint;
    /**
     * Id of the pointer that owns the stroke; move events whose action pointer differs are
     * consumed without drawing.
     */
    private int activePointerId;
    /**
     * Spline samples gathered by addStrokePoint for drawAll; extendStroke checks whether it holds
     * fewer than two entries to choose between starting and extending the spline.
     */
    protected ArrayList<Vertex> points;
    protected Vertex currentPoint;
    protected Vertex lastPoint;
    protected StrokeSpline spline;
    private double lastSpeed;
    private double lastWidth;
    private double strokeWidth;

    public AbstractStrokeDrawer() {
        super();
        this.activePointerId = 0;
        this.points = new ArrayList<Vertex>();
        this.lastPoint = new Vertex(0.0f, 0.0f);
        this.spline = new StrokeSpline();
    }

    public boolean onTouchEvent(MotionEvent event, Canvas canvas) {
        boolean touchEventProcessed = false;
        // ANDing the raw action with the masked one drops the pointer-index bits, so a second
        // finger's down event 0x0105 becomes 0x0005, ACTION_POINTER_DOWN.
        int action = event.getAction() & event.getActionMasked();
        MotionEvent l_event = MotionEvent.obtain(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                this.activePointerId = l_event.getPointerId(0);
                this.startStroke(toTouchPoint(l_event), canvas);
                touchEventProcessed = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.activePointerId != l_event.getPointerId(l_event.getActionIndex())) {
                    touchEventProcessed = true;
                    break;
                }
                this.extendStroke(toTouchPoint(l_event), canvas);
                touchEventProcessed = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.activePointerId = l_event.getPointerId(0);
                this.addStrokePoint(toTouchPoint(l_event), canvas);
                touchEventProcessed = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                this.addStrokePoint(toTouchPoint(l_event), canvas);
                touchEventProcessed = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger resets tracking to pointer id 0 and speed zero, moves lastPoint
                // to the new finger, and reports the event as unhandled.
                this.activePointerId = 0;
                this.lastSpeed = 0.0;
                this.lastPoint = new Vertex(l_event.getX(l_event.getActionIndex()), l_event.getY(l_event.getActionIndex()));
                touchEventProcessed = false;
                break;
            }
        }
        return touchEventProcessed;
    }

    public void setPaint(final Paint l_paint) {
        this.paint = l_paint;
        this.strokeWidth = l_paint.getStrokeWidth();
    }

    public void addStrokePoint(final TouchPoint touchPoint, final Canvas canvas) {
        if (this.points.size() == 0) {
            return;
        }
        this.currentPoint = new Vertex(touchPoint.x, touchPoint.y);
        final double dist = Math.hypot(this.currentPoint.x - this.lastPoint.x, this.currentPoint.y - this.lastPoint.y);
        Vertex currentPoint = this.currentPoint;
        // The lift point gets zero width so the stroke tapers to nothing at its end.
        currentPoint.z = 0.0f;

        this.spline.add(currentPoint);

        // The cast binds to dist before the division, so dist 45 gives 45 / 20 = 2 and step 3; the
        // loops then sample at about i = 0, 1/3 and 2/3.
        int step = 1 + (int) dist / STEP_DISTANCE;
        double fstep = 1.0 / step;
        for (double i = 0.0; i < 1.0; i += fstep) {
            Vertex point = this.spline.pointAt(i);
            points.add(point);
        }
        this.spline.advance();
        for (double i = 0.0; 1.0 > i; i += fstep) {
            final Vertex point = this.spline.pointAt(i);
            this.points.add(point);
        }

        this.drawStroke(canvas);
        this.clearPoints();
    }

    public void drawStroke(final Canvas canvas) {
        this.paint.setStyle(Paint.Style.FILL);
        if (this.points != null && this.points.size() >= 1) {
            // size必须>=1的
            this.currentPoint = this.points.get(0);
            this.drawAll(canvas);
        }
    }

    public void extendStroke(final TouchPoint touchPoint, final Canvas canvas) {
        Vertex currentPoint = new Vertex(touchPoint.x, touchPoint.y);
        final double dist = Math.hypot(currentPoint.x - this.lastPoint.x, currentPoint.y - this.lastPoint.y);
        // 这里计算笔画的宽度
        double speed = dist * 8.0E-3f;
        double currentWidth;
        // Speed is dist times 0.008, e.g. dist 100 gives 0.8. In the extending branch lastSpeed is
        // overwritten first, so calcWidth weighs this speed fully.
        if (2 > this.points.size()) {
            currentWidth = this.calcWidth(speed, this.lastSpeed, dist, 1.7, this.lastWidth);
            currentPoint.z = (float) currentWidth;
            this.spline.start(this.lastPoint, currentPoint);
        } else {
            this.lastSpeed = speed;
            currentWidth = this.calcWidth(speed, this.lastSpeed, dist, 1.7, this.lastWidth);
            currentPoint.z = (float) currentWidth;
            this.spline.add(currentPoint);
        }
        this.lastWidth = currentWidth;
        this.onDistance(dist);

        this.lastPoint = currentPoint;
    }

    public void startStroke(final TouchPoint touchPoint, final Canvas canvas) {
        if (this.paint == null) {
            throw new NullPointerException("paint不能为null");
        }
        // adjustPaint is called twice; the base version returns null, so the paint stays as set.
        if (this.adjustPaint(this.paint) != null) this.paint = this.adjustPaint(this.paint);
        this.points.clear();
        Vertex startPoint = new Vertex(touchPoint.x, touchPoint.y);
        // The first point starts at 70% of the base width, e.g. a stroke width of 10 gives 7.
        startPoint.z = (float) (this.lastWidth = this.strokeWidth * 0.7);
        this.lastSpeed = 0.0;
        this.lastPoint = startPoint; // 最近动的点恰好是起笔点
    }

    protected void drawSegmentIfMoved(final Canvas canvas, final Vertex currentPoint, final Paint paint) {
        // Zero-length segments, where the argument sits on the currentPoint field, are not drawn.
        if (this.currentPoint.x != currentPoint.x || this.currentPoint.y != currentPoint.y) {
            this.drawSegment(canvas, currentPoint, paint);
        }
    }

    public double calcWidth(final double speed, final double lastSpeed, final double dist, final double strokeWidthFactor, final double prevWidth) {
        // Width is strokeWidth × (2·factor)^−(0.6·speed + 0.4·lastSpeed); dist and prevWidth do
        // not enter it. With factor 1.7, speed 0.8 and lastSpeed 0, 3.4^−0.48 ≈ 0.56, so a base of
        // 10 gives about 5.6; zero speed gives the full base width.
        double result = Math.exp(-(speed * 0.6 + lastSpeed * 0.4) * Math.log(strokeWidthFactor * 2.0));
        result *= this.strokeWidth;
        return result;
    }

    public boolean hasNoPaint() {
        return this.paint == null;
    }

    public TouchPoint toTouchPoint(final MotionEvent motionEvent) {
        // Always reads pointer index 0, whichever pointer triggered the event.
        return new TouchPoint(motionEvent.getX(0), motionEvent.getY(0), motionEvent.getPressure(), motionEvent.getToolType(0));
    }

    public void clearPoints() {
        this.points.clear();
    }


    /**
     * 获得画笔，返回null表示沿用originalPaint
     *
     * @return 可能null
     */
    protected Paint adjustPaint(Paint originalPaint) {
        return null;
    }

    /**
     * 长度，不是width，不是斜率
     */
    protected abstract void onDistance(double distance);

    /**
     * 画所有点，包括{@link #points} 的点和当前的点
     */
    protected abstract void drawAll(Canvas canvas);

    /**
     * 画出当前点
     */
    protected abstract void drawSegment(Canvas canvas, Vertex currentPoint, Paint paint);
}
