/*
 * Reads firmware files for transfer. getFileSize gives a file's length, and readChunk reads one
 * fixed-size packet at a computed offset, turning read errors into IllegalStateException.
 */
package app.emv.net;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 固件升级文件的读取。
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static int getFileSize(File file) {
        return (int) file.length();
    }

    /**
     * 读取文件（路径为 transfer.getValue()）中第 packetNo 包（从 1 起）的 length 个字节，
     * 包的起点为 (packetNo - 1) * packetSize。
     */
    public static byte[] readChunk(CardResponse transfer, int packetNo, int length, int packetSize) {
        byte[] chunk = new byte[length];
        try (RandomAccessFile file = new RandomAccessFile(transfer.getValue(), "r")) {
            // Packet 3 of 1024-byte packets starts at offset 2048. The long cast keeps large
            // offsets from overflowing int.
            file.seek((long) (packetNo - 1) * packetSize);
            // If fewer than length bytes remain, readFully throws EOFException, which is reported
            // like any other IOException.
            file.readFully(chunk);
        } catch (IOException e) {
            throw new IllegalStateException("read " + transfer.getName() + " failed", e);
        }
        return chunk;
    }
}
