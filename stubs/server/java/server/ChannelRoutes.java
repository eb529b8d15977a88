/*
 * Part of the stand-in for the app's server (see AppServer): the merchant's collection channels
 * (seed "channels") — opening one and asking how it stands, the shop categories and shops, the
 * region lists the channel forms use, the mobile-POS service (its registration and the phone
 * bound to it, its device query and download, served here under mobilepos/...), the face-pay
 * wallet and its cards, and the card readers bound by their code.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ChannelRoutes implements AppServer.Area {

    /** The mobile-POS service's device query, served under this path (the code names it on mobilepos.95516.com). */
    static final String QUERY_POS = "mobilepos/managementService/queryPos";

    private State state;

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("pospRegisterChannelUrl", Routes.USER | Routes.UNSIGNED, this::openChannel);
        routes.add("pospCheckChannelRegisterUrl", Routes.USER, this::channelStatus);
        routes.add("checkBindStatusUrl", Routes.USER, this::bindStatus);
        routes.add("flashBindMobileUrl", Routes.USER, this::bindMobile);
        routes.add("flashGetShopCodeUrl", Routes.USER, this::shopCodes);
        routes.add("flashCreateRegisterInfoUrl", Routes.USER, this::registerInfo);
        routes.add("flashRegisterNoticeUrl", Routes.USER, this::registerNotice);
        routes.add("flashGetAreaUrl", Routes.OPEN, this::regions);
        routes.add("nfc2RegisterAreaUrl", Routes.OPEN, this::regions);
        routes.add("pospQueryAreaUrl", Routes.OPEN, this::regions);
        routes.add("merCityListUrl", Routes.OPEN, this::cities);
        routes.add("pospShopCategoryScanUrl", Routes.OPEN | Routes.UNSIGNED, this::categories);
        routes.add("pospGetShopScanUrl", Routes.OPEN | Routes.UNSIGNED, this::shopsOfCategory);
        routes.add("pospQueryMccUrl", Routes.USER, this::categoriesOfCity);
        routes.add("pospQueryShopListUrl", Routes.USER, this::shopsOfCity);
        routes.add("scanFaceTypeUrl", Routes.USER, this::faceTypes);
        routes.add("pospCardListUrl", Routes.USER, this::faceCards);
        routes.add("pospDelCardUrl", Routes.USER, this::deleteFaceCard);
        routes.add("pospGetMsgUrl", Routes.USER | Routes.UNSIGNED, this::walletInfo);
        routes.add("facePaySetUrl", Routes.USER, this::walletPage);
        routes.add("bindDianDeviceUrl", Routes.USER, this::bindReader);
        routes.add("m2MposListUrl", Routes.USER | Routes.UNSIGNED, this::readers);
        routes.add(QUERY_POS, Routes.OPEN | Routes.UNSIGNED, this::queryPos);
        JsonObject pos = state.seedObject("mobilepos");
        Served.pack(state, pos.get("path").getAsString(), "移动收款服务安装包（替身，不含程序）" + pos.get("version").getAsString());
        Served.pack(state, state.seedObject("release").get("path").getAsString(), "应用更新安装包（替身，不含程序）");
    }

    /** The seed's channel of this code (name, type, min, max, rate_arr; needs what opening asks; pos, open), null if none. */
    static JsonObject channel(State state, String code) {
        JsonElement channel = state.seed.getAsJsonObject("channels").get(code);
        return channel == null ? null : channel.getAsJsonObject().deepCopy();
    }

    /** The name of the region of this code in the list, null when the list lacks it. */
    private static String regionName(JsonArray regions, String code) {
        for (int i = 0; regions != null && i < regions.size(); i++) {
            JsonObject region = regions.get(i).getAsJsonObject();
            if (region.get("sa_code").getAsString().equals(code)) {
                return region.get("sa_name").getAsString();
            }
        }
        return null;
    }

    /** Province, city (and county, when given) codes that stand in one another; their names, or null. */
    String[] region(String province, String city, String county) {
        String[] names = {regionName(state.regions(1, ""), province), regionName(state.regions(2, province), city),
                county == null ? "" : regionName(state.regions(3, city), county)};
        return names[0] == null || names[1] == null || names[2] == null ? null : names;
    }

    /** The seed's shop of this code (code, name, cat, city), null if none. */
    static JsonObject shop(State state, String code) {
        for (JsonElement shop : state.seed.getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("code").getAsString().equals(code)) {
                return shop.getAsJsonObject();
            }
        }
        return null;
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return text.matches("\\d{4}-\\d{2}-\\d{2}") ? format.parse(text) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * EwmPayOpenActivity (20002: dates, region, shop), QpbocMerOpenActivity (50001: region,
     * address), LabelCardOpenActivity (40001: dates), FacePayOpenActivity and FacePayNewActivity
     * (face channels): channelCode and what the channel's "needs" name — startDate, endDate (a
     * date or 长期) of the ID; proCode, cityCode, countyCode, address; shopCategory (its name),
     * shopCode, shopName.
     */
    private Answer openChannel(Request request) {
        User user = request.user();
        String code = request.param("channelCode");
        JsonObject seed = channel(state, code);
        Merchant merchant = state.merchant(user);
        if (seed == null || !seed.has("needs")) {
            return Answer.fail(400, "该通道暂不支持开通");
        }
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        if (merchant.open(code) != null) {
            return Answer.fail(400, "该通道已开通");
        }
        JsonObject form = new JsonObject();
        for (JsonElement need : seed.getAsJsonArray("needs")) {
            if (need.getAsString().equals("dates")) {
                Date start = date(request.param("startDate"));
                String endText = request.param("endDate");
                Date end = date(endText);
                if (start == null || start.after(new Date()) || end == null && !endText.equals("长期")) {
                    return Answer.fail(400, "请选择正确的证件有效期");
                }
                if (end != null && (!end.after(start) || end.before(new Date()))) {
                    return Answer.fail(400, "证件已过期");
                }
                form.addProperty("startDate", request.param("startDate"));
                form.addProperty("endDate", endText);
            } else if (need.getAsString().equals("region")) {
                String[] names = region(request.param("proCode"), request.param("cityCode"), request.param("countyCode"));
                if (names == null) {
                    return Answer.fail(400, "请选择地区");
                }
                form.addProperty("region", String.join("", names));
                form.addProperty("address", request.param("address"));
            } else if (need.getAsString().equals("shop")) {
                JsonObject shop = shop(state, request.param("shopCode"));
                if (shop == null || !category(shop.get("cat").getAsString()).equals(request.param("shopCategory"))) {
                    return Answer.fail(400, "请选择商户名称");
                }
                form.addProperty("shopName", shop.get("name").getAsString());
            }
        }
        Merchant.Channel channel = merchant.channel(code);
        channel.form = form;
        channel.registered = true;
        return Answer.ok(seed.get("name").getAsString() + "开通成功", new JsonObject());
    }

    /**
     * Fragment_Home_New, Fragment_Mine: channelCode. registerStatus 1 not open, 2 open, 3 refused
     * (msg says why); card (the settlement card), idNoStartDate, idNoEndDate, pageTitle; for the
     * mobile-POS channels expandCode.
     */
    private Answer channelStatus(Request request) {
        User user = request.user();
        String code = request.param("channelCode");
        JsonObject seed = channel(state, code);
        if (seed == null) {
            return Answer.fail(400, "该通道暂不支持");
        }
        Merchant.Channel channel = state.merchant(user).channels.get(code);
        JsonObject data = new JsonObject();
        String status = !user.verified() ? "3" : channel != null && channel.registered ? "2" : "1";
        data.addProperty("registerStatus", status);
        data.addProperty("msg", status.equals("3") ? "请先完成实名认证" : status.equals("2") ? "已开通"
                : "开通" + seed.get("name").getAsString() + "后即可收款");
        data.addProperty("pageTitle", seed.get("name").getAsString());
        data.addProperty("card", user.savingsCard == null ? "" : "**** **** **** " + user.savingsCard.end());
        JsonObject form = channel == null ? new JsonObject() : channel.form;
        data.addProperty("idNoStartDate", form.has("startDate") ? form.get("startDate").getAsString() : "");
        data.addProperty("idNoEndDate", form.has("endDate") ? form.get("endDate").getAsString() : "");
        if (seed.has("pos")) {
            data.addProperty("expandCode", expandCode(user));
        }
        return Answer.ok("获取成功", data);
    }

    static String expandCode(User user) {
        return "EX" + user.id;
    }

    /** A mobile-POS channel of the seed, or the refusal. */
    private JsonObject posChannel(String code) {
        JsonObject seed = channel(state, code);
        return seed != null && seed.has("pos") ? seed : null;
    }

    /**
     * Fragment_Home_New: channelCode, mobileId (this phone). bindStatus 1 no phone bound and no
     * merchant, 2 merchant registered and no phone bound, 3 bound to this phone, 4 bound to
     * another; merId, phoneNo, expandCode once registered.
     */
    private Answer bindStatus(Request request) {
        User user = request.user();
        String mobileId = request.param("mobileId");
        if (posChannel(request.param("channelCode")) == null) {
            return Answer.fail(400, "该通道无需绑定设备");
        }
        if (mobileId.isEmpty()) {
            return Answer.fail(400, "无法获取手机信息");
        }
        Merchant.Channel channel = state.merchant(user).channels.get(request.param("channelCode"));
        boolean registered = channel != null && channel.registered;
        String status = channel == null || channel.mobileId.isEmpty() ? (registered ? "2" : "1")
                : channel.mobileId.equals(mobileId) ? "3" : "4";
        JsonObject data = new JsonObject();
        data.addProperty("bindStatus", status);
        if (registered) {
            data.addProperty("merId", channel.merId);
            data.addProperty("phoneNo", user.phone);
            data.addProperty("expandCode", expandCode(user));
        }
        return Answer.ok(status.equals("4") ? "该商户已绑定其他手机，请在绑定的手机上收款" : "获取成功", data);
    }

    /** MerBindDeviceActivity: mobileId, channelCode; binds this phone (again) to the channel. */
    private Answer bindMobile(Request request) {
        String mobileId = request.param("mobileId");
        if (posChannel(request.param("channelCode")) == null || mobileId.isEmpty()) {
            return Answer.fail(400, "参数错误");
        }
        state.merchant(request.user()).channel(request.param("channelCode")).mobileId = mobileId;
        return Answer.ok("绑定成功", new JsonObject());
    }

    /** The name of the seed's category (id, name) of this id, "" if none. */
    private String category(String id) {
        for (JsonElement category : state.seed.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("id").getAsString().equals(id)) {
                return category.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    /** MerchantRegisterActivity: the shop categories (GetShopCodeBean: code, name). */
    private Answer shopCodes(Request request) {
        JsonArray codes = new JsonArray();
        for (JsonElement category : state.seed.getAsJsonArray("categories")) {
            JsonObject bean = new JsonObject();
            bean.add("code", category.getAsJsonObject().get("id"));
            bean.add("name", category.getAsJsonObject().get("name"));
            codes.add(bean);
        }
        return Answer.ok("获取成功", codes);
    }

    /**
     * MerchantRegisterActivity (10001), AutRegistryActivity (20001): channelCode, shopCode (a
     * category), proCode, cityCode, countyCode, each checked when given. The merchant's data that
     * the mobile-POS service registers (MerRegisterInfo, AutRegistryBean), from the verified user.
     */
    private Answer registerInfo(Request request) {
        User user = request.user();
        if (posChannel(request.param("channelCode")) == null) {
            return Answer.fail(400, "该通道暂不支持");
        }
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        String shopCode = request.param("shopCode");
        String[] region = {"", "", ""};
        if (!request.param("proCode").isEmpty()) {
            region = region(request.param("proCode"), request.param("cityCode"), request.param("countyCode"));
        }
        if (!shopCode.isEmpty() && category(shopCode).isEmpty()) {
            return Answer.fail(400, "请选择商户类别");
        }
        if (region == null) {
            return Answer.fail(400, "请选择地区");
        }
        JsonObject info = new JsonObject();
        info.addProperty("userId", String.valueOf(user.id));
        info.addProperty("merId", String.format("898%012d", user.id));
        info.addProperty("expandcode", expandCode(user));
        info.addProperty("expandCode", expandCode(user));
        info.addProperty("phoneNo", user.phone);
        info.addProperty("customerNm", user.realName);
        info.addProperty("principal", user.realName);
        info.addProperty("accountName", user.realName);
        info.addProperty("merchantShortName", user.realName + "的小店");
        info.addProperty("shopName", user.realName + "的小店");
        info.addProperty("idCardType", "01");
        info.addProperty("certifId", user.idNumber);
        info.addProperty("accNo", user.savingsCard.number);
        info.addProperty("accountType", "1");
        info.addProperty("contactLine", user.savingsCard.bank.get("code").getAsString());
        info.addProperty("mchntType", shopCode);
        info.addProperty("province", region[0]);
        info.addProperty("city", region[1]);
        info.addProperty("county", region[2]);
        info.addProperty("cityCd", request.param("cityCode"));
        info.addProperty("address", String.join("", region));
        info.addProperty("limitCreditPay", "1");
        info.addProperty("creditPayPreLimit", "5000");
        info.addProperty("creditPayDayLimit", "20000");
        info.addProperty("sendSms", "1");
        info.addProperty("sendMail", "0");
        return Answer.ok("获取成功", info);
    }

    /**
     * MerchantRegisterActivity, AutRegistryActivity: resCode (200 when the mobile-POS service
     * registered the merchant), channelCode, resMsg, merId, uatMerId. A success opens the channel.
     */
    private Answer registerNotice(Request request) {
        String code = request.param("channelCode");
        if (posChannel(code) == null) {
            return Answer.fail(400, "该通道暂不支持");
        }
        Merchant.Channel channel = state.merchant(request.user()).channel(code);
        if (!request.param("resCode").equals("200")) {
            channel.form.addProperty("error", request.param("resMsg"));
            return Answer.ok("开通失败：" + request.param("resMsg"), new JsonObject());
        }
        if (request.param("merId").isEmpty()) {
            return Answer.fail(400, "商户号不能为空");
        }
        channel.merId = request.param("merId");
        channel.registered = true;
        return Answer.ok("开通成功", new JsonObject());
    }

    /** AddressActivity: level (pospQueryAreaUrl: type) 1 provinces, 2 cities, 3 counties of code (AddressBean). */
    private Answer regions(Request request) {
        int level = request.intParam(request.param("level").isEmpty() ? "type" : "level", 1);
        JsonArray regions = state.regions(level, request.param("code"));
        return regions == null ? Answer.fail(400, "地区不存在") : Answer.ok("获取成功", regions);
    }

    /** ChooseCityActivity: the provinces with their cities (ProvinceBean: province, city[].name). */
    private Answer cities(Request request) {
        JsonArray provinces = new JsonArray();
        for (JsonElement province : state.seedArray("regions")) {
            JsonObject bean = new JsonObject();
            bean.add("province", province.getAsJsonObject().get("sa_name"));
            JsonArray cities = new JsonArray();
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("children")) {
                JsonObject cityBean = new JsonObject();
                cityBean.add("name", city.getAsJsonObject().get("sa_name"));
                cities.add(cityBean);
            }
            bean.add("city", cities);
            provinces.add(bean);
        }
        return Answer.ok("获取成功", provinces);
    }

    /** EwmPayOpenActivity: the shop categories (GetShopCategoryScanBean: catId, catName). */
    private Answer categories(Request request) {
        JsonArray categories = new JsonArray();
        for (JsonElement category : state.seed.getAsJsonArray("categories")) {
            JsonObject bean = new JsonObject();
            bean.add("catId", category.getAsJsonObject().get("id"));
            bean.add("catName", category.getAsJsonObject().get("name"));
            categories.add(bean);
        }
        return Answer.ok("获取成功", categories);
    }

    /** The seed's shops of the category in the city (any city when null), as QueryShopListBean reads them. */
    private JsonArray shops(String category, String city) {
        JsonArray shops = new JsonArray();
        for (JsonElement each : state.seed.getAsJsonArray("shops")) {
            JsonObject shop = each.getAsJsonObject();
            if (shop.get("cat").getAsString().equals(category) && (city == null || shop.get("city").getAsString().equals(city))) {
                JsonObject bean = new JsonObject();
                bean.add("shopName", shop.get("name"));
                bean.add("shopCode", shop.get("code"));
                bean.add("shop_name", shop.get("name"));
                bean.add("shop_code", shop.get("code"));
                shops.add(bean);
            }
        }
        return shops;
    }

    /** EwmPayOpenActivity: catId; the shops of that category. */
    private Answer shopsOfCategory(Request request) {
        JsonArray shops = shops(request.param("catId"), null);
        return shops.size() == 0 ? Answer.fail(400, "该类别暂无商户") : Answer.ok("获取成功", shops);
    }

    /** BindCardStepTwoActivity, BindCardActivity: province_code, city_code; the categories with shops there (QueryMccBean). */
    private Answer categoriesOfCity(Request request) {
        if (region(request.param("province_code"), request.param("city_code"), null) == null) {
            return Answer.fail(400, "请选择商户地区");
        }
        JsonArray categories = new JsonArray();
        for (JsonElement category : state.seed.getAsJsonArray("categories")) {
            String id = category.getAsJsonObject().get("id").getAsString();
            if (shops(id, request.param("city_code")).size() > 0) {
                JsonObject bean = new JsonObject();
                bean.addProperty("mcc", id);
                bean.add("mcc_name", category.getAsJsonObject().get("name"));
                categories.add(bean);
            }
        }
        return categories.size() == 0 ? Answer.fail(400, "该地区暂无可选类别") : Answer.ok("获取成功", categories);
    }

    /** BindCardStepTwoActivity, BindCardActivity: mcc, province_code, city_code (names too); the shops there. */
    private Answer shopsOfCity(Request request) {
        JsonArray shops = shops(request.param("mcc"), request.param("city_code"));
        return shops.size() == 0 ? Answer.fail(400, "该地区暂无商户") : Answer.ok("获取成功", shops);
    }

    /** FacePayNewActivity: the face-pay channels (FaceTypeBean: rate and fixed of the channel's first tier), is_open 1 when this user opened it. */
    private Answer faceTypes(Request request) {
        Merchant merchant = state.merchant(request.user());
        JsonArray types = state.seedArray("face_types");
        for (JsonElement type : types) {
            String code = type.getAsJsonObject().get("channel").getAsString();
            JsonObject tier = channel(state, code).getAsJsonArray("rate_arr").get(0).getAsJsonObject();
            type.getAsJsonObject().add("rate", tier.get("rate"));
            type.getAsJsonObject().add("fixed", tier.get("fixed"));
            type.getAsJsonObject().addProperty("is_open", merchant.open(code) != null ? 1 : 0);
        }
        return Answer.ok("获取成功", types);
    }

    /** FacePayNewActivity: the credit cards the user bound (FaceCardListBean: list[] of id, name, ico). */
    private Answer faceCards(Request request) {
        JsonArray list = new JsonArray();
        for (User.Card card : request.user().creditCards) {
            JsonObject bean = new JsonObject();
            bean.addProperty("id", String.valueOf(card.id));
            bean.addProperty("name", card.bank.get("name").getAsString() + "(" + card.end() + ")");
            bean.add("ico", card.bank.get("logo"));
            list.add(bean);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Answer.ok("获取成功", data);
    }

    /** FacePayNewActivity: id of a credit card. */
    private Answer deleteFaceCard(Request request) {
        User user = request.user();
        User.Card card = CardRoutes.creditCard(user, request.intParam("id", -1));
        if (card == null) {
            return Answer.fail(400, "银行卡不存在");
        }
        user.creditCards.remove(card);
        return Answer.ok("删除成功", new JsonObject());
    }

    /** The wallet's ids of this user (the wallet itself is not rebuilt), or null before face pay is open. */
    private JsonObject wallet(User user) {
        if (state.merchant(user).open("30001") == null) {
            return null;
        }
        JsonObject wallet = new JsonObject();
        wallet.addProperty("walletId", String.format("W%010d", user.id));
        wallet.addProperty("merchantId", String.format("888%09d", user.id));
        return wallet;
    }

    /**
     * AccountSecretActivity: businessType; the wallet's walletId, merchantId. FaceSettingActivity
     * (no businessType): the rows of the face-pay settings (PersonalViewinfo).
     */
    private Answer walletInfo(Request request) {
        if (request.param("businessType").isEmpty()) {
            return Answer.ok("获取成功", state.seedArray("face_settings"));
        }
        JsonObject wallet = wallet(request.user());
        return wallet == null ? Answer.fail(400, "请先开通刷脸支付") : Answer.ok("获取成功", wallet);
    }

    /** FaceSettingActivity: businessType (the wallet page); walletId, merchantId and a token for that page. */
    private Answer walletPage(Request request) {
        JsonObject wallet = wallet(request.user());
        if (wallet == null || request.param("businessType").isEmpty()) {
            return Answer.fail(400, wallet == null ? "请先开通刷脸支付" : "参数错误");
        }
        wallet.addProperty("token", State.md5Lower(wallet + request.param("businessType") + System.nanoTime()));
        return Answer.ok("获取成功", wallet);
    }

    /** DianQianMposBindActivity: code of a card reader (seed "devices"), bound to this user. */
    private Answer bindReader(Request request) {
        String code = request.param("code").trim();
        JsonObject device = null;
        for (JsonElement each : state.seed.getAsJsonArray("devices")) {
            if (each.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                device = each.getAsJsonObject();
            }
        }
        if (device == null) {
            return Answer.fail(400, "设备编号不存在");
        }
        for (Map.Entry<User, Merchant> merchant : state.merchants.entrySet()) {
            if (merchant.getValue().devices.contains(device)) {
                return Answer.fail(400, merchant.getKey() == request.user() ? "该设备已绑定" : "该设备已被他人绑定");
            }
        }
        state.merchant(request.user()).devices.add(device);
        return Answer.ok("绑定成功", new JsonObject());
    }

    /** DongTaiScanActivity: the Bluetooth names of the readers this user bound. */
    private Answer readers(Request request) {
        JsonArray names = new JsonArray();
        for (JsonObject device : state.merchant(request.user()).devices) {
            names.add(device.get("name"));
        }
        return Answer.ok("获取成功", names);
    }

    /**
     * The mobile-POS service's device query (Fragment_Home_New, MerchantRegisterActivity post
     * deviceModel, deviceType, deviceOs, osVersion as JSON): its own answer (QueryPosBean:
     * respCode 00 supported, respMsg, upFlag, currentVersion, url of its package, served here).
     */
    private Answer queryPos(Request request) {
        JsonObject pos = state.seedObject("mobilepos");
        JsonObject device;
        try {
            device = JsonParser.parseString(request.body()).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            device = new JsonObject();
        }
        boolean supported = device.has("deviceOs") && device.get("deviceOs").getAsString().equalsIgnoreCase("android")
                && device.has("osVersion") && device.get("osVersion").getAsString().matches("\\d+")
                && device.get("osVersion").getAsInt() >= pos.get("min_os").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("respCode", supported ? "00" : "01");
        answer.addProperty("respMsg", supported ? "成功" : "该手机暂不支持");
        answer.addProperty("upFlag", supported ? "1" : "0");
        answer.add("currentVersion", pos.get("version"));
        answer.addProperty("url", supported ? request.base() + pos.get("path").getAsString() : "");
        return Answer.raw(answer);
    }
}
