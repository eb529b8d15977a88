/*
 * Part of the stand-in for the app's server (see AppServer): the account — register, SMS codes,
 * log in by password or code, reset / change / set the password, change the login phone, log out,
 * WeChat login, binding and nickname, and image uploads (avatar, ID photos, licences ...).
 * Each send-code route checks the token its caller makes with its own salt (the salts below are
 * the callers'), and hands out the timestamp and signature that the next step sends back.
 */
package server;

import com.google.gson.JsonObject;

public class AccountRoutes implements AppServer.Area {

    static final String PHONE = "1[3-9]\\d{9}";

    private State state;

    @Override
    public void register(Routes routes, State state) {
        this.state = state;
        routes.add("beforeLoginUrl", Routes.OPEN, this::beforeLogin);
        routes.add("sendCodeUrl", Routes.OPEN, this::sendCode);
        routes.add("registerUrl", Routes.OPEN, this::register);
        routes.add("loginUrl", Routes.OPEN | Routes.UNSIGNED, this::login);
        routes.add("loginSendCodeUrl", Routes.OPEN | Routes.UNSIGNED, this::loginSendCode);
        routes.add("loginCodeUrl", Routes.OPEN | Routes.UNSIGNED, this::loginCode);
        routes.add("loginPasswordUrl", Routes.USER | Routes.UNSIGNED, this::checkPassword);
        routes.add("forgetPasswordUrl", Routes.OPEN, this::forgetPassword);
        routes.add("userChangePasswordUrl", Routes.USER, this::changePassword);
        routes.add("userPerfectPasswordUrl", Routes.USER, this::setPassword);
        routes.add("memberChangeAccountSendCodeUrl", Routes.USER, this::changeAccountSendCode);
        routes.add("memberDoChangeAccountUrl", Routes.USER, this::changeAccount);
        routes.add("userLoginOutUrl", Routes.USER, this::logout);
        routes.add("wchatGetAccountUrl", Routes.OPEN | Routes.UNSIGNED, this::wechatAccount);
        routes.add("wchatLoginUrl", Routes.OPEN | Routes.UNSIGNED, this::wechatLogin);
        routes.add("wchatAccountIsBindUrl", Routes.OPEN, this::phoneWechatBound);
        routes.add("wchatSendCodeUrl", Routes.OPEN, this::wechatSendCode);
        routes.add("wchatBindUrl", Routes.OPEN, this::wechatBind);
        routes.add("wchatUnbindUrl", Routes.USER, this::wechatUnbind);
        routes.add("userWchatGetNickUrl", Routes.USER, this::wechatNick);
        routes.add("userWchatSetNickUrl", Routes.USER | Routes.UNSIGNED, this::setWechatNick);
        routes.add("synchronizeWechatUrl", Routes.USER, this::syncWechat);
        routes.add("imgUploadNewUrl", Routes.USER, this::upload);
        routes.add("imgUploadUrl", Routes.USER, this::upload);
    }

    /** A new session for the user, answered with the person record (login, register, binding). */
    private Answer loggedIn(User user, String em) {
        return Answer.ok(em, user.toPerson(state.login(user), state));
    }

    private static boolean goodPassword(String password) {
        return password.length() >= 6 && password.length() <= 30;
    }

    /** RegisterActivity: is_register_display, share.title, share.text. */
    private Answer beforeLogin(Request request) {
        return Answer.ok("获取成功", state.seedObject("register"));
    }

