/*
 * Callback base for okhttp calls: HttpRequest feeds postSuccess or postFailure, and BodyCallback
 * turns those into onSuccess or onFailure on the main thread after reading the body. Reading is
 * the only step a subclass changes: StringCallback takes the text, BitmapCallback decodes an
 * image, and FileCallback streams to disk while posting progress. All main-thread work goes
 * through one static Handler, so the posts from one call arrive in the order they were made.
 */
package com.quateza.mainutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HttpApi 的回调。HttpRequest calls postSuccess/postFailure on okhttp's thread; the nested
 * callbacks read the answer there and report on the main thread. An answer that is not a success
 * counts as a failure.
 */
public abstract class HttpCallback {

    /**
     * Bound to the main looper, so Runnables posted from okhttp's thread run on the UI thread in
     * order.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void postSuccess(Call call, Response response);

    public abstract void postFailure(Call call, IOException e);

    /**
     * Upload or download progress, on the main thread.
     *
     * @param progress from 0 to 1
     */
    public void onProgress(float progress, long total) {
    }

    /**
     * Reads the body on okhttp's thread, then hands the outcome to the main thread.
     */
    abstract static class BodyCallback<T> extends HttpCallback {

        public abstract void onSuccess(T result);

        public abstract void onFailure(Call call, Exception e);

        /**
         * Package-private, so code outside this package extends StringCallback, BitmapCallback or
         * FileCallback rather than BodyCallback itself.
         */
        abstract T read(ResponseBody body) throws IOException;

        @Override
        public void postSuccess(final Call call, Response response) {
            // try-with-resources closes the body after reading, and also when the status check or
            // the read throws.
            try (ResponseBody body = response.body()) {
                // A non-2xx status such as 404 becomes IOException("HTTP 404") and goes to
                // onFailure, so onSuccess only sees answers of successful calls.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // read runs here on okhttp's thread, so slow work such as decoding or writing a
                // file stays off the UI thread.
                final T result = read(body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            } catch (IOException e) {
                // Read errors take the same route to onFailure as network errors.
                postFailure(call, e);
            }
        }

        @Override
        public void postFailure(final Call call, final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(call, e);
                }
            });
        }
    }

    public abstract static class StringCallback extends BodyCallback<String> {
        @Override
        String read(ResponseBody body) throws IOException {
            return body.string();
        }
    }

    public abstract static class BitmapCallback extends BodyCallback<Bitmap> {
        @Override
        Bitmap read(ResponseBody body) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
            // decodeStream gives null for data it cannot decode; this turns that into a failure
            // instead of a null result.
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            return bitmap;
        }
    }

    /**
     * Writes the body to the file name in the folder dir, reporting progress on the way.
     */
    public abstract static class FileCallback extends BodyCallback<File> {
        private final String dir;
        private final String name;

        public FileCallback(String dir, String name) {
            this.dir = dir;
            this.name = name;
        }

        @Override
        File read(ResponseBody body) throws IOException {
            File file = new File(dir, name);
            // contentLength is -1 when the size is unknown, and then no progress is posted.
            final long total = body.contentLength();
            long written = 0;
            byte[] buffer = new byte[8192];
            // FileOutputStream replaces any file of that name; if the folder does not exist it
            // throws FileNotFoundException, an IOException, so the caller gets onFailure.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    if (total > 0) {
                        // Fraction of bytes written so far: 8192 of 16384 gives 0.5. One Runnable
                        // is posted per chunk read, and all of them run before onSuccess because
                        // they share the handler.
                        final float progress = 1.0f * written / total;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onProgress(progress, total);
                            }
                        });
                    }
                }
            }
            return file;
        }
    }
}
