/*
 * Stand-in for cn.finalteam.okhttpfinal (not served by any registry), part of a small working
 * replacement on okhttp 3.14.9: sends a request through OkHttpFinal's client on okhttp's own
 * threads and reports to its callback on the main thread. A request made for an HttpCycleContext
 * is kept under its key until it ends, so that HttpTaskHandler.removeTask can cancel it.
 */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class HttpRequest {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * @param cycleContext the screen the request ends with, or null
     * @param params       form fields, sent as the query string; may be null
     * @param timeout      milliseconds, or 0 for the configured timeout
     * @param callback     may be null
     */
    public static void get(HttpCycleContext cycleContext, String url, RequestParams params, long timeout,
                           BaseHttpRequestCallback callback) {
        request(Method.GET, cycleContext, url, params, timeout, callback);
    }

    /**
     * Sends params as a multipart form when it holds files, else as a plain form.
     */
    public static void post(HttpCycleContext cycleContext, String url, RequestParams params,
                            BaseHttpRequestCallback callback) {
        request(Method.POST, cycleContext, url, params, 0, callback);
    }

    private static void request(Method method, HttpCycleContext cycleContext, String url, RequestParams params,
                                long timeout, final BaseHttpRequestCallback callback) {
        Request.Builder builder = new Request.Builder();
        if (method == Method.GET) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (String[] param : params.formParams) {
                    urlBuilder.addQueryParameter(param[0], param[1]);
                }
            }
            builder.url(urlBuilder.build());
        } else {
            builder.url(url).post(buildBody(params, callback));
        }
        OkHttpClient client = OkHttpFinal.getInstance().getOkHttpClient();
        if (timeout > 0) {
            client = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        final Call call = client.newCall(builder.build());
        final String taskKey = cycleContext == null ? null : cycleContext.getHttpTaskKey();
        if (taskKey != null) {
            HttpTaskHandler.getInstance().addTask(taskKey, call);
        }
        if (callback != null) {
            runOnMain(callback::onStart);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                int code = e instanceof SocketTimeoutException
                        ? BaseHttpRequestCallback.ERROR_RESPONSE_TIMEOUT : BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN;
                deliverFailure(call, taskKey, callback, code, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverFailure(call, taskKey, callback, response.code(), response.message());
                    return;
                }
                final Object value;
                try {
                    value = callback == null || callback.type == String.class ? body : new Gson().fromJson(body, callback.type);
                } catch (JsonParseException e) {
                    deliverFailure(call, taskKey, callback, BaseHttpRequestCallback.ERROR_RESPONSE_DATA_PARSE_EXCEPTION,
                            String.valueOf(e.getMessage()));
                    return;
                }
                final Headers headers = response.headers();
                deliver(call, taskKey, callback, () -> callback.onSuccess(headers, value));
            }
        });
    }

    private static RequestBody buildBody(RequestParams params, BaseHttpRequestCallback callback) {
        if (params == null || params.files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (String[] param : params.formParams) {
                    form.add(param[0], param[1]);
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] param : params.formParams) {
            multipart.addFormDataPart(param[0], param[1]);
        }
        for (int i = 0; i < params.files.size(); i++) {
            File file = params.files.get(i);
            multipart.addFormDataPart(params.fileNames.get(i), file.getName(), RequestBody.create(FILE_TYPE, file));
        }
        RequestBody body = multipart.build();
        return callback == null ? body : new ProgressRequestBody(body, callback);
    }

    private static void deliverFailure(Call call, String taskKey, final BaseHttpRequestCallback callback,
                                       final int code, final String message) {
        deliver(call, taskKey, callback, () -> callback.onFailure(code, message));
    }

    /**
     * Ends the call's task and hands the outcome, then onFinish, to the main thread, unless the
     * call was cancelled.
     */
    private static void deliver(final Call call, String taskKey, final BaseHttpRequestCallback callback,
                                final Runnable outcome) {
        if (taskKey != null) {
            HttpTaskHandler.getInstance().finishTask(taskKey, call);
        }
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (call.isCanceled()) {
                return;
            }
            outcome.run();
            callback.onFinish();
        });
    }

    /**
     * Writes the answer's body to target, reporting percent and speed as it goes.
     */
    public static void download(String url, final File target, final FileDownloadCallback callback) {
        Call call = OkHttpFinal.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        runOnMain(callback::onStart);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(callback::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                long start = System.currentTimeMillis();
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    long written = 0;
                    int lastProgress = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            written += read;
                            final int progress = total > 0 ? (int) (written * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                final long speed = speed(written, start);
                                mainHandler.post(() -> callback.onProgress(progress, speed));
                            }
                        }
                    }
                    mainHandler.post(callback::onDone);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static long speed(long bytes, long startMillis) {
        long elapsed = Math.max(1, System.currentTimeMillis() - startMillis);
        return bytes * 1000 / elapsed;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Counts the bytes of the body as okhttp writes them, for onProgress.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final BaseHttpRequestCallback callback;

        ProgressRequestBody(RequestBody delegate, BaseHttpRequestCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                int lastProgress = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final int progress = total > 0 ? (int) (written * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long speed = speed(written, start);
                        final boolean done = written == total;
                        mainHandler.post(() -> callback.onProgress(progress, speed, done));
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
