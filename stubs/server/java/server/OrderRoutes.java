/*
 * Part of the stand-in for the app's server (see AppServer): collecting payments and their
 * records — orders by QR code (the payer's code scanned, or the merchant's shown), by card tap
 * (the card data and PIN block checked as QpbocPwdActivity builds them), by face (wallet or
 * bound credit card), by the mobile-POS service and by dynamic code; the result screens, the
 * records list and its pay types, the failure log. Orders that a payment provider is to pay stay
 * unpaid: a test marks one paid with paid(orderNo).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderRoutes implements AppServer.Area {

    /** Rows in a page of the records list. */
    static final int PAGE = 10;

    private State state;
    /** The failure messages the app reported (orderErrorMessageLogUrl): source and message. */
    public final List<String[]> errorLog = new ArrayList<>();

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("pospAllowPayAreaScanUrl", Routes.USER, this::scanAllowed);
        routes.add("pospCreateOrderScanUrl", Routes.USER, this::scanOrder);
        routes.add("nfc2CreateOrderUrl", Routes.USER, this::cardOrder);
        routes.add("nfc2DoPayUrl", Routes.USER, this::cardPay);
        routes.add("createPayOrderUrl", Routes.USER, this::walletOrder);
        routes.add("pospPayOrderQuickUrl", Routes.USER, this::quickOrder);
        routes.add("flashCreateOrderUrl", Routes.USER, this::posOrder);
        routes.add("scanCreateEwmUrl", Routes.USER | Routes.UNSIGNED, this::dynamicCode);
        routes.add("scanUserUrl", Routes.USER, this::dynamicScan);
        routes.add("scanCompanyEwmUrl", Routes.USER | Routes.UNSIGNED, this::poster);
        routes.add("receiveSuccessUrl", Routes.USER, this::result);
        routes.add("paySuccessImgUrl", Routes.USER, this::successPicture);
        routes.add("typeTransactionUrl", Routes.USER, this::recordTypes);
        routes.add("recordTransactionUrl", Routes.USER, this::records);
        routes.add("orderErrorMessageLogUrl", Routes.USER, this::errorMessage);
    }

    /** The order of this number, null if none. */
    public Order order(String no) {
        return state.orders.get(no);
    }

    /** For tests: the payment provider reports the order paid. False when it is unknown or not pending. */
    public boolean paid(String no) {
        synchronized (state) {
            Order order = state.orders.get(no);
            return order != null && order.pay();
        }
    }

    /**
     * Whether the user may collect this amount through the channel: verified, the channel open
     * (unless the seed marks it open to all), the amount within its limits. Null when so, else the
     * refusal.
     */
    private Answer refusal(User user, String code, BigDecimal money) {
        JsonObject channel = ChannelRoutes.channel(state, code);
        if (channel == null) {
            return Answer.fail(400, "该通道暂不支持");
        }
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        if (!channel.has("open") && state.merchant(user).open(code) == null) {
            return Answer.fail(400, "请先开通" + channel.get("name").getAsString());
        }
        if (money == null) {
            return Answer.fail(400, "请输入正确的金额");
        }
        BigDecimal min = channel.get("min").getAsBigDecimal();
        BigDecimal max = channel.get("max").getAsBigDecimal();
        if (money.compareTo(min) < 0 || money.compareTo(max) > 0) {
            return Answer.fail(400, "单笔收款金额须在" + min + "至" + max + "元之间");
        }
        return null;
    }

    /**
     * A pending collection through the channel, its fee by the channel's rate tiers as the home
     * prices it: above the last tier's min_money the last tier, else the first; the rate (percent)
     * rounded up to the cent, plus the tier's fixed part.
     */
    private Order collect(User user, String code, BigDecimal money) {
        JsonObject channel = ChannelRoutes.channel(state, code);
        Order order = Order.create(state, user, channel.get("type").getAsInt(), code, money);
        JsonArray tiers = channel.getAsJsonArray("rate_arr");
        JsonObject last = tiers.get(tiers.size() - 1).getAsJsonObject();
        JsonObject tier = money.compareTo(last.get("min_money").getAsBigDecimal()) > 0 ? last : tiers.get(0).getAsJsonObject();
        order.fee = money.multiply(tier.get("rate").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP).setScale(0, RoundingMode.CEILING)
                .movePointLeft(2).add(tier.get("fixed").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
        order.payName = channel.get("name").getAsString();
        return order;
    }

    /** The wallet a payer's code (16 to 24 digits) belongs to by its first digits, null for no such code. */
    private static String payerWallet(String code) {
        if (!code.matches("\\d{16,24}")) {
            return null;
        }
        int head = Integer.parseInt(code.substring(0, 2));
        return head >= 10 && head <= 15 ? "微信" : head >= 25 && head <= 30 ? "支付宝" : head == 62 ? "云闪付" : "付款码";
    }

    /** Fragment_Home_New: city, ip; scan collecting needs its channel open and the city not closed to it. */
    private Answer scanAllowed(Request request) {
        if (state.merchant(request.user()).open("20002") == null) {
            return Answer.fail(400, "请先开通扫码收款");
        }
        for (JsonElement city : state.seed.getAsJsonArray("scan_closed_cities")) {
            if (city.getAsString().equals(request.param("city"))) {
                return Answer.fail(400, "当前地区暂不支持扫码收款");
            }
        }
        return Answer.ok("允许收款", new JsonObject());
    }

    /**
     * EwmQrCodeActivity (payType 1: authCode, the payer's code scanned) and EwmPayActivity (payType
     * 2: the merchant's code shown), money. OrderScanBean: orderNo, order_id, payStatus (0 waiting
     * for the payer's wallet), msg, qrCode, payIcon.
     */
    private Answer scanOrder(Request request) {
        User user = request.user();
        BigDecimal money = Order.money(request.param("money"));
        String payType = request.param("payType");
        Answer refusal = refusal(user, "20002", money);
        String wallet = payerWallet(request.param("authCode"));
        if (refusal != null) {
            return refusal;
        }
        if (!payType.equals("1") && !payType.equals("2") || payType.equals("1") && wallet == null) {
            return Answer.fail(400, payType.equals("1") ? "付款码无效，请重新扫描" : "参数错误");
        }
        Order order = collect(user, "20002", money);
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", order.no);
        data.addProperty("order_id", order.no);
        data.addProperty("payStatus", "0");
        JsonArray icons = new JsonArray();
        if (payType.equals("1")) {
            order.payName = wallet;
            order.info.addProperty("authCode", request.param("authCode"));
            data.addProperty("msg", "等待付款方确认支付");
            data.addProperty("qrCode", "");
        } else {
            data.addProperty("msg", "请付款方使用支付宝、微信扫码付款");
            data.addProperty("qrCode", Served.payPage(state, request, order, "扫码付款"));
            icons.add(Served.picture(state, request, "alipay"));
            icons.add(Served.picture(state, request, "wechat"));
        }
        data.add("payIcon", icons);
        return Answer.ok("下单成功", data);
    }

    /** QpbocActivity: money; an order for the card tap that follows (orderNo). */
    private Answer cardOrder(Request request) {
        User user = request.user();
        BigDecimal money = Order.money(request.param("money"));
        Answer refusal = refusal(user, "50001", money);
        if (refusal != null) {
            return refusal;
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", collect(user, "50001", money).no);
        return Answer.ok("下单成功", data);
    }

    /** BER-TLV hex (the card's field 55) as tag to value, null when it does not parse to its end. */
    static Map<String, String> tlv(String hex) {
        Map<String, String> tags = new HashMap<>();
        if (!hex.matches("([0-9A-Fa-f]{2})+")) {
            return null;
        }
        int at = 0;
        while (at < hex.length()) {
            int tagEnd = at + 2;
            if ((Integer.parseInt(hex.substring(at, at + 2), 16) & 0x1F) == 0x1F) {
                while (tagEnd + 2 <= hex.length() && (Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
                    tagEnd += 2;
                }
                tagEnd += 2;
            }
            if (tagEnd + 2 > hex.length()) {
                return null;
            }
            int length = Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16);
            int valueAt = tagEnd + 2;
            if (length > 0x80) {
                int bytes = length - 0x80;
                if (bytes > 2 || valueAt + bytes * 2 > hex.length()) {
                    return null;
                }
                length = Integer.parseInt(hex.substring(valueAt, valueAt + bytes * 2), 16);
                valueAt += bytes * 2;
            }
            if (valueAt + length * 2 > hex.length()) {
                return null;
            }
            tags.put(hex.substring(at, tagEnd).toUpperCase(), hex.substring(valueAt, valueAt + length * 2));
            at = valueAt + length * 2;
        }
        return tags;
    }

    /**
     * The PIN in a PIN block as QpbocPwdActivity makes it (ISO 9564 format 0): "06" + 6 digits +
     * "FFFFFFFF", XOR "0000" + the 12 digits of the card number before its check digit. Null when
     * the block is not one.
     */
    static String pin(String block, String cardNumber) {
        if (!block.matches("[0-9A-Fa-f]{16}")) {
            return null;
        }
        String pan = "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1);
        StringBuilder clear = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            clear.append(Integer.toHexString(Character.digit(block.charAt(i), 16) ^ Character.digit(pan.charAt(i), 16)));
        }
        String text = clear.toString().toUpperCase();
        return text.matches("06\\d{6}FFFFFFFF") ? text.substring(2, 8) : null;
    }

    /**
     * QpbocPwdActivity: track2Data (card number, D or =, YYMM expiry ...), iccData (field 55,
     * BER-TLV; its amount 9F02, when there, must be the order's), password (the PIN block), aid,
     * f534 (card sequence number), orderNo. A well-formed tap is charged: money, fee.
     */
    private Answer cardPay(Request request) {
        User user = request.user();
        Order order = state.orders.get(request.param("orderNo"));
        if (order == null || order.user != user || !order.what.equals("50001") || order.status != Order.PENDING) {
            return Answer.fail(400, "订单不存在或已支付");
        }
        Matcher track2 = Pattern.compile("(\\d{12,19})[Dd=](\\d{2})(\\d{2})\\d*[Ff]?")
                .matcher(request.param("track2Data"));
        String number = track2.matches() ? CardRoutes.cardNumber(track2.group(1)) : null;
        Map<String, String> icc = tlv(request.param("iccData"));
        String cents = String.format("%012d", order.money.movePointRight(2).longValueExact());
        if (number == null || icc == null || !icc.containsKey("9F26")
                || !request.param("aid").matches("([0-9A-Fa-f]{2}){5,16}") || !request.param("f534").matches("([0-9A-Fa-f]{2})?")) {
            return Answer.fail(400, "读卡数据有误，请重新贴卡");
        }
        if (icc.containsKey("9F02") && !icc.get("9F02").equals(cents)) {
            return Answer.fail(400, "交易金额与订单不符");
        }
        Calendar now = Calendar.getInstance();
        int expiry = Integer.parseInt(track2.group(2)) * 100 + Integer.parseInt(track2.group(3));
        if (expiry < now.get(Calendar.YEAR) % 100 * 100 + now.get(Calendar.MONTH) + 1) {
            return Answer.fail(400, "卡片已过期");
        }
        if (pin(request.param("password"), number) == null) {
            return Answer.fail(400, "银行卡交易密码格式有误");
        }
        order.cardNumber = number;
        order.bankName = "银行卡";
        for (JsonElement bank : state.seed.getAsJsonArray("banks")) {
            for (Map.Entry<String, JsonElement> bins : bank.getAsJsonObject().getAsJsonObject("bins").entrySet()) {
                for (JsonElement bin : bins.getValue().getAsJsonArray()) {
                    if (number.startsWith(bin.getAsString())) {
                        order.bankName = bank.getAsJsonObject().get("name").getAsString();
                    }
                }
            }
        }
        order.payName = order.bankName;
        order.pay();
        JsonObject data = new JsonObject();
        data.addProperty("money", Order.yuan(order.money));
        data.addProperty("fee", Order.yuan(order.fee));
        data.addProperty("orderNo", order.no);
        return Answer.ok("交易成功", data);
    }

    /**
     * FacePayActivity, FacePayNewActivity, Fragment_Home_New: channel (one the seed pays by
     * wallet), money, ip. The wallet's order (CreatePayOrderBean: merchantCode, walletId,
     * order_token, order_id); the wallet pays it.
     */
    private Answer walletOrder(Request request) {
        User user = request.user();
        String code = request.param("channel");
        JsonObject channel = ChannelRoutes.channel(state, code);
        BigDecimal money = Order.money(request.param("money"));
        Answer refusal = channel == null || !channel.has("wallet") ? Answer.fail(400, "该通道暂不支持") : refusal(user, code, money);
        if (refusal != null) {
            return refusal;
        }
        Order order = collect(user, code, money);
        JsonObject data = new JsonObject();
        data.addProperty("merchantCode", String.format("888%09d", user.id));
        data.addProperty("walletId", String.format("W%010d", user.id));
        data.addProperty("order_token", State.md5Lower(order.no + user.id + State.SIGN_SALT));
        data.addProperty("order_id", order.no);
        return Answer.ok("下单成功", data);
    }

    /**
     * FacePayNewActivity (after the face picture is uploaded): money, id (a bound credit card),
     * channel (one the seed pays by card). OrderScanBean; payStatus PROCESSING until the quick-pay
     * provider pays it.
     */
    private Answer quickOrder(Request request) {
        User user = request.user();
        String code = request.param("channel");
        JsonObject channel = ChannelRoutes.channel(state, code);
        BigDecimal money = Order.money(request.param("money"));
        User.Card card = CardRoutes.creditCard(user, request.intParam("id", -1));
        Answer refusal = channel == null || !channel.has("card") ? Answer.fail(400, "该通道暂不支持") : refusal(user, code, money);
        if (refusal != null) {
            return refusal;
        }
        if (card == null) {
            return Answer.fail(400, "请选择信用卡");
        }
        Order order = collect(user, code, money);
        order.bankName = card.bank.get("name").getAsString();
        order.cardNumber = card.number;
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", order.no);
        data.addProperty("order_id", order.no);
        data.addProperty("payStatus", "PROCESSING");
        data.addProperty("msg", "支付处理中");
        return Answer.ok("下单成功", data);
    }

    /**
     * Fragment_Home_New: channelCode (a mobile-POS channel, registered and bound to a phone),
     * money. CreateOrderBean for the mobile-POS service, which takes the payment.
     */
    private Answer posOrder(Request request) {
        User user = request.user();
        String code = request.param("channelCode");
        JsonObject channel = ChannelRoutes.channel(state, code);
        BigDecimal money = Order.money(request.param("money"));
        Answer refusal = channel == null || !channel.has("pos") ? Answer.fail(400, "该通道暂不支持") : refusal(user, code, money);
        if (refusal != null) {
            return refusal;
        }
        Merchant.Channel pos = state.merchant(user).open(code);
        if (pos.mobileId.isEmpty()) {
            return Answer.fail(400, "请先绑定设备");
        }
        Order order = collect(user, code, money);
        JsonObject data = new JsonObject();
        data.add("body", channel.get("name"));
        data.addProperty("out_trade_no", order.no);
        data.addProperty("orderId", order.no);
        data.addProperty("userId", String.valueOf(user.id));
        data.addProperty("merId", pos.merId);
        data.addProperty("channel", code);
        data.addProperty("expandCode", ChannelRoutes.expandCode(user));
        data.addProperty("txnTime", new SimpleDateFormat("yyyyMMddHHmmss").format(order.created));
        return Answer.ok("下单成功", data);
    }

    /**
     * The seed's dynamic-code pay way (id, way, logo) as DtqrBean reads it, for this order (null:
     * none yet); text is what the card reader shows beside the code (its screen holds 4 characters).
     */
    private JsonObject codeBean(Request request, JsonObject way, Order order) {
        JsonObject bean = new JsonObject();
        bean.add("id", way.get("id"));
        bean.add("way", way.get("way"));
        bean.addProperty("logo", Served.picture(state, request, "way" + way.get("id").getAsString()));
        bean.addProperty("url", order == null ? "" : Served.payPage(state, request, order, way.get("way").getAsString()));
        // 读卡器屏幕上码旁的字：竖排，最多 4 个字
        bean.addProperty("text", way.get("way").getAsString());
        bean.addProperty("money", order == null ? "" : Order.yuan(order.money));
        bean.addProperty("open", 1);
        return bean;
    }

    /**
     * DongTaiScanActivity: money, type (a pay way of seed "ewm_ways", "" the first). A new code,
     * which replaces this user's unpaid one: index, the code shown; other, the ways to pick.
     */
    private Answer dynamicCode(Request request) {
        User user = request.user();
        BigDecimal money = Order.money(request.param("money"));
        Answer refusal = refusal(user, "60001", money);
        if (refusal != null) {
            return refusal;
        }
        JsonArray ways = state.seedArray("ewm_ways");
        JsonObject way = request.param("type").isEmpty() ? ways.get(0).getAsJsonObject() : null;
        for (JsonElement each : ways) {
            if (each.getAsJsonObject().get("id").getAsString().equals(request.param("type")) && !each.getAsJsonObject().has("scan")) {
                way = each.getAsJsonObject();
            }
        }
        if (way == null) {
            return Answer.fail(400, "请选择收款方式");
        }
        state.orders.values().removeIf(o -> o.user == user && o.what.equals("60001") && o.status == Order.PENDING);
        Order order = collect(user, "60001", money);
        order.payName = way.get("way").getAsString();
        JsonObject data = new JsonObject();
        data.add("index", codeBean(request, way, order));
        JsonArray other = new JsonArray();
        for (JsonElement each : ways) {
            other.add(codeBean(request, each.getAsJsonObject(), null));
        }
        data.add("other", other);
        return Answer.ok("获取成功", data);
    }

    /** MyResultActivity (after the payer's code is scanned): money, code. or_status 2 waiting, 3 paid, 4 failed. */
    private Answer dynamicScan(Request request) {
        User user = request.user();
        BigDecimal money = Order.money(request.param("money"));
        String wallet = payerWallet(request.param("code"));
        Answer refusal = refusal(user, "60001", money);
        if (refusal != null || wallet == null) {
            return refusal != null ? refusal : Answer.fail(400, "付款码无效，请重新扫描");
        }
        Order order = collect(user, "60001", money);
        order.payName = wallet;
        order.info.addProperty("authCode", request.param("code"));
        JsonObject data = new JsonObject();
        data.addProperty("or_status", 2);
        data.addProperty("orderNo", order.no);
        return Answer.ok("等待付款方确认", data);
    }

    /** DongTaiScanActivity: the merchant's poster of its fixed code (QRBean). */
    private Answer poster(Request request) {
        User user = request.user();
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        JsonObject data = new JsonObject();
        data.addProperty("companyName", user.realName + "的小店");
        data.addProperty("company_erm_logo", Served.picture(state, request, "logo"));
        data.addProperty("titleImg", Served.picture(state, request, "poster_title"));
        data.addProperty("jiuImg", Served.picture(state, request, "poster_middle"));
        data.addProperty("payImg", Served.picture(state, request, "poster_bottom"));
        data.addProperty("text", "支持支付宝、微信、云闪付扫码付款");
        data.addProperty("url", Served.page(state, request, "pay/m" + user.id + ".html", user.realName + "的小店", "扫码向商户付款"));
        return Answer.ok("获取成功", data);
    }

    /** PayProcessActivity, ShouKuanSuccessActivity, QpbocResultsActivity: order_no of one of this user's collections. */
    private Answer result(Request request) {
        User user = request.user();
        Order order = state.orders.get(request.param("order_no"));
        if (order == null || order.user != user || order.type == 0) {
            return Answer.fail(400, "订单不存在");
        }
        return Answer.ok("获取成功", order.result(state.merchant(user).vip(), Served.picture(state, request, "result")));
    }

    /** PayResultActivity: img, the picture under a paid result. */
    private Answer successPicture(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("img", Served.picture(state, request, "pay_success"));
        return Answer.ok("获取成功", data);
    }

    /** OrderListsActivity, OrderListsNewActivity: the collection types (ZhifuTypeBean), 0 all. */
    private Answer recordTypes(Request request) {
        return Answer.ok("获取成功", state.seedArray("order_types"));
    }

    /**
     * OrderListsActivity, OrderListsFragment: orderType (0 all), type, year, month, page (from
     * 0), payResults (0 all, 1 paid, 2 not paid). This user's collections of that month, newest
     * first; total, the paid amount of the type in the month.
     */
    private Answer records(Request request) {
        User user = request.user();
        int type = request.intParam("orderType", 0);
        int year = request.intParam("year", 0);
        int month = request.intParam("month", 0);
        int page = request.intParam("page", 0);
        int paid = request.intParam("payResults", 0);
        List<Order> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        Calendar created = Calendar.getInstance();
        for (Order order : state.orders.values()) {
            created.setTime(order.created);
            if (order.user != user || order.type == 0 || type != 0 && order.type != type
                    || created.get(Calendar.YEAR) != year || created.get(Calendar.MONTH) + 1 != month) {
                continue;
            }
            if (order.status == Order.PAID) {
                total = total.add(order.money);
            }
            if (paid == 0 || (paid == 1) == (order.status == Order.PAID)) {
                rows.add(order);
            }
        }
        Collections.reverse(rows);
        if (page < 0 || page * PAGE >= rows.size()) {
            return Answer.fail(400, page == 0 ? "暂无交易记录" : "没有更多记录了");
        }
        JsonArray list = new JsonArray();
        for (Order order : rows.subList(page * PAGE, Math.min(rows.size(), page * PAGE + PAGE))) {
            list.add(order.record(Served.picture(state, request, "type" + order.type)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", Order.yuan(total));
        data.add("list", list);
        return Answer.ok("获取成功", data);
    }

    /** QpbocActivity (a card it could not read, multipart), FacePayNewActivity (the wallet's failure): message, source. */
    private Answer errorMessage(Request request) {
        String message = request.param("message");
        errorLog.add(new String[]{request.param("source"), message});
        JsonObject data = new JsonObject();
        data.addProperty("message", message.isEmpty() ? "交易失败" : message);
        return Answer.ok("已记录", data);
    }
}
