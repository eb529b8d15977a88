/*
 * Gates user actions on login, re-login and account status, and opens the pages or popups that
 * resolve each blocking state. Each check method reads the stored person through PersonDBManager
 * and the session through SpUtils. It then redirects to a login page, to a re-login page chosen by
 * the stored "againlogin" mode, to the real-name popup, to the status page or to the deposit
 * popup, or it runs the caller's Runnable when nothing blocks. Fragment and Activity overloads
 * mirror each other, and pages are mostly started for a result so the host gets them back under
 * the REQUEST codes. The static session field is written by the check methods and read by
 * loadUserInfo to build its URL, so loadUserInfo sends whatever session the last check read. The
 * popups' buttons rerun checkLogin before they navigate, and they close only when that check lets
 * the action through.
 */
package com.quateza.mainutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.ui.DepositCommonActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.ShareFriendsActivity1;
import com.quateza.ui.ToVipActivcity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理 登录状态校验和认证状态校验
 */
public class AuthHelper {

    /**
     * Request code for login redirects; several methods pass the literal 99 instead, which is the
     * same value, so a host's onActivityResult sees one code for every login page.
     */
    public static final int REQUEST_LOGIN = 99;
    /**
     * Request code for the real-name page and the status page; checkLoginAndAuth2 and
     * checkLoginAndAuth(Activity) pass the literal 100, which equals this value.
     */
    public static final int REQUEST_AUTH_STATUS = 100;
    /**
     * Request code for the VIP and share pages when they are started for a result; the
     * startPayPage paths for values 3 and 5 and the deposit popup's status-8 path use
     * startActivity, so no result comes back for them.
     */
    public static final int REQUEST_PAY = 906;

    /**
     * Shared mutable state that starts empty. Each method that reads the session overwrites it
     * from preferences, and loadUserInfo appends it to its URL, so that request carries the
     * session from whichever check ran last.
     */
    public static String session = "";
    public static final int REQUEST_CODE_103 = 103;
    public static final int REQUEST_CODE_104 = 104;
    public static final int REQUEST_CODE_116 = 116;
    public static final int REQUEST_CODE_106 = 106;


