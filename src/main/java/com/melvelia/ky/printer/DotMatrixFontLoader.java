/*
 * Turns a string into one 16-row pixel matrix for printing, with each character in its own
 * 16-column block, side by side. Each glyph comes from a bitmap font asset: the ASCII font by
 * character code, or the Chinese font by the GB2312 code from splitGbCodes. Its bytes are expanded
 * to one byte per pixel, 1 for set. The dotMatrix field holds the result and is replaced at the
 * first character of each call.
 */
package com.melvelia.ky.printer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class DotMatrixFontLoader {
    byte[][] dotMatrix;
    int hanziSize = 16; // 点阵的大小：16*16
    int bytesPerRow = hanziSize / 8; // 每行需要的字节数
    int hanziBytes = hanziSize * bytesPerRow; // 每个汉字收到存储需要的字节数
    private static final String ASC16_FILE = "asc16"; //ASCII字库文件名
    private int ascWidth = 16;
    private int ascHeight = 16;
    private int ascBytes = 16; // 每个ASC码需要字节数

    public byte[][] getDotMatrix(Context context,String word) {
        // 判断是否ASCII字符
        for (int i = 0; i < word.length(); i++) {
            if (word.charAt(i) < 128) {
                // Allocated only at the first character; both kinds of character use 16 rows and
                // 16 columns each, so for example 3 characters give a 16x48 matrix.
                if (i == 0) dotMatrix = new byte[ascHeight][ascWidth * word.length()];
                byte[] ascetic = readAscii16Glyph(context, word.charAt(i));
                int index = 0;
                for (int row = 0; row < ascHeight; row++) {
                    int col = i * ascWidth;
                    // An ASCII glyph row is one byte, so its 8 bits fill cell columns 4 to 11,
                    // with 4 blank columns on each side.
                    for (int k = 0; k < 1; k++) {
                        for(int i1 = 0; i1 < 4; i1++){
                            dotMatrix[row][col] = 0;
                            col++;
                        }
                        for (int j = 4; j < 12; j++) {
                            // The shift 11 - j runs from 7 down to 0, so the high bit is the
                            // leftmost pixel; for example byte 0x18 sets cell columns 7 and 8.
                            int high = (ascetic[index] >> (11 - j)) & 1;
                            if (high == 1) {
                                dotMatrix[row][col] = 1;
                            } else {
                                dotMatrix[row][col] = 0;
                            }
                            // 取一位，col加一
                            col++;
                        }
                        for(int i2= 12; i2 < 16; i2++){
                            dotMatrix[row][col] = 0;
                            // 取一位，col加一
                            col++;
                        }
                        // 取一个字节，index加一
                        index++;
                    }
                }
            } else {
                if (i == 0) dotMatrix = new byte[hanziSize][hanziSize * word.length()];

                String str = word.substring(i, i + 1);
                // 2 得到汉字编码得到区位码
                int[] codes = splitGbCodes(str);
                // 4 得到点阵数组
                byte[] dots = readHanzi16Glyph(context, codes[0], codes[1]);



                int index = 0;
                for (int row = 0; row < hanziSize; row++) {
                    int col = i * hanziSize;
                    for (int k = 0; k < bytesPerRow; k++) {
                        for (int j = 0; j < 8; j++) {
                            // Each row is two bytes read high bit first, so index reaches 32 after
                            // row 15.
                            int high = (dots[index] >> (7 - j)) & 1;
                            if (high == 1) {
                                dotMatrix[row][col] = 1;
                            } else {
                                dotMatrix[row][col] = 0;
                            }
                            // 取一位，col加一
                            col++;
                        }
                        // 取一个字节，index加一
                        index++;
                    }
                }
            }
        }
        return dotMatrix;
    }

    protected byte[] readHanzi16Glyph(Context context, int gbCodeHigh, int gbCodeLow) {
        byte[] b = null;
        // 1 得到区位码
        int qh = gbCodeHigh - 160;
        // Subtracting 160 from each GB2312 byte gives the 1-based zone and position; for example
        // bytes 176 and 161 give zone 16 and position 1, and a skip of (15*94+0)*32 = 45120 bytes.
        int ql = gbCodeLow - 160;
        InputStream is;
        try {
            is = context.getResources().getAssets().open("hzk16");
            // 3.1根据区位码查找汉字编码位置偏移量 汉字区位码:qh(区码) 即 qh-1行 ql(位码) 即ql-1列 每个汉字占hanziBytes byte
            // 该汉字在HZK16中的偏移位置=[(qh-1)*94+(ql-1)]
            // 所以在HZK16中的偏移(分块)位置=[(qh-1)*94+(ql-1)]*hanziBytes
            is.skip(((qh - 1) * 94 + (ql - 1)) * hanziBytes);
            b = new byte[hanziBytes];
            is.read(b, 0, hanziBytes);
            is.close();
        } catch (Exception e) {
            System.err.println("SORRY,THE FILE CAN'T BE READ");
        }
        return b;
    }

    /**
     * 分离汉字编码
     * @param line 字符串
     * @return 区位码
     */
    protected int[] splitGbCodes(String line) {
        int[] codes = new int[2];
        // gb2312
        try {
            byte[] gb2312 = line.getBytes("GB2312");
            // Adding 256 turns Java's signed negative bytes into the range 128 to 255.
            codes[0] = (gb2312[0] < 0 ? gb2312[0] + 256 : gb2312[0]);
            codes[1] = (gb2312[1] < 0 ? gb2312[1] + 256 : gb2312[1]);
        } catch (Exception e) {
            // If encoding fails, or the string encodes to fewer than two bytes, the missing codes
            // stay at 0.
            e.printStackTrace();
        }
        return codes;
    }

    protected byte[] readAscii16Glyph(Context context, char c) {
        byte[] ascetic = null;
        try {
            ascetic = new byte[ascBytes];
            InputStream ascii16Stream = context.getResources().getAssets().open(ASC16_FILE);
            // Glyphs are stored 16 bytes each in code order, so code c starts at c*16; for example
            // 'A' (65) starts at byte 1040.
            ascii16Stream.skip( c* ascHeight);
            ascii16Stream.read(ascetic, 0, ascBytes);
            ascii16Stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ascetic;
    }
}
