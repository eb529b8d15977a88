/*
 * Shows the receipt for a completed payment identified by the "orderNo" intent extra. onCreate
 * binds the views, reads the session and order number, and calls loadReceiveInfo, which shows a
 * loader while it fetches the receipt. A successful response is parsed into a ReceiveSuccessBean
 * by Gson and handed to getSecureFlag, which fills the amount, fee, time, type and banner image.
 * Tapping the banner opens either a share page or a web page, depending on whether the bean has a
 * jump URL. Both back controls go to MainActivity and close this screen.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ReceiveSuccessBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款成功
 */
public class ShouKuanSuccessActivity extends BaseBlueActivity {
    private String session=""; //登录标识
    private View topLeft;
    private Button btnBack;
    private ImageView ivContent;
    private ProgressLinearLayout llProgress;
    private RelativeLayout rlDiscounts;
    private TextView tvDiscounts;
    private TextView tvFree;
    private TextView tvTime;
    private TextView tvType;
    private TextView tvAmount;

    /**
     * Taken from the intent; if it is absent, Java string concatenation puts the text "null" into
     * the request URL.
     */
    private String orderNo;
    /**
     * Stays null until a response with ec 200 arrives; getSecureFlag returns early while it is
     * null.
     */
    private ReceiveSuccessBean receiveBean;

    private void initView() {
        topLeft = findViewById(R.id.top_left);
        btnBack = (Button) findViewById(R.id.btn_back);
        ivContent = (ImageView) findViewById(R.id.iv_content);
        llProgress = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        rlDiscounts = (RelativeLayout) findViewById(R.id.rl_discounts);
        tvDiscounts = (TextView) findViewById(R.id.tv_discounts);
        tvFree = (TextView) findViewById(R.id.tv_free);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvAmount = (TextView) findViewById(R.id.tv_amount);

        //左上角返回按钮
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity, and SINGLE_TOP
                // lets that instance be reused rather than recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed because the intent is started with the application context
                // rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    private void getSecureFlag() {
        if (receiveBean == null) return;
        tvAmount.setText(receiveBean.getAmount());
        // An is_vip value of 0 shows the discount row; any other value hides it.
        if (receiveBean.getIs_vip()==0) {
            rlDiscounts.setVisibility(View.VISIBLE);
            tvDiscounts.setText(receiveBean.getDifference());
        } else {
            rlDiscounts.setVisibility(View.GONE);
        }

        tvDiscounts.setText(receiveBean.getDifference());
        tvFree.setText(receiveBean.getFee());
        // Each string resource takes one format argument; String.valueOf turns time and type into
        // text whatever their type.
        String temp1 = String.format(getResources().getString(R.string.deal_time),
                String.valueOf(receiveBean.getTime()));
        String temp2 = String.format(getResources().getString(R.string.deal_type),
                String.valueOf(receiveBean.getType()));
        tvTime.setText(temp1);
        tvType.setText(temp2);

        ImageLoader.getInstance().displayImage(receiveBean.getImg_url(), ivContent);

        ivContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats null and "" alike, so either opens the share page; any
                // other value is loaded in the web view.
                if(TextUtils.isEmpty(receiveBean.getJump_url())){
                    Intent intent = new Intent(ShouKuanSuccessActivity.this, ShareFriendsActivity1.class);
                    intent.putExtra("title", receiveBean.getTitle());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ShouKuanSuccessActivity.this, WebviewServiceActivity.class);
                    intent.putExtra("title", receiveBean.getTitle());
                    intent.putExtra("url", receiveBean.getJump_url());
                    startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * Passed to startActivityForResult when the banner opens the web view.
     */
    public final int requestCode = 905;

    private void loadReceiveInfo() {
        llProgress.showLoading();
        // receiveSuccessUrl must end with the parameter the session fills, because "&order_no=" is
        // appended straight after the session.
        HttpUtils.getSigned(this, AppConfig.receiveSuccessUrl + session + "&order_no=" +orderNo,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");

                            if (ec == 200) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                receiveBean = new Gson().fromJson(object.toString(), ReceiveSuccessBean.class);
                                getSecureFlag();
                            } else {
                                ToastUtils.showToast(ShouKuanSuccessActivity.this, em);
                            }

                        } catch (JSONException e) {
                            // A parse failure is only printed; onFinish still hides the loader.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        llProgress.showContent();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        llProgress.showContent();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_kuan_success);

        initView();

        // Read before loadReceiveInfo because the request URL includes the session.
        session = SpUtils.getString(this, "session");
        orderNo = getIntent().getStringExtra("orderNo");

        loadReceiveInfo();
    }

}
