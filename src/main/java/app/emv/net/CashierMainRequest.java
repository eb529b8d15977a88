package app.emv.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台请求
 * 请求类型：cashier，指令：main
 */
public final class CashierMainRequest extends BaseRequest {

    /**
     * The body carries request type cashier and command main.
     */
    @Override
    protected final JSONObject buildBody() throws JSONException {
        // 构建 cashier/main 的 JSON 请求体
        return buildJson("cashier", "main");
    }
}