    /**
     * 依次判断 登录 认证状态 和交易状态
     */
    public static void checkVerifyStatus(Fragment fragment, Runnable runnable) {
        // Person and session are reread on every call, so a change saved elsewhere takes effect at
        // the next check.
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(fragment.getContext());
        session = SpUtils.getSessionString(fragment.getContext(), "session");
        // Login gate: no stored person or an empty session opens LoginActivity and returns. The
        // runnable is not kept, so nothing runs on its own after the login result arrives under
        // REQUEST_LOGIN.
        if (personDBManager.queryPerson() == null || session.equals("")) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.startActivityForResult(intent, AuthHelper.REQUEST_LOGIN);
            return;
        }
        //判断登陆方式
        String autoLoginType = SpUtils.getString(fragment.getContext(), "againlogin");
        String account = personDBManager.queryPerson().getU_account();
        //手势密码
        if (autoLoginType.equals("1")) {
            // Keys are prefixed with the account, so the settings are per account; account "abc"
            // reads "abcfingerprint_pwd" and "abcfingerprint".
            String handsPassword = SpUtils.getString(fragment.getContext(), account + "fingerprint_pwd");
            String fingerprint = SpUtils.getString(fragment.getContext(), account + "fingerprint");

            // In mode "1" the page opens only if a password is stored or the flag is exactly
            // "true". Otherwise control falls through to the status checks as if no re-login were
            // needed.
            if (!handsPassword.equals("") || fingerprint.equals("true")) {
                Intent intent = new Intent(fragment.getContext(), LoginFingerActivity.class);
                // 99 equals REQUEST_LOGIN.
                fragment.startActivityForResult(intent, 99);
                return;
            }
            //密码登录
        } else if (autoLoginType.equals("3")) {
            Intent intent = new Intent(fragment.getContext(), LoginPersonActivity.class);
            fragment.startActivityForResult(intent, 99);
            return;
        }
        // queryPerson() is called again for each field; all three values come from the person that
        // loadUserInfo saved.
        int authStatus = personDBManager.queryPerson().getTranseform_user_status();
        int getPersonal_icon_limit = personDBManager.queryPerson().getPersonal_icon_limit();
        int authLimit = personDBManager.queryPerson().getU_auth_status();
        // Order matters. Status 1 shows the popup whatever the icon limit is, while statuses 2,
        // 3/5/7, 4 and 8 block only when the limit is 2. With limit 2, statuses 3, 5 and 7 end the
        // call with nothing shown. For example, status 4 with limit 1 matches no branch and runs
        // the runnable, while status 4 with limit 2 shows the deposit popup.
        if (authStatus == 1) {
            showNoRealNameDialog(fragment);
        } else if (authStatus == 2 && getPersonal_icon_limit == 2) {
            Intent intent = new Intent(fragment.getContext(), RealStatusActivity.class);
            // The status page receives the auth field as the int extra "auth".
            intent.putExtra("auth", authLimit);
            fragment.startActivityForResult(intent, REQUEST_AUTH_STATUS);
        } else if ((authStatus == 3 || authStatus == 5 || authStatus == 7) && getPersonal_icon_limit == 2) {

        } else if (authStatus == 4 && getPersonal_icon_limit == 2) {
            // Statuses 4 and 8 open the same popup; the popup tells them apart by rereading the
            // status when it is built.
            showDepositDialog(fragment);
        } else if (authStatus == 8 && getPersonal_icon_limit == 2) {
            showDepositDialog(fragment);
        } else {
            // Reached only when no branch above blocked; the runnable runs synchronously on the
            // calling thread.
            runnable.run();
        }

    }

    /**
     * The activity version of checkVerifyStatus: the same checks in the same order, with the pages
     * started from the activity.
     */
    public static void checkVerifyStatus(Activity activity, Runnable runnable) {
        // Uses the activity itself as the Context for the database, preferences and intents,
        // unlike checkLogin(Activity), which uses the application context.
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(activity);
        session = SpUtils.getSessionString(activity, "session");
        // Same login gate as the fragment version; the result returns to the activity's
        // onActivityResult under REQUEST_LOGIN.
        if (personDBManager.queryPerson() == null || session.equals("")) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, AuthHelper.REQUEST_LOGIN);
            return;
        }
        //判断登陆方式
        String autoLoginType = SpUtils.getString(activity, "againlogin");
        String account = personDBManager.queryPerson().getU_account();
        //手势密码
        if (autoLoginType.equals("1")) {
            String handsPassword = SpUtils.getString(activity, account + "fingerprint_pwd");
            String fingerprint = SpUtils.getString(activity, account + "fingerprint");

            // Same per-account rule: a stored password or a flag equal to "true" opens the finger
            // page; otherwise control falls through.
            if (!handsPassword.equals("") || fingerprint.equals("true")) {
                Intent intent = new Intent(activity, LoginFingerActivity.class);
                activity.startActivityForResult(intent, 99);
                return;
            }
            //密码登录
        } else if (autoLoginType.equals("3")) {
            Intent intent = new Intent(activity, LoginPersonActivity.class);
            activity.startActivityForResult(intent, 99);
            return;
        }
        int authStatus = personDBManager.queryPerson().getTranseform_user_status();
        int getPersonal_icon_limit = personDBManager.queryPerson().getPersonal_icon_limit();
        int authLimit = personDBManager.queryPerson().getU_auth_status();
        // Same order as the fragment version. Status 1 ignores the icon limit, the other blocking
        // statuses need limit 2, and 3/5/7 then end with nothing shown.
        if (authStatus == 1) {
            showNoRealNameDialog(activity);
        } else if (authStatus == 2 && getPersonal_icon_limit == 2) {
            Intent intent = new Intent(activity, RealStatusActivity.class);
            intent.putExtra("auth", authLimit);
            activity.startActivityForResult(intent, REQUEST_AUTH_STATUS);
        } else if ((authStatus == 3 || authStatus == 5 || authStatus == 7) && getPersonal_icon_limit == 2) {

        } else if ((authStatus == 4 || authStatus == 8) && getPersonal_icon_limit == 2) {
            // 4 and 8 are merged into one condition here, with the same outcome as the fragment
            // version's two branches.
            showDepositDialog(activity);
        } else {
            runnable.run();
        }
    }

    /**
     * 依次判断 登录 认证状态 和交易状态 2
     */
    public static void checkVerifyStatus2(Fragment fragment, Runnable runnable) {
        // The login and re-login gates match checkVerifyStatus; only the status part below
        // differs.
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(fragment.getContext());
        session = SpUtils.getSessionString(fragment.getContext(), "session");
        if (personDBManager.queryPerson() == null || session.equals("")) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.startActivityForResult(intent, AuthHelper.REQUEST_LOGIN);
            return;
        }
        //判断登陆方式
        String autoLoginType = SpUtils.getString(fragment.getContext(), "againlogin");
        String account = personDBManager.queryPerson().getU_account();
        //手势密码
        if (autoLoginType.equals("1")) {
            String handsPassword = SpUtils.getString(fragment.getContext(), account + "fingerprint_pwd");
            String fingerprint = SpUtils.getString(fragment.getContext(), account + "fingerprint");

            if (!handsPassword.equals("") || fingerprint.equals("true")) {
                Intent intent = new Intent(fragment.getContext(), LoginFingerActivity.class);
                fragment.startActivityForResult(intent, 99);
                return;
            }
            //密码登录
        } else if (autoLoginType.equals("3")) {
            Intent intent = new Intent(fragment.getContext(), LoginPersonActivity.class);
            fragment.startActivityForResult(intent, 99);
            return;
        }
        // The icon limit is not read here, so every status below blocks whatever the limit is. For
        // example, status 2 with limit 1 opens the status page here but runs the runnable in
        // checkVerifyStatus.
        int authStatus = personDBManager.queryPerson().getTranseform_user_status();
        int authLimit = personDBManager.queryPerson().getU_auth_status();
        // Statuses 3, 5 and 7 end the call with nothing shown and the runnable not run.
        if (authStatus == 1) {
            showNoRealNameDialog(fragment);
        } else if (authStatus == 2) {
            Intent intent = new Intent(fragment.getContext(), RealStatusActivity.class);
            intent.putExtra("auth", authLimit);
            fragment.startActivityForResult(intent, REQUEST_AUTH_STATUS);
        } else if (authStatus == 3 || authStatus == 5 || authStatus == 7) {

        } else if (authStatus == 4) {
            showDepositDialog(fragment);
        } else if (authStatus == 8) {
            showDepositDialog(fragment);
        } else {
            // Runs only for statuses outside 1 to 5, 7 and 8, for example 0 or 6.
            runnable.run();
        }

    }








    /**
     * Login and re-login gates as in checkVerifyStatus, but only statuses 1 and 2 can block; every
     * other status, including 3 to 8, runs the runnable.
     */
    public static void checkLoginAndStatus(Fragment fragment, Runnable runnable) {
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(fragment.getContext());
        session = SpUtils.getSessionString(fragment.getContext(), "session");
        if (personDBManager.queryPerson() == null || session.equals("")) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.startActivityForResult(intent, AuthHelper.REQUEST_LOGIN);
            return;
        }
        //判断登陆方式
        String autoLoginType = SpUtils.getString(fragment.getContext(), "againlogin");
        String account = personDBManager.queryPerson().getU_account();
        //手势密码
        if (autoLoginType.equals("1")) {
            String handsPassword = SpUtils.getString(fragment.getContext(), account + "fingerprint_pwd");
            String fingerprint = SpUtils.getString(fragment.getContext(), account + "fingerprint");

            if (!handsPassword.equals("") || fingerprint.equals("true")) {
                Intent intent = new Intent(fragment.getContext(), LoginFingerActivity.class);
                fragment.startActivityForResult(intent, 99);
                return;
            }
            //密码登录
        } else if (autoLoginType.equals("3")) {
            Intent intent = new Intent(fragment.getContext(), LoginPersonActivity.class);
            fragment.startActivityForResult(intent, 99);
            return;
        }
        int authStatus = personDBManager.queryPerson().getTranseform_user_status();
        int authLimit = personDBManager.queryPerson().getU_auth_status();
        int getPersonal_icon_limit = personDBManager.queryPerson().getPersonal_icon_limit();
        // Status 1 blocks whatever the icon limit is; status 2 blocks only with limit 2. For
        // example, status 2 with limit 1 falls to the else branch and runs the runnable.
        if (authStatus == 1) {
            showNoRealNameDialog(fragment);
        } else if (authStatus == 2 && getPersonal_icon_limit == 2) {
            Intent intent = new Intent(fragment.getContext(), RealStatusActivity.class);
            intent.putExtra("auth", authLimit);
            fragment.startActivityForResult(intent, REQUEST_AUTH_STATUS);
        } else {
            runnable.run();
        }

    }


    /**
     * Checks login only, with no session test and no status test. A stored person is enough to
     * pass the first gate, even when the session preference is empty.
     */
    public static void checkLogin(Fragment fragment, Runnable runnable) {
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(fragment.getContext());
        if (personDBManager.queryPerson() != null) {
            //判断登陆方式
            String autoLoginType = SpUtils.getString(fragment.getContext(), "againlogin");
            String account = personDBManager.queryPerson().getU_account();
            //手势密码
            if (autoLoginType.equals("1")) {
                String handsPassword = SpUtils.getString(fragment.getContext(), account + "fingerprint_pwd");
                String fingerprint = SpUtils.getString(fragment.getContext(), account + "fingerprint");

                if (!handsPassword.equals("") || fingerprint.equals("true")) {
                    Intent intent = new Intent(fragment.getContext(), LoginFingerActivity.class);
                    // Every redirect in this method uses REQUEST_LOGIN by name.
                    fragment.startActivityForResult(intent, REQUEST_LOGIN);
                    return;
                }
                //密码登录
            } else if (autoLoginType.equals("3")) {
                Intent intent = new Intent(fragment.getContext(), LoginPersonActivity.class);
                fragment.startActivityForResult(intent, REQUEST_LOGIN);
                return;
            }
            // Runs for a stored person whose mode is neither "1" nor "3", or whose mode is "1"
            // with no stored password and no "true" flag.
            runnable.run();
        } else {
            // No stored person: the plain login page opens.
            Intent intent = new Intent(fragment.getContext(), LoginActivity.class);
            fragment.startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * Database, preferences and intents use the application context, while startActivityForResult
     * still goes through the activity, so the result returns to that activity.
     */
    public static void checkLogin(Activity activity, Runnable runnable) {
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(activity.getApplicationContext());
        if (personDBManager.queryPerson() != null) {
            //判断登陆方式
            String autoLoginType = SpUtils.getString(activity.getApplicationContext(), "againlogin");
            String account = personDBManager.queryPerson().getU_account();
            //手势密码
            if (autoLoginType.equals("1")) {
                String handsPassword = SpUtils.getString(activity.getApplicationContext(), account + "fingerprint_pwd");
                String fingerprint = SpUtils.getString(activity.getApplicationContext(), account + "fingerprint");

                if (!handsPassword.equals("") || fingerprint.equals("true")) {
                    Intent intent = new Intent(activity.getApplicationContext(), LoginFingerActivity.class);
                    activity.startActivityForResult(intent, REQUEST_LOGIN);
                    return;
                }
                //密码登录
            } else if (autoLoginType.equals("3")) {
                Intent intent = new Intent(activity.getApplicationContext(), LoginPersonActivity.class);
                activity.startActivityForResult(intent, REQUEST_LOGIN);
                return;
            }
            runnable.run();
        } else {
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * Activity counterpart of checkVerifyStatus2: the same login and re-login gates, then status
     * checks that do not consider the icon limit.
     */
    public static void checkLoginAndAuth2(Activity activity, Runnable runnable) {
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(activity);
        session = SpUtils.getSessionString(activity, "session");
        if (personDBManager.queryPerson() == null || session.equals("")) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, AuthHelper.REQUEST_LOGIN);
            return;
        }
        //判断登陆方式
        String autoLoginType = SpUtils.getString(activity, "againlogin");
        String account = personDBManager.queryPerson().getU_account();
        //手势密码
        if (autoLoginType.equals("1")) {
            String handsPassword = SpUtils.getString(activity, account + "fingerprint_pwd");
            String fingerprint = SpUtils.getString(activity, account + "fingerprint");

            if (!handsPassword.equals("") || fingerprint.equals("true")) {
                Intent intent = new Intent(activity, LoginFingerActivity.class);
                activity.startActivityForResult(intent, 99);
                return;
            }
            //密码登录
        } else if (autoLoginType.equals("3")) {
            Intent intent = new Intent(activity, LoginPersonActivity.class);
            activity.startActivityForResult(intent, 99);
            return;
        }
        int authStatus = personDBManager.queryPerson().getTranseform_user_status();
        int authLimit = personDBManager.queryPerson().getU_auth_status();
        // Status 1 opens the popup and 2 the status page under 100; 3, 5 and 7 end with nothing
        // shown; 4 and 8 open the deposit popup. Any other status, for example 6, runs the
        // runnable.
        if (authStatus == 1) {
            showNoRealNameDialog(activity);
        } else if (authStatus == 2) {
            Intent intent = new Intent(activity, RealStatusActivity.class);
            intent.putExtra("auth", authLimit);
            activity.startActivityForResult(intent, 100);
        } else if (authStatus == 3 || authStatus == 5 || authStatus == 7) {


        } else if (authStatus == 4) {
            showDepositDialog(activity);
        } else if (authStatus == 8) {
            showDepositDialog(activity);
        } else {
            runnable.run();
        }

    }

    /**
     * 根据付费状态打开开通会员或分享页面
     */
    public static void startPayPage(Fragment fragment) {
        // Needs a stored person, because the result of queryPerson() is used directly. The pay
        // field must be a decimal integer string, or parseInt throws NumberFormatException.
        // Transform status 5 skips everything and opens nothing.
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(fragment.getContext());
        if (personDBManager.queryPerson().getTranseform_user_status() != 5) {
            int payStatus = Integer.parseInt(personDBManager.queryPerson().getIs_pay_money());
            // Mapping: 1 opens the VIP page for a result; 2 or 4 opens the share page for a
            // result; 3 or 5 opens the share page with no result. Any other value, for example 0
            // or 6, opens nothing.
            if (payStatus == 1) {
                Intent intent = new Intent(fragment.getContext(), ToVipActivcity.class);
                fragment.startActivityForResult(intent, REQUEST_PAY);
            } else if (payStatus == 2 || payStatus == 4) {
                Intent intent = new Intent(fragment.getContext(), ShareFriendsActivity1.class);
                fragment.startActivityForResult(intent, REQUEST_PAY);
            } else if (payStatus == 3 || payStatus == 5) {
                Intent intent = new Intent(fragment.getContext(), ShareFriendsActivity1.class);
                // startActivity is used here, so no REQUEST_PAY result returns for values 3 and 5.
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * 根据付费状态打开开通会员或分享页面
     */
    public static void startPayPage(Activity activity) {
        // Same rules and mapping as the fragment version, with the application context for the
        // database and the intents.
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(activity.getApplicationContext());
        if (personDBManager.queryPerson().getTranseform_user_status() != 5) {
            int payStatus = Integer.parseInt(personDBManager.queryPerson().getIs_pay_money());
            if (payStatus == 1) {
                Intent intent = new Intent(activity.getApplicationContext(), ToVipActivcity.class);
                activity.startActivityForResult(intent, REQUEST_PAY);
            } else if (payStatus == 2 || payStatus == 4) {
                Intent intent = new Intent(activity.getApplicationContext(), ShareFriendsActivity1.class);
                activity.startActivityForResult(intent, REQUEST_PAY);
            } else if (payStatus == 3 || payStatus == 5) {
                Intent intent = new Intent(activity.getApplicationContext(), ShareFriendsActivity1.class);
                activity.startActivity(intent);
            }
        }
    }


    /**
     * Inflates pop_norealname into a popup shown centred over a background dimmed to alpha 0.6;
     * popWindow is the value returned by showAtLocation.
     */
    public static void showNoRealNameDialog(Fragment fragment) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.pop_norealname, null);
        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(fragment.getContext())
                .size(-1, -1)
                .setView(view)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);
        RelativeLayout ll_finish = view.findViewById(R.id.ll_finish);
        Button button = view.findViewById(R.id.btn_realName);
        // The button reruns checkLogin, so a user whose mode requires the finger or password page
        // is sent there first. In that case the popup stays open, because it is dismissed only
        // inside the runnable.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin(fragment, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(fragment.getContext(), RealNameActivity_A.class);
                        // The real-name page's result arrives under REQUEST_AUTH_STATUS; the popup
                        // is dismissed after the page is started.
                        fragment.startActivityForResult(intent, REQUEST_AUTH_STATUS);
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                    }
                });


            }

        });
        // The close area only dismisses the popup; it does not navigate or call back.
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * Returns the shown popup so callers can dismiss it themselves; the callers inside this class
     * do not use the return value.
     */
    public static CustomPopWindow showNoRealNameDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_norealname, null);
        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .size(-1, -1)
                .setView(view)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);
        RelativeLayout ll_finish = view.findViewById(R.id.ll_finish);
        Button button = view.findViewById(R.id.btn_realName);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin(activity, new Runnable() {
                    @Override
                    public void run() {
                        // The intent is built with the application context but started from the
                        // activity, so the result returns to the activity.
                        Intent intent = new Intent(activity.getApplicationContext(), RealNameActivity_A.class);
                        activity.startActivityForResult(intent, REQUEST_AUTH_STATUS);
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                    }
                });


            }

        });
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        return popWindow;
    }

    /**
     * Without a stored person or a session this returns with nothing shown and no login redirect,
     * unlike the other checks. It also has no re-login step.
     */
    public static void checkLoginAndAuth(Activity activity, Runnable runnable) {
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(activity.getApplicationContext());
        session = SpUtils.getSessionString(activity.getApplicationContext(), "session");
        if (personDBManager.queryPerson() == null || session.equals("")) {
            return;
        }
        int authStatus = personDBManager.queryPerson().getTranseform_user_status();
        int getPersonal_icon_limit = personDBManager.queryPerson().getPersonal_icon_limit();
        int authLimit = personDBManager.queryPerson().getU_auth_status();
        // Status 1 opens the popup and 2 the status page under 100; 3/5/7 and 4 each show a toast;
        // 8 opens the deposit popup. Any other status, for example 0 or 6, runs the runnable.
        if (authStatus == 1) {
            showNoRealNameDialog(activity);
        } else if (authStatus == 2) {
            Intent intent = new Intent(activity.getApplicationContext(), RealStatusActivity.class);
            intent.putExtra("auth", authLimit);
            activity.startActivityForResult(intent, 100);
        } else if (authStatus == 3 || authStatus == 5 || authStatus == 7) {
            ToastUtils.showToast(activity.getApplicationContext(), "未绑设备");
        } else if (authStatus == 4) {
            ToastUtils.showToast(activity.getApplicationContext(), "未交押金");
        } else if (authStatus == 8) {
            showDepositDialog(activity);
        } else {
            runnable.run();
        }

    }

    /**
     * Redirects to login when there is no person or session. Otherwise it reports by toast instead
     * of opening pages, and it has no re-login step. For example, status 2 with limit 1 runs the
     * runnable, while status 2 with limit 2 shows the sm_rzz toast.
     */
    public static void checkAuthStatus(Activity activity, Runnable runnable) {
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(activity.getApplicationContext());
        session = SpUtils.getSessionString(activity.getApplicationContext(), "session");
        if (personDBManager.queryPerson() == null || session.equals("")) {
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            activity.startActivityForResult(intent, AuthHelper.REQUEST_LOGIN);
        } else {
            int authStatus = personDBManager.queryPerson().getTranseform_user_status();
            int getPersonal_icon_limit = personDBManager.queryPerson().getPersonal_icon_limit();
            if (authStatus == 1) {
                ToastUtils.showToastResId(activity.getApplicationContext(), R.string.sm_rzsb);
            } else if (authStatus == 2 && getPersonal_icon_limit == 2) {
                ToastUtils.showToastResId(activity.getApplicationContext(), R.string.sm_rzz);
            } else {
                runnable.run();
            }
        }

    }

    /**
     * Creating and showing are split: the instance returned by showAtLocation is the one the
     * listeners dismiss.
     */
    public static void showDepositDialog(Fragment fragment) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.dialog_deposit, null);
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(fragment.getContext())
                .size(-1, -1)
                .setView(view)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create();
        final CustomPopWindow dialogwindow;
        dialogwindow = popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        TextView huiyuanBtn = view.findViewById(R.id.btn_huiyuan);
        TextView tx_show = view.findViewById(R.id.tv_show);
        RelativeLayout ll_finish = view.findViewById(R.id.ll_finish);
        //押金
        String yajin = SpUtils.getString(fragment.getContext(), "yajinStr");
        TextView tx_yajin = view.findViewById(R.id.tv_yajin);
        tx_yajin.setText(yajin);
        //升级会员权益
        StringBuilder stringBuilder = new StringBuilder();
        // Each entry is followed by a newline, so ["A","B"] becomes "A\nB\n", with a trailing
        // newline.
        String[] vipStr = SpUtils.getStringArray(fragment.getContext(), "vipStr");
        for (int i = 0; i < vipStr.length; i++) {
            stringBuilder.append(vipStr[i] + "\n");
        }
        tx_show.setText(stringBuilder);
        // The status is read once when the popup is built and captured by the listener, so a
        // status saved while the popup is open does not change which page the button opens. This
        // read also requires a stored person.
        final int status = MainUtils.getPersonDBManager(fragment.getContext()).queryPerson().getTranseform_user_status();
        huiyuanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through checkLogin first; the popup closes only if the runnable
                // runs.
                checkLogin(fragment, new Runnable() {
                    @Override
                    public void run() {
                        // Status 8 opens the deposit page with depositPayType 0 and no result.
                        // Every other status opens the VIP page for a REQUEST_PAY result.
                        if (status == 8) {
                            Intent intent = new Intent(fragment.getContext(), DepositCommonActivity.class);
                            intent.putExtra("depositPayType", 0);
                            fragment.startActivity(intent);
                        } else {
                            Intent intent = new Intent(fragment.getContext(), ToVipActivcity.class);
                            fragment.startActivityForResult(intent, REQUEST_PAY);
                        }
                        if (dialogwindow != null) {
                            dialogwindow.dismiss();
                        }
                    }
                });


            }
        });
        // The close area only dismisses the popup.
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogwindow != null) {
                    dialogwindow.dismiss();
                }
            }
        });
    }


    /**
     * Activity version of the deposit popup, with the same capture of the status at build time and
     * the same button routing.
     */
    public static CustomPopWindow showDepositDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_deposit, null);
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .size(-1, -1)
                .setView(view)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create();
        final CustomPopWindow dialogwindow;
        dialogwindow = popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        TextView huiyuanBtn = view.findViewById(R.id.btn_huiyuan);
        RelativeLayout ll_finish = view.findViewById(R.id.ll_finish);
        TextView tx_show = view.findViewById(R.id.tv_show);
        //押金
        String yajin = SpUtils.getString(activity.getApplicationContext(), "yajinStr");
        TextView tx_yajin = view.findViewById(R.id.tv_yajin);
        tx_yajin.setText(yajin);
        //升级会员权益
        StringBuilder stringBuilder = new StringBuilder();
        // Joined the same way, with one trailing newline per entry.
        String[] vipStr = SpUtils.getStringArray(activity.getApplicationContext(), "vipStr");
        for (int i = 0; i < vipStr.length; i++) {
            stringBuilder.append(vipStr[i] + "\n");
        }
        tx_show.setText(stringBuilder);

        final int status = MainUtils.getPersonDBManager(activity.getApplicationContext()).queryPerson().getTranseform_user_status();
        huiyuanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (status == 8) {
                            Intent intent = new Intent(activity.getApplicationContext(), DepositCommonActivity.class);
                            intent.putExtra("depositPayType", 0);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity.getApplicationContext(), ToVipActivcity.class);
                            activity.startActivityForResult(intent, REQUEST_PAY);
                        }
                        if (dialogwindow != null) {
                            dialogwindow.dismiss();
                        }
                    }
                });


            }
        });
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogwindow != null) {
                    dialogwindow.dismiss();
                }
            }
        });
        // Returns the instance from showAtLocation, the same one the listeners dismiss.
        return dialogwindow;
    }


    //all 为 1 时校验认证状态, 否则校验认证状态和图标权限
    public static void checkAuthForType(Fragment fragment, Runnable runnable, int all) {
        // The login and re-login gates match checkVerifyStatus; the all flag then chooses between
        // navigation and toasts.
        PersonDBManager personDBManager = MainUtils.getPersonDBManager(fragment.getContext());
        session = SpUtils.getSessionString(fragment.getContext(), "session");
        if (personDBManager.queryPerson() == null || session.equals("")) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.startActivityForResult(intent, AuthHelper.REQUEST_LOGIN);
            return;
        }
        //判断登陆方式
        String autoLoginType = SpUtils.getString(fragment.getContext(), "againlogin");
        String account = personDBManager.queryPerson().getU_account();
        //手势密码
        if (autoLoginType.equals("1")) {
            String handsPassword = SpUtils.getString(fragment.getContext(), account + "fingerprint_pwd");
            String fingerprint = SpUtils.getString(fragment.getContext(), account + "fingerprint");

            if (!handsPassword.equals("") || fingerprint.equals("true")) {
                Intent intent = new Intent(fragment.getContext(), LoginFingerActivity.class);
                fragment.startActivityForResult(intent, 99);
                return;
            }
            //密码登录
        } else if (autoLoginType.equals("3")) {
            Intent intent = new Intent(fragment.getContext(), LoginPersonActivity.class);
            fragment.startActivityForResult(intent, 99);
            return;
        }
        int authStatus = personDBManager.queryPerson().getTranseform_user_status();
        int getPersonal_icon_limit = personDBManager.queryPerson().getPersonal_icon_limit();
        int authLimit = personDBManager.queryPerson().getU_auth_status();
        // Take status 2 with icon limit 1. With all == 1 the status page opens; with any other
        // value of all the runnable runs, since that branch needs limit 2. Statuses 3 to 8 run the
        // runnable in both branches.
        if (all == 1) {//认证
            if (authStatus == 1) {
                showNoRealNameDialog(fragment);
            } else if (authStatus == 2) {
                Intent intent = new Intent(fragment.getContext(), RealStatusActivity.class);
                intent.putExtra("auth", authLimit);
                fragment.startActivityForResult(intent, REQUEST_AUTH_STATUS);
            } else {
                runnable.run();
            }
        } else {
            if (authStatus == 1) {
                ToastUtils.showToastResId(fragment.getContext(), R.string.sm_rzsb);
            } else if (authStatus == 2 && getPersonal_icon_limit == 2) {
                ToastUtils.showToastResId(fragment.getContext(), R.string.sm_rzz);
            } else {
                runnable.run();
            }
        }
    }



    /**
     * Pure delegate that passes the same three arguments on.
     */
    public static void checkLoginAndAuth(Fragment fragment, Runnable runnable, int all) {
        checkAuthForType(fragment, runnable, all);
    }

    /**
     * Reloads the stored person from the server.
     */
    public static void refresh(Context context) {
        // Delegates to loadUserInfo, so it also depends on the static session.
        loadUserInfo(context);
    }

    //用户信息
    public static void loadUserInfo(final Context context) {
        // The session is appended directly to the configured URL; if no check has run in this
        // process, the field still holds its initial empty value.
        String url = AppConfig.personalInfoUrl + session;
        // Only the success callback changes state; a failure or a non-200 code leaves the stored
        // person as it was.
        HttpUtils.getSigned(context, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only ec 200 updates anything, and any other code is dropped with no message.
                    // getInt throws JSONException when "ec" is missing, which is caught below.
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // The "data" object is serialized again and mapped onto PersonBean by Gson
                        // through its field names.
                        PersonBean personBean = gson.fromJson(jsonObject1.toString(), PersonBean.class);
                        PersonDBManager personDBManager = MainUtils.getPersonDBManager(context);
                        // Two fields are also copied to preferences before the bean is saved. The
                        // save is what the check methods later read through queryPerson().
                        SpUtils.putValue(context, "voiceSwitch", personBean.getU_voice_switch());
                        SpUtils.putValue(context, "service_call", personBean.getService_call());
                        personDBManager.save(personBean);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the stored person keeps its earlier
                    // values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failure is passed to the base callback; nothing is stored here.
                super.onFailure(errorCode, msg);
            }
        });
    }


}
