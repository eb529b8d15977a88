/*
 * Shows the outcome of a payment collection. onCreate reads the "money" and "result" extras and
 * passes them to queryOrderStatus. Its signed request fills the trade time, amount, title and
 * result texts from the reply's or_status. A completed collection (status 3) starts
 * ResultCountDownTimer, which counts five seconds in tv_time and then returns to MainActivity; the
 * confirm button takes the same route at once. The timer is the shared state: the confirm, top
 * back and hardware back handlers each cancel it, so a closed screen does not later launch
 * MainActivity.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyResultActivity extends BaseBlueActivity {

    private ProgressLinearLayout progressLayout;
    private ImageView backButton;
    private TextView titleText;
    private TextView resultText;
    private TextView tradeTimeText;
    private TextView timeText;
    private TextView moneyText;
    private Button confirmButton;
    private ResultCountDownTimer countDownTimer;
    /**
     * At least one integer digit and exactly two decimals, so "5" shows as 5.00 and "0.5" as 0.50.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("##0.00");
    private String money = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_result);
        // Five seconds in total with a tick each second; only a status-3 reply in queryOrderStatus
        // starts it.
        countDownTimer = new ResultCountDownTimer(5000, 1000);
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        resultText = (TextView) findViewById(R.id.tv_result);
        tradeTimeText = (TextView) findViewById(R.id.tv_jiaoyitime);
        timeText = (TextView) findViewById(R.id.tv_time);
        moneyText = (TextView) findViewById(R.id.tv_money);
        confirmButton = (Button) findViewById(R.id.btn_confrom);
        confirmButton.setClickable(false);
        String code = getIntent().getStringExtra("result");
        money = getIntent().getStringExtra("money");
        // The reply arrives asynchronously, and the callback's onStart switches progressLayout to
        // its loading state meanwhile.
        queryOrderStatus(money, code);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP removes the activities stacked above an
                // existing MainActivity and reuses that instance instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops the timer, so its onFinish cannot start MainActivity after this
                // screen has already closed.
                finish();
                countDownTimer.cancel();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the top back button, and returning true consumes the key so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            countDownTimer.cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void queryOrderStatus(final String money, String code) {
        // The query is built by plain concatenation of the stored session, the amount and the
        // code. The reply must be JSON with an integer ec and a string em, or a JSONException
        // skips every UI update.
        HttpUtils.getSigned(this, AppConfig.scanUserUrl + SpUtils.getString(this,"session") + "&money=" + money + "&code=" + code, new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    int rel = ob.getInt("ec");
                    String em = ob.getString("em");
                    if (rel == 200) {
                        // The trade time is the device clock at the moment the reply is handled,
                        // not a time taken from the reply.
                        Date date = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String tradetime = sdf.format(date);
                        tradeTimeText.setText(tradetime);
                        // money must parse as a double; for example "12.5" displays as the ¥
                        // prefix followed by 12.50.
                        moneyText.setText("¥\r：" + moneyFormat.format(Double.parseDouble(money)));
                        confirmButton.setClickable(true);
                        JSONObject jsonobject = ob.getJSONObject("data");
                        int orstatus = jsonobject.getInt("or_status");// 状态：2：待收款，3：收款成功，4：收款失败
                        if (orstatus == 2) {
                            resultText.setText("待收款金额");
                            titleText.setText("等待支付");
                            ToastUtils.showToast(getApplicationContext(), "支付处理中");
                        } else if (orstatus == 3) {
                            // Only a successful collection returns on its own. Statuses 2 and 4
                            // leave the screen open until the user leaves, and any other status
                            // changes only the time and amount.
                            countDownTimer.start();
                            resultText.setText("收款成功");
                            titleText.setText("收款成功");
                            ToastUtils.showToast(getApplicationContext(), "支付成功");
                        } else if (orstatus == 4) {
                            resultText.setText("支付失败");
                            titleText.setText("支付失败");
                            ToastUtils.showToast(getApplicationContext(), "支付失败");
                        }
                    } else {
                        // For a non-200 reply the server message is the only feedback; the texts
                        // keep their layout values and the timer stays idle.
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Paired with onFinish below, so the content reappears whether the request
                // succeeds or fails.
                progressLayout.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.showContent();
            }
        });
    }

    class ResultCountDownTimer extends CountDownTimer {

        public ResultCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a tick with 4990 ms left shows 4.
            String value = millisUntilFinished / 1000 + "";
            String time = getResources().getString(R.string.xxsm_time);
            // The xxsm_time resource must contain a format placeholder that takes the seconds
            // string.
            String timeStr = String.format(time, value);
            timeText.setText(timeStr);
        }
    }
}
