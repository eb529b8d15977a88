/*
 * Shows a server-defined list of face-payment settings and opens each entry either inside the
 * WalletPay SDK or in a web view. loadSettings fills viewInfos from the server and binds it to
 * PersonalAdapter, and item clicks branch on each entry's skip flag. For SDK entries,
 * requestWalletInfo fetches the wallet id, merchant id and token for the chosen business type and
 * stores them in fields. It then calls evokeWalletPay, which uses the walletPay instance prepared
 * in onResume. The only SDK result surfaced to the user is FAIL, shown as a toast.
 */
package com.quateza.ui.facepay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.ehking.sdk.wepay.net.bean.AuthType;
import com.google.gson.Gson;
import com.quateza.adapter.PersonalAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;
import com.quateza.views.MyListview;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceSettingActivity extends BaseBlueActivity {
    private MyListview settingList;
    private PersonalAdapter settingAdapter;
    private String session = "";
    /**
     * The same list instance is handed to the adapter, so loadSettings refreshes the rows by
     * clearing and refilling this list rather than replacing it.
     */
    private List<PersonalViewinfo> viewInfos = new ArrayList<PersonalViewinfo>();
    private WalletPay walletPay;
    /**
     * Written by requestWalletInfo immediately before evokeWalletPay reads them, so they always
     * hold the parameters from the most recent successful request.
     */
    private String walletId, merchantId, token;

    //唤起钱包界面
    private void evokeWalletPay(String bType) {
        // walletPay must already have been set by getSecureFlag in onResume. SUCCESS, CANCEL and
        // any other non-FAIL result are ignored here.
        walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
            @Override
            public void callback(@Nullable String payId, @Nullable String result, @Nullable String msg) {
                if (!TextUtils.isEmpty(result)) {
                    if (result.equals("FAIL")) {
                        ToastUtils.showToast(FaceSettingActivity.this, msg);
                    }
                }
            }
        });
        walletPay.evoke(merchantId, walletId, token, bType);
    }

    //获取钱包唤起参数
    private void requestWalletInfo(String bType) {
        LoadingDialog2.show(FaceSettingActivity.this);
        // The business type is the last query value, for example ACCESS_CARDlIST for the card list
        // entry or ACCESS_SAFETY for the security entry.
        String pointUrl = AppConfig.facePaySetUrl + session + "&channel = 30001&businessType=" + bType;
        HttpUtils.getSigned(getApplicationContext(), pointUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String arg0) {
                try {
                    JSONObject object = new JSONObject(arg0);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    // Only ec 200 carries the wallet parameters; otherwise em is shown and the SDK
                    // is not evoked.
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        walletId = data.getString("walletId");
                        merchantId = data.getString("merchantId");
                        token = data.getString("token");
                        // bType is taken from the enclosing call, so the wallet opens with the
                        // same business type the parameters were requested for.
                        evokeWalletPay(bType);
                    } else {
                        ToastUtils.showToast(FaceSettingActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Failure and finish both dismiss the loading dialog shown at the start of
                // requestWalletInfo.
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

    private void initView() {
        settingList = (MyListview) findViewById(R.id.lv_set);
        setTopTitleText(getIntent().getStringExtra("title"));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceSettingActivity.this.finish();
            }
        });
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes viewInfos directly, matching the adapter that was built on this
                // same list.
                PersonalViewinfo viewinfo = viewInfos.get(position);
                // A skip value of 1 maps the entry's url key to a WalletPay AuthType name; url
                // keys other than bankCardList and safeSet do nothing.
                if (viewinfo.getSkip() == 1) {
                    switch (viewinfo.getUrl()) {
                        case "bankCardList":
                            requestWalletInfo(AuthType.ACCESS_CARDlIST.name());
                            break;
                        case "safeSet":
                            requestWalletInfo(AuthType.ACCESS_SAFETY.name());
                            break;
                    }
                } else if (viewinfo.getSkip() == 2) {
                    // A skip value of 2 opens the entry's url in WebviewServiceActivity, titled
                    // with the entry's name; an empty url is ignored.
                    if (!TextUtils.isEmpty(viewinfo.getUrl())) {
                        Intent it = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                        it.putExtra("title", viewinfo.getName());
                        it.putExtra("url", viewinfo.getUrl());
                        startActivity(it);
                    }
                } else {
                    // Any other skip value only shows the entry's message as a toast.
                    ToastUtils.showToast(FaceSettingActivity.this, viewinfo.getMessage());
                }
            }
        });
    }

    /**
     * Obtains the WalletPay singleton and binds it to this activity on every resume, so
     * evokeWalletPay has an initialised instance.
     */
    private void getSecureFlag() {
        walletPay = WalletPay.Companion.getInstance();
        walletPay.init(this);
        // 自定义按钮颜色
        walletPay.setColor("#FF4444", "#ffffff");
    }

    /**
     * @Description:加载设置项
     * @return:void
     */
    private void loadSettings() {
        // Unlike requestWalletInfo, no loading dialog is shown; a non-200 code shows em and a
        // parse error is only logged.
        String pointUrl = AppConfig.pospGetMsgUrl + session;
        HttpUtils.getSigned(getApplicationContext(), pointUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String arg0) {
                try {
                    JSONObject object = new JSONObject(arg0);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if (ec == 200) {
                        JSONArray array = object.getJSONArray("data");
                        // Clearing first means a repeated load replaces the rows instead of
                        // appending duplicates.
                        viewInfos.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            PersonalViewinfo info = gson.fromJson(array.get(i).toString(),
                                    PersonalViewinfo.class);
                            viewInfos.add(info);
                        }
                        // The adapter is created on the first successful load and bound to the
                        // list view; later loads only notify it, since it already holds viewInfos.
                        if (settingAdapter == null) {
                            settingAdapter = new PersonalAdapter(viewInfos, getApplicationContext());
                            settingList.setAdapter(settingAdapter);
                        } else {
                            settingAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showToast(FaceSettingActivity.this, em);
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

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_setting);
        // session must be read before loadSettings builds its URL from it on the next lines.
        session = SpUtils.getString(getApplicationContext(), "session");
        initView();
        loadSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSecureFlag();
    }
}
