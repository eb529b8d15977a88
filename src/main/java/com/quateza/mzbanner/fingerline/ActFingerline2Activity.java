/*
 * Reuses the setting screen's layout, pad and account, and changes only the title and what a
 * finished gesture does: here it is compared with the string stored under the account's key.
 */
package com.quateza.mzbanner.fingerline;

import android.os.Bundle;

import com.quateza.utils.SpUtils;

/**
 * 验证手势密码（关闭手势登录前）：画出的与存着的相同时以 RESULT_OK 返回，否则提示重画。
 */
public class ActFingerline2Activity extends ActFingerlineActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("验证手势密码");
    }

    @Override
    protected void onGesture(String gesture) {
        if (SpUtils.getString(getApplicationContext(), account + "fingerprint_pwd").equals(gesture)) {
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch keeps the screen open, so the user can draw again.
            showHint("手势密码不正确，请重新绘制", true);
        }
    }
}
