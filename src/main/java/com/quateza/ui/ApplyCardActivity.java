/*
 * Shows a card-application screen where a horizontally scrolling grid of featured cards sits in
 * the header of a list of banks, and tapping either opens a web page for that entry. onCreate
 * reads the stored session and wires the views in initView, then getSecureFlag fetches both lists
 * with the session appended to the request URL. The response fills cardList and hotBankList, which
 * back the grid and the list, and sizes the grid so each card gets a fixed share of the screen
 * width. A progress layout shows loading while the request runs and switches back to the content
 * when it ends.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.CardAdapter;
import com.quateza.adapter.CardBankAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.CardBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.SpUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办卡列表
 */
public class ApplyCardActivity extends BaseBlueActivity {

    private ProgressLinearLayout progressLayout;
    private ImageView backButton;
    private TextView titleView;
    private ListView applyListView;
    private GridView cardGrid;
    private TextView changeView;

    /**
     * Starts empty and is replaced in onCreate; it is appended as-is to the request URL, so it
     * must be read before getSecureFlag runs.
     */
    private String session = "";
    /**
     * Cards for the header grid, in response order; grid positions index straight into this list.
     */
    private List<CardBean> cardList = new ArrayList<CardBean>();
    private CardAdapter cardAdapter;
    /**
     * Banks for the list rows; list row i maps to entry i - 1 because the header occupies position
     * 0.
     */
    private List<CardBean> hotBankList = new ArrayList<CardBean>();
    private CardBankAdapter bankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applycard);

        session = SpUtils.getString(this, "session");

        initView();

        getSecureFlag();
    }

    private void initView() {

        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);

        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        applyListView = (ListView) findViewById(R.id.lv_applycard);

        // Inflated without a parent and added as a list header so the grid scrolls together with
        // the bank rows.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(ApplyCardActivity.this).inflate(R.layout.layout_applycard_header, null);
        // Blocks focus for the grid and the change link, so focus stays on the header view itself.
        headerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        cardGrid = (GridView) headerView.findViewById(R.id.gv_horizontal);
        changeView = (TextView) headerView.findViewById(R.id.tv_change);
        applyListView.addHeaderView(headerView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MoreCardActivity with no extras.
                Intent intent = new Intent(getApplicationContext(), MoreCardActivity.class);
                startActivity(intent);
            }
        });

        String titleStr = getIntent().getStringExtra("title");
        // Falls back to the fixed title when the caller passes no title or an empty one.
        if (TextUtils.isEmpty(titleStr)) {
            titleView.setText("鸠要办卡");
        } else {
            titleView.setText(titleStr);
        }

        cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid has no header, so the tapped position is used directly as the index
                // into cardList.
                CardBean cardBean = cardList.get(i);

                // The web page screen receives the card's name, url and more under the extras
                // title, url and more.
                Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                intent.putExtra("title", cardBean.getName());
                intent.putExtra("url", cardBean.getUrl());
                intent.putExtra("more", cardBean.getMore());
                startActivity(intent);
            }
        });

        applyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // position 0 is the header with the card grid
                if (i == 0) {
                    // Tapping the header row itself does not open a page; it only moves focus to
                    // the grid.
                    cardGrid.requestFocus();
                } else {
                    // Example: the third bank row is list position 3, so it opens
                    // hotBankList.get(2).
                    CardBean cardBean = hotBankList.get(i - 1);

                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", cardBean.getName());
                    intent.putExtra("url", cardBean.getUrl());
                    intent.putExtra("more", cardBean.getMore());
                    startActivity(intent);
                }
            }
        });
    }

    public void getSecureFlag() {
        HttpUtils.get(ApplyCardActivity.this, AppConfig.cardApplyUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    int ec = jsonObject.getInt("ec");
                    // Any other ec leaves both lists and both adapters exactly as they were.
                    if (ec == 200) {
                        // Both lists are cleared and refilled in place, so a repeated call does
                        // not duplicate entries and the list objects given to the adapters stay
                        // the same.
                        cardList.clear();
                        hotBankList.clear();

                        JSONObject jData = jsonObject.getJSONObject("data");

                        // If care_card or hot_bank is missing, a JSONException jumps to the catch
                        // and skips the sizing and adapter updates below.
                        JSONArray cardArray = jData.getJSONArray("care_card");
                        for (int i = 0; i < cardArray.length(); i++) {

                            // Each array element is turned back into JSON text and mapped by Gson
                            // onto a CardBean.
                            CardBean cardBean = new Gson().fromJson(cardArray.get(i).toString(), CardBean.class);
                            cardList.add(cardBean);
                        }

                        JSONArray bankArray = jData.getJSONArray("hot_bank");
                        for (int i = 0; i < bankArray.length(); i++) {

                            CardBean cardBean = new Gson().fromJson(bankArray.get(i).toString(), CardBean.class);
                            hotBankList.add(cardBean);
                        }

                        // Each card column is two fifths of the screen. Example: a 1080 px screen
                        // gives width 432, and 5 cards make the grid 2160 px wide.
                        int width = DensityUtils2.getScreenWidth(getApplicationContext()) * 2 / 5;
                        int countLength = cardList.size() * width;

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(countLength, LinearLayout.LayoutParams.WRAP_CONTENT);
                        cardGrid.setLayoutParams(params);
                        cardGrid.setColumnWidth(width);
                        // NO_STRETCH keeps each column at exactly width, so the columns fill
                        // countLength. One column per card puts every card in a single row; with
                        // no cards, both the width and the column count are 0.
                        cardGrid.setStretchMode(GridView.NO_STRETCH);
                        cardGrid.setNumColumns(cardList.size());

                        // Adapters are created on the first successful response; later responses
                        // only notify them, because the lists were refilled in place.
                        if (cardAdapter == null) {
                            cardAdapter = new CardAdapter(cardList, getApplicationContext());
                            cardGrid.setAdapter(cardAdapter);
                        } else {
                            cardAdapter.notifyDataSetChanged();
                        }

                        if (bankAdapter == null) {
                            bankAdapter = new CardBankAdapter(hotBankList, getApplicationContext());
                            applyListView.setAdapter(bankAdapter);
                        } else {
                            bankAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; onFinish still replaces the loading view with
                    // the content.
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
