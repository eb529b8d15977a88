/*
 * Shows a payment QR code for an amount passed in with the intent. onCreate reads the session,
 * money and scanShow, sets up the views, then places a scan order over HTTP. A successful reply is
 * parsed into an OrderScanBean, whose qrCode text is drawn to a temporary image file on a worker
 * thread, decoded, shown through the handler, and the file is then deleted. Tapping tv_setMoney
 * opens a dialog whose confirm button stores a new money string and places a new order.
 */
package com.quateza.ui.ewmpay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.OrderScanBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.QrCodeUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 二维码支付
 */
public class EwmPayActivity extends BaseBlueActivity implements View.OnClickListener {

    private TextView setMoneyView,moneyView;//moneyView是输入多少钱
    private TextView tipView;
    private ImageView qrCodeView,payIconView1,payIconView2;//二维码图片及支付图标
    /**
     * Only the value "2" shows the scan entry, any other non-empty value hides it, and null or
     * empty leaves the layout's own visibility.
     */
    private String scanShow;//是否显示"扫一扫
    private LinearLayout sysLayout;//扫一扫入口

    /**
     * Read from SpUtils in onCreate and appended right after pospCreateOrderScanUrl, so it fills
     * the last query value of that URL.
     */
    private String session;

    /**
     * Overwritten in onCreate by the intent extra and later by the dialog, and used for the order
     * URL, the amount text and the scan entry.
     */
    private String money = "";
    /**
     * Decoded on the UI thread just before message 222 is sent, then read by the handler.
     */
    private Bitmap qrBitmap;
    /**
     * A new path is built for each order, and the handler deletes the file once it has handled the
     * result.
     */
    private String qrImagePath;
    /**
     * Replaced on each successful order, and read by the worker thread in generateQrCode.
     */
    private OrderScanBean orderScanBean;//下单返回数据

