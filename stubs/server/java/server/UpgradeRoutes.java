/*
 * Part of the stand-in for the app's server (see AppServer): what the merchant pays for — the
 * deposit on a POS (seed "pos_models", "deposit"; returned once the collections since reach its
 * target), the VIP membership (seed "vip"), applying for a POS and buying one outright, and the
 * upgrade (seed "upgrade"). Each is an order paid through Alipay, WeChat pay or the web cashier,
 * which are not rebuilt: it stays unpaid until a test marks it paid (OrderRoutes.paid), and ship()
 * stands for the warehouse sending a paid one.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Registers handlers, by route name, that build JSON answers for the deposit, membership, POS
 * application, POS purchase and upgrade screens from the seed sections and the shared State;
 * register stores that State, so it must run before ship is used. Paying routes create an Order,
 * attach an onPaid action (hold the deposit, extend the membership by the seed's days, or mark the
 * merchant upgraded) and ask order.payment for the payment data, taking a newly created order out
 * of state.orders again when that returns null. An application needs no payment when a deposit is
 * held with no return under review, or when a membership is running, and is then marked paid at
 * once. ship moves a paid bought or applied-for POS order to shipped, with the seed's express name
 * and a number built from State.nextId, and confirmReceipt moves a shipped bought one to received.
 * Setting merchant.refund to 5 marks a deposit whose return is under review, and depositStatus
 * reports that value directly.
 */
public class UpgradeRoutes implements AppServer.Area {

