/*
 * Runs a VIP or deposit purchase screen: it fetches the page from the server, lets the user pick a
 * goods item and a payment method, and starts the matching payment flow. On creation it reads the
 * session and the pos_type extra, registers the payment broadcast receiver, wires the views and
 * loads the page, which bindDepositPage fills in. Pressing pay calls getSecureFlag, which asks the
 * server for a signed order and then branches on the chosen pay type id: Alipay on a worker
 * thread, WeChat through its SDK, an in-app web page, or the external browser. Each success path
 * reports OK to the caller and finishes. The Alipay success path and the WeChat broadcast path
 * also call the success URL first.
 */
package com.quateza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.DepositRvAdapter;
import com.quateza.adapter.PayOptionsRecyclerAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.DepositPageBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.StatusListener;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.BottomDialog;
import com.quateza.views.LoadingDialog2;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives selectPayType and dismissPayTypeDialog callbacks from the payment-option list
 * shown in the bottom dialog.
 */
public class ToVipActivcity extends BaseBlueActivity implements PayOptionsRecyclerAdapter.PayOptionListener {

    private TextView titleView;
    private ImageView backButton;
    private RecyclerView depositRecycler;
    private DepositRvAdapter depositAdapter;
    private LinearLayout payTypeLayout,agreementLayout;
    private TextView payTypeText,moneyView,payButtonText,agreementText,promptText,promptMoneyText;
    private TextView reNameText;
    private RelativeLayout payButton,msgLayout;
    /**
     * Set to the first entry of pay_list when the page binds and replaced by selectPayType; while
     * it is null, pressing pay reloads the page instead of ordering.
     */
    private ZhifuTypeBean selectedPayType = null;
    /**
     * Model of the goods item currently chosen, sent as the type parameter when the order is
     * requested.
     */
    private String modelType ;

    private EditText phoneEdit;
    private TextView msgText;
    private Button changeButton;
    private LinearLayout rePhoneLayout;

    private CheckBox agreementCheck;

    /**
     * Session string read from SpUtils and appended to every request URL.
     */
    private String session;


    /**
     * Request code for the web payment activity; onActivityResult only reacts to this code.
     */
    private final int payRequestCode = 1000;
    /**
     * Comes from the pos_type intent extra and is sent with the page request; value 3 also shows
     * the message bar.
     */
    private int posType = 0;
    /**
     * A new BottomDialog is created on each tap of the pay-type row; this field holds the latest
     * one so callbacks can dismiss it.
     */
    private Dialog bottomSheetDialog;
    /**
     * Created lazily on the first dialog opening and reused on later ones.
     */
    private PayOptionsRecyclerAdapter payOptionsAdapter;

