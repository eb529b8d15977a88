/*
 * Captures a finger-drawn signature: touch events build one Path of smoothed quadratic segments,
 * and onDraw strokes that path onto the view. On each finger lift, and on finish(), the path is
 * rendered onto a fresh view-sized bitmap filled with the background colour. If a callback is
 * registered, cropAndScale then trims that bitmap to the box of non-background pixels and scales
 * it to 100 pixels high for onSignatureReady. The bitmap field holds the latest render, which
 * saveAsJpeg, saveAsPng and saveToFile write out, so they need a prior lift or finish() to have
 * something to write. finish() also clears the path and the drawn flag.
 */
package com.quateza.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quateza.utils.AppConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SignatureView extends View {

    /**
     * Receives this view together with the cropped and scaled signature bitmap.
     */
    public interface SignatureCallback {
        void onSignatureReady(View view, Bitmap bitmap);
    }

    private Context context;
    private Paint paint = new Paint();
    private Path path = new Path();

    /**
     * cropAndScale scales every crop to targetHeight pixels high and derives the width from the
     * crop's aspect ratio.
     */
    private int targetWidth = 100;
    private int targetHeight = 100;

    /**
     * Last accepted touch point; touchMove uses it as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;
    /**
     * Latest full-size render of the path, replaced on each ACTION_UP and each finish(); it stays
     * null until the first of those.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private int strokeWidth = 10;
    private int penColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    private SignatureCallback callback;
    /**
     * Set by any move event and cleared by finish(), so a tap with no movement leaves it false.
     */
    private boolean drawn = false;

    public boolean isDrawn() {
        return drawn;
    }

    /**
     * Writes the last render as a maximum-quality JPEG named after the current millisecond time,
     * creating the directory first if needed. It returns the full path, or an empty string when
     * writing fails. The directory path is joined directly to the file name, so it must end with
     * its own separator.
     */
    public String saveAsJpeg(){
        String dirPath =  AppConfig.appDirPath;
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
            file.mkdir();
        }
        String fileName = dirPath+System.currentTimeMillis()+".jpg";
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return fileName;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Returns a copy of the view's drawing cache, or null when no cache was built; copying keeps
     * the result usable after the cache is disabled and released.
     */
    public Bitmap getBitMap(){

        setDrawingCacheEnabled( true );
        buildDrawingCache();
        Bitmap bitmap = this.getDrawingCache();
        if (bitmap != null) {
            bitmap = bitmap.copy(bitmap.getConfig(), false);
        }

        setDrawingCacheEnabled( false );
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * Returning true claims the whole gesture so that move and up events keep arriving, and every
     * event, handled or not, triggers a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // On lift, the whole path drawn so far is rendered onto a new view-sized bitmap
                // over the background colour, so the crop scan can tell ink from background.
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.drawColor(backgroundColor);
                canvas.drawPath(path, paint);
                if(callback != null) {
                Log.e("TAG","finish");
                // A null crop means cropping threw; for a blank render every bound stays 0, so
                // createBitmap gets a zero-size region.
                Bitmap b = cropAndScale(bitmap, 0);
                Log.e("TAG","finish b-->"+b);
                    if (b==null){
                        finish();
                    }
                    callback.onSignatureReady(this, cropAndScale(bitmap, 0));
                }
               break;
        }
        invalidate();
        return true;
    }

    private long touchStartTime;
    private void touchDown(MotionEvent event) {

        touchStartTime = SystemClock.elapsedRealtime();
        float x = event.getX();
        float y = event.getY();
        lastX = x;
        lastY = y;
        // Starting a new subpath keeps separate strokes unconnected inside the single Path.
        path.moveTo(x, y);
    }

    /**
     * Movement under 3 pixels on both axes is ignored, which drops jitter.
     */
    private final float TOUCH_TOLERANCE = 3;
    private void touchMove(MotionEvent event) {
        drawn = true;
        float x = event.getX();
        float y = event.getY();
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Each segment curves to the midpoint of the previous and current points, with the
            // previous point as control, so segments join smoothly; last (10,10) and new (20,14)
            // add a curve controlled at (10,10) that ends at (15,12).
            float cx = (x + lastX)/2;
            float cy = (y + lastY)/2;

            path.quadTo(lastX, lastY, cx, cy);
            lastX = x;
            lastY = y;
        }
    }

    public SignatureView(Context context) {
        super(context);
        setupPaint(context);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint(context);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaint(context);
    }

    /**
     * Copies strokeWidth and penColor into the shared paint, so later changes to those fields only
     * take effect if this runs again.
     */
    public void setupPaint(Context context) {
        this.context = context;
        paint.setAntiAlias(true);                       // set anti alias for smooth
        paint.setStyle(Paint.Style.STROKE);             // set no fill
        paint.setStrokeWidth(strokeWidth);              // set stroke width
        paint.setColor(penColor);                       // set pencil color to black
    }

    public void setSignatureCallBack(SignatureCallback callback) {
        this.callback = callback;
    }

    /**
     * Renders the path as a lift does, passes the crop to the callback only when cropping
     * succeeds, then clears the path and drawn flag and redraws for a new signature. The view must
     * be laid out, because a zero width or height makes createBitmap throw.
     */
    public void finish() {
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        canvas.drawPath(path, paint);
        if(callback != null) {
            Log.e("TAG","finish");
            Bitmap b = cropAndScale(bitmap, 0);
            Log.e("TAG","finish b-->"+b);
            if (b==null){
                drawn = false;
                path.reset();
                invalidate();
                return;
            }
            callback.onSignatureReady(this, cropAndScale(bitmap, 0));
        }
        drawn = false;
        path.reset();
        invalidate();
    }

    /**
     * Writes the uncropped full-view render as a PNG.
     */
    public void saveAsPng(String filePath) throws IOException {
        saveToFile(filePath, false, 0);
    }

    /**
     * Encodes the last render, or its crop widened by margin and scaled when scale is true, to PNG
     * in memory, then replaces any existing file at filePath with those bytes.
     */
    public void saveToFile(String filePath, boolean scale, int margin) throws IOException {
        Bitmap sign = bitmap;
        if (scale) {
            sign = cropAndScale(bitmap, margin);
        }
        ByteArrayOutputStream bytesIn = new ByteArrayOutputStream();
        sign.compress(Bitmap.CompressFormat.PNG, 100, bytesIn);
        byte[] byteArray = bytesIn.toByteArray();
        if (byteArray != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(byteArray);
            outputStream.close();
        }
    }

    /**
     * Finds the bounding box of pixels that differ from backgroundColor by scanning rows from the
     * top and bottom and columns from the left and right, each scan stopping at its first inked
     * line. It widens the box by margins, clamped to the image, and scales it to targetHeight. Any
     * exception yields null.
     */
    private Bitmap cropAndScale(Bitmap resource, int margins) {
        try{
            int width = resource.getWidth();
            int height = resource.getHeight();

            int min_x=0, min_y=0, max_x=0, max_y=0;

            int[] firstScan = new int[width];
            boolean breakFlag = false;

            // Scanning top
            for(int y=0;y<height;y++){
                // Reads one full row into firstScan.
                resource.getPixels(firstScan, 0, width, 0, y, width, 1);
                for(int i=0;i<width;i++){
                    if(firstScan[i]!=backgroundColor){
                        min_y=y;
                        breakFlag=true;
                        break;
                    }
                }
                if(breakFlag)
                    break;
            }

            breakFlag=false;

            // Scanning bottom
            for(int y=height-1;y>=0;y--) {
                resource.getPixels(firstScan, 0, width, 0, y, width, 1);
                for (int i = 0; i < width; i++) {
                    if (firstScan[i] != backgroundColor) {
                        max_y = y;
                        breakFlag = true;
                        break;
                    }
                }
                if(breakFlag)
                    break;
            }

            int[] firstVScan = new int[height];
            breakFlag=false;

            // Scanning left
            for(int x=0;x<width;x++) {
                // A stride of 1 with a width of 1 packs one whole column into firstVScan.
                resource.getPixels(firstVScan, 0, 1, x, 0, 1, height);
                for (int i = 0; i < height; i++) {
                    if (firstVScan[i] != backgroundColor) {
                        min_x = x;
                        breakFlag = true;
                        break;
                    }
                }
                if(breakFlag)
                    break;
            }

            breakFlag=false;

            // Scanning right
            for(int x=width-1;x>0;x--) {
                resource.getPixels(firstVScan, 0, 1, x, 0, 1, height);
                for (int i = 0; i < height; i++) {
                    if (firstVScan[i] != backgroundColor) {
                        max_x = x;
                        breakFlag = true;
                        break;
                    }
                }
                if(breakFlag)
                    break;
            }

            // Negative margins count as zero, and each edge moves outward by margins without
            // leaving the bitmap.
            margins = margins<0 ? 0 : margins;
            min_x= min_x-margins>0 ? min_x-margins : 0;
            min_y= min_y-margins>0 ? min_y-margins : 0;
            max_x= max_x+margins>width-1 ? width-1 : max_x+margins;
            max_y= max_y+margins>height-1 ? height-1 : max_y+margins;

            // On each axis the region runs from min up to, but not including, max.
            Bitmap bi=Bitmap.createBitmap(resource, min_x, min_y, max_x-min_x, max_y-min_y);

            int newHeight=targetHeight;
            // The width keeps the crop's aspect ratio, so a 300x60 crop becomes 500x100.
            int newWidth=bi.getWidth()*newHeight/bi.getHeight();

            return  Bitmap.createScaledBitmap(bi, newWidth, newHeight, false);
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
