/*
 * Settings menu that sends taps to the account-security, change-phone and version-update screens.
 * Both account screens are started with the same request code, and a RESULT_OK from either becomes
 * this activity's own RESULT_OK, so its caller learns of account changes when this screen closes.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;

/**
 * 设置：账户与安全（手势、指纹、密码、退出登录）、更换登录手机号、版本更新。
 * 账户有变动（改了密码或手机号）时以 RESULT_OK 返回，"我的"页据此重新加载用户信息。
 */
public class SettingActivity extends BaseBlueActivity implements View.OnClickListener {

    /**
     * One code is shared by both account screens because their results are handled the same way.
     */
    private static final int REQUEST_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.top_title)).setText("设置");
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.rl_accountSecret).setOnClickListener(this);
        findViewById(R.id.rl_changeAccount).setOnClickListener(this);
        findViewById(R.id.rl_versionUpdate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.rl_accountSecret:
                Intent secretIntent = new Intent(this, AccountSecretActivity.class);
                secretIntent.putExtra("title", "账户与安全");
                startActivityForResult(secretIntent, REQUEST_ACCOUNT);
                break;
            case R.id.rl_changeAccount:
                Intent accountIntent = new Intent(this, ChangeAccountActivity.class);
                accountIntent.putExtra("title", "更换手机号");
                startActivityForResult(accountIntent, REQUEST_ACCOUNT);
                break;
            case R.id.rl_versionUpdate:
                // Started without asking for a result, so the version screen can never change this
                // screen's result.
                startActivity(new Intent(this, VersionUpdateActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK) {
            // Once set, RESULT_OK stays even if a later sub-screen is cancelled. It is delivered
            // whenever this activity finishes.
            setResult(RESULT_OK);
        }
    }
}
