/*
 * Keeps one quadratic segment of a stroke in four reused vertices and moves it along as points
 * arrive. The caller calls start with the first two points, add for each later point and advance
 * once for the last piece, sampling pointAt between these calls. Each call overwrites the segment
 * described by the previous one.
 */
package app.emv.net;

/**
 * 笔画的二次贝塞尔样条，点的 z 为笔宽，随位置一并插值。
 * 中间各段以相邻输入点的中点为起止、以输入点为控制点，笔迹因此平滑。
 */
public class StrokeSpline {
    private final Vertex source = new Vertex();
    private final Vertex control = new Vertex();
    private final Vertex destination = new Vertex();
    private final Vertex next = new Vertex();

    /**
     * 开始新的一段：从 last 到 current
     */
    public void start(Vertex last, Vertex current) {
        // start(A, B) produces a straight segment from A to B, because the control point is their
        // midpoint.
        source.copyFrom(last);
        midpoint(control, last, current);
        destination.copyFrom(current);
        next.copyFrom(current);
    }

    /**
     * 加入下一点，当前段移到上一段终点与新中点之间
     */
    public void add(Vertex point) {
        // After start(A, B), add(C) runs from B to mid(B, C) with control point B. A following
        // add(D) runs from mid(B, C) to mid(C, D) with control point C.
        source.copyFrom(destination);
        control.copyFrom(next);
        midpoint(destination, next, point);
        next.copyFrom(point);
    }

    /**
     * 移到收尾段：从当前段终点到最后加入的点
     */
    public void advance() {
        source.copyFrom(destination);
        midpoint(control, destination, next);
        destination.copyFrom(next);
    }

    /**
     * 当前段上 t（0 到 1）处的点
     */
    public Vertex pointAt(double t) {
        // A new Vertex is returned on each call, so the caller may keep it; the spline's own
        // vertices are never handed out.
        Vertex point = new Vertex();
        point.set(bezier(source.x, control.x, destination.x, t),
                bezier(source.y, control.y, destination.y, t),
                bezier(source.z, control.z, destination.z, t));
        return point;
    }

    private static float bezier(float from, float via, float to, double t) {
        // t = 0 gives from and t = 1 gives to. At t = 0.5 the weights are 0.25, 0.5 and 0.25, so
        // from 0, via 10 and to 0 give 5.
        return (float) ((1 - t) * (1 - t) * from + 2 * t * (1 - t) * via + t * t * to);
    }

    private static void midpoint(Vertex out, Vertex a, Vertex b) {
        out.set((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
    }
}
