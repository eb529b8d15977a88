/*
 * Checks WeChat sign-in from LoginPersonActivity against an AppServer started for the test.
 * loginWithWechat opens the login screen's more-options dialog and presses the WeChat entry. It
 * then plays the WeChat app's answer through wechatAnswers, which sends a SendAuth response over
 * the SDK's channel and builds the WXEntryActivity that the send started. The server's reply to
 * the code decides the next screen. A WeChat no account holds leads to BindAccountActivity. A
 * bound account without a password leads to ChangePwdActivity.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quateza.AppRun;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;
import com.quateza.dsmobleps.wxapi.WXEntryActivity;
import com.quateza.utils.SpUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    private static final String PHONE = "13800138000";

    /**
     * The application context the activities share, also used to read the stored session.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.server();
        AppRun.signIn(server, PHONE, "secret123");
        SpUtils.putString(context, "againlogin", "3");
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivityTest.main(); // 首页从服务器取得微信登录入口的开关
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the WeChat app does after the user agrees: hands the sign-in code to WXEntryActivity (the screen's own started list records it). */
    static void wechatAnswers(Activity screen, String code) {
        // Builds a successful SendAuth.Resp carrying the code, packs it into a Bundle, and sends
        // it with the message token to this app's own package, as the WeChat app would.
        Application context = screen.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        // This is the intent that MMessageActV2.send started. The token extra is set on it
        // explicitly before WXEntryActivity is built from it.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // WXEntryActivity finishing during setup shows it handled the response.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    /** Signs in with WeChat from the login screen's "more" dialog, the WeChat app answering with its code. */
    private ActivityController<LoginPersonActivity> loginWithWechat(String code) {
        ActivityController<LoginPersonActivity> controller = Robolectric.buildActivity(LoginPersonActivity.class).setup();
        controller.get().findViewById(R.id.tv_moreLogin).performClick();
        View wechat = ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechatLogin);
        // The WeChat entry is visible only when the switch fetched by the home page in startServer
        // allows it.
        assertEquals(View.VISIBLE, wechat.getVisibility());
        wechat.performClick();
        // The screen is paused while the WeChat app answers and resumed afterwards, the order a
        // real switch to WeChat and back would give it.
        controller.pause();
        wechatAnswers(controller.get(), code);
        controller.resume();
        return controller;
    }

    /**
     * A WeChat that no account holds is bound to the phone with the code the server sent; the
     * account then carries the WeChat nickname.
     */
    @Test
    public void bindsANewWechatToThePhone() throws Exception {
        LoginPersonActivity login = loginWithWechat("wx-code-1").get();
        // The binding screen is started for a result only after the server answers the code, hence
        // the wait.
        AppRun.await("binding screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent bind = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BindAccountActivity.class.getName(), bind.getComponent().getClassName());

        BindAccountActivity activity = Robolectric.buildActivity(BindAccountActivity.class, bind).setup().get();
        // The phone field may show spaces, so they are removed before comparing.
        assertEquals(PHONE, ((EditText) activity.findViewById(R.id.et_account)).getText().toString().replace(" ", ""));
        activity.findViewById(R.id.tv_getCode).performClick();
        AppRun.await("code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_code)).setText(server.state().smsCode(PHONE));
        // The code typed on the line above is the one the server's state recorded for this phone.
        activity.findViewById(R.id.btn_change).performClick();
        AppRun.await("binding", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        User user = server.state().user(PHONE);
        // The stored session now maps to this phone's User on the server, so binding also signed
        // the app in.
        assertEquals(user, server.state().sessions.get(SpUtils.getString(context, "session")));

        // Delivers the bind result back to the login screen, which then finishes.
        shadowOf(login).receiveResult(bind, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        // The nickname arrives after the finish, so it is awaited.
        AppRun.await("nickname", () -> !user.wechatNick.isEmpty());
        assertTrue(!user.unionid.isEmpty());
    }

    /** A WeChat bound already logs straight in; an account made by binding has no password and is asked for one. */
    @Test
    public void aBoundWechatLogsInAndIsAskedForAPassword() throws Exception {
        User user = server.state().user(PHONE);
        // Clearing the password gives the account that, per the test's description, is asked for
        // one after login.
        user.password = null;
        // The unionid is set to "u" plus the first 27 characters of md5Lower("unionid" +
        // "wx-code-2"), 28 characters in all. This lets the code wx-code-2 find this account
        // already bound.
        user.unionid = "u" + server.state().md5Lower("unionidwx-code-2").substring(0, 27);
        LoginPersonActivity login = loginWithWechat("wx-code-2").get();
        AppRun.await("password screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals(ChangePwdActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(user, server.state().sessions.get(SpUtils.getString(context, "session")));
        assertEquals("1", MyApplication.personDBManager.queryPerson().getHas_password());
    }
}
