/*
 * Binds a credit card with two chained requests. The confirm button validates the card number and
 * phone, disables itself and calls findBank, which looks up the card's bank and on success calls
 * bindCard. Both requests use the inner Callback: ec 200 goes to onOk, other answers show em, and
 * the button is re-enabled on every path except onOk. A successful bind posts a String event on
 * EventBus and finishes the screen.
 */
package com.quateza.ui.facepay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.BankListBean;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷脸支付绑定信用卡：按卡号查出所属银行（authBankInfoUrl，type 2 信用卡），再绑定（recordBindBankUrl）。
 * 绑定成功后发 "face_bind_card"，刷脸支付页据此重新加载卡列表，本页关闭。
 */
public class FaceAddBankCardActivity extends BaseBlueActivity implements View.OnClickListener {

    private EditText bankNumEdit;
    private EditText phoneEdit;
    private TextView bankNameText;
    private Button confirmButton;
    /**
     * Read once in onCreate and reused by both requests.
     */
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_add_bank_card);
        sessionId = SpUtils.getString(this, "session");
        ((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("title"));
        bankNumEdit = (EditText) findViewById(R.id.et_bankNum);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        bankNameText = (TextView) findViewById(R.id.tv_bankName);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Pre-fills the phone from the locally stored person, if there is one; the user can still
        // edit it.
        PersonBean person = new PersonDBManager(this).queryPerson();
        if (person != null) {
            phoneEdit.setText(person.getU_bank_card_phone());
        }
        findViewById(R.id.top_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Spaces are removed, so a formatted entry like "1234 5678" is sent as "12345678".
                String cardNumber = bankNumEdit.getText().toString().replaceAll(" ", "");
                String phone = phoneEdit.getText().toString();
                if (cardNumber.isEmpty()) {
                    ToastUtils.showToast(getApplicationContext(), "请输入银行卡号");
                } else if (phone.isEmpty()) {
                    ToastUtils.showToast(getApplicationContext(), "请输入手机号");
                } else {
                    // Disabled to block repeat submits. Callback re-enables it after errors, and a
                    // successful bind finishes the screen.
                    confirmButton.setClickable(false);
                    findBank(cardNumber, phone);
                }
                break;
            default:
                break;
        }
    }

    private void findBank(final String cardNumber, final String phone) {
        // type=2 selects a credit-card lookup, and the cleaned card number goes in the query
        // string.
        HttpUtils.getSigned(this, AppConfig.authBankInfoUrl + sessionId + "&type=2&card=" + cardNumber, new Callback() {
            @Override
            protected void onOk(JSONObject object) throws JSONException {
                BankListBean bank = new Gson().fromJson(object.getJSONObject("data").toString(), BankListBean.class);
                // The bank name is shown before binding starts, so it stays visible if the bind
                // then fails.
                bankNameText.setText(bank.getName());
                // Binding starts only after a successful lookup and uses the returned bank's id.
                bindCard(cardNumber, phone, bank);
            }
        });
    }

    private void bindCard(String cardNumber, String phone, BankListBean bank) {
        HttpUtils.getSigned(this, AppConfig.recordBindBankUrl + sessionId + "&phone=" + phone + "&bankId=" + bank.getId()
                + "&cardNumber=" + cardNumber, new Callback() {
            @Override
            protected void onOk(JSONObject object) throws JSONException {
                ToastUtils.showToast(getApplicationContext(), object.getString("em"));
                // Subscribers receive the plain String, so its value must match what they compare
                // against.
                EventBus.getDefault().post("face_bind_card");
                finish();
            }
        });
    }

    /** ec 200 goes to onOk; any other answer shows em and lets the user try again. */
    private abstract class Callback extends BaseHttpRequestCallback<String> {

        /**
         * Called only for ec 200. A JSONException thrown here is caught in onSuccess, which then
         * re-enables the button.
         */
        protected abstract void onOk(JSONObject object) throws JSONException;

        @Override
        protected void onSuccess(String t) {
            try {
                JSONObject object = new JSONObject(t);
                if (object.getInt("ec") == 200) {
                    onOk(object);
                    // Returning skips the re-enable, so the button stays disabled while the next
                    // request or the finish runs.
                    return;
                }
                ToastUtils.showToast(getApplicationContext(), object.getString("em"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a non-200 answer or a parse error.
            confirmButton.setClickable(true);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            super.onFailure(errorCode, msg);
            ToastUtils.showToast(getApplicationContext(), "请检查网络");
            // Network failures also give the button back, so the user can retry.
            confirmButton.setClickable(true);
        }

        @Override
        public void onStart() {
            super.onStart();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }
    }
}
