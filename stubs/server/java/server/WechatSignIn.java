/*
 * Stand-in for the WeChat sign-in service (https://api.weixin.qq.com/sns/...), which is not
 * rebuilt: the same paths on this server, sns/oauth2/access_token and sns/userinfo, so that a
 * setting pointing https://api.weixin.qq.com/ at this server's base lets the login screens run.
 * The code the WeChat app would hand over names the WeChat user here: the same code gives the
 * same openid and unionid. Answers are WeChat's plain JSON, not the envelope.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class WechatSignIn implements AppServer.Area {

    /** Access tokens handed out: the code they were made from. */
    private final Map<String, String> tokens = new HashMap<>();

    @Override
    public void register(Routes routes, State state) {
        routes.addPage("sns/oauth2/access_token", Routes.JSON, this::accessToken);
        routes.addPage("sns/userinfo", Routes.JSON, this::userInfo);
    }

    private static String error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errcode", code);
        error.addProperty("errmsg", message);
        return error.toString();
    }

    private static String openid(String code) {
        return "o" + State.md5Lower("openid" + code).substring(0, 27);
    }

    private static String unionid(String code) {
        return "u" + State.md5Lower("unionid" + code).substring(0, 27);
    }

    /** appid, secret, code, grant_type=authorization_code: access_token, openid, unionid. */
    private String accessToken(Request request) {
        String code = request.param("code");
        // The secret is never checked and the same code can be exchanged again, unlike WeChat,
        // which rejects a wrong secret and a code already used.
        if (request.param("appid").isEmpty() || code.isEmpty() || !request.param("grant_type").equals("authorization_code")) {
            return error(40029, "invalid code");
        }
        String token = State.md5Lower("token" + code + System.nanoTime());
        tokens.put(token, code);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", 7200);
        answer.addProperty("refresh_token", State.md5Lower("refresh" + token));
        answer.addProperty("openid", openid(code));
        answer.addProperty("scope", "snsapi_userinfo");
        answer.addProperty("unionid", unionid(code));
        return answer.toString();
    }

    /** access_token, openid: nickname, headimgurl. */
    private String userInfo(Request request) {
        String code = tokens.get(request.param("access_token"));
        // Tokens never expire in this stub even though expires_in gives 7200 seconds, unlike
        // WeChat, where the access token lapses after that time.
        if (code == null || !openid(code).equals(request.param("openid"))) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("openid", openid(code));
        answer.addProperty("nickname", "微信用户" + unionid(code).substring(1, 5));
        answer.addProperty("sex", 0);
        answer.addProperty("headimgurl", "");
        answer.addProperty("unionid", unionid(code));
        return answer.toString();
    }
}
