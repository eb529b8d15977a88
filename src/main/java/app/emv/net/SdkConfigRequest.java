/*
 * Request whose body comes from the base buildRequest helper with "sdkConfig" and "obtain",
 * reporting API version 5.0.0.
 */
package app.emv.net;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfigRequest extends BaseRequest {
    @Override
    protected final JSONObject buildRequestBody() throws JSONException {
        return buildRequest("sdkConfig", "obtain");
    }


    @Override
    protected final String getApiVersion() {
        return "5.0.0";
    }
}
