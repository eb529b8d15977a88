/*
 * Lists recommended cards and opens the chosen card's page in WebviewServiceActivity. The adapter
 * is built once over cardList, and loadCards refills that same list in place from the care_card
 * array of the cardApplyUrl answer. Taps look up cardList by position, so the list, the adapter
 * and the ListView rows must stay in step.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.CardBankAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.CardBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多卡片：办卡页横排的推荐卡（cardApplyUrl 的 care_card）全部竖排列出，点一张打开其办卡网页。
 */
public class MoreCardActivity extends BaseBlueActivity {

    /**
     * This list is shared by the adapter and the click handler. It is final and only ever cleared
     * and refilled, so the adapter always reads the current cards.
     */
    private final List<CardBean> cardList = new ArrayList<>();
    private CardBankAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_card);
        ImageView backButton = (ImageView) findViewById(R.id.top_back);
        TextView titleView = (TextView) findViewById(R.id.top_title);
        ListView cardListView = (ListView) findViewById(R.id.lv_card);
        titleView.setText("更多卡片");
        // The adapter keeps a reference to cardList, not a copy, which is why notifyDataSetChanged
        // is enough after a reload.
        cardAdapter = new CardBankAdapter(cardList, getApplicationContext());
        cardListView.setAdapter(cardAdapter);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes cardList directly, because no header views are added to this
                // ListView.
                CardBean cardBean = cardList.get(i);
                Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                intent.putExtra("title", cardBean.getName());
                intent.putExtra("url", cardBean.getUrl());
                // The card's name, url and more fields are passed on unchanged as the next
                // screen's extras.
                intent.putExtra("more", cardBean.getMore());
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadCards();
    }

    private void loadCards() {
        String session = SpUtils.getString(this, "session");
        // This request uses the plain get and overrides no onStart or onFinish, so no loading
        // dialog appears while the cards load.
        HttpUtils.get(this, AppConfig.cardApplyUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("ec") == 200) {
                        // The list is cleared only on ec 200. A failed reload therefore keeps the
                        // earlier cards on screen, and a non-200 answer is ignored without a
                        // message.
                        cardList.clear();
                        JSONArray cardArray = jsonObject.getJSONObject("data").getJSONArray("care_card");
                        for (int i = 0; i < cardArray.length(); i++) {
                            // Each element's JSON text is mapped to a CardBean by Gson, keeping
                            // the array order as the row order.
                            cardList.add(new Gson().fromJson(cardArray.get(i).toString(), CardBean.class));
                        }
                        // A single notify after the loop redraws every row at once.
                        cardAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