    /** RegisterActivity (type 1, salt "") and ResetpwdActivity (type 2, salt "YOUR_TOKEN_SALT"). */
    private Answer sendCode(Request request) {
        String phone = request.param("phone");
        String type = request.param("type");
        if (!phone.matches(PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        if (type.equals("1")) {
            return state.user(phone) != null ? Answer.fail(400, "该手机号已注册")
                    : state.sendCode(phone, request.param("token"), "");
        }
        if (type.equals("2")) {
            return state.user(phone) == null ? Answer.fail(400, "该手机号未注册")
                    : state.sendCode(phone, request.param("token"), "YOUR_TOKEN_SALT");
        }
        return Answer.fail(400, "参数错误");
    }

    /** RegisterActivity: phone, code, password, recommendNum (a user's phone, or none), timestamp, signature. */
    private Answer register(Request request) {
        String phone = request.param("phone");
        String password = request.param("password");
        String recommender = request.param("recommendNum");
        if (state.user(phone) != null) {
            return Answer.fail(400, "该手机号已注册");
        }
        if (!goodPassword(password)) {
            return Answer.fail(400, "请输入6至30位密码");
        }
        if (!recommender.isEmpty() && state.user(recommender) == null) {
            return Answer.fail(400, "推荐人不存在");
        }
        if (!state.useCode(request, phone)) {
            return Answer.fail(400, "验证码错误");
        }
        User user = state.newUser(phone);
        user.password = password;
        user.recommender = recommender;
        return loggedIn(user, "注册成功");
    }

    /** LoginActivity, LoginPersonActivity: phone, password. */
    private Answer login(Request request) {
        User user = state.user(request.param("phone"));
        if (user == null || user.password == null || !user.password.equals(request.param("password"))) {
            return Answer.fail(400, "账号或密码错误");
        }
        return loggedIn(user, "登录成功");
    }

    /** LoginActivity, LoginPersonActivity: phone, token (salt ""). */
    private Answer loginSendCode(Request request) {
        String phone = request.param("phone");
        if (state.user(phone) == null) {
            return Answer.fail(400, "该手机号未注册");
        }
        return state.sendCode(phone, request.param("token"), "");
    }

    /** LoginActivity, LoginPersonActivity: phone, code, signature, timestamp. */
    private Answer loginCode(Request request) {
        User user = state.user(request.param("phone"));
        if (user == null) {
            return Answer.fail(400, "该手机号未注册");
        }
        if (!state.useCode(request, user.phone)) {
            return Answer.fail(400, "验证码错误");
        }
        return loggedIn(user, "登录成功");
    }

    /** AccountSecretActivity, LoginFingerActivity: psw, the password to check. */
    private Answer checkPassword(Request request) {
        User user = request.user();
        if (user.password == null || !user.password.equals(request.param("psw"))) {
            return Answer.fail(400, "密码错误");
        }
        return Answer.ok("验证成功", new JsonObject());
    }

    /** ResetpwdActivity: phone, code, password, timestamp, signature. */
    private Answer forgetPassword(Request request) {
        User user = state.user(request.param("phone"));
        String password = request.param("password");
        if (user == null) {
            return Answer.fail(400, "该手机号未注册");
        }
        if (!goodPassword(password)) {
            return Answer.fail(400, "请输入6至30位密码");
        }
        if (!state.useCode(request, user.phone)) {
            return Answer.fail(400, "验证码错误");
        }
        user.password = password;
        state.logout(user);
        return Answer.ok("密码重置成功", new JsonObject());
    }

    /** ChangePwdActivity: oldPassword, password; the app then asks to log in again. */
    private Answer changePassword(Request request) {
        User user = request.user();
        String password = request.param("password");
        if (user.password == null || !user.password.equals(request.param("oldPassword"))) {
            return Answer.fail(400, "原密码错误");
        }
        if (!goodPassword(password)) {
            return Answer.fail(400, "请输入6至30位密码");
        }
        user.password = password;
        state.logout(user);
        return Answer.ok("密码修改成功", new JsonObject());
    }

    /** ChangePwdActivity (no password yet): newPassword, confirmPassword; answers the person record. */
    private Answer setPassword(Request request) {
        User user = request.user();
        String password = request.param("newPassword");
        if (user.password != null) {
            return Answer.fail(400, "已设置登录密码");
        }
        if (!password.equals(request.param("confirmPassword"))) {
            return Answer.fail(400, "输入密码不一致");
        }
        if (!goodPassword(password)) {
            return Answer.fail(400, "请输入6至30位密码");
        }
        user.password = password;
        return Answer.ok("密码设置成功", user.toPerson(request.session(), state));
    }

    /** ChangeAccountActivity: phone (the new one), password (the current one), token (salt ""). */
    private Answer changeAccountSendCode(Request request) {
        User user = request.user();
        String phone = request.param("phone");
        String password = request.param("password");
        if (user.password == null || !user.password.equals(password)) {
            return Answer.fail(400, "登录密码错误");
        }
        if (!phone.matches(PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        if (state.user(phone) != null) {
            return Answer.fail(400, "该手机号已注册");
        }
        return state.sendCode(phone, request.param("token"), "");
    }

    /** ChangeAccountActivity: signature, timestamp, phone (the new one), code. */
    private Answer changeAccount(Request request) {
        User user = request.user();
        String phone = request.param("phone");
        if (state.user(phone) != null) {
            return Answer.fail(400, "该手机号已注册");
        }
        if (!state.useCode(request, phone)) {
            return Answer.fail(400, "验证码错误");
        }
        state.users.remove(user.phone);
        user.phone = phone;
        state.users.put(phone, user);
        return Answer.ok("手机号修改成功", new JsonObject());
    }

    /** MainUtils.logout: ends this session. */
    private Answer logout(Request request) {
        state.sessions.remove(request.session());
        return Answer.ok("退出成功", new JsonObject());
    }

    private User byUnionid(String unionid) {
        if (unionid.isEmpty()) {
            return null;
        }
        for (User user : state.users.values()) {
            if (user.unionid.equals(unionid)) {
                return user;
            }
        }
        return null;
    }

    /** Login screens, Fragment_Mine: unionid, openid; 200 with account and status when bound, 400 when not. */
    private Answer wechatAccount(Request request) {
        User user = byUnionid(request.param("unionid"));
        if (user == null) {
            return Answer.fail(400, "该微信未绑定账号");
        }
        JsonObject data = new JsonObject();
        data.addProperty("account", user.phone);
        data.addProperty("status", 1);
        return Answer.ok("获取成功", data);
    }

    /** Login screens: unionid, openid; 301 sends the app to bind a phone. */
    private Answer wechatLogin(Request request) {
        User user = byUnionid(request.param("unionid"));
        if (user == null) {
            return Answer.fail(301, "请绑定手机号");
        }
        return loggedIn(user, "登录成功");
    }

    /** BindAccountActivity: phone; 301 when that account is bound to a WeChat already (the app asks first). */
    private Answer phoneWechatBound(Request request) {
        String phone = request.param("phone");
        if (!phone.matches(PHONE)) {
            return Answer.fail(400, "手机号格式不正确");
        }
        User user = state.user(phone);
        if (user != null && !user.unionid.isEmpty()) {
            return Answer.fail(301, "该手机号已绑定其他微信，继续将解除原绑定");
        }
        return Answer.ok("可以绑定", new JsonObject());
    }

    /** BindAccountActivity: unionid, openid, phone, token (salt "jiujiuapi"). */
    private Answer wechatSendCode(Request request) {
        String phone = request.param("phone");
        if (request.param("unionid").isEmpty() || !phone.matches(PHONE)) {
            return Answer.fail(400, "参数错误");
        }
        return state.sendCode(phone, request.param("token"), "jiujiuapi");
    }

    /** BindAccountActivity: signature, unionid, openid, timestamp, phone, code; a new phone gets an account without password. */
    private Answer wechatBind(Request request) {
        String phone = request.param("phone");
        String unionid = request.param("unionid");
        if (unionid.isEmpty()) {
            return Answer.fail(400, "参数错误");
        }
        if (!state.useCode(request, phone)) {
            return Answer.fail(400, "验证码错误");
        }
        User before = byUnionid(unionid);
        if (before != null) {
            before.unionid = "";
            before.openid = "";
        }
        User user = state.user(phone);
        if (user == null) {
            user = state.newUser(phone);
        }
        user.unionid = unionid;
        user.openid = request.param("openid");
        return loggedIn(user, "绑定成功");
    }

    /** WechatAccountActivity. */
    private Answer wechatUnbind(Request request) {
        User user = request.user();
        if (user.unionid.isEmpty()) {
            return Answer.fail(400, "未绑定微信");
        }
        user.unionid = "";
        user.openid = "";
        return Answer.ok("解绑成功", new JsonObject());
    }

    /** WechatAccountActivity: nick, img, phone, syncStatus (1 may sync), syncMsg, yindao, wechat_code. */
    private Answer wechatNick(Request request) {
        User user = request.user();
        JsonObject wechat = state.seedObject("wechat");
        boolean canSync = !user.unionid.isEmpty() && !user.wechatNick.isEmpty();
        JsonObject data = new JsonObject();
        data.addProperty("nick", user.wechatNick);
        data.addProperty("img", user.wechatImg);
        data.addProperty("phone", User.hide(user.phone));
        data.addProperty("syncStatus", canSync ? 1 : 2);
        data.addProperty("syncMsg", canSync ? "" : "请先绑定微信");
        data.add("yindao", wechat.get("yindao"));
        data.add("wechat_code", wechat.get("wechat_code"));
        return Answer.ok("获取成功", data);
    }

    /** Login screens, Fragment_Mine: nick, img of the WeChat user. */
    private Answer setWechatNick(Request request) {
        User user = request.user();
        user.wechatNick = request.param("nick");
        user.wechatImg = request.param("img");
        return Answer.ok("保存成功", new JsonObject());
    }

    /** WechatAccountActivity: takes the WeChat nickname as the user's; nick, headUrl. */
    private Answer syncWechat(Request request) {
        User user = request.user();
        if (user.unionid.isEmpty() || user.wechatNick.isEmpty()) {
            return Answer.fail(400, "请先绑定微信");
        }
        user.nick = user.wechatNick;
        JsonObject data = new JsonObject();
        data.addProperty("nick", user.nick);
        data.addProperty("headUrl", user.wechatImg);
        return Answer.ok("同步成功", data);
    }

    /**
     * Multipart image, type (1 avatar, 2 ID front, 3 ID back, 4 bank card, 5 face, 6 licence ...):
     * data.url is the stored path. What the app recognised on the picture itself (name, idcard;
     * reg_num, name, address of a licence) comes back as it was sent, "" when not sent.
     */
    private Answer upload(Request request) {
        byte[] image = request.file("image");
        if (image == null || image.length == 0) {
            return Answer.fail(400, "请选择图片");
        }
        int type = request.intParam("type", 0);
        String path = state.store(String.valueOf(type), image, request.fileName("image"));
        User user = request.user();
        switch (type) {
            case 1:
                user.avatar = path;
                break;
            case 2:
                user.cardFrontal = path;
                break;
            case 3:
                user.cardOpposite = path;
                break;
            case 4:
                user.bankImg = path;
                break;
            case 5:
                user.handImg = path;
                break;
            case 10:
                // SignatureActivity: the card holder's signature of one of this user's orders
                Order order = state.orders.get(request.param("orderNo"));
                if (order != null && order.user == user) {
                    order.signature = request.base() + path;
                }
                break;
            default:
                break;
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", path);
        for (String key : new String[]{"name", "idcard", "reg_num", "address"}) {
            data.addProperty(key, request.param(key));
        }
        return Answer.ok("上传成功", data);
    }
}
