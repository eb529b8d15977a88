package com.quateza.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.PayOptionsRecyclerAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.baseui.BaseWhiteActivity;
import com.quateza.bean.QuerySubmitBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.BottomDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人征信信息
 */
public class PersonalCreditInfoActivity extends BaseBlueActivity implements View.OnClickListener
        ,PayOptionsRecyclerAdapter.PayOptionListener {
    private static final int REQUEST_CODE_SEARCH = 109;
    private TextView topTitleView;
    private ImageView backView;
    private TextView topRightView;
    private TextView nameView;
    private TextView idNumView;
    private TextView orderNoView;
    private TextView phoneView;
    private TextView feeView;
    private RelativeLayout zhifuLayout;
    private LinearLayout payTypeLayout;
    private PayOptionsRecyclerAdapter payOptionsAdapter;
    private BottomDialog bottomSheetDialog;
    private TextView payTypeView;//选中的支付方式
    private ZhifuTypeBean selectedPayType = null;
    private String sessionId;
    private QuerySubmitBean submitBean;
    private String pageTitle;
    private String rightTitle;
    String userName;
    private void initListener() {
        backView.setOnClickListener(this);
        zhifuLayout.setOnClickListener(this);
        topRightView.setOnClickListener(this);
        payTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View root = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_options, null);
                bottomSheetDialog = new BottomDialog(PersonalCreditInfoActivity.this,root, R.style.dialog);
                RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rl_pay);
                if (payOptionsAdapter == null) {
                    payOptionsAdapter = new PayOptionsRecyclerAdapter(getBaseContext(),PersonalCreditInfoActivity.this);
                }
                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(PersonalCreditInfoActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);

                payOptionsAdapter.setItems(submitBean.getPay_icon());
                recyclerView.setAdapter(payOptionsAdapter);
                bottomSheetDialog.show();
            }
        });
    }

    private void initView() {
        backView = (ImageView) findViewById(R.id.top_back);
        topTitleView = (TextView) findViewById(R.id.top_title);
        topRightView = (TextView) findViewById(R.id.top_right);
        nameView = (TextView) findViewById(R.id.tv_name);
        idNumView = (TextView) findViewById(R.id.tv_idNum);
        orderNoView = (TextView) findViewById(R.id.tv_orderNo);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        feeView = (TextView) findViewById(R.id.tv_fee);
        payTypeView = (TextView) findViewById(R.id.tv_pay_type);
        zhifuLayout = (RelativeLayout) findViewById(R.id.rl_zhifu);
        payTypeLayout = (LinearLayout) findViewById(R.id.ll_pay_type);

    }

    private void getSecureFlag() {

        topTitleView.setText(pageTitle);
        userName = submitBean.getName();
        nameView.setText(userName);
        idNumView.setText(submitBean.getIdCard());
        orderNoView.setText(submitBean.getOrderNo());
        phoneView.setText(submitBean.getPhone());
        feeView.setText(submitBean.getMoney());
        topRightView.setText(rightTitle);

        if (submitBean.getPay_icon()!= null && submitBean.getPay_icon().size() > 0) {
            selectedPayType = submitBean.getPay_icon().get(0);
            payTypeView.setText(submitBean.getPay_icon().get(0).getName());
        }

    }

    /**
     * 开始支付
     */
    private void startPayment() {
       HttpUtils.getSigned(this,AppConfig.confirmPayUrl + sessionId + "&orderNo="
               + submitBean.getOrderNo() + "&type=" + (selectedPayType != null ? selectedPayType.getId() : ""), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                super.onSuccess(data);

                try {
                    JSONObject isObject = new JSONObject(data);
                    int retCode = isObject.getInt("ec");
                    String msg = isObject.getString("em");
                    if (retCode == 200) {
                        JSONObject dataObject = isObject.getJSONObject("data");
                        if (selectedPayType.getId() == 1) {
                            //支付宝支付
                            String orderNumber = dataObject.getString("orderNumber");
                            orderMoney = dataObject.getString("orderMoney");
                            PersonalCreditInfoActivity.this.orderNumber = orderNumber;
                            String sign_str = dataObject.getString("sign_str");
                            startAlipay(sign_str);

                        } else if (selectedPayType.getId() == 2) {
                            //微信支付
                            String orderNumber = dataObject.getString("orderNumber");
                            orderMoney = dataObject.getString("orderMoney");
                            PersonalCreditInfoActivity.this.orderNumber = orderNumber;
                            JSONObject sign_str = dataObject.getJSONObject("sign_str");
                            String appId = sign_str.getString("appid");
                            IWXAPI api = WXAPIFactory.createWXAPI(PersonalCreditInfoActivity.this, appId);
                            PayReq req = new PayReq();
                            req.appId = sign_str.getString("appid");
                            req.partnerId = sign_str.getString("mch_id");
                            req.prepayId = sign_str.getString("prepay_id");
                            req.packageValue = sign_str.getString("package");
                            req.nonceStr = sign_str.getString("nonce_str");
                            req.timeStamp = sign_str.getString("timeStamp");
                            req.sign = sign_str.getString("sign");
                            api.sendReq(req);
                        }
                        else if (selectedPayType.getId() == 3) {
                            //微信H5

                            PersonalCreditInfoActivity.this.orderNumber = dataObject.getString("orderNumber");
                            orderMoney = dataObject.getString("orderMoney");
                            String title = dataObject.getString("title");
                            String url = dataObject.getString("url");
                            String direct_url = dataObject.getString("direct_url");
                            Intent intent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            intent.putExtra("direct_url", direct_url);
                            startActivityForResult(intent, webviewRequestCode);


                        } else if (selectedPayType.getId() == 4) {
                            //用第三方浏览器打开网址
                            String url = dataObject.getString("url");
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }


                    } else {
                        ToastUtils.showToast(PersonalCreditInfoActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);

            }
        });
    }

    private String payInfo = "";
    private String orderNumber = "";
    private String orderMoney = "";//总共的钱

    /**
     * 查询结果页
     */
    public static class SearchResultActivity extends BaseWhiteActivity {

        private WebView webView;
        private TextView titleView;
        private LinearLayout successLayout;
        private TextView moneyView;
        private ImageView backView;
        private ProgressBar progressBar;

        private Button countdownButton;
        private String sessionId = "";
        private String orderNumber = "";
        private String orderMoney = "";//总共的钱
        private ButtonCountdownTimer countdownTimer = new ButtonCountdownTimer(5000, 1000);

        /**
         * 按钮上显示倒计时，结束后显示网页
         */
        class ButtonCountdownTimer extends CountDownTimer {

            public ButtonCountdownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String second = (millisUntilFinished / 1000) + "";
                countdownButton.setText(second + "");
            }

            @Override
            public void onFinish() {

                webView.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);
            }
        }


        private void initView() {
            countdownButton = (Button) findViewById(R.id.btn_search);
            progressBar = (ProgressBar) findViewById(R.id.pb_progress);
            backView = (ImageView) findViewById(R.id.top_back);
            titleView = (TextView) findViewById(R.id.top_title);
            webView = (WebView) findViewById(R.id.wv_webview);
            successLayout = (LinearLayout) findViewById(R.id.ll_success);
            moneyView = (TextView) findViewById(R.id.tv_money);
            titleView.setText("");
            moneyView.setText("" + orderMoney);
            webView = (WebView) findViewById(R.id.wv_webview);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.getSettings().setBlockNetworkImage(false);
            webView.requestFocus();
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setDomStorageEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            countdownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resultUrl.equals("")) {
                        loadResult();
                    } else {
                        countdownTimer.cancel();
                        webView.setVisibility(View.VISIBLE);
                        successLayout.setVisibility(View.GONE);
                        webView.reload();
                    }
                }
            });


        }

        class ProgressChromeClient extends WebChromeClient {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }


        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_searchresult);
            sessionId = SpUtils.getString(this, "session");
            orderNumber = getIntent().getStringExtra("orderNumber");
            orderMoney = getIntent().getStringExtra("orderMoney");
            initView();
            loadResult();
        }

        private String resultUrl = "";

        public void loadResult() {
            HttpUtils.getSigned(this,AppConfig.reportResultUrl + sessionId + "&orderNo=" + orderNumber,
                    new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    MainUtils.showProgressDialog("",SearchResultActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    MainUtils.dismissProgressDialog();
                }

                @Override
                protected void onSuccess(String data) {
                    try {
                        JSONObject isObject = new JSONObject(data);
                        int retCode = isObject.getInt("ec");
                        String msg = isObject.getString("em");
                        if (retCode == 200) {

                            setResult(-1);
                            countdownTimer.start();
                            resultUrl = isObject.getString("data");
                            webView.loadUrl(resultUrl);

                        } else {
                            setResult(9);
                            ToastUtils.showToast(getApplicationContext(), msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);

                }
            });
        }
    }

    private final int webviewRequestCode = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SEARCH:
                if (resultCode == -1) {
                    setResult(-1);
                    finish();
                }
                break;

            case webviewRequestCode:
                if (resultCode == -1) {
                    Intent intent = new Intent(PersonalCreditInfoActivity.this, PersonalCreditInfoActivity.SearchResultActivity.class);
                    intent.putExtra("orderNumber", orderNumber);
                    intent.putExtra("orderMoney", orderMoney);
                    startActivityForResult(intent, REQUEST_CODE_SEARCH);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                Intent intent = new Intent(PersonalCreditInfoActivity.this, EvaluationListActivity.class);
                intent.putExtra("name", userName);
                startActivity(intent);
                break;
            case R.id.rl_zhifu:
                startPayment();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_credit_info);
        pageTitle = getIntent().getStringExtra("title");
        rightTitle = getIntent().getStringExtra("rightTitle");
        submitBean = (QuerySubmitBean) getIntent().getSerializableExtra("querySubmitBean");
        sessionId = SpUtils.getString(this, "session");
        initView();
        getSecureFlag();
        initListener();

    }


    private static final int SDK_PAY_FLAG = 100;
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    String resultStatus = "";
                    for (String key : payResult.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = payResult.get(key);
                        }
                    }

                    if (resultStatus.equals("9000")) {

                        Intent intent = new Intent(PersonalCreditInfoActivity.this, PersonalCreditInfoActivity.SearchResultActivity.class);
                        intent.putExtra("orderNumber", orderNumber);
                        intent.putExtra("orderMoney", orderMoney);
                        startActivityForResult(intent, REQUEST_CODE_SEARCH);
                        ToastUtils.showToast(PersonalCreditInfoActivity.this, "");

                    } else {
                        ToastUtils.showToast(PersonalCreditInfoActivity.this, "");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始支付宝支付
     */
    private void startAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PersonalCreditInfoActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onPayTypeSelected(ZhifuTypeBean mZhifuTypeBean) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        this.selectedPayType = mZhifuTypeBean;
        payTypeView.setText(mZhifuTypeBean.getName());
        selectedPayType.setId(mZhifuTypeBean.getId());
    }

    @Override
    public void dismissPayDialog() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }
}
