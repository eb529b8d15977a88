/*
 * Runs an order screen for requesting a POS device. It loads upgrade details, lets the user pick a
 * device and a payment method, collects the recipient's name, phone and region, and places an
 * order that is paid by one of four routes. onCreate reads the session, then loadUpgradeInfo
 * fetches the data that bindUpgradeInfo puts on screen. bindUpgradeInfo and selectPayItem set
 * posNumber and payType, which getSecureFlag later writes into the order URL. The region comes
 * back from AddressActivity through onActivityResult. Depending on payType, the order reply starts
 * an Alipay task on a worker thread, sends a WeChat pay request, opens an in-app payment page or
 * opens an external URL.
 */
package com.quateza.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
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
import com.quateza.adapter.PayListAdapter;
import com.quateza.adapter.PosUpgradeAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.PosChooseBean;
import com.quateza.bean.UserUpgradeBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请pos机
 */
public class ApplyPosActivity extends BaseBlueActivity implements View.OnClickListener {

    private EditText nameEdit;//收件人名字
    private EditText phoneEdit;//收件人手机号码
    private TextView addressView;//联系地址
    private EditText addressEdit;//收件人地址
    private TextView btnMsgView;//按钮文字
    private TextView moneyView;//金额
    private GridView posGrid;//pos机型列表
    private RelativeLayout payButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView tipView; // 提示
    private LinearLayout addressLayout;
    private LinearLayout applyPosLayout;

    private LinearLayout agreementLayout;
    private CheckBox agreementCheck;
    private TextView agreementText;

    private MyListview payListView;
    /**
     * Built in getSecureFlag by concatenating the URL-encoded province, city, country and detail
     * address with no separators.
     */
    private String address;
    private String session;
    /**
     * Id of the checked payment entry; it is set only by selectPayItem and stays 0 until the
     * upgrade data has been bound.
     */
    private int payType;
    /**
     * Device count sent as the number parameter; the default comes from the first device, and the
     * adapter's selection listener replaces it.
     */
    private String posNumber;


    private ProgressLinearLayout progressLayout;

    private PosUpgradeAdapter posAdapter = null;
    /**
     * The three region beans are set together when the address picker returns OK, and they stay
     * null until then.
     */
    private AddressBean provinceBean = null;
    private AddressBean cityBean = null;
    private AddressBean countryBean = null;

    private PosChooseBean posChooseBean = null;

