/*
 * Lets a signed-in user order a POS device. On create it loads the user's name and phone plus the
 * device options into a horizontal grid, and loads the payment methods into a list; each list
 * preselects its first entry. The fields selectedPos and selectedZhifuType hold the current picks
 * and are replaced by item clicks. The region comes back from AddressActivity through
 * onActivityResult. The pay button runs getSecureFlag, which checks the form, sends the encoded
 * order query and hands the reply to one of four payment paths chosen by the selected method's id.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.PosChooseAdapter;
import com.quateza.adapter.ZhifuTypeAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.PosChooseBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPosActivoty extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backButton;// 返回
    private TextView titleView;// 标题
    private EditText nameEdit;//用户姓名
    private EditText phoneEdit;//用户电话
    private TextView addressView;//地址  湖北省 武汉市 洪山区
    private EditText addressEdit;//详细地址
    private LinearLayout addressLayout;
    private TextView payButton;
    private TextView moneyView;
    private GridView posGridView;
    private LinearLayout applyPosLayout;
    private MyListview zhifuListView;
    private ProgressLinearLayout progressLayout;
    private List<PosChooseBean> posList = new ArrayList<>();
    private List<ZhifuTypeBean> zhifuTypeList = new ArrayList<>();
    private PosChooseAdapter posAdapter = null;
    /**
     * Region picks returned by the address screen, all three set together in onActivityResult;
     * getSecureFlag treats a non-empty cityBean name as proof that a region was picked and then
     * reads all three names.
     */
    private AddressBean provinceBean = null;
    private AddressBean cityBean = null;
    private AddressBean countryBean = null;
    /**
     * Current device and payment-method picks. Both start null, are set to the first server entry
     * when their list loads, and are replaced by item clicks; while still null, getSecureFlag
     * sends empty deviceType, money and payType values.
     */
    private PosChooseBean selectedPos = null;
    private ZhifuTypeBean selectedZhifuType = null;
    private ZhifuTypeAdapter zhifuAdapter = null;

    /**
     * Request code for the web payment screen; a RESULT_OK from that screen makes this one close
     * with RESULT_OK as well.
     */
    private final int payRequestCode = 1000;

    //展示保留两位小数
    private DecimalFormat moneyFormat = new DecimalFormat("##0.00");

    /**
     * Binds the views and routes the back, address and pay clicks to onClick; the screen title
     * comes from the launching intent's "title" extra.
     */
    private void initView() {
        progressLayout = findViewById(R.id.ll_progress);
        addressLayout = findViewById(R.id.ll_address);
        applyPosLayout = findViewById(R.id.ll_applypos);
        zhifuListView = findViewById(R.id.lv_zhifu);
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone);
        addressView = findViewById(R.id.tv_address);
        addressEdit = findViewById(R.id.et_address);
        payButton = findViewById(R.id.tv_zhifu);
        moneyView = findViewById(R.id.tv_searchMoney);
        posGridView = findViewById(R.id.gv_horizontal);

        backButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        titleView.setText(getIntent().getStringExtra("title"));

        posGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes the tapped device the only checked entry and the current selection, then
                // refreshes the adapter so the check marks redraw.
                for (int i = 0; i < posList.size(); i++) {
                    PosChooseBean bean = posList.get(i);
                    if (i == position) {
                        selectedPos = bean;
                        bean.setCheck(true);
                    }else {
                        bean.setCheck(false);
                    }
                }
                posAdapter.notifyDataSetChanged();
                // Money arrives as a string; when it is present it is parsed and shown with two
                // decimals, e.g. "199.5" shows as 199.50, and when it is empty the previously
                // shown amount stays.
                if (!TextUtils.isEmpty(selectedPos.getMoney())) {
                    moneyView.setText(moneyFormat.format(Double.parseDouble(selectedPos.getMoney()))+"");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child screen's result is routed by its request code: 686 is the code onClick uses
        // for the address screen, payRequestCode is the code used for the web payment screen.
        switch (requestCode){
            case 686:
                if (resultCode == RESULT_OK) {
                    provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
                    cityBean = (AddressBean) data.getSerializableExtra("cityBean");
                    countryBean = (AddressBean) data.getSerializableExtra("countryBean");
                    // The three region names are shown in one text view, separated by carriage
                    // returns.
                    addressView.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countryBean.getSa_name()
                    );
                }
                break;
            case payRequestCode:
                if (resultCode == RESULT_OK) {
                    // Success is passed up to the calling screen before this one closes, so the
                    // caller can react to a finished payment.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.ll_address:
                startActivityForResult(new Intent(getApplicationContext(), AddressActivity.class), 686);
                break;
            case R.id.tv_zhifu:
                getSecureFlag();
                break;
        }
    }

    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyposagain);
        // The session is read once here and appended to every request URL below, so it must be set
        // before the loads start.
        sessionId = SpUtils.getString(this, "session");
        initView();
        // Each load fills only its own list and selection, so neither callback depends on the
        // other having run.
        loadUserInfo();
        loadZhifuTypes();
    }


    /**
     * Checks the form, builds the order query and acts on the reply. Phone, a picked region and
     * the detailed address are required; each missing one shows its own toast and nothing is sent,
     * while an empty name is allowed.
     */
    public void getSecureFlag() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = addressEdit.getText().toString();

        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.pos_qsrlxdh));
            return;
        }
        if (cityBean == null || TextUtils.isEmpty(cityBean.getSa_name())) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhss));
            return;
        }
        if (address.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.pos_qsrxxdz));
            return;
        }
        String province = provinceBean.getSa_name();
        String city = cityBean.getSa_name();
        String district = countryBean.getSa_name();
        // The region names, name and address are URL-encoded as UTF-8 so spaces and non-ASCII
        // characters survive in the query string; the phone is sent as typed.
        try {
            province = URLEncoder.encode(province, "utf-8");
            city = URLEncoder.encode(city, "utf-8");
            district = URLEncoder.encode(district, "utf-8");
            name = URLEncoder.encode(name, "utf-8");
            address = URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String deviceType = "";
        if (selectedPos != null) {
            deviceType = selectedPos.getId();
        }
        // The query carries the session, contact and address fields, the selected device id, its
        // raw money string and the selected payment id; e.g. money "199.5" is sent as 199.5, not
        // as the formatted 199.50 shown on screen.
        HttpUtils.getSigned(this, AppConfig.deviceConfirmPaymentUrl + sessionId + "&name=" + name + "&phone=" + phone + "&province=" + province + "&city=" + city + "&district=" + district + "&address=" + address + "&deviceType="+deviceType+"&money="+(selectedPos != null ? selectedPos.getMoney() : "")+"&payType="+(selectedZhifuType != null ? selectedZhifuType.getId() : ""), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int msgCode = object.getInt("ec");
                    String msg = object.getString("em");
                    // On ec 200 the shape of data depends on the payment id: a sign string for 1,
                    // an object of pay fields for 2, a title and two URLs for 3, and a URL for 4;
                    // any other id does nothing.
                    if (msgCode == 200) {
                        JSONObject dataObject = object.getJSONObject("data");
                        if (selectedZhifuType.getId() == 1) {
                            // For id 1 the signed order string goes to payWithAlipay, whose result
                            // returns later through payHandler.
                            String signStr = dataObject.getString("sign_str");
                            payWithAlipay(signStr);
                        }else if (selectedZhifuType.getId() == 2) {
                            // For id 2 sign_str is an object that supplies every field of the
                            // PayReq except the package value, which is the fixed "Sign=WXPay";
                            // the app id is also saved under "wxappid".
                            JSONObject wechartObject = dataObject.getJSONObject("sign_str");
                            SpUtils.putString(getApplicationContext(), "wxappid", wechartObject.getString("appid"));
                            IWXAPI api = WXAPIFactory.createWXAPI(BuyPosActivoty.this, wechartObject.getString("appid"));
                            PayReq request = new PayReq();
                            request.appId = wechartObject.getString("appid");
                            request.partnerId = wechartObject.getString("mch_id");
                            request.prepayId = wechartObject.getString("prepay_id");
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = wechartObject.getString("nonce_str");
                            request.timeStamp = wechartObject.getString("timeStamp");
                            request.sign = wechartObject.getString("sign");
                            api.sendReq(request);
                        }else if (selectedZhifuType.getId() == 3) {
                            String title = dataObject.getString("title");
                            String url = dataObject.getString("url");
                            String direct_url = dataObject.getString("direct_url");

                            Intent intent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            intent.putExtra("direct_url", direct_url);
                            // Started for a result so that a RESULT_OK from the web payment closes
                            // this screen through onActivityResult.
                            startActivityForResult(intent, payRequestCode);
                        }else if (selectedZhifuType.getId() == 4) {
                            String url = dataObject.getString("url");
                            // For id 4 the URL is handed to whatever app can view it, and no
                            // result returns to this screen.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }else if (msgCode == 305) {
                        AuthHelper.loadUserInfo(getApplicationContext());
                        finish();
                    } else {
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

            @Override
            public void onStart() {
                super.onStart();
                // The pay button is disabled and a progress dialog shown from request start until
                // onFinish re-enables it, so repeated taps cannot send a second order while one is
                // pending.
                payButton.setClickable(false);
                MainUtils.showProgressDialog("", BuyPosActivoty.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                payButton.setClickable(true);
                MainUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the payment methods, marks the first one checked and selected, and appends every
     * method to zhifuTypeList; code 305 and other codes are handled as in getSecureFlag.
     */
    public void loadZhifuTypes() {
        HttpUtils.getSigned(this, AppConfig.devicePaymentMethodUrl + sessionId, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int msgCode = object.getInt("ec");
                    String msg = object.getString("em");
                    if (msgCode == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            ZhifuTypeBean bean = new Gson().fromJson(array.get(i).toString(), ZhifuTypeBean.class);
                            if (i == 0) {
                                selectedZhifuType = bean;
                                bean.setCheck(true);
                            }else {
                                bean.setCheck(false);
                            }
                            zhifuTypeList.add(bean);
                        }
                        // The adapter is created once and afterwards only notified, since it holds
                        // the same list instance that is filled above.
                        if (zhifuAdapter == null) {
                            zhifuAdapter = new ZhifuTypeAdapter(zhifuTypeList, getApplicationContext());
                            zhifuListView.setAdapter(zhifuAdapter);
                        }else {
                            zhifuAdapter.notifyDataSetChanged();
                        }
                        // The click listener is attached only after a successful load, so the
                        // method list ignores taps until then.
                        zhifuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Unchecks every method and then checks the tapped one, so exactly
                                // one entry is checked and it is the one held in
                                // selectedZhifuType.
                                for (int i = 0; i < zhifuTypeList.size(); i++) {
                                    zhifuTypeList.get(i).setCheck(false);
                                }
                                selectedZhifuType = zhifuTypeList.get(position);
                                selectedZhifuType.setCheck(true);
                                zhifuAdapter.notifyDataSetChanged();
                            }
                        });
                    }else if (msgCode == 305) {
                        AuthHelper.loadUserInfo(getApplicationContext());
                        finish();
                    } else {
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

    /**
     * Fetches the user's name and phone and the device list. On ec 200 it fills the form,
     * preselects and prices the first device, and sizes the grid to the device count; other codes
     * are ignored.
     */
    public void loadUserInfo() {
        HttpUtils.getSigned(this, AppConfig.deviceBuyOnlineUrl + sessionId, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int msgCode = object.getInt("ec");
                    if (msgCode == 200) {
                        JSONObject dataObject = object.getJSONObject("data");
                        String userName = dataObject.getString("userName");
                        String userPhone = dataObject.getString("phone");
                        // deviceList is optional; when it is missing posList stays empty and the
                        // device section is hidden below.
                        if (dataObject.has("deviceList")) {
                            JSONArray array = dataObject.getJSONArray("deviceList");
                            for (int i = 0; i < array.length(); i++) {
                                PosChooseBean bean = new Gson().fromJson(array.get(i).toString(), PosChooseBean.class);
                                if (i == 0) {
                                    selectedPos = bean;
                                    bean.setCheck(true);
                                    if (!TextUtils.isEmpty(selectedPos.getMoney())) {
                                        moneyView.setText(moneyFormat.format(Double.parseDouble(selectedPos.getMoney())) + "");
                                    }
                                }else {
                                    bean.setCheck(false);
                                }
                                posList.add(bean);
                            }
                        }
                        nameEdit.setText(userName);
                        phoneEdit.setText(userPhone);
                        // A pos_user_change value of 1 makes the name field unfocusable, so the
                        // prefilled name cannot be edited.
                        if (dataObject.has("pos_user_change")) {
                            if (dataObject.getInt("pos_user_change") == 1) {
                                nameEdit.setFocusable(false);
                                nameEdit.setFocusableInTouchMode(false);
                            }
                        }

                        //动态设置Gridview选项卡的宽度
                        int screenWidth = DensityUtils2.getScreenWidth(getApplicationContext());
                        // stretchWidth is the visible width for the grid: the screen width minus
                        // 40dp of padding.
                        int gridPadding = DensityUtils2.dp2px(getApplicationContext(), 40 * 1.0f);
                        int stretchWidth = screenWidth - gridPadding;
                        // With more than three devices each column keeps a third of the visible
                        // width and the grid is widened to hold all of them in one row; e.g. a
                        // stretchWidth of 999 with 5 devices gives 333px columns and a 1665px
                        // grid.
                        if (posList.size() > 3) {
                            int numColumns = 3;
                            int colWidth;
                            colWidth = stretchWidth / numColumns;
                            stretchWidth = posList.size()*colWidth;

                            // 重新设置GridView的宽高
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(stretchWidth ,LinearLayout.LayoutParams.WRAP_CONTENT);
                            posGridView.setLayoutParams(params);
                            posGridView.setColumnWidth(colWidth);
                            posGridView.setStretchMode(GridView.NO_STRETCH);
                            posGridView.setNumColumns(posList.size());
                        }else if (posList.size() == 0) {
                            applyPosLayout.setVisibility(View.GONE);
                        }else {
                            // One to three devices share the visible width in a single row; e.g. 2
                            // devices on a stretchWidth of 999 get 499px columns by integer
                            // division.
                            int numColumns = posList.size();
                            int colWidth;
                            colWidth = stretchWidth / numColumns;

                            // 重新设置GridView的宽高
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(stretchWidth ,LinearLayout.LayoutParams.WRAP_CONTENT);
                            posGridView.setLayoutParams(params);
                            posGridView.setColumnWidth(colWidth);
                            posGridView.setStretchMode(GridView.NO_STRETCH);
                            posGridView.setNumColumns(posList.size());
                        }
                        // The grid adapter is created once and afterwards only notified, since it
                        // holds the same posList instance.
                        if (posAdapter == null) {
                            posAdapter = new PosChooseAdapter(posList, getApplicationContext());
                            posGridView.setAdapter(posAdapter);
                        }else {
                            posAdapter.notifyDataSetChanged();
                        }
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

    /**
     * Receives the payment result on the main thread, where views may be changed and finish()
     * called; message 100 carries the result map posted by payWithAlipay.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Map<String, String> resultInfo = (Map<String, String>) msg.obj;
                    String resultStatus = "";
                    // Takes resultStatus from the result map; if that key is absent the status
                    // stays empty and the failure branch runs.
                    for (String key : resultInfo.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = resultInfo.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            String result = resultInfo.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            String memo = resultInfo.get(key);
                        }
                    }
                    // Only the status "9000" counts as success: user info reloads, RESULT_OK goes
                    // to the caller and the screen closes, while every other status, empty
                    // included, only shows a toast.
                    if (resultStatus.equals("9000")) {
                        AuthHelper.loadUserInfo(getApplicationContext());
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.showToast(getApplicationContext(), "");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs PayTask.payV2 on a new thread because the call waits until the payment ends, then posts
     * the returned map to payHandler as message 100.
     */
    private void payWithAlipay(String info) {
        final String payInfo = info;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyPosActivoty.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                // The what value 100 must match the case that payHandler handles; any other value
                // falls to its default branch and is ignored.
                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
