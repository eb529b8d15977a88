/*
 * Collects a handwritten signature for one order and uploads it. onCreate reads orderNo and money,
 * which are later passed to the result screen. Confirm checks that the pad has strokes;
 * saveSignature writes a file and returns its path, or "" on failure; uploadSignature posts that
 * file as multipart form data to a signed URL. The result screen opens only on ec 200, and other
 * answers or network failures leave the user here to retry.
 */
package com.quateza.ui.signature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.qpboc.QpbocResultsActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.SignatureView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易签名：显示订单 "orderNo" 的金额 "money" 与手续费 "free"，持卡人在书写栏签名。
 * 确定后签名存成图片（"format" 为 JPEG 时存 JPEG，否则 PNG；"crop" 为 true 时裁到笔迹并缩放），
 * 随订单号上传（imgUploadUrl，type 10 签名），成功后打开交易结果页。
 */
public class SignatureActivity extends BaseBlueActivity implements View.OnClickListener {

    /** 上传图片的类型：签名 */
    static final int TYPE_SIGNATURE = 10;

    private SignatureView signatureView;
    private String orderNo;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        orderNo = getIntent().getStringExtra("orderNo");
        money = getIntent().getStringExtra("money");
        ((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_money)).setText("交易金额：¥" + money);
        ((TextView) findViewById(R.id.tv_fee)).setText("手续费：¥" + getIntent().getStringExtra("free"));
        signatureView = (SignatureView) findViewById(R.id.sv_signature);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.tv_reSet).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_reSet:
                signatureView.finish();
                break;
            case R.id.btn_confirm:
                // isDrawn gates saving, so a blank pad is never uploaded.
                if (!signatureView.isDrawn()) {
                    ToastUtils.showToast(getApplicationContext(), "请在书写栏手写签名");
                    return;
                }
                String path = saveSignature();
                // An empty path is how saveSignature reports a failed write.
                if (path.isEmpty()) {
                    ToastUtils.showToast(getApplicationContext(), "签名保存失败");
                } else {
                    uploadSignature(path);
                }
                break;
            default:
                break;
        }
    }

    /** @return the file's path, "" when it could not be written */
    private String saveSignature() {
        // For JPEG the view picks the file path itself; the crop extra and the app directory are
        // not used on this branch.
        if ("JPEG".equals(getIntent().getStringExtra("format"))) {
            return signatureView.saveAsJpeg();
        }
        // Makes sure the directory exists first; mkdirs simply returns false when it is already
        // there.
        new File(AppConfig.appDirPath).mkdirs();
        // The directory is joined without a separator, so appDirPath must end with one. An orderNo
        // of "A100" gives appDirPath + "A100.png", and a second signature for the same order
        // overwrites that file.
        String path = AppConfig.appDirPath + orderNo + ".png";
        try {
            signatureView.saveToFile(path, getIntent().getBooleanExtra("crop", false), 0);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void uploadSignature(String path) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("image", new File(path));
        params.addFormDataPart("type", TYPE_SIGNATURE);
        params.addFormDataPart("orderNo", orderNo);
        // The timestamp is added before signing, so it is part of the signed string.
        String url = AppConfig.imgUploadUrl + SpUtils.getString(this, "session") + "&time_stamp=" + System.currentTimeMillis();
        // sign_str is computed by Md5Utils over the URL built so far, including session and
        // time_stamp, and is appended last.
        url = url + "&sign_str=" + Md5Utils.generateSign(url);
        HttpUtils.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("ec") == 200) {
                        Intent intent = new Intent(SignatureActivity.this, QpbocResultsActivity.class);
                        // The result screen receives the order under the key "order_no", not
                        // "orderNo".
                        intent.putExtra("order_no", orderNo);
                        intent.putExtra("money", money);
                        startActivity(intent);
                        // Finishing removes the signature screen, so back from the result screen
                        // does not return to it.
                        finish();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getApplicationContext(), "签名上传失败，请检查网络");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
}
