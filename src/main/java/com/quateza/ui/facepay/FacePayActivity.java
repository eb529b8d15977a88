/*
 * Runs a face-payment checkout. It reads the title, channel code and amount from the launching
 * intent, asks the server to create a pay order, and hands that order to the WalletPay SDK.
 * createPayOrder runs once as soon as the view is built, and again on each non-rapid tap of the
 * pay button. Its success callback fills orderBean and calls startPayment. The SDK instance is
 * prepared in onResume, and the SDK callback then opens a result, failure or in-progress screen,
 * or simply closes the screen on cancel.
 */
package com.quateza.ui.facepay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.CreatePayOrderBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.ui.MerOpenFailActivity;
import com.quateza.ui.PayProcessActivity;
import com.quateza.ui.PayResultActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class FacePayActivity extends BaseBlueActivity {

    private Button payButton;
    private TextView moneyText;
    /**
     * Login session read from SpUtils in onCreate before initView runs, because initView
     * immediately builds the order URL from it.
     */
    private String session;
    private String channelCode;
    private String money;
    private WalletPay walletPay;
    /**
     * Filled from the server's data object in createPayOrder; startPayment reads the merchant
     * code, wallet id and token from it, and the PROCESS branch reads the order id.
     */
    private CreatePayOrderBean orderBean;

    private void initView() {
        setTopTitleText(getIntent().getStringExtra("title"));
        channelCode = getIntent().getStringExtra("channelCode");
        money = getIntent().getStringExtra("money");
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        payButton = (Button) findViewById(R.id.btn_face);
        moneyText = (TextView) findViewById(R.id.tv_money);
        moneyText.setText(money);
        // Requests an order as soon as the screen is built, so payment can start without a tap;
        // the pay button below sends a fresh create-order request.
        createPayOrder();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when MainUtils.isFastClick() reports true, so rapid repeated taps
                // do not send several create-order requests.
                if (MainUtils.isFastClick()) {
                    return;
                }
                createPayOrder();
            }
        });
    }

    /**
     * Obtains the WalletPay singleton and binds it to this activity; it is called from onResume,
     * so it runs again each time the screen returns to the front.
     */
    private void getSecureFlag() {
        walletPay = WalletPay.Companion.getInstance();
        walletPay.init(this);
        // 自定义按钮颜色
        walletPay.setColor("#FF4444", "#ffffff");
    }

    private void startPayment() {
        // While walletPay is still null, both the callback registration and evoke are skipped, so
        // no payment is started.
        if (walletPay != null) {
            // Maps the SDK result string: SUCCESS opens PayResultActivity with the amount, FAIL
            // opens MerOpenFailActivity with msg, CANCEL only closes, and PROCESS opens
            // PayProcessActivity with the order id; an empty or unknown result leaves this screen
            // open.
            walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
                @Override
                public void callback(@Nullable String payId, @Nullable String result, @Nullable String msg) {
                    // result-> SUCCESS
                    if (!TextUtils.isEmpty(result)) {
                        if (result.equals("SUCCESS")) {
                            Intent intent = new Intent(FacePayActivity.this, PayResultActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("money", money);
                            startActivity(intent);
                            FacePayActivity.this.finish();
                        } else if (result.equals("FAIL")) {
                            ToastUtils.showToast(FacePayActivity.this, "支付失败，原因" + msg);
                            Intent intent = new Intent(FacePayActivity.this, MerOpenFailActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("msg", msg);
                            startActivity(intent);
                            FacePayActivity.this.finish();
                        } else if (result.equals("CANCEL")) {
                            ToastUtils.showToast(FacePayActivity.this, "支付取消");
                            FacePayActivity.this.finish();
                        } else if (result.equals("PROCESS")) {
                            Intent intent = new Intent(FacePayActivity.this, PayProcessActivity.class);
                            intent.putExtra("title", "交易结果");
                            // orderBean is set here, because evoke below only runs after
                            // createPayOrder has filled it.
                            intent.putExtra("orderNo", orderBean.getOrder_id());
                            intent.putExtra("money", money);
                            startActivity(intent);
                            FacePayActivity.this.finish();
                        }
                    }
                }
            });
            // The callback is registered before evoke, so it is in place when the SDK reports; the
            // business type is fixed to APP_PAY.
            walletPay.evoke(orderBean.getMerchantCode(), orderBean.getWalletId(), orderBean.getOrder_token(), "APP_PAY");
        }
    }

    //生成支付订单
    private void createPayOrder() {
        LoadingDialog2.show(FacePayActivity.this);
        // session is appended directly after createPayOrderUrl, then channel and money; for
        // example, channel 30001 and money 10.00 give &channel=30001&money=10.00&ip= with ip left
        // empty.
        String pointUrl = AppConfig.createPayOrderUrl + session +
                "&channel=" + channelCode + "&money=" + money + "&ip=";
        HttpUtils.getSigned(FacePayActivity.this, pointUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String arg0) {
                try {
                    JSONObject object = new JSONObject(arg0);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    // Only ec 200 carries a data object; any other code shows em and leaves
                    // orderBean as it was, so no payment is started.
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        Gson gson = new Gson();
                        orderBean = gson.fromJson(data.toString(), CreatePayOrderBean.class);
                        startPayment();
                    } else {
                        ToastUtils.showToast(FacePayActivity.this, em);
                    }
                } catch (JSONException e) {
                    // A malformed response body is only logged, and no payment starts.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Failure and finish both dismiss the loading dialog shown at the start of
                // createPayOrder.
                LoadingDialog2.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SpUtils.getString(FacePayActivity.this, "session");
        setContentView(R.layout.activity_face_pay);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSecureFlag();
    }
}
