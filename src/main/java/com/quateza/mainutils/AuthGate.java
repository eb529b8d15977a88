/*
 * Guards a follow-up action behind login and account-status checks, running it only when every
 * check passes and otherwise sending the user to a login, verification or membership screen or
 * popup. checkAccess reloads the static session token, then hands its status routing to
 * ensureLoggedIn as a callback, which runs it synchronously only if no login screen had to be
 * opened. The routing methods read the transform status and auth status from the stored person
 * record and either run the action or divert. Every screen is started through
 * startActivityForResult on the context, so callers must pass an Activity.
 */
package com.quateza.mainutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.ui.DepositCommonActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.ToVipActivcity;
import com.quateza.utils.SpUtils;
import com.quateza.views.CustomPopWindow;

/**
 * 登录与实名状态校验，满足条件后执行后续操作。
 */
public class AuthGate {

    /**
     * Shared by every call; checkAccess reloads it from stored preferences before each check, and
     * the popup's real-name button relies on the value left by the last checkAccess.
     */
    private static String sessionToken = "";
    /**
     * Request codes passed to startActivityForResult; all three login screens share REQUEST_LOGIN,
     * and REQUEST_TO_VIP tags the membership screen opened from the deposit popup.
     */
    public static final int REQUEST_LOGIN = 99;
    private static final int REQUEST_REAL_NAME = 100;
    public static final int REQUEST_DEPOSIT = 106;
    public static final int REQUEST_TO_VIP = 906;

    /**
     * 通用入口：先校验登录，再按 routeType 校验状态，满足后执行 next；
     * routeType: "1" 仅登录；"2" 实名（含登录+实名）；其它：登录+实名+充值
     */
    public static void checkAccess(String routeType, Context context, Runnable next) {
        PersonDBManager manager = MainUtils.getPersonDBManager(context);
        sessionToken = SpUtils.getStoredString(context, "session");
        // The lambda runs inside ensureLoggedIn only after the person record has been found, so
        // the queryPerson calls below can dereference it.
        ensureLoggedIn(context, () -> {
            int transform = manager.queryPerson().getTranseform_user_status();
            int auth = manager.queryPerson().getU_auth_status();

            // A null routeType would throw NullPointerException here, since a string switch calls
            // hashCode; any value other than "1" or "2" takes the strictest route.
            switch (routeType) {
                case "1":
                    next.run();
                    break;
                case "2":
                    routeStatusSimple(context, next, transform, auth);
                    break;
                default:
                    routeStatusWithSkips(context, next, transform, auth);
                    break;
            }
        });
    }

    private static void ensureLoggedIn(Context context, Runnable next) {
        PersonDBManager manager = MainUtils.getPersonDBManager(context);
        // When this branch or either re-login branch below opens a screen, next is dropped rather
        // than stored, so the original action does not resume from this method after the login
        // result.
        if (manager.queryPerson() == null || sessionToken.equals("")) {
            Intent intent = new Intent(context, LoginActivity.class);
            ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
            return;
        }

        String againLogin = SpUtils.getString(context, "againlogin");
        String account = manager.queryPerson().getU_account();
        // Flag "1" forces fingerprint login only if a fingerprint password is saved for this
        // account or its fingerprint flag is "true"; otherwise it falls through and next runs with
        // no new login. Keys are built by prefixing the account, e.g. account "abc" reads
        // "abcfingerprint".
        if (againLogin.equals("1")) {
            String fpPwd = SpUtils.getString(context, account + "fingerprint_pwd");
            String fpFlag = SpUtils.getString(context, account + "fingerprint");
            if (!fpPwd.equals("") || fpFlag.equals("true")) {
                Intent intent = new Intent(context, LoginFingerActivity.class);
                ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
                return;
            }
        } else if (againLogin.equals("3")) {
            Intent intent = new Intent(context, LoginPersonActivity.class);
            ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
            return;
        }
        next.run();
    }

