/*
 * Part of the stand-in for the app's server (see AppServer): service and contact — the service
 * phone and online service, the user's agent (the user who recommended him), feedback (kept and
 * shown on the online service page), the official account, the marketing articles and the voice
 * broadcast switch. Pages: page/service (online service), page/doc (the seed's documents).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceRoutes implements AppServer.Area {

    /** Rows of a page of articles (MarketSkillActivity loads more after 10). */
    static final int ARTICLE_PAGE = 10;
    /** Longest feedback kept. */
    static final int FEEDBACK_LENGTH = 500;

    private State state;
    /** Feedback by user id: time and content. */
    private final Map<Integer, List<String[]>> feedback = new HashMap<>();

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("userOnlineServiceUrl", Routes.USER, this::onlineService);
        routes.add("personalUrl", Routes.USER, this::servicePhones);
        routes.add("indexContactUrl", Routes.OPEN, this::contactRows);
        routes.add("userCustomerManagerUrl", Routes.USER, this::agent);
        routes.add("userFeedbackUrl", Routes.USER, this::feedback);
        routes.add("wechatPublicUrl", Routes.OPEN, this::officialAccount);
        routes.add("businessArticleListUrl", Routes.OPEN, this::articles);
        routes.add("businessArticleDetailUrl", Routes.OPEN, this::article);
        routes.add("indexSetVoiceControlUrl", Routes.USER, this::voiceSwitch);
        routes.addPage("page/service", Routes.HTML, this::servicePage);
        routes.addPage("page/doc", Routes.HTML, this::docPage);
    }

    private JsonObject service() {
        return state.seedObject("service");
    }

    private String servicePageUrl(Request request) {
        return request.base() + "page/service?plum_session_api=" + request.session();
    }

    private static JsonObject nameContent(int id, String name, String content, String show) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        bean.addProperty("name", name);
        bean.addProperty("content", content);
        bean.addProperty("show", show);
        return bean;
    }

    /** The user's agent as NameContent rows (id 2 dials show), empty without a recommender. */
    private JsonArray agentRows(User user) {
        JsonArray rows = new JsonArray();
        User agent = state.user(user.recommender);
        if (agent != null) {
            rows.add(nameContent(1, "推荐人", agent.realName.isEmpty() ? User.hide(agent.phone) : agent.realName, ""));
            rows.add(nameContent(2, "联系电话", User.hide(agent.phone), agent.phone));
        }
        return rows;
    }

    /** KefuActivity: onlineService, massage, agent, kefu (NameContent: id 1 dials content, 2 QQ), agent_title, kefu_title. */
    private Answer onlineService(Request request) {
        JsonObject service = service();
        JsonArray agent = agentRows(request.user());
        JsonArray kefu = new JsonArray();
        kefu.add(nameContent(1, "客服电话", state.seed.get("service_call").getAsString(), ""));
        kefu.add(nameContent(2, "客服QQ", service.get("qq").getAsString(), ""));
        JsonObject data = new JsonObject();
        data.addProperty("onlineService", servicePageUrl(request));
        data.add("massage", service.get("hours"));
        data.add("agent", agent);
        data.add("kefu", kefu);
        data.addProperty("agent_title", agent.size() == 0 ? "" : "我的推荐人");
        data.add("kefu_title", service.get("kefu_title"));
        return Answer.ok("获取成功", data);
    }

    /** ContactUsActivity: telephone, online_service_url, serviceLine (name, tel: the agent's, "" without). */
    private Answer servicePhones(Request request) {
        User agent = state.user(request.user().recommender);
        JsonObject line = new JsonObject();
        line.addProperty("name", agent == null ? "" : agent.realName.isEmpty() ? User.hide(agent.phone) : agent.realName);
        line.addProperty("tel", agent == null ? "" : agent.phone);
        JsonObject data = new JsonObject();
        data.add("telephone", state.seed.get("service_call"));
        data.addProperty("online_service_url", servicePageUrl(request));
        data.add("serviceLine", line);
        return Answer.ok("获取成功", data);
    }

    /** ContactUsActivity: its rows (PersonalViewinfo; skip 1 with url feedback, AccountManagerClick, ...). */
    private Answer contactRows(Request request) {
        return Answer.ok("获取成功", service().get("contact_rows"));
    }

    /** ContactUsActivity: the agent's rows; 400 when the user has none. */
    private Answer agent(Request request) {
        JsonArray rows = agentRows(request.user());
        return rows.size() == 0 ? Answer.fail(400, "暂无代理商") : Answer.ok("获取成功", rows);
    }

    /** FeedBackActivity: content. */
    private Answer feedback(Request request) {
        String content = request.param("content").trim();
        if (content.isEmpty()) {
            return Answer.fail(400, "意见不能为空");
        }
        if (content.length() > FEEDBACK_LENGTH) {
            return Answer.fail(400, "意见不能超过" + FEEDBACK_LENGTH + "字");
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        feedback.computeIfAbsent(request.user().id, k -> new ArrayList<>()).add(new String[]{time, content});
        return Answer.ok("提交成功，感谢您的反馈", new JsonObject());
    }

    /** OfficialAccountActivity: bg_img, name, wachat_img. */
    private Answer officialAccount(Request request) {
        return Answer.ok("获取成功", service().get("wechat_public"));
    }

    /** MarketSkillActivity: type, page from 0: is_next, list (id, title, img). */
    private Answer articles(Request request) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : state.seedArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            if (article.get("type").getAsString().equals(request.param("type"))) {
                article.remove("content");
                rows.add(article);
            }
        }
        int from = Math.max(request.intParam("page", 0), 0) * ARTICLE_PAGE;
        JsonArray list = new JsonArray();
        for (int i = from; i < rows.size() && list.size() < ARTICLE_PAGE; i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_next", from + ARTICLE_PAGE < rows.size() ? 1 : 0);
        data.add("list", list);
        return Answer.ok("获取成功", data);
    }

    /** ArticleWebViewActivity: id; data.content is the article's HTML. */
    private Answer article(Request request) {
        for (JsonElement element : state.seedArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            if (article.get("id").getAsString().equals(request.param("id"))) {
                JsonObject data = new JsonObject();
                data.add("content", article.get("content"));
                return Answer.ok("获取成功", data);
            }
        }
        return Answer.fail(400, "文章不存在");
    }

    /** PersonalAdapter: status 1 on, 2 off (the person record's u_voice_switch). */
    private Answer voiceSwitch(Request request) {
        int status = request.intParam("status", 0);
        if (status != 1 && status != 2) {
            return Answer.fail(400, "参数错误");
        }
        request.user().voiceSwitch = status;
        return Answer.ok(status == 1 ? "已开启语音播报" : "已关闭语音播报", new JsonObject());
    }

    /** The online service: the service phone and hours, and the user's feedback. */
    private String servicePage(Request request) {
        User user = request.user();
        StringBuilder body = new StringBuilder(Html.row("客服电话", state.seed.get("service_call").getAsString())
                + Html.row("服务时间", service().get("hours").getAsString()));
        if (user != null) {
            body.append("<h4>我的反馈</h4>");
            for (String[] item : feedback.getOrDefault(user.id, new ArrayList<>())) {
                body.append(Html.row(item[0], item[1]));
            }
        }
        return Html.page("在线客服", body.toString());
    }

    /** A document of the seed's docs (title, html), by id. */
    private String docPage(Request request) {
        JsonObject docs = state.seedObject("docs");
        JsonObject doc = docs.getAsJsonObject(request.param("id"));
        return doc == null ? Html.page("文档", "<p>文档不存在</p>")
                : Html.page(doc.get("title").getAsString(), doc.get("html").getAsString());
    }
}
