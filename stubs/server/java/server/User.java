/*
 * Part of the stand-in for the app's server (see AppServer): one user as the server keeps it, and
 * the person record (PersonBean's keys) the app reads after login and from personalInfoUrl.
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class User {

    public final int id;
    public String phone;
    /** null until a password is set (a user made by WeChat binding has none). */
    public String password;
    /** Phone of the user who recommended this one, "" for none. */
    public String recommender = "";
    public String avatar = "";
    public final String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    // 微信
    public String unionid = "";
    public String openid = "";
    public String wechatNick = "";
    public String wechatImg = "";
    public String nick = "";

    // 实名认证: status 1 = not verified, 6 = verified (AuthHelper / RealStatusActivity read them)
    public int userStatus = 1;
    public int authStatus = 0;
    public int authStatusSelf = 1;
    /** Name and ID number that passed authNameUrl, waiting for the bank card step. */
    public String checkedName = "";
    public String checkedIdNumber = "";
    public String realName = "";
    public String idNumber = "";
    /** ID photos, bank card photo and face photo: the last upload of each (types 2, 3, 4, 5). */
    public String cardFrontal = "";
    public String cardOpposite = "";
    public String bankImg = "";
    public String handImg = "";

    // 会员 / 押金: is_pay_money 1 = not paid
    public String isPayMoney = "1";
    public int voiceSwitch = 1;

    /** The settlement (savings) card set by real-name verification, null before. */
    public Card savingsCard;
    public final List<Card> creditCards = new ArrayList<>();
    /** Repayment plan reminders answered: plan id -> status (1 go repay, 2 no plan). */
    public final Map<String, Integer> planAnswers = new HashMap<>();

    User(int id, String phone) {
        this.id = id;
        this.phone = phone;
    }

    public boolean verified() {
        return authStatus == 6;
    }

    /** A bank card: kind 1 savings, 2 credit. */
    public static final class Card {
        public final int id;
        public final int kind;
        public final JsonObject bank;
        public final String number;
        public final String phone;
        public String img = "";
        /** Repayment reminder: open "1" on, "2" off; day of the month, "" unset. */
        public String open = "2";
        public String day = "";

        Card(int id, int kind, JsonObject bank, String number, String phone) {
            this.id = id;
            this.kind = kind;
            this.bank = bank;
            this.number = number;
            this.phone = phone;
        }

        public String end() {
            return number.substring(number.length() - 4);
        }

        /** The card as CardListBean reads it. */
        JsonObject toBean(User owner) {
            JsonObject bean = new JsonObject();
            bean.addProperty("id", id);
            bean.addProperty("bankName", bank.get("name").getAsString());
            bean.addProperty("logo", bank.get("logo").getAsString());
            bean.addProperty("uname", owner.realName.isEmpty() ? "" : "*" + owner.realName.substring(1));
            bean.addProperty("showCard", "**** **** **** " + end());
            bean.addProperty("endCard", "尾号" + end());
            bean.addProperty("cardMess", kind == 1 ? "储蓄卡" : "信用卡");
            bean.addProperty("date", day);
            bean.addProperty("open", open);
            // 结算卡可以更换 (CardManagerActivity: "1" ignores taps)
            bean.addProperty("is_change", "2");
            return bean;
        }
    }

    /** 138****5678 */
    static String hide(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The person record, PersonBean's keys, with the session it was asked with. */
    JsonObject toPerson(String session, State state) {
        JsonObject p = new JsonObject();
        p.addProperty("plum_session_api", session);
        p.addProperty("u_id", String.valueOf(id));
        p.addProperty("u_account", phone);
        p.addProperty("u_hide_account", hide(phone));
        p.addProperty("u_avatar", avatar);
        p.addProperty("u_create_time", createTime);
        p.addProperty("has_password", password == null ? "1" : "2");
        p.addProperty("is_pay_money", isPayMoney);
        p.addProperty("u_real_name", realName);
        p.addProperty("real_name", realName);
        p.addProperty("u_id_number", idNumber);
        p.addProperty("id_number", idNumber);
        p.addProperty("u_hide_idCard", idNumber.length() < 8 ? idNumber
                : idNumber.substring(0, 4) + "**********" + idNumber.substring(idNumber.length() - 4));
        p.addProperty("u_card_frontal", cardFrontal);
        p.addProperty("card_frontal", cardFrontal);
        p.addProperty("u_card_opposite", cardOpposite);
        p.addProperty("card_opposite", cardOpposite);
        p.addProperty("u_bank_img", bankImg);
        p.addProperty("bank_img", bankImg);
        if (savingsCard != null) {
            p.addProperty("u_bank_card", savingsCard.number);
            p.addProperty("u_bank_card_phone", savingsCard.phone);
            p.addProperty("u_bank_name", savingsCard.bank.get("name").getAsString());
        }
        p.addProperty("is_bind", savingsCard == null ? 0 : 1);
        p.addProperty("transeform_user_status", userStatus);
        p.addProperty("u_auth_status", authStatus);
        p.addProperty("auth_status_self", authStatusSelf);
        p.addProperty("modify_auth_data", verified() ? "2" : "1");
        p.addProperty("personal_icon_limit", 2);
        p.addProperty("service_call", state.seed.get("service_call").getAsString());
        p.addProperty("u_voice_switch", voiceSwitch);
        p.addProperty("u_is_bind_wechat", unionid.isEmpty() ? 0 : 1);
        return p;
    }
}
