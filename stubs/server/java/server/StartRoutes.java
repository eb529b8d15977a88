/*
 * Part of the stand-in for the app's server (see AppServer): the start and the shell — privacy
 * policy, boot adverts, home tabs, home icons and banners with the update info, home popup,
 * notices, bills, plan reminders, the person record and the "mine" page rows; the update's
 * package file.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quateza.dsmobleps.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StartRoutes implements AppServer.Area {

    /** Days ahead that a repayment reminder shows in the bill list. */
    static final int BILL_DAYS = 7;

    private State state;

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("indexPopupWindowUrl", Routes.OPEN, this::privacyPolicy);
        routes.add("indexBootImageNewUrl", Routes.OPEN, this::bootImages);
        routes.add("indexTabShowUrl", Routes.OPEN, this::tabs);
        routes.add("indexIconUrl", Routes.OPEN, this::home);
        routes.add("indexPopupUrl", Routes.OPEN, this::homePopup);
        routes.add("recordMessageUrl", Routes.OPEN, this::notice);
        routes.add("recordNoticeUrl", Routes.USER, this::bills);
        routes.add("scPlanRemindConfirmUrl", Routes.USER, this::planAnswer);
        routes.add("personalInfoUrl", Routes.USER, this::personalInfo);
        routes.add("userPersonIconUrl", Routes.OPEN, this::minePage);
        // 新版本安装包：真正的 apk 无从获得，在 release.path 下以一个标明版本的小文件代之
        JsonObject release = state.seedObject("release");
        state.files.put(release.get("path").getAsString(),
                ("dsmobleps " + release.get("version").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** LaunchActivity: data.id, data.content; a new id shows the dialog again. */
    private Answer privacyPolicy(Request request) {
        return Answer.ok("获取成功", state.seedObject("policy"));
    }

    /** LaunchActivity: is_show, yd_img (AdvertBean), is_all_show, color. */
    private Answer bootImages(Request request) {
        return Answer.ok("获取成功", state.seedObject("boot"));
    }

    /** MainActivity: imgSize, change, flashControl, is_wechat_login ("1" shows the WeChat login), tab (HomeImgbean: id "1" home, "2" share, "3" mine). */
    private Answer tabs(Request request) {
        JsonObject tabs = state.seedObject("tabs");
        tabs.addProperty("imgSize", tabs.getAsJsonArray("tab").size());
        return Answer.ok("获取成功", tabs);
    }

    /**
     * Fragment_Home_New: name, welcome, border_ability (each with its channel's rate tiers, which
     * the channel charges), banner, foot_button (ServiceItemBean), icon, app_config.
     */
    private Answer home(Request request) {
        JsonObject home = state.seedObject("home");
        for (JsonElement way : home.getAsJsonArray("border_ability")) {
            String code = way.getAsJsonObject().get("channel_code").getAsString();
            way.getAsJsonObject().add("rate_arr", ChannelRoutes.channel(state, code).get("rate_arr"));
        }
        User user = request.user();
        if (user != null) {
            String name = user.realName.isEmpty() ? User.hide(user.phone) : user.realName;
            home.addProperty("welcome", home.get("welcome").getAsString() + "，" + name);
        }
        home.add("app_config", appConfig(request));
        return Answer.ok("获取成功", home);
    }

    /**
     * The update info: the seed's latest release against the app's own version (the app sends
     * none, so the build's BuildConfig.versionCode stands for it). Its address is served here.
     */
    private JsonObject appConfig(Request request) {
        JsonObject release = state.seedObject("release");
        JsonObject config = new JsonObject();
        config.addProperty("update", release.get("code").getAsInt() > BuildConfig.versionCode ? 1 : 0);
        config.add("force", release.get("force"));
        config.add("version", release.get("version"));
        config.addProperty("address", request.base() + release.get("path").getAsString());
        config.add("content_arr", release.get("content_arr"));
        return config;
    }

    /** Fragment_Home_New: IndexPopupBean (show, close, title, id, content, btn). */
    private Answer homePopup(Request request) {
        return Answer.ok("获取成功", state.seedObject("popup"));
    }

    /** MainActivity: the latest message of the type asked (MessageBean). */
    private Answer notice(Request request) {
        String type = request.param("type");
        JsonObject latest = null;
        for (JsonElement message : state.seedArray("messages")) {
            if (message.getAsJsonObject().get("type").getAsString().equals(type)) {
                latest = message.getAsJsonObject();
            }
        }
        return latest == null ? Answer.fail(400, "暂无公告") : Answer.ok("获取成功", latest);
    }

    /** MainActivity: credit cards whose repayment reminder is on and due within BILL_DAYS (ZhangdanBean). */
    private Answer bills(Request request) {
        User user = request.user();
        JsonArray bills = new JsonArray();
        Calendar today = Calendar.getInstance();
        for (User.Card card : user.creditCards) {
            if (!card.open.equals("1") || card.day.isEmpty()) {
                continue;
            }
            Calendar due = (Calendar) today.clone();
            int day = Integer.parseInt(card.day);
            if (day < today.get(Calendar.DAY_OF_MONTH)) {
                due.add(Calendar.MONTH, 1);
            }
            due.set(Calendar.DAY_OF_MONTH, Math.min(day, due.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if ((due.getTimeInMillis() - today.getTimeInMillis()) / 86400000L < BILL_DAYS) {
                JsonObject bill = new JsonObject();
                bill.addProperty("bankName", card.bank.get("name").getAsString());
                bill.addProperty("end", card.end());
                bill.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()));
                bills.add(bill);
            }
        }
        return bills.size() == 0 ? Answer.fail(400, "暂无待还账单") : Answer.ok("获取成功", bills);
    }

    /** MainActivity: id, status (1 go repay, 2 no plan). */
    private Answer planAnswer(Request request) {
        int status = request.intParam("status", 0);
        String id = request.param("id");
        if (id.isEmpty() || (status != 1 && status != 2)) {
            return Answer.fail(400, "参数错误");
        }
        request.user().planAnswers.put(id, status);
        return Answer.ok(status == 1 ? "请及时还款" : "已记录", new JsonObject());
    }

    /** The person record (PersonBean), u_account, share_type. */
    private Answer personalInfo(Request request) {
        JsonObject person = request.user().toPerson(request.session(), state);
        person.add("share_type", state.seed.get("share_type"));
        return Answer.ok("获取成功", person);
    }

    /** Fragment_Mine: head rows and banner (PersonalViewinfo). */
    private Answer minePage(Request request) {
        return Answer.ok("获取成功", state.seedObject("mine"));
    }
}
