/*
 * Part of the stand-in for the app's server (see AppServer): one order — a collection (the
 * merchant receives money: scan, card tap, face, mobile POS, dynamic code) or a purchase (label
 * cards, a POS, a deposit, the VIP membership, an upgrade) — with its amount, pay type and status,
 * and the shapes the app reads it in. The payment providers (Alipay, WeChat pay, the wallet, the
 * mobile-POS service) are not rebuilt: an order they are to pay stays unpaid until a test's own
 * call (OrderRoutes.paid) marks it paid.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Order {

    public static final int PENDING = 0, PAID = 1, FAILED = 2, SHIPPED = 3, RECEIVED = 4;
    static final String[] STATUS = {"待支付", "已支付", "支付失败", "已发货", "已收货"};

    public final String no;
    public final User user;
    /** Collection type (typeTransactionUrl's ids 1 to 5), 0 for a purchase. */
    public final int type;
    /** The channel code of a collection, or what a purchase buys: label, pos, deposit, vip, upgrade. */
    public final String what;
    public final BigDecimal money;
    public BigDecimal fee = BigDecimal.ZERO.setScale(2);
    public final Date created = new Date();
    public int status = PENDING;
    /** How it is paid (支付宝, 微信支付, the card's bank ...). */
    public String payName = "";
    public String bankName = "";
    public String cardNumber = "";
    public String reason = "";
    public String expressName = "";
    public String expressNo = "";
    /** The address of the card holder's signature (card taps), "" for none. */
    public String signature = "";
    /** The form it was made with (name, phone, address, number, model ...). */
    public final JsonObject info = new JsonObject();
    /** What paying it does beyond its status (a deposit held, a membership ...). */
    Runnable onPaid;

    private Order(String no, User user, int type, String what, BigDecimal money) {
        this.no = no;
        this.user = user;
        this.type = type;
        this.what = what;
        this.money = money;
    }

    /** A new pending order, kept in the state under its number (time and a running count). */
    static Order create(State state, User user, int type, String what, BigDecimal money) {
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", state.nextId());
        Order order = new Order(no, user, type, what, money);
        state.orders.put(no, order);
        return order;
    }

    /** A positive amount of yuan with at most two decimals, null for anything else. */
    static BigDecimal money(String text) {
        if (!text.trim().matches("\\d{1,8}(\\.\\d{1,2})?")) {
            return null;
        }
        BigDecimal money = new BigDecimal(text.trim()).setScale(2);
        return money.signum() > 0 ? money : null;
    }

    static String yuan(BigDecimal money) {
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(created);
    }

    /** Marks a pending order paid and does what paying it does; false when it was not pending. */
    public boolean pay() {
        if (status != PENDING) {
            return false;
        }
        status = PAID;
        if (onPaid != null) {
            onPaid.run();
        }
        return true;
    }

    private static JsonObject pair(String key, String nameKey, String value, String valueKey) {
        JsonObject pair = new JsonObject();
        pair.addProperty(nameKey, key);
        pair.addProperty(valueKey, value);
        return pair;
    }

    /** A collection as the records list reads it (OrderListBean; OrderListNewAdapter shows two array_data rows). */
    JsonObject record(String logo) {
        JsonObject bean = new JsonObject();
        bean.addProperty("no", no);
        bean.addProperty("status", STATUS[status]);
        bean.addProperty("money", yuan(money));
        bean.addProperty("image", logo);
        bean.addProperty("logo", logo);
        bean.addProperty("bankName", bankName);
        bean.addProperty("bankCard", cardNumber.isEmpty() ? "" : "尾号" + cardNumber.substring(cardNumber.length() - 4));
        JsonArray rows = new JsonArray();
        rows.add(pair("交易时间", "key", time(), "val"));
        rows.add(pair("交易方式", "key", payName, "val"));
        bean.add("array_data", rows);
        return bean;
    }

    /**
     * A collection as the result screens read it: ReceiveSuccessBean (is_success 1 paid, 2 failed,
     * 0 waiting) and ResultsBean's order_data rows, the signature last.
     */
    JsonObject result(boolean vip, String image) {
        JsonObject bean = new JsonObject();
        bean.addProperty("amount", yuan(money));
        bean.addProperty("type", payName);
        bean.addProperty("time", time());
        bean.addProperty("title", status == PAID ? "收款成功" : status == FAILED ? "收款失败" : "等待付款");
        bean.addProperty("img_url", image);
        bean.addProperty("fee", yuan(fee));
        bean.addProperty("is_success", status == PAID ? "1" : status == FAILED ? "2" : "0");
        bean.addProperty("difference", vip ? "" : "开通会员享更低费率");
        bean.addProperty("error_msg", status == FAILED ? reason : status == PENDING ? "等待付款方确认支付" : "");
        bean.addProperty("is_vip", vip ? 1 : 0);
        bean.addProperty("jump_url", "");
        bean.addProperty("is_jump", 0);
        JsonArray rows = new JsonArray();
        rows.add(pair("交易金额", "name", yuan(money), "value"));
        rows.add(pair("手续费", "name", yuan(fee), "value"));
        rows.add(pair("交易方式", "name", payName, "value"));
        if (!cardNumber.isEmpty()) {
            rows.add(pair("交易卡号", "name", bankName + " 尾号" + cardNumber.substring(cardNumber.length() - 4), "value"));
        }
        rows.add(pair("交易时间", "name", time(), "value"));
        rows.add(pair("订单号", "name", no, "value"));
        rows.add(pair("交易状态", "name", STATUS[status], "value"));
        if (!signature.isEmpty()) {
            // QpbocResultsActivity shows the last row as a picture
            rows.add(pair("持卡人签名", "name", signature, "value"));
        }
        bean.add("order_data", rows);
        return bean;
    }

    /**
     * Pays a purchase through the pay type the app chose (seed "pay_types": 1 Alipay, 2 WeChat pay,
     * 3 the web cashier, 4 the same page in a browser): the order strings that provider's SDK
     * takes, made here. Null for a pay type the seed does not offer.
     */
    JsonObject payment(State state, Request request, int payType, String title) {
        JsonObject type = null;
        for (JsonElement each : state.seed.getAsJsonArray("pay_types")) {
            if (each.getAsJsonObject().get("id").getAsInt() == payType) {
                type = each.getAsJsonObject();
            }
        }
        if (type == null) {
            return null;
        }
        payName = type.get("name").getAsString();
        JsonObject data = new JsonObject();
        String stamp = String.valueOf(created.getTime() / 1000);
        if (payType == 1) {
            String order = "out_trade_no=" + no + "&total_amount=" + yuan(money) + "&subject=" + title + "&timestamp=" + stamp;
            data.addProperty("sign_str", order + "&sign=" + State.md5Lower(order + State.SIGN_SALT));
        } else if (payType == 2) {
            JsonObject wechat = state.seedObject("wechat_pay");
            wechat.addProperty("prepay_id", "wx" + no);
            wechat.addProperty("nonce_str", State.md5Lower(no).substring(0, 16));
            wechat.addProperty("timeStamp", stamp);
            wechat.addProperty("package", "Sign=WXPay");
            wechat.addProperty("sign", State.md5Lower(wechat.toString() + State.SIGN_SALT).toUpperCase());
            data.add("sign_str", wechat);
        } else {
            data.addProperty("title", title);
            data.addProperty("url", Served.payPage(state, request, this, title));
            data.addProperty("direct_url", request.base() + "pay/" + no + "/return");
        }
        return data;
    }
}
