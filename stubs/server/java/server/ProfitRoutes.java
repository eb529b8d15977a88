/*
 * Part of the stand-in for the app's server (see AppServer): earnings and withdrawals. A user earns
 * the seed's invite reward for each invited friend who has passed real-name verification; a
 * withdrawal takes the whole balance to the settlement card and is kept. Page: page/withdrawals.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfitRoutes implements AppServer.Area {

    /** Rows of a page of the earnings log (ReturnDepositInfoActivity loads more after 12). */
    static final int LOG_PAGE = 12;
    /** Earnings log channels: 1 income, 2 withdrawals. */
    static final String INCOME = "1", WITHDRAWALS = "2";

    private State state;
    /** Withdrawals by user id. */
    private final Map<Integer, List<Withdrawal>> withdrawals = new HashMap<>();

    /** One withdrawal, in cents, to the settlement card as it then was. */
    static final class Withdrawal {
        final long cents;
        final String card;
        final Date time = new Date();

        Withdrawal(long cents, String card) {
            this.cents = cents;
            this.card = card;
        }
    }

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("userProfitPageUrl", Routes.USER, this::profitPage);
        routes.add("profitDrawUrl", Routes.USER, this::withdraw);
        routes.add("userProfitLogUrl", Routes.USER, this::profitLog);
        routes.add("profitShareMoneyLayoutUrl", Routes.OPEN, this::shareLayout);
        routes.addPage("page/withdrawals", Routes.HTML, this::withdrawalsPage);
    }

    static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private long rewardCents() {
        return new BigDecimal(state.seedObject("profit").get("invite_reward").getAsString()).movePointRight(2).longValue();
    }

    private List<Withdrawal> withdrawalsOf(User user) {
        return withdrawals.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    /** The earnings: the invite reward for each verified invitee, less the withdrawals. */
    long balance(User user) {
        long cents = ShareRoutes.verifiedCount(ShareRoutes.invitees(state, user)) * rewardCents();
        for (Withdrawal withdrawal : withdrawalsOf(user)) {
            cents -= withdrawal.cents;
        }
        return cents;
    }

    private static JsonObject row(String name, String text, int skip, String url) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("text", text);
        row.addProperty("logo", "");
        row.addProperty("skip", skip);
        row.addProperty("url", url);
        return row;
    }

    /**
     * ShareMoneyActivity: list (PersonalViewinfo rows: the settlement card, skip 3 changes it; the
     * withdrawals page, skip 2), balance, draw_money_limit, draw_money_credit_card_limit, tixian,
     * huankuan ("" hides repaying a credit card), notices, agreement (title, type), url.
     */
    private Answer profitPage(Request request) {
        User user = request.user();
        JsonObject profit = state.seedObject("profit");
        User.Card card = user.savingsCard;
        JsonArray rows = new JsonArray();
        rows.add(row("结算卡", card == null ? "未绑定" : card.bank.get("name").getAsString() + " 尾号" + card.end(), 3, ""));
        rows.add(row("提现记录", "共" + withdrawalsOf(user).size() + "笔", 2,
                request.base() + "page/withdrawals?plum_session_api=" + request.session()));
        JsonObject data = new JsonObject();
        data.add("list", rows);
        data.addProperty("balance", yuan(balance(user)));
        data.add("draw_money_limit", profit.get("draw_money_limit"));
        data.add("draw_money_credit_card_limit", profit.get("draw_money_credit_card_limit"));
        data.addProperty("tixian", "提现");
        data.addProperty("huankuan", "");
        data.add("notices", profit.get("notices"));
        data.add("agreement", profit.get("agreement"));
        data.addProperty("url", "");
        return Answer.ok("获取成功", data);
    }

    /** ShareMoneyActivity: withdraws the whole balance to the settlement card; less than the limit is refused. */
    private Answer withdraw(Request request) {
        User user = request.user();
        long balance = balance(user);
        int limit = state.seedObject("profit").get("draw_money_limit").getAsInt();
        if (user.savingsCard == null) {
            return Answer.fail(400, "请先完成实名认证并绑定结算卡");
        }
        if (balance <= 0) {
            return Answer.fail(400, "余额不足");
        }
        if (balance < limit * 100L) {
            return Answer.fail(400, "提现金额不能小于" + limit + "元");
        }
        User.Card card = user.savingsCard;
        withdrawalsOf(user).add(new Withdrawal(balance, card.bank.get("name").getAsString() + " 尾号" + card.end()));
        return Answer.ok("提现" + yuan(balance) + "元已提交，预计1个工作日内到账", new JsonObject());
    }

    private static JsonObject logRow(String amount, String way, String type, Date time) {
        JsonObject row = new JsonObject();
        row.addProperty("amount", amount);
        row.addProperty("way", way);
        row.addProperty("type", type);
        row.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(time));
        row.addProperty("time", new SimpleDateFormat("HH:mm:ss").format(time));
        return row;
    }

    /** ReturnDepositInfoActivity: type 1, channel 1 income / 2 withdrawals, page from 0: totalMoney, list. */
    private Answer profitLog(Request request) {
        User user = request.user();
        String channel = request.param("channel");
        List<JsonObject> rows = new ArrayList<>();
        long total = 0;
        if (channel.equals(INCOME)) {
            for (User invitee : ShareRoutes.invitees(state, user)) {
                if (invitee.verified()) {
                    total += rewardCents();
                    rows.add(logRow("+" + yuan(rewardCents()), "邀请奖励", "好友" + User.hide(invitee.phone) + "实名认证",
                            parseTime(invitee.createTime)));
                }
            }
        } else if (channel.equals(WITHDRAWALS)) {
            for (Withdrawal withdrawal : withdrawalsOf(user)) {
                total += withdrawal.cents;
                rows.add(logRow("-" + yuan(withdrawal.cents), "提现", "到账 " + withdrawal.card, withdrawal.time));
            }
        } else {
            return Answer.fail(400, "参数错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalMoney", yuan(total));
        JsonArray list = new JsonArray();
        int page = Math.max(request.intParam("page", 0), 0);
        for (int i = page * LOG_PAGE; i < rows.size() && list.size() < LOG_PAGE; i++) {
            list.add(rows.get(i));
        }
        data.add("list", list);
        return Answer.ok("获取成功", data);
    }

    private static Date parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /** ShareAppActivity: img, banner (ServiceItemBean, routed by skip), share.title, share.details. */
    private Answer shareLayout(Request request) {
        JsonObject layout = state.seedObject("profit").getAsJsonObject("layout");
        layout.addProperty("img", Served.picture(state, request, "share_money"));
        JsonArray banner = layout.getAsJsonArray("banner");
        for (int i = 0; i < banner.size(); i++) {
            banner.get(i).getAsJsonObject().addProperty("image", Served.picture(state, request, "share_money_banner" + i));
        }
        layout.getAsJsonObject("share").add("details", state.seedObject("share").get("types"));
        return Answer.ok("获取成功", layout);
    }

    /** The withdrawals, from the "提现记录" row of ShareMoneyActivity. */
    private String withdrawalsPage(Request request) {
        User user = request.user();
        if (user == null) {
            return Html.page("提现记录", "<p>登录已失效，请重新登录</p>");
        }
        StringBuilder body = new StringBuilder(Html.row("可提现余额", yuan(balance(user)) + "元"));
        for (Withdrawal withdrawal : withdrawalsOf(user)) {
            body.append(Html.row(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(withdrawal.time),
                    yuan(withdrawal.cents) + "元 到账 " + withdrawal.card));
        }
        if (withdrawalsOf(user).isEmpty()) {
            body.append("<p>暂无提现记录</p>");
        }
        return Html.page("提现记录", body.toString());
    }
}
