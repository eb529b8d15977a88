/*
 * Base for requests that produce a JSON body: buildRequest makes the common header object, and
 * subclasses supply the body through one of two forwarding hooks.
 */
package app.emv.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求的基类。子类以 buildRequestBody 或 buildBody 给出请求体（两者互为默认，子类实现其一），
 * 用 buildRequest 或 buildJson 组装 {"type": 请求类型, "method": 指令, "version": 接口版本}。
 */
public abstract class BaseRequest {

    protected JSONObject buildRequestBody() throws JSONException {
        return buildBody();
    }

    protected JSONObject buildBody() throws JSONException {
        return buildRequestBody();
    }

    /**
     * 接口版本，为 null 时请求体不带 "version"
     */
    protected String getApiVersion() {
        return null;
    }

    protected JSONObject buildRequest(String type, String method) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("method", method);
        // org.json drops a key whose put value is null, so the default null version leaves
        // "version" out of the object.
        json.put("version", getApiVersion());
        return json;
    }

    /**
     * Alias of buildRequest, so overriding buildRequest changes both.
     */
    protected JSONObject buildJson(String type, String method) throws JSONException {
        return buildRequest(type, method);
    }
}
