/*
 * Walks the user through binding an NFC label card in three steps tracked by step: read the card's
 * token and check it with the server, pick a region and merchant category to load the shop list,
 * then pick a shop and write the server-issued tag data onto the card. The next button, the
 * title-bar back listener and the hardware back key all branch on step, and each server callback
 * advances step and calls the matching show method to swap the visible layouts. A CardReadTimer
 * polls the reader about once a second until a token appears, then clicks next for the user. The
 * session, deviceToken, deviceSn, the address beans, mccCode, shopCode and nfcTag are shared
 * fields that later requests reuse. The write result is reported to the server, and only after the
 * server acknowledges it does the activity finish with a result carrying deviceSn.
 */
package com.quateza.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ehking.sdk.wepay.R;
import com.google.gson.Gson;
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.QueryMccBean;
import com.quateza.bean.QueryShopListBean;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.NfcHelper;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.NfcCardReader;

/**
 * Extends BaseBlueActivity, which supplies the loadingDialog shown around every request here, plus
 * setTopTitleText and setBackClickListener used in onCreate.
 */
public class BindCardActivity extends BaseBlueActivity {

    /**
     * Current wizard step, from 1 to 3. getSecureFlag sets it to 2 on ec 200, queryShopList or the
     * already-bound dialog sets it to 3, and back navigation lowers it.
     */
    private int step = 1;

    /**
     * Null until the first onResume, which replaces it with a fresh reader attached to this
     * activity on every resume. The timer and the click handlers check it for null before reading.
     */
    private NfcCardReader cardReader;

    private ImageView stepImage, stepOneImage, arrowImage;
    private LinearLayout stepTwoLayout, stepThreeLayout;
    /**
     * session is read once in onCreate and appended to every request URL. deviceSn comes from the
     * server responses, and mccCode and shopCode hold the codes behind the category and shop names
     * shown.
     */
    private String session, deviceSn, mccCode, shopName, shopCode;
    private Button nextButton;
    private RelativeLayout regionLayout, shopLayout, shopNameLayout;
    private TextView regionText, deviceNumberText, shopNameText,
            typeText,       //商户类别
            deviceSnText,   //设备编号
            deviceNumView;
    /**
     * Token read from the card. getSecureFlag and the timer both treat an empty value and "105" as
     * no card. It is sent with the check, tag and report requests, and it is replaced by the
     * server's value when the card is already bound.
     */
    private String deviceToken;

    /**
     * One-second countdown with a one-second interval, so each run ends in a single onFinish that
     * polls the reader. It is started in onCreate and restarts itself until a usable token is
     * read.
     */
    private CardReadTimer timer = new CardReadTimer(1000, 1000);

    /**
     * All three are set together in onActivityResult, so the code checks only provinceBean before
     * using all of them.
     */
    private AddressBean provinceBean = null, cityBean = null, countryBean = null;

    private List<QueryMccBean> mccList = new ArrayList<>();   //存储商户类别集合的列表
    private List<QueryShopListBean> shopList = new ArrayList<>();    //存储商户集合

    /**
     * Mirrors mccList index for index, so a row position in the category popup selects the
     * matching bean. Both lists are cleared and refilled together.
     */
    private List<String> mccNames = new ArrayList<>();
    /**
     * Mirrors shopList index for index, so a row position in the shop popup selects the matching
     * bean.
     */
    private List<String> shopNames = new ArrayList<>();
    /**
     * True once the server answered ec 202 and the user confirmed. After that, back at step 3
     * finishes the activity instead of returning to step 2, and choosing another shop keeps
     * nfcTag.
     */
    private boolean bound = false;
    /**
     * Tag payload to write. When it is empty at step 3, the next button calls activateCard to
     * fetch it; otherwise the button writes it directly. showStepTwo clears it, and so does a shop
     * change while the card is not bound.
     */
    private String nfcTag;

    private PendingIntent pendingIntent;
    /**
     * Set by checkNfc. onPause uses it to stop foreground dispatch.
     */
    private NfcAdapter nfcAdapter;

