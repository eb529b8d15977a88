/*
 * Stand-in for cn.finalteam.okhttpfinal (not served by any registry), part of a small working
 * replacement on okhttp 3.14.9: what one request reports, always on the main thread. onStart comes
 * first, then onSuccess with the body (a String, or the bean of the type argument parsed with
 * Gson) or onFailure, and onFinish last; uploads report onProgress on the way.
 */
package cn.finalteam.okhttpfinal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;

public class BaseHttpRequestCallback<T> {

    /** No answer: the connection failed or broke off. */
    public static final int ERROR_RESPONSE_UNKNOWN = 1001;
    /** No answer in time. */
    public static final int ERROR_RESPONSE_TIMEOUT = 1002;
    /** The answer is not the bean the callback asks for. */
    public static final int ERROR_RESPONSE_DATA_PARSE_EXCEPTION = 1003;

    final Type type;

    public BaseHttpRequestCallback() {
        Type superclass = getClass().getGenericSuperclass();
        type = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
    }

    public void onStart() {
    }

    /**
     * The answer with its headers. Unless overridden, hands the body on to onSuccess(T).
     */
    protected void onSuccess(Headers headers, T t) {
        onSuccess(t);
    }

    protected void onSuccess(T t) {
    }

    /**
     * @param errorCode the HTTP status of an answer that is not a success, else one of the
     *                  ERROR_RESPONSE_* codes
     */
    public void onFailure(int errorCode, String msg) {
    }

    /**
     * Upload progress of a request with a body: percent sent, bytes a second, and whether all is
     * sent.
     */
    public void onProgress(int progress, long networkSpeed, boolean done) {
    }

    public void onFinish() {
    }
}