    /**
     * Request code for the in-app payment page; it is also used as a case label in
     * onActivityResult.
     */
    private final int payRequestCode = 1000; // 网页支付结果请求码
    private PayListAdapter payAdapter = null;
    /**
     * Always prints two decimals and at least one integer digit: 249 becomes "249.00" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_pos);

        // Read before loadUpgradeInfo and getSecureFlag, which both append it to their URLs.
        session = SpUtils.getString(this, "session");

        initView();

        loadUpgradeInfo();
    }

    private void initView() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        payButton = (RelativeLayout) findViewById(R.id.rl_zhifu);
        tipView = (TextView) findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        applyPosLayout = (LinearLayout) findViewById(R.id.ll_applypos);
        payListView = (MyListview) findViewById(R.id.lv_zhifu);

        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        addressEdit = (EditText) findViewById(R.id.et_address);
        btnMsgView = (TextView) findViewById(R.id.tv_zhifu);
        moneyView = (TextView) findViewById(R.id.tv_searchMoney);
        posGrid = (GridView) findViewById(R.id.gv_horizontal);

        agreementLayout = (LinearLayout) findViewById(R.id.ll_xieyi);
        agreementCheck = (CheckBox) findViewById(R.id.cb_xieyi);
        agreementText = (TextView) findViewById(R.id.tv_xieyi);

        backButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        String titleStr = getIntent().getStringExtra("title");
        // The intent title shows only until bindUpgradeInfo replaces it with the server's title.
        titleView.setText(titleStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code used when opening the address picker; its reply carries three
            // AddressBean extras whose names are shown joined by "\r".
            case 686: //设置联系地址
                if (resultCode == RESULT_OK) {
                    provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
                    cityBean = (AddressBean) data.getSerializableExtra("cityBean");
                    countryBean = (AddressBean) data.getSerializableExtra("countryBean");

                    addressView.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countryBean.getSa_name());
                }
                break;
            case payRequestCode:
                // A successful web payment passes RESULT_OK on to the caller and closes this
                // screen; any other result keeps the screen open so the user can try again.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                // Back also reports RESULT_OK to the caller before finishing.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ll_address:
                startActivityForResult(new Intent(getApplicationContext(), AddressActivity.class), 686);
                break;
            case R.id.rl_zhifu:
                getSecureFlag();
                break;
        }
    }

    public void getSecureFlag() {
        String nameStr = nameEdit.getText().toString();
        String phoneStr = phoneEdit.getText().toString();
        String addressText = addressEdit.getText().toString();
        String name = nameStr;

        // Checks run in this order: phone, region, then detail address. Each failure shows its own
        // toast and returns before any request is sent. Only cityBean is checked, since
        // onActivityResult sets all three region beans together.
        if (phoneStr.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.pos_qsrlxdh));
            return;
        }

        if (cityBean == null || TextUtils.isEmpty(cityBean.getSa_name())) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhss));
            return;
        }

        if (addressText.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.pos_qsrxxdz));
            return;
        }

        String provinceStr = provinceBean.getSa_name();
        String cityStr = cityBean.getSa_name();
        String countryStr = countryBean.getSa_name();

        // Name, region names and detail address are UTF-8 URL-encoded so that Chinese text and
        // spaces survive the query string; phone, payType and posNumber are appended unchanged.
        try {
            provinceStr = URLEncoder.encode(provinceStr, "utf-8");
            cityStr = URLEncoder.encode(cityStr, "utf-8");
            countryStr = URLEncoder.encode(countryStr, "utf-8");

            name = URLEncoder.encode(nameStr, "utf-8");
            addressText = URLEncoder.encode(addressText, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Example: the parts "A", "B", "C" and "street 1" give "ABCstreet+1", because URLEncoder
        // turns a space into +.
        address = provinceStr + cityStr + countryStr + addressText;

        HttpUtils.get(ApplyPosActivity.this, AppConfig.userUpgradeOrderUrl + session + "&name=" + name + "&phone=" + phoneStr + "&address=" + address + "&payType=" + payType + "&number=" + posNumber, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int ec = jsonObject.getInt("ec");
                    // em is read before ec is tested, so a reply without em lands in the catch
                    // even when ec is 200.
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONObject jData = jsonObject.getJSONObject("data");
                        // The shape of data.sign_str depends on the route: it is a plain string
                        // for payType 1 and an object for payType 2, while payTypes 3 and 4 use
                        // url fields instead.
                        if (payType == 1) { //支付宝支付
                            String signStr = jData.getString("sign_str");
                            startAlipay(signStr);
                        } else if (payType == 2) {
                            JSONObject wxJson = jData.getJSONObject("sign_str");

                            // The appid is saved under "wxappid" in preferences before the request
                            // is sent.
                            SpUtils.putString(getApplicationContext(), "wxappid", wxJson.getString("appid"));

                            IWXAPI api = WXAPIFactory.createWXAPI(ApplyPosActivity.this, wxJson.getString("appid"));

                            PayReq req = new PayReq();
                            // Each PayReq field is copied from the matching key of sign_str;
                            // packageValue is the constant "Sign=WXPay" rather than a server
                            // value.
                            req.appId = wxJson.getString("appid");
                            req.partnerId = wxJson.getString("mch_id");
                            req.prepayId = wxJson.getString("prepay_id");
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = wxJson.getString("nonce_str");
                            req.timeStamp = wxJson.getString("timeStamp");
                            req.sign = wxJson.getString("sign");

                            api.sendReq(req);
                        } else if (payType == 3) {
                            String titleStr = jData.getString("title");
                            String url = jData.getString("url");
                            String direct_url = jData.getString("direct_url");

                            Intent intent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                            intent.putExtra("title", titleStr);
                            intent.putExtra("url", url);
                            intent.putExtra("direct_url", direct_url);
                            // Started for a result so that onActivityResult can close this screen
                            // once the page reports success.
                            startActivityForResult(intent, payRequestCode);
                        } else if (payType == 4) {
                            String url = jData.getString("url");
                            // Opens the URL in whatever app handles ACTION_VIEW; no result comes
                            // back to this screen.
                            Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(i);
                        }
                    } else if (ec == 305) {
                        // For ec 305, the user info is reloaded through AuthHelper and the screen
                        // closes without paying.
                        AuthHelper.loadUserInfo(getApplicationContext());
                        finish();
                    } else {
                        // Any other code shows the server's em message and leaves the form as
                        // filled.
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // onFailure and onFinish both re-enable the button and dismiss the dialog, so the
                // cleanup happens whichever of them runs.
                payButton.setClickable(true);
                payButton.setBackgroundResource(R.drawable.btn_shape);
                LoadingDialog2.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                payButton.setClickable(true);
                payButton.setBackgroundResource(R.drawable.btn_shape);
                LoadingDialog2.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disables and greys the pay button while the request is in flight, so a second
                // tap cannot place a second order.
                payButton.setClickable(false);
                payButton.setBackgroundResource(R.drawable.btn_shape_se);
                LoadingDialog2.show(ApplyPosActivity.this);
            }
        });
    }

    public void loadUpgradeInfo() {
        HttpUtils.get(ApplyPosActivity.this, AppConfig.userUpgradeUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    int ec = jsonObject.getInt("ec");
                    // On any other ec nothing is bound, and the screen keeps the values set in
                    // initView.
                    if (ec == 200) {
                        JSONObject jData = jsonObject.getJSONObject("data");

                        // Gson maps the whole data object onto UserUpgradeBean, including its pay
                        // and device lists.
                        UserUpgradeBean upgradeBean = new Gson().fromJson(jData.toString(), UserUpgradeBean.class);

                        bindUpgradeInfo(upgradeBean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The loading view is replaced by the content on failure as well as on finish.
                progressLayout.showContent();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.showContent();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressLayout.showLoading();
            }
        });
    }

    private void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ApplyPosActivity.this);
                // payV2 blocks until the payment flow ends, which is why it runs on the new thread
                // started below.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result map is posted to handler so that it is handled on the main thread
                // rather than on the worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code that links the worker thread's message to its case in handleMessage.
     */
    private final int SDK_PAY_FLAG = 100;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // 判断resultStatus 为9000则代表支付成功
                    String resultInfo = "";
                    String resultStatus = "";
                    // Every key is scanned, but only resultStatus decides the outcome; if it is
                    // missing it stays "" and the failure toast is shown.
                    for (String key : result.keySet()) {
                        switch (key) {
                            case "resultStatus":
                                resultStatus = result.get(key);
                                break;
                            case "result":
                                resultInfo = result.get(key);
                                break;
                            case "memo":
                                String msgStr = result.get(key);
                                break;
                        }
                    }
                    if (resultStatus.equals("9000")) {
                        // On success the user info is refreshed and RESULT_OK is reported before
                        // finishing; the toast uses the application context, so it still shows
                        // after finish.
                        AuthHelper.loadUserInfo(getApplicationContext());
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.showToast(getApplicationContext(), "支付成功");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 绑定升级信息到界面
     */
    private void bindUpgradeInfo(final UserUpgradeBean upgradeBean) {
        titleView.setText(upgradeBean.getTitle());

        nameEdit.setText(upgradeBean.getName());
        phoneEdit.setText(upgradeBean.getPhone());

        tipView.setText(upgradeBean.getText());

        // With no agreement URL the agreement row is hidden; otherwise it is shown with the box
        // pre-checked and the server's label text.
        if (TextUtils.isEmpty(upgradeBean.getAgreementUrl())) {
            agreementLayout.setVisibility(View.GONE);
        } else {
            agreementCheck.setChecked(true);
            agreementText.setText(upgradeBean.getAgreement());
            agreementLayout.setVisibility(View.VISIBLE);
        }

        // The checkbox listener is attached only when the row is visible. Unchecking disables and
        // greys the pay button, and checking restores it; when the row is hidden, the button stays
        // enabled.
        if (agreementLayout.getVisibility() == View.VISIBLE) {
            agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        payButton.setClickable(true);
                        payButton.setBackgroundResource(R.drawable.btn_shape);
                    } else {
                        payButton.setClickable(false);
                        payButton.setBackgroundResource(R.drawable.btn_shape_se);
                    }
                }
            });
        }

        // Tapping the label opens agreementUrl in the web page screen.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                intent.putExtra("url", upgradeBean.getAgreementUrl());
                intent.putExtra("title", "协议详情");
                startActivity(intent);
            }
        });

        // Default device number is the first value in the first device's number list; for example,
        // number [5, 10] gives "5". With no devices, a toast is shown and posNumber keeps its
        // previous value, which is null on the first bind.
        if (upgradeBean.getPos_list() != null && upgradeBean.getPos_list().size() > 0) {
            posNumber = String.valueOf(upgradeBean.getPos_list().get(0).getNumber().get(0));
        } else {
            ToastUtils.showToast(this, "未获得设备数量");
        }

        // Preselects the first payment method, so payType has a value before the user taps
        // anything.
        selectPayItem(upgradeBean, 0);

        // The pay adapter is created on the first bind; later binds hand it the new list through
        // setData.
        if (payAdapter == null) {
            payAdapter = new PayListAdapter(upgradeBean.getPay_list(), getApplicationContext());
            payListView.setAdapter(payAdapter);
        } else {
            payAdapter.setData(upgradeBean.getPay_list());
            payAdapter.notifyDataSetChanged();
        }
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("mjjj", "onItemClick: position =" + i);
                // Moves the check to the tapped row and updates payType, then refreshes the list
                // so the check marks redraw.
                selectPayItem(upgradeBean, i);
                payAdapter.setData(upgradeBean.getPay_list());
                payAdapter.notifyDataSetChanged();
            }
        });

        // The device adapter is created on the first bind; later binds only call
        // notifyDataSetChanged on it.
        if (posAdapter == null) {
            posAdapter = new PosUpgradeAdapter(upgradeBean.getPos_list(), getApplicationContext());
            posGrid.setAdapter(posAdapter);
        } else {
            posAdapter.notifyDataSetChanged();
        }

        posAdapter.setListener(new PosUpgradeAdapter.OnPosSelectedListener() {
            @Override
            public void onSelected(double price, String number) {
                // Picking a device updates posNumber and shows price plus firstMoney. Example:
                // price 199 and firstMoney "50" give 249, shown as "¥249.00".
                posNumber = number;

                String moneyText = "" + moneyFormat.format(price + Double.valueOf(upgradeBean.getFirstMoney()).doubleValue());
                moneyView.setText("¥" + moneyText);
            }
        });

        btnMsgView.setText(upgradeBean.getBtn_msg());
        // The initial amount is payMoney printed with String.valueOf rather than moneyFormat, so
        // until a device is picked it appears in the server value's own format.
        moneyView.setText("¥" + String.valueOf(upgradeBean.getPayMoney()));
    }

    /**
     * Checks only the entry at position and sets payType to its id, clearing every other entry. A
     * position outside the list clears every entry and leaves payType unchanged, and a null or
     * empty list changes nothing.
     */
    private void selectPayItem(UserUpgradeBean upgradeBean, int position) {
        if (upgradeBean.getPay_list() != null && upgradeBean.getPay_list().size() > 0) {
            for (int i = 0; i < upgradeBean.getPay_list().size(); i++) {
                if (i == position) {
                    upgradeBean.getPay_list().get(i).setCheck(true);
                    payType = upgradeBean.getPay_list().get(i).getId();
                } else {
                    upgradeBean.getPay_list().get(i).setCheck(false);
                }
            }
        }
    }
}
