package com.quateza.mainutils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 网络请求相关接口，该接口封装了网络请求的基本操作，包括GET、POST、PUT、DELETE等
 *
 */
public class HttpApi {

    // HTTP请求方法常量
    public static final String METHOD_DELETE = "DELETE";

    /**
     * 执行一个DELETE请求
     *
     * @param url 请求的URL地址
     * @param callback 请求完成时的回调
     */
    public static void delete(String url, HttpCallback callback) {
        delete(url, (Map) null, callback);
    }
    /**
     * These method names must match the case labels in HttpRequest.buildRequest. Any other string
     * gets no body set there.
     */
    public static final String METHOD_GET = "GET";

    /**
     * 执行一个GET请求
     *
     * @param url 请求的URL地址
     * @param callback 请求完成时的回调
     */
    public static void get(String url, HttpCallback callback) {
        get(url, null, null, callback);
    }

    public static final String METHOD_POST = "POST";

    /**
     * 执行一个POST请求
     *
     * @param url 请求的URL地址
     * @param callback 请求完成时的回调
     */
    public static void post(String url, HttpCallback callback) {
        post(url, null, callback);
    }

    public static final String METHOD_PUT = "PUT";

    /**
     * 执行一个PUT请求
     *
     * @param url 请求的URL地址
     * @param callback 请求完成时的回调
     */
    public static void put(String url, HttpCallback callback) {
        put(url, null, callback);
    }

    /**
     * 执行一个DELETE请求
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param callback 请求完成时的回调
     */
    public static void delete(String url, Map<String, String> params, HttpCallback callback) {
        delete(url, params, (Map) null, callback);
    }

    /**
     * 执行一个GET请求
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param callback 请求完成时的回调
     */
    public static void get(String url, Map<String, String> params, HttpCallback callback) {
        get(url, params, null, callback);
    }

    /**
     * 执行一个POST请求
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param callback 请求完成时的回调
     */
    public static void post(String url, Map<String, String> params, HttpCallback callback) {
        post(url, params, null, callback);
    }

    /**
     * 执行一个PUT请求
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param callback 请求完成时的回调
     */
    public static void put(String url, Map<String, String> params, HttpCallback callback) {
        put(url, params, null, callback);
    }

    /**
     * 执行一个DELETE请求
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param headers 请求的头部信息
     * @param callback 请求完成时的回调
     */
    public static void delete(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        // Every overload ends here or in a sibling. Each one builds a new HttpRequest and enqueues
        // it, then returns at once, and the outcome goes to callback. The request is built inside
        // the caller's call, so building errors are thrown to the caller.
        new HttpRequest(METHOD_DELETE, url, params, headers, callback).execute();
    }

    /**
     * 执行一个GET请求
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param headers 请求的头部信息
     * @param callback 请求完成时的回调
     */
    public static void get(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        // For GET, params are appended to the URL as a query string instead of being sent as a
        // body.
        new HttpRequest(METHOD_GET, url, params, headers, callback).execute();
    }

    /**
     * 执行一个POST请求
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param headers 请求的头部信息
     * @param callback 请求完成时的回调
     */
    public static void post(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        // Params go in a form body. When params is null the body is an empty form, not a missing
        // body.
        new HttpRequest(METHOD_POST, url, params, headers, callback).execute();
    }

    /**
     * 执行一个PUT请求
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param headers 请求的头部信息
     * @param callback 请求完成时的回调
     */
    public static void put(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        new HttpRequest(METHOD_PUT, url, params, headers, callback).execute();
    }

    /**
     * 执行一个POST请求，以JSON字符串方式传输内容
     *
     * @param url 请求的URL地址
     * @param jsonContent 请求的JSON字符串内容
     * @param callback 请求完成时的回调
     */
    public static void postBody(String url, String jsonContent, HttpCallback callback) {
        postBody(url, jsonContent, null, callback);
    }

    /**
     * 执行一个POST请求，以JSON字符串方式传输内容
     *
     * @param url 请求的URL地址
     * @param jsonContent 请求的JSON字符串内容
     * @param headers 请求的头部信息
     * @param callback 请求完成时的回调
     */
    public static void postBody(String url, String jsonContent, Map<String, String> headers, HttpCallback callback) {
        // A null or empty jsonContent falls back to the form path. Since no params are passed,
        // that means an empty form body.
        new HttpRequest(METHOD_POST, url, jsonContent, headers, callback).execute();
    }

