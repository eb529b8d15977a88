/*
 * Shows the user's deposit details and lets them ask for the deposit back. onCreate reads the
 * stored session, binds the views and calls getSecureFlag, whose reply fills the labels, the
 * progress bar and the fields alreadyMoney, totalMoney and vipArticles. onClick later reads the
 * two money fields to decide whether the refund dialog opens, and showRefundDialog reads
 * vipArticles for its notice list. The dialog's refund button, through refundDeposit, and a
 * RESULT_OK return from ShareFriendsActivity1 both lead back to getSecureFlag, so the screen is
 * rebuilt from the server reply each time.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.adapter.NoticeAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends BaseBlueActivity implements View.OnClickListener {
    private CustomProgressBar progressBar;
    private TextView titleText;
    private ImageView backIcon;
    private TextView moneyTime;
    private TextView posType;
    private TextView depositStatus;
    private TextView depositMoney;
    private Button returnMoneyButton;
    private String sessionId;
    /**
     * Kept as the strings from the reply and parsed with Double.parseDouble wherever they are
     * compared; both start at "0", so before any reply 0 >= 0 holds and the refund dialog can
     * already open.
     */
    private String alreadyMoney = "0";
    private String totalMoney = "0";
    private Button vipButton;
    private LinearLayout buttonLayout;
    private TextView tipText;
    /**
     * Null until the first successful getSecureFlag reply; showRefundDialog falls back to stored
     * preferences while it is null.
     */
    private String[] vipArticles;
    /**
     * Shared by both places that open ShareFriendsActivity1, so onActivityResult can recognise the
     * result from either.
     */
    private static final int REQUEST_VIP = 140;

    private void initView() {
        backIcon = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText("保证金详情");

        depositMoney = (TextView) findViewById(R.id.tv_depositMoney);
        posType = (TextView) findViewById(R.id.tv_posType);
        moneyTime = (TextView) findViewById(R.id.tv_moneyTime);
        depositStatus = (TextView) findViewById(R.id.tv_depositStatus);
        tipText = (TextView) findViewById(R.id.tv_tishi);

        buttonLayout = (LinearLayout) findViewById(R.id.ll_button);
        returnMoneyButton = (Button) findViewById(R.id.btn_returnMoney);
        progressBar = (CustomProgressBar) findViewById(R.id.pb_progress);
        vipButton = (Button) findViewById(R.id.btn_vip);

        // The activity is the single listener for all three views; onClick tells them apart by id.
        returnMoneyButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as the user backing out, leaves the screen as it was; RESULT_OK
        // refetches because the deposit state may have changed.
        if (requestCode == REQUEST_VIP && resultCode == RESULT_OK) {
            getSecureFlag();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_vip:
                Intent vipIntent = new Intent(getApplicationContext(), ShareFriendsActivity1.class);
                startActivityForResult(vipIntent, REQUEST_VIP);
                break;
            case R.id.btn_returnMoney:
                // Opens the dialog only once the accumulated amount reaches the total, e.g.
                // alreadyMoney "5000" with totalMoney "5000" opens it while "3000" does nothing;
                // both strings must parse as numbers or parseDouble throws.
                if (Double.parseDouble(alreadyMoney) >= Double.parseDouble(totalMoney)) {
                    showRefundDialog();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        // sessionId must be read before getSecureFlag, which appends it to the request URL.
        sessionId = SpUtils.getString(this, "session");
        initView();
        getSecureFlag();
    }

    /**
     * 获取保证金信息
     */
    public void getSecureFlag() {
        // The reply is handled asynchronously; fields and views change only inside onSuccess.
        HttpUtils.getSigned(this, AppConfig.receiveUpSeeUrl+sessionId, new BaseHttpRequestCallback<String>() {
            //请求处理,输出结果
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject json=new JSONObject(t);
                    // Any other ec, a missing key or a non-JSON body leaves the views unchanged,
                    // with the JSONException only printed.
                    int ec=json.getInt("ec");
                    if(ec==200){
                        JSONObject data=json.getJSONObject("data");
                        int is_vip=data.getInt("is_vip");
                        String money=data.getString("money");
                        String  type=data.getString("type");
                        String  status=data.getString("status");
                        totalMoney=data.getString("countMoney");
                        String  time=data.getString("time");
                        alreadyMoney=data.getString("alreadyMoney");
                        String  percent=data.getString("percent");
                        // totalMoney and alreadyMoney are already updated above, so a reply
                        // missing vipMess leaves those fields new while the views keep their old
                        // text.
                        JSONObject vipmess=data.getJSONObject("vipMess");
                        JSONArray vipstrArray=vipmess.getJSONArray("vip_article");
                        String[] vipStr1=new String[vipstrArray.length()];
                        for (int i=0;i<vipstrArray.length();i++){
                            String content=vipstrArray.get(i).toString();
                            vipStr1[i]=content;
                        }
                        vipArticles=vipStr1;
                        depositMoney.setText("¥"+money+"元");
                        posType.setText(type);
                        moneyTime.setText(time);
                        depositStatus.setText(status);
                        // When is_vip is 2 the status text replaces the progress bar, tip and
                        // buttons; every other value shows them and colours the refund button by
                        // the same comparison onClick uses.
                        if(is_vip==2){
                            progressBar.setVisibility(View.GONE);
                            depositStatus.setVisibility(View.VISIBLE);
                            tipText.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.GONE);
                        }else {
                            progressBar.setVisibility(View.VISIBLE);
                            depositStatus.setVisibility(View.GONE);
                            tipText.setVisibility(View.VISIBLE);
                            buttonLayout.setVisibility(View.VISIBLE);
                            if(Double.parseDouble(alreadyMoney) >= Double.parseDouble(totalMoney)) {
                                returnMoneyButton.setBackgroundResource(R.drawable.btn_shape);
                            }else {
                                returnMoneyButton.setBackgroundResource(R.drawable.btn_shape_se);
                            }
                        }
                        // percent is a fraction scaled and truncated to a whole percent, e.g.
                        // "0.456" gives 45 and the text "45%"; anything below 0.01, such as
                        // "0.004", gives 0 and is shown as "0.00%".
                        int p=(int) (Double.parseDouble(percent)*100);
                        progressBar.setText(p+"%");
                        if(p==0){
                            progressBar.setText("0.00%");
                        }
                        progressBar.setProgress(p);
                        tipText.setText("*累计交易金额达"+totalMoney+"元可申请退回保证金");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            //请求异常信息
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

        });
    }

    /**
     * 退保证金
     */
    public void refundDeposit() {
        HttpUtils.getSigned(this, AppConfig.receiveDepositReturnUrl + sessionId, new BaseHttpRequestCallback<String>() {
            //请求处理,输出结果
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    // em is read before the ec check, so a reply without em skips both the refresh
                    // and the toast; with em present it is toasted whatever ec is.
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        // A successful refund reloads the details so the status and buttons
                        // reflect the new state.
                        getSecureFlag();
                    }
                    ToastUtils.showToast(getApplicationContext(),em);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //请求异常信息
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

        });
    }

    public void showRefundDialog() {
        // A new view and dialog are built on every call; the three click handlers below capture
        // this alertDialog to dismiss it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_retutndeposit, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDialog.setView(contentView);
        alertDialog.show();
        TextView btn_yajin = (TextView) contentView.findViewById(R.id.btn_yajin);
        TextView btn_huiyuan = (TextView) contentView.findViewById(R.id.btn_huiyuan);
        RelativeLayout llFinish = (RelativeLayout) contentView.findViewById(R.id.ll_finish);
        ListView lvNotice = (ListView) contentView.findViewById(R.id.lv_notice);
        // The notice list comes from the vip_article array just fetched, or from stored
        // preferences before any reply has arrived.
        String[] vipStr = vipArticles != null ? vipArticles : SpUtils.getStringArray(getApplicationContext(), "vipStr");
        lvNotice.setAdapter(new NoticeAdapter(vipStr, this));

        btn_yajin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund request runs asynchronously, so the dialog closes at once without
                // waiting for its reply.
                refundDeposit();
                alertDialog.dismiss();
            }
        });
        btn_huiyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent vipIntent = new Intent(getApplicationContext(), ShareFriendsActivity1.class);
                // Uses REQUEST_VIP, so coming back with RESULT_OK reloads the details through
                // onActivityResult.
                startActivityForResult(vipIntent, REQUEST_VIP);
                alertDialog.dismiss();
            }
        });
        llFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
