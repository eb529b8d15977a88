/*
 * Collects a buyer's name, phone, region, street address and quantity, then submits an order and
 * passes the returned signed data to Alipay or WeChat Pay. onCreate reads the session and calls
 * loadUserInfo, whose response fills buyDeviceInfo. fillUserInfo then fills the form, the unit
 * price, the payment-type list and the listeners. The region comes back from AddressActivity
 * through onActivityResult, and updateTotalMoney combines the quantity and unitPrice fields.
 * Tapping the pay area runs getSecureFlag, which validates the form and sends the order. The
 * Alipay result is produced on a worker thread and handed to payHandler.
 */
package com.quateza.ui.label;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.ZhifuTypeAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.UserBuyDeviceBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.AddressActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelPayActivity extends BaseBlueActivity implements View.OnClickListener {
    private ProgressLinearLayout progressLayout;
    private String sessionId;
    private NfcAdapter nfcAdapter;
    private UserBuyDeviceBean buyDeviceInfo;
    /**
     * Region chosen in AddressActivity. getSecureFlag refuses to submit while cityBean is null or
     * has an empty name.
     */
    private AddressBean provinceBean = null, cityBean = null, countryBean = null;
    private EditText nameEdit,phoneEdit,detailAddressEdit;
    private LinearLayout addressLayout;
    private TextView addressText,topRightText,goodsName,tipText,moneyTipText,totalMoneyText,payButtonText,cardMoneyText;
    private ImageView goodsImage,tipImage,minImage,addImage;
    /**
     * quantity starts at 1. unitPrice stays 0 until a load response supplies the goods price.
     */
    private int quantity = 1,unitPrice;
    private RelativeLayout payLayout;
    private MyListview payTypeList;
    private ZhifuTypeAdapter payTypeAdapter;
    private EditText numberEdit;
    /**
     * Holds the id of the checked payment type as a string and is sent as payType. selectedPayType
     * decides which payment SDK handles the order response.
     */
    private String payTypeId;
    private ZhifuTypeBean selectedPayType;
    private final int payRequestCode = 1000;
    /**
     * Receives the Alipay result posted from the payment thread, so the navigation and toast run
     * on the thread that created this handler.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    String resultInfo = "";
                    String resultStatus = "";
                    // The map comes from payV2. Only the resultStatus value affects what happens
                    // next.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    Set<String> keys = map.keySet();
                    for (String key : keys){
                        if(TextUtils.equals(key, "resultStatus")) {
                            resultStatus = map.get(key);
                        } else if(TextUtils.equals(key, "result")) {
                            resultInfo = map.get(key);
                        } else if(TextUtils.equals(key, "memo")) {
                            String memo = map.get(key);
                        }
                    }
                    // A resultStatus of "9000" opens the order list and closes this screen. Any
                    // other value, including the empty default when the key is absent, shows a
                    // failure toast.
                    if(resultStatus.equals("9000")) {
                        //支付成功
                        Intent intent = new Intent(LabelPayActivity.this, LabelOrderListActivity.class);
                        intent.putExtra("title", "订单中心");
                        LabelPayActivity.this.startActivity(intent);
                        LabelPayActivity.this.finish();
                    } else {
                        //支付失败
                        ToastUtils.showToast(LabelPayActivity.this.getApplicationContext(), "支付失败");
                    }
                    break;
            }
        };
    };
    //启动支付宝
    private void startAlipay(final String orderInfo) {
        // payV2 blocks until payment ends, so it runs on a new thread. Its result is posted with
        // what = 100, which matches the handler's only case.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(LabelPayActivity.this);
                //第二个参数为是否显示加载框
                Map<String, String> result = alipay.payV2(orderInfo,true);
                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    //初始化布局
    private void initView() {
        //标题
        setTopTitleText(getIntent().getStringExtra("title")); //更改bar标题
        //设置返回事件
        this.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回事件
                LabelPayActivity.this.finish();
            }
        });
        progressLayout = (ProgressLinearLayout)findViewById(R.id.ll_progress);
        topRightText = (TextView)findViewById(R.id.top_right);
        nameEdit = (EditText)findViewById(R.id.et_name);
        phoneEdit = (EditText)findViewById(R.id.et_phone);
        addressLayout = (LinearLayout)findViewById(R.id.ll_address);
        addressText = (TextView)findViewById(R.id.tv_address);
        detailAddressEdit = (EditText)findViewById(R.id.et_address);
        goodsImage = (ImageView)findViewById(R.id.iv);
        goodsName = (TextView)findViewById(R.id.tv_name);
        // This id is taken from the com.ehking.sdk.wepay R class, not from the app's own R.
        tipText = (TextView)findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        tipImage = (ImageView)findViewById(R.id.iv_tip);
        payTypeList = (MyListview)findViewById(R.id.lv_zhifu);
        moneyTipText = (TextView)findViewById(R.id.tv_money_tip);
        totalMoneyText = (TextView)findViewById(R.id.tv_searchMoney);
        payButtonText = (TextView)findViewById(R.id.tv_zhifu);
        cardMoneyText = (TextView)findViewById(R.id.tv_card_money);
        minImage = (ImageView)findViewById(R.id.iv_min);
        numberEdit = (EditText)findViewById(R.id.et_num);
        addImage = (ImageView)findViewById(R.id.iv_add);
        payLayout = (RelativeLayout)findViewById(R.id.ll_pay);

        // In onClick, this text opens the order list titled 订单中心.
        topRightText.setText("订单中心");
        topRightText.setOnClickListener(this);
    }
    //判断手机是否支持NFC
    private void checkNfcSupport() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A null default adapter means the device offers no NFC. Because this runs in every
        // onResume, the dialog can appear again each time the screen resumes.
        if (nfcAdapter == null) {
            showNfcUnsupportedDialog();
        }
    }
    //点击支付按钮
    private void onPayButtonClick() {
        getSecureFlag();
    }
    //填充页面数据及侦听事件
    private void fillUserInfo() {
        // Nothing is filled until loadUserInfo has stored a response.
        if (buyDeviceInfo == null) return;

        nameEdit.setText(buyDeviceInfo.getName());
        phoneEdit.setText(buyDeviceInfo.getPhone());
        moneyTipText.setText(buyDeviceInfo.getMail_name());
        payButtonText.setText(buyDeviceInfo.getButton_pay());
        Glide.with(this).load(buyDeviceInfo.getGoodsState()).into(tipImage);
        if (buyDeviceInfo.getGoodsMsg() != null) {
            Glide.with(this).load(buyDeviceInfo.getGoodsMsg().getImg()).into(goodsImage);
            goodsName.setText(buyDeviceInfo.getGoodsMsg().getTitle());
            cardMoneyText.setText(buyDeviceInfo.getGoodsMsg().getMoney());
            // mail_money must be an integer string. For example, "12" sets unitPrice to 12 and the
            // total shows ¥12 for the starting quantity of 1.
            unitPrice = Integer.parseInt(buyDeviceInfo.getGoodsMsg().getMail_money());
            totalMoneyText.setText("¥" + buyDeviceInfo.getGoodsMsg().getMail_money());
        }

        if (buyDeviceInfo.getPayMsg() != null && buyDeviceInfo.getPayMsg().size()>0) {
            // The first payment type is preselected, so a pay tap made without touching the list
            // uses that option.
            buyDeviceInfo.getPayMsg().get(0).setCheck(true);
            selectedPayType = buyDeviceInfo.getPayMsg().get(0);
            payTypeId = String.valueOf(buyDeviceInfo.getPayMsg().get(0).getId());
            if (payTypeAdapter == null) {
                payTypeAdapter = new ZhifuTypeAdapter(buyDeviceInfo.getPayMsg(), getApplicationContext());
                payTypeList.setAdapter(payTypeAdapter);
            } else {
                payTypeAdapter.notifyDataSetChanged();
            }
            payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every option is cleared before the tapped one is checked, so only one option
                    // shows as checked.
                    for (int i = 0; i < buyDeviceInfo.getPayMsg().size(); i++) {
                        buyDeviceInfo.getPayMsg().get(i).setCheck(false);
                    }
                    selectedPayType = buyDeviceInfo.getPayMsg().get(position);
                    selectedPayType.setCheck(true);
                    payTypeId = String.valueOf(selectedPayType.getId());
                    payTypeAdapter.notifyDataSetChanged();
                }
            });
        }
        //设置事件侦听
        addressLayout.setOnClickListener(this);
        addImage.setOnClickListener(this);
        minImage.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int i, int i1, int i2) {}
            @Override
            public void onTextChanged (CharSequence s, int i, int i1, int i2) {
                // Digits after a decimal point are cut off. For example, "3.5" becomes "3", and
                // setText fires this watcher again with "3". A trailing point such as "3." is left
                // in the field but parses as 3.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 0) {
                        s = s.toString().subSequence(0,s.toString().indexOf(".") );
                        numberEdit.setText(s);
                        numberEdit.setSelection(s.length());
                    }
                }
                if (s.toString().contains(".")) {

                } else if (!s.toString().startsWith("0") && s.toString().length() > 5) {
                    numberEdit.setText(s.subSequence(0, 5));
                    numberEdit.setSelection(5);
                }
                // An empty field leaves quantity unchanged. The focus listener below restores 1 in
                // that case.
                String digits = s.toString().replace(".", "");
                if (!TextUtils.isEmpty(digits)) {
                    quantity = Integer.parseInt(digits);
                    updateTotalMoney();
                }
            }
            @Override
            public void afterTextChanged (Editable editable) {}
        });
        //设置失去焦点事件
        numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When focus changes and the field is empty, the quantity resets to 1 and the
                // total is recomputed.
                if (TextUtils.isEmpty(numberEdit.getText().toString())) {
                    quantity = 1;
                    numberEdit.setText(String.valueOf(quantity));
                    updateTotalMoney();
                }
            }
        });
    }
    //更新应付金额
    private void updateTotalMoney() {
        // Integer arithmetic. For example, quantity 3 and unitPrice 12 display "¥36".
        String itemTotal = String.valueOf(quantity * unitPrice);
        totalMoneyText.setText("¥" + itemTotal);
    }
    //提示手机不支持Nfc
    private void showNfcUnsupportedDialog() {
        // The dialog cannot be cancelled, so only its buttons close it. Cancel also closes this
        // screen, and confirm just dismisses the dialog.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_tip, null);
        final AlertDialog unsupportedDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        unsupportedDialog.setCancelable(false);
        unsupportedDialog.setView(dialogView);
        unsupportedDialog.show();

        TextView confirmText = (TextView) dialogView.findViewById(R.id.tv_confrim);
        TextView tipText = (TextView) dialogView.findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.tv_cancle);
        tipText.setText("该手机不支持NFC功能，是否继续领取标签卡");
        confirmText.setText("继续");

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsupportedDialog.dismiss();
                LabelPayActivity.this.finish();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsupportedDialog.dismiss();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This request code matches the one passed to startActivityForResult for the region
            // picker in onClick.
            case 0x2AE:
                if(resultCode == RESULT_OK) {
                    provinceBean = (AddressBean)data.getSerializableExtra("provinceBean");
                    cityBean = (AddressBean)data.getSerializableExtra("cityBean");
                    countryBean = (AddressBean)data.getSerializableExtra("countryBean");
                    // Province, city and county names are joined with "\r". They are set only when
                    // the picker returns RESULT_OK.
                    addressText.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countryBean.getSa_name());
                }
                break;
        }
    }
    //单击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_address:
                //选择地区
                Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
                startActivityForResult(intent, 0x2AE);
                break;
            case R.id.iv_add:
                // setText fires the TextWatcher, which parses the new number and updates the
                // total.
                quantity++;
                numberEdit.setText(String.valueOf(quantity));
                break;
            case R.id.iv_min:
                quantity--;
                // At 1 the decrement is undone and the field is left as it is, so the quantity
                // never drops below 1 here.
                if (quantity < 1) {
                    quantity = 1;
                } else {
                    numberEdit.setText(String.valueOf(quantity));
                }
                break;
            case R.id.ll_pay:
                onPayButtonClick();
                break;
            case R.id.top_right:
                Intent intent1 = new Intent(this, LabelOrderListActivity.class);
                intent1.putExtra("title", "订单中心");
                startActivity(intent1);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_pay);
        sessionId = SpUtils.getString(this, "session");
        initView();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nfcAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNfcSupport();
    }

    //提交订单并发起支付
    public void getSecureFlag() {
        final String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = detailAddressEdit.getText().toString();

        if(name.equals("")) {
            ToastUtils.showToast(this.getApplicationContext(), "请输入姓名");
            return;
        }

        if(phone.equals("")) {
            ToastUtils.showToast(this.getApplicationContext(), getResources().getString(R.string.pos_qsrlxdh));
            return;
        }

        if(cityBean == null || TextUtils.isEmpty(cityBean.getSa_name())) {
            ToastUtils.showToast(this.getApplicationContext(), "请选择所在城市");
            return;
        }
        if(address.equals("")) {
            ToastUtils.showToast(this.getApplicationContext(), getResources().getString(R.string.pos_qsrxxdz));
            return;
        }
        if (quantity <= 0) {
            ToastUtils.showToast(this.getApplicationContext(), "购买标签卡数量大于0");
            return;
        }
        //异步请求
        HttpUtils.getSigned(this, AppConfig.confirmPaymentUrl + sessionId + "&type=2&name=" + Uri.encode(name) + "&phone=" + Uri.encode(phone) + "&address=" + Uri.encode(addressText.getText().toString() + address) + "&payType=" + payTypeId + "&number=" + quantity, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                int ec;
                String em;
                JSONObject json, dataJSON;
                try {
                    json = new JSONObject(t);
                    ec = json.getInt("ec");
                    em = json.getString("em");
                    if(ec == 200) {
                       dataJSON = json.getJSONObject("data");
                       // Payment type id 1 reads sign_str as a string for Alipay. Id 2 reads it as
                       // an object holding the WeChat Pay fields. Any other id does nothing after
                       // a successful response.
                       if (selectedPayType.getId() == 1) {
                            //支付宝支付
                            String payStr = dataJSON.getString("sign_str");
                            startAlipay(payStr);
                        } else if (selectedPayType.getId() == 2) {
                            //微信支付
                            JSONObject wb = dataJSON.getJSONObject("sign_str");
                            // The app id is also saved in preferences under "wxappid" before the
                            // request is built.
                            SpUtils.putString(getApplicationContext(), "wxappid",wb.getString("appid"));
                            IWXAPI wxAPI = WXAPIFactory.createWXAPI(LabelPayActivity.this, wb.getString("appid"));
                            PayReq request = new PayReq();
                            request.appId = wb.getString("appid");
                            request.partnerId = wb.getString("mch_id");
                            request.prepayId = wb.getString("prepay_id");
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = wb.getString("nonce_str");
                            request.timeStamp = wb.getString("timeStamp");
                            request.sign = wb.getString("sign");
                            wxAPI.sendReq(request);
                        }
                    } else if(ec == 305) {
                        // Code 305 reloads the user info through AuthHelper and closes this
                        // screen.
                        AuthHelper.loadUserInfo(LabelPayActivity.this.getApplicationContext());
                        finish();
                    } else {
                        ToastUtils.showToast(LabelPayActivity.this.getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key only prints a stack trace, and the user
                    // sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                loadingDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is dismissed in both onFailure and onFinish, whichever runs.
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
        });
    }

    //获取用户购买信息
    public void loadUserInfo() {
        // Code 200 converts data into buyDeviceInfo with Gson and fills the form. Code 400 shows
        // the server message, and other codes are ignored.
        HttpUtils.getSigned(this, AppConfig.userBuyDeviceUrl + sessionId + "&type=2", new BaseHttpRequestCallback<String>(){
            @Override
            protected void onSuccess(String t) {
                int ec;
                String em;
                JSONObject jsonObject, dataJSON;
                try {
                    jsonObject = new JSONObject(t);
                    ec = jsonObject.getInt("ec");
                    em = jsonObject.getString("em");
                    if (ec == 200) {
                        dataJSON = jsonObject.getJSONObject("data");
                        buyDeviceInfo = new Gson().fromJson(dataJSON.toString(), UserBuyDeviceBean.class);
                        fillUserInfo();
                    } else if(ec == 400) {
                        ToastUtils.showToast(LabelPayActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                loadingDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
        });
    }
}
