/*
 * Binds a device by its code, typed in or filled from a scan. The scan icon opens CaptureActivity
 * for a result, and onActivityResult copies the codedContent extra into the input. The bind button
 * checks that the input is non-empty and calls bindDevice, which sends the code with the stored
 * session and, on success, returns RESULT_OK to whoever started this screen and closes it. A
 * loading dialog covers the request from onStart until onFinish or onFailure.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;
import com.quateza.zxing.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DianQianMposBindActivity extends BaseBlueActivity {

    private ImageView backButton;
    private TextView titleText;
    private ImageView scanButton;
    private EditText codeInput;
    private Button bindButton;
    /**
     * Request code matched in onActivityResult to recognise the scanner's result.
     */
    private int scanRequestCode = 1002;
    private String sessionId;
    private static final String CODED_CONTENT_KEY = "codedContent";

    private void bindDevice(String code) {
        // The session is appended directly after the base URL, and the code follows as a code
        // query parameter.
        String url = AppConfig.bindDianDeviceUrl+sessionId+"&code="+code;
        HttpUtils.getSigned2(DianQianMposBindActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // Only 200 ends the screen with RESULT_OK; any other ec keeps it open and
                    // toasts em so the user can correct the code.
                    if (ec == 200) {
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        ToastUtils.showToast(DianQianMposBindActivity.this,em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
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
                LoadingDialog2.show(DianQianMposBindActivity.this);
            }
        });

    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        codeInput = (EditText) findViewById(R.id.et_code);
        scanButton = (ImageView) findViewById(R.id.iv_sm);
        bindButton = (Button)findViewById(R.id.btn_bind);
    }

    /**
     * Despite its name it only wires the views: the title from the title extra and the back, scan
     * and bind listeners, relying on initView having found them.
     */
    private void getSecureFlag() {
        String title = getIntent().getStringExtra("title");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(title);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DianQianMposBindActivity.this,CaptureActivity.class);
                startActivityForResult(intent,scanRequestCode);
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceCode = codeInput.getText().toString();
                // An empty input is refused locally with a toast and no request is sent.
                if (TextUtils.isEmpty(deviceCode)) {
                    ToastUtils.showToast(DianQianMposBindActivity.this,"设备编号不能为空");
                }else {
                    bindDevice(deviceCode);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or a result without data leaves whatever is already in the input.
        if (requestCode == scanRequestCode &&resultCode == RESULT_OK && data != null) {
            String content = data.getStringExtra(CODED_CONTENT_KEY);
            codeInput.setText(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dian_qian_mpos_bind);
        // sessionId is read before any button can trigger bindDevice, which appends it to the URL.
        sessionId = SpUtils.getString(DianQianMposBindActivity.this,"session");
        initView();
        getSecureFlag();
    }
}
