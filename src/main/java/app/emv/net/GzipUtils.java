/*
 * Compresses and decompresses whole byte arrays in memory in GZIP format, copying through a
 * 4096-byte buffer. Each method builds its streams inside try and returns the collected bytes. It
 * then closes every stream in finally and ignores any exception a close throws, so a close cannot
 * replace the result or the original error. The two methods are inverses: decompress(compress(x))
 * yields x.
 */
package app.emv.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 实现字节数组的gzip压缩与解压缩
 */
public final class GzipUtils {

    /**
     * 对字节数组进行gzip压缩
     * @param data 待压缩的字节数组
     * @return 压缩后的字节数组
     * @throws IOException 字节流读写异常
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayInputStream input = null;
        ByteArrayOutputStream output = null;
        GZIPOutputStream gzLogger = null;
        try {
            input = new ByteArrayInputStream(data);
            output = new ByteArrayOutputStream();
            gzLogger  = new GZIPOutputStream(output);
            byte[] buffer = new byte[4096];
            int number = 0;
            while ((number = input.read(buffer)) != -1) {
                gzLogger.write(buffer, 0, number);
            }
            gzLogger.flush();
            // finish writes the remaining compressed data and the GZIP trailer into output, so
            // toByteArray must come after it or the result is cut short.
            gzLogger.finish();
            return output.toByteArray();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e1) {

            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e2) {

            }
            try {
                if (gzLogger  != null) {
                    gzLogger.close();
                }
            } catch (Exception e3) {

            }
        }
    }


    /**
     * 对字节数组进行gzip解压缩
     * @param data gzip压缩的字节数组
     * @return 解压后的字节数组
     * @throws IOException 字节流读写异常
     */
    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayOutputStream baos = null;
        GZIPInputStream gzipIs = null;
        ByteArrayInputStream  bais =null;
        try {
            bais = new ByteArrayInputStream(data);
            // The constructor reads the GZIP header at once, so empty or non-GZIP data throws
            // IOException here, while a corrupt body throws from read below.
            gzipIs =new GZIPInputStream(bais);
            byte[] buff = new byte[4096];
            baos = new ByteArrayOutputStream();
            int n;
            while ((n = gzipIs.read(buff, 0, buff.length)) != -1) {
                baos.write(buff, 0, n);// 循环读取解压数据并输出
            }
            baos.flush();
            byte[] out = baos.toByteArray();
            return out;
        } finally {

            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e1) {

            }
            try {
                if (gzipIs !=null) {
                    gzipIs.close();
                }
            } catch (Exception e2) {

            }
            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception e3) {

            }
        }
    }


}
