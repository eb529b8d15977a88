/*
 * Builds and sends one asynchronous OkHttp call for each HttpApi invocation. Each package
 * constructor forwards to the private one, which stores every argument and immediately builds the
 * Request, so url may already carry the appended query once construction ends. The body depends on
 * what was supplied: with no file, file list or file map the method picks between a query string
 * and a JSON or form body; otherwise a multipart or raw file body is always posted. execute
 * enqueues the prepared request and forwards the outcome to the callback, and single-file uploads
 * also report progress through a wrapping body.
 */
package com.quateza.mainutils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * HTTP请求，负责构建并执行HTTP请求
 *
 */
class HttpRequest {

    private String method;
    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;
    private File file;
    private List<File> files;
    private Map<String, File> fileMap;
    private String mediaType;
    private String fileFieldName;
    private String jsonBody;
    private HttpCallback callback;

    private OkHttpClient client;
    private Request.Builder requestBuilder;
    private Request request;

    /**
     * 构建HTTP请求的构造函数
     *
     * @param method 请求方法
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param headers 请求头信息
     * @param callback 请求的回调函数
     */
    HttpRequest(String method, String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        // jsonBody is null here, so POST, PUT and DELETE fall back to a form body built from
        // params.
        this(method, url, null, null, null, null, null, null, params, headers, callback);
    }

    /**
     * Carries a JSON string instead of params, so buildBody sends it as the whole body and no form
     * fields are added.
     */
    HttpRequest(String method, String url, String jsonBody, Map<String, String> headers, HttpCallback callback) {
        this(method, url, jsonBody, null, null, null, null, null, null, headers, callback);
    }

    /**
     * 上传文件的HTTP请求的构造函数
     *
     * @param method 请求方法
     * @param url 上传文件的URL地址
     * @param params 上传文件时的参数
     * @param file 上传的文件
     * @param fileFieldName 文件字段名
     * @param mediaType 文件类型
     * @param headers 请求头信息
     * @param callback 请求的回调函数
     */
    HttpRequest(String method, String url, Map<String, String> params, File file, String fileFieldName, String mediaType,
                Map<String, String> headers, HttpCallback callback) {
        this(method, url, null, file, null, fileFieldName, null, mediaType, params, headers, callback);
    }

    /**
     * 上传文件列表的HTTP请求的构造函数
     *
     * @param method 请求方法
     * @param url 上传文件的URL地址
     * @param params 上传文件时的参数
     * @param files 上传的文件列表
     * @param fileFieldName 文件字段名
     * @param mediaType 文件类型
     * @param headers 请求头信息
     * @param callback 请求的回调函数
     */
    HttpRequest(String method, String url, Map<String, String> params, List<File> files, String fileFieldName,
                String mediaType, Map<String, String> headers, HttpCallback callback) {
        // The files all go out under the one fileFieldName, with params placed as form parts
        // before them.
        this(method, url, null, null, files, fileFieldName, null, mediaType, params, headers, callback);
    }

    /**
     * 上传文件的HTTP请求的构造函数
     *
     * @param method 请求方法
     * @param url 上传文件的URL地址
     * @param params 上传文件时的参数
     * @param fileMap 上传文件的键值对列表
     * @param mediaType 文件类型
     * @param headers 请求头信息
     * @param callback 请求的回调函数
     */
    HttpRequest(String method, String url, Map<String, String> params, Map<String, File> fileMap, String mediaType,
                Map<String, String> headers, HttpCallback callback) {
        // Each map key becomes the form field name for its file, so no fileFieldName is needed.
        this(method, url, null, null, null, null, fileMap, mediaType, params, headers, callback);
    }

