/*
 * Second step of a card-binding flow, where the user picks a merchant region, category and shop
 * for the device and passes the choices on to BindCardStepThreeActivity. Choosing a region in
 * AddressActivity triggers getSecureFlag, which fetches the categories for that province and city.
 * Choosing a category, either automatically through selectFirstMcc or from the dropdown, triggers
 * requestShopList, which fetches the shops for region plus category and preselects the first.
 * provinceBean gates every action. The bean lists and their name lists are kept in the same order,
 * so a dropdown row index maps straight to a bean. The shared loadingDialog stays up across the
 * chained category and shop requests.
 */
package com.quateza.ui.label;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.QueryMccBean;
import com.quateza.bean.QueryShopListBean;
import com.quateza.dsmobleps.ExitApplication;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.AddressActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCardStepTwoActivity extends BaseBlueActivity {
    private String title;
    private NfcAdapter nfcAdapter;
    private Button nextButton;
    /**
     * Read from shared preferences once in onCreate and appended right after the base URL in both
     * query requests.
     */
    private String session;
    private String deviceToken, deviceSn;
    private ImageView stepImage, arrowImage;
    private RelativeLayout regionLayout, shopLayout, shopNameLayout;
    private TextView regionText, deviceNumberText, categoryText, shopNameText;
    private AlertDialog alertDialog;
    /**
     * mccList and mccNames are cleared and refilled together in getSecureFlag, one entry each per
     * JSON element, so mccNames.get(i) always names mccList.get(i).
     */
    private List<QueryMccBean> mccList = new ArrayList<>();
    private List<String> mccNames = new ArrayList<>();
    /**
     * Same pairing as the category lists, filled in requestShopList; row i in the shop popup picks
     * shopList.get(i).
     */
    private List<QueryShopListBean> shopList = new ArrayList<>();
    private List<String> shopNames = new ArrayList<>();
    /**
     * Current selections; requestShopList resets shopName and shopCode to "" on a 200 or 400 reply
     * until a shop is picked again.
     */
    private String mcc, shopName, shopCode;
    /**
     * Both stay null until AddressActivity returns RESULT_OK; each click handler and both requests
     * test provinceBean before using the region.
     */
    private AddressBean provinceBean = null, cityBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card_step_two);
        // Paired with removeActivity in onDestroy so ExitApplication only tracks live instances.
        ExitApplication.getInstance().addActivity(this);
        session = SpUtils.getString(BindCardStepTwoActivity.this, "session");
        deviceToken = getIntent().getStringExtra("deviceToken");
        // Shown in deviceNumberText; requestShopList finishes this activity when that text is
        // empty.
        deviceSn = getIntent().getStringExtra("deviceSn");
        title = getIntent().getStringExtra("title");
        setTopTitleText(title);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        nextButton = (Button) findViewById(com.ehking.sdk.wepay.R.id.next);
        stepImage = (ImageView) findViewById(R.id.iv_step);
        regionLayout = (RelativeLayout) findViewById(R.id.rl_region);
        regionText = (TextView) findViewById(R.id.tv_region);
        deviceNumberText = (TextView) findViewById(R.id.tv_number);
        shopLayout = (RelativeLayout) findViewById(R.id.rl_shop);
        categoryText = (TextView) findViewById(R.id.tv_type);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        shopNameLayout = (RelativeLayout) findViewById(R.id.rl_shop_name);
        arrowImage = (ImageView) findViewById(R.id.iv3);
        deviceNumberText.setText(deviceSn);
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
                intent.putExtra("fromType", "bindCard");
                // 686 is the request code onActivityResult checks; the two must stay equal or the
                // chosen region is ignored.
                startActivityForResult(intent, 686);
            }
        });

        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provinceBean == null) {
                    ToastUtils.showToast(BindCardStepTwoActivity.this, "请先选择商户地区");
                    return;
                }
                View contentViews = View.inflate(BindCardStepTwoActivity.this, R.layout.dialog_listview_test, null);
                ListView listView = (ListView) contentViews.findViewById(R.id.lv_listview);
                // The adapter is built over mccNames at click time, so the popup shows the
                // categories from the latest reply; before any reply it is empty.
                StringListAdapter arrayAdapter = new StringListAdapter(mccNames, BindCardStepTwoActivity.this, 2);
                listView.setAdapter(arrayAdapter);
                final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(BindCardStepTwoActivity.this)
                        .size(DensityUtils2.dp2px(BindCardStepTwoActivity.this, 200), ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setView(contentViews)
                        .setOutsideTouchable(false)
                        .create();
                popWindow.showAsDropDown(categoryText);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Valid because mccList and mccNames share order; tapping row 2 of three
                        // categories selects mccList.get(2).
                        QueryMccBean queryMccBean = mccList.get(i);
                        mcc = queryMccBean.getMcc();
                        categoryText.setText(queryMccBean.getMcc_name());
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                        // The dialog is shown before the request, and requestShopList's onFailure
                        // or onFinish dismisses it.
                        loadingDialog.show();
                        requestShopList();
                    }
                });
            }
        });

        shopNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provinceBean == null) {
                    ToastUtils.showToast(BindCardStepTwoActivity.this, "请先选择商户地区");
                    return;
                }

                // The arrow points up while the popup is open; the dismiss listener below restores
                // the down icon however the popup closes.
                arrowImage.setBackground(getResources().getDrawable(R.drawable.icon_top));
                View contentViews = View.inflate(BindCardStepTwoActivity.this, R.layout.dialog_listview_test, null);
                ListView listView = (ListView) contentViews.findViewById(R.id.lv_listview);
                StringListAdapter arrayAdapter = new StringListAdapter(shopNames, BindCardStepTwoActivity.this, 2);
                listView.setAdapter(arrayAdapter);
                final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(BindCardStepTwoActivity.this)
                        .size(DensityUtils2.dp2px(BindCardStepTwoActivity.this, 200), ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setView(contentViews)
                        .setOutsideTouchable(false)
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                arrowImage.setBackground(getResources().getDrawable(R.drawable.icon_btm));
                            }
                        })
                        .create();
                popWindow.showAsDropDown(shopNameText);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // shopList is read by the same row index as shopNames, which
                        // requestShopList fills in parallel.
                        QueryShopListBean queryShopListBean = shopList.get(i);
                        shopName = queryShopListBean.getShop_name();
                        shopCode = queryShopListBean.getShop_code();
                        shopNameText.setText(shopName);
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                    }
                });
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provinceBean == null) {
                    ToastUtils.showToast(BindCardStepTwoActivity.this, "请先选择商户地区");
                    return;
                }
                // TextUtils.isEmpty covers both null before any shop reply and the "" written
                // after one, so a shop must be selected before continuing.
                if (TextUtils.isEmpty(shopName)) {
                    ToastUtils.showToast(BindCardStepTwoActivity.this, "请先选择商户名称");
                    return;
                }
                // Forwards the device data from the previous step together with the chosen shop
                // and the region codes.
                Intent intent = new Intent(BindCardStepTwoActivity.this, BindCardStepThreeActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("deviceToken", deviceToken);
                intent.putExtra("deviceSn", deviceSn);
                intent.putExtra("shop_name", shopName);
                intent.putExtra("shop_code", shopCode);
                intent.putExtra("province_code", provinceBean.getSa_code());
                intent.putExtra("city_code", cityBean.getSa_code());
                startActivity(intent);
            }
        });
    }

    /**
     * 选中第一个商户类别
     */
    private void selectFirstMcc() {
        // With an empty list nothing is selected and no shop request starts, which is why
        // getSecureFlag dismisses the dialog itself in that case.
        if (mccList.size() > 0) {
            mcc = mccList.get(0).getMcc();
            categoryText.setText(mccList.get(0).getMcc_name());
            // Chains the shop request, so a region choice alone fills both the category and the
            // shop without further taps.
            requestShopList();
        }
    }

    /**
     * 选中第一个商户
     */
    private void selectFirstShop() {
        // Takes the first entry only; an empty list leaves the prompt text and empty shopName in
        // place.
        if (shopList.size() > 0) {
            shopCode = shopList.get(0).getShop_code();
            shopName = shopList.get(0).getShop_name();
            shopNameText.setText(shopName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The region is only replaced on RESULT_OK for request 686; a cancelled picker keeps any
        // earlier region and lists.
        if (requestCode == 686 && resultCode == RESULT_OK) {
            provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
            cityBean = (AddressBean) data.getSerializableExtra("cityBean");
            // Province and city names are joined with a carriage return in one TextView.
            regionText.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name());
            // Starts the category fetch, whose success path selects the first category and then
            // loads its shops.
            getSecureFlag();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
    }

    /**
     * 获取商户列表
     */
    public void requestShopList() {
        // Checks run in order: missing device number ends the activity, then region, then category
        // text; only when all pass is a request sent.
        if (TextUtils.isEmpty(deviceNumberText.getText())) {
            ToastUtils.showToast(this, "设备编号获取失败,请重试");
            this.finish();
        } else if (provinceBean == null) {
            ToastUtils.showToast(this, "请选择商户地区");
        } else if (TextUtils.isEmpty(categoryText.getText().toString())) {
            ToastUtils.showToast(this, "请选择商户类别");
        } else {
            // Query string is built by plain concatenation, with the session directly after the
            // base URL and mcc, codes and names as parameters.
            String url = AppConfig.pospQueryShopListUrl
                    + session
                    + "&mcc=" + mcc
                    + "&province_code=" + provinceBean.getSa_code()
                    + "&city_code=" + cityBean.getSa_code()
                    + "&province=" + provinceBean.getSa_name()
                    + "&city=" + cityBean.getSa_name();
            Log.d("mcc", "requestQueryShopList: mcc =====" + mcc);
            HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
                @Override
                protected void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int ec = jsonObject.getInt("ec");
                        String em = jsonObject.getString("em");
                        if (ec == 200) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // Old shops and the old selection are dropped before filling, so a
                            // shop from the previous category never stays selected.
                            shopList.clear();
                            shopNames.clear();
                            shopNameText.setText("请选择商户名称");
                            shopName = "";
                            shopCode = "";
                            for (int i = 0; i < data.length(); i++) {
                                QueryShopListBean queryShopListBean = new Gson().fromJson(data.get(i).toString(), QueryShopListBean.class);
                                shopList.add(queryShopListBean);
                                shopNames.add(queryShopListBean.getShop_name());
                                // Called once per element, but it always reads index 0, so after a
                                // three-shop reply the first shop is selected; with zero shops
                                // nothing is.
                                selectFirstShop();
                            }
                        } else if (ec == 400) {
                            shopNameText.setText("请选择商户名称");
                            shopName = "";
                            shopCode = "";
                            shopNames.clear();
                            shopList.clear();
                            ToastUtils.showToast(BindCardStepTwoActivity.this, em);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    // Dismissed here and again in onFinish.
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The dialog opened in the category dropdown or in getSecureFlag's onStart is
                    // closed here once the shop request ends.
                    loadingDialog.dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }
            });
        }
    }

    /**
     * 获取商户类别
     */
    public void getSecureFlag() {
        // Guards direct calls; onActivityResult always sets provinceBean before calling this.
        if (provinceBean == null) {
            return;
        }
        // Same URL scheme as the shop query but without mcc, since categories depend only on the
        // region.
        String url = AppConfig.pospQueryMccUrl
                + session
                + "&province_code=" + provinceBean.getSa_code()
                + "&city_code=" + cityBean.getSa_code();
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Replaces the previous region's categories; the shop lists are left until
                        // the next shop reply.
                        mccList.clear();
                        mccNames.clear();
                        for (int i = 0; i < data.length(); i++) {
                            QueryMccBean queryMccBean = new Gson().fromJson(data.get(i).toString(), QueryMccBean.class);
                            mccList.add(queryMccBean);
                            mccNames.add(queryMccBean.getMcc_name());
                        }
                        // Selecting the first category starts the shop request, which takes over
                        // dismissing the dialog.
                        selectFirstMcc();
                        // No category means no shop request, so nothing else would close the
                        // dialog.
                        if (mccList.isEmpty()) {
                            loadingDialog.dismiss();
                        }
                    } else {
                        // Any ec other than 200 closes the dialog and shows the server's em
                        // message.
                        loadingDialog.dismiss();
                        ToastUtils.showToast(BindCardStepTwoActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Closes the dialog opened in onStart when the request itself fails.
                loadingDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is dismissed on a failure or a non-200 code. After a 200
                // with categories it stays up until the shop-list request started by selectFirstMcc finishes.
                loadingDialog.show();
            }
        });
    }
}
