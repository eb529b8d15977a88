/*
 * Shows the ways to buy a POS device together with a block of explanatory lines, both loaded from
 * the server when the screen is created. Tapping the method with id 2 opens the order screen with
 * that method's name as its title. The top-right view opens the purchase history screen, passing
 * its own text as the title. A progress view shows loading from request start until the request
 * finishes.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.BuyPosAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.BuyPosBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买POS的页面
 */
public class BuyPosChooseActivoty extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backButton;// 返回
    private TextView titleView;// 标题
    private TextView rightView;// 点击跳转到记录页面
    private MyListview listView;
    private TextView msgView;
    private TextView headerView;
    private ProgressLinearLayout progressLayout;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<BuyPosBean> buyList = new ArrayList<>();
    private String session;
    private BuyPosAdapter buyAdapter = null;

    private void initView() {
        progressLayout = findViewById(R.id.ll_progress);
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        rightView = findViewById(R.id.top_right);
        listView = findViewById(R.id.lv_buyType);
        msgView = findViewById(R.id.tv_buymsg);
        headerView = findViewById(R.id.tv_title);

        titleView.setText(getIntent().getStringExtra("title"));
        rightView.setText("");
        backButton.setOnClickListener(this);
        rightView.setOnClickListener(this);
        // Only the method with id 2 opens BuyPosActivoty, with the method's name as title; taps on
        // any other entry do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuyPosBean bean = buyList.get(position);
                if (bean.getId() == 2) {
                    Intent intent = new Intent(getApplicationContext(), BuyPosActivoty.class);
                    intent.putExtra("title", bean.getName());
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * When a screen started with this request code returns RESULT_OK, this screen passes RESULT_OK
     * on to its caller and closes.
     */
    private final static int REQUEST_BUY_POS = 115;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BUY_POS) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                Intent intent = new Intent(getApplicationContext(), BuyPosHistroryActivoty.class);
                intent.putExtra("title", rightView.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyposchoose);
        session = SpUtils.getString(this, "session");
        initView();
        loadBuyTypes();
    }


    /**
     * Expects data.method as an array of buy methods and data.content.msg as an array of text
     * lines. Any missing key throws JSONException, which is only printed; since the list is filled
     * before content is read, a missing content still leaves the methods shown.
     */
    public void loadBuyTypes() {
        HttpUtils.getSigned(BuyPosChooseActivoty.this, AppConfig.deviceChooseBuyWayUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int msgCode = object.getInt("ec");
                    if (msgCode == 200) {
                        JSONObject dataObject = object.getJSONObject("data");
                        JSONArray array = dataObject.getJSONArray("method");
                        buyList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            BuyPosBean bean = new Gson().fromJson(array.get(i).toString(), BuyPosBean.class);
                            buyList.add(bean);
                        }
                        if (buyAdapter == null) {
                            buyAdapter = new BuyPosAdapter(buyList, BuyPosChooseActivoty.this);
                            listView.setAdapter(buyAdapter);
                        }else {
                            buyAdapter.notifyDataSetChanged();
                        }
                        JSONObject contentObject = dataObject.getJSONObject("content");
                        contentObject.getString("title");

                        JSONArray msgArray = contentObject.getJSONArray("msg");
                        StringBuilder stringBuilder = new StringBuilder();
                        // Each message line is followed by a newline, e.g. the lines "a" and "b"
                        // become "a\nb\n" in the text view.
                        for (int i = 0; i < msgArray.length(); i++) {
                            String msgText = msgArray.getString(i);
                            stringBuilder.append(msgText+"\n");
                        }
                        msgView.setText(stringBuilder);
                    }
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
                // Switches the progress view back to content; onStart below switches it to loading
                // when the request begins.
                progressLayout.showContent();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressLayout.showLoading();
            }
        });
    }
}
