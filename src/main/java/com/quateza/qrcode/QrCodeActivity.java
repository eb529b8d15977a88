/*
 * Payment scanner built on CaptureActivity: it shows the amount passed in as "money", hands the
 * decoded code and that same amount to MyResultActivity, and closes.
 */
package com.quateza.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quateza.dsmobleps.R;
import com.quateza.ui.MyResultActivity;
import com.quateza.zxing.android.CaptureActivity;

/**
 * 扫码收款：扫付款人的付款码，连同金额 "money" 交给收款结果页 MyResultActivity（"result" 为付款码），
 * 以 RESULT_OK 返回。
 */
public class QrCodeActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_money)).setText("¥ " + getIntent().getStringExtra("money"));
    }

    @Override
    protected void onCodeScanned(String text) {
        Intent intent = new Intent(this, MyResultActivity.class);
        intent.putExtra("result", text);
        intent.putExtra("money", getIntent().getStringExtra("money"));
        // The result page starts before this screen finishes, so pressing back from it skips the
        // scanner; the caller gets RESULT_OK with no data.
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