    private State state;

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("depositPageUrl", Routes.USER, this::payPage);
        routes.add("receiveUpNewUrl", Routes.USER, this::payDepositOrVip);
        routes.add("receiveUpSuccessUrl", Routes.USER | Routes.UNSIGNED, this::payState);
        routes.add("receiveUpSeeUrl", Routes.USER, this::deposit);
        routes.add("receiveDepositReturnUrl", Routes.USER, this::returnDeposit);
        routes.add("depositStatusUrl", Routes.USER, this::depositStatus);
        routes.add("depositManagementUrl", Routes.USER, this::deposits);
        routes.add("VERIFY_DEPOSIT_URL", Routes.USER | Routes.UNSIGNED, this::verifyDeposit);
        routes.add("userVipCenterUrl", Routes.USER, this::vipCenter);
        routes.add("receiveUpExplainUrl", Routes.USER, this::explain);
        routes.add("POS_INFO_URL", Routes.USER | Routes.UNSIGNED, this::applyPage);
        routes.add("APPLY_POS_URL", Routes.USER | Routes.UNSIGNED, this::apply);
        routes.add("receiveUpUrl", Routes.USER, this::payApplication);
        routes.add("deviceRequestListNewUrl", Routes.USER, this::applications);
        routes.add("deviceChooseBuyWayUrl", Routes.USER, this::buyWays);
        routes.add("deviceBuyOnlineUrl", Routes.USER, this::buyPage);
        routes.add("devicePaymentMethodUrl", Routes.USER, this::payTypes);
        routes.add("deviceConfirmPaymentUrl", Routes.USER, this::buy);
        routes.add("devicePaymentOrderListUrl", Routes.USER, this::buyOrders);
        routes.add("deviceConfirmReceiptUrl", Routes.USER, this::confirmReceipt);
        routes.add("userUpgradeQueryUrl", Routes.USER, this::upgradeState);
        routes.add("userUpgradeImgUrl", Routes.USER, this::upgradePicture);
        routes.add("userUpgradeUrl", Routes.USER | Routes.UNSIGNED, this::upgradePage);
        routes.add("userUpgradeOrderUrl", Routes.USER | Routes.UNSIGNED, this::upgrade);
        routes.add("addInvoiceUrl", Routes.USER, this::invoice);
    }

    /** For tests: the warehouse sends a paid POS (bought or applied for). False when it is not paid. */
    public boolean ship(String no) {
        synchronized (state) {
            Order order = state.orders.get(no);
            if (order == null || order.status != Order.PAID || !order.what.equals("pos") && !order.what.equals("apply")) {
                return false;
            }
            order.status = Order.SHIPPED;
            order.expressName = state.seed.get("express").getAsString();
            order.expressNo = String.format("SF%010d", state.nextId());
            return true;
        }
    }

    /** The seed's POS model whose key has this value, null if none. */
    private JsonObject model(String key, String value) {
        for (JsonElement model : state.seed.getAsJsonArray("pos_models")) {
            if (model.getAsJsonObject().get(key).getAsString().equals(value)) {
                return model.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject vip() {
        return state.seedObject("vip");
    }

    /** A paid deposit: held for the user (is_pay_money 2 unless a member). */
    private void holdDeposit(Order order) {
        Merchant merchant = state.merchant(order.user);
        merchant.deposit = order;
        merchant.refund = 0;
        if (!merchant.vip()) {
            order.user.isPayMoney = "2";
        }
    }

    /** A paid membership: a year more (is_pay_money 3). */
    private void joinVip(Order order) {
        Merchant merchant = state.merchant(order.user);
        Date from = merchant.vip() ? merchant.vipUntil : new Date();
        merchant.vipUntil = new Date(from.getTime() + vip().get("days").getAsLong() * 86400000L);
        order.user.isPayMoney = "3";
    }

    /** The user's orders for this, newest first. */
    private List<Order> orders(User user, String what) {
        List<Order> orders = new ArrayList<>();
        for (Order order : state.orders.values()) {
            if (order.user == user && order.what.equals(what)) {
                orders.add(order);
            }
        }
        Collections.reverse(orders);
        return orders;
    }

    private static JsonObject button(String msg, String skip) {
        JsonObject button = new JsonObject();
        button.addProperty("msg", msg);
        button.addProperty("skip", skip);
        return button;
    }

    /**
     * ToVipActivcity: pos_type (3 the membership, else a POS model's id, 0 all models).
     * DepositPageBean.data: type (1 hides the recommender), pos_list (img_url, model, money, text,
     * title), pay_list, rePhone, reText, text, btn_msg, msg, page_title, agreement_name.
     */
    private Answer payPage(Request request) {
        User user = request.user();
        int posType = request.intParam("pos_type", 0);
        JsonArray list = new JsonArray();
        JsonObject data = new JsonObject();
        if (posType == 3) {
            JsonObject item = new JsonObject();
            item.addProperty("img_url", Served.picture(state, request, "vip"));
            item.addProperty("model", "vip");
            item.add("money", vip().get("money"));
            item.addProperty("text", "会员有效期" + vip().get("days").getAsString() + "天");
            item.addProperty("title", "VIP会员");
            list.add(item);
        }
        for (JsonElement each : state.seed.getAsJsonArray("pos_models")) {
            JsonObject model = each.getAsJsonObject();
            if (posType != 3 && (posType == 0 || model.get("id").getAsString().equals(String.valueOf(posType)))) {
                JsonObject item = new JsonObject();
                item.addProperty("img_url", Served.picture(state, request, "pos" + model.get("id").getAsString()));
                item.add("model", model.get("model"));
                item.add("money", model.get("deposit"));
                item.add("text", model.get("text"));
                item.add("title", model.get("title"));
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return Answer.fail(400, "暂无可选设备");
        }
        data.addProperty("type", posType == 3 || user.recommender.isEmpty() ? 1 : 2);
        data.add("pos_list", list);
        data.add("pay_list", state.seedArray("pay_types"));
        data.addProperty("rePhone", user.recommender);
        data.addProperty("reText", "推荐人");
        data.addProperty("text", posType == 3 ? "开通会员享受更低费率" : "押金在累计交易达标后可申请退还");
        data.addProperty("btn_msg", "立即支付");
        data.add("msg", vip().get("msg"));
        data.addProperty("page_title", posType == 3 ? "开通会员" : "缴纳押金");
        data.addProperty("agreement_name", posType == 3 ? "《会员服务协议》" : "《押金协议》");
        return Answer.ok("获取成功", data);
    }

    /** ToVipActivcity: payType, rePhone, type (vip, or a POS model). The order, paid through payType. */
    private Answer payDepositOrVip(Request request) {
        User user = request.user();
        Merchant merchant = state.merchant(user);
        String type = request.param("type");
        JsonObject model = model("model", type);
        Order order;
        if (type.equals("vip")) {
            order = Order.create(state, user, 0, "vip", vip().get("money").getAsBigDecimal());
            order.onPaid = () -> joinVip(order);
        } else if (model == null) {
            return Answer.fail(400, "请选择设备");
        } else if (merchant.deposit != null && merchant.refund == 0) {
            return Answer.fail(400, "已缴纳押金");
        } else {
            order = Order.create(state, user, 0, "deposit", model.get("deposit").getAsBigDecimal());
            order.info.add("model", model.get("title"));
            order.onPaid = () -> holdDeposit(order);
        }
        JsonObject pay = order.payment(state, request, request.intParam("payType", 0), type.equals("vip") ? "VIP会员" : "设备押金");
        if (pay == null) {
            state.orders.remove(order.no);
            return Answer.fail(400, "请选择支付方式");
        }
        return Answer.ok("请完成支付", pay);
    }

    /** ToVipActivcity (after the pay SDK reports success): whether the last deposit or membership order is paid. */
    private Answer payState(Request request) {
        Order last = null;
        for (Order order : state.orders.values()) {
            if (order.user == request.user() && (order.what.equals("vip") || order.what.equals("deposit"))) {
                last = order;
            }
        }
        return last != null && last.status == Order.PAID ? Answer.ok("支付成功", new JsonObject())
                : Answer.fail(400, "支付结果确认中");
    }

    /** The paid collections since the deposit was paid. */
    private BigDecimal collectedSince(User user, Date since) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order order : state.orders.values()) {
            if (order.user == user && order.type > 0 && order.status == Order.PAID && !order.created.before(since)) {
                sum = sum.add(order.money);
            }
        }
        return sum;
    }

    /**
     * DepositActivity: is_vip (1 held, 2 being returned), money, type, status, countMoney (the
     * collections that earn it back), time, alreadyMoney, percent, vipMess.vip_article.
     */
    private Answer deposit(Request request) {
        User user = request.user();
        Merchant merchant = state.merchant(user);
        if (merchant.deposit == null) {
            return Answer.fail(400, "暂无保证金");
        }
        JsonObject seed = state.seedObject("deposit");
        BigDecimal count = seed.get("count_money").getAsBigDecimal();
        BigDecimal already = collectedSince(user, merchant.deposit.created);
        JsonObject data = new JsonObject();
        data.addProperty("is_vip", merchant.refund == 0 ? 1 : 2);
        data.addProperty("money", Order.yuan(merchant.deposit.money));
        data.add("type", merchant.deposit.info.get("model"));
        data.addProperty("status", merchant.refund == 0 ? "已缴纳" : "退还审核中");
        data.addProperty("countMoney", Order.yuan(count));
        data.addProperty("time", merchant.deposit.time());
        data.addProperty("alreadyMoney", Order.yuan(already));
        data.addProperty("percent", already.min(count).divide(count, 4, RoundingMode.DOWN).toPlainString());
        JsonObject vipMess = new JsonObject();
        vipMess.add("vip_article", seed.get("articles"));
        data.add("vipMess", vipMess);
        return Answer.ok("获取成功", data);
    }

    /** DepositActivity, DepositApplyRefundActivity: asks for the deposit back once the collections reach the target. */
    private Answer returnDeposit(Request request) {
        User user = request.user();
        Merchant merchant = state.merchant(user);
        BigDecimal count = state.seedObject("deposit").get("count_money").getAsBigDecimal();
        if (merchant.deposit == null) {
            return Answer.fail(400, "暂无保证金");
        }
        if (merchant.refund != 0) {
            return Answer.fail(400, "退还申请审核中");
        }
        if (collectedSince(user, merchant.deposit.created).compareTo(count) < 0) {
            return Answer.fail(400, "累计交易金额达" + Order.yuan(count) + "元后可申请退还");
        }
        merchant.refund = 5;
        return Answer.ok("退还申请已提交", new JsonObject());
    }

    /** DepositCommonActivity, PersonInfoActivity: status 1 none, 2 paying, 3 payment failed, 4 held, 5 being returned. */
    private Answer depositStatus(Request request) {
        Merchant merchant = state.merchant(request.user());
        List<Order> orders = orders(request.user(), "deposit");
        int status = merchant.refund != 0 ? merchant.refund : merchant.deposit != null ? 4 : orders.isEmpty() ? 1
                : orders.get(0).status == Order.FAILED ? 3 : 2;
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        return Answer.ok("获取成功", data);
    }

    /**
     * ReturnDepositActivity: one entry a POS model (DepositManagementBean.DataBean): type 1 its
     * deposit is held (deposit_text, list of name/text rows), 2 none (text, button msg/skip: 1 pay
     * the deposit, 2 apply for the device); pos_type, title.
     */
    private Answer deposits(Request request) {
        User user = request.user();
        Merchant merchant = state.merchant(user);
        JsonArray data = new JsonArray();
        for (JsonElement each : state.seed.getAsJsonArray("pos_models")) {
            JsonObject model = each.getAsJsonObject();
            boolean held = merchant.deposit != null && merchant.deposit.info.get("model").equals(model.get("title"));
            JsonObject entry = new JsonObject();
            entry.add("pos_type", model.get("id"));
            entry.add("title", model.get("title"));
            entry.addProperty("type", held ? "1" : "2");
            entry.addProperty("text", held ? "" : "您还未缴纳该设备押金");
            entry.addProperty("deposit_text", held ? "押金¥" + Order.yuan(merchant.deposit.money) : "");
            JsonArray buttons = new JsonArray();
            JsonArray rows = new JsonArray();
            if (held) {
                String[][] values = {{"缴纳时间", merchant.deposit.time()}, {"累计交易", Order.yuan(collectedSince(user, merchant.deposit.created))},
                        {"状态", merchant.refund == 0 ? "已缴纳" : "退还审核中"}};
                for (String[] value : values) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", value[0]);
                    row.addProperty("text", value[1]);
                    row.addProperty("skip", "");
                    row.addProperty("url", "");
                    rows.add(row);
                }
            } else {
                buttons.add(button("缴纳押金", "1"));
                buttons.add(button("申请设备", "2"));
            }
            entry.add("button", buttons);
            entry.add("list", rows);
            data.add(entry);
        }
        return Answer.ok("获取成功", data);
    }

    /** DepositManagementAdapter: is_have 1 when a deposit is held; else text and the buttons (skip 1 the deposit, 2 membership). */
    private Answer verifyDeposit(Request request) {
        boolean held = state.merchant(request.user()).deposit != null;
        JsonObject data = new JsonObject();
        data.addProperty("is_have", held ? 1 : 2);
        data.addProperty("text", held ? "" : "该设备需缴纳押金，或开通会员后免押金使用");
        JsonArray buttons = new JsonArray();
        buttons.add(button("缴纳押金", "1"));
        buttons.add(button("开通会员", "2"));
        data.add("button", buttons);
        return Answer.ok("获取成功", data);
    }

    /** VipCenterActivcity: vip_time, take_record_url, vip_explain_url, img_url, button_msg (AdvertBean: title, url), status 1 member. */
    private Answer vipCenter(Request request) {
        Merchant merchant = state.merchant(request.user());
        JsonObject data = new JsonObject();
        data.addProperty("vip_time", merchant.vip() ? "会员有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(merchant.vipUntil) : "您还不是会员");
        data.addProperty("take_record_url", "");
        data.addProperty("vip_explain_url", "");
        data.addProperty("img_url", Served.picture(state, request, "vip"));
        JsonArray buttons = new JsonArray();
        String[][] items = {{"绑定设备", "bindMpos"}, {"邀请好友", "shareMyFriends"}};
        for (String[] item : items) {
            JsonObject button = new JsonObject();
            button.addProperty("title", item[0]);
            button.addProperty("url", item[1]);
            buttons.add(button);
        }
        data.add("button_msg", buttons);
        data.addProperty("status", merchant.vip() ? 1 : 2);
        return Answer.ok("获取成功", data);
    }

    /** YajinVipActivcity (type 1: image, head, button), VipContentActivcity (type 2: fee, time, condition, button). */
    private Answer explain(Request request) {
        JsonObject data = new JsonObject();
        if (request.param("type").equals("1")) {
            data.addProperty("image", Served.picture(state, request, "deposit"));
            data.add("head", state.seedObject("deposit").get("head"));
            data.addProperty("button", "缴纳押金");
        } else if (request.param("type").equals("2")) {
            data.addProperty("fee", "¥" + vip().get("money").getAsString() + "/年");
            data.addProperty("time", vip().get("days").getAsString() + "天");
            data.add("condition", vip().get("msg"));
            data.addProperty("button", "立即开通");
        } else {
            return Answer.fail(400, "参数错误");
        }
        return Answer.ok("获取成功", data);
    }

    /** Whether an application has nothing to pay: a deposit held, or a membership. */
    private boolean covered(User user) {
        Merchant merchant = state.merchant(user);
        return merchant.deposit != null && merchant.refund == 0 || merchant.vip();
    }

    /**
     * ApplyPosActivoty: type. name, phone, pos_user_change (1 name fixed), recommendStatus (1 has
     * a recommender, 2 may give one), recommend, pos_img (PosChooseBean: id, img, money, model),
     * money (ApplyTypeListBean: id 1 deposit, 2 membership), agent (title, name, phone), is_finish
     * (1 nothing to pay: deposit held or member).
     */
    private Answer applyPage(Request request) {
        User user = request.user();
        User agent = state.user(user.recommender);
        JsonObject data = new JsonObject();
        data.addProperty("name", user.realName);
        data.addProperty("phone", user.phone);
        data.addProperty("pos_user_change", user.verified() ? 1 : 0);
        data.addProperty("recommendStatus", agent == null ? 2 : 1);
        data.addProperty("recommend", "推荐人手机号（选填）");
        data.add("pos_img", devices(request, "deposit"));
        JsonArray money = new JsonArray();
        String[] kinds = {"押金", "会员费"};
        for (int i = 0; i < kinds.length; i++) {
            JsonObject kind = new JsonObject();
            kind.addProperty("id", i + 1);
            kind.addProperty("name", kinds[i]);
            kind.addProperty("money", "");
            money.add(kind);
        }
        data.add("money", money);
        JsonObject agentData = new JsonObject();
        agentData.addProperty("title", agent == null ? "官方客服" : "我的服务商");
        agentData.addProperty("name", agent == null ? "" : agent.realName);
        agentData.addProperty("phone", agent == null ? state.seed.get("service_call").getAsString() : agent.phone);
        data.add("agent", agentData);
        data.addProperty("is_finish", covered(user) ? 1 : 0);
        return Answer.ok("获取成功", data);
    }

    /** The POS models as PosChooseBean reads them (id, img, money: the given price, model). */
    private JsonArray devices(Request request, String price) {
        JsonArray devices = new JsonArray();
        for (JsonElement each : state.seed.getAsJsonArray("pos_models")) {
            JsonObject model = each.getAsJsonObject();
            JsonObject device = new JsonObject();
            device.add("id", model.get("id"));
            device.addProperty("img", Served.picture(state, request, "pos" + model.get("id").getAsString()));
            device.add("money", model.get(price));
            device.add("model", model.get("title"));
            devices.add(device);
        }
        return devices;
    }

    /**
     * ApplyPosActivoty: name, phone, pos_type (a model's id), address, recommendNum (a user's
     * phone, or none). The application, already paid when a deposit or the membership covers it;
     * order_id, name, phone, pos_type, address, deposite_money, vip_money, deposite_pay, vip_pay.
     */
    private Answer apply(Request request) {
        User user = request.user();
        JsonObject model = model("id", request.param("pos_type"));
        String recommender = request.param("recommendNum");
        if (request.param("name").trim().isEmpty() || request.param("address").trim().isEmpty()) {
            return Answer.fail(400, "请填写姓名和地址");
        }
        if (!request.param("phone").matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        if (model == null) {
            return Answer.fail(400, "请选择设备");
        }
        if (!recommender.isEmpty() && (state.user(recommender) == null || recommender.equals(user.phone))) {
            return Answer.fail(400, "推荐人不存在");
        }
        if (user.recommender.isEmpty()) {
            user.recommender = recommender;
        }
        Order order = Order.create(state, user, 0, "apply", model.get("deposit").getAsBigDecimal());
        for (String key : new String[]{"name", "phone", "address"}) {
            order.info.addProperty(key, request.param(key));
        }
        order.info.add("model", model.get("title"));
        if (covered(user)) {
            order.status = Order.PAID;
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.no);
        data.addProperty("name", request.param("name"));
        data.addProperty("phone", request.param("phone"));
        data.add("pos_type", model.get("title"));
        data.addProperty("address", request.param("address"));
        data.add("deposite_money", model.get("deposit"));
        data.add("vip_money", vip().get("money"));
        data.add("deposite_pay", state.seedArray("pay_types"));
        data.add("vip_pay", state.seedArray("pay_types"));
        return Answer.ok("申请已提交", data);
    }

    /**
     * ApplyPosComfrimActivoty: order_id of an unpaid application, and type (1 its deposit, 2 the
     * membership) with payType; or u_type 1 when nothing is to be paid.
     */
    private Answer payApplication(Request request) {
        User user = request.user();
        Order application = state.orders.get(request.param("order_id"));
        if (application == null || application.user != user || !application.what.equals("apply") || application.status != Order.PENDING) {
            return Answer.fail(400, "申请不存在或已支付");
        }
        if (request.param("u_type").equals("1")) {
            if (!covered(user)) {
                return Answer.fail(400, "请选择支付方式");
            }
            application.status = Order.PAID;
            return Answer.ok("申请已提交", new JsonObject());
        }
        Order order = application;
        if (request.param("type").equals("1")) {
            application.onPaid = () -> holdDeposit(application);
        } else if (request.param("type").equals("2")) {
            order = Order.create(state, user, 0, "vip", vip().get("money").getAsBigDecimal());
            Order vip = order;
            order.onPaid = () -> {
                joinVip(vip);
                application.status = Order.PAID;
            };
        } else {
            return Answer.fail(400, "请选择缴费类型");
        }
        JsonObject pay = order.payment(state, request, request.intParam("payType", 0), order == application ? "设备押金" : "VIP会员");
        if (pay == null) {
            if (order != application) {
                state.orders.remove(order.no);
            }
            return Answer.fail(400, "请选择支付方式");
        }
        return Answer.ok("请完成支付", pay);
    }

    private static JsonObject row(String name, String value, String status, String text) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("value", value);
        row.addProperty("status", status);
        row.addProperty("text", text);
        return row;
    }

    /**
     * ApplyPosHistroryActivoty: the applications, newest first, each a list of rows
     * (DeviceRequestListBean.DataBean: name, value, status 1 a phone to dial in text, 2 a
     * tracking number to copy).
     */
    private Answer applications(Request request) {
        User user = request.user();
        JsonArray data = new JsonArray();
        String service = state.seed.get("service_call").getAsString();
        for (Order order : orders(user, "apply")) {
            JsonArray rows = new JsonArray();
            rows.add(row("申请设备", order.info.get("model").getAsString(), "0", ""));
            rows.add(row("申请时间", order.time(), "0", ""));
            rows.add(row("收货信息", order.info.get("name").getAsString() + " " + order.info.get("phone").getAsString()
                    + " " + order.info.get("address").getAsString(), "0", ""));
            rows.add(row("状态", order.status == Order.PAID ? "待发货" : Order.STATUS[order.status], "0", ""));
            rows.add(row("客服电话", service, "1", service));
            if (!order.expressNo.isEmpty()) {
                rows.add(row("物流单号", order.expressName + " " + order.expressNo, "2", order.expressNo));
            }
            data.add(rows);
        }
        return data.size() == 0 ? Answer.fail(400, "暂无申请记录", data) : Answer.ok("获取成功", data);
    }

    /**
     * BuyPosChooseActivoty: method (BuyPosBean: id 1 through the recommender, with dailishangBean
     * name, phone, wechat, address; 2 online), content (title, msg lines).
     */
    private Answer buyWays(Request request) {
        User user = request.user();
        User agent = state.user(user.recommender);
        String phone = agent == null ? state.seed.get("service_call").getAsString() : agent.phone;
        JsonArray methods = new JsonArray();
        String[][] ways = {{"1", "找服务商购买", "由您的服务商为您办理"}, {"2", "在线购买", "官方直发，包邮到家"}};
        for (String[] way : ways) {
            JsonObject method = new JsonObject();
            method.addProperty("id", Integer.parseInt(way[0]));
            method.addProperty("name", way[1]);
            method.addProperty("info", way[2]);
            method.addProperty("img", Served.picture(state, request, "buy" + way[0]));
            method.addProperty("contactPhone", phone);
            methods.add(method);
        }
        JsonObject agentData = new JsonObject();
        agentData.addProperty("name", agent == null ? "官方客服" : agent.realName);
        agentData.addProperty("phone", phone);
        agentData.addProperty("wechat", "");
        agentData.addProperty("address", "");
        methods.get(0).getAsJsonObject().add("dailishangBean", agentData);
        JsonObject data = new JsonObject();
        data.add("method", methods);
        data.add("content", state.seedObject("buy"));
        return Answer.ok("获取成功", data);
    }

    /** BuyPosActivoty: userName, phone, deviceList (PosChooseBean, the price), pos_user_change. */
    private Answer buyPage(Request request) {
        User user = request.user();
        JsonObject data = new JsonObject();
        data.addProperty("userName", user.realName);
        data.addProperty("phone", user.phone);
        data.add("deviceList", devices(request, "price"));
        data.addProperty("pos_user_change", user.verified() ? 1 : 0);
        return Answer.ok("获取成功", data);
    }

    /** BuyPosActivoty: the pay types (ZhifuTypeBean). */
    private Answer payTypes(Request request) {
        return Answer.ok("获取成功", state.seedArray("pay_types"));
    }

    /**
     * BuyPosActivoty: name, phone, province, city, district, address, deviceType (a model's id),
     * money (its price), payType. The order, paid through payType.
     */
    private Answer buy(Request request) {
        User user = request.user();
        JsonObject model = model("id", request.param("deviceType"));
        BigDecimal money = Order.money(request.param("money"));
        if (request.param("name").trim().isEmpty() || request.param("city").isEmpty() || request.param("address").trim().isEmpty()) {
            return Answer.fail(400, "请填写收货人和地址");
        }
        if (!request.param("phone").matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        if (model == null) {
            return Answer.fail(400, "请选择设备");
        }
        if (money == null || money.compareTo(model.get("price").getAsBigDecimal()) != 0) {
            return Answer.fail(400, "订单金额有误");
        }
        Order order = Order.create(state, user, 0, "pos", money);
        order.info.add("model", model.get("title"));
        order.info.addProperty("name", request.param("name"));
        order.info.addProperty("phone", request.param("phone"));
        order.info.addProperty("address", request.param("province") + request.param("city") + request.param("district") + request.param("address"));
        JsonObject pay = order.payment(state, request, request.intParam("payType", 0), model.get("title").getAsString());
        if (pay == null) {
            state.orders.remove(order.no);
            return Answer.fail(400, "请选择支付方式");
        }
        return Answer.ok("下单成功", pay);
    }

    /**
     * BuyPosHistroryActivoty: page (from 0, ten a page). BuyPosHistroryBean: orderId, orderNo,
     * orderTime, orderStatus (1 unpaid, 2 paid, 3 shipped, 4 received) and its text,
     * goodsTypeText, orderAmount, userName, userPhone, userAddress, kefuTitle, kefuTel,
     * expressName, expressNo.
     */
    private Answer buyOrders(Request request) {
        int page = request.intParam("page", 0);
        List<Order> orders = orders(request.user(), "pos");
        if (page == 0 && orders.isEmpty()) {
            return Answer.fail(400, "暂无购买记录");
        }
        String[] codes = {"1", "2", "5", "3", "4"};
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, page) * OrderRoutes.PAGE; i < orders.size() && i < (page + 1) * OrderRoutes.PAGE; i++) {
            Order order = orders.get(i);
            JsonObject bean = new JsonObject();
            bean.addProperty("orderId", order.no);
            bean.addProperty("orderNo", order.no);
            bean.addProperty("orderTime", order.time());
            bean.addProperty("orderStatus", codes[order.status]);
            bean.addProperty("orderStatusText", order.status == Order.PAID ? "待发货" : Order.STATUS[order.status]);
            bean.addProperty("goodsTypeText", order.info.get("model").getAsString());
            bean.addProperty("orderAmount", Order.yuan(order.money));
            bean.add("userName", order.info.get("name"));
            bean.add("userPhone", order.info.get("phone"));
            bean.add("userAddress", order.info.get("address"));
            bean.addProperty("kefuTitle", "客服电话");
            bean.add("kefuTel", state.seed.get("service_call"));
            bean.addProperty("expressName", order.expressName);
            bean.addProperty("expressNo", order.expressNo);
            list.add(bean);
        }
        return Answer.ok("获取成功", list);
    }

    /** BuyPosHistoryAdapter: id of a shipped order. */
    private Answer confirmReceipt(Request request) {
        Order order = state.orders.get(request.param("id"));
        if (order == null || order.user != request.user() || !order.what.equals("pos")) {
            return Answer.fail(400, "订单不存在");
        }
        if (order.status != Order.SHIPPED) {
            return Answer.fail(400, "订单未发货");
        }
        order.status = Order.RECEIVED;
        return Answer.ok("已确认收货", new JsonObject());
    }

    /**
     * Fragment_Mine: UserUpgradeQueryBean — type 1 not upgraded, 2 upgraded, 3 the upgrade waits
     * for its payment; title, content, color (the part of content coloured), phone, button (id 1
     * back, 2 the upgrade page; name, url, addressUrl, skip, appNameId).
     */
    private Answer upgradeState(Request request) {
        User user = request.user();
        boolean pending = false;
        for (Order order : orders(user, "upgrade")) {
            pending |= order.status == Order.PENDING;
        }
        int type = state.merchant(user).upgraded ? 2 : pending ? 3 : 1;
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("title", type == 2 ? "升级成功" : type == 3 ? "升级处理中" : "升级服务商");
        data.addProperty("content", type == 2 ? "您已升级为服务商，享受服务商费率" : "升级订单待支付，支付完成后即刻生效");
        data.addProperty("color", type == 2 ? "服务商" : "待支付");
        data.add("phone", state.seed.get("service_call"));
        JsonArray buttons = new JsonArray();
        String[][] items = type == 3 ? new String[][]{{"1", "返回"}, {"2", "重新升级"}} : new String[][]{{"1", "返回"}};
        for (String[] item : items) {
            JsonObject button = new JsonObject();
            button.addProperty("id", Integer.parseInt(item[0]));
            button.addProperty("name", item[1]);
            button.addProperty("url", "");
            button.addProperty("addressUrl", "");
            button.addProperty("skip", 0);
            button.addProperty("appNameId", "");
            buttons.add(button);
        }
        data.add("button", buttons);
        return Answer.ok("获取成功", data);
    }

    /** UpdateLevelActivity: img, the picture of the levels. */
    private Answer upgradePicture(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("img", Served.picture(state, request, "upgrade"));
        return Answer.ok("获取成功", data);
    }

    /**
     * ApplyPosActivity, InvoiceActivity: UserUpgradeBean — title, text, btn_msg, firstMoney, name,
     * phone, payMoney, agreement, agreementUrl, pay_list (id, name, url), pos_list (name, img,
     * money of one, number: the counts one may take).
     */
    private Answer upgradePage(Request request) {
        User user = request.user();
        JsonObject upgrade = state.seedObject("upgrade");
        JsonObject pos = upgrade.getAsJsonObject("pos");
        pos.addProperty("img", Served.picture(state, request, "upgrade_pos"));
        JsonArray posList = new JsonArray();
        posList.add(pos);
        JsonArray payList = new JsonArray();
        for (JsonElement type : state.seedArray("pay_types")) {
            JsonObject item = new JsonObject();
            item.add("id", type.getAsJsonObject().get("id"));
            item.add("name", type.getAsJsonObject().get("name"));
            item.addProperty("url", "");
            payList.add(item);
        }
        BigDecimal first = upgrade.get("first_money").getAsBigDecimal();
        BigDecimal least = pos.get("money").getAsBigDecimal().multiply(pos.getAsJsonArray("number").get(0).getAsBigDecimal());
        JsonObject data = new JsonObject();
        data.add("title", upgrade.get("title"));
        data.add("text", upgrade.get("text"));
        data.add("btn_msg", upgrade.get("btn_msg"));
        data.addProperty("firstMoney", Order.yuan(first));
        data.addProperty("name", user.realName);
        data.addProperty("phone", user.phone);
        data.addProperty("payMoney", first.add(least).setScale(0, RoundingMode.UP).intValue());
        data.add("agreement", upgrade.get("agreement"));
        data.addProperty("agreementUrl", "");
        data.add("pay_list", payList);
        data.add("pos_list", posList);
        return Answer.ok("获取成功", data);
    }

    /**
     * ApplyPosActivity, InvoiceActivity: name, phone, address, payType, number (one of the
     * counts offered). The upgrade's order: firstMoney and the POS taken; paid, the user is upgraded.
     */
    private Answer upgrade(Request request) {
        User user = request.user();
        Merchant merchant = state.merchant(user);
        JsonObject upgrade = state.seedObject("upgrade");
        JsonObject pos = upgrade.getAsJsonObject("pos");
        String number = request.param("number");
        if (merchant.upgraded) {
            return Answer.fail(400, "您已升级为服务商");
        }
        if (request.param("name").trim().isEmpty() || request.param("address").trim().isEmpty()) {
            return Answer.fail(400, "请填写收货人和地址");
        }
        if (!request.param("phone").matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        if (!pos.getAsJsonArray("number").contains(new JsonPrimitive(number))) {
            return Answer.fail(400, "请选择设备数量");
        }
        BigDecimal money = upgrade.get("first_money").getAsBigDecimal().add(pos.get("money").getAsBigDecimal().multiply(new BigDecimal(number)));
        Order order = Order.create(state, user, 0, "upgrade", money);
        for (String key : new String[]{"name", "phone", "address", "number"}) {
            order.info.addProperty(key, request.param(key));
        }
        order.onPaid = () -> merchant.upgraded = true;
        JsonObject pay = order.payment(state, request, request.intParam("payType", 0), upgrade.get("title").getAsString());
        if (pay == null) {
            state.orders.remove(order.no);
            return Answer.fail(400, "请选择支付方式");
        }
        return Answer.ok("下单成功", pay);
    }

    /** InvoiceActivity: the invoice's title and where it goes (the last upgrade order's name, phone, address). */
    private Answer invoice(Request request) {
        User user = request.user();
        List<Order> orders = orders(user, "upgrade");
        JsonObject data = new JsonObject();
        data.addProperty("title", user.realName);
        data.addProperty("name", orders.isEmpty() ? user.realName : orders.get(0).info.get("name").getAsString());
        data.addProperty("phone", orders.isEmpty() ? user.phone : orders.get(0).info.get("phone").getAsString());
        data.addProperty("address", orders.isEmpty() ? "" : orders.get(0).info.get("address").getAsString());
        return Answer.ok("获取成功", data);
    }
}
