/*
 * Converts the first character of a string into a per-pixel bit matrix, reading its glyph from the
 * 16-pixel ASCII or Chinese font asset. Characters below 128 give a 16x8 matrix from one byte per
 * row. Other characters are encoded to GB2312 by splitGbCodes, located by readHanzi16Glyph, and
 * give a 16x16 matrix from two bytes per row. Each pixel is also printed as a filled or hollow
 * dot, one text line per row, and the matrix stays in the dotMatrix field until the next call.
 */
package com.melvelia.ky.printer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FontLoader {
    private int hanziSize = 16; // 汉字尺寸
    private int bytesPerRow = hanziSize / 8; // 每行汉字占字节数
    private int hanziBytes = hanziSize * bytesPerRow; // 每个汉字的点阵需要字节数
    /**
     * ASCII glyphs are half width: one byte per row gives 8 pixel columns.
     */
    private int ascWidth = 16 / 2;
    private int ascHeight = 16;
    private int ascBytes = 16; // 每个ASC码需要字节数

    private static final String HZK16_FILE = "hzk16";
    private static final String ASC16_FILE = "asc16";
    private byte[][] dotMatrix;
    private static final String CHARSET_GB2312 = "GB2312";

    /**
     * 通过汉字获取点阵
     *
     * @param str 汉字
     * @return 16位的二维点阵byte[][]
     */
    public byte[][] getDotMatrix(Context context, String str) {

        // Only the first character is converted and the rest of the string is ignored; an empty
        // string throws here.
        if (str.charAt(0) < 128) {
            dotMatrix = new byte[ascHeight][ascWidth];

            byte[] ascetic = readAscii16Glyph(context, str.charAt(0));

            int index = 0;
            for (int i = 0; i < ascHeight; ++i) {
                int col = 0;
                for (int byteIndex = 0; byteIndex < 1; ++byteIndex) {
                    for (int j = 0; j < 8; j++) {
                        // The shift 7 - j takes the most significant bit first, making it the
                        // leftmost pixel; for example byte 0x81 sets columns 0 and 7.
                        int high = (ascetic[index] >> (7 - j)) & 1;
                        if (high == 1) {
                            dotMatrix[i][col] = 1;
                            System.out.print("●");
                        } else {
                            System.out.print("○");
                            dotMatrix[i][col] = 0;
                        }
                        col++;
                    }
                    index++;
                }
                System.out.println();
            }
        } else {
            dotMatrix = new byte[hanziSize][hanziSize];
            // A Chinese character is two GB2312 bytes, so the single character is encoded on its
            // own.
            int[] gbCodes = splitGbCodes(str.substring(0, 1));

            byte[] hanzi = readHanzi16Glyph(context, gbCodes[0], gbCodes[1]);

            int index = 0;
            for (int i = 0; i < hanziSize; ++i) {
                int col = 0;
                for (int byteIndex = 0; byteIndex < bytesPerRow; ++byteIndex) {
                    for (int j = 0; j < 8; j++) {
                        // index runs over the 32 glyph bytes, two per row, so bytes 0 and 1 form
                        // row 0.
                        int high = (hanzi[index] >> (7 - j)) & 1;
                        if (high == 1) {
                            dotMatrix[i][col] = 1;
                            System.out.print("●");
                        } else {
                            System.out.print("○");
                            dotMatrix[i][col] = 0;
                        }
                        col++;
                    }
                    index++;
                }
                System.out.println();
            }
        }
        return dotMatrix;
    }

    protected byte[] readAscii16Glyph(Context context, char c) {
        byte[] ascetic = null;
        try {
            ascetic = new byte[ascBytes];
            InputStream ascii16Stream = context.getResources().getAssets().open(ASC16_FILE);
            // 16*=offset(ASC码值*16)
            ascii16Stream.skip(c * ascHeight);
            ascii16Stream.read(ascetic, 0, ascBytes);
            ascii16Stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ascetic;
    }

    protected byte[] readHanzi16Glyph(Context context, int gbCodeHigh, int gbCodeLow) {
        byte[] hanzi = null;
        // Removing 160 from each GB2312 byte gives the 1-based zone and position used by the
        // offset below.
        int qh = gbCodeHigh - 160;
        int ql = gbCodeLow - 160;

        try {
            InputStream hzk16Stream = context.getAssets().open(HZK16_FILE);

            // 汉字区位码:qh(区码) 即 qh-1行
            // ql(位码) 即ql-1列
            // 每个汉字占hanziBytes byte
            // 该汉字在HZK16中的偏移位置=[(qh-1)*94+(ql-1)]
            // 所以在HZK16中的偏移(分块)位置=[(qh-1)*94+(ql-1)]*hanziBytes
            hzk16Stream.skip(((qh - 1) * 94 + (ql - 1)) * hanziBytes);
            hanzi = new byte[hanziBytes];
            hzk16Stream.read(hanzi, 0, hanziBytes);
            hzk16Stream.close();
        } catch (Exception e) {
            // the glyph stays null when the font cannot be read
        }
        return hanzi;
    }

    protected int[] splitGbCodes(String line) {
        int[] gbCodes = new int[2];
        try {
            byte[] gb2312 = line.getBytes(CHARSET_GB2312);
            // Adding 256 turns Java's signed negative bytes into the unsigned range 128 to 255.
            gbCodes[0] = (gb2312[0] < 0 ? gb2312[0] + 256 : gb2312[0]);
            gbCodes[1] = (gb2312[1] < 0 ? gb2312[1] + 256 : gb2312[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gbCodes;
    }
}
