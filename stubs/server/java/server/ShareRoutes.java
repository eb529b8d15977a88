/*
 * Part of the stand-in for the app's server (see AppServer): sharing and the team — the promotion
 * tabs and materials with their share counts, the share content, invite link and QR code, the
 * posters, the invited friends (the users who registered with this user's phone as recommender),
 * the team lists, and the points earned by shares and daily sign-ins (the home gateway's
 * scoresSignInUrl command). Pages: page/invite (the invite link), page/qr (its QR code).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareRoutes implements AppServer.Area {

    /** Rows of a page: promotion materials (a full page of 12 loads more), team lists (15). */
    static final int MATERIAL_PAGE = 12, TEAM_PAGE = 15;
    /** Size of the pictures of the materials and posters, in pixels. */
    static final int POSTER_WIDTH = 750, POSTER_HEIGHT = 1334;
    /** Lines of the invite news marquee. */
    static final int NEWS_LINES = 10;

    private State state;
    /** Shares each user made (material id, or "poster"), by user id. */
    private final Map<Integer, List<String>> shares = new HashMap<>();
    /** Times each promotion material was shared, by its id. */
    private final Map<String, Integer> shareCounts = new HashMap<>();
    /** Days each user signed in, by user id. */
    private final Map<Integer, Set<String>> signIns = new HashMap<>();

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("promotionDisplayUrl", Routes.OPEN, this::promotionTabs);
        routes.add("promotionListUrl", Routes.USER, this::materials);
        routes.add("promotionAddShareNumUrl", Routes.USER, this::materialShared);
        routes.add("userShareUrl", Routes.USER, this::shareContent);
        routes.add("userShareNumberUrl", Routes.USER, this::invites);
        routes.add("userShareListUrl", Routes.OPEN, this::inviteNews);
        routes.add("vipUserShareUrl", Routes.OPEN, this::shareRules);
        routes.add("userMultyShareUrl", Routes.USER, this::posters);
        routes.add("completeSharePosterUrl", Routes.USER, this::posterShared);
        routes.add("userNetworkStatisticsUrl", Routes.USER, this::teamStatistics);
        routes.add("userNetworkListUrl", Routes.USER, this::team);
        routes.add("userScoresUrl", Routes.USER, this::scores);
        routes.add("scoresSignInUrl", Routes.USER, this::signIn);
        routes.addPage("page/invite", Routes.HTML, this::invitePage);
        routes.addPage("page/qr", Routes.HTML, this::qrPage);
    }

    /** The users who registered with this user's phone as recommender, in order of registration. */
    static List<User> invitees(State state, User user) {
        List<User> invitees = new ArrayList<>();
        for (User other : state.users.values()) {
            if (other.recommender.equals(user.phone)) {
                invitees.add(other);
            }
        }
        return invitees;
    }

    static int verifiedCount(List<User> users) {
        int count = 0;
        for (User user : users) {
            count += user.verified() ? 1 : 0;
        }
        return count;
    }

    /** The invite link: the registration takes the inviter's phone as recommender. */
    static String inviteUrl(Request request, User user) {
        return request.base() + "page/invite?code=" + user.phone;
    }

    private static JsonArray page(List<JsonObject> rows, int page, int size) {
        JsonArray slice = new JsonArray();
        for (int i = Math.max(page, 0) * size; i < rows.size() && slice.size() < size; i++) {
            slice.add(rows.get(i));
        }
        return slice;
    }

    /** Fragment_Share_New: title, name and url of the rules, the tabs (key 1 friends, 2 posters) and their types. */
    private Answer promotionTabs(Request request) {
        JsonObject promotion = state.seedObject("promotion");
        promotion.addProperty("url", request.base() + "page/doc?id=promotion_rules");
        return Answer.ok("获取成功", promotion);
    }

    /**
     * Fragment_Friends_child (key 1) and Fragment_Poster_child (key 2): key, type, page (from 0).
     * Each row carries the keys of both lists (PromotionListBean, PosterListBean); img holds the
     * addresses of the seed's picture names; user_code the invite link's QR image (the posters
     * screen shows it on each poster); is_share "1" refuses sharing with share_msg until the
     * user is verified.
     */
    private Answer materials(Request request) {
        User user = request.user();
        String key = request.param("key");
        String type = request.param("type");
        JsonObject share = state.seedObject("share");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : state.seedArray("promotion_items")) {
            JsonObject item = element.getAsJsonObject();
            if (!item.get("key").getAsString().equals(key) || !item.get("type").getAsString().equals(type)) {
                continue;
            }
            String id = item.get("id").getAsString();
            JsonArray images = new JsonArray();
            for (JsonElement name : item.getAsJsonArray("img")) {
                images.add(Served.picture(state, request, name.getAsString(), POSTER_WIDTH, POSTER_HEIGHT));
            }
            item.add("img", images);
            item.addProperty("img_url", images.size() == 0 ? "" : images.get(0).getAsString());
            item.add("avatar", share.get("avatar"));
            item.addProperty("num", String.valueOf(shareCounts.getOrDefault(id, 0)));
            item.addProperty("is_share", user.verified() ? "2" : "1");
            item.addProperty("share_msg", user.verified() ? "" : "请先完成实名认证");
            item.addProperty("user_share_url", inviteUrl(request, user));
            item.addProperty("userCode", user.phone);
            item.addProperty("user_code", request.base() + Html.qr(state, inviteUrl(request, user)));
            rows.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", page(rows, request.intParam("page", 0), MATERIAL_PAGE));
        return Answer.ok("获取成功", data);
    }

    private void share(User user, String what) {
        shares.computeIfAbsent(user.id, k -> new ArrayList<>()).add(what);
    }

    /** Fragment_Friends_child, FriendsDetailActivity: id of the material shared. */
    private Answer materialShared(Request request) {
        String id = request.param("id");
        for (JsonElement item : state.seedArray("promotion_items")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                shareCounts.merge(id, 1, Integer::sum);
                share(request.user(), id);
                return Answer.ok("分享成功", new JsonObject());
            }
        }
        return Answer.fail(400, "素材不存在");
    }

    /**
     * The share screens: title, content, url (the invite link), imgPath, codeImg (the QR page),
     * is_share 1, msg. Before real-name verification it is refused with transeform_user_status.
     */
    private Answer shareContent(Request request) {
        User user = request.user();
        if (!user.verified()) {
            JsonObject status = new JsonObject();
            status.addProperty("transeform_user_status", user.userStatus);
            return Answer.fail(400, "请先完成实名认证", status);
        }
        JsonObject share = state.seedObject("share");
        JsonObject data = new JsonObject();
        data.add("title", share.get("title"));
        data.add("content", share.get("content"));
        data.addProperty("url", inviteUrl(request, user));
        data.add("imgPath", share.get("img"));
        data.addProperty("codeImg", request.base() + "page/qr?code=" + user.phone);
        data.addProperty("is_share", 1);
        data.addProperty("msg", "");
        return Answer.ok("获取成功", data);
    }

    /** An invited user as FreeAllowancesBean / SharePerson read it. */
    private JsonObject inviteeBean(User invitee) {
        JsonObject bean = new JsonObject();
        bean.addProperty("name", invitee.realName.isEmpty() ? User.hide(invitee.phone) : invitee.realName);
        bean.addProperty("phone", User.hide(invitee.phone));
        bean.addProperty("real_phone", invitee.phone);
        bean.addProperty("status", invitee.verified() ? "已激活" : "未激活");
        List<User> theirs = invitees(state, invitee);
        bean.addProperty("activeMerchantNo", String.valueOf(verifiedCount(theirs)));
        // 好友邀请的已激活商户：个数及其手机号
        JsonArray activated = new JsonArray();
        for (User user : theirs) {
            if (user.verified()) {
                activated.add(User.hide(user.phone));
            }
        }
        bean.addProperty("activationTotal", String.valueOf(activated.size()));
        bean.add("activationArr", activated);
        return bean;
    }

    /** ShareFriendsActivity1: vip_up_img, vip_down_img, success_number, success, no_success, details. */
    private Answer invites(Request request) {
        JsonObject share = state.seedObject("share");
        JsonArray success = new JsonArray();
        JsonArray noSuccess = new JsonArray();
        for (User invitee : invitees(state, request.user())) {
            (invitee.verified() ? success : noSuccess).add(inviteeBean(invitee));
        }
        JsonObject data = new JsonObject();
        data.add("vip_up_img", share.get("vip_up_img"));
        data.add("vip_down_img", share.get("vip_down_img"));
        data.addProperty("success_number", String.valueOf(success.size()));
        data.add("success", success);
        data.add("no_success", noSuccess);
        data.add("details", share.get("types"));
        return Answer.ok("获取成功", data);
    }

    /** ShareFriendsActivity1's marquee: the latest registrations by invitation, newest first. */
    private Answer inviteNews(Request request) {
        List<User> users = new ArrayList<>(state.users.values());
        JsonArray lines = new JsonArray();
        for (int i = users.size() - 1; i >= 0 && lines.size() < NEWS_LINES; i--) {
            User user = users.get(i);
            if (!user.recommender.isEmpty()) {
                lines.add(User.hide(user.recommender) + " 邀请 " + User.hide(user.phone) + " 注册成功");
            }
        }
        return Answer.ok("获取成功", lines);
    }

    /** ShareFriendsActivity: title and image of the rules. */
    private Answer shareRules(Request request) {
        return Answer.ok("获取成功", state.seedObject("share").get("rules"));
    }

    /** ShareEwmActivity: title, is_share, codeImg (CodeImgBean: the posters, ewm the invite QR code). */
    private Answer posters(Request request) {
        User user = request.user();
        JsonObject share = state.seedObject("share");
        String qr = request.base() + Html.qr(state, inviteUrl(request, user));
        JsonArray posters = share.getAsJsonArray("posters");
        for (int i = 0; i < posters.size(); i++) {
            JsonObject poster = posters.get(i).getAsJsonObject();
            poster.addProperty("backImg", Served.picture(state, request, "poster_bg" + i, POSTER_WIDTH, POSTER_HEIGHT));
            poster.addProperty("ewm", qr);
        }
        JsonObject data = new JsonObject();
        data.add("title", share.get("poster_title"));
        data.addProperty("is_share", user.verified() ? 1 : 0);
        data.add("codeImg", posters);
        return Answer.ok(user.verified() ? "获取成功" : "请先完成实名认证", data);
    }

    /** ShareSignActivity: a poster was shared. */
    private Answer posterShared(Request request) {
        share(request.user(), "poster");
        return Answer.ok("分享成功，积分+" + state.seedObject("share").get("points_per_share").getAsInt(), new JsonObject());
    }

    /** ContactsActivity: totalMerchant, acitveMerchant (name, value), bottom (left, right), banner, details. */
    private Answer teamStatistics(Request request) {
        JsonObject share = state.seedObject("share");
        JsonObject network = share.getAsJsonObject("network");
        List<User> invitees = invitees(state, request.user());
        JsonObject total = new JsonObject();
        total.add("name", network.get("total"));
        total.addProperty("value", String.valueOf(invitees.size()));
        JsonObject active = new JsonObject();
        active.add("name", network.get("active"));
        active.addProperty("value", String.valueOf(verifiedCount(invitees)));
        JsonObject data = new JsonObject();
        data.add("totalMerchant", total);
        data.add("acitveMerchant", active);
        data.add("bottom", network.get("bottom"));
        JsonArray banner = network.getAsJsonArray("banner");
        for (int i = 0; i < banner.size(); i++) {
            banner.get(i).getAsJsonObject().addProperty("image", Served.picture(state, request, "team_banner" + i));
        }
        data.add("banner", banner);
        data.add("details", share.get("types"));
        return Answer.ok("获取成功", data);
    }

    /** ContactsActivity: type 1 the activated (verified) invitees, 2 the others; page from 0; em tells an empty list. */
    private Answer team(Request request) {
        int type = request.intParam("type", 0);
        if (type != 1 && type != 2) {
            return Answer.fail(400, "参数错误");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (User invitee : invitees(state, request.user())) {
            if (invitee.verified() == (type == 1)) {
                rows.add(inviteeBean(invitee));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", page(rows, request.intParam("page", 0), TEAM_PAGE));
        // em 是列表为空时页面的提示
        return Answer.ok(rows.isEmpty() ? "暂无推荐用户" : "获取成功", data);
    }

    /** Points: each share and each daily sign-in earns the seed's points. */
    int points(User user) {
        JsonObject share = state.seedObject("share");
        return shares.getOrDefault(user.id, new ArrayList<>()).size() * share.get("points_per_share").getAsInt()
                + signIns.getOrDefault(user.id, new HashSet<>()).size() * share.get("points_per_sign_in").getAsInt();
    }

    /** MyScoreActivity: title, totalScoresAmount, scoresAmount, activityTitle, activity (ScoresActivityBean). */
    private Answer scores(Request request) {
        JsonObject data = state.seedObject("share").getAsJsonObject("scores");
        String points = String.valueOf(points(request.user()));
        data.addProperty("totalScoresAmount", points);
        data.addProperty("scoresAmount", points);
        return Answer.ok("获取成功", data);
    }

    /** The home gateway's command (a service item with skip 10): one sign-in a day. */
    private Answer signIn(Request request) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!signIns.computeIfAbsent(request.user().id, k -> new HashSet<>()).add(today)) {
            return Answer.fail(400, "今日已签到");
        }
        return Answer.ok("签到成功，积分+" + state.seedObject("share").get("points_per_sign_in").getAsInt(), new JsonObject());
    }

    /** The invite link's page: who invites, the phone to give as recommender, the app's download. */
    private String invitePage(Request request) {
        User inviter = state.user(request.param("code"));
        if (inviter == null) {
            return Html.page("邀请注册", "<p>邀请链接无效</p>");
        }
        JsonObject share = state.seedObject("share");
        String download = request.base() + state.seedObject("release").get("path").getAsString();
        return Html.page(share.get("title").getAsString(),
                "<p>" + Html.esc(share.get("content").getAsString()) + "</p>"
                        + Html.row("邀请人", inviter.realName.isEmpty() ? User.hide(inviter.phone) : inviter.realName)
                        + Html.row("注册时填写推荐人手机号", inviter.phone)
                        + "<p><a href=\"" + Html.esc(download) + "\">下载APP</a></p>");
    }

    /** The invite link's QR code (ShareContent.codeImg). */
    private String qrPage(Request request) {
        User inviter = state.user(request.param("code"));
        if (inviter == null) {
            return Html.page("我的二维码", "<p>邀请码无效</p>");
        }
        String link = inviteUrl(request, inviter);
        return Html.page("我的二维码", "<p><img src=\"/" + Html.qr(state, link) + "\" width=\"240\" height=\"240\"></p>"
                + "<p>扫码注册，推荐人 " + Html.esc(User.hide(inviter.phone)) + "</p>");
    }
}
