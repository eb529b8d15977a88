/*
 * Lets the user view and manage two lists of bank cards for the stored session, credit cards and
 * deposit cards, shown one at a time through a single CardListAdapter. onCreate starts both
 * fetches. Each reply fills its own list and pushes it to the adapter only if its tab is the one
 * selected, and cardType records which tab that is. Tapping a tab swaps the adapter's data, the
 * tab colours, the empty placeholder and the top-right button. Credit cards are added, deleted or
 * given dates through a bottom dialog and child screens. Deposit cards open ChangeCardActivity,
 * and onActivityResult reloads the affected list when a child returns RESULT_OK.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.CardListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.CardListBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.BottomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManagerActivity extends BaseBlueActivity implements View.OnClickListener {
    private String session;
    private ImageView backButton;
    private TextView titleView;
    private ImageView rightButton;
    private ListView cardListView;
    private LinearLayout placeholderLayout;
    private TextView emptyView;
    private TextView creditCardTab;
    private TextView depositCardTab;
    private TextView creditCardLine;
    private TextView depositCardLine;

    /**
     * Filled only by getSecureFlag; shown when cardType is 1.
     */
    private List<CardListBean> creditCards = new ArrayList<>();
    private CardListAdapter cardAdapter = null;
    /**
     * Filled only by loadDepositCards; shown when cardType is 2, which is the starting tab.
     */
    private List<CardListBean> depositCards = new ArrayList<>();
    // 1 = credit cards, 2 = deposit (settlement) cards
    private int cardType = 2;
    /**
     * Request codes tell the child screens apart in onActivityResult. Adding a card and setting a
     * date reload credit cards, and changing a card reloads deposit cards.
     */
    private final int requestAddCard = 102;
    private final int requestChangeCard = 103;
    private final int requestSetDate = 104;
    /**
     * The em text from the last credit-card reply, shown in the placeholder when the credit tab is
     * empty; it is null until that reply arrives.
     */
    private String creditEmptyMessage;
    /**
     * The em text from the last deposit-card reply, used the same way for the deposit tab.
     */
    private String depositEmptyMessage;

    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        rightButton = (ImageView) findViewById(R.id.top_right);
        cardListView = (ListView) findViewById(R.id.lv_cardLists);
        placeholderLayout = (LinearLayout) findViewById(R.id.ll_zhanwei);
        emptyView = (TextView) findViewById(R.id.tv_em);
        creditCardTab = (TextView) findViewById(R.id.tv_creditCard);
        depositCardTab = (TextView) findViewById(R.id.tv_depositCard);
        creditCardLine = (TextView) findViewById(R.id.tv_creditCardLine);
        depositCardLine = (TextView) findViewById(R.id.tv_depositCardLine);
        backButton.setOnClickListener(this);
        creditCardTab.setOnClickListener(this);
        depositCardTab.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        titleView.setText(getIntent().getStringExtra("title"));
        rightButton.setImageResource(R.drawable.icon_bj);
        // Pads the icon by 12dp on each side, converted to pixels for the screen density.
        rightButton.setPadding(DensityUtils2.dip2px(this, 12.0F), DensityUtils2.dip2px(this, 12.0F), DensityUtils2.dip2px(this, 12.0F), DensityUtils2.dip2px(this, 12.0F));

        // Starts on the deposit list to match cardType 2. The tab handlers later swap the list via
        // updateData instead of creating a new adapter.
        cardAdapter = new CardListAdapter(depositCards, CardManagerActivity.this.getApplicationContext());
        cardListView.setAdapter(cardAdapter);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes whichever list is on screen, so the list read here must be the
                // one selected by cardType.
                if (cardType == 1) {
                    final CardListBean cardBean = creditCards.get(position);
                    showOptionsDialog(cardBean);
                } else if (cardType == 2) {
                    CardListBean cardListBean = depositCards.get(position);
                    // A deposit card opens the change screen only when is_change is not "1".
                    // getIs_change must not return null here, or equals throws.
                    if (!cardListBean.getIs_change().equals("1")) {
                        Intent intent = new Intent(CardManagerActivity.this.getApplicationContext(), ChangeCardActivity.class);
                        startActivityForResult(intent, requestChangeCard);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestAddCard:
            case requestSetDate:
                // Only a confirmed result triggers a reload; a cancelled child keeps the current
                // list.
                if (resultCode == RESULT_OK) {
                    // Clearing and notifying first leaves the visible list empty until the refetch
                    // arrives.
                    creditCards.clear();
                    cardAdapter.notifyDataSetChanged();
                    getSecureFlag();
                }
                break;
            case requestChangeCard:
                if (resultCode == RESULT_OK) {
                    depositCards.clear();
                    cardAdapter.notifyDataSetChanged();
                    loadDepositCards();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                // On the credit tab the button opens the add-card screen. On the deposit tab it
                // only shows a toast, and the tab handler also hides it there.
                if (cardType == 1) {
                    Intent intent = new Intent(getApplicationContext(), AddCreditCardActivity.class);
                    startActivityForResult(intent, requestAddCard);
                } else if (cardType == 2) {
                    ToastUtils.showToast(getApplicationContext(), "不能添加结算卡");
                }
                break;
            case R.id.tv_creditCard:
                cardType = 1;
                cardAdapter.updateData(creditCards, cardType);
                // An empty list shows the placeholder with the server's em text. If that reply has
                // not arrived yet, the message is still null.
                if (creditCards.size() == 0) {
                    placeholderLayout.setVisibility(View.VISIBLE);
                    emptyView.setText(creditEmptyMessage);
                } else {
                    placeholderLayout.setVisibility(View.GONE);
                }
                // The active tab's text and underline use red_444, and the other tab goes back to
                // its default colours.
                creditCardTab.setTextColor(getResources().getColor(R.color.red_444));
                depositCardTab.setTextColor(getResources().getColor(R.color.fra_textcolor));
                creditCardLine.setBackgroundColor(getResources().getColor(R.color.red_444));
                depositCardLine.setBackgroundColor(getResources().getColor(R.color.backgroud));
                rightButton.setVisibility(View.VISIBLE);
                // On the credit tab the right button becomes an add icon; the deposit branch
                // restores icon_bj and hides it.
                rightButton.setImageResource(R.drawable.icon_add);
                break;
            case R.id.tv_depositCard:
                cardType = 2;
                cardAdapter.updateData(depositCards, cardType);
                if (depositCards.size() == 0) {
                    placeholderLayout.setVisibility(View.VISIBLE);
                    emptyView.setText(depositEmptyMessage);
                } else {
                    placeholderLayout.setVisibility(View.GONE);
                }
                creditCardTab.setTextColor(getResources().getColor(R.color.fra_textcolor));
                depositCardTab.setTextColor(getResources().getColor(R.color.red_444));
                creditCardLine.setBackgroundColor(getResources().getColor(R.color.backgroud));
                depositCardLine.setBackgroundColor(getResources().getColor(R.color.red_444));
                rightButton.setVisibility(View.GONE);
                rightButton.setImageResource(R.drawable.icon_bj);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardmanager);
        session = SpUtils.getString(CardManagerActivity.this, "session");
        initView();
        getSecureFlag();
        loadDepositCards();
    }

    public void getSecureFlag() {
        // Fetches the credit-card list for the session.
        String url = AppConfig.recordBindListAltUrl + session;
        HttpUtils.getSigned(CardManagerActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String respsss) {
                try {
                    JSONObject jsonObject = new JSONObject(respsss);
                    int ec = jsonObject.getInt("ec");
                    // em is stored for every ec, success or not, so a later tab switch can show it
                    // in the placeholder.
                    creditEmptyMessage = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared only after a 200 reply, so an error reply keeps the previous
                        // credit list.
                        creditCards.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Object jsonObject1 = jsonArray.get(i);
                            CardListBean cardListBean = new Gson().fromJson(jsonObject1.toString(), CardListBean.class);
                            creditCards.add(cardListBean);
                        }
                    }
                    // Pushes to the adapter only while the credit tab is showing; otherwise the
                    // list waits until that tab is tapped.
                    if (cardType == 1) {
                        cardAdapter.updateData(creditCards, cardType);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    public void loadDepositCards() {
        // Fetches the deposit-card list for the session; its reply handling mirrors the credit
        // fetch.
        String url = AppConfig.recordSavingsCardUrl + session;
        HttpUtils.getSigned(CardManagerActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String respsss) {
                try {
                    JSONObject jsonObject = new JSONObject(respsss);
                    int ec = jsonObject.getInt("ec");
                    depositEmptyMessage = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        depositCards.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Object jsonObject1 = jsonArray.get(i);
                            CardListBean cardListBean = new Gson().fromJson(jsonObject1.toString(), CardListBean.class);
                            depositCards.add(cardListBean);
                        }
                    } else {
                        // A non-200 reply shows the placeholder with em straight away, whichever
                        // tab is selected.
                        placeholderLayout.setVisibility(View.VISIBLE);
                        emptyView.setText(depositEmptyMessage);
                    }
                    // Updates the adapter only while the deposit tab is showing, so a late reply
                    // does not replace the credit list on screen.
                    if (cardType == 2) {
                        cardAdapter.updateData(depositCards, cardType);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * Offers actions for one credit card in a bottom dialog. Delete passes its id to deleteCard,
     * set date hands the bean to SetCardDeteActivity for requestSetDate, and every action
     * dismisses the dialog.
     */
    public void showOptionsDialog(final CardListBean cardBean) {
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_cardmanager_options, null);
        final BottomDialog dialog = new BottomDialog(CardManagerActivity.this, view, R.style.dialog);
        dialog.show();
        TextView deleteCard = view.findViewById(R.id.tv_deletecard);
        TextView setDate = view.findViewById(R.id.tv_setDate);
        TextView canclebtn = view.findViewById(R.id.tv_cancle);
        deleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCard(cardBean.getId());
                dialog.dismiss();
            }
        });
        setDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SetCardDeteActivity.class);
                // Passing the bean as an extra requires CardListBean to be Serializable or
                // Parcelable.
                intent.putExtra("cardBean", cardBean);
                startActivityForResult(intent, requestSetDate);
                dialog.dismiss();
            }
        });

        canclebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    public void deleteCard(int id) {
        // The card id goes into the query as the id parameter after the session.
        String url = AppConfig.recordDeleteCardUrl + session + "&id=" + id;
        HttpUtils.getSigned(CardManagerActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String respsss) {
                try {
                    JSONObject jsonObject = new JSONObject(respsss);
                    int ec = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    // After a successful delete the credit list is emptied and fetched again. The
                    // em message is shown as a toast whatever the ec.
                    if (ec == 200) {
                        creditCards.clear();
                        cardAdapter.notifyDataSetChanged();
                        getSecureFlag();
                    }
                    ToastUtils.showToast(CardManagerActivity.this.getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }
}
