/*
 * Shows the POS device application passed in by the previous screen and lets the user pick an
 * application type and one of that type's payment methods. It then asks the server for a signed
 * payment payload and hands it to the matching channel. initView parses the intent's JSON extras
 * into applyTypes and two payment lists, preselecting the first entry of each; the two click
 * listeners keep currentApplyType and currentZhifuType in step with the check flags. Tapping
 * tv_zhifu runs getSecureFlag, which starts an Alipay thread, a WeChat PayReq, a web-view activity
 * or a browser. Success comes back through payHandler, payResultReceiver or onActivityResult, each
 * setting RESULT_OK and finishing; the receiver registered in onCreate is unregistered in
 * onDestroy.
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
import com.quateza.adapter.ApplyTypeAdapter;
import com.quateza.adapter.ZhifuTypeAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ApplyTypeListBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认申请，选择支付方式
 */
public class ApplyPosComfrimActivoty extends BaseBlueActivity implements View.OnClickListener{

    private ImageView top_back;
    private TextView top_title;
    //以下为从上一页传递过来的数据
    private TextView tv_name,tv_phone,tv_address,tv_posType,tv_view1,tv_searchMoney,tv_view2;
    private TextView tv_zhifu;
    private MyListview lv_zhifu;
    private GridView gv_applyType;
    private LinearLayout ll_applyPosTypeContainer;//无需押金时隐藏
    private LinearLayout ll_posTypeContainer;//没有POS类型时隐藏

    private ZhifuTypeAdapter zhifuTypeAdapter = null;
    private List<ZhifuTypeBean> zhifuTypeBeans = new ArrayList<>();//该申请类型可用的支付类型----押金申请
    private List<ZhifuTypeBean> zhifuTypeBeans2 = new ArrayList<>();//该申请类型可用的支付类型----会员费申请
    /**
     * Application types parsed from the "applyType" extra; list positions match the grid adapter
     * positions, so the grid click handler indexes this list directly with the clicked position.
     */
    private List<ApplyTypeListBean> applyTypes = new ArrayList<>();

    /**
     * getSecureFlag treats null as nothing to pay and sends u_type=1 instead of a type and payType
     * pair.
     */
    private ZhifuTypeBean currentZhifuType = null;//当前选中的支付方式
    private ApplyTypeAdapter applyTypeAdapter = null;
    /**
     * Set to the first parsed entry in initView, and to the tapped entry by the grid click
     * handler; its id (1 or 2) decides which payment list is active.
     */
    private ApplyTypeListBean currentApplyType = null;

    /**
     * Read from shared preferences in onCreate and concatenated straight after the AppConfig base
     * URL when building the signing request.
     */
    private String session = "";

    /**
     * Filled from "order_id" in the data extra and sent as order_id with every signing request.
     */
    private String orderId = "";