    //初始化布局
    private void initView() {
        setMoneyView = (TextView) findViewById(R.id.tv_setMoney);
        moneyView = (TextView) findViewById(R.id.tv_money);//金额
        // This id comes from the com.ehking.sdk.wepay R class rather than the app's own R.
        tipView = (TextView) findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        qrCodeView = (ImageView) findViewById(R.id.img_erweima);//二维码

        payIconView1 = (ImageView) findViewById(R.id.iv1);
        payIconView2 = (ImageView) findViewById(R.id.iv2);
        sysLayout = (LinearLayout) findViewById(R.id.ll_sys);

        moneyView.setText("¥\r"+money+"");//显示金额
        setMoneyView.setOnClickListener(this);//直接跳到输入金额

        if (!TextUtils.isEmpty(scanShow)){
            if (scanShow.equals("2")){//显示扫一扫入口
                sysLayout.setVisibility(View.VISIBLE);
                sysLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the current money and scanShow on to EwmQrCodeActivity and
                        // finishes this screen, so going back does not return here.
                        Intent intent=new Intent(EwmPayActivity.this, EwmQrCodeActivity.class);
                        intent.putExtra("title","扫一扫");
                        intent.putExtra("money",money);
                        intent.putExtra("scanShow",scanShow);
                        startActivity(intent);
                        finish();
                    }
                });
            }else {
                sysLayout.setVisibility(View.GONE);
            }
        }
    }

    //扫码支付下单
    private void getSecureFlag(){
        LoadingDialog2.show(this);
        // The URL carries the session, a fixed payType of 2 and the raw money string, which is not
        // encoded.
        HttpUtils.getSigned(this, AppConfig.pospCreateOrderScanUrl + session + "&payType=2&money=" +money,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String t) {
                        LoadingDialog2.dismiss();
                        try {
                            JSONObject jsonObject=new JSONObject(t);
                            // Reading "ec" or "em" throws JSONException when either key is
                            // missing. The catch below only logs it, and the loading dialog has
                            // already been dismissed.
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            // An ec of 200 means success, and any other value shows the server's
                            // em text as a toast.
                            if(ec == 200){
                                JSONObject data=jsonObject.getJSONObject("data");
                                Gson gson=new Gson();
                                orderScanBean = gson.fromJson(data.toString(), OrderScanBean.class);

                                //生成二维码
                                generateQrCode();
                                tipView.setText(orderScanBean.getMsg());//描述文案
                                moneyView.setText("¥\r"+money);

                                // The first icon goes into payIconView1. A second one makes
                                // payIconView2 visible and loads into it, and any further icons
                                // are ignored.
                                if (orderScanBean.getPayIcon()!=null && orderScanBean.getPayIcon().size()>0){
                                    Glide.with(EwmPayActivity.this).load(orderScanBean.getPayIcon().get(0)).into(payIconView1);
                                    if (orderScanBean.getPayIcon().size()>1){
                                        payIconView2.setVisibility(View.VISIBLE);
                                        Glide.with(EwmPayActivity.this).load(orderScanBean.getPayIcon().get(1)).into(payIconView2);
                                    }
                                }

                            }else {
                                ToastUtils.showToast(getApplicationContext(),em);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // Dismissing here keeps a failed request from leaving the loading dialog
                        // on screen.
                        LoadingDialog2.dismiss();
                    }
                });

    }

    //生成二维码
    private void generateQrCode(){
        // The timestamp is added straight after appDirPath, giving appDirPath + "_<millis>.jpg",
        // so each order writes a new file name.
        qrImagePath = AppConfig.appDirPath + "_" + System.currentTimeMillis() + ".jpg";
        if (!new File(AppConfig.appDirPath).exists()){
            // mkdir creates only the last directory level, not any missing parent.
            new File(AppConfig.appDirPath).mkdir();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Renders a 90dp square, for example 270 by 270 pixels at a density of 3.
                // createQrImage's boolean result decides which message is sent.
                if (QrCodeUtils.createQrImage(orderScanBean.getQrCode(), DensityUtils2.dp2px(EwmPayActivity.this,90),DensityUtils2.dp2px(EwmPayActivity.this,90),null,qrImagePath)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Decoding happens on the UI thread before the message is posted, so
                            // qrBitmap is set by the time the handler reads it.
                            qrBitmap= BitmapFactory.decodeFile(qrImagePath);
                            handler.sendEmptyMessage(222);
                        }
                    });
                }else {
                    // Sent from the worker thread, but handled on the thread that built this
                    // handler.
                    handler.sendEmptyMessage(112);
                }
            }
        }).start();
    }

    /**
     * Message 222 shows the bitmap and any other what shows a failure toast. In both cases the
     * temporary file is then deleted, because the bitmap is already in memory.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==222){
                //二维码
                qrCodeView.setImageBitmap(qrBitmap);
            }else {
                ToastUtils.showToast(getApplicationContext(),"生成二维码失败");
            }
            File file = new File(qrImagePath);
            if (file.exists()) {
                file.delete();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //重新输入金额
            case R.id.tv_setMoney:
                // Passing 2 skips the non-cancelable and keyboard setup that showMoneyDialog
                // applies only for 1.
                showMoneyDialog(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewm_pay);
        // The session must be read before getSecureFlag, which builds the order URL from it.
        session = SpUtils.getString(this,"session");
        money = getIntent().getStringExtra("money");
        scanShow = getIntent().getStringExtra("scanShow");

        setTopTitleText(getIntent().getStringExtra("title"));//标题
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Views must exist before getSecureFlag, because its callback writes to them.
        initView();

        //下单并获取二维码
        getSecureFlag();
    }

    //重新设置交易金额的dialog
    private void showMoneyDialog(int num) {
        AlertDialog.Builder dialog = new AlertDialog.Builder (this);
        final View view = View.inflate(this, R.layout.dialog_edit, null);
        EditText et_moneyEdit = (EditText) view.findViewById(R.id.et_money);//输入金额
        TextView cancleView = (TextView) view.findViewById(R.id.tv_cancle);
        TextView confirmView = (TextView) view.findViewById(R.id.tv_confirm);

        final EditText moneyEdit = et_moneyEdit;
        AlertDialog  alertDialog=dialog.create();
        // A value of 1 makes the dialog non-cancelable and focuses the field with the keyboard
        // shown. The caller in this class passes 2.
        if (num==1){
            alertDialog.setCancelable(false);

            moneyEdit.setFocusable(true);
            moneyEdit.setFocusableInTouchMode(true);
            moneyEdit.requestFocus();//获取焦点
            InputMethodManager inputManager= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(moneyEdit,2); //显示键盘
            inputManager.toggleSoftInput(2,InputMethodManager.HIDE_IMPLICIT_ONLY);//切换键盘
        }
        //确定
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow (moneyEdit.getWindowToken(), 0);
                    }
                }

                String str_money = moneyEdit.getText().toString();
                // Only an empty string is rejected. Inputs such as "0" or "5." are sent as they
                // are.
                if (str_money.equals("")){
                    ToastUtils.showToast(getApplicationContext(),"请输入金额");
                    return;
                }
                money = str_money;
                // A new order is placed, and the old QR image stays until the new one is decoded.
                getSecureFlag();
                alertDialog.dismiss();

            }
        });
        //取消
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (num==1){
                    InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow (moneyEdit.getWindowToken(), 0);
                        }
                    }
                    alertDialog.dismiss();
                }
            }
        });

        //设置小数点后面两位
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s ,int start,int before,int count){
                // Cuts the input to two decimals, so "12.345" becomes "12.34". setText fires this
                // watcher again, which then finds nothing to trim.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);//小数点后两位
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after it. Because s is reassigned, the
                // checks below see "0.", and the leading-zero rule keeps it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyEdit.setText(s);
                    moneyEdit.setSelection(2);
                }

                // A leading zero followed by a digit keeps only the zero, so "0175" becomes "0",
                // while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyEdit.setText(s.subSequence(0, 1));// 如0175只保留开头的0
                        moneyEdit.setSelection(1);
                    }
                }


                // With no decimal point the whole part is capped at five digits, so "123456"
                // becomes "12345". Once a point is typed, this cap no longer applies.
                String totalMoney = s.toString();
                if (!totalMoney.contains(".")){
                    if (totalMoney.length()>5){
                        moneyEdit.setText(s.subSequence(0, 5));
                        moneyEdit.setSelection(5);
                    }
                }

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The inflated view is attached only after the listeners are set, and show displays the
        // dialog.
        alertDialog.setView(view);
        alertDialog.show();
    }


}