    /**
     * This is passed unchanged to MediaType.parse as the content type of every file part in one
     * request.
     */
    public static final String FILE_TYPE_ANY = "file/*";
    public static final String IMAGE_TYPE = "image/*";
    public static final String AUDIO_TYPE = "audio/*";
    public static final String VIDEO_TYPE = "video/*";

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param file 上传文件
     * @param fileFieldName 文件的字段名
     * @param fileType 文件的类型
     * @param callback 请求完成时的回调
     */
    public static void uploadFile(String url, File file, String fileFieldName, String fileType, HttpCallback callback) {
        uploadFile(url, file, fileFieldName, fileType, null, callback);
    }

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param file 上传文件
     * @param fileFieldName 文件的字段名
     * @param fileType 文件的类型
     * @param params 上传时的附加参数，map集合形式
     * @param callback 请求完成时的回调
     */
    public static void uploadFile(String url, File file, String fileFieldName, String fileType, Map<String, String> params, HttpCallback callback) {
        uploadFile(url, file, fileFieldName, fileType, params, null, callback);
    }

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param file 上传文件
     * @param fileFieldName 文件的字段名
     * @param fileType 文件的类型
     * @param params 上传时的附加参数，map集合形式
     * @param headers 请求的头部信息
     * @param callback 请求完成时的回调
     */
    public static void uploadFile(String url, File file, String fileFieldName, String fileType,
                                  Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        // When params is null the file is sent as the raw request body and fileFieldName is not
        // used. When params is set, a multipart form is sent. Only these single-file uploads
        // report progress.
        new HttpRequest(METHOD_POST, url, params, file, fileFieldName, fileType, headers, callback).execute();
    }

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param files 上传所有文件集合
     * @param fileFieldName 文件的字段名
     * @param fileType 文件的类型
     * @param callback 请求完成时的回调
     */
    public static void uploadFiles(String url, List<File> files, String fileFieldName, String fileType, HttpCallback callback) {
        uploadFiles(url, null, files, fileFieldName, fileType, callback);
    }

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param params 上传时的附加参数，map集合形式
     * @param files 上传所有文件集合
     * @param fileFieldName 文件的字段名
     * @param fileType 文件的类型
     * @param callback 请求完成时的回调
     */
    public static void uploadFiles(String url, Map<String, String> params, List<File> files, String fileFieldName,
                                   String fileType, HttpCallback callback) {
        uploadFiles(url, params, files, fileFieldName, fileType, null, callback);
    }

    /**
     * 上传文件列表
     *
     * @param url 上传地址
     * @param params 上传时的附加参数，map集合形式
     * @param files 上传所有文件集合
     * @param fileFieldName 文件的字段名
     * @param fileType 文件的类型
     * @param headers 请求的头部信息
     * @param callback 请求完成时的回调
     */
    public static void uploadFiles(String url, Map<String, String> params, List<File> files, String fileFieldName,
                                   String fileType, Map<String, String> headers, HttpCallback callback) {
        // Every file is added under the same fileFieldName. Upload progress is not reported for
        // lists.
        new HttpRequest(METHOD_POST, url, params, files, fileFieldName, fileType, headers, callback).execute();
    }

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param fileMap 上传文件
     * @param fileType 文件的类型
     * @param callback 请求完成时的回调
     */
    public static void uploadFileMap(String url, Map<String, File> fileMap, String fileType, HttpCallback callback) {
        uploadFileMap(url, fileMap, fileType, null, callback);
    }

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param fileMap 上传文件
     * @param fileType 文件的类型
     * @param params 上传时的附加参数，map集合形式
     * @param callback 请求完成时的回调
     */
    public static void uploadFileMap(String url, Map<String, File> fileMap, String fileType, Map<String, String> params, HttpCallback callback) {
        uploadFileMap(url, fileMap, fileType, params, null, callback);
    }

    /**
     * 上传文件
     *
     * @param url 上传地址
     * @param fileMap 上传文件
     * @param fileType 文件的类型
     * @param params 上传时的附加参数，map集合形式
     * @param headers 请求头部信息
     * @param callback 请求完成时的回调
     */
    public static void uploadFileMap(String url, Map<String, File> fileMap, String fileType, Map<String, String> params,
                                     Map<String, String> headers, HttpCallback callback) {
        // Each map key becomes the form field name of its file. All files share one fileType.
        new HttpRequest(METHOD_POST, url, params, fileMap, fileType, headers, callback).execute();
    }

    /**
     * 执行一个GET请求，回调为 FileCallback
     *
     * @param url 请求的URL地址
     * @param callback 请求完成时的回调
     */
    public static void get(String url, HttpCallback.FileCallback callback) {
        get(url, (Map) null, callback);
    }

    /**
     * 执行一个GET请求，回调为 FileCallback
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param callback 请求完成时的回调
     */
    public static void get(String url, Map<String, String> params, HttpCallback.FileCallback callback) {
        get(url, params, null, callback);
    }

    /**
     * 执行一个GET请求，回调为 BitmapCallback
     *
     * @param url 请求的URL地址
     * @param callback 请求完成时的回调
     */
    public static void get(String url, HttpCallback.BitmapCallback callback) {
        get(url, (Map) null, callback);
    }

    /**
     * 执行一个GET请求，回调为 BitmapCallback
     *
     * @param url 请求的URL地址
     * @param params 请求的参数
     * @param callback 请求完成时的回调
     */
    public static void get(String url, Map<String, String> params, HttpCallback.BitmapCallback callback) {
        get(url, params, null, callback);
    }

}
