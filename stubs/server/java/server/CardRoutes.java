/*
 * Part of the stand-in for the app's server (see AppServer): real-name verification and bank
 * cards — the ID check, the bank list and card-number lookup, the settlement (savings) card, credit
 * cards with their repayment reminder, and the province / city / county lists.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CardRoutes implements AppServer.Area {

    /** Card kinds, as the app sends them in type: 1 savings (debit), 2 credit. */
    static final int SAVINGS = 1, CREDIT = 2;

    private State state;

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("userAuthInfoUrl", Routes.USER, this::authInfo);
        routes.add("authNameUrl", Routes.USER, this::checkName);
        routes.add("authBankListUrl", Routes.OPEN, this::bankList);
        routes.add("authBankInfoUrl", Routes.OPEN, this::bankOfCard);
        routes.add("realAuthSubmitAltUrl", Routes.USER, this::submitRealName);
        routes.add("authCardProvincesUrl", Routes.OPEN, this::regions);
        routes.add("recordBindListAltUrl", Routes.USER, this::creditCards);
        routes.add("recordSavingsCardUrl", Routes.USER, this::savingsCards);
        routes.add("recordDeleteCardUrl", Routes.USER, this::deleteCard);
        routes.add("addCardMsgUrl", Routes.USER, this::addCardTip);
        routes.add("recordBindBankUrl", Routes.USER, this::bindCreditCard);
        routes.add("recordSetNoticeUrl", Routes.USER, this::setReminder);
        routes.add("indexSendCodeSmsUrl", Routes.USER, this::cardSendCode);
        routes.add("userChangeSavingsCardUrl", Routes.USER, this::changeSavingsCard);
    }

    /** Mainland ID number: 17 digits and the ISO 7064 MOD 11-2 check character. */
    static boolean goodIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Bank card number (spaces dropped): 12 to 19 digits passing the Luhn check. */
    static String cardNumber(String number) {
        String digits = number.replace(" ", "");
        if (!digits.matches("\\d{12,19}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int n = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (n * 2 > 9 ? n * 2 - 9 : n * 2) : n;
        }
        return sum % 10 == 0 ? digits : null;
    }

    /** A seed bank that issues cards of this kind, null if none. */
    private JsonObject bank(int id, int kind) {
        JsonObject bank = state.bank(id);
        return bank != null && bank.getAsJsonObject("bins").has(String.valueOf(kind)) ? bank : null;
    }

    /** The bank as BankListBean reads it (id, name, code, logo). */
    private static JsonObject bankBean(JsonObject bank) {
        JsonObject bean = bank.deepCopy();
        bean.remove("bins");
        return bean;
    }

    /** RealNameActivity_A: PersonNewBean; strings are never null (the screen compares them). */
    private Answer authInfo(Request request) {
        User user = request.user();
        JsonObject bean = new JsonObject();
        bean.addProperty("person_img", user.avatar);
        bean.addProperty("auth_status_self", user.authStatusSelf);
        bean.addProperty("modify_auth_data", user.verified() ? 2 : 1);
        bean.addProperty("card_frontal", user.cardFrontal);
        bean.addProperty("card_opposite", user.cardOpposite);
        bean.addProperty("real_name", user.verified() ? user.realName : user.checkedName);
        bean.addProperty("id_number", user.verified() ? user.idNumber : user.checkedIdNumber);
        bean.addProperty("bank_img", user.bankImg);
        User.Card card = user.savingsCard;
        bean.addProperty("bank_name", card == null ? "" : card.bank.get("name").getAsString());
        bean.addProperty("bank_card_phone", card == null ? "" : card.phone);
        bean.addProperty("bank_card", card == null ? "" : card.number);
        return Answer.ok("获取成功", bean);
    }

    private User holderOf(String idNumber) {
        for (User user : state.users.values()) {
            if (user.verified() && user.idNumber.equalsIgnoreCase(idNumber)) {
                return user;
            }
        }
        return null;
    }

    /** RealNameActivity_A: name, idCard. */
    private Answer checkName(Request request) {
        User user = request.user();
        String name = request.param("name").trim();
        String idNumber = request.param("idCard").trim();
        if (user.verified()) {
            return Answer.fail(400, "已完成实名认证");
        }
        if (name.isEmpty() || !goodIdNumber(idNumber)) {
            return Answer.fail(400, "姓名或身份证号不正确");
        }
        if (holderOf(idNumber) != null) {
            return Answer.fail(400, "该身份证已被认证");
        }
        user.checkedName = name;
        user.checkedIdNumber = idNumber.toUpperCase();
        return Answer.ok("身份信息验证通过", new JsonObject());
    }

    /** type 1 savings, 2 credit: the banks issuing that kind (BankListBean). */
    private Answer bankList(Request request) {
        int kind = request.intParam("type", 0);
        JsonArray banks = new JsonArray();
        for (JsonElement bank : state.seedArray("banks")) {
            if (bank.getAsJsonObject().getAsJsonObject("bins").has(String.valueOf(kind))) {
                banks.add(bankBean(bank.getAsJsonObject()));
            }
        }
        return banks.size() == 0 ? Answer.fail(400, "暂无银行") : Answer.ok("获取成功", banks);
    }

    /** type, card: the bank whose card numbers of that kind start so (BankListBean). */
    private Answer bankOfCard(Request request) {
        String kind = request.param("type");
        String card = request.param("card").replace(" ", "");
        for (JsonElement bank : state.seedArray("banks")) {
            JsonArray bins = bank.getAsJsonObject().getAsJsonObject("bins").getAsJsonArray(kind);
            for (int i = 0; bins != null && i < bins.size(); i++) {
                if (card.startsWith(bins.get(i).getAsString())) {
                    return Answer.ok("获取成功", bankBean(bank.getAsJsonObject()));
                }
            }
        }
        return Answer.fail(400, kind.equals("2") ? "请输入正确的信用卡号" : "请输入正确的储蓄卡号");
    }

    /** RealNameActivity_B: name, phone, idCard, bankId, bankCard, frontal, opposite, bankImg, hand. */
    private Answer submitRealName(Request request) {
        User user = request.user();
        String name = request.param("name").trim();
        String idNumber = request.param("idCard").trim().toUpperCase();
        JsonObject bank = bank(request.intParam("bankId", 0), SAVINGS);
        String number = cardNumber(request.param("bankCard"));
        String phone = request.param("phone");
        if (user.verified()) {
            return Answer.fail(400, "已完成实名认证");
        }
        if (!name.equals(user.checkedName) || !idNumber.equals(user.checkedIdNumber)) {
            return Answer.fail(400, "请先验证身份信息");
        }
        if (bank == null || number == null) {
            return Answer.fail(400, "请输入正确的储蓄卡号");
        }
        if (!phone.matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        user.realName = name;
        user.idNumber = idNumber;
        user.cardFrontal = request.param("frontal");
        user.cardOpposite = request.param("opposite");
        user.bankImg = request.param("bankImg");
        user.handImg = request.param("hand");
        user.savingsCard = new User.Card(state.nextId(), SAVINGS, bank, number, phone);
        user.savingsCard.img = user.bankImg;
        user.authStatus = 6;
        user.authStatusSelf = 3;
        user.userStatus = 6;
        return Answer.ok("实名认证成功", new JsonObject());
    }

    /** AddressActivity: level 1 provinces, 2 cities of province code, 3 counties of city code (AddressBean). */
    private Answer regions(Request request) {
        JsonArray regions = state.regions(request.intParam("level", 1), request.param("code"));
        return regions == null ? Answer.fail(400, "地区不存在") : Answer.ok("获取成功", regions);
    }

    /** CardManagerActivity: the credit cards (CardListBean); em is the empty tab's text. */
    private Answer creditCards(Request request) {
        User user = request.user();
        JsonArray cards = new JsonArray();
        for (User.Card card : user.creditCards) {
            cards.add(card.toBean(user));
        }
        return Answer.ok(cards.size() == 0 ? "暂无信用卡，请添加" : "获取成功", cards);
    }

    /** CardManagerActivity: the settlement card; none before real-name verification. */
    private Answer savingsCards(Request request) {
        User user = request.user();
        if (user.savingsCard == null) {
            return Answer.fail(400, "请先完成实名认证");
        }
        JsonArray cards = new JsonArray();
        cards.add(user.savingsCard.toBean(user));
        return Answer.ok("获取成功", cards);
    }

    static User.Card creditCard(User user, int id) {
        for (User.Card card : user.creditCards) {
            if (card.id == id) {
                return card;
            }
        }
        return null;
    }

    /** CardManagerActivity: id of a credit card. */
    private Answer deleteCard(Request request) {
        User user = request.user();
        User.Card card = creditCard(user, request.intParam("id", -1));
        if (card == null) {
            return Answer.fail(400, "银行卡不存在");
        }
        user.creditCards.remove(card);
        return Answer.ok("删除成功", new JsonObject());
    }

    /** AddCreditCardActivity: data.msg, the tip over the form. */
    private Answer addCardTip(Request request) {
        JsonObject data = new JsonObject();
        data.add("msg", state.seed.get("add_card_msg"));
        return Answer.ok("获取成功", data);
    }

    /** AddCreditCardActivity: phone, bankId, cardNumber; the card must be the verified user's. */
    private Answer bindCreditCard(Request request) {
        User user = request.user();
        JsonObject bank = bank(request.intParam("bankId", 0), CREDIT);
        String number = cardNumber(request.param("cardNumber"));
        String phone = request.param("phone");
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        if (bank == null || number == null) {
            return Answer.fail(400, "请输入正确的信用卡号");
        }
        if (!phone.matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        for (User.Card card : user.creditCards) {
            if (card.number.equals(number)) {
                return Answer.fail(400, "该信用卡已添加");
            }
        }
        user.creditCards.add(new User.Card(state.nextId(), CREDIT, bank, number, phone));
        return Answer.ok("信用卡添加成功", new JsonObject());
    }

    /** SetCardDeteActivity: id of a credit card, open (1 on, 2 off), time (day of the month). */
    private Answer setReminder(Request request) {
        User user = request.user();
        User.Card card = creditCard(user, request.intParam("id", -1));
        String open = request.param("open");
        int day = request.intParam("time", 0);
        if (card == null) {
            return Answer.fail(400, "银行卡不存在");
        }
        if (!open.equals("1") && !open.equals("2") || day < 1 || day > 31) {
            return Answer.fail(400, "请选择还款日");
        }
        card.open = open;
        card.day = String.valueOf(day);
        return Answer.ok(open.equals("1") ? "已开启还款提醒" : "已关闭还款提醒", new JsonObject());
    }

    /** ChangeCardActivity: token (salt "TOKEN_SALT_PLACEHOLDER"), phone of the new card, type 3. */
    private Answer cardSendCode(Request request) {
        String phone = request.param("phone");
        if (!phone.matches(AccountRoutes.PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        return state.sendCode(phone, request.param("token"), "TOKEN_SALT_PLACEHOLDER");
    }

    /** ChangeCardActivity: card_phone, bankId, bankCard, bankImg, signature, timestamp, code. */
    private Answer changeSavingsCard(Request request) {
        User user = request.user();
        JsonObject bank = bank(request.intParam("bankId", 0), SAVINGS);
        String number = cardNumber(request.param("bankCard"));
        String phone = request.param("card_phone");
        if (!user.verified()) {
            return Answer.fail(400, "请先完成实名认证");
        }
        if (bank == null || number == null) {
            return Answer.fail(400, "请输入正确的储蓄卡号");
        }
        if (!state.useCode(request, phone)) {
            return Answer.fail(400, "验证码错误");
        }
        user.savingsCard = new User.Card(state.nextId(), SAVINGS, bank, number, phone);
        user.savingsCard.img = request.param("bankImg");
        return Answer.ok("结算卡更换成功", new JsonObject());
    }
}
