/*
 * Draws a view into a new ARGB bitmap of its size and writes it to a file as PNG, creating missing
 * parent folders first. saveViewToFile only forwards to saveView. For a scroll view the bitmap
 * takes the height of its content rather than its own height.
 */
package com.quateza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把界面保存为图片文件（PNG）
 */
public class ScreenshotUtils {

    public static void saveViewToFile(Context context, View view, File file) {
        saveView(context, view, file);
    }

    /**
     * Saves the whole content of the scroll view, the part scrolled out of sight included.
     */
    public static void saveScrollViewImage(Context context, ScrollView scrollView, File file) {
        int height = 0;
        // A ScrollView holds at most one direct child, so this sum is that child's height, which
        // covers the scrolled-out part.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Math.max(1, ...) keeps a view not yet laid out, with size 0, from making createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new bitmap is transparent and PNG keeps transparency, so the white fill stands in
        // wherever the view draws no background.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        save(bitmap, file);
    }

    public static void saveView(Context context, View view, File file) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        save(bitmap, file);
    }

    private static void save(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // fails and the IOException is printed.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
