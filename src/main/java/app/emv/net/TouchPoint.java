/*
 * An immutable sample: all four fields are final and set once by the constructor.
 */
package app.emv.net;

/**
 * 一次触摸采样：坐标、压力和 MotionEvent 的工具类型。
 */
public class TouchPoint {
    public final float x;
    public final float y;
    public final float pressure;
    public final int toolType;

    public TouchPoint(float x, float y, float pressure, int toolType) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.toolType = toolType;
    }
}
