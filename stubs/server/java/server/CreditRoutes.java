/*
 * Part of the stand-in for the app's server (see AppServer): the paid credit services — the credit
 * card test (CardtestActivity → CreditCardTestActivity → SearchConfrimActivity → SearchResultActivity)
 * and the personal credit report (PersonalCreditActivity → PersonalCreditInfoActivity), each an
 * order confirmed by an SMS code, then paid, then shown — and the credit cards to apply for.
 * The payment services are not here: an order stays unpaid until a test calls markPaid(orderNo).
 * Pages: page/pay (the web payment of an order), page/report (a paid order's result), page/apply.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CreditRoutes implements AppServer.Area {

    /** Order kinds: a credit card test, a personal credit report. */
    static final String TEST = "CT", REPORT = "CR";
    /** Rows of a page of the history lists (a full page of 10 loads more). */
    static final int HISTORY_PAGE = 10;
    /** A card tested again within this many days asks first (evaluationLateUrl answers 204). */
    static final int RETEST_DAYS = 30;
    /** Payment types the pay_icon list offers: 1 Alipay, 2 WeChat, 3 web page, 4 browser. */
    static final int ALIPAY = 1, WECHAT = 2, WEB = 3, BROWSER = 4;

    private State state;
    private final SecureRandom random = new SecureRandom();
    /** Orders by number, in order of creation. */
    private final Map<String, Order> orders = new LinkedHashMap<>();

    /** One paid service ordered: the test of a card, or a report on the holder. */
    static final class Order {
        final String no;
        final String kind;
        final User user;
        final String name;
        final String idNumber;
        final String phone;
        /** The tested card and its bank; "" and null for a report. */
        final String card;
        final JsonObject bank;
        final long cents;
        final Date time = new Date();
        boolean confirmed;
        boolean paid;

        Order(String no, String kind, User user, String phone, String card, JsonObject bank, long cents) {
            this.no = no;
            this.kind = kind;
            this.user = user;
            this.name = user.realName;
            this.idNumber = user.idNumber;
            this.phone = phone;
            this.card = card;
            this.bank = bank;
            this.cents = cents;
        }
    }

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("evaluationIndexUrl", Routes.OPEN, this::testIndex);
        routes.add("evaluationArticleUrl", Routes.OPEN, this::testArticle);
        routes.add("evaluationShareUrl", Routes.OPEN, this::testShare);
        routes.add("evaluationHistoryUrl", Routes.USER, this::testHistory);
        routes.add("bindListPlainUrl", Routes.USER, this::boundCards);
        routes.add("evaluationLateUrl", Routes.USER, this::testedLately);
        routes.add("creditCardSendCodeUrl", Routes.USER, this::orderTest);
        routes.add("evaluationSubmitUrl", Routes.USER, this::confirmTest);
        routes.add("evaluationPayUrl", Routes.USER, request -> pay(request, TEST));
        routes.add("evaluationSeeResultUrl", Routes.USER, request -> result(request, TEST));
        routes.add("obtainIndexUrl", Routes.USER, this::reportIndex);
        routes.add("obtainVerifyUrl", Routes.USER, this::orderReport);
        routes.add("querySubmitUrl", Routes.USER, this::confirmReport);
        routes.add("confirmPayUrl", Routes.USER, request -> pay(request, REPORT));
        routes.add("reportResultUrl", Routes.USER, request -> result(request, REPORT));
        routes.add("historyEvaluationUrl", Routes.USER, this::reportHistory);
        routes.add("cardApplyUrl", Routes.OPEN | Routes.UNSIGNED, this::applyCards);
        routes.addPage("page/pay", Routes.HTML, this::payPage);
        routes.addPage("page/report", Routes.HTML, this::reportPage);
        routes.addPage("page/apply", Routes.HTML, this::applyPage);
    }

    /** For tests: the payment service reports this order paid. */
    public void markPaid(String orderNo) {
        synchronized (state) {
            orders.get(orderNo).paid = true;
        }
    }

    private JsonObject credit() {
        return state.seedObject("credit");
    }

    private long fee(String kind) {
        String fee = credit().get(kind.equals(TEST) ? "test_fee" : "report_fee").getAsString();
        return new BigDecimal(fee).movePointRight(2).longValue();
    }

    private static String masked(String card) {
        return card.substring(0, 4) + " **** **** " + card.substring(card.length() - 4);
    }

    private static String maskedId(String idNumber) {
        return idNumber.substring(0, 4) + "**********" + idNumber.substring(idNumber.length() - 4);
    }

    private static String time(Date time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    /** The user's order of this kind, null if none. */
    private Order order(Request request, String kind) {
        Order order = orders.get(request.param("orderNo"));
        return order != null && order.kind.equals(kind) && order.user == request.user() ? order : null;
    }

    private List<Order> ordersOf(User user, String kind) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.user == user && order.kind.equals(kind)) {
                list.add(0, order);
            }
        }
        return list;
    }

    /** The holder check both services make: a verified user, asking about himself. */
    private String holderError(User user, String name, String idNumber) {
        if (!user.verified()) {
            return "请先完成实名认证";
        }
        if (!name.trim().equals(user.realName) || !idNumber.trim().equalsIgnoreCase(user.idNumber)) {
            return "仅支持查询本人信息";
        }
        return null;
    }

    /** A new order, with an SMS code sent to its phone (tests read it with state().smsCode(phone)). */
    private Order newOrder(String kind, User user, String phone, String card, JsonObject bank) {
        String no = kind + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + state.nextId();
        Order order = new Order(no, kind, user, phone, card, bank, fee(kind));
        orders.put(no, order);
        String code = String.format("%06d", random.nextInt(1000000));
        state.codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() / 1000)});
        // 短信网关不在此处：发出的验证码打印出来
        System.out.println("sms to " + phone + ": " + code);
        return order;
    }

    /** Checks the code sent for the order; a good code is used up and confirms the order. */
    private boolean confirm(Order order, String code) {
        if (code.isEmpty() || !code.equals(state.smsCode(order.phone))) {
            return false;
        }
        state.codes.remove(order.phone);
        order.confirmed = true;
        return true;
    }

    /** The order and its payment types, as SearchConfrimActivity and QuerySubmitBean read them. */
    private JsonObject orderBean(Order order) {
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", order.no);
        data.addProperty("money", ProfitRoutes.yuan(order.cents));
        data.addProperty("name", order.name);
        data.addProperty("idCard", maskedId(order.idNumber));
        data.addProperty("phone", User.hide(order.phone));
        data.addProperty("card", order.card.isEmpty() ? "" : masked(order.card));
        data.add("pay_icon", credit().get("pay_types"));
        return data;
    }

    /** CardtestActivity: title, banner, tab_title_l, tab_title_r, url (the sample report in the report tab). */
    private Answer testIndex(Request request) {
        JsonObject index = credit().getAsJsonObject("index");
        index.addProperty("url", request.base() + "page/doc?id=test_sample");
        return Answer.ok("获取成功", index);
    }

    /** CreditCardTestActivity: money, title, fee_type_one/two/three, detail, protocol. */
    private Answer testArticle(Request request) {
        JsonObject article = credit().getAsJsonObject("article");
        article.addProperty("money", ProfitRoutes.yuan(fee(TEST)));
        article.addProperty("protocol", request.base() + "page/doc?id=test_protocol");
        return Answer.ok("获取成功", article);
    }

    /** WebviewServiceActivity(2): title, descript, img of a shared test page. */
    private Answer testShare(Request request) {
        return Answer.ok("获取成功", credit().get("share"));
    }

    /** An order as TestCardBean reads it: status 1 paid (its url shows the result), 2 waiting for payment. */
    private JsonObject historyBean(Order order, Request request) {
        JsonObject bean = new JsonObject();
        bean.addProperty("no", order.no);
        bean.addProperty("name", order.name);
        bean.addProperty("bankName", order.bank == null ? "" : order.bank.get("name").getAsString());
        bean.addProperty("logo", order.bank == null ? "" : order.bank.get("logo").getAsString());
        bean.addProperty("card", order.card.isEmpty() ? "" : masked(order.card));
        bean.addProperty("time", time(order.time));
        bean.addProperty("status", order.paid ? 1 : 2);
        bean.addProperty("msg", order.paid ? "已完成" : order.confirmed ? "待支付" : "待验证");
        bean.addProperty("url", order.paid ? reportUrl(order, request) : "");
        return bean;
    }

    private Answer history(Request request, String kind) {
        List<Order> list = ordersOf(request.user(), kind);
        JsonArray page = new JsonArray();
        for (int i = Math.max(request.intParam("page", 0), 0) * HISTORY_PAGE; i < list.size() && page.size() < HISTORY_PAGE; i++) {
            page.add(historyBean(list.get(i), request));
        }
        return Answer.ok(list.isEmpty() ? "暂无记录" : "获取成功", page);
    }

    /** CardtestActivity, HistortyActivity: the card tests, newest first; page from 0. */
    private Answer testHistory(Request request) {
        return history(request, TEST);
    }

    /** EvaluationListActivity: the credit reports, newest first; page from 0. */
    private Answer reportHistory(Request request) {
        return history(request, REPORT);
    }

    /** CreditCardTestActivity: the user's credit cards, number in full (CreditBean: card, bankName, uphone). */
    private Answer boundCards(Request request) {
        JsonArray cards = new JsonArray();
        for (User.Card card : request.user().creditCards) {
            JsonObject bean = new JsonObject();
            bean.addProperty("card", card.number);
            bean.addProperty("bankName", card.bank.get("name").getAsString());
            bean.addProperty("uphone", card.phone);
            cards.add(bean);
        }
        return Answer.ok(cards.size() == 0 ? "暂无信用卡" : "获取成功", cards);
    }

    /** CreditCardTestActivity: bankCard; 204 asks first when the card was tested within RETEST_DAYS. */
    private Answer testedLately(Request request) {
        String card = CardRoutes.cardNumber(request.param("bankCard"));
        if (card == null) {
            return Answer.fail(400, "请输入正确的信用卡号");
        }
        long since = System.currentTimeMillis() - RETEST_DAYS * 86400000L;
        for (Order order : ordersOf(request.user(), TEST)) {
            if (order.card.equals(card) && order.time.getTime() > since) {
                return Answer.fail(204, "该卡" + RETEST_DAYS + "天内已测评过，是否重新测评？");
            }
        }
        return Answer.ok("可以测评", new JsonObject());
    }

    /** The bank of a credit card: the bound card's, else the seed bank whose credit card numbers start so. */
    private JsonObject creditBank(User user, String card) {
        for (User.Card bound : user.creditCards) {
            if (bound.number.equals(card)) {
                return bound.bank;
            }
        }
        for (JsonElement bank : state.seedArray("banks")) {
            JsonArray bins = bank.getAsJsonObject().getAsJsonObject("bins").getAsJsonArray(String.valueOf(CardRoutes.CREDIT));
            for (int i = 0; bins != null && i < bins.size(); i++) {
                if (card.startsWith(bins.get(i).getAsString())) {
                    return bank.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** CreditCardTestActivity: phone, bankCard, bankName, card_type, idNumber, name; data is the order number. */
    private Answer orderTest(Request request) {
        User user = request.user();
        String error = holderError(user, request.param("name"), request.param("idNumber"));
        if (error != null) {
            return Answer.fail(400, error);
        }
        String card = CardRoutes.cardNumber(request.param("bankCard"));
        JsonObject bank = card == null ? null : creditBank(user, card);
        if (bank == null) {
            return Answer.fail(400, "请输入正确的信用卡号");
        }
        String phone = request.param("phone");
        if (!phone.matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        return Answer.ok("验证码已发送", newOrder(TEST, user, phone, card, bank).no);
    }

    /** CreditCardTestActivity: code, orderNo; data is the order for SearchConfrimActivity. */
    private Answer confirmTest(Request request) {
        Order order = order(request, TEST);
        if (order == null) {
            return Answer.fail(400, "订单不存在");
        }
        if (!confirm(order, request.param("code"))) {
            return Answer.fail(400, "验证码错误");
        }
        return Answer.ok("验证成功", orderBean(order));
    }

    /** PersonalCreditActivity: name, idNumber (the holder's own), banner, detail, fee texts, protocol. */
    private Answer reportIndex(Request request) {
        User user = request.user();
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        JsonObject index = credit().getAsJsonObject("report");
        long fee = fee(REPORT);
        index.addProperty("name", user.realName);
        index.addProperty("idNumber", user.idNumber);
        index.addProperty("phone", user.phone);
        index.addProperty("fee", fee / 100.0);
        index.addProperty("fee_type_one", "查询费用：" + ProfitRoutes.yuan(fee) + "元");
        index.addProperty("protocol", request.base() + "page/doc?id=report_protocol");
        return Answer.ok("获取成功", index);
    }

    /** PersonalCreditActivity: name, idNumber, phone; data.order is the order number. */
    private Answer orderReport(Request request) {
        User user = request.user();
        String error = holderError(user, request.param("name"), request.param("idNumber"));
        if (error != null) {
            return Answer.fail(400, error);
        }
        String phone = request.param("phone");
        if (!phone.matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        JsonObject data = new JsonObject();
        data.addProperty("order", newOrder(REPORT, user, phone, "", null).no);
        return Answer.ok("验证码已发送", data);
    }

    /** PersonalCreditActivity (multipart): code, orderNo; data is QuerySubmitBean. */
    private Answer confirmReport(Request request) {
        Order order = order(request, REPORT);
        if (order == null) {
            return Answer.fail(400, "订单不存在");
        }
        if (!confirm(order, request.param("code"))) {
            return Answer.fail(400, "验证码错误");
        }
        return Answer.ok("验证成功", orderBean(order));
    }

    /**
     * SearchConfrimActivity, PersonalCreditInfoActivity: orderNo, type (pay_icon id). data:
     * orderNumber, orderMoney and, by type, sign_str (Alipay order string; WeChat appid, mch_id,
     * prepay_id, package, nonce_str, timeStamp, sign), or title, url, direct_url (web), or url.
     */
    private Answer pay(Request request, String kind) {
        Order order = order(request, kind);
        int type = request.intParam("type", 0);
        if (order == null) {
            return Answer.fail(400, "订单不存在");
        }
        if (!order.confirmed) {
            return Answer.fail(400, "请先完成短信验证");
        }
        if (order.paid) {
            return Answer.fail(400, "订单已支付");
        }
        String money = ProfitRoutes.yuan(order.cents);
        String subject = kind.equals(TEST) ? "信用卡测评" : "个人信用报告";
        String payPage = request.base() + "page/pay?orderNo=" + order.no;
        JsonObject data = new JsonObject();
        data.addProperty("orderNumber", order.no);
        data.addProperty("orderMoney", money);
        if (type == ALIPAY) {
            // Here sign_str is only the trade number, amount and subject, joined and unsigned. The
            // Alipay app SDK instead expects an order string that the server has signed, carrying
            // fields such as app_id, method, biz_content and sign.
            data.addProperty("sign_str", "out_trade_no=" + order.no + "&total_amount=" + money + "&subject=" + subject);
        } else if (type == WECHAT) {
            JsonObject wechat = new JsonObject();
            String nonce = State.md5Lower(order.no + System.nanoTime());
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            wechat.add("appid", credit().get("wechat_appid"));
            wechat.add("mch_id", credit().get("wechat_mch_id"));
            // This prepay_id is made up from the order number. In WeChat Pay, a prepay_id comes
            // back from WeChat's unified order call, and WeChat checks it when the app pays.
            wechat.addProperty("prepay_id", "wx" + order.no);
            wechat.addProperty("package", "Sign=WXPay");
            wechat.addProperty("nonce_str", nonce);
            wechat.addProperty("timeStamp", timeStamp);
            // This sign is an MD5 of the stub's own values, taken without any merchant key. WeChat
            // Pay instead signs the sorted appid, noncestr, package, partnerid, prepayid and
            // timestamp parameters together with the merchant's API key.
            wechat.addProperty("sign", State.md5Lower("wx" + order.no + nonce + timeStamp).toUpperCase());
            data.add("sign_str", wechat);
        } else if (type == WEB) {
            data.addProperty("title", subject);
            data.addProperty("url", payPage);
            data.addProperty("direct_url", reportUrl(order, request));
        } else if (type == BROWSER) {
            data.addProperty("url", payPage);
        } else {
            return Answer.fail(400, "请选择支付方式");
        }
        return Answer.ok("下单成功", data);
    }

    private String reportUrl(Order order, Request request) {
        return request.base() + "page/report?orderNo=" + order.no + "&plum_session_api=" + request.session();
    }

    /** SearchResultActivity, PersonalCreditInfoActivity.SearchResultActivity: orderNo; data is the result page. */
    private Answer result(Request request, String kind) {
        Order order = order(request, kind);
        if (order == null) {
            return Answer.fail(400, "订单不存在");
        }
        if (!order.paid) {
            return Answer.fail(400, "订单未支付，请完成支付后查看");
        }
        return Answer.ok("查询成功", reportUrl(order, request));
    }

    /**
     * The web payment of an order: the payment service is not here, so the order stays as it is;
     * once paid, the page goes on to the result (the direct_url the app waits for).
     */
    private String payPage(Request request) {
        Order order = orders.get(request.param("orderNo"));
        if (order == null) {
            return Html.page("在线支付", "<p>订单不存在</p>");
        }
        return Html.page("在线支付", Html.row("订单号", order.no) + Html.row("金额", ProfitRoutes.yuan(order.cents) + "元")
                + Html.row("状态", order.paid ? "已支付" : "待支付")
                + (order.paid ? "<script>location.replace(" + new JsonPrimitive(reportUrl(order, request)) + ");</script>"
                : "<p>在线支付服务暂未开通，请选择其他支付方式</p>"));
    }

    /** A paid order's result, for its owner: what the server knows of the card or the holder. */
    private String reportPage(Request request) {
        Order order = orders.get(request.param("orderNo"));
        if (order == null || order.user != request.user() || !order.paid) {
            return Html.page("查询结果", "<p>订单不存在或未支付</p>");
        }
        User user = order.user;
        StringBuilder body = new StringBuilder(Html.row("订单号", order.no) + Html.row("查询时间", time(order.time))
                + Html.row("姓名", order.name) + Html.row("身份证号", maskedId(order.idNumber)));
        if (order.kind.equals(TEST)) {
            User.Card bound = null;
            for (User.Card card : user.creditCards) {
                bound = card.number.equals(order.card) ? card : bound;
            }
            int tests = 0;
            for (Order other : ordersOf(user, TEST)) {
                tests += other.card.equals(order.card) ? 1 : 0;
            }
            body.append(Html.row("银行", order.bank.get("name").getAsString()))
                    .append(Html.row("卡号", masked(order.card)))
                    .append(Html.row("卡号校验", "通过"))
                    .append(Html.row("是否已绑定", bound == null ? "否" : "是"))
                    .append(Html.row("还款提醒", bound == null || !bound.open.equals("1") ? "未开启" : "每月" + bound.day + "日"))
                    .append(Html.row("测评次数", String.valueOf(tests)));
        } else {
            body.append(Html.row("手机号", User.hide(order.phone)))
                    .append(Html.row("实名认证", user.verified() ? "已认证" : "未认证"))
                    .append(Html.row("注册时间", user.createTime))
                    .append(Html.row("结算卡", user.savingsCard == null ? "无"
                            : user.savingsCard.bank.get("name").getAsString() + " 尾号" + user.savingsCard.end()))
                    .append(Html.row("已绑定信用卡", user.creditCards.size() + "张"));
        }
        return Html.page(order.kind.equals(TEST) ? "信用卡测评结果" : "个人信用报告", body.toString());
    }

    /** ApplyCardActivity: care_card and hot_bank (CardBean), each opening its apply page. */
    private Answer applyCards(Request request) {
        JsonObject cards = state.seedObject("apply_cards");
        for (String list : new String[]{"care_card", "hot_bank"}) {
            for (JsonElement card : cards.getAsJsonArray(list)) {
                JsonObject bean = card.getAsJsonObject();
                bean.addProperty("url", request.base() + "page/apply?id=" + bean.get("id").getAsString());
            }
        }
        return Answer.ok("获取成功", cards);
    }

    private String applyPage(Request request) {
        JsonObject cards = state.seedObject("apply_cards");
        for (String list : new String[]{"care_card", "hot_bank"}) {
            for (JsonElement card : cards.getAsJsonArray(list)) {
                JsonObject bean = card.getAsJsonObject();
                if (bean.get("id").getAsString().equals(request.param("id"))) {
                    return Html.page(bean.get("name").getAsString(), "<p>" + Html.esc(bean.get("introduction").getAsString())
                            + "</p><p>" + Html.esc(bean.get("apply").getAsString()) + "</p>");
                }
            }
        }
        return Html.page("办卡", "<p>卡片不存在</p>");
    }
}