    /**
     * Looks up the views, starts the step-one animation and wires the next button, the shop-name
     * dropdown, the category dropdown and the region picker. It must run after setContentView, and
     * it casts stepOneImage's background to AnimationDrawable, so that background must be an
     * animation.
     */
    private void initView() {
        nextButton = findViewById(R.id.next);
        stepImage = findViewById(com.quateza.dsmobleps.R.id.iv_step);
        stepOneImage = findViewById(com.quateza.dsmobleps.R.id.iv_step_one);
        stepTwoLayout = findViewById(com.quateza.dsmobleps.R.id.ll_step_two);
        regionLayout = findViewById(com.quateza.dsmobleps.R.id.rl_region);
        regionText = findViewById(com.quateza.dsmobleps.R.id.tv_region);
        deviceNumberText = findViewById(com.quateza.dsmobleps.R.id.tv_number);
        shopLayout = findViewById(com.quateza.dsmobleps.R.id.rl_shop);
        typeText = findViewById(com.quateza.dsmobleps.R.id.tv_type);
        stepThreeLayout = findViewById(com.quateza.dsmobleps.R.id.ll_step_three);
        deviceSnText = findViewById(com.quateza.dsmobleps.R.id.tv_number_1);
        shopNameText = findViewById(com.quateza.dsmobleps.R.id.tv_shop_name);
        shopNameLayout = findViewById(com.quateza.dsmobleps.R.id.rl_shop_name);
        arrowImage = findViewById(com.quateza.dsmobleps.R.id.iv3);
        deviceNumView = findViewById(com.quateza.dsmobleps.R.id.tv_device_num);
        AnimationDrawable animationDrawable = (AnimationDrawable) stepOneImage.getBackground();
        animationDrawable.start();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step 1 takes a fresh token from the reader and checks the card with the server.
                // The response moves the flow to step 2, or to step 3 if the card is already
                // bound.
                if (step == 1) {
                    if (cardReader != null) {
                        deviceToken = cardReader.readToken();
                    }
                    getSecureFlag();
                } else if (step == 2) {
                    // Step 2 lets queryShopList validate the region and category; it moves to step
                    // 3 only on a successful response.
                    queryShopList();
                } else if (step == 3) {
                    if (TextUtils.isEmpty(nfcTag)) {  //没有标签数据时，先请求接口获取
                        activateCard();
                    } else {    //已有标签数据时，直接写卡
                        /**
                         * 校验标签卡所用的卡与 扫描的标签卡是否一致
                         */
                        if (!deviceToken.equals(cardReader.readToken())) {   //正在使用的标签卡，和拿到的标签卡只能是一个。
                            // deviceSn is the number the server returned for the checked token, so
                            // the toast names the card the user is expected to hold.
                            ToastUtils.showToast(BindCardActivity.this, "请使用卡号为" + deviceSn + "的卡");
                            return;
                        }
                        // writeTag returns a status string. This chain and the one in
                        // activateCard's callback route the same codes: "104" rechecks NFC, "105"
                        // asks the user to enable NFC or hold the phone on the tag, "100" reports
                        // success, and any other code reports failure.
                        String open = cardReader.writeTag(nfcTag);
                        if (open.equals("104")) {
                            checkNfc(BindCardActivity.this);
                        } else if (open.equals("105")) {
                            ToastUtils.showToast(BindCardActivity.this, "请检查是否打开NFC,或将手机放到标签上面");
                        } else if (open.equals("100")) {
                            reportBindResult(true, open);
                        } else {
                            reportBindResult(false, open);
                        }
                    }
                }
            }
        });
        shopNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow switches to the up icon while the dropdown is open and back to the
                // down icon in onDismiss.
                arrowImage.setBackground(getResources().getDrawable(com.quateza.dsmobleps.R.drawable.icon_top));
                View contentView = View.inflate(BindCardActivity.this, com.quateza.dsmobleps.R.layout.dialog_listview_test, null);
                ListView lv_listview = contentView.findViewById(com.quateza.dsmobleps.R.id.lv_listview);
                lv_listview.setAdapter(new StringListAdapter(shopNames, BindCardActivity.this, 2));
                CustomPopWindow popWindow;
                popWindow = new CustomPopWindow.PopupWindowBuilder(BindCardActivity.this)
                        .size(DensityUtils2.dip2px(BindCardActivity.this, 200), ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setView(contentView)
                        .setFocusable(false)
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                arrowImage.setBackground(getResources().getDrawable(com.quateza.dsmobleps.R.drawable.icon_btm));
                            }
                        })
                        .create().showAsDropDown(shopNameText);
                // The listener is attached after the popup is shown. Position i indexes shopList
                // directly because shopNames was filled in the same order.
                lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        QueryShopListBean queryShopListBean = shopList.get(i);
                        shopName = queryShopListBean.getShop_name();
                        shopCode = queryShopListBean.getShop_code();
                        shopNameText.setText(shopName);
                        // A different shop needs different tag data, so unless the card is already
                        // bound, nfcTag is dropped and the next click fetches it again through
                        // activateCard.
                        if (!bound) {
                            nfcTag = null;
                        }
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                    }
                });
            }
        });
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category list is only loaded after a region is picked, so without one the
                // dropdown would have nothing to show.
                if (provinceBean == null) {
                    ToastUtils.showToast(BindCardActivity.this, "请先选择商户地区");
                    return;
                }
                View contentView = View.inflate(BindCardActivity.this, com.quateza.dsmobleps.R.layout.dialog_listview_test, null);
                ListView lv_listview = contentView.findViewById(com.quateza.dsmobleps.R.id.lv_listview);
                lv_listview.setAdapter(new StringListAdapter(mccNames, BindCardActivity.this, 2));
                CustomPopWindow popWindow;
                popWindow = new CustomPopWindow.PopupWindowBuilder(BindCardActivity.this)
                        .size(DensityUtils2.dip2px(BindCardActivity.this, 200), ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setView(contentView)
                        .setFocusable(false)
                        .create()
                        .showAsDropDown(typeText);
                lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Keeps the code that queryShopList sends as mcc, while only the name is
                        // displayed.
                        QueryMccBean queryMccBean = mccList.get(i);
                        mccCode = queryMccBean.getMcc();
                        typeText.setText(queryMccBean.getMcc_name());
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                    }
                });
            }
        });
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addressIntent = new Intent(getApplicationContext(), AddressActivity.class);
                // 0x2ae is the request code that onActivityResult matches to read the chosen
                // address.
                startActivityForResult(addressIntent, 0x2ae);
            }
        });
    }


    /**
     * Restores the step-one visuals and clears deviceToken. The next click at step 1 reads a new
     * token before checking. Callers set step themselves.
     */
    private void resetToStepOne() {
        stepImage.setImageResource(com.quateza.dsmobleps.R.drawable.bg_bind_card_step_one);
        stepOneImage.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.GONE);
        stepThreeLayout.setVisibility(View.GONE);
        deviceToken = "";
        nextButton.setText("下一步");
    }

    /**
     * Shows step three with the device number and preselects the first shop, setting shopCode to
     * match. With no shops the shop row is hidden and shopCode keeps whatever value it had.
     */
    private void showStepThree() {
        stepImage.setImageResource(com.quateza.dsmobleps.R.drawable.bg_bind_card_step_three);
        stepOneImage.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.GONE);
        stepThreeLayout.setVisibility(View.VISIBLE);
        deviceSnText.setText(deviceSn);
        if (shopList.size() > 0) {
            shopCode = shopList.get(0).getShop_code();
            shopNameText.setText(shopList.get(0).getShop_name());
        } else {
            shopNameLayout.setVisibility(View.GONE);
        }
        nextButton.setText("确认启用");
    }

    /**
     * Clears nfcTag so that reaching step three again from here fetches tag data through
     * activateCard, then shows the region and category form with deviceSn.
     */
    private void showStepTwo() {
        nfcTag = null;
        stepImage.setImageResource(com.quateza.dsmobleps.R.drawable.bg_bind_card_step_two);
        stepOneImage.setVisibility(View.GONE);
        stepTwoLayout.setVisibility(View.VISIBLE);
        stepThreeLayout.setVisibility(View.GONE);
        deviceNumberText.setText(deviceSn);
        nextButton.setText("下一步");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with the matching request code updates the address. The three
        // names are joined with carriage returns for display.
        if (requestCode == 0x2ae && resultCode == RESULT_OK) {
            provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
            cityBean = (AddressBean) data.getSerializableExtra("cityBean");
            countryBean = (AddressBean) data.getSerializableExtra("countryBean");
            regionText.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countryBean.getSa_name());
            // On a successful, non-empty response, loadMccList refills the categories and selects
            // the first one. A category chosen for the previous region is therefore replaced.
            loadMccList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quateza.dsmobleps.R.layout.activity_bind_card);
        // Read once here and appended to every request URL made by this activity.
        session = SpUtils.getString(this, "session");
        setTopTitleText(getIntent().getStringExtra("title"));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back moves one page back: step 2 returns to step 1, and step 3 returns to step
                // 2. If the card is already bound, step two was skipped, so the activity finishes
                // instead.
                if (step == 1) {
                    finish();
                } else if (step == 2) {
                    resetToStepOne();
                    step = 1;
                } else if (step == 3) {
                    if (bound) {
                        finish();
                    } else {
                        showStepTwo();
                        step = 2;
                    }
                }
            }
        });
        if (cardReader != null) {
            cardReader.init();
        }
        // Starts polling for a card. The first read happens one second later, in
        // CardReadTimer.onFinish.
        timer.start();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static adapter held by NfcHelper and cancels the timer, so its restart loop
        // stops touching views after destroy.
        NfcHelper.nfcAdapter = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Follows the same step logic as the title-bar back listener. It returns true for steps 1
        // to 3 so the default back handling is skipped.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            switch (step) {
                case 1:
                    finish();
                    return true;
                case 2:
                    resetToStepOne();
                    step = 1;
                    return true;
                case 3:
                    if (bound) {
                        finish();
                    } else {
                        showStepTwo();
                        step = 2;
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // nfcAdapter is only set once checkNfc has run, which onResume does before anything else.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // checkNfc may finish the activity or show the settings dialog. A new reader is then
        // created and attached on every resume, replacing any earlier one.
        checkNfc(this);
        cardReader = new NfcCardReader();
        cardReader.attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 默认显示商户类别的第一个
     */
    private void selectDefaultMcc() {
        // Skipped when the area has no categories, which leaves mccCode and typeText as they were.
        if (mccList.size() > 0) {
            mccCode = mccList.get(0).getMcc();
            typeText.setText(mccList.get(0).getMcc_name());
        }
    }


    /**
     * 标签卡校验
     */
    public void getSecureFlag() {
        // An empty token and "105" both count as no card here, matching the timer's test.
        if (TextUtils.isEmpty(deviceToken) || deviceToken.equals("105")) {
            ToastUtils.showToast(this, "没有获取到标签卡信息,请重新贴卡获取");
            return;
        }
        HttpUtils.getSigned(this, AppConfig.pospCheckLabelCardUrl + session + "&deviceToken=" + deviceToken, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // On ec 200 the card is accepted as new: the server's deviceSn is kept for
                    // display and for the later result, and the flow moves to step 2.
                    if (ec == 200) {
                        step = 2;
                        //存储下个接口需要用到的参数
                        JSONObject data = jsonObject.getJSONObject("data");
                        deviceSn = data.getString("deviceSn");
                        showStepTwo();
                    } else if (ec == 202) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        deviceToken = data.getString("deviceToken");
                        deviceSn = data.getString("deviceSn");
                        nfcTag = data.getString("nfcTag");
                        AlertDialog.Builder builder = new AlertDialog.Builder(BindCardActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("当前标签卡已绑定，可直接激活");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // bound makes back finish and keeps nfcTag across shop changes.
                                // Step three is entered directly, so shopList is empty unless an
                                // earlier pass filled it, in which case showStepThree hides the
                                // shop row. The button label is then overridden.
                                bound = true;
                                step = 3;
                                showStepThree();
                                nextButton.setText("贴卡激活");
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create();
                        // The dialog cannot be dismissed by back or an outside touch, so the user
                        // has to confirm to continue.
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        ToastUtils.showToast(BindCardActivity.this, em);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and step and the views stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // onFailure and onFinish both dismiss the loading dialog that onStart shows. The
                // same four callbacks recur in every request below.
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


    /**
     * 获取mcc码,服务器请求
     */
    public void loadMccList() {
        // A province is only set by onActivityResult, which sets cityBean and countryBean at the
        // same time.
        if (provinceBean == null)
            return;
        String url = AppConfig.pospQueryMccUrl + session
                + "&province_code=" + provinceBean.getSa_code()
                + "&city_code=" + cityBean.getSa_code()
                + "&area_code=" + countryBean.getSa_code();
        HttpUtils.getSigned(BindCardActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Both lists are cleared before refilling so their indexes stay aligned
                        // for the dropdown.
                        mccList.clear();
                        mccNames.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into a bean.
                            QueryMccBean mccBean = new Gson().fromJson(array.get(i).toString(), QueryMccBean.class);
                            mccList.add(mccBean);
                            mccNames.add(mccBean.getMcc_name());
                        }
                        selectDefaultMcc();
                    } else {
                        ToastUtils.showToast(BindCardActivity.this, em);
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


    /**
     * 查询商户名
     */
    public void queryShopList() {
        // showStepTwo fills deviceNumberText with deviceSn. If it is empty, the card check gave no
        // device number, so the activity gives up and finishes.
        if (TextUtils.isEmpty(deviceNumberText.getText())) {
            ToastUtils.showToast(this, "设备编号获取失败,请重试");
            finish();
            return;
        }
        if (provinceBean == null) {
            ToastUtils.showToast(this, "请选择商户地区");
            return;
        }
        // Checks the displayed category name rather than mccCode; selectDefaultMcc and the
        // dropdown always set both together.
        if (TextUtils.isEmpty(typeText.getText().toString())) {
            ToastUtils.showToast(this, "请选择商户类别");
            return;
        }
        // Sends the selected mcc together with the codes and names of all three address levels.
        String url = AppConfig.pospQueryShopListUrl + session + "&mcc=" + mccCode
                + "&province_code=" + provinceBean.getSa_code()
                + "&city_code=" + cityBean.getSa_code()
                + "&area_code=" + countryBean.getSa_code()
                + "&province=" + provinceBean.getSa_name()
                + "&city=" + cityBean.getSa_name()
                + "&district=" + countryBean.getSa_name();
        Log.d("mcc", "requestQueryShopList: mcc =====" + mccCode);
        HttpUtils.getSigned(BindCardActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        shopList.clear();
                        shopNames.clear();
                        for (int i = 0; i < array.length(); i++) {
                            QueryShopListBean shopListBean = new Gson().fromJson(array.get(i).toString(), QueryShopListBean.class);
                            shopList.add(shopListBean);
                            shopNames.add(shopListBean.getShop_name());
                        }
                        // step advances only after the list is stored, so showStepThree can
                        // preselect its first shop.
                        step = 3;
                        showStepThree();
                    } else {
                        ToastUtils.showToast(BindCardActivity.this, em);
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


    /**
     * 获取标签数据和设备编号，并写入标签卡
     */
    public void activateCard() {
        // Sends the current token, the area codes, and the shown shop name with shopCode. These
        // hold the first shop or the one picked from the dropdown.
        String url = AppConfig.pospQueryTagUrl + session
                + "&deviceToken=" + deviceToken
                + "&province_code=" + provinceBean.getSa_code()
                + "&city_code=" + cityBean.getSa_code()
                + "&area_code=" + countryBean.getSa_code()
                + "&shop_name=" + shopNameText.getText().toString()
                + "&shop_code=" + shopCode;
        HttpUtils.getSigned(BindCardActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        // nfcTag and deviceSn are stored before the card check. If the wrong card
                        // is presented, the next click at step 3 goes straight to writing with the
                        // saved nfcTag instead of requesting it again.
                        nfcTag = json.getString("nfcTag");
                        deviceSn = json.getString("deviceSn");
                        if (!deviceToken.equals(cardReader.readToken())) {   //正在使用的标签卡，和拿到的标签卡只能是一个。
                            ToastUtils.showToast(BindCardActivity.this, "请使用卡号为" + deviceSn + "的卡");
                            return;
                        }
                        /**完成NFC数据的写入*/
                        String open = cardReader.writeTag(nfcTag);
                        // Handles the same codes as the step-three branch of the next button, with
                        // a shorter prompt for "105".
                        if (open.equals("105")) {
                            ToastUtils.showToast(BindCardActivity.this, "请将手机放到标签上面");
                        } else if (open.equals("104")) {
                            checkNfc(BindCardActivity.this);
                        } else if (open.equals("100")) {
                            reportBindResult(true, open);
                        } else {
                            reportBindResult(false, open);
                        }
                    } else {
                        ToastUtils.showToast(BindCardActivity.this, em);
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

    /**
     * 打开NFC设置页面
     */
    private void openNfcSettings(Activity activity) {
        // Opens the system NFC settings screen. The user comes back through onResume, which checks
        // NFC again.
        Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
        activity.startActivity(setNfc);
    }

    /**
     * 检查NFC状态
     *
     * @param activity activity
     */
    private void checkNfc(Activity activity) {
        // A null adapter means the device has no NFC, so the given activity finishes. An enabled
        // adapter needs no action.
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            ToastUtils.showToast(activity, "该手机不支持NFC功能！");
            activity.finish();
        } else if (!nfcAdapter.isEnabled()) {
            showNfcDialog(activity);
        }
    }

    /**
     * 弹出打开nfc设置的对话框
     */
    private void showNfcDialog(Activity activity) {
        // The dialog is not cancelable, so the user must choose: confirm opens the NFC settings,
        // and cancel finishes the activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage("是否跳转到设置页面打开NFC功能");
        alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openNfcSettings(activity);
                dialogInterface.dismiss();
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
                dialogInterface.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * 根据写卡返回的结果码上报绑定结果
     *
     * @param success   是否成功
     * @param errorCode 错误码
     */
    private void reportBindResult(final boolean success, String errorCode) {
        // The server gets "200" for success and the writer's own code otherwise. For example,
        // writeTag returning "103" gives resCode 103 with the message for data too large for the
        // tag, while "100" gives resCode 200 with the success message. Codes without their own
        // message fall back to the unknown-error text.
        String resultCode = success ? "200" : errorCode;
        String result;
        if (errorCode.equals("101")) result = "标签只能读取数据";
        else if (errorCode.equals("102")) result = "标签不是ndef格式的标签";
        else if (errorCode.equals("103")) result = "写入标签数据超过标签可写入最大值";
        else if (errorCode.equals("106")) result = "标签设置只读模式失败";
        else if (errorCode.equals("100")) result = "绑卡成功";
        else result = "未知错误";
        // The user sees the outcome right away, before the report request completes.
        if (!success) {
            ToastUtils.showToast(this, result);
        } else {
            ToastUtils.showToast(this, "绑定成功");
        }

        // Reports the outcome for the current deviceToken, with the chosen message as resMsg.
        String url = AppConfig.pospActivateTagUrl + session
                + "&deviceToken=" + deviceToken
                + "&resCode=" + resultCode
                + "&resMsg=" + result;

        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // Only an acknowledged report ends the activity: RESULT_OK on success or -2 on
                    // failure, each with deviceSn as bankNum. Otherwise the user stays on the page
                    // and sees the server message.
                    if (ec == 200) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("bankNum", deviceSn);
                        if (success) {
                            setResult(RESULT_OK, resultIntent);
                        } else {
                            setResult(-2, resultIntent);
                        }
                        finish();
                    } else {
                        ToastUtils.showToast(BindCardActivity.this, em);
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

    /**
     * Polls the card reader. Each countdown finishes after one second, and onFinish either acts on
     * a token or starts the countdown again, giving about one read per second until a card is
     * found.
     */
    class CardReadTimer extends CountDownTimer {

        public CardReadTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // runOnUiThread keeps view access and performClick on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cardReader != null) {
                        deviceToken = cardReader.readToken();
                        if (!TextUtils.isEmpty(deviceToken)) {         //判断拿到的卡号为不为空
                            // A usable token stops polling and triggers the next-button click. At
                            // step 1 that click reads the token again and calls getSecureFlag.
                            if (!deviceToken.equals("105")) {      //判断卡号是否为105
                                ToastUtils.showToast(BindCardActivity.this, "读卡成功");
                                nextButton.performClick();
                                if (timer != null) {
                                    timer.cancel();
                                }
                            } else {
                                // An empty token, "105" or a missing reader all restart the
                                // countdown for another read one second later.
                                timer.start();
                            }
                        } else {
                            timer.start();
                        }
                    } else {
                        timer.start();
                    }

                }
            });
        }

        @Override
        public void onTick(long l) {
            // onTick only logs. Because the duration equals the interval, all the work happens in
            // onFinish.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("mjjjj", "onTick: ");
                }
            });

        }

    }


}
