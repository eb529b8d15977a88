/*
 * Shows an order parsed from the "data" JSON extra, lets the user pick one payment type, asks the
 * server for signed payment parameters, and starts the matching payment flow. Pay type ids 1 to 4
 * lead to the Alipay PayTask on a worker thread, a WeChat PayReq, an in-app web payment page, or
 * an external ACTION_VIEW. Three events open SearchResultActivity with the current orderNo and
 * orderMoney: an Alipay status of "9000" through payHandler, any broadcast caught by
 * payResultReceiver, and RESULT_OK from the web page. When that result screen returns RESULT_OK,
 * this activity also finishes with RESULT_OK. The receiver is registered in onCreate and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package com.quateza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.ZhifuTypeAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchConfrimActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView, nameView, idNumView, bankNumView, payButton,
            moneyNameView, orderNumView, searchMoneyView;
    private ListView payListView;
    /**
     * Login session read from SharedPreferences in onCreate and concatenated directly into the pay
     * request URL.
     */
    private String session = "";
    private List<ZhifuTypeBean> payTypes = new ArrayList<ZhifuTypeBean>();
    /**
     * Defaults to the first parsed pay type. It stays null only when pay_icon is empty or parsing
     * fails before the loop, which getSecureFlag checks before building a request.
     */
    private ZhifuTypeBean selectedPayType = null;
    private String dataJson = "";
    /**
     * Starts as the orderNo from the "data" extra. A type 1 or 2 server response replaces it with
     * the server's orderNumber, and that value is what the result screen later queries.
     */
    private String orderNo = ""; // 订单号
    /**
     * Only a type 1 or 2 response assigns this. For types 3 and 4 it keeps whatever value it
     * already had when it is passed to SearchResultActivity.
     */
    private String orderMoney = ""; // 订单金额
    private ZhifuTypeAdapter payAdapter = null;
    /**
     * Two request codes are in use: RESULT_REQUEST_CODE for SearchResultActivity and requestCode
     * for the web payment page. onActivityResult matches the latter by the literal 1000, so the
     * field and that case must change together.
     */
    private static final int RESULT_REQUEST_CODE = 109;
    private final int requestCode = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchconfrim);
        // Both session and dataJson must be read before initView, because initView parses dataJson
        // at once.
        session = SpUtils.getString(this, "session");
        dataJson = getIntent().getStringExtra("data");
        // The receiver fires for any broadcast carrying this action string.
        IntentFilter mIntentFilter = new IntentFilter("Intent.ACTION_WXPAY");
        // 注册广播接收者
        // Not exported: only this app's WXPayEntryActivity may report the payment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(payResultReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(payResultReceiver, mIntentFilter);
        }
        initView();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on the registration done in onCreate.
        super.onDestroy();
        // 取消广播接收者
        this.unregisterReceiver(payResultReceiver);
    }

    /**
     * 微信支付结果接受者
     */
    BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Any broadcast of the pay action counts as a finished WeChat payment, because the
            // intent's extras are never read. The order values used here were set earlier by the
            // type 2 response in getSecureFlag.
            Intent intent = new Intent(SearchConfrimActivity.this,
                    SearchResultActivity.class);
            intent.putExtra("orderNumber", orderNo);
            intent.putExtra("orderMoney", orderMoney);
            // Started for a result so that RESULT_OK from the result screen reaches
            // onActivityResult and closes this screen too.
            startActivityForResult(intent, RESULT_REQUEST_CODE);
            ToastUtils.showToast(SearchConfrimActivity.this, "");
        }
    };

    /**
     * 初始化界面
     **/
    private void initView() {
        // All views must be bound before the JSON parsing below fills them in.
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        payButton = (TextView) findViewById(R.id.tv_zhifu);
        nameView = (TextView) findViewById(R.id.tv_name);
        idNumView = (TextView) findViewById(R.id.tv_idNum);
        bankNumView = (TextView) findViewById(R.id.tv_bankNum);
        moneyNameView = (TextView) findViewById(R.id.tv_moneyName);
        titleView.setText(R.string.creditcard_qrcx);
        moneyNameView.setText(getIntent().getStringExtra("moneyName"));
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        orderNumView = (TextView) findViewById(R.id.tv_orderNum);
        searchMoneyView = (TextView) findViewById(R.id.tv_searchMoney);
        payListView = (ListView) findViewById(R.id.lv_zhifu);
        // Keeps exactly one row checked. For example, tapping position 2 in a three-item list
        // checks index 2, clears indexes 0 and 1, and stores that bean as selectedPayType.
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                for (int i = 0; i < payTypes.size(); i++) {
                    ZhifuTypeBean entity = payTypes.get(i);
                    if (i == arg2) {
                        selectedPayType = entity;
                        entity.setCheck(true);
                    } else {
                        entity.setCheck(false);
                    }
                }
                payAdapter.notifyDataSetChanged();
            }
        });
        // Every listed key is required: a missing one throws JSONException, which is only printed.
        // Views after the failing key stay empty, and if the failure comes before the loop, no pay
        // types are listed.
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            orderNo = jsonObject.getString("orderNo");
            String money = jsonObject.getString("money");
            String card = jsonObject.getString("card");
            String name = jsonObject.getString("name");
            String idCard = jsonObject.getString("idCard");
            JSONArray array = jsonObject.getJSONArray("pay_icon");
            for (int i = 0; i < array.length(); i++) {
                // Each array element is turned back into a JSON string and mapped onto
                // ZhifuTypeBean by Gson. Index 0 is preselected so that a non-empty list always
                // starts with a chosen type.
                ZhifuTypeBean bean = new Gson().fromJson(array.get(i).toString(),
                        ZhifuTypeBean.class);
                if (i == 0) {
                    selectedPayType = bean;
                    bean.setCheck(true);
                } else {
                    bean.setCheck(false);
                }
                payTypes.add(bean);
            }
            nameView.setText(name);
            idNumView.setText(idCard);
            bankNumView.setText(card);
            searchMoneyView.setText("" + money);
            orderNumView.setText("" + orderNo);
            // initView runs once from onCreate, so the adapter is created here. The notify branch
            // only matters if this method is called again.
            if (payAdapter == null) {
                payAdapter = new ZhifuTypeAdapter(payTypes,
                        getApplicationContext());
                payListView.setAdapter(payAdapter);
            } else {
                payAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_zhifu:
                getSecureFlag();
                break;
            default:
                break;
        }
    }

    /**
     * 获取签名
     **/
    public void getSecureFlag() {
        // Asks the server for signed payment data for orderNo and the selected type id, then
        // branches on that id to start the payment. A call with no type selected shows a toast and
        // sends nothing.
        if (selectedPayType == null) {
            ToastUtils.showToast(getApplicationContext(), "\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
            return;
        }
        String url = AppConfig.evaluationPayUrl + session + "&orderNo="
                + orderNo + "&type=" + selectedPayType.getId();
        // onStart disables the pay button and shows the progress dialog, and onFinish undoes both,
        // so taps during a request are ignored.
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // Only ec 200 is acted on. Any other code does nothing visible beyond the
                    // dialog closing in onFinish.
                    final int code = jsonObject.getInt("ec");
                    if (code == 200) { // 操作成功
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Type 1: here sign_str is a plain string of order info handed to
                        // startAlipay. The order number and amount are replaced first so the
                        // result screen uses the server's values.
                        if (selectedPayType.getId() == 1) {
                            String num = data.getString("orderNumber");
                            orderMoney = data.getString("orderMoney");
                            orderNo = num;
                            final String orderInfo = data.getString("sign_str");
                            startAlipay(orderInfo);
                        } else if (selectedPayType.getId() == 2) {
                            String num = data.getString("orderNumber");
                            orderMoney = data.getString("orderMoney");
                            orderNo = num;
                            // Type 2: here sign_str is an object whose fields are copied into a
                            // PayReq. The outcome comes back later through payResultReceiver, not
                            // through this callback.
                            JSONObject object = data.getJSONObject("sign_str");
                            String appId = object.getString("appid");
                            IWXAPI wxapi = WXAPIFactory.createWXAPI(
                                    SearchConfrimActivity.this, appId);

                            PayReq req = new PayReq();
                            // 微信开放平台审核通过的应用APPID
                            req.appId = object.getString("appid");
                            // 微信分配的商户号
                            req.partnerId = object.getString("mch_id");
                            // 微信返回的支付交易会话ID
                            req.prepayId = object.getString("prepay_id");
                            req.packageValue = object.getString("package");
                            // 随机字符串
                            req.nonceStr = object.getString("nonce_str");
                            // 时间戳
                            req.timeStamp = object.getString("timeStamp");
                            // 签名
                            req.sign = object.getString("sign");
                            // 向微信发送支付请求
                            wxapi.sendReq(req);
                        } else if (selectedPayType.getId() == 3) {
                            // Type 3: the web payment page is opened with requestCode. Its
                            // RESULT_OK is handled by the 1000 case in onActivityResult.
                            String title = data.getString("title");
                            String url = data.getString("url");
                            String direct_url = data.getString("direct_url");
                            Intent intent = new Intent(
                                    getApplicationContext(), WebviewZhifuActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            intent.putExtra("direct_url", direct_url);
                            startActivityForResult(intent, requestCode);
                        } else if (selectedPayType.getId() == 4) {
                            // Type 4: the URL goes to whichever app handles ACTION_VIEW, and
                            // nothing reports back to this screen. An id outside 1 to 4 is
                            // ignored.
                            String payUrl = data.getString("url");
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri = Uri.parse(payUrl);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the user gets no message.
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
                payButton.setClickable(true);
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                payButton.setClickable(false);
                MainUtils.showProgressDialog("", SearchConfrimActivity.this);
            }
        });
    }

    /**
     * @param orderInfo 订单信息
     **/
    private void startAlipay(final String orderInfo) {
        // payV2 blocks until the payment UI finishes, so it runs on a new thread. Its result map
        // is posted to payHandler with what = 100 so the screen changes happen on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SearchConfrimActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so messages are handled on the main looper.
     */
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) msg.obj;
                String resultInfo = "";
                String resultStatus = "";

                // Copies resultStatus and result out of the SDK's map. A missing resultStatus key
                // leaves the status unmatched, so it counts as a failure below.
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = map.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        resultInfo = map.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        String result2 = map.get(key);
                    }
                }

                // Example: a map with resultStatus "9000" opens the result screen for the current
                // orderNo. Any other status, such as a cancelled payment, only shows a toast.
                if (resultStatus.equals("9000")) { // 支付成功
                    Intent intent = new Intent(SearchConfrimActivity.this,
                            SearchResultActivity.class);
                    intent.putExtra("orderNumber", orderNo);
                    intent.putExtra("orderMoney", orderMoney);
                    startActivityForResult(intent, RESULT_REQUEST_CODE);
                    ToastUtils.showToast(SearchConfrimActivity.this, "");
                } else { // 支付失败
                    ToastUtils.showToast(SearchConfrimActivity.this, "");
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two switches run in turn on the same requestCode. Because 109 and 1000 differ, at most
        // one acts per call: the first closes this screen after a successful result screen, and
        // the second opens the result screen after a successful web payment.
        switch (requestCode) {
            case RESULT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
        switch (requestCode) { // 跳转的webview支付
            case 1000: {
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(SearchConfrimActivity.this,
                            SearchResultActivity.class);
                    intent.putExtra("orderNumber", orderNo);
                    intent.putExtra("orderMoney", orderMoney);
                    startActivityForResult(intent, RESULT_REQUEST_CODE);
                }
                break;
            }

            default:
                break;
        }
    }
}
