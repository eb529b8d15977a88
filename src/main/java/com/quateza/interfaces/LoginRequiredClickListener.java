/*
 * Click listener that runs onAuthorizedClick only once login checks pass. With no stored person or
 * an empty session it opens LoginActivity, and for a signed-in user the againlogin setting can
 * send the click to fingerprint or password login instead. Each login screen is started for result
 * with REQUEST_LOGIN (99), and the click itself is not replayed here.
 */
package com.quateza.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quateza.db.PersonDBManager;
import com.quateza.mainutils.MainUtils;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.utils.SpUtils;

public abstract class LoginRequiredClickListener implements View.OnClickListener{

    private Activity activity;
    private String session;

    public static final int REQUEST_LOGIN = 99;

    public LoginRequiredClickListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v){
        PersonDBManager manager = MainUtils.getPersonDBManager(activity);
        session = SpUtils.getSession(activity, "session");
        if (manager.queryPerson() == null || session.equals("")) {// 未登录
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } else {// 已登录
            String againLogin = SpUtils.getString(activity, "againlogin");
            String u_account = manager.queryPerson().getU_account();
            // Mode 1 opens fingerprint login only when a fingerprint password or a true
            // fingerprint flag is stored under keys prefixed with the account name; otherwise it
            // falls through.
            if (againLogin.equals("1")) {// 判断是否手机指纹登录选择
                String password = SpUtils.getString(activity, u_account + "fingerprint_pwd");// 如果是指纹登录判断账号密码是否存在
                String fingerBtn = SpUtils.getString(activity, u_account + "fingerprint");
                if (!password.equals("") || fingerBtn.equals("true")) {
                    Intent intent = new Intent(activity, LoginFingerActivity.class);
                    activity.startActivityForResult(intent, REQUEST_LOGIN);
                    return;
                }
            } else if (againLogin.equals("3")) {// 判断是否输入密码登录
                Intent intent = new Intent(activity, LoginPersonActivity.class);
                activity.startActivityForResult(intent, REQUEST_LOGIN);
                return;
            }

            // Reached for mode 1 without fingerprint data and for every mode other than 1 and 3.
            onAuthorizedClick(v);
        }
    }

    protected abstract void onAuthorizedClick(View v);

}
