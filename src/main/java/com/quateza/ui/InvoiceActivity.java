/*
 * Collects a contact name, phone and region/street address, loads a list of payment methods from
 * the server, and submits an upgrade order whose reply starts one of four payment paths. onCreate
 * reads the session and binds the views, then starts two signed GET requests. The upgrade-info
 * reply fills the form and pay list and sets payType and number, which the order request later
 * sends. The region comes back from AddressActivity through onActivityResult. An Alipay payment
 * runs on a worker thread and reports to payHandler on the main thread, while a web payment
 * reports back through onActivityResult with webPayRequestCode.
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
import com.quateza.adapter.PayListAdapter;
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
 * Handles its own clicks: onClick dispatches on view id for the region picker, the pay button and
 * the back arrow.
 */
public class InvoiceActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout payLayout;
    private LinearLayout addressLayout;
    private LinearLayout applyPosLayout;
    private MyListview payListView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private TextView addressText;
    private ProgressLinearLayout progressLayout;
    /**
     * The three region beans are null until AddressActivity returns RESULT_OK; getSecureFlag reads
     * all three names when it builds the order address.
     */
    private AddressBean provinceBean = null;
    private AddressBean cityBean = null;
    private AddressBean countryBean = null;
    private PosChooseBean posChooseBean = null;
    /**
     * Created on the first bindUpgradeBean call and reused afterwards, so later binds swap its
     * data instead of replacing the adapter.
     */
    private PayListAdapter payListAdapter = null;
    private TextView payText;
    private TextView searchMoneyText;
    /**
     * Session token read in onCreate and appended directly to each base URL, so it must be set
     * before any request method runs.
     */
    private String session;
    /**
     * Id of the checked pay-list item, set by selectPayItem; it chooses which response branch runs
     * after the order is placed (1 to 4), and stays 0 until an item is selected.
     */
    private int payType;
    /**
     * Set from the first count of the first POS entry in the upgrade info and sent unchanged as
     * the order's number parameter.
     */
    private String number;
    private TextView tipText;
    /**
     * Concatenation of the URL-encoded province, city, district and street, with no separator,
     * used as the address query value.
     */
    private String fullAddress;
    /**
     * Request code for WebviewZhifuActivity; onActivityResult matches on it to close this screen
     * after a successful web payment.
     */
    private final int webPayRequestCode = 1000;

    private void initView() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        payLayout = (RelativeLayout) findViewById(R.id.rl_zhifu);
        // The tip view's id is taken from a library package's R class rather than the app's own.
        tipText = (TextView) findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        applyPosLayout = (LinearLayout) findViewById(R.id.ll_applypos);
        payListView = (MyListview) findViewById(R.id.lv_zhifu);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        addressEdit = (EditText) findViewById(R.id.et_address);
        payText = (TextView) findViewById(R.id.tv_zhifu);
        searchMoneyText = (TextView) findViewById(R.id.tv_searchMoney);
        backButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        // Sets an initial title from the launching intent; bindUpgradeBean later replaces it with
        // the server's title.
        titleText.setText(getIntent().getStringExtra("title"));
    }

    /**
     * Signed GET to the invoice URL that drives the shared progress layout through onStart and
     * onFinish; on ec 200 it reads the data object but binds nothing from it.
     */
    private void loadInvoiceInfo() {
        HttpUtils.getSigned(this, AppConfig.addInvoiceUrl + session,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(obj);
                            if (jsonObject.getInt("ec") == 200) {
                                JSONObject dataObj = jsonObject
                                        .getJSONObject("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // onFailure and onFinish both restore the content view, so the progress
                        // state is cleared whichever of them runs.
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
                        progressLayout.showProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from AddressActivity, started by the address row in onClick with this same
            // code; only RESULT_OK updates the beans, so a cancelled pick keeps the earlier
            // selection.
            case 686:
                switch (resultCode) {
                    case RESULT_OK:
                        provinceBean = (AddressBean) data
                                .getSerializableExtra("provinceBean");
                        cityBean = (AddressBean) data
                                .getSerializableExtra("cityBean");
                        countryBean = (AddressBean) data
                                .getSerializableExtra("countryBean");
                        // Joins the three region names with carriage returns, e.g. names A, B and
                        // C show as "A\rB\rC".
                        addressText.setText(provinceBean.getSa_name() + "\r"
                                + cityBean.getSa_name() + "\r"
                                + countryBean.getSa_name());
                        break;
                }
                break;
            // The web payment screen returned; only RESULT_OK passes success back to this screen's
            // caller and closes it, and any other result leaves the form open.
            case webPayRequestCode:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                startActivityForResult(new Intent(getApplicationContext(),
                        AddressActivity.class), 686);
                break;
            case R.id.rl_zhifu:
                getSecureFlag();
                break;
            // The back arrow reports RESULT_OK to the caller, just as a completed payment does.
            case R.id.top_back:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        session = SpUtils.getString(InvoiceActivity.this, "session");
        initView();
        // Both loads run at once and share progressLayout; the upgrade load is the one that fills
        // the form, pay list and price.
        loadInvoiceInfo();
        loadUpgradeInfo();
    }

    /**
     * Validates the form, builds the order URL and places the order; called from the pay button.
     * Checks run in order (phone, city, street) and stop at the first failure with a toast; the
     * name is not required.
     */
    public void getSecureFlag() {
        String nameStr = nameEdit.getText().toString();
        String phoneStr = phoneEdit.getText().toString();
        String addrStr = addressEdit.getText().toString();
        if (phoneStr.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources()
                    .getString(R.string.pos_qsrlxdh));
            return;
        }
        // Only the city bean is checked here, as the signal that a region was picked in
        // AddressActivity.
        if (cityBean == null || TextUtils.isEmpty(cityBean.getSa_name())) {
            ToastUtils.showToast(getApplicationContext(), getResources()
                    .getString(R.string.company_qsrkhss));
            return;
        }
        if (addrStr.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources()
                    .getString(R.string.pos_qsrxxdz));
            return;
        }
        String p1 = provinceBean.getSa_name();
        String p2 = cityBean.getSa_name();
        String p3 = countryBean.getSa_name();
        // Every text value except the phone is URL-encoded as UTF-8 before it goes into the query
        // string, so spaces, Chinese characters and '&' can't break the URL.
        try {
            p1 = URLEncoder.encode(p1, "utf-8");
            p2 = URLEncoder.encode(p2, "utf-8");
            p3 = URLEncoder.encode(p3, "utf-8");
            nameStr = URLEncoder.encode(nameStr, "utf-8");
            addrStr = URLEncoder.encode(addrStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: province "P", city "C", district "D" and street "1 Road" give "PCD1+Road",
        // since URLEncoder turns a space into '+'.
        fullAddress = p1 + p2 + p3 + addrStr;

        // Name and address go in encoded, while phone, payType and number are appended as they
        // are; payType is whatever selectPayItem last set.
        HttpUtils.getSigned(this, AppConfig.userUpgradeOrderUrl + session
                        + "&name=" + nameStr + "&phone=" + phoneStr + "&address="
                        + fullAddress + "&payType=" + payType + "&number=" + number,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(obj);
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (ec == 200) {
                                JSONObject data = jsonObject
                                        .getJSONObject("data");
                                // The shape of data.sign_str depends on the pay type: a plain
                                // string for Alipay (1), a JSON object of WeChat fields (2), and
                                // absent for web (3) and browser (4) payments, which read url
                                // fields instead.
                                if (payType == 1) {
                                    String signStr = data
                                            .getString("sign_str");
                                    startAlipay(signStr);
                                } else if (payType == 2) {
                                    JSONObject sign_str = data
                                            .getJSONObject("sign_str");
                                    // The WeChat app id is saved under "wxappid" so it can be read
                                    // after this callback ends.
                                    SpUtils.putString(getApplicationContext(),
                                            "wxappid", sign_str
                                                    .getString("appid"));
                                    IWXAPI wxapi = WXAPIFactory.createWXAPI(
                                            InvoiceActivity.this,
                                            sign_str.getString("appid"));
                                    PayReq req = new PayReq();
                                    req.appId = sign_str.getString("appid");
                                    req.partnerId = sign_str
                                            .getString("mch_id");
                                    req.prepayId = sign_str
                                            .getString("prepay_id");
                                    // Fixed package value that the WeChat SDK expects for app
                                    // payments; every other PayReq field comes from the server's
                                    // signed object.
                                    req.packageValue = "Sign=WXPay";
                                    req.nonceStr = sign_str
                                            .getString("nonce_str");
                                    req.timeStamp = sign_str
                                            .getString("timeStamp");
                                    req.sign = sign_str.getString("sign");
                                    // sendReq only hands the request to WeChat; this screen
                                    // receives no payment result on this path.
                                    wxapi.sendReq(req);
                                } else if (payType == 3) {
                                    String title = data.getString("title");
                                    String url = data.getString("url");
                                    String direct_url = data.getString("direct_url");
                                    Intent intent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", url);
                                    intent.putExtra("direct_url", direct_url);
                                    startActivityForResult(intent, webPayRequestCode);
                                } else if (payType == 4) {
                                    String url = data.getString("url");
                                    Intent zh_intent = new Intent(
                                            "android.intent.action.VIEW", Uri
                                            .parse(url));
                                    startActivity(zh_intent);
                                }
                            } else if (ec == 305) {
                                AuthHelper.loadUserInfo(getApplicationContext());
                                finish();
                            } else {
                                ToastUtils.showToast(getApplicationContext(), em);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        payLayout.setClickable(true);
                        payLayout.setBackgroundResource(R.drawable.btn_shape);
                        LoadingDialog2.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        payLayout.setClickable(true);
                        payLayout.setBackgroundResource(R.drawable.btn_shape);
                        LoadingDialog2.dismiss();
                    }

                    // The pay button is disabled and greyed while the order request is in flight
                    // so repeated taps don't send duplicate orders; onFailure and onFinish restore
                    // it and close the loading dialog.
                    @Override
                    public void onStart() {
                        super.onStart();
                        payLayout.setClickable(false);
                        payLayout
                                .setBackgroundResource(R.drawable.btn_shape_se);
                        LoadingDialog2.show(InvoiceActivity.this);
                    }
                });
    }

    /**
     * Signed GET to the upgrade-info URL; on ec 200 the data object is mapped with Gson to
     * UserUpgradeBean and bound to the views. Any other ec or a JSON error leaves the form as it
     * was.
     */
    public void loadUpgradeInfo() {
        HttpUtils.getSigned(this, AppConfig.userUpgradeUrl + session,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(obj);
                            if (jsonObject.getInt("ec") == 200) {
                                JSONObject dataObj = jsonObject
                                        .getJSONObject("data");
                                UserUpgradeBean bean = new Gson().fromJson(
                                        dataObj.toString(),
                                        UserUpgradeBean.class);
                                bindUpgradeBean(bean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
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
                        progressLayout.showProgress();
                    }
                });
    }

    /**
     * Fills the form from the server bean, picks the first pay method by default and wires the pay
     * list so taps change payType. The bean is captured by the click listener, so later taps
     * change the checked flags on this same bean's list.
     */
    private void bindUpgradeBean(final UserUpgradeBean bean) {
        titleText.setText(bean.getTitle());
        nameEdit.setText(bean.getName());
        phoneEdit.setText(bean.getPhone());
        tipText.setText(bean.getText());
        // Only the first count of the first POS entry is used; with an empty or null POS list a
        // toast is shown and number keeps its previous value.
        if (bean.getPos_list() != null && bean.getPos_list().size() > 0) {
            number = String.valueOf(bean.getPos_list().get(0).getNumber().get(0));
        } else {
            ToastUtils.showToast(InvoiceActivity.this, "未获得设备数量");
        }

        // Selecting index 0 sets payType before any tap, so an order placed without touching the
        // list uses the first method's id.
        selectPayItem(bean, 0);
        if (payListAdapter == null) {
            payListAdapter = new PayListAdapter(bean.getPay_list(),
                    getApplicationContext());
            payListView.setAdapter(payListAdapter);
        } else {
            payListAdapter.setData(bean.getPay_list());
            payListAdapter.notifyDataSetChanged();
        }
        // The listener is set again on each bind, replacing the previous one so it refers to the
        // newest bean.
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Log.d("mjjj", "onItemClick: position =" + position);
                selectPayItem(bean, position);
                // The adapter is given the same list again and refreshed so the changed check
                // flags are redrawn.
                payListAdapter.setData(bean.getPay_list());
                payListAdapter.notifyDataSetChanged();
            }
        });
        payText.setText(bean.getBtn_msg());
        // The amount is shown with a yuan sign and the default String form of the pay money.
        searchMoneyText.setText("¥" + String.valueOf(bean.getPayMoney()));
    }

    /**
     * Marks the item at position as checked, unchecks all others and sets payType to the checked
     * item's id; with a null or empty list nothing changes and payType keeps its last value.
     */
    private void selectPayItem(UserUpgradeBean bean, int position) {
        if (bean.getPay_list() != null && bean.getPay_list().size() > 0) {
            for (int i = 0; i < bean.getPay_list().size(); i++) {
                if (i == position) {
                    bean.getPay_list().get(i).setCheck(true);
                    payType = bean.getPay_list().get(i).getId();
                } else {
                    bean.getPay_list().get(i).setCheck(false);
                }
            }
        }
    }

    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands its result map
     * to payHandler instead of touching views directly.
     */
    private void startAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(InvoiceActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);

                // what = 100 matches the only case handleMessage handles; the result map rides in
                // obj.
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
     * Created at field initialization on the main thread with the no-argument constructor, so it
     * is bound to the main looper and its handleMessage runs on the UI thread, where toasts and
     * finish() belong.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // Starts as "" so that a result map without a resultStatus key falls to the
                    // failure branch instead of calling equals on null.
                    String resultStatus = "";
                    String resultInfo;
                    String memo;
                    for (String key : result.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = result.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            resultInfo = result.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            memo = result.get(key);
                        }
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        // On success the user info is reloaded and RESULT_OK is set before
                        // finish(), so the caller sees the result when this screen closes.
                        AuthHelper.loadUserInfo(getApplicationContext());
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.showToast(getApplicationContext(), "支付成功");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "支付失败");
                    }
                    break;
            }
        }
    };

}
