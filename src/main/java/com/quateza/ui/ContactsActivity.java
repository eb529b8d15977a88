/*
 * Shows a screen of network statistics with an image banner, a grid of share options and two paged
 * lists, and lets the user share a link through WeChat or QQ. On creation it reads the stored
 * session and fires four independent signed GET requests whose URLs end in that session:
 * statistics with banner and share types, the type=1 list, the type=2 list, and the share content.
 * Each response writes shared fields (mData, shareTypes, beans1, beans2, shareContent) that later
 * clicks read. Two header tabs switch which list is visible, pull-to-refresh resets a list to page
 * 0, and load-more advances a page only when the previous page returned 15 items.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ScoresAdapter;
import com.quateza.adapter.FreeAllowancesAdapter2;
import com.quateza.adapter.FreeAllowanceAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.FreeAllowancesBean;
import com.quateza.bean.NetworkStatisticBean;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.bean.ShareContent;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.ToastUtils;
import com.quateza.views.BottomDialog;
import com.quateza.views.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.BannerHolderCreator;
import app.emv.net.BannerHolder;

/**
 * Acts as the click listener for the back button and both tab headers; onClick dispatches on the
 * view id.
 */
public class ContactsActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle, tv_surplusMoney, tv_totalMoney, tv_em;
    private MZBannerView mMZBanner;
    private AbPullListView lv_msglists, lv_un_merchant;
    private LinearLayout ll_zhanwei, ll_un_merchant_type, ll_merchant_type;
    private GridView gv_shareType;
    /**
     * Login session read from shared preferences in onCreate and appended to every request URL, so
     * it must be set before any load call.
     */
    private String session;

    private TextView tv_gettype, tv_getTypeLine, tv_usetype, tv_useTypeLine, tv_acitveMerchant, tv_totalMerchant;

    //banner数据
    private List<ServiceItemBean> mData = new ArrayList<>();
    /**
     * Items of the share grid, filled from the details array of the statistics response; a tapped
     * item's id picks the share action (1, 2 or 3).
     */
    private List<ScoresActivityBean> shareTypes;
    private ScoresAdapter shareTypeAdapter;
    private NetworkStatisticBean statistic;
    /**
     * Zero-based page of the type=2 list; getSize holds how many items the last successful page
     * returned, and 15 means another page may exist.
     */
    private int page = 0;
    private int getSize = 0;
    /**
     * Zero-based page of the type=1 list and the item count of its last successful page, used the
     * same way as page and getSize.
     */
    private int allowancePage = 0;
    private int allowanceSize = 0;
    /**
     * Each adapter is created on the first parsed response of its list and reused afterwards, so
     * null means that list has not answered yet.
     */
    private FreeAllowancesAdapter2 adapter2 = null;
    private FreeAllowanceAdapter adapter1 = null;
    /**
     * Stays null until the share-content request returns code 200; the share grid refuses every
     * action while it is null or its is_share flag is not 1, and shows shareMessage instead.
     */
    private ShareContent shareContent;
    private String boou = "", boouExtra = "", shareMessage;
    private Tencent mTencent;
    private IWXAPI wxApi;
    /**
     * beans1 backs the type=2 list (lv_un_merchant) and beans2 backs the type=1 list
     * (lv_msglists); pages are appended to them in the order they arrive.
     */
    private List<FreeAllowancesBean> beans1;
    private List<FreeAllowancesBean> beans2;
    private ShareUiListener mIUiListener;
    /**
     * When true, the next successful type=1 response replaces beans2 instead of appending; it is
     * set back to false after each successful response.
     */
    private boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Read before the loads below because each request URL ends with the session.
        session = SpUtils.getString(ContactsActivity.this, "session");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        beans1 = new ArrayList<>();
        beans2 = new ArrayList<>();
        shareTypes = new ArrayList<>();
        // Created before any share can be triggered, since both QQ share methods pass it to the
        // SDK.
        mIUiListener = new ShareUiListener();
        initView();
        // The four requests run independently and may finish in any order; each callback writes
        // only its own part of the screen, and initView must already have bound the views.
        loadHomeData();
        loadAllowanceList();
        loadMerchantList();
        loadShareContent();
    }

    /**
     * Fetches what the share actions send. The em message is stored whatever the code so the share
     * grid can show it when sharing is unavailable; code 400 also toasts it at once, and any other
     * code leaves shareContent unchanged.
     */
    private void loadShareContent() {
        final String url = AppConfig.userShareUrl + session;
        HttpUtils.getSigned2(getApplicationContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    shareMessage = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        shareContent = gson.fromJson(data.toString(), ShareContent.class);
                    } else if (code == 400) {
                        ToastUtils.showToast(ContactsActivity.this, shareMessage);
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
     * Binds the views and wires the tabs, the banner, both pull lists and the share grid; it runs
     * before any load call because the callbacks write into these views.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.top_back);
        mTitle = (TextView) findViewById(R.id.top_title);
        tv_surplusMoney = (TextView) findViewById(R.id.tv_surplusMoney);
        tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
        lv_msglists = (AbPullListView) findViewById(R.id.lv_msglists);
        lv_un_merchant = (AbPullListView) findViewById(R.id.lv_un_merchant);
        ll_zhanwei = (LinearLayout) findViewById(R.id.ll_zhanwei);
        tv_em = (TextView) findViewById(R.id.tv_em);

        ll_un_merchant_type = (LinearLayout) findViewById(R.id.ll_un_merchant_type);
        tv_gettype = (TextView) findViewById(R.id.tv_gettype);
        tv_getTypeLine = (TextView) findViewById(R.id.tv_gettype_line);

        ll_merchant_type = (LinearLayout) findViewById(R.id.ll_merchant_type);
        tv_usetype = (TextView) findViewById(R.id.tv_usetype);
        tv_useTypeLine = (TextView) findViewById(R.id.tv_usetype_line);

        tv_acitveMerchant = (TextView) findViewById(R.id.tv_acitveMerchant);
        tv_totalMerchant = (TextView) findViewById(R.id.tv_totalMerchant);
        //banner
        mMZBanner = (MZBannerView) findViewById(R.id.mMZBanner);
        gv_shareType = (GridView) findViewById(R.id.gv_shareType);
        mBack.setOnClickListener(this);
        ll_un_merchant_type.setOnClickListener(this);
        ll_merchant_type.setOnClickListener(this);
        //设置标题
        mTitle.setText(getIntent().getStringExtra("title"));
        //banner点击监听
        mMZBanner.setBannerPageClickListener(new MZBannerView.c() {
            @Override
            public void a(View paramView, int postion) {
                /*防止快速点击*/
                if (MainUtils.isFastClick()) {
                    return;
                }

                ServiceItemBean serviceItemBean = mData.get(postion);
            }
        });
        lv_un_merchant.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 0 and empties the data first, so the list shows empty
                // until the new page arrives and is appended.
                page = 0;
                beans1.clear();
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
                loadMerchantList();
            }

            @Override
            public void onLoadMore() {
                // A full page is 15 items: if page 2 brought 15, page 3 is requested; if it
                // brought 12, the end is assumed and loading stops without a request.
                if (getSize == 15) {
                    page += 1;
                    loadMerchantList();
                } else {
                    lv_un_merchant.stopLoadMore();
                }
            }
        });
        lv_msglists.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // Same refresh rule as the type=2 list, applied to beans2 and allowancePage.
                allowancePage = 0;
                beans2.clear();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                loadAllowanceList();
            }

            @Override
            public void onLoadMore() {
                if (allowanceSize == 15) {
                    allowancePage += 1;
                    loadAllowanceList();
                } else {
                    lv_msglists.stopLoadMore();
                }
            }
        });

        gv_shareType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (MainUtils.isFastClick()) {
                    return;
                }
                // Every share option needs shareContent with is_share equal to 1; otherwise the em
                // text stored by loadShareContent is toasted and nothing opens.
                if (shareContent == null) {
                    ToastUtils.showToast(getApplicationContext(), shareMessage);
                    return;
                } else if (shareContent.getIs_share() != 1) {
                    ToastUtils.showToast(getApplicationContext(), shareMessage);
                    return;
                }
                // The grid position indexes shareTypes, and the item's server-given id, not its
                // position, chooses the action; ids other than 1, 2 and 3 do nothing.
                switch (shareTypes.get(i).getId()) {
                    case 1://二维码分享
                        showQrCodeDialog();
                        break;
                    case 2://分享app
                        // Opens a bottom sheet with four targets; its QR-code entry is hidden here
                        // because id 1 covers that. Each target runs its share and then closes the
                        // sheet.
                        final View shareapp = LayoutInflater.from(ContactsActivity.this)
                                .inflate(R.layout.pop_shareapp, null);
                        final BottomDialog bottomDialog = new BottomDialog(ContactsActivity.this,
                                shareapp,
                                R.style.dialog);

                        bottomDialog.show();
                        LinearLayout ll_wxfriends = (LinearLayout)
                                shareapp.findViewById(R.id.ll_wxfriends);
                        LinearLayout ll_wxfriendsZone = (LinearLayout)
                                shareapp.findViewById(R.id.ll_wxfriendsZone);
                        LinearLayout ll_qqfriends = (LinearLayout)
                                shareapp.findViewById(R.id.ll_qqfriends);
                        LinearLayout ll_qqfriendsZone = (LinearLayout)
                                shareapp.findViewById(R.id.ll_qqfriendsZone);

                        LinearLayout view_line_qr_code = (LinearLayout)
                                shareapp.findViewById(R.id.ll_qrCode);
                        view_line_qr_code.setVisibility(View.GONE);

                        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 0 sends to a WeChat chat and 1 to the timeline, as chosen in
                                // shareToWeChat.
                                shareToWeChat(0);
                                bottomDialog.dismiss();
                            }
                        });
                        ll_wxfriendsZone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToWeChat(1);
                                bottomDialog.dismiss();
                            }
                        });
                        ll_qqfriends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getSecureFlag();
                                bottomDialog.dismiss();
                            }
                        });
                        ll_qqfriendsZone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToQzone();
                                bottomDialog.dismiss();
                            }
                        });
                        break;
                    case 3:
                        // Id 3 opens a separate screen without extras.
                        Intent fd = new Intent(getApplicationContext(), ShareEwmActivity.class);
                        startActivity(fd);
                        break;
                }
            }
        });
    }

    /**
     * QQ分享回调
     */
    private class ShareUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 用统计数据刷新界面、分享类型和banner
     */
    private void refreshHomeViews() {
        // Needs statistic to be set; it is only called from loadHomeData after parsing succeeds.
        tv_totalMerchant.setText(statistic.getTotalMerchant().getName());
        tv_acitveMerchant.setText(statistic.getAcitveMerchant().getName());

        tv_surplusMoney.setText(statistic.getTotalMerchant().getValue());
        tv_totalMoney.setText(statistic.getAcitveMerchant().getValue());

        tv_usetype.setText(statistic.getBottom().getLeft());
        tv_gettype.setText(statistic.getBottom().getRight());
        // The grid adapter is created once over the shareTypes list; later calls only notify it
        // because loadHomeData refills that same list in place.
        if (shareTypeAdapter == null) {
            shareTypeAdapter = new ScoresAdapter(shareTypes, getApplicationContext());
            gv_shareType.setAdapter(shareTypeAdapter);
        } else {
            shareTypeAdapter.notifyDataSetChanged();
        }
        //更新BANNER
        if (mData.size() > 1) {
            mMZBanner.setIndicatorVisible(true);
        } else {
            mMZBanner.setIndicatorVisible(false);
        }
        mMZBanner.a(mData, bannerViewFactory);
        if (mData.size() > 1) {
            mMZBanner.b();
        }
    }

    /**
     * Shows an undecorated dialog whose web view loads the code image address from shareContent;
     * it is reached only from the grid after the shareContent check, so that field is non-null
     * here.
     */
    private void showQrCodeDialog() {
        final View shareapp = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.pop_code, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDialog.setView(shareapp);
        alertDialog.show();
        WebView mWvShare = (WebView) shareapp.findViewById(R.id.wb_qr);
        WebSettings settings = mWvShare.getSettings();
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        mWvShare.setWebViewClient(new WebViewClient());
        mWvShare.setWebChromeClient(new WebChromeClient());

        //不支持缩放
        mWvShare.getSettings().setSupportZoom(false);
        //显示内置缩放控件
        mWvShare.getSettings().setBuiltInZoomControls(true);
        //支持LocalStorage
        mWvShare.getSettings().setDomStorageEnabled(true);
        String url = shareContent.getCodeImg();
        mWvShare.loadUrl(url);
    }

    /**
     * Handed to the banner together with its data; it makes a new BannerViewHolder for each page.
     */
    BannerHolderCreator<BannerViewHolder> bannerViewFactory = new BannerHolderCreator<BannerViewHolder>() {
        @Override
        public BannerViewHolder createViewHolder() {
            return new BannerViewHolder();
        }
    };

    @Override
    public void onClick(View v) {
        // The two tab cases mirror each other: the chosen tab gets the normal text colour and its
        // underline, the other is greyed with its underline hidden, and the matching list is
        // shown.
        switch (v.getId()) {
            case R.id.top_back://返回
                finish();
                break;
            case R.id.ll_merchant_type:
                tv_usetype.setTextColor(getResources().getColor(R.color.fra_textcolor));
                tv_useTypeLine.setTextColor(getResources().getColor(R.color.maincolor));
                tv_useTypeLine.setVisibility(View.VISIBLE);
                tv_gettype.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                tv_getTypeLine.setVisibility(View.GONE);
                // This tab shows lv_msglists, which holds the type=1 data in beans2.
                lv_un_merchant.setVisibility(View.GONE);
                lv_msglists.setVisibility(View.VISIBLE);
                if (adapter2 != null) {
                    adapter2.setItems(beans2);
                }
                // The placeholder shows when the chosen list is empty; the return acts like the
                // break because nothing follows the switch.
                if (beans2.size() == 0) {
                    ll_zhanwei.setVisibility(View.VISIBLE);
                    return;
                } else {
                    ll_zhanwei.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_un_merchant_type:
                tv_gettype.setTextColor(getResources().getColor(R.color.fra_textcolor));
                tv_getTypeLine.setTextColor(getResources().getColor(R.color.maincolor));
                tv_getTypeLine.setVisibility(View.VISIBLE);
                tv_usetype.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                tv_useTypeLine.setVisibility(View.GONE);
                // This tab shows lv_un_merchant, which holds the type=2 data in beans1.
                lv_un_merchant.setVisibility(View.VISIBLE);
                lv_msglists.setVisibility(View.GONE);
                if (adapter1 != null) {
                    adapter1.setBeans(beans1);
                }
                if (beans1.size() == 0) {
                    ll_zhanwei.setVisibility(View.VISIBLE);
                    return;
                } else {
                    ll_zhanwei.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The call is made only with two or more banner items, the same condition used in onResume
        // and refreshHomeViews.
        if (mData.size() > 1) {
            mMZBanner.a();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始轮播
        if (mData.size() > 1) {
            mMZBanner.b();
        }
    }

    /**
     * 获取最初的数据
     */
    public void loadHomeData() {
        // Loads statistics, banner and share types in one response. A loading dialog is shown when
        // the request starts and dismissed on failure and again on finish.
        final String url = AppConfig.userNetworkStatisticsUrl + session;
        HttpUtils.getSigned2(getApplicationContext(), url, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog2.show(ContactsActivity.this);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LoadingDialog2.dismiss();
            }

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String message = jsonObject.getString("em");
                    if (code == 200) {
                        // The banner list is cleared only on success, so a failed reload keeps the
                        // previous images.
                        mData.clear();
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The whole data object is mapped to NetworkStatisticBean; the banner and
                        // details arrays are then parsed separately into mData and shareTypes, one
                        // Gson call per element.
                        statistic = new Gson().fromJson(data.toString(), NetworkStatisticBean.class);
                        //banner
                        JSONArray images = data.getJSONArray("banner");
                        for (int i = 0; i < images.length(); i++) {
                            ServiceItemBean serviceItemBean = new Gson().fromJson(images.get(i).toString(), ServiceItemBean.class);
                            mData.add(serviceItemBean);
                        }
                        //分享类型
                        JSONArray details = data.getJSONArray("details");
                        // Refilled in place because the grid adapter holds this same list.
                        shareTypes.clear();
                        for (int i = 0; i < details.length(); i++) {
                            ScoresActivityBean serviceItemBean = new Gson().fromJson(details.get(i).toString(), ScoresActivityBean.class);
                            shareTypes.add(serviceItemBean);
                        }
                        // Called only after all three parts are parsed; a JSONException, such as a
                        // missing banner or details array, skips it and leaves the screen as it
                        // was.
                        refreshHomeViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }
        });
    }

    /**
     * 加载 type=2 的列表
     */
    public void loadMerchantList() {
        // Requests the zero-based page held in page; for page 2 the URL ends with type=2&page=2.
        final String merchant_url = AppConfig.userNetworkListUrl + session + "&type=2&page=" + page;
        HttpUtils.getSigned2(getApplicationContext(), merchant_url, new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String message = jsonObject.getString("em");
                    if (code == 200) {
                        // Reset only on code 200, then counts this page's items for onLoadMore to
                        // compare with 15.
                        getSize = 0;
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            FreeAllowancesBean bean = new Gson().fromJson(array.get(i).toString(), FreeAllowancesBean.class);
                            beans1.add(bean);
                            getSize += 1;
                        }
                    }
                    // The adapter is attached even when the code is not 200, so the list appears,
                    // and both pull indicators are stopped for every parsed response.
                    if (adapter1 == null) {
                        adapter1 = new FreeAllowanceAdapter(beans1, getApplicationContext());
                        lv_un_merchant.setAdapter(adapter1);
                    } else {
                        adapter1.setBeans(beans1);
                    }
                    lv_un_merchant.stopLoadMore();
                    lv_un_merchant.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A failed request undoes the step made by onLoadMore, e.g. 3 back to 2, so the
                // next attempt asks for the same page; page 0 stays 0.
                if (page > 0) page--;
                lv_un_merchant.stopLoadMore();
                lv_un_merchant.stopRefresh();
            }
        });
    }

    /**
     * 分享到QQ
     */
    public void getSecureFlag() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //设置分享内容标题
        params.putString("title", shareContent.getTitle());
        //设置新闻摘要
        params.putString("summary", shareContent.getContent());
        //设置分享图标点击跳转链接
        String url = shareContent.getUrl();
        params.putString("targetUrl", url);
        //分享图片链接
        params.putString("imageUrl", shareContent.getImgPath());
        //设置应用名称
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        //执行分享接口
        mTencent.shareToQQ(ContactsActivity.this, params, mIUiListener);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //设置分享内容标题
        params.putString("title", shareContent.getTitle());
        //设置新闻摘要
        params.putString("summary", shareContent.getContent());
        //设置分享图标点击跳转链接
        String url = shareContent.getUrl();
        params.putString("targetUrl", url);
        //分享图片链接
        ArrayList<String> imagePath = new ArrayList<>();
        String photos = "https://api.example/" + shareContent.getImgPath();
        imagePath.add(photos);
        params.putStringArrayList("imageUrl", imagePath);
        //设置应用名称
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        //执行分享接口
        mTencent.shareToQzone(ContactsActivity.this, params, mIUiListener);
    }

    /**
     * 加载 type=1 的列表
     */
    public void loadAllowanceList() {
        // Same paging scheme as loadMerchantList, but for type=1, using allowancePage and
        // allowanceSize and filling beans2.
        final String allowance_url = AppConfig.userNetworkListUrl + session + "&type=1&page=" + allowancePage;
        HttpUtils.getSigned2(getApplicationContext(), allowance_url, new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String message = jsonObject.getString("em");
                    if (code == 200) {
                        allowanceSize = 0;
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (isLoad == true) {
                            beans2.clear();
                        }
                        JSONArray array = data.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            FreeAllowancesBean bean = new Gson().fromJson(array.get(i).toString(), FreeAllowancesBean.class);
                            beans2.add(bean);
                            allowanceSize += 1;
                        }
                        isLoad = false;
                    } else {
                        ToastUtils.showToast(getApplicationContext(), message);
                    }
                    if (adapter2 == null) {
                        adapter2 = new FreeAllowancesAdapter2(beans2, getApplicationContext());
                        lv_msglists.setAdapter(adapter2);
                    } else {
                        adapter2.setItems(beans2);
                    }
                    lv_msglists.stopLoadMore();
                    lv_msglists.stopRefresh();
                    // Unlike the type=2 load, this response sets the placeholder and its text; the
                    // tabs check it again whenever they are switched.
                    if (beans2.size() == 0) {
                        ll_zhanwei.setVisibility(View.VISIBLE);
                        tv_em.setText(message);
                    } else {
                        ll_zhanwei.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Undoes the load-more step on failure, as in loadMerchantList, so the same page
                // is asked for next time.
                if (allowancePage > 0) allowancePage--;
                lv_msglists.stopLoadMore();
                lv_msglists.stopRefresh();
            }
        });
    }

    //最终用于加载banner详细出图片的地方
    public class BannerViewHolder implements BannerHolder<ServiceItemBean> {
        private ImageView iv;
        private Context context;

        @Override
        public View createView(Context context) {
            //返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            iv = (ImageView) view.findViewById(R.id.iv);
            this.context = context;
            return view;
        }

        @Override
        public void onBind(Context context, int position, ServiceItemBean data) {
            // The image loads asynchronously; only a completed load adjusts the banner, while
            // start, failure and cancel are ignored.
            ImageLoader.getInstance().displayImage(data.getImage(), iv, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mMZBanner.getLayoutParams(); //取banner当前的布局参数
                    // 获取屏幕宽度并且减去20dp 用以banner铺满全屏
                    int widthQ = view.getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils2.dip2px(view.getContext(), 20.0F);
                    linearParams.height = (widthQ * bitmap.getHeight()) / bitmap.getWidth();// 按图片比例设置banner高度
                    mMZBanner.setLayoutParams(linearParams);  //使设置好的布局参数应用到banner
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Sends shareContent as a web page message with the bundled share_logo as thumbnail; viewType
     * 0 targets a chat session and any other value the timeline.
     */
    private void shareToWeChat(int viewType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();//url
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = viewType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口，发送数据到微信
        wxApi.sendReq(req);
    }

}
