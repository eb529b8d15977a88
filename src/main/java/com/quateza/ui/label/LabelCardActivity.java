/*
 * Shows the user's label card account: a header with name, card number and quota, a page banner of
 * service items, and a list of cards, all filled from one signed request. onCreate binds the
 * widgets in initView and then calls getSecureFlag. The success callback of getSecureFlag
 * overwrites the shared fields (header values, flags, cardList, bannerItems) and then calls
 * updateViews to push them into the widgets. The same request runs again after a successful
 * change-card or bind-card result and when an EventBus tag asks for it. The server flags isChange
 * and isHaveCard decide what the change-card row and the bind button do.
 */
package com.quateza.ui.label;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.LabelCardAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.LabelCardListBean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.dsmobleps.R;
import com.quateza.fragment.Fragment_Home_New;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.ui.AddCreditCardActivity;
import com.quateza.ui.ChangeCardActivity;
import com.quateza.ui.MerOpenFailActivity;
import com.quateza.ui.WebviewService1Activity;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.BannerHolderCreator;

public class LabelCardActivity extends BaseBlueActivity implements
        View.OnClickListener {
    private ListView cardListView;
    private LabelCardAdapter cardListAdapter;
    /**
     * Card entries from the last successful response. Each success clears and refills this one
     * instance, and its size decides between the list and the no-data view.
     */
    private List<LabelCardListBean> cardList = new ArrayList<>();
    private String session;
    private Button upLimitButton, bindButton;
    private RelativeLayout changeCardLayout;
    private LinearLayout upLimitLayout, payCardLayout;
    /**
     * Header values copied from the response's name, quota and card keys. They stay null until the
     * first success, which is why updateViews runs only after they are set.
     */
    private String cardName, quota, cardId;
    private TextView nameView, cardIdView, moneyView;
    private MZBannerView bannerView;
    private ImageView iconView;
    private TextView hintView;
    private RelativeLayout noDataLayout;
    /**
     * Request code for ChangeCardActivity. onActivityResult matches on it to reload the account
     * after a successful change.
     */
    private final int changeCardRequestCode = 103;
    /**
     * Server flag is_change. The value 1 hides the icon and hint in updateViews, and it makes a
     * tap on the change-card row do nothing.
     */
    private int isChange;
    /**
     * Server flag is_have_card. The value 1 sends the bind button into the bind flow; any other
     * value sends it to AddCreditCardActivity. The flag is also forwarded to UpLimitActivity and
     * AddCreditCardActivity.
     */
    private int isHaveCard;
    private int listState = 0;
    /**
     * Banner entries from the response. The page click listener indexes into this list by page
     * position, so it must hold what was last handed to the banner.
     */
    private List<ServiceItemBean> bannerItems = new ArrayList<>();
    /**
     * Optional top-right action text and target URL from the response. An empty text hides the
     * action, and an empty URL makes a tap do nothing.
     */
    private String rightButtonText, rightButtonUrl;
    private TextView rightTextView;
    private String unusedValue, extraText;
    private LinearLayout unusedLayout;
    private RelativeLayout extraLayout;
    private TextView unusedTextView;
    private TextView unusedTextViewN;
    private TextView unusedTextViewO;
    private TextView unusedTextViewM;
    private Button unusedButton;
    private RelativeLayout topLayout;
    /**
     * Factory passed to the banner together with bannerItems, so that each page gets a new
     * Fragment_Home_New.BannerItemHolder.
     */
    BannerHolderCreator<Fragment_Home_New.BannerItemHolder> bannerHolderFactory = new BannerHolderCreator<Fragment_Home_New.BannerItemHolder>() {
        @Override
        public Fragment_Home_New.BannerItemHolder createHolder() {
            return new Fragment_Home_New.BannerItemHolder();
        }
    };

    /**
     * Looks up the widgets and attaches the click handlers. It must run after setContentView and
     * before getSecureFlag, because the success path writes into these views. hintView is looked
     * up with an id from the com.ehking.sdk.wepay R class rather than the app's own R.
     */
    private void initView() {
        nameView = (TextView) findViewById(R.id.tv_name);
        cardIdView = (TextView) findViewById(R.id.tv_card_id);
        upLimitLayout = (LinearLayout) findViewById(R.id.ll_up_limit);
        moneyView = (TextView) findViewById(R.id.tv_money);
        noDataLayout = (RelativeLayout) findViewById(R.id.ll_no_data);
        cardListView = (ListView) findViewById(R.id.lv_cardLists);
        bindButton = (Button) findViewById(R.id.bind);
        bannerView = (MZBannerView) findViewById(R.id.mMZBanner);
        iconView = (ImageView) findViewById(R.id.iv);
        hintView = (TextView) findViewById(com.ehking.sdk.wepay.R.id.tv);
        upLimitButton = (Button) findViewById(R.id.btn_up_limit);
        changeCardLayout = (RelativeLayout) findViewById(R.id.rl_change_card);
        payCardLayout = (LinearLayout) findViewById(R.id.ll_pay_card);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        bindButton.setOnClickListener(this);
        upLimitLayout.setOnClickListener(this);
        upLimitButton.setOnClickListener(this);
        changeCardLayout.setOnClickListener(this);

        bannerView.setBannerPageClickListener(new MZBannerView.c() {
            @Override
            public void a(View view, int i) {
                // Drops a tap that follows the previous one too quickly, before anything is
                // opened.
                if (MainUtils.isFastClick()) return;
                // i is the tapped page's position, so it selects the bean shown on that page.
                ServiceItemBean item = bannerItems.get(i);
                // A skip value of 1 opens the purchase screen with a fixed title. A value of 2
                // opens a web view that carries the whole item as the service extra. Any other
                // value only shows the item's message as a toast.
                if (item.getSkip() == 1) {
                    Intent intent = new Intent(LabelCardActivity.this, LabelPayActivity.class);
                    intent.putExtra("title", "购买标签卡");
                    startActivity(intent);
                } else if (item.getSkip() == 2) {
                    Intent intent3 = new Intent(LabelCardActivity.this, WebviewService1Activity.class);
                    intent3.putExtra("title", item.getName());
                    intent3.putExtra("service", item);
                    startActivity(intent3);
                } else {
                    ToastUtils.showToast(LabelCardActivity.this, item.getMessage());
                }
            }
        });
    }

    /**
     * Copies the fields filled by getSecureFlag into the widgets. It only reads state and is
     * called only from the ec 200 branch, after every field and both lists have been rebuilt.
     */
    private void updateViews() {
        cardIdView.setText(cardId);
        moneyView.setText(quota);
        nameView.setText(cardName);
        if (!TextUtils.isEmpty(rightButtonText)) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(rightButtonText);
            // The listener reads rightButtonText and rightButtonUrl when tapped, so it always uses
            // the values from the latest response. The web view is opened with is_close set to 1.
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(rightButtonUrl)) {
                        Intent intent3 = new Intent(LabelCardActivity.this, WebviewServiceActivity.class);
                        intent3.putExtra("title", rightButtonText);
                        intent3.putExtra("url", rightButtonUrl);
                        intent3.putExtra("is_close", 1);
                        startActivity(intent3);
                    }
                }
            });
        } else {
            rightTextView.setVisibility(View.GONE);
        }
        if (isChange == 1) {
            iconView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
        // A page indicator is useful only with two or more pages, so zero or one item hides it.
        if (bannerItems.size() < 2) {
            bannerView.setIndicatorVisible(false);
        } else {
            bannerView.setIndicatorVisible(true);
        }
        // The banner receives the freshly rebuilt list and the holder factory on every update, so
        // it can't outlive a reload with stale entries.
        bannerView.a(bannerItems, bannerHolderFactory);
        // b() is called only when there is more than one item, the same test that onResume uses.
        if (bannerItems.size() > 1) {
            bannerView.b();
        }
        // A new adapter is built on every update over the same cardList instance. An empty list
        // shows noDataLayout and hides the list instead.
        if (cardList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            cardListView.setVisibility(View.VISIBLE);
            cardListAdapter = new LabelCardAdapter(cardList,
                    getApplicationContext());
            cardListView.setAdapter(cardListAdapter);
            cardListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView,
                                                View view, int i, long l) {

                        }
                    });

        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            cardListView.setVisibility(View.GONE);
        }
    }

    /**
     * Request code for the bind flow. It is started from the bind button and from the bind_card
     * event, and both results arrive in onActivityResult.
     */
    private static final int BIND_CARD_REQUEST_CODE = 1001;
    /**
     * The bind flow's failure result. It differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a
     * plain back press from the bind flow triggers neither branch.
     */
    private static final int BIND_FAIL_RESULT_CODE = -2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == changeCardRequestCode) {
            if (resultCode == RESULT_OK) {
                getSecureFlag();
            }
        } else if (requestCode == BIND_CARD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ToastUtils.showToast(LabelCardActivity.this, "标签卡绑定成功");
                getSecureFlag();
            } else if (resultCode == BIND_FAIL_RESULT_CODE) {
                // This branch depends on the bind flow returning a result intent that carries
                // bankNum together with this result code.
                String str1 = data.getStringExtra("bankNum");
                Intent intent1 = new Intent(LabelCardActivity.this, MerOpenFailActivity.class);
                intent1.putExtra("title", "授权");
                intent1.putExtra("msg", "标签卡绑定失败");
                intent1.putExtra("msg1", "卡号：" + str1);
                startActivity(intent1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_change_card:
                if (MainUtils.isFastClick()) return;
                // With is_change 1 the tap is ignored. Otherwise the change screen's result
                // returns under changeCardRequestCode and triggers a reload on RESULT_OK.
                if (isChange != 1) {
                    Intent intent = new Intent(getApplicationContext(),
                            ChangeCardActivity.class);
                    startActivityForResult(intent, changeCardRequestCode);
                }
                break;
            case R.id.ll_pay_card:
                if (MainUtils.isFastClick()) return;
                break;
            case R.id.ll_up_limit:
            case R.id.btn_up_limit:
                if (MainUtils.isFastClick()) return;
                Intent intent0 = new Intent(LabelCardActivity.this, UpLimitActivity.class);
                intent0.putExtra("title", "提升额度");
                intent0.putExtra("is_have_card", isHaveCard);
                startActivity(intent0);
                break;
            case R.id.bind:
                if (MainUtils.isFastClick()) return;
                // With is_have_card 1 the bind flow is started for a result. Any other value,
                // including the default 0 before the first response arrives, opens
                // AddCreditCardActivity without waiting for a result.
                if (isHaveCard == 1) {
                    Intent intent = new Intent(LabelCardActivity.this, BindCarStepOneActivity.class);
                    intent.putExtra("title", "绑定标签卡");
                    startActivityForResult(intent, BIND_CARD_REQUEST_CODE);
                } else {
                    Intent intent1 = new Intent(getApplicationContext(), AddCreditCardActivity.class);
                    intent1.putExtra("is_have_card", isHaveCard);
                    startActivity(intent1);
                }
                break;
            default:

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_card_new);
        session = SpUtils.getString(this, "session");
        setTopTitleText(getIntent().getStringExtra("title"));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EventBus.getDefault().register(this);
        initView();
        getSecureFlag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so that no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls the banner's a() while paused. onResume calls b() again, but only when there is
        // more than one banner item.
        bannerView.a();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerItems.size() > 1) {
            bannerView.b();
        }
    }

    /**
     * Loads the account with a signed GET built from the list endpoint followed by the session
     * string. The loading dialog is shown in onStart and dismissed in onFailure and onFinish. On
     * ec 200 every header field is replaced and updateViews runs; any other ec only shows the
     * no-data view. A missing key throws a JSONException, which is printed, and then updateViews
     * is skipped.
     */
    public void getSecureFlag() {

        HttpUtils.getSigned(LabelCardActivity.this, AppConfig.pospLabelCardListUrl
                        + session,
                new BaseHttpRequestCallback<String>() {

                    @Override
                    protected void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (ec == 200) {
                                JSONObject js = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = js.getJSONArray("list");
                                cardName = js.getString("name");
                                quota = js.getString("quota");
                                cardId = js.getString("card");
                                isChange = js.getInt("is_change");
                                isHaveCard = js.getInt("is_have_card");
                                rightButtonText = js.getString("rightButton");
                                rightButtonUrl = js.getString("rightButtonUrl");
                                // Clearing happens only after the list array and the header keys
                                // have been read. A JSONException before this point leaves the
                                // previous cards in place.
                                cardList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element of the array is turned back into JSON text and
                                    // mapped to a LabelCardListBean, so the list order matches the
                                    // array order.
                                    Gson gson = new Gson();
                                    LabelCardListBean listBean = gson.fromJson(jsonArray.get(i)
                                            .toString(), LabelCardListBean.class);
                                    cardList.add(listBean);
                                }

                                // bannerItems is cleared before the banner key is read. A missing
                                // banner key therefore leaves it empty, while cardList already
                                // holds the new entries and updateViews never runs.
                                bannerItems.clear();
                                JSONArray banner = js.getJSONArray("banner");
                                for (int i = 0; i < banner.length(); i++) {
                                    Gson gson = new Gson();
                                    ServiceItemBean itemBean = gson.fromJson(banner.get(i).toString(), ServiceItemBean.class);
                                    bannerItems.add(itemBean);
                                }
                                updateViews();
                            } else {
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
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(String tag) {
        switch (tag) {
            case "bind_card"://绑定标签卡
                getSecureFlag();
                Intent intent = new Intent(LabelCardActivity.this, BindCarStepOneActivity.class);
                intent.putExtra("title", "绑定标签卡");
                startActivityForResult(intent, BIND_CARD_REQUEST_CODE);
                break;
            case "label_refresh":
                getSecureFlag();
                break;
        }
    }

    private void handleRefreshTag(String s) {
    }
}
