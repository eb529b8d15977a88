/*
 * Mutable 3D point with an alpha that starts at 255; copyFrom copies only the coordinates and
 * leaves alpha unchanged.
 */
package app.emv.net;

public class Vertex {
    public float x;
    public float y;
    public float z;
    public int alpha = 255;

    public Vertex() {
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vertex(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(Vertex v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }
}
