/*
 * Shows a payment channel's face-pay activation state and submits the activation request for
 * channelCode. onCreate reads the title, channelCode, registerStatus, from and msg extras before
 * initView, which depends on them. Any incoming status other than 1 switches the screen to the
 * not-opened look and sets registerStatus to 3. The button's action depends on registerStatus, and
 * a successful request either posts a face_open event or returns RESULT_OK, depending on whether
 * from was supplied.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.LabelCardListBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FacePayOpenActivity extends BaseBlueActivity {

    private ImageView iv, iv1;
    private RelativeLayout rl;
    private TextView tv_phone, tv_num, tv_no_open_tip;
    private Button btn_open;
    private LinearLayout ll_no_open;
    //1:可开通，2/4:已开通，3:开通失败
    private String registerStatus = "1";
    //支付渠道编码
    private String channelCode;
    private static final int REQUEST_CODE_FACE = 1001;
    private String sessionToken;
    private static final int INVALID_STATUS = -2;
    private String message;
    private List<LabelCardListBean> list = new ArrayList<>();
    /**
     * Non-empty when the caller wants a result; it selects setResult(RESULT_OK) over the face_open
     * event.
     */
    private String from;

    private void initView() {
        iv = (ImageView) findViewById(R.id.iv);
        rl = (RelativeLayout) findViewById(R.id.rl);
        iv1 = (ImageView) findViewById(R.id.iv1);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_num = (TextView) findViewById(R.id.tv_num);
        ll_no_open = (LinearLayout) findViewById(R.id.ll_no_open);
        tv_no_open_tip = (TextView) findViewById(R.id.tv_no_open_tip);
        btn_open = (Button) findViewById(R.id.btn_open);
        // The msg extra is shown first; showNotOpen below sets the same text again when it runs.
        tv_no_open_tip.setText(message);
        // Example: registerStatus 2 arrives, showNotOpen runs and rewrites it to 3, so the button
        // later only closes the page.
        if (!TextUtils.isEmpty(registerStatus) && !registerStatus.equals("1")) {
            showNotOpen(message);
        }
        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the current registerStatus: 1 submits, 2 posts face_open and closes,
                // 4 returns RESULT_OK, and anything else, including 3, just closes.
                if (registerStatus.equals("1")) {
                    getSecureFlag();
                } else if (registerStatus.equals("2")) {
                    EventBus.getDefault().post("face_open");
                    finish();
                } else if (registerStatus.equals("4")) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 提交开通请求
     */
    private void getSecureFlag() {
        // channelCode is sent with the session token; the inherited loadingDialog is shown in
        // onStart and dismissed in onFailure and onFinish.
        HttpUtils.getSigned(this, AppConfig.pospRegisterChannelUrl + sessionToken + "&channelCode=" + channelCode, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                try {
                    //解析返回的JSONObject数据
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    // Only 200 and 400 are acted on; any other ec leaves the screen and state
                    // unchanged.
                    if (status == 200) {
                        //开通成功
                        if (TextUtils.isEmpty(from)) {
                            EventBus.getDefault().post("face_open");
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                    } else if (status == 400) {
                        // 400 keeps the user on this page with the server message, and showNotOpen
                        // turns the button into a close action through status 3.
                        showNotOpen(msg);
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
     * 未开通页面
     *
     * @param msg
     */
    private void showNotOpen(String msg) {
        iv.setVisibility(View.GONE);
        iv1.setVisibility(View.VISIBLE);
        iv1.setImageResource(R.drawable.icon_no);
        tv_no_open_tip.setText(msg);
        // The support phone number comes from the stored service_call value.
        tv_phone.setText("如有疑问，请致电：" + SpUtils.getValue(this, "service_call"));
        btn_open.setText("");
        // Setting 3 means a later button press falls through to the closing branch instead of
        // sending the request again.
        registerStatus = "3";
    }

    /**
     * 开通后页面
     *
     * @param msg
     */
    private void showOpened(String msg) {
        iv.setVisibility(View.GONE);
        iv1.setVisibility(View.VISIBLE);
        iv1.setImageResource(R.drawable.icon_ok);
        tv_no_open_tip.setText(msg);
        tv_phone.setText("如有疑问，请致电：" + SpUtils.getValue(this, "service_call"));
        if (TextUtils.isEmpty(from)) {
            btn_open.setText("");
            registerStatus = "2";
        } else {
            btn_open.setText("");
            registerStatus = "4";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_pay_open);
        sessionToken = SpUtils.getString(this, "session");
        setTopTitleText(getIntent().getStringExtra("title"));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        channelCode = getIntent().getStringExtra("channelCode");
        // Read before initView, which both displays these values and branches on them.
        registerStatus = getIntent().getStringExtra("registerStatus");
        from = getIntent().getStringExtra("from");
        message = getIntent().getStringExtra("msg");
        initView();
    }
}