    private static void routeStatusWithSkips(Context context, Runnable next, int transform, int auth) {
        // Example: status 4 or 8 shows the deposit popup, 3, 5 or 7 silently drop the action, and
        // 6 reaches the final branch and runs next.
        if (transform == 1) {
            showNoRealNameDialog(context);
        } else if (transform == 2) {
            Intent intent = new Intent(context, RealStatusActivity.class);
            // The auth status travels to the status screen as the "auth" extra.
            intent.putExtra("auth", auth);
            ((Activity) context).startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (transform == 3 || transform == 5 || transform == 7) {
            // 状态 3、5、7 时不执行后续操作
        } else if (transform == 4) {
            showDepositDialog(context);
        } else if (transform == 8) {
            showDepositDialog(context);
        } else {
            next.run();
        }
    }

    /**
     * Only statuses 1 and 2 block here; every other status, including 3 through 8, runs next.
     */
    private static void routeStatusSimple(Context context, Runnable next, int transform, int auth) {
        if (transform == 1) {
            showNoRealNameDialog(context);
        } else if (transform == 2) {
            Intent intent = new Intent(context, RealStatusActivity.class);
            intent.putExtra("auth", auth);
            ((Activity)context).startActivityForResult(intent, REQUEST_REAL_NAME);
        } else {
            next.run();
        }
    }

    /**
     * Same as routeStatusWithSkips except that statuses 3, 5 and 7 reach the final branch and run
     * next.
     */
    private static void routeStatusWithDeposit(Context context, Runnable next, int transform, int auth) {
        if (transform == 1) {
            showNoRealNameDialog(context);
        } else if (transform == 2) {
            Intent intent = new Intent(context, RealStatusActivity.class);
            intent.putExtra("auth", auth);
            ((Activity) context).startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (transform == 4) {
            showDepositDialog(context);
        } else if (transform == 8) {
            showDepositDialog(context);
        } else {
            next.run();
        }
    }

    /** 未实名提示弹窗 */
    private static void showNoRealNameDialog(Context context) {
        View popContentView = LayoutInflater.from(context).inflate(R.layout.pop_norealname, null);
        // The popup fills the screen over a 0.6 dark backdrop and is shown at once by
        // showAtLocation, before its buttons get listeners.
        CustomPopWindow richStatusPop = new CustomPopWindow.PopupWindowBuilder(context)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setView(popContentView)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(popContentView, Gravity.CENTER, 0, 0);
        RelativeLayout ll_finish = popContentView.findViewById(R.id.ll_finish);
        Button btn_realName = popContentView.findViewById(R.id.btn_realName);
        btn_realName.setOnClickListener(v-> {
            // Login is rechecked on tap; if a login screen opens instead, the popup stays up and
            // the real-name screen is not started.
            ensureLoggedIn(context, ()-> {
                Intent intent = new Intent(context, RealNameActivity_A.class);
                ((Activity) context).startActivityForResult(intent, REQUEST_REAL_NAME);
                if (richStatusPop != null) {
                    richStatusPop.dismiss();
                }
            });
        });
        ll_finish.setOnClickListener(v->{
            richStatusPop.dismiss();
        });
    }

    /** 押金 / 会员提示弹窗 */
    private static void showDepositDialog(Context context){
        View popContentView = LayoutInflater.from(context).inflate(R.layout.dialog_deposit,null);
        CustomPopWindow noEnoughMartPop = new CustomPopWindow.PopupWindowBuilder(context)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setView(popContentView)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(popContentView, Gravity.CENTER, 0, 0);
        TextView btn_huiyuan = popContentView.findViewById(R.id.btn_huiyuan);
        TextView tv_show = popContentView.findViewById(R.id.tv_show);
        RelativeLayout ll_finish = popContentView.findViewById(R.id.ll_finish);
        TextView tv_yajin = popContentView.findViewById(R.id.tv_yajin);
        String yaJinStr = SpUtils.getString(context,"yajinStr");
        tv_yajin.setText(yaJinStr);
        String [] vipStrings = SpUtils.getStringArray(context,"vipStr");
        StringBuilder sb = new StringBuilder();
        // Each entry is followed by a line break, so two entries show as two lines ending with a
        // trailing break.
        for(String temp1:vipStrings){
            sb.append(temp1).append("\n");
        }
        tv_show.setText(sb);

        PersonDBManager manager = MainUtils.getPersonDBManager(context);
        // The status is read once when the popup is built and captured by the listener, so a later
        // change does not alter which screen the button opens.
        int userStatus = manager.queryPerson().getTranseform_user_status();

        btn_huiyuan.setOnClickListener(v-> {
            // Status 8 starts the deposit screen with pay type 0 through plain startActivity, so
            // no result comes back; any other status, which is 4 when reached from the routing
            // methods, opens the membership screen for a REQUEST_TO_VIP result.
            if(userStatus == 8){
                // 状态 8：进入 DepositCommonActivity
                Intent intent = new Intent(context, DepositCommonActivity.class);
                intent.putExtra("depositPayType",0);
                context.startActivity(intent);
            }else {
                Intent intent = new Intent(context, ToVipActivcity.class);
                ((Activity)context).startActivityForResult(intent,REQUEST_TO_VIP);
            }
            // The popup is dismissed only after either screen has been started.
            if (noEnoughMartPop != null) {
                noEnoughMartPop.dismiss();
            }
        });
        ll_finish.setOnClickListener(v->{
            if (noEnoughMartPop != null) {
                noEnoughMartPop.dismiss();
            }
        });
    }
}