    private void initView() {
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        depositRecycler = findViewById(R.id.rv_deposit);
        payTypeLayout = findViewById(R.id.ll_payType);
        payTypeText = findViewById(R.id.tv_payType);
        moneyView = findViewById(R.id.tv_money);
        payButtonText = findViewById(R.id.tv_zhifu);
        payButton = findViewById(R.id.rl_zhifu);
        agreementText = findViewById(R.id.tv_xieyi);
        promptText = findViewById(R.id.tv_prompt);
        promptMoneyText = findViewById(R.id.tv_prompt_money);

        phoneEdit = findViewById(R.id.et_phone);
        reNameText = findViewById(R.id.tv_reName);
        changeButton = findViewById(R.id.btn_change);
        rePhoneLayout = findViewById(R.id.ll_rePhone);
        agreementCheck = findViewById(R.id.cb_xieyi);
        agreementLayout = findViewById(R.id.ll_xieyi);
        msgLayout = findViewById(R.id.rl_msg);
        msgText = findViewById(R.id.tv_msg);

        // The phone field is made non-focusable when the page binds; this button makes it
        // focusable again and opens the soft keyboard so the number can be edited.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                phoneEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEdit,0);

            }
        });



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen pay type the page is reloaded, which picks the first option
                // from the server list again.
                if(selectedPayType == null){
                    loadDepositPage();
                }else{
                    getSecureFlag();
                }
            }
        });
        // Pay starts disabled until the agreement box is checked, directly or automatically when
        // the page has no agreement.
        payButton.setClickable(false);
        // Toggling the agreement box switches both clickability and background, so the button
        // looks disabled whenever it cannot be pressed.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payButton.setClickable(true);
                    payButton.setBackgroundResource(R.drawable.btn_shape);
                }else{
                    payButton.setClickable(false);
                    payButton.setBackgroundResource(R.drawable.btn_shape_se);
                }
            }
        });
        // Opens the agreement text in MessageNewsActivity with type 4.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MessageNewsActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        });
    }

    /**
     *  加载充值页面
     */
    private void loadDepositPage() {
        // The session is appended straight after the configured URL, then pos_type; the loading
        // dialog is shown in onStart and dismissed in both onFailure and onFinish.
        HttpUtils.getSigned(ToVipActivcity.this, AppConfig.depositPageUrl + session + "&pos_type=" + posType, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                DepositPageBean bean = new Gson().fromJson(responseInfo,DepositPageBean.class);
                // A null parse result ends handling silently; an ec other than 200 shows the
                // server message em instead of binding.
                if(bean == null) return;
                if(bean.getEc() == 200){
                    if(bean.getData() != null){
                        bindDepositPage(bean.getData());
                    }
                }else{
                    ToastUtils.showToast(getApplicationContext(), bean.getEm());
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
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
                LoadingDialog2.show(ToVipActivcity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the web payment activity is started for a result; its RESULT_OK is passed on to
        // this screen's caller before closing.
        if (requestCode == payRequestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tovip);
        session = SpUtils.getString(this, "session");
        // Missing extra yields 0.
        posType = getIntent().getIntExtra("pos_type", 0);
        // The action is a custom string, not a platform constant; the sender must use exactly this
        // literal.
        IntentFilter payIntentFilter = new IntentFilter("Intent.ACTION_WXPAY");
        // Not exported: only this app's WXPayEntryActivity may report the payment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, payIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver,payIntentFilter);
        }
        // Views must be found before loadDepositPage runs, because its success callback writes
        // into them.
        initView();
        loadDepositPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(payReceiver);// 记得注销已注册的Receiver
    }

    public void getSecureFlag() {
        // The order request carries the pay type id, the phone field text (edited or as bound) and
        // modelType of the selected goods item.
        HttpUtils.getSigned(this,AppConfig.receiveUpNewUrl + session+"&payType="+selectedPayType.getId()+"&rePhone="+phoneEdit.getText()+"&type="+modelType, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseInfo) {
                try{
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    // Any missing key or malformed JSON throws JSONException, which is only
                    // printed, so no payment starts.
                    int code = jsonObject.getInt("ec");
                    if(code == 200){
                        JSONObject json = jsonObject.getJSONObject("data");
                        // Ids 1 to 4 select Alipay, WeChat, in-app web page and external browser;
                        // any other id starts nothing.
                        if (selectedPayType.getId() == 1){ // 支付宝
                            String orderInfo = json.getString("sign_str");
                            startAlipayPay(orderInfo);//  去支付宝付款
                        }else if(selectedPayType.getId() == 2){  // 微信
                            JSONObject wxpayJson = json.getJSONObject("sign_str");
                            // The app id is stored under wxappid so it can be read back later, and
                            // the same id registers the IWXAPI instance.
                            SpUtils.putString(getApplicationContext(),"wxappid",wxpayJson.getString("appid"));
                            IWXAPI api = WXAPIFactory.createWXAPI(ToVipActivcity.this, wxpayJson.getString("appid"));
                            PayReq req = new PayReq();
                            req.appId		= wxpayJson.getString("appid");
                            req.partnerId	= wxpayJson.getString("mch_id");       //商家id
                            req.prepayId	= wxpayJson.getString("prepay_id");  //预订单号
                            // Fixed package value; every other PayReq field comes from the
                            // server's sign_str object. The outcome arrives later through
                            // payReceiver.
                            req.packageValue  = "Sign=WXPay";
                            req.nonceStr = wxpayJson.getString("nonce_str");
                            req.timeStamp = wxpayJson.getString("timeStamp");
                            req.sign   = wxpayJson.getString("sign");
                            api.sendReq(req);
                        }else if(selectedPayType.getId() == 3){
                            // The web page is started for a result, so a RESULT_OK from it reaches
                            // onActivityResult and closes this screen too.
                            String title = json.getString("title");
                            String url = json.getString("url");
                            String direct_url = json.getString("direct_url");
                            Intent intent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            intent.putExtra("direct_url", direct_url);
                            startActivityForResult(intent, payRequestCode);
                        }else if(selectedPayType.getId() == 4){
                            //  浏览器 直接支付
                            String url = json.getString("url");
                            // Browser payments report nothing back; this screen stays open.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }

                    }
                    // Runs on both success and error codes, so the server's em message is always
                    // shown when the JSON parses.
                    ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // loadingDialog is not declared in this class, so it comes from BaseBlueActivity.
                loadingDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Re-enables pay after every request, whatever the agreement box state.
                payButton.setClickable(true);
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disabling pay while the request runs stops repeated taps from requesting several
                // orders.
                payButton.setClickable(false);
                loadingDialog.show();
            }
        });

    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void startAlipayPay(final String orderInfo) {
        // payV2 blocks until Alipay returns, so it runs on a new thread and hands the result map
        // to payHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ToVipActivcity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // what 100 is the only code payHandler acts on.
                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {   // 支付宝支付
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) msg.obj;
                String resultInfo = "";
                String resultStatus = "";
                // 获取返回的值
                for (String key : result.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        resultInfo = result.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        String memo = result.get(key);
                    } else {
                        resultInfo = result.get(key);
                    }
                }

                // If the map has no resultStatus key it stays empty and the payment counts as
                // failed.
                if (resultStatus.equals("9000")) {   // 成功
                    setResult(RESULT_OK);
                    ToastUtils.showToast(ToVipActivcity.this, "支付成功");
                    // Tells the server about the success with a plain GET whose response is not
                    // handled here.
                    HttpUtils.get(ToVipActivcity.this, AppConfig.receiveUpSuccessUrl + session);
                    finish();
                } else {
                    ToastUtils.showToast(ToVipActivcity.this, "支付失败");
                }
            }
        }
    };


    @Override
    public void dismissPayTypeDialog() {
        // Guarded so it does nothing when no dialog was ever created or it is already closed.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     *  绑定界面
     * @param data
     */
    private void bindDepositPage(DepositPageBean.DataBean data) {
        // Type 1 hides the recipient phone row; any other type shows it.
        if(data.getType() == 1){
            rePhoneLayout.setVisibility(View.GONE);
        }else{
            rePhoneLayout.setVisibility(View.VISIBLE);
        }

        // Marks only the first option as checked and selects it, so the pay list and
        // selectedPayType start in agreement; an empty list leaves selectedPayType unchanged.
        for (int i = 0; i < data.getPay_list().size() ; i++) {
            ZhifuTypeBean bean = data.getPay_list().get(i);
            if (i == 0) {
                selectedPayType = bean;
                bean.setCheck(true);
            } else {
                bean.setCheck(false);
            }
        }

        // For pos_type 3 the server text is shown in the message bar; otherwise the bar is hidden.
        if(posType == 3){
            msgText.setText(data.getMsg());
            msgLayout.setVisibility(View.VISIBLE);
        }else{
            msgLayout.setVisibility(View.GONE);
        }

        // The bound phone is read-only until the change button re-enables focus.
        phoneEdit.setText(data.getRePhone());
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
        reNameText.setText(data.getReText());


        titleView.setText(data.getPage_title());

        // With no goods list the recycler, prices and modelType are left as they were.
        if(data.getPos_list() != null){
            //  goods
            if (data.getPos_list().size() == 1) {
                // One item gets a single-column grid; two or more get two columns.
                GridLayoutManager layoutManager1 = new GridLayoutManager(this,1);
                depositRecycler.setLayoutManager(layoutManager1);
            } else {
                GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                depositRecycler.setLayoutManager(layoutManager);
            }

            // The first goods item is shown by default, e.g. money 30 displays as "¥ 30" in both
            // the total and the prompt, and its model becomes modelType.
            moneyView.setText("¥ " + data.getPos_list().get(0).getMoney());
            promptMoneyText.setText("¥ " + data.getPos_list().get(0).getMoney());
            promptText.setText(data.getPos_list().get(0).getText());
            modelType = data.getPos_list().get(0).getModel();
            depositAdapter = new DepositRvAdapter(this,data.getPos_list());
            depositRecycler.setAdapter(depositAdapter);
            // The selection listener is set only when there is a choice to make; with one item the
            // defaults above stand.
            if(data.getPos_list().size() >1){
                depositAdapter.setListener(new StatusListener() {
                    @Override
                    public void onCode(int code) {
                        // code is the tapped item's index in pos_list; e.g. code 2 shows the third
                        // item's money and text and sends its model as type on the next order.
                        promptMoneyText.setText("¥ " + data.getPos_list().get(code).getMoney());
                        promptText.setText(data.getPos_list().get(code).getText());
                        moneyView.setText("¥ " + data.getPos_list().get(code).getMoney());
                        modelType = data.getPos_list().get(code).getModel();
                    }

                    @Override
                    public void onCodeMessage(int code, String message) {

                    }
                });
            }
        }
        // The sheet lists the same pay_list objects bound above, so their check flags carry over
        // between openings.
        payTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_options, null);
                bottomSheetDialog = new BottomDialog(ToVipActivcity.this, dialogView, R.style.dialog);
                RecyclerView rvPay = dialogView.findViewById(R.id.rl_pay);
                // getBaseContext is used for the adapter while this activity is its listener.
                if (payOptionsAdapter == null) {
                    payOptionsAdapter = new PayOptionsRecyclerAdapter(getBaseContext(), ToVipActivcity.this);
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(ToVipActivcity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvPay.setLayoutManager(layoutManager);
                payOptionsAdapter.setItems(data.getPay_list());
                rvPay.setAdapter(payOptionsAdapter);
                bottomSheetDialog.show();
            }
        });
        String agreement_name = data.getAgreement_name();
        // With no agreement name the box is checked, which also enables pay through the change
        // listener, and the row is hidden.
        if(TextUtils.isEmpty(agreement_name)){
            //  不显示
            agreementCheck.setChecked(true);
            agreementLayout.setVisibility(View.GONE);
        }else{
            agreementText.setText(agreement_name);
            agreementLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void selectPayType(ZhifuTypeBean payType) {
        // Closes the sheet before recording the choice, so one tap both selects and dismisses.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        // The chosen name replaces the pay-type label; the id read later in getSecureFlag comes
        // from this object.
        selectedPayType = payType;
        payTypeText.setText(payType.getName());
        selectedPayType.setId(payType.getId());
    }

    /**
     * Receives the WeChat result broadcast registered in onCreate; every received broadcast is
     * treated as a successful payment.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads user info, reports success to the caller and server, then closes.
            AuthHelper.loadUserInfo(context);
            ToastUtils.showToast(ToVipActivcity.this,"支付成功");
            ToVipActivcity.this.setResult(Activity.RESULT_OK);
            HttpUtils.get(ToVipActivcity.this, AppConfig.receiveUpSuccessUrl + session);
            finish();
        }
    };
}
