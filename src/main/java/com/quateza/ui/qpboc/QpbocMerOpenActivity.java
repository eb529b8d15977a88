/*
 * Collects a region and a street address and submits them to open the user's contactless-payment
 * merchant channel. Tapping the region row starts AddressActivity for result, and the returned
 * province, city and county beans are stored and shown. The confirm button calls getSecureFlag,
 * which refuses to run without a province and builds a signed GET from the session, the region
 * codes and names and the encoded address. On ec 200 it posts qpboc_open_success on the default
 * EventBus and closes.
 */
package com.quateza.ui.qpboc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.AddressActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪付商户开通
 */
public class QpbocMerOpenActivity extends BaseBlueActivity {

    private TextView cardIdText;

    private String session;

    private EditText addressInput;
    private RelativeLayout regionLayout;
    private TextView regionText;

    /**
     * All three are set together in onActivityResult; getSecureFlag checks only provinceBean, so
     * it relies on the other two being set at the same time.
     */
    private AddressBean provinceBean = null;//省地址
    private AddressBean cityBean = null;//市地址
    private AddressBean countyBean = null;//区县地址

    private ImageView backImage;
    private Button confirmButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qpboc_mer_open);

        session = SpUtils.getString(this, "session");

        backImage = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        addressInput = (EditText) findViewById(R.id.et_address);
        cardIdText = (TextView) findViewById(R.id.tv_card_id);
        // The card extra is only displayed; it is not sent with the request.
        cardIdText.setText(getIntent().getStringExtra("card"));

        String title = getIntent().getStringExtra("title");
        setTopTitleText(title);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QpbocMerOpenActivity.this.finish();
            }
        });

        regionLayout = (RelativeLayout) findViewById(R.id.rl_region);
        regionText = (TextView) findViewById(R.id.tv_region);
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
                intent.putExtra("fromType", "qpbocRegister");
                // The request code 686 is matched in onActivityResult to recognise the address
                // result.
                startActivityForResult(intent, 686);
            }
        });
        confirmButton.setOnClickListener(view -> {
            getSecureFlag();
        });

    }

    public void getSecureFlag() {
        // Without a selected region the request is not sent, and a toast asks the user to pick
        // one.
        if (provinceBean == null) {
            ToastUtils.showToast(QpbocMerOpenActivity.this, "请选择地区");
            return;
        }
        String address = addressInput.getText().toString();
        // Codes and names are concatenated without URL encoding; the typed address is encoded.
        // channelCode is fixed.
        String baseUrl = AppConfig.pospRegisterChannelUrl + session + "&channelCode=50001&proCode="
                + provinceBean.getSa_code() + "&cityCode=" + cityBean.getSa_code()
                + "&countyCode=" + countyBean.getSa_code() + "&province=" + provinceBean.getSa_name()
                + "&city=" + cityBean.getSa_name() + "&county=" + countyBean.getSa_name()
                + "&address=" + Uri.encode(address);
        HttpUtils.getSigned(this, baseUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        EventBus.getDefault().post("qpboc_open_success");
                        finish();
                    } else if (ec == 400) {
                        ToastUtils.showToast(QpbocMerOpenActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The dialog shown in onStart is dismissed here and again in onFinish.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 686 && resultCode == RESULT_OK) {
            // data is read only on RESULT_OK, so a cancelled pick keeps the previous selection.
            provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
            cityBean = (AddressBean) data.getSerializableExtra("cityBean");
            // The county bean is read from the countryBean key, so that is the key the result must
            // carry.
            countyBean = (AddressBean) data.getSerializableExtra("countryBean");
            // The three names are joined with carriage returns, as in A\rB\rC, for display only.
            String region = provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countyBean.getSa_name();
            regionText.setText(region);
        }
    }
}
