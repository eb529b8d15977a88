/*
 * Shows a finished payment: the amount comes from the launching intent and an image URL comes from
 * the server. onCreate sets the title, back and confirm handlers and then calls getSecureFlag. It
 * shows a loading dialog, requests the image URL with the session, loads the "img" value into the
 * image view through Glide on ec 200 and otherwise shows the server message as a toast.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseBlueActivity {


    private String session;
    private ImageView resultImage;
    private String imageUrl;
    private Button confirmButton;
    private TextView moneyText;
    private String money;

    /**
     * 加载支付成功页面的图片
     */
    private void getSecureFlag() {
        // The loading dialog is shown before the request and dismissed in both onFailure and
        // onFinish.
        LoadingDialog2.show(PayResultActivity.this);
        HttpUtils.getSigned(PayResultActivity.this, AppConfig.paySuccessImgUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {

                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // The "img" field of data holds the URL Glide loads below.
                        imageUrl = jsonObjectData.getString("img");

                        // Glide.with on the activity ties the image load to this activity's
                        // lifecycle.
                        Glide.with(PayResultActivity.this)
                                .load(imageUrl)
                                .into(resultImage);

                    } else {

                        ToastUtils.showToast(PayResultActivity.this, em);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();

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
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        setTopTitleText(getIntent().getStringExtra("title"));
        session = SpUtils.getString(this, "session");
        money = getIntent().getStringExtra("money");
        // Logs the amount received from PayProcessActivity.
        Log.d("mjjj", "onCreate: money ========"+money);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = findViewById(R.id.btn_confrom);
        moneyText = findViewById(R.id.tv_money);
        resultImage = findViewById(R.id.iv);
        moneyText.setText(money);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Same flags as the confirm button in PayProcessActivity: reuse the existing
                // MainActivity and clear the screens above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


        // Called after the views are found because the success path loads into resultImage.
        getSecureFlag();


    }
}
