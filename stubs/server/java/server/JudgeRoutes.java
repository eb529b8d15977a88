/*
 * Part of the stand-in for the app's server (see AppServer): the promotion assistant the home
 * screen opens (skip 6: WebViewJudgeActivity, WebViewJudageHomeActivity) — its entry page, where a
 * user may buy the agent role (an order paid through the page's Alipay bridge), the identities it
 * then offers, and the sign-in handed to its own app (AuthoritionOtherAppActivity). The payment
 * service is not here: an agent order stays unpaid until a test calls markPaid(orderNo).
 * Pages: page/judge (entry), page/judge/home (an identity's home).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JudgeRoutes implements AppServer.Area {

    /** Identities (rule_type): 1 promoter, every user; 2 agent, after the agent order is paid. */
    static final int PROMOTER = 1, AGENT = 2;

    private State state;
    /** Agent orders by number. */
    private final Map<String, AgentOrder> orders = new LinkedHashMap<>();

    static final class AgentOrder {
        final String no;
        final User user;
        final long cents;
        boolean paid;

        AgentOrder(String no, User user, long cents) {
            this.no = no;
            this.user = user;
            this.cents = cents;
        }
    }

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("judgeAppUrl", Routes.USER, this::judgeApp);
        routes.add("authorizationLoginUrl", Routes.USER, this::authorize);
        routes.add("identityTableUrl", Routes.OPEN | Routes.UNSIGNED, this::identities);
        routes.add("upAgentOrderQueryUrl", Routes.OPEN | Routes.UNSIGNED, this::orderQuery);
        routes.addPage("page/judge", Routes.HTML, this::entryPage);
        routes.addPage("page/judge/home", Routes.HTML, this::homePage);
    }

    /** For tests: the payment service reports this agent order paid. */
    public void markPaid(String orderNo) {
        synchronized (state) {
            orders.get(orderNo).paid = true;
        }
    }

    private boolean isAgent(User user) {
        for (AgentOrder order : orders.values()) {
            if (order.user == user && order.paid) {
                return true;
            }
        }
        return false;
    }

    /** The user's unpaid agent order, made on first need. */
    private AgentOrder pendingOrder(User user) {
        for (AgentOrder order : orders.values()) {
            if (order.user == user && !order.paid) {
                return order;
            }
        }
        String fee = state.seedObject("judge_app").get("agent_fee").getAsString();
        String no = "AG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + state.nextId();
        AgentOrder order = new AgentOrder(no, user, new BigDecimal(fee).movePointRight(2).longValue());
        orders.put(no, order);
        return order;
    }

    /** Fragment_Home_New: JudgeAppBean — jump_type 1 its own app (urlSchemes, down_link, app_name, logo_url), else jump_url. */
    private Answer judgeApp(Request request) {
        JsonObject app = state.seedObject("judge_app");
        app.remove("agent_fee");
        app.addProperty("jump_url", request.base() + "page/judge?plum_session_api=" + request.session());
        return Answer.ok("获取成功", app);
    }

    /** AuthoritionOtherAppActivity: the sign-in handed to the assistant's app. */
    private Answer authorize(Request request) {
        User user = request.user();
        JsonObject data = new JsonObject();
        data.addProperty("account", user.phone);
        data.addProperty("name", user.realName);
        data.addProperty("plum_session_api", request.session());
        return Answer.ok("授权成功", data);
    }

    private JsonObject identity(Request request, int type, String name) {
        JsonObject bean = new JsonObject();
        bean.addProperty("rule_id", String.valueOf(type));
        bean.addProperty("rule_type", type);
        bean.addProperty("selected", type == PROMOTER ? 1 : 2);
        bean.addProperty("url", request.base() + "page/judge/home?plum_session_api=" + request.session() + "&role=" + type);
        bean.addProperty("name", name);
        return bean;
    }

    /** WebViewJudageHomeActivity (form: plum_session_api): is_jump 0, link, auth_list (the identities and their pages). */
    private Answer identities(Request request) {
        User user = request.user();
        if (user == null) {
            return Answer.fail(401, "登录已失效，请重新登录");
        }
        JsonArray identities = new JsonArray();
        identities.add(identity(request, PROMOTER, "推广员"));
        if (isAgent(user)) {
            identities.add(identity(request, AGENT, "代理商"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_jump", 0);
        data.addProperty("jump_url", "");
        data.add("link", new JsonArray());
        data.add("auth_list", identities);
        return Answer.ok("获取成功", data);
    }

    /** WebViewJudgeActivity, WebViewJudageHomeActivity (form: orderNo): 200 once the agent order is paid. */
    private Answer orderQuery(Request request) {
        AgentOrder order = orders.get(request.param("orderNo"));
        if (order == null) {
            return Answer.fail(400, "订单不存在");
        }
        return order.paid ? Answer.ok("支付成功", new JsonObject()) : Answer.fail(400, "订单未支付");
    }

    /**
     * The entry page: the user's identity, and for one not yet an agent the agent order, handed to
     * the app's bridge as PayInfoBean (androidObj.ClickAlipay); the way in is goToNavtitPage.
     */
    private String entryPage(Request request) {
        User user = request.user();
        JsonObject app = state.seedObject("judge_app");
        String title = app.get("app_name").getAsString();
        if (user == null) {
            return Html.page(title, "<p>登录已失效，请重新登录</p>");
        }
        String session = request.session();
        StringBuilder body = new StringBuilder(Html.row("账号", User.hide(user.phone)));
        if (isAgent(user)) {
            body.append(Html.row("身份", "代理商"));
        } else {
            AgentOrder order = pendingOrder(user);
            String money = ProfitRoutes.yuan(order.cents);
            JsonObject pay = new JsonObject();
            pay.addProperty("status", "1");
            pay.addProperty("type", "1");
            pay.addProperty("orderNumber", order.no);
            pay.addProperty("orderMoney", new BigDecimal(money));
            // As in CreditRoutes, this sign_str is a plain, unsigned parameter string. The Alipay
            // app SDK expects a server-signed order string with app_id, biz_content and sign.
            pay.addProperty("sign_str", "out_trade_no=" + order.no + "&total_amount=" + money + "&subject=" + title);
            pay.addProperty("callback_url", request.base() + "page/judge?plum_session_api=" + session);
            pay.addProperty("plum_session_sale_api", session);
            body.append(Html.row("身份", "推广员"))
                    .append("<script>var pay = ").append(pay).append(";</script>")
                    .append("<p><button onclick=\"androidObj.ClickAlipay(JSON.stringify(pay))\">开通代理商 ")
                    .append(money).append("元</button></p>");
        }
        body.append("<p><button onclick=\"androidObj.goToNavtitPage('").append(Html.esc(session)).append("')\">进入</button></p>");
        return Html.page(title, body.toString());
    }

    /** An identity's home: the user's team. */
    private String homePage(Request request) {
        User user = request.user();
        if (user == null) {
            return Html.page("推广助手", "<p>登录已失效，请重新登录</p>");
        }
        boolean agent = request.param("role").equals(String.valueOf(AGENT)) && isAgent(user);
        List<User> invitees = ShareRoutes.invitees(state, user);
        return Html.page(agent ? "代理商" : "推广员", Html.row("累计推荐", String.valueOf(invitees.size()))
                + Html.row("已激活", String.valueOf(ShareRoutes.verifiedCount(invitees))));
    }
}
