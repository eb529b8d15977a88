/*
 * Shows the user's current quota, a server-supplied tip and a list of cards, and lets the user
 * open the add-credit-card screen. onCreate reads the session and the is_have_card extra, binds
 * the views, then calls getSecureFlag. getSecureFlag sends a signed GET, parses the ec/data JSON
 * into message, quota, buttonText and the cards list, and calls updateViews to render them. The
 * add-card screen is started for result with requestCode, and a RESULT_OK return triggers another
 * fetch, so the screen refreshes after a card is added.
 */
package com.quateza.ui.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.LabelCardAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.LabelCardListBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.AddCreditCardActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提额
 */
public class UpLimitActivity extends BaseBlueActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to tell this screen's add-card result apart from others; any
     * other code or a non-OK result is ignored.
     */
    private final int requestCode = 102;

    private LinearLayout upLimitLayout;
    private TextView moneyView;
    private TextView tipView;
    private RelativeLayout noDataLayout;
    private ListView cardListView;
    private LabelCardAdapter adapter;
    private Button upLimitButton;

    private String message;
    private String quota;
    private String buttonText;
    /**
     * Passed unchanged to the add-card screen; it defaults to 1 when the starting intent has no
     * is_have_card extra.
     */
    private int haveCard;

    private String session;

    /**
     * Holds the cards parsed from the latest successful fetch; it is cleared before each refill,
     * so repeated fetches do not append duplicates.
     */
    private List<LabelCardListBean> cards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_limit);
        // The session token read here is appended directly to the request URL in getSecureFlag.
        session = SpUtils.getString(this, "session");
        haveCard =  getIntent().getIntExtra("is_have_card", 1);
        initView();
        // initView must run first because updateViews, called from the response, writes into the
        // views it binds.
        getSecureFlag();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        setTopTitleText(title);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        upLimitLayout = (LinearLayout) findViewById(R.id.ll_up_limit);
        moneyView = (TextView) findViewById(R.id.tv_money);
        // The tip view's id comes from another package's R class rather than this app's R, so it
        // resolves only if the inflated layout contains a view with that id.
        tipView = (TextView) findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        noDataLayout = (RelativeLayout) findViewById(R.id.ll_no_data);
        cardListView = (ListView) findViewById(R.id.lv_cardLists);
        upLimitButton = (Button) findViewById(R.id.btn_up_limit);
        upLimitButton.setOnClickListener(this);
    }

    private void updateViews() {
        tipView.setText(message);
        upLimitButton.setText(buttonText);
        moneyView.setText(quota);
        // With at least one card, the list is shown with a fresh adapter over cards; with an empty
        // list, the placeholder replaces it. A new adapter is built on every refresh rather than
        // updating the old one.
        if (cards.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            cardListView.setVisibility(View.VISIBLE);
            adapter = new LabelCardAdapter(cards, getApplicationContext());
            cardListView.setAdapter(adapter);
            cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            cardListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-card screen reloads; cancelling leaves the current
        // quota and list as they are.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            getSecureFlag();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_up_limit:
                Intent intent = new Intent(getApplicationContext(), AddCreditCardActivity.class);
                intent.putExtra("is_have_card",haveCard);
                startActivityForResult(intent, this.requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * 获取提额信息和卡列表
     */
    public void getSecureFlag() {
        // The session is appended straight onto the configured base URL with no encoding.
        String url = AppConfig.pospUpQuotaUrl + session;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // On ec 200, data must contain info, message, quota and button. A missing key
                    // throws JSONException before updateViews runs, so the views keep their old
                    // contents.
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("info");
                        message = data.getString("message");
                        quota = data.getString("quota");
                        buttonText = data.getString("button");
                        cards.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is re-serialized to a string and mapped to
                            // LabelCardListBean by Gson, with a new Gson instance per element.
                            LabelCardListBean bean = new Gson().fromJson(jsonArray.get(i).toString(), LabelCardListBean.class);
                            cards.add(bean);
                        }
                        updateViews();
                    } else {
                        // Any other ec only reveals the no-data placeholder; the list's visibility
                        // and the text fields are not touched.
                        noDataLayout.setVisibility(View.VISIBLE);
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
                // The dialog is shown in onStart and dismissed both here and in onFailure, so a
                // failed request dismisses it twice.
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
        });
    }
}
