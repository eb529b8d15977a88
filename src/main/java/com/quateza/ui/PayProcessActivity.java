/*
 * Waits for the result of a payment identified by the order number in the launching intent,
 * querying the server twice. onCreate starts a 3-second and a 5-second timer, and when each one
 * finishes it calls getSecureFlag once. A result of "1" opens PayResultActivity with the amount
 * and "2" opens MerOpenFailActivity with the server's error message; any other value keeps this
 * screen open and shows the message only from the second answer onward. The confirm button returns
 * to MainActivity, and onDestroy cancels both timers.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ReceiveSuccessBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProcessActivity extends BaseBlueActivity {

    private ImageView qrImage;
    private Button confirmButton;
    private String session;
    private String orderNo;
    private String money;
    private TextView moneyText;
    private TextView contentText;
    /**
     * Last parsed result; is_success decides which screen follows, and error_msg supplies the
     * text.
     */
    private ReceiveSuccessBean receiveResult;
    private FirstCountDownTimer firstTimer;
    private SecondCountDownTimer secondTimer;
    /**
     * True until the first ec 200 answer arrives, so a still-pending first answer leaves the
     * content text untouched.
     */
    private boolean firstQuery = true;

    /**
     * 查询订单的交易结果
     */
    private void getSecureFlag() {

        // The order number from the intent is appended to the URL, after the session value.
        HttpUtils.getSigned(PayProcessActivity.this, AppConfig.receiveSuccessUrl + session + "&order_no=" + orderNo, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        receiveResult = new Gson().fromJson(dataObject.toString(), ReceiveSuccessBean.class);
                        if (receiveResult.getIs_success().equals("1")) {
                            //交易成功
                            Intent intent = new Intent(PayProcessActivity.this, PayResultActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("money", money);
                            startActivity(intent);
                            finish();
                        } else if (receiveResult.getIs_success().equals("2")) {
                            //交易失败
                            Intent intent = new Intent(PayProcessActivity.this, MerOpenFailActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("msg", receiveResult.getError_msg());
                            startActivity(intent);
                            finish();

                        } else {
                            // For example, pending at 3 s leaves the text as it is; pending again
                            // at 5 s replaces it with the server message.
                            if (!firstQuery)
                                contentText.setText(receiveResult.getError_msg());

                        }
                        // Cleared after any ec 200 answer; on success or failure the screen is
                        // finishing anyway.
                        firstQuery = false;

                    } else {
                        ToastUtils.showToast(PayProcessActivity.this, em);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_process);
        confirmButton = findViewById(R.id.btn_confrom);

        qrImage = findViewById(R.id.img_qr);
        // The image's background must be an AnimationDrawable for this cast, and its animation
        // runs while waiting.
        AnimationDrawable animationDrawable = (AnimationDrawable) qrImage.getBackground();
        animationDrawable.start();
        session = SpUtils.getString(this, "session");
        orderNo = getIntent().getStringExtra("orderNo");
        money = getIntent().getStringExtra("money");

        moneyText = findViewById(R.id.tv_money);
        contentText = findViewById(R.id.tv_content2);
        moneyText.setText(money);
        // Both timers tick every second but onTick does nothing; only onFinish matters, so the two
        // queries run at about 3 s and 5 s.
        firstTimer = new FirstCountDownTimer(3000, 1000);
        secondTimer = new SecondCountDownTimer(5000, 1000);
        firstTimer.start();
        secondTimer.start();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Together these flags bring an existing MainActivity to the front and remove the
                // screens above it instead of opening a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }


    class FirstCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    倒计时的总时长，单位毫秒
         * @param countDownInterval 调用 onTick 的间隔，单位毫秒
         **/
        public FirstCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (firstTimer != null) {
                // Cancelling here only stops the timer object; the query below runs once per
                // timer.
                firstTimer.cancel();
            }
            getSecureFlag();
        }
    }

    class SecondCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    倒计时的总时长，单位毫秒
         * @param countDownInterval 调用 onTick 的间隔，单位毫秒
         **/
        public SecondCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (secondTimer != null) {
                secondTimer.cancel();
            }
            getSecureFlag();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any timer still counting so no query starts after the screen is gone.
        if(firstTimer!=null)
            firstTimer.cancel();
        if(secondTimer!=null)
        secondTimer.cancel();

    }
}
