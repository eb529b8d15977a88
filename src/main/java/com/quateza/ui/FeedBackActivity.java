/*
 * Sends the text typed into et_message as user feedback and closes the page on success. The back
 * icon and the submit button share one onClick switch. Submit checks the text, then sends it with
 * the stored session token while the button is disabled and a progress dialog is shown.
 */
package com.quateza.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView top_back;
    private TextView top_title;
    private EditText et_message;
    private Button btn_submit;
    /**
     * Read once in onCreate from stored preferences and added to the request URL.
     */
    private String sessionToken;

    private void initView() {
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        et_message = (EditText) findViewById(R.id.et_message);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        top_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The title comes from the launching intent's title extra.
        top_title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_submit:
                getSecureFlag();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        sessionToken = SpUtils.getString(this, "session");
        initView();
    }

    public void getSecureFlag() {
        String content = et_message.getText().toString();
        // An empty field only shows a toast; no request is made.
        if (content.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "意见不能为空哦！");
        } else {
            // The text goes into the query string, so Uri.encode keeps spaces or & in the feedback
            // from breaking the URL.
            HttpUtils.getSigned(this, AppConfig.userFeedbackUrl + sessionToken + "&content=" + Uri.encode(content), new BaseHttpRequestCallback<String>() {
                @Override
                protected void onSuccess(String result) {
                    try {
                        //解析返回的JSONObject数据
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("ec");
                        String msg = jsonObject.getString("em");
                        // On 200 the page closes; the server message is shown as a toast whatever
                        // the status, so an error is visible and the user can edit the text and
                        // submit again.
                        if (status == 200) {
                            finish();
                        }
                        ToastUtils.showToast(getApplicationContext(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Re-enables the button and restores its normal background after success or
                    // failure, undoing onStart.
                    btn_submit.setClickable(true);
                    btn_submit.setBackgroundResource(R.drawable.btn_shape);
                    MainUtils.dismissProgressDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Blocking clicks while the request runs stops the same feedback from being
                    // submitted twice.
                    btn_submit.setClickable(false);
                    btn_submit.setBackgroundResource(R.drawable.btn_shape_se);
                    MainUtils.showProgressDialog("", FeedBackActivity.this);
                }
            });
        }
    }
}