    /**
     * This field has the same name as onActivityResult's parameter, which is why that method
     * compares against this.requestCode.
     */
    private final int requestCode = 1000;//启动WebviewZhifu回调标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyposcomfrim);
        session = SpUtils.getString(this, "session");
        // The action is the literal text "Intent.ACTION_WXPAY", so whatever broadcasts the WeChat
        // result must use exactly the same string.
        IntentFilter intentFilter = new IntentFilter("Intent.ACTION_WXPAY");
        // Not exported: only this app's WXPayEntryActivity may report the payment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Releases before API 33 use the two-argument overload, which takes no export flag.
            registerReceiver(payResultReceiver, intentFilter);
        }
        initView();
    }

    /**
     * Binds the views, then parses the "applyType" JSON array extra and the "data" JSON object
     * extra. Any JSONException, such as a missing key, is printed and ends the setup at that
     * point, leaving later texts, orderId and adapters at their defaults.
     */
    private void initView(){
        ll_posTypeContainer = (LinearLayout) findViewById(R.id.ll_sblx);
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_posType = (TextView) findViewById(R.id.tv_posType);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_zhifu = (TextView) findViewById(R.id.tv_zhifu);
        tv_view1 = (TextView) findViewById(R.id.tv_view1);
        tv_view2 = (TextView) findViewById(R.id.tv_view2);
        tv_searchMoney = (TextView) findViewById(R.id.tv_searchMoney);
        lv_zhifu = (MyListview) findViewById(R.id.lv_zhifu);
        gv_applyType = (GridView) findViewById(R.id.gv_applyType);
        ll_applyPosTypeContainer = (LinearLayout) findViewById(R.id.ll_applyposType);

        top_back.setOnClickListener(this);
        tv_zhifu.setOnClickListener(this);

        top_title.setText(R.string.pos_applyComfrimTitle);

        // Single-select over the list that belongs to the current type: only the tapped row stays
        // checked and becomes currentZhifuType. Position must index the same list the adapter
        // shows. Types other than 1 and 2 change nothing.
        lv_zhifu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(currentApplyType.getId()==1) {//申请押金

                    for (int i = 0; i < zhifuTypeBeans.size(); i++) {

                        ZhifuTypeBean zhifuTypeBean = zhifuTypeBeans.get(i);
                        if (i == position) {

                            currentZhifuType = zhifuTypeBean;
                            zhifuTypeBean.setCheck(true);

                        } else {
                            zhifuTypeBean.setCheck(false);
                        }
                    }

                    // Hands the list back to the adapter so the check marks are redrawn.
                    zhifuTypeAdapter.setItems(zhifuTypeBeans);

                }else if(currentApplyType.getId()==2){

                    for (int i = 0; i < zhifuTypeBeans2.size(); i++) {

                        ZhifuTypeBean zhifuTypeBean = zhifuTypeBeans2.get(i);
                        if (i == position) {

                            currentZhifuType = zhifuTypeBean;
                            zhifuTypeBean.setCheck(true);

                        } else {
                            zhifuTypeBean.setCheck(false);
                        }
                    }

                    zhifuTypeAdapter.setItems(zhifuTypeBeans2);
                }



            }
        });

        // Single-select over applyTypes. It then swaps the payment list to the chosen type's list
        // and preselects its first entry. Example: tapping position 1 whose id is 2 checks
        // applyTypes[1], unchecks the rest, shows vip_money and checks zhifuTypeBeans2[0].
        gv_applyType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                for(int i=0;i<applyTypes.size();i++){

                    ApplyTypeListBean applyTypeListBean = applyTypes.get(i);
                    if(i==position){

                        currentApplyType = applyTypeListBean;

                        applyTypeListBean.setCheck(true);
                    }else{
                        applyTypeListBean.setCheck(false);
                    }
                }

                // The money text was attached to each type in initView, as deposite_money for id 1
                // and vip_money for id 2.
                tv_searchMoney.setText(currentApplyType.getMoney());

                applyTypeAdapter.notifyDataSetChanged();

                if(currentApplyType.getId()==1){//押金

                    for (int i = 0; i < zhifuTypeBeans.size(); i++) {

                        ZhifuTypeBean zhifuTypeBean = zhifuTypeBeans.get(i);
                        if (i == 0) {//默认第一个为选择项

                            currentZhifuType = zhifuTypeBean;
                            zhifuTypeBean.setCheck(true);

                        } else {
                            zhifuTypeBean.setCheck(false);
                        }
                    }

                    zhifuTypeAdapter.setItems(zhifuTypeBeans);
                }else if(currentApplyType.getId()==2){//会员费
                    for (int i = 0; i < zhifuTypeBeans2.size(); i++) {

                        ZhifuTypeBean zhifuTypeBean = zhifuTypeBeans2.get(i);
                        if (i == 0) {//默认第一个为选择项

                            currentZhifuType = zhifuTypeBean;
                            zhifuTypeBean.setCheck(true);

                        } else {
                            zhifuTypeBean.setCheck(false);
                        }
                    }

                    zhifuTypeAdapter.setItems(zhifuTypeBeans2);
                }
            }
        });

        try {
            // getString and getJSONObject throw JSONException when a key is missing, so every key
            // read from here on is required, except pos_type.
            String applyType = getIntent().getStringExtra("applyType");
            JSONArray jsonArray = new JSONArray(applyType);
            String data = getIntent().getStringExtra("data");
            JSONObject jsonObject = new JSONObject(data);
            // Read early because it is both the money of type 1 and the switch for the visibility
            // block at the end.
            String deposite_money = jsonObject.getString("deposite_money");

            for (int i = 0; i < jsonArray.length(); i++) {
                // The money shown comes from the data object rather than the array entry; ids
                // other than 1 and 2 keep whatever Gson parsed.
                ApplyTypeListBean applyTypeListBean = new Gson().fromJson(jsonArray.get(i).toString(),ApplyTypeListBean.class);
                if(applyTypeListBean.getId()==1){//押金
                    applyTypeListBean.setMoney(deposite_money);
                }else if(applyTypeListBean.getId()==2){//会员费
                    applyTypeListBean.setMoney(jsonObject.getString("vip_money"));
                }
                // The first entry becomes the default selection, so an empty array leaves
                // currentApplyType null.
                if(i==0) {
                    currentApplyType = applyTypeListBean;
                    applyTypeListBean.setCheck(true);
                } else{
                    applyTypeListBean.setCheck(false);
                }
                applyTypes.add(applyTypeListBean);
                // Runs on every iteration but always shows the first entry's money, since
                // currentApplyType is only assigned at i == 0.
                tv_searchMoney.setText(currentApplyType.getMoney());
            }

            // On the first call the adapter is null and is created here; the else branch only runs
            // if initView runs again.
            if(applyTypeAdapter==null){
                applyTypeAdapter = new ApplyTypeAdapter(applyTypes,getApplicationContext());
                gv_applyType.setAdapter(applyTypeAdapter);
            }else{
                applyTypeAdapter.notifyDataSetChanged();
            }

            orderId = jsonObject.getString("order_id");
            String name = jsonObject.getString("name");
            String phone = jsonObject.getString("phone");
            // pos_type is optional; the device-type row is hidden when the key is absent or its
            // value is empty.
            if(jsonObject.has("pos_type")) {
                String posType = jsonObject.getString("pos_type");
                tv_posType.setText(posType);
                if(posType.equals(""))ll_posTypeContainer.setVisibility(View.GONE);
            }else{
                ll_posTypeContainer.setVisibility(View.GONE);
            }

            String address = jsonObject.getString("address");

            //添加支付类型，判断默认显示
            JSONArray jsonArray1 = jsonObject.getJSONArray("deposite_pay");
            // Both payment arrays are required keys, even when only one application type is
            // offered.
            JSONArray jsonArray2 = jsonObject.getJSONArray("vip_pay");
            // Default check flags are set here only when the current type is the deposit;
            // otherwise they stay as Gson parsed them until the grid click resets them.
            for(int i=0;i<jsonArray1.length();i++){
                ZhifuTypeBean zhifuTypeBean = new Gson().fromJson(jsonArray1.get(i).toString(),ZhifuTypeBean.class);

                zhifuTypeBeans.add(zhifuTypeBean);

                if(currentApplyType!=null&&currentApplyType.getId()==1){//押金，默认选中第一个
                    if(i==0) {
                        currentZhifuType = zhifuTypeBean;
                        zhifuTypeBean.setCheck(true);
                    } else{
                        zhifuTypeBean.setCheck(false);
                    }
                }

            }

            // Same defaulting for the membership-fee list; adding after setting the flags is fine
            // because the same object is stored.
            for(int i=0;i<jsonArray2.length();i++){
                ZhifuTypeBean zhifuTypeBean = new Gson().fromJson(jsonArray2.get(i).toString(),ZhifuTypeBean.class);

                if(currentApplyType!=null&&currentApplyType.getId()==2){//会员费，默认选中第一个
                    if(i==0) {
                        currentZhifuType = zhifuTypeBean;
                        zhifuTypeBean.setCheck(true);
                    } else{
                        zhifuTypeBean.setCheck(false);
                    }
                }

                zhifuTypeBeans2.add(zhifuTypeBean);
            }

            tv_name.setText(name);

            tv_phone.setText(phone);

            tv_address.setText(address);

            // The adapter is bound to the list of the current type. If the type is null or neither
            // 1 nor 2, zhifuTypeAdapter stays null and the list is given no adapter.
            if(zhifuTypeAdapter==null){

                if(currentApplyType!=null) {

                    if (currentApplyType.getId() == 1) {//押金

                        zhifuTypeAdapter = new ZhifuTypeAdapter(zhifuTypeBeans, getApplicationContext());
                    } else if (currentApplyType.getId()==2) {//会员费
                        zhifuTypeAdapter = new ZhifuTypeAdapter(zhifuTypeBeans2, getApplicationContext());
                    }


                }

                lv_zhifu.setAdapter(zhifuTypeAdapter);
            }else{
                zhifuTypeAdapter.notifyDataSetChanged();
            }


            // The test compares text, so only an empty value or exactly "0" counts as no deposit;
            // then the amount and the type picker are hidden.
            if(TextUtils.isEmpty(deposite_money)||deposite_money.equals("0")) {//不需要提交押金
                tv_view1.setVisibility(View.GONE);
                tv_searchMoney.setVisibility(View.GONE);
                tv_zhifu.setText("");
                tv_view2.setText("");
                ll_applyPosTypeContainer.setVisibility(View.GONE);
            }else{
                tv_view1.setVisibility(View.VISIBLE);
                tv_searchMoney.setVisibility(View.VISIBLE);
                tv_zhifu.setText("");
                ll_applyPosTypeContainer.setVisibility(View.VISIBLE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * On the WeChat broadcast it reloads user info, reports RESULT_OK to the caller and closes.
     * The intent's extras are not read, so any broadcast with this action counts as completed.
     */
    BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AuthHelper.loadUserInfo(context);
            ApplyPosComfrimActivoty.this.setResult(RESULT_OK);
            finish();
            ToastUtils.showToast(getApplicationContext(), "");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the WebviewZhifuActivity launched with this code closes the
        // screen; any other return leaves it open so the user can try again.
        if (requestCode == this.requestCode&&resultCode==RESULT_OK) {

            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        // tv_zhifu acts as the submit button.
        switch (v.getId()){
            case R.id.top_back:

                finish();

                break;
            case R.id.tv_zhifu:

                //取签名

                getSecureFlag();

                break;
        }
    }

    /**
     * Builds the signing URL from session, the selected type and method, and orderId, then acts on
     * the response by payment method id. Example: type 2, method 3, order "A1" gives receiveUpUrl
     * + session + "&type=2&payType=3&order_id=A1".
     */
    public void getSecureFlag(){


        String url = "";
        if(currentZhifuType==null){//无需支付任何费用

            url = AppConfig.receiveUpUrl+session+"&u_type=1&order_id="+orderId;

        }else {
            url = AppConfig.receiveUpUrl + session + "&type=" + currentApplyType.getId() + "&payType=" + currentZhifuType.getId()+"&order_id="+orderId;
        }
        // onStart disables the button and shows a progress dialog, and onFinish restores both, so
        // the button can't be tapped again while a request is pending.
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>(){
            @Override
            protected void onSuccess(String t) {

                try {

                    JSONObject jsonObject = new JSONObject(t);

                    // Only ec 200 goes on to payment. The em message is toasted for any response
                    // that parses, but a missing "data" object throws first and skips the toast.
                    if (jsonObject.getInt("ec") == 200) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        if(currentZhifuType==null){//无需支付,直接成功,刷新数据

                            setResult(RESULT_OK);
                            finish();

                        }else {

                            // Method ids: 1 passes sign_str to Alipay, 2 builds a WeChat request
                            // from the sign_str object, 3 opens WebviewZhifuActivity, and 4 opens
                            // url with ACTION_VIEW. Nothing here waits for the outcome of id 4.
                            if (currentZhifuType.getId() == 1) {//支付宝

                                String sign_str = jsonObject1.getString("sign_str");
                                startAlipay(sign_str);

                            } else if (currentZhifuType.getId() == 2) {//微信APP支付

                                JSONObject jsonObject2 = jsonObject1.getJSONObject("sign_str");


                                //保存获取的wxappid
                                SpUtils.putString(getApplicationContext(), "wxappid", jsonObject2.getString("appid"));
                                // The appid is stored under "wxappid" in preferences and is also
                                // used to create this API instance.
                                IWXAPI msgApi = WXAPIFactory.createWXAPI(ApplyPosComfrimActivoty.this, jsonObject2.getString("appid"));
                                PayReq request = new PayReq();
                                request.appId = jsonObject2.getString("appid");
                                request.partnerId = jsonObject2.getString("mch_id");
                                request.prepayId = jsonObject2.getString("prepay_id");
                                request.packageValue = "Sign=WXPay";
                                request.nonceStr = jsonObject2.getString("nonce_str");
                                request.timeStamp = jsonObject2.getString("timeStamp");
                                request.sign = jsonObject2.getString("sign");
                                // The result is not handled here; this screen closes only when
                                // payResultReceiver gets the broadcast.
                                msgApi.sendReq(request);

                            } else if (currentZhifuType.getId() == 3) {//H5支付


                                String title = jsonObject1.getString("title");
                                String url = jsonObject1.getString("url");
                                String direct_url = jsonObject1.getString("direct_url");

                                Intent intent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("url", url);
                                intent.putExtra("direct_url", direct_url);
                                // requestCode here is the field 1000, the same value that
                                // onActivityResult checks.
                                startActivityForResult(intent, requestCode);


                            } else if (currentZhifuType.getId() == 4) {


                                String url2 = jsonObject1.getString("url");

                                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                                startActivity(intent1);

                            }

                        }


                    }

                    ToastUtils.showToast(getApplicationContext(),jsonObject.getString("em"));

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed request only goes to the base class; no message is shown here.
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                tv_zhifu.setClickable(true);
                tv_zhifu.setBackgroundResource(R.drawable.btn_shape);
                MainUtils.dismissProgressDialog();

            }

            @Override
            public void onStart() {
                super.onStart();
                tv_zhifu.setClickable(false);
                tv_zhifu.setBackgroundResource(R.drawable.btn_shape_se);
                MainUtils.showProgressDialog("",ApplyPosComfrimActivoty.this);
            }
        });
    }

    /**
     * 启动支付宝APP支付
     * @param sign_str
     */
    private void startAlipay(final String sign_str) {

        // payV2 blocks until the user finishes in Alipay, so it runs on its own thread. The result
        // map goes back through payHandler with what = 100, so the UI work happens on the thread
        // that owns the handler.
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ApplyPosComfrimActivoty.this);
                // 调用支付接口，获取支付结果
                Map<String,String> result = alipay.payV2(sign_str,true);

                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(r);
        payThread.start();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, which is the main thread.
     */
    private Handler payHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==100){

                Map<String, String> rawResult = (Map<String, String>)msg.obj;
                String resultInfo = "";// 同步返回需要验证的信息
                String resultStatus = "";//只需要判断该状态，为9000是支付成功
                // Keys missing from the map leave the strings empty, so a result without
                // resultStatus is treated as failure.
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        resultInfo = rawResult.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        String memo = rawResult.get(key);
                    }
                }

                // On success it reloads user info, reports RESULT_OK and closes; any other status
                // keeps the screen open so another method can be chosen.
                if(resultStatus.equals("9000")){//只需要判断该状态，为9000是支付成功

                    AuthHelper.loadUserInfo(getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                    ToastUtils.showToast(getApplicationContext(), "");
                }else{

                    ToastUtils.showToast(getApplicationContext(), "");
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(payResultReceiver);
    }

}
