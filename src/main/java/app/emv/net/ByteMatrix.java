package app.emv.net;

import java.util.Arrays;

/**
 * 以字节存储的二维矩阵，内部按 [y][x]（行优先）保存。
 */
public final class ByteMatrix {

  /**
   * Stored as [y][x]; every accessor takes x first and swaps the order internally.
   */
  private final byte[][] bytes;
  private final int width;
  private final int height;

    /**
     * Creates an empty {@code ByteMatrix}.
     *
     * @param width The width.
     * @param height The height.
     */
    public ByteMatrix(int width, int height) {
        bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    /**
     * Access an element of the matrix at column x and row y.
     */
    public byte get(int x, int y) {
        return bytes[y][x];
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; y++) {
      byte[] bytesY = bytes[y];
      for (int x = 0; x < width; x++) {
        // Only 0 and 1 print as digits; any other value prints as two spaces, so every cell stays
        // two characters wide.
        switch (bytesY[x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }

    /**
     * @return an internal representation as bytes, in row-major order. array[y][x] represents point
     * (x,y)
     */
    public byte[][] getBytes() {
        // Returns the live array, so writes through it change the matrix.
        return bytes;
    }

    public void set(int x, int y, byte value) {
        bytes[y][x] = value;
    }

    public void setInt(int x, int y, int value) {
        // Keeps only the low eight bits, so 257 is stored as 1 and 255 reads back as -1.
        bytes[y][x] = (byte) value;
    }

    public void setBit(int x, int y, boolean bit) {
        bytes[y][x] = (byte) (bit ? 1 : 0);
    }

    public void fill(byte value) {
        for (byte[] aByte : bytes) {
            Arrays.fill(aByte, value);
        }
    }
}
