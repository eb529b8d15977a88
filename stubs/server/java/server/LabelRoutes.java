/*
 * Part of the stand-in for the app's server (see AppServer): label cards (NFC tags a payer taps
 * to pay the merchant's shop) — the list and the limit (raised by each credit card the user
 * binds: seed "label"), binding a tag in three steps (check it, tie it to a shop and get what to
 * write on it, activate it once written), buying tags and the orders for them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LabelRoutes implements AppServer.Area {

    /** The label card channel, opened like the others (ChannelRoutes). */
    static final String CHANNEL = "40001";

    private State state;

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("pospLabelCardListUrl", Routes.USER, this::cards);
        routes.add("pospUpQuotaUrl", Routes.USER, this::quotaPage);
        routes.add("pospCheckLabelCardUrl", Routes.USER, this::checkTag);
        routes.add("pospQueryTagUrl", Routes.USER, this::tieTag);
        routes.add("pospActivateTagUrl", Routes.USER, this::activateTag);
        routes.add("userBuyDeviceUrl", Routes.USER, this::buyPage);
        routes.add("confirmPaymentUrl", Routes.USER, this::buy);
        routes.add("deviceOrderListUrl", Routes.USER, this::buyOrders);
    }

    /** The limit: the base, raised by each credit card bound, up to the most (seed "label"). */
    public BigDecimal quota(User user) {
        JsonObject label = state.seedObject("label");
        BigDecimal quota = label.get("base_quota").getAsBigDecimal()
                .add(label.get("card_quota").getAsBigDecimal().multiply(new BigDecimal(user.creditCards.size())));
        return quota.min(label.get("max_quota").getAsBigDecimal());
    }

    /** The owner of the tag of this id and the tag, null if no one has it. */
    private Map.Entry<User, Merchant.Tag> tag(String token) {
        for (Map.Entry<User, Merchant> merchant : state.merchants.entrySet()) {
            for (Merchant.Tag tag : merchant.getValue().tags) {
                if (tag.token.equalsIgnoreCase(token)) {
                    return new AbstractMap.SimpleEntry<>(merchant.getKey(), tag);
                }
            }
        }
        return null;
    }

    private static JsonObject bean(String number, String name) {
        JsonObject bean = new JsonObject();
        bean.addProperty("number", number);
        bean.addProperty("name", name);
        return bean;
    }

    /**
     * LabelCardActivity: list (the active cards: number, name of the shop), name and card (the
     * settlement card), quota, is_change, is_have_card (1 when a credit card is bound),
     * rightButton, rightButtonUrl, banner.
     */
    private Answer cards(Request request) {
        User user = request.user();
        Merchant merchant = state.merchant(user);
        if (merchant.open(CHANNEL) == null) {
            return Answer.fail(400, "请先开通标签卡");
        }
        JsonArray list = new JsonArray();
        for (Merchant.Tag tag : merchant.tags) {
            if (tag.active) {
                list.add(bean(tag.sn, tag.shopName));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("name", user.savingsCard.bank.get("name").getAsString());
        data.addProperty("card", "**** **** **** " + user.savingsCard.end());
        data.addProperty("quota", Order.yuan(quota(user)));
        data.addProperty("is_change", 2);
        data.addProperty("is_have_card", user.creditCards.isEmpty() ? 2 : 1);
        data.addProperty("rightButton", "");
        data.addProperty("rightButtonUrl", "");
        JsonArray banner = state.seedObject("label").getAsJsonArray("banner");
        for (int i = 0; i < banner.size(); i++) {
            banner.get(i).getAsJsonObject().addProperty("image", Served.picture(state, request, "label_banner" + i));
        }
        data.add("banner", banner);
        return Answer.ok("获取成功", data);
    }

    /** UpLimitActivity: info (the credit cards: number, name), message, quota, button. */
    private Answer quotaPage(Request request) {
        User user = request.user();
        JsonObject label = state.seedObject("label");
        JsonArray info = new JsonArray();
        for (User.Card card : user.creditCards) {
            info.add(bean("**** **** **** " + card.end(), card.bank.get("name").getAsString()));
        }
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.addProperty("message", "每绑定一张本人信用卡，额度提升" + label.get("card_quota").getAsString()
                + "元，最高" + label.get("max_quota").getAsString() + "元");
        data.addProperty("quota", Order.yuan(quota(user)));
        data.addProperty("button", "添加信用卡提额");
        return Answer.ok("获取成功", data);
    }

    /**
     * BindCarStepOneActivity, BindCardActivity: deviceToken (the tag's id, 4, 7 or 10 bytes of
     * hex). 200 deviceSn: a new card, go on to pick its shop; 202 deviceToken, deviceSn, nfcTag:
     * tied to a shop already, write and activate it.
     */
    private Answer checkTag(Request request) {
        User user = request.user();
        String token = request.param("deviceToken").toUpperCase();
        Merchant merchant = state.merchant(user);
        if (merchant.open(CHANNEL) == null) {
            return Answer.fail(400, "请先开通标签卡");
        }
        if (!token.matches("[0-9A-F]{8}|[0-9A-F]{14}|[0-9A-F]{20}")) {
            return Answer.fail(400, "无法识别的标签卡，请重新贴卡");
        }
        Map.Entry<User, Merchant.Tag> owned = tag(token);
        if (owned != null && owned.getKey() != user) {
            return Answer.fail(400, "该标签卡已被他人绑定");
        }
        Merchant.Tag tag = owned == null ? null : owned.getValue();
        if (tag != null && tag.active) {
            return Answer.fail(400, "该标签卡已激活");
        }
        if (tag == null) {
            tag = new Merchant.Tag(token, String.format("LB%08d", state.nextId()));
            merchant.tags.add(tag);
        }
        JsonObject data = new JsonObject();
        data.addProperty("deviceSn", tag.sn);
        if (!tag.nfcTag.isEmpty()) {
            data.addProperty("deviceToken", tag.token);
            data.addProperty("nfcTag", tag.nfcTag);
            return Answer.fail(202, "该标签卡已绑定，可直接激活", data);
        }
        return Answer.ok("获取成功", data);
    }

    /** This user's tag, checked before and not active, or null. */
    private Merchant.Tag ownTag(User user, String token) {
        Map.Entry<User, Merchant.Tag> owned = tag(token);
        return owned == null || owned.getKey() != user || owned.getValue().active ? null : owned.getValue();
    }

    /**
     * BindCardStepThreeActivity, BindCardActivity: deviceToken, province_code, city_code
     * (area_code), shop_name, shop_code. Ties the tag to the shop; nfcTag, what to write on it
     * (the shop's pay address), deviceSn.
     */
    private Answer tieTag(Request request) {
        Merchant.Tag tag = ownTag(request.user(), request.param("deviceToken"));
        JsonObject shop = ChannelRoutes.shop(state, request.param("shop_code"));
        if (tag == null) {
            return Answer.fail(400, "请先贴卡识别标签卡");
        }
        if (shop == null || !shop.get("city").getAsString().equals(request.param("city_code"))) {
            return Answer.fail(400, "请选择商户名称");
        }
        tag.shopCode = shop.get("code").getAsString();
        tag.shopName = shop.get("name").getAsString();
        tag.nfcTag = Served.page(state, request, "pay/t/" + tag.sn + ".html", tag.shopName, "标签卡 " + tag.sn, "碰一碰向商户付款");
        JsonObject data = new JsonObject();
        data.addProperty("nfcTag", tag.nfcTag);
        data.addProperty("deviceSn", tag.sn);
        return Answer.ok("获取成功", data);
    }

    /**
     * BindCardStepThreeActivity, BindCardActivity: deviceToken, resCode (200 when nfcTag was
     * written, else the reader's code), resMsg. A written tag is active.
     */
    private Answer activateTag(Request request) {
        Merchant.Tag tag = ownTag(request.user(), request.param("deviceToken"));
        if (tag == null || tag.nfcTag.isEmpty()) {
            return Answer.fail(400, "请先绑定标签卡");
        }
        if (!request.param("resCode").equals("200")) {
            return Answer.ok("激活失败：" + request.param("resMsg"), new JsonObject());
        }
        tag.active = true;
        return Answer.ok("激活成功", new JsonObject());
    }

    /**
     * LabelPayActivity: type 2 (label cards). UserBuyDeviceBean: goodsState, button_pay, name,
     * phone, goodsMsg (img, title, mail_money: the price of one, a whole number; money), mail_name,
     * payMsg (the pay types).
     */
    private Answer buyPage(Request request) {
        User user = request.user();
        JsonObject label = state.seedObject("label");
        JsonObject goods = new JsonObject();
        goods.addProperty("img", Served.picture(state, request, "label_card"));
        goods.add("title", label.get("title"));
        goods.addProperty("mail_money", label.get("price").getAsString());
        goods.addProperty("money", "¥" + label.get("price").getAsString() + "/张");
        JsonObject data = new JsonObject();
        data.addProperty("goodsState", Served.picture(state, request, "label_tip"));
        data.addProperty("button_pay", "立即支付");
        data.addProperty("name", user.realName);
        data.addProperty("phone", user.phone);
        data.add("goodsMsg", goods);
        data.addProperty("mail_name", "包邮");
        data.add("payMsg", state.seedArray("pay_types"));
        return Answer.ok("获取成功", data);
    }

    /** LabelPayActivity: type 2, name, phone, address, payType, number. An order for the cards, paid through payType. */
    private Answer buy(Request request) {
        User user = request.user();
        int number = request.intParam("number", 0);
        JsonObject label = state.seedObject("label");
        if (!request.param("type").equals("2")) {
            return Answer.fail(400, "暂不支持该商品");
        }
        if (request.param("name").trim().isEmpty() || request.param("address").trim().isEmpty()) {
            return Answer.fail(400, "请填写收货人和地址");
        }
        if (!request.param("phone").matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        if (number < 1 || number > 99999) {
            return Answer.fail(400, "购买标签卡数量大于0");
        }
        Order order = Order.create(state, user, 0, "label", label.get("price").getAsBigDecimal().multiply(new BigDecimal(number)));
        for (String key : new String[]{"name", "phone", "address", "number"}) {
            order.info.addProperty(key, request.param(key));
        }
        JsonObject pay = order.payment(state, request, request.intParam("payType", 0), label.get("title").getAsString());
        if (pay == null) {
            state.orders.remove(order.no);
            return Answer.fail(400, "请选择支付方式");
        }
        return Answer.ok("下单成功", pay);
    }

    /** LabelOrderListActivity: type 2, page (from 0, ten a page). LabelOrderListBean: no, name, number, money, status, time, img_url. */
    private Answer buyOrders(Request request) {
        User user = request.user();
        int page = request.intParam("page", 0);
        List<Order> orders = new ArrayList<>();
        for (Order order : state.orders.values()) {
            if (order.user == user && order.what.equals("label")) {
                orders.add(order);
            }
        }
        Collections.reverse(orders);
        if (page == 0 && orders.isEmpty()) {
            return Answer.fail(400, "暂无购买记录");
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, page) * OrderRoutes.PAGE; i < orders.size() && i < (page + 1) * OrderRoutes.PAGE; i++) {
            Order order = orders.get(i);
            JsonObject bean = new JsonObject();
            bean.addProperty("no", order.no);
            bean.add("name", state.seedObject("label").get("title"));
            bean.add("number", order.info.get("number"));
            bean.addProperty("money", Order.yuan(order.money));
            bean.addProperty("status", Order.STATUS[order.status]);
            bean.addProperty("time", order.time());
            bean.addProperty("img_url", Served.picture(state, request, "label_card"));
            list.add(bean);
        }
        return Answer.ok("获取成功", list);
    }
}