    /**
     * 构建全功能的HTTP请求的构造函数
     *
     * @param method 请求方法
     * @param url 上传文件的URL地址
     * @param jsonBody JSON 请求体
     * @param file 上传的文件
     * @param files 上传的文件列表
     * @param fileFieldName 文件字段名
     * @param fileMap 上传文件的键值对列表
     * @param mediaType 文件类型
     * @param params 上传文件时的参数
     * @param headers 请求头信息
     * @param callback 请求的回调函数
     */
    private HttpRequest(String method, String url, String jsonBody, File file, List<File> files, String fileFieldName,
                        Map<String, File> fileMap, String mediaType, Map<String, String> params,
                        Map<String, String> headers, HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.jsonBody = jsonBody;
        this.file = file;
        this.files = files;
        this.fileFieldName = fileFieldName;
        this.fileMap = fileMap;
        this.mediaType = mediaType;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        // Building happens here, after every field is assigned, because buildRequest reads them
        // all; execute only sends the finished request.
        buildRequest();
    }

    /**
     * 构建HTTP请求
     */
    private void buildRequest() {
        // Each request creates its own OkHttpClient, so connection pools and dispatchers are not
        // shared between calls.
        client = new OkHttpClient();
        requestBuilder = new Request.Builder();
        // Any file argument overrides method: attachBody always calls post, so a file upload is a
        // POST whatever method was given. A method matching no case leaves the builder's default
        // GET with no query appended, and a null method throws NullPointerException in the switch.
        if (file == null && files == null && fileMap == null) {
            switch (method) {
                case HttpApi.METHOD_GET:
                    appendQuery();
                    break;
                case HttpApi.METHOD_POST:
                    requestBuilder.post(buildBody());
                    break;
                case HttpApi.METHOD_PUT:
                    requestBuilder.put(buildBody());
                    break;
                case HttpApi.METHOD_DELETE:
                    requestBuilder.delete(buildBody());
                    break;
            }
        } else {
            attachBody();
        }
        // The url is set after appendQuery so the query string is part of it.
        requestBuilder.url(url);
        if (headers != null) {
            addHeaders();
        }
        request = requestBuilder.build();
    }

    /**
     * 构建HTTP数据
     *
     * @return RequestBody 返回Okhttp所需的RequestBody模式
     */
    private RequestBody buildBody() {
        // A non-empty jsonBody wins and params are ignored; a null or empty one falls through to a
        // form body, which is empty when params is null.
        if (!TextUtils.isEmpty(jsonBody)) {
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
        }

        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }
        return builder.build();
    }

    /**
     * 把文件数据放入请求数据中
     */
    private void attachBody() {
        if (file != null) {
            // With null params the file alone is the raw body and fileFieldName is unused; an
            // empty but non-null map still yields a multipart body holding only the file part.
            if (params == null) {//单文件 无其它参数
                postSingleFile();
            } else {//单文件 有其它参数
                postSingleFileWithParams();
            }
        } else if (files != null) {
            postFileList();
        } else if (fileMap != null) {
            postFileMap();
        }
    }

    /**
     * 把map集合类数据转换为字符串形式放在原url的后面
     */
    private void appendQuery() {
        if (params != null) {
            // Example: url "/list?x=1" with params {page=2} becomes "/list?x=1&page=2&" in the
            // loop, and each key and value is percent-encoded by Uri.encode, so a space becomes
            // %20.
            url += url.contains("?") ? "&" : "?";
            for (String key : params.keySet()) {
                url += Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&";
            }
            // This drops the trailing "&". With an empty map it drops the "?" or "&" again, leaving
            // url unchanged.
            url = url.substring(0, url.length() - 1);
        }
    }

    /**
     * 向请求头中添加数据
     */
    private void addHeaders() {
        if (headers != null) {
            for (String key : headers.keySet()) {
                // addHeader appends rather than replaces, so these sit alongside any header OkHttp
                // adds itself.
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
    }

    /**
     * 上传单个文件
     */
    private void postSingleFile() {
        if (file != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType), file);
            // Only the two single-file paths are wrapped for progress; list and map uploads report
            // no progress.
            RequestBody progressRequestBody = new ProgressRequestBody(fileBody, callback);
            requestBuilder.post(progressRequestBody);
        }
    }

    /**
     * 上传单个文件，含其它参数
     */
    private void postSingleFileWithParams() {
        if (params != null && file != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
            // The file part comes after every param part, named by fileFieldName and carrying the
            // file's own name.
            builder.addFormDataPart(fileFieldName, file.getName(),
                    RequestBody.create(MediaType.parse(mediaType), file));
            RequestBody requestBody = builder.build();
            RequestBody progressRequestBody = new ProgressRequestBody(requestBody, callback);
            requestBuilder.post(progressRequestBody);
        }
    }

    /**
     * 上传多个文件，集合形式
     */
    private void postFileList() {
        if (files != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // 添加其他参数
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }
            for (File file : files) {
                // Every file shares the same field name, so the body holds repeated parts under
                // one name, in list order.
                builder.addFormDataPart(fileFieldName, file.getName(),
                        RequestBody.create(MediaType.parse(mediaType), file));
            }
            requestBuilder.post(builder.build());
        }
    }

    /**
     * 上传文件map集合形式
     */
    private void postFileMap() {
        if (fileMap != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // 添加其他参数
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.addFormDataPart(key, params.get(key));
                }
            }
            // 遍历map集合
            for (String key : fileMap.keySet()) {
                // The map value is looked up twice, once for the file name and once for the
                // content.
                builder.addFormDataPart(key, fileMap.get(key).getName(),
                        RequestBody.create(MediaType.parse(mediaType), fileMap.get(key)));
            }
            requestBuilder.post(builder.build());
        }
    }

    /**
     * 封装成异步发送请求
     */
    void execute() {
        // enqueue returns at once; the Callback runs on an OkHttp worker thread, and with a null
        // callback the outcome is dropped.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.postFailure(call, e);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.postSuccess(call, response);
                }
            }
        });
    }

    /**
     * 自定义一个 ProgressRequestBody 包装类，以追踪上传进度
     */
    private static class ProgressRequestBody extends RequestBody {

        /**
         * The real body; length, type and bytes all come from it so the wrapper sends exactly the
         * same request.
         */
        private final RequestBody delegate;
        private HttpCallback callback;
        /**
         * Reassigned on every writeTo to the fresh counting sink.
         */
        private BufferedSink sink;

        ProgressRequestBody(RequestBody delegate, HttpCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        // 返回 RequestBody 的内容长度（即请求体的大小）
        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        // 返回 RequestBody 的 MediaType，该值描述了请求体的内容类型
        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        // 将请求体写入到输出流中
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Each writeTo wraps the sink it is given, so a body written again counts from zero.
            // 使用 Okio 的 ForwardingSink 封装原始 sink
            this.sink = Okio.buffer(wrapSink(sink));
            // 将原始 delegate 写入到 sink 中
            delegate.writeTo(this.sink);
            // The flush pushes bytes still held in the Okio buffer to the real sink; without it
            // the tail of the body could be left unsent when writeTo returns.
            this.sink.flush();
        }

        // 创建一个新的 Sink，用于跟踪上传进度
        private Sink wrapSink(BufferedSink sink) {
            return new ForwardingSink(sink) {
                // Counters live in each wrapper instance, so they start at zero for every writeTo.
                long written = 0L;
                long total = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // 调用父类的 write 方法，将数据写入到底层的 sink 中
                    super.write(source, byteCount);
                    // 获取请求体的内容长度，并累计已写入的字节数
                    if (total == 0L) {
                        // The total is fetched lazily on the first write and then reused.
                        total = contentLength();
                    }
                    written += byteCount;
                    // Example: a 1000-byte body written as 400 then 600 bytes reports 0.4 and then
                    // 1.0.
                    final float progress = 1.0f * written / total;
                    // 将进度信息发送到 Handler 中
                    HttpCallback.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(progress, total);
                            }
                        }
                    });
                }
            };
        }
    }

}
