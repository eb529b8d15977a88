/*
 * Builds the "mine" profile page: a list header with avatar, name and banner, and below it a list
 * of menu rows. Both are filled by two signed requests, loadUserInfo and loadHomeData, and every
 * request URL carries the session string held in shared preferences. A tap on a row or banner page
 * goes through handleInfoClick, which checks login, any re-authentication mode and AuthGate before
 * handleSkip opens a native screen, a web page or a toast. Three broadcast receivers, several
 * activity results and onHiddenChanged each re-run the two loads. A WeChat authorization chain
 * runs from onResume through fetchWxAccessToken and checkWxBinding to the bind-account result, and
 * the share helpers send shareContent to WeChat or QQ.
 */
package com.quateza.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.PersonalAdapter;
import com.quateza.adapter.PersonalServiceAdapter;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.baseui.BaseFragment;
import com.quateza.bean.PersonBean;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.bean.ShareContent;
import com.quateza.bean.UserUpgradeQueryBean;
import com.quateza.bean.WxLoginBean;
import com.quateza.bean.WxUserbean;
import com.quateza.dsmobleps.R;
import com.quateza.dsmobleps.wxapi.WXEntryActivity;
import com.quateza.mainutils.AuthGate;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.mzbanner.BannerItemView;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.ui.AuthoritionOtherAppActivity;
import com.quateza.ui.BindAccountActivity;
import com.quateza.ui.CardManagerActivity;
import com.quateza.ui.ContactUsActivity;
import com.quateza.ui.CropImageActivity;
import com.quateza.ui.FacePayOpenActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.MerOpenFailActivity;
import com.quateza.ui.MessageNewsActivity;
import com.quateza.ui.OrderListsNewActivity;
import com.quateza.ui.PersonInfoActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.SettingActivity;
import com.quateza.ui.ShareEwmActivity;
import com.quateza.ui.ShareFriendsActivity;
import com.quateza.ui.ShareMoneyActivity;
import com.quateza.ui.UpdateLevelActivity;
import com.quateza.ui.UpgradeCommonActivity;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.ui.WechatAccountActivity;
import com.quateza.ui.facepay.FaceSettingActivity;
import com.quateza.ui.label.LabelCardActivity;
import com.quateza.ui.label.LabelCardOpenActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CircleImageView;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.BannerHolderCreator;

public class Fragment_Mine extends BaseFragment implements View.OnClickListener {

    private ImageView vipImage;
    private CircleImageView avatarImage;
    private View placeholderView;
    private ListView listView;
    private LinearLayout topBackLayout, profitLayout;
    /**
     * Header text views, looked up in initViews from the inflated list header rather than from the
     * fragment layout, so they stay null until initViews has run.
     */
    private TextView titleText, integralText, integralNumText, nameText, balanceText, todayText, totalText, title1Text, title2Text, title3Text;
    private LinearLayout cardLayout, wenLayout;
    private RelativeLayout topLayout;
    private MZBannerView bannerView;
    /**
     * Banner pages. loadHomeData clears and refills this list in place, and onPageClick indexes it
     * directly with the banner position.
     */
    private List<PersonalViewinfo> bannerList = new ArrayList<>();

    /**
     * Menu rows shown under the list header. The ListView counts the header as position 0, so a
     * row's index here is its list position minus one.
     */
    private List<PersonalViewinfo> headList = new ArrayList<>();
    /**
     * Created on the first loadHomeData response and attached to the ListView. Later responses
     * refill headList in place and only call notifyDataSetChanged on it.
     */
    private PersonalAdapter headAdapter = null;
    private PersonalServiceAdapter bannerAdapter = null;
    /**
     * Session token from global preferences, appended to every server URL. It is read again at
     * several entry points because a login or logout elsewhere can change it while this fragment
     * stays alive.
     */
    private String sessionId = "";
    /**
     * Title and link used by the profit tap: a non-empty pageUrl opens the web screen, otherwise
     * the share-money screen opens with pageTitle.
     */
    private String pageTitle = "", pageUrl = "";
    /**
     * Request codes for the avatar chain: the picker returns under 909, its first path goes to the
     * cropper, and the cropped path returns under 908 and is uploaded.
     */
    private final int REQUEST_PICK_IMAGE = 909;
    private final int REQUEST_CROP_IMAGE = 908;
    /**
     * Face-pay opening result; on RESULT_OK onActivityResult continues to the face-pay settings
     * screen.
     */
    private static final int REQUEST_FACE_PAY = 10001;
    private static final int REQUEST_LABEL_CARD_OPEN = 10002; //标签卡开通

    /**
     * Used for web pages opened from a menu row; onActivityResult deliberately takes no action for
     * this code.
     */
    public final int REQUEST_WEBVIEW = 905;
    /**
     * Read from share_type in the user-info response. After loadShareContent succeeds, 1 shows the
     * share popup and any other value opens ShareFriendsActivity.
     */
    private int shareType = 1;
    /**
     * Current profile. loadUserInfo sets it from the server response, and refreshUserView replaces
     * it with whatever personDbManager returns, which may be null.
     */
    private PersonBean person = null;
    /**
     * u_account from the latest successful user-info response.
     */
    private String account = "";
    /**
     * Codes whose RESULT_OK reloads the page; the bind-account result also pushes WeChat profile
     * data.
     */
    private static final int REQUEST_BIND_ACCOUNT = 150;
    private static final int REQUEST_WECHAT_ACCOUNT = 151;
    private static final int REQUEST_SETTING = 152;
    /**
     * WeChat profile and token data. fetchWxUserInfo and fetchWxAccessToken fill them, and
     * checkWxBinding, updateWxUserInfo and fetchWxUserInfo dereference them, so those calls must
     * come after the responses that set these fields.
     */
    private WxUserbean wxUser = null;
    private WxLoginBean wxLogin = null;
    private IWXAPI wxApi;  //微信开放平台登录授权api
    private Tencent tencent;
    /**
     * WeChat login step marker. onResume handles WXEntryActivity.lastResp only while this is 2 and
     * moves it to 3 first, so one response is not processed again on later resumes.
     */
    private int loginState = 0;
    /**
     * Avatar loads bypass both memory and disc cache, so each display fetches the image again. The
     * placeholder shows while loading and also when loading or decoding fails.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.zhanwei_avater_new)//设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.zhanwei_avater_new)//设置图片加载/解码过程中错误时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true) //设置图片在下载前是否重置，复位
            .build();//构建完成

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();//构建完成

    @Override
    protected int getLayoutId() {
        return R.layout.fra_mine;
    }

    @Override
    protected void initData() {
        // The session is read before the loads because both request URLs end with it.
        sessionId = SpUtils.getGlobalString(activity, "session");
        //获取我的信息
        LoadingDialog2.show(getContext());
        // The two requests are sent independently and either may answer first. The header is
        // redrawn by loadUserInfo's refreshUserView and the rows by loadHomeData.
        loadUserInfo();
        loadHomeData();
    }

    //初始化UI
    @Override

    protected void initViews(View view, Bundle savedInstanceState) {
        // Three custom-action receivers are registered on the host activity. onDestroy unregisters
        // all three, so any receiver added here must also be removed there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Intent.ACTION_NOLOGIN");
        activity.registerReceiver(loginReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("Intent.ACTION_INSERT_MAIN");
        activity.registerReceiver(userInfoReceiver, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("Intent.ACTION_INSERT_EQUIP");
        activity.registerReceiver(equipReceiver, filter3);

        // Kept for QQ sharing; onActivityResult forwards every result to this instance.
        tencent = Tencent.createInstance("", activity);//QQ分享

        //===微信登录api
        wxApi = WXAPIFactory.createWXAPI(activity, "", true);// 通过 WXAPIFactory 工厂，获取IWXAPI的实例
        wxApi.registerApp("");//registerApp:将该app注册到微信
        listView = view.findViewById(R.id.lv_view);
        // The header is inflated without a parent and added to the list before any adapter is set.
        // It takes list position 0, which the item click listener skips and offsets.
        View vHead = LayoutInflater.from(getContext()).inflate(R.layout.header_prsonal, null);
        listView.addHeaderView(vHead);
        topBackLayout = vHead.findViewById(R.id.ll_topback);
        wenLayout = vHead.findViewById(R.id.ll_wen);
        bannerView = vHead.findViewById(R.id.mMZBanner);
        titleText = vHead.findViewById(R.id.top_title);
        integralText = vHead.findViewById(R.id.tv_integral);
        integralNumText = vHead.findViewById(R.id.tv_integralNum);
        profitLayout = vHead.findViewById(R.id.ll_profit);
        balanceText = vHead.findViewById(R.id.tv_banlance);
        todayText = vHead.findViewById(R.id.tv_today);
        totalText = vHead.findViewById(R.id.tv_total);
        title1Text = vHead.findViewById(R.id.tv_title1);
        title2Text = vHead.findViewById(R.id.tv_title2);
        title3Text = vHead.findViewById(R.id.tv_title3);

        //=====以下为初始化内容
        //1.ToolBar标题
        titleText.setText(R.string.title_mine);
        //2.图片圆形边框
        avatarImage = vHead.findViewById(R.id.img_logo);
        avatarImage.setBorderColor(getResources().getColor(R.color.backgroud));
        //3.名称
        nameText = vHead.findViewById(R.id.tv_personame);
        vipImage = vHead.findViewById(R.id.img_vip);

        topBackLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        integralText.setOnClickListener(this);
        profitLayout.setOnClickListener(this);
        wenLayout.setOnClickListener(this);
        topLayout = vHead.findViewById(R.id.rl_top);
        // The optional header colour comes from preferences. Color.parseColor throws
        // IllegalArgumentException on a malformed value, and onHiddenChanged applies the same
        // colour again each time the page is shown.
        if (!TextUtils.isEmpty(SpUtils.getString(getContext(),"statusColor"))) {
            String color = SpUtils.getString(getContext(),"statusColor");
            topLayout.setBackgroundColor(Color.parseColor(color));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when MainUtils.isFastClick reports a repeated tap too soon after
                // the previous one.
                if (MainUtils.isFastClick()) return;
                if (position == 0){  //排除头部
                    return;
                }

                // Example: a tap on list position 3 opens headList entry 2, because the header
                // occupies position 0.
                PersonalViewinfo info = headList.get(position -1);
                handleInfoClick(info);
            }
        });

        //Banner广告图事件
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                if (MainUtils.isFastClick()) return;
                // Banner positions need no offset; position 0 is the first entry in bannerList.
                PersonalViewinfo info = bannerList.get(position);
                handleInfoClick(info);
            }
        });
    }

    /**
     * Routes a tapped row or banner entry. With no stored person or an empty session, the user is
     * sent to LoginActivity under request 99. When logged in, the "againlogin" preference can
     * require re-authentication: "1" opens the fingerprint screen if this account has a stored
     * fingerprint password or a fingerprint flag of "true", and "3" opens LoginPersonActivity.
     * Both re-authentication branches return without performing the tapped action; request 99
     * reloads the page on success. Otherwise AuthGate decides, and handleSkip runs only if
     * AuthGate calls the Runnable.
     */
    private void handleInfoClick(PersonalViewinfo info) {
        sessionId = SpUtils.getGlobalString(activity, "session");
        if (personDbManager.getPerson() != null && !sessionId.equals("")) {
            //登录验证
            String loginType = SpUtils.getString(getContext(), "againlogin");
            String account = personDbManager.getPerson().getU_account();
            if (loginType.equals("1")) {

                // Preference keys are built per account; for account "u1" they are
                // "u1fingerprint_pwd" and "u1fingerprint".
                String fingerPwdKey = account + "fingerprint_pwd";
                String fingerPwd = SpUtils.getString(getContext(), fingerPwdKey);
                String fingerKey = account + "fingerprint";
                String fingerprint = SpUtils.getString(getContext(), fingerKey);
                // If neither fingerprint value is stored, mode "1" falls through to the permission
                // check as if no re-authentication were set.
                if (!fingerPwd.equals("") || fingerprint.equals("true")) {
                    Intent loginIntent = new Intent(getContext(), LoginFingerActivity.class);
                    startActivityForResult(loginIntent, 99);
                    return;
                }

            } else if (loginType.equals("3")) {
                Intent loginIntent = new Intent(getContext(), LoginPersonActivity.class);
                startActivityForResult(loginIntent, 99);
                return;

            }
            // 功能权限检查
            AuthGate.checkAccess(String.valueOf(info.getJump()), this.activity, new Runnable() {
                @Override
                public void run() {
                    handleSkip(info);
                }
            });
        } else {
            //去登录
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 99);
        }

    }

    //设置列表点击跳转
    private void handleSkip(PersonalViewinfo info) {
        //区分页面还是外链
        if (info.getSkip() == 1) {
            // A Java switch on a String throws NullPointerException when the url is null, so kind
            // 1 entries need a non-null key.
            switch (info.getUrl()) {
                case "contactUs":       //联系我们
                    Intent contactIntent = new Intent(getContext(), ContactUsActivity.class);
                    contactIntent.putExtra("title", info.getName());
                    startActivity(contactIntent);
                    break;

                case "realAuth":        //实名认证
                    // Status 1 opens real-name entry under request 100, whose RESULT_OK reloads
                    // the page after a delay. Statuses 2 and 6 open the status screen without
                    // waiting for a result. Any other status does nothing.
                    int auth = personDbManager.getPerson().getTranseform_user_status();
                    if (auth == 1) {
                        Intent registIntent = new Intent(getContext(), RealNameActivity_A.class);
                        registIntent.putExtra("auth", auth);
                        startActivityForResult(registIntent, 100);
                    } else if (auth == 2) {
                        Intent authIntent = new Intent(getContext(), RealStatusActivity.class);
                        authIntent.putExtra("auth", auth);
                        startActivity(authIntent);

                    } else if (auth == 6) {
                        Intent authIntent = new Intent(getContext(), RealStatusActivity.class);
                        authIntent.putExtra("auth", auth);
                        startActivity(authIntent);
                    }
                    break;

                case "myRate":          //我的费率
                    break;

                case "cardManagement":  //银行卡管理
                    Intent cardIntent = new Intent(getContext(), CardManagerActivity.class);
                    cardIntent.putExtra("title", info.getName());
                    startActivity(cardIntent);
                    break;

                case "transactionRecord":
                    Intent orderIntent = new Intent(getContext(), OrderListsNewActivity.class);
                    orderIntent.putExtra("title", info.getName());
                    startActivity(orderIntent);
                    break;
                //标签卡管理
                case "myLabelCard":
                    // The screen to open depends on the channel registration query that
                    // openLabelCard sends.
                    openLabelCard(info.getName());
                    break;
                //刷脸支付管理
                case "facePayManage":
                    // The screen to open depends on the channel registration query that
                    // openFacePay sends.
                    openFacePay(info.getName());
                    break;
                case "servicePlatform":  //服务平台
                    Intent authorIntent = new Intent(getContext(), AuthoritionOtherAppActivity.class);
                    // Passes this fragment's packageName field and the entry's addressUrl to the
                    // authorization screen.
                    authorIntent.putExtra("packageName", packageName);
                    authorIntent.putExtra("addressUrl", info.getAddressUrl());
                    startActivity(authorIntent);
                    break;

                //设置
                case "setUp":
                    Intent setUpIntent = new Intent(getContext(), SettingActivity.class);
                    // Opened for a result so that RESULT_OK from settings reloads both the profile
                    // and the rows.
                    startActivityForResult(setUpIntent, REQUEST_SETTING);

                    break;
            }

        } else if (info.getSkip() == 2) {
            // A kind 2 entry with an empty url opens message list type 1 instead of a web page.
            if (!info.getUrl().equals("")) {
                Intent webIntent = new Intent(getContext(), WebviewServiceActivity.class);
                webIntent.putExtra("title", info.getName());
                webIntent.putExtra("url", info.getUrl());
                startActivityForResult(webIntent, REQUEST_WEBVIEW);
            } else {
                Intent messageIntent = new Intent(getContext(), MessageNewsActivity.class);
                messageIntent.putExtra("type", 1);
                startActivity(messageIntent);

            }

        } else if (info.getSkip() == 3) {
            // Nothing is shown when the entry carries no message text.
            if (!TextUtils.isEmpty(info.getMessage())) {
                ToastUtils.showToast(getContext(), info.getMessage());
            }
        } else if (info.getSkip() == 4) {

            Intent wxIntent = new Intent(getContext(), WechatAccountActivity.class);
            wxIntent.putExtra("title", info.getName());
            // Opened for a result so that RESULT_OK from the WeChat screen reloads the page.
            startActivityForResult(wxIntent, REQUEST_WECHAT_ACCOUNT);

        }
    }

    //点击事件
    @Override
    public void onClick(View v) {

        // Each header control is debounced first and then wrapped in an AuthHelper check. The
        // Runnable holds the actual action and runs only if that helper invokes it.
        switch (v.getId()) {
            case R.id.ll_topback:      //进入个人信息

                if (MainUtils.isFastClick()) return;
                AuthHelper.checkLoginAndAuth(this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Fragment_Mine.this.getContext(), PersonInfoActivity.class);
                        // Request 103 reloads profile and rows when the info screen returns
                        // RESULT_OK.
                        startActivityForResult(intent, 103);
                    }
                }, 1);

                break;
            case R.id.img_logo:     //编辑头像
                if (MainUtils.isFastClick()) return;

                AuthHelper.checkLoginAndStatus(this, new Runnable() {
                    @Override
                    public void run() {
                        // Avatar editing is silently refused while the stored status is 1 or 2.
                        int transeform_user_status = personDbManager.getPerson().getTranseform_user_status();
                        if (transeform_user_status == 1 || transeform_user_status == 2) {
                            return;
                        }
                        Intent intent = new Intent(getContext(), PickOrTakeImageActivity.class);
                        // Asks the picker for a single image; onActivityResult uses only the first
                        // returned path.
                        intent.putExtra("extra_nums", 1);
                        intent.putExtra("title", "");
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    }
                });

                break;
            case R.id.ll_profit:
                if (MainUtils.isFastClick()) return;
                AuthHelper.checkLogin(this, new Runnable() {
                    @Override
                    public void run() {
                        // pageUrl decides the destination: a web page when set, otherwise the
                        // share-money screen.
                        if (!pageUrl.equals("")) {
                            Intent webIntent = new Intent(getContext(), WebviewServiceActivity.class);
                            webIntent.putExtra("title", pageTitle);
                            webIntent.putExtra("url", pageUrl);
                            startActivity(webIntent);
                        } else {
                            Intent moneyIntent = new Intent(getContext(), ShareMoneyActivity.class);
                            moneyIntent.putExtra("title", pageTitle);
                            startActivity(moneyIntent);
                        }
                    }
                });
                break;
            case R.id.tv_integral:

                if (MainUtils.isFastClick()) return;
                AuthHelper.checkLoginAndStatus(this, new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens while person is null. Status 1 leads to real-name entry
                        // under request 100, status 2 is a silent stop, and any other status opens
                        // personal info under request 103.
                        if (person != null) {
                            int status = person.getTranseform_user_status();
                            if (status == 1) {
                                Intent i = new Intent(getContext(), RealNameActivity_A.class);
                                i.putExtra("auth", status);
                                Fragment_Mine.this.startActivityForResult(i, 100);
                                return;
                            }
                            if (status == 2) {
                                return;
                            }
                            Intent perIntent = new Intent(getContext(), PersonInfoActivity.class);
                            startActivityForResult(perIntent, 103);
                        }
                    }
                });

                break;
            case R.id.ll_wen:

                if (MainUtils.isFastClick()) return;
                AuthHelper.checkLoginAndStatus(this, new Runnable() {
                    @Override
                    public void run() {
                        // Follows the same status rules as the integral tap: null person does
                        // nothing, 1 goes to real-name entry, 2 stops, and any other status opens
                        // personal info.
                        if (person != null) {
                            int status = person.getTranseform_user_status();
                            if (status == 1) {
                                Intent i = new Intent(getContext(), RealNameActivity_A.class);
                                i.putExtra("auth", status);
                                Fragment_Mine.this.startActivityForResult(i, 100);
                                return;
                            }
                            if (status == 2) {
                                return;
                            }
                            Intent perIntent = new Intent(getContext(), PersonInfoActivity.class);
                            startActivityForResult(perIntent, 103);
                        }
                    }
                });
                break;
        }
    }


    //登录成功广播接收器
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHomeData();
            refreshUserView();
        }
    };

    /**
     * Removes each receiver registered in initViews. Unregistering a receiver that was never
     * registered throws IllegalArgumentException, so this list must match the registrations
     * exactly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(loginReceiver);//解除绑定
        getActivity().unregisterReceiver(userInfoReceiver);//解除绑定
        getActivity().unregisterReceiver(equipReceiver);//解除绑定
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            sessionId = SpUtils.getGlobalString(getContext(), "session");
            if (!sessionId.equals("")) {
                loadUserInfo();
                loadHomeData();

            } else {   //sessionId为空当前没有登录

                if (headList.size() == 0) {
                    loadUserInfo();
                    loadHomeData();
                }
            }
            if (!TextUtils.isEmpty(SpUtils.getString(getContext(),"statusColor"))) {
                String color = SpUtils.getString(getContext(),"statusColor");
                if (topLayout != null) {

                topLayout.setBackgroundColor(Color.parseColor(color));
                }
            }
        }
    }
    @Override
    public void onPause() {//这个方法用于停止Banner的循环滚动,当其处于不可见的状态时.
        super.onPause();
        bannerView.pause();

    }
    @Override
    public void onResume() {
        super.onResume();
        //开始Banner轮播
        if (bannerList.size() > 1) {
            bannerView.start();
        }
        if (loginState == 2) {
            loginState = 3;
            // Only a response of type 1 is cast to SendAuth.Resp. The auth code is read before
            // errCode is checked, but it is used only when errCode is ERR_OK.
            if (WXEntryActivity.lastResp != null && WXEntryActivity.lastResp.getType() == 1) {
                String code = ((SendAuth.Resp) WXEntryActivity.lastResp).code;
                //成功
                if (WXEntryActivity.lastResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    fetchWxAccessToken(code);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the QQ SDK first so it can deliver results for its own share
        // requests; the switch below then handles this fragment's codes.
        tencent.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_CROP_IMAGE:
                // data is null when the cropper or picker is left without a result, and then
                // nothing is uploaded.
                if (data == null) return;
                String path = data.getStringExtra("PATH");
                // Type 1 is sent as the form's type part along with the cropped file.
                uploadAvatar(path, 1);
                break;

            case REQUEST_PICK_IMAGE:
                if (data == null) return;
                ArrayList<String> pickList = data.getStringArrayListExtra("data");
                //数据处理
                Intent intent = new Intent(getActivity(), CropImageActivity.class);
                // Only the first picked path is cropped; an empty list here would throw
                // IndexOutOfBoundsException.
                intent.putExtra("PATH", pickList.get(0));
                startActivityForResult(intent, REQUEST_CROP_IMAGE);
                break;
            //登录完成
            case 99:
                // -1 is Activity.RESULT_OK; the session is read again because the login screen has
                // just stored a new one.
                if (resultCode == -1) {
                    sessionId = SpUtils.getGlobalString(getContext(), "session");
                    loadUserInfo();
                    loadHomeData();

                }
                break;
            //实名认证完成
            case 100:
                if (resultCode == -1) {
                    // The reload after real-name entry is delayed by 1000 ms through handler
                    // message 100 instead of running at once.
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
                break;
            //个人信息
            case 103:
            // Personal info (103) and codes 106 and 906 share one branch: RESULT_OK reloads
            // profile and rows.
            case 106:
            case 906:
                if (resultCode == -1) {
                    loadUserInfo();
                    loadHomeData();
                }
                break;
            case 905:
                break;
            //绑定账号
            case REQUEST_BIND_ACCOUNT:
                if (resultCode == -1) {
                    loadUserInfo();
                    loadHomeData();
                    // 更新微信用户信息
                    if (wxUser != null) {
                        updateWxUserInfo();
                    } else {
                        fetchWxUserInfo(1);
                    }
                }

                break;
            //我的微信
            case REQUEST_WECHAT_ACCOUNT:
                if (resultCode == -1) {
                    loadUserInfo();
                    loadHomeData();
                }
                break;
            case REQUEST_SETTING:
                if (resultCode == -1) {
                    loadUserInfo();
                    loadHomeData();
                }
                break;

            case REQUEST_FACE_PAY:
                if (resultCode == -1) {
                    //跳转到刷脸支付设置界面
                    Intent intentFaceSetting = new Intent(activity, FaceSettingActivity.class);
                    intentFaceSetting.putExtra("title", "");
                    startActivity(intentFaceSetting);
                }
                break;
        }

    }

    /**
     * Built with the looper of the thread that creates the fragment. Message 100, posted after
     * real-name entry, reloads both data sets; returning false leaves the message to the handler's
     * default no-op.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                loadUserInfo();
                loadHomeData();
            }
            return false;
        }
    });
    //刷新我的数据
    BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Unlike equipReceiver, this receiver re-reads the session before loading, so a
            // session changed elsewhere is picked up.
            sessionId = SpUtils.getGlobalString(getContext(), "session");
            loadUserInfo();
            loadHomeData();

        }
    };

    //刷新数据
    BroadcastReceiver equipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads using the sessionId already held, without reading preferences again.
            loadUserInfo();
            loadHomeData();
        }
    };

    //分享内容
    private ShareContent shareContent = null;

    //二维码弹窗
    private void showQrCodePopup(String url) {
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_code, null);
        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(getActivity())
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(contentView)
                .setFocusable(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);

        WebView mWbView = contentView.findViewById(R.id.wb_qr);
        //加载网页
        WebSettings setting = mWbView.getSettings();
        setting.setAllowFileAccess(true);
        setting.setUseWideViewPort(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setLoadWithOverviewMode(true);

        mWbView.setWebViewClient(new WebViewClient());
        mWbView.setWebChromeClient(new WebChromeClient());

        //不支持缩放
        mWbView.getSettings().setSupportZoom(false);
        //设置显示缩放按钮
        mWbView.getSettings().setBuiltInZoomControls(true);
        //启用DOM存储
        mWbView.getSettings().setDomStorageEnabled(true);

        mWbView.loadUrl(url);
    }

    /**
     * 分享到微信好友或朋友圈
     */
    private void shareToWeChat(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), com.ehking.sdk.wepay.R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a distinct transaction string, which
        // WeChat echoes back in its response.
        req.transaction = String.valueOf(System.currentTimeMillis());

        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);

    }


    //QQ监听
    private class QqShareListener implements IUiListener {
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
     * One listener instance serves both QQ share calls; its callbacks take no action.
     */
    private QqShareListener qqListener = new QqShareListener();

    //分享到QQ好友
    public void shareToQq() {
        // QQ friend sharing takes title, summary, target url and a single image url from
        // shareContent, with the app name read from a string resource.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        params.putString("title", shareContent.getTitle());
        params.putString("summary", shareContent.getContent());//摘要
        params.putString("targetUrl", shareContent.getUrl());
        params.putString("imageUrl", shareContent.getImgPath());
        tencent.shareToQQ(getActivity(), params, qqListener);
    }

    //分享到qq空间
    public void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareContent.getTitle());
        params.putString("summary", shareContent.getContent());
        params.putString("targetUrl", shareContent.getUrl());
        // Unlike the friend share, the QQ zone share takes its image under the same key as a list,
        // here holding one entry.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareContent.getImgPath());
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQzone(getActivity(), params, qqListener);
    }

    private String packageName = "";

    //获取分享信息
    private void loadShareContent() {
        // Asks the server whether this user may share. On ec 200 it stores the payload and, when
        // is_share is 1, either shows the popup or opens ShareFriendsActivity according to
        // shareType. On any other code it shows em and routes by the returned status. A progress
        // dialog covers the request from onStart to onFinish.
        String url = AppConfig.userShareUrl + sessionId;
        HttpUtils.getSigned(getContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    int resultCode = rootObj.getInt("ec");
                    String resultMsg = rootObj.getString("em");
                    if (resultCode == 200) {
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        Gson gson = new Gson();
                        shareContent = gson.fromJson(dataObj.toString(), ShareContent.class);
                        if (shareContent.getIs_share() == 1) {

                            if (shareType == 1) {

                                //分享代码
                                showSharePopup();
                            } else {
                                Intent shareIntent = new Intent(getContext(), ShareFriendsActivity.class);
                                startActivity(shareIntent);
                            }
                        } else {
                            ToastUtils.showToast(getContext(), "");
                        }

                    } else {
                        ToastUtils.showToast(getContext(), resultMsg);
                        // A non-200 reply must still carry data with transeform_user_status; if it
                        // does not, the JSONException is caught after the toast and nothing else
                        // happens.
                        int status = rootObj.getJSONObject("data").getInt("transeform_user_status");
                        // The extra passed to both screens is the locally stored auth status, not
                        // the status the server just returned.
                        int auth = personDbManager.getPerson().getU_auth_status();
                        // Status 1 opens real-name entry and 2 the status screen, both under
                        // request 100. Status 4 shows the deposit dialog, while 3, 5, 7 and any
                        // other status take no further action.
                        if (status == 1) {
                            Intent registIntent = new Intent(getContext(), RealNameActivity_A.class);
                            registIntent.putExtra("auth", auth);
                            startActivityForResult(registIntent, 100);
                        } else if (status == 2) {
                            Intent authIntent = new Intent(getContext(), RealStatusActivity.class);
                            authIntent.putExtra("auth", auth);
                            startActivityForResult(authIntent, 100);
                        } else if (status == 3) {

                        } else if (status == 5) {

                        } else if (status == 7) {

                        } else if (status == 4) {
                            AuthHelper.showDepositDialog(Fragment_Mine.this);
                        }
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
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("", getActivity());
            }
        });
    }

    //显示分享视图
    private void showSharePopup() {
        // Shows the share sheet at the bottom with five targets. Each share target starts its
        // share and then dismisses the sheet, while the QR option dismisses first and then opens
        // ShareEwmActivity. popWindow is final so the click listeners can capture it.
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_shareapp, null);
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(getActivity())
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(contentView)
                .setFocusable(true)
                .setBgDarkAlpha(0.6f)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        LinearLayout layoutWx = contentView.findViewById(R.id.ll_wxfriends);   //微信好友
        LinearLayout layoutWxZone = contentView.findViewById(R.id.ll_wxfriendsZone);    //朋友圈
        LinearLayout layoutQq = contentView.findViewById(R.id.ll_qqfriends);   //qq好友
        LinearLayout layoutQqZone = contentView.findViewById(R.id.ll_qqfriendsZone);    //qq空间
        LinearLayout layoutQrCode = contentView.findViewById(R.id.ll_qrCode);      //二维码


        layoutWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(0);
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });
        layoutWxZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(1);
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });
        layoutQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQq();
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });
        layoutQqZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQzone();
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });
        layoutQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                //跳转二维码分享界面
                Intent intent = new Intent(getContext(), ShareEwmActivity.class);
                startActivity(intent);
            }
        });

    }

    //加载个人数据
    public void loadUserInfo() {
        // Fetches the profile. On ec 200 it records u_account, parses and saves the PersonBean,
        // writes the voice switch and service number preferences, shows the avatar and redraws the
        // header. Non-200 replies and failures change nothing, and this request never closes the
        // loading dialog.
        String url = AppConfig.personalInfoUrl + sessionId;
        HttpUtils.getSigned(getContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    int resultCode = rootObj.getInt("ec");
                    if (resultCode == 200) {
                        //解析成功
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        account = dataObj.getString("u_account");
                        Gson gson = new Gson();
                        person = gson.fromJson(dataObj.toString(), PersonBean.class);
                        // The bean is saved before refreshUserView, because refreshUserView reads
                        // the profile back from personDbManager rather than using this parsed
                        // object.
                        personDbManager.savePerson(person);

                        SpUtils.put(activity, "voiceSwitch", person.getU_voice_switch());
                        SpUtils.put(activity, "service_call", person.getService_call());
                        //设置用户头像
                        ImageLoader.getInstance().displayImage("https://img.example/" + person.getU_avatar(), avatarImage, avatarOptions);

                        //设置昵称账号
                        refreshUserView();
                        // getInt throws JSONException when share_type is absent. That skips only
                        // the final preference write, since everything before it has already been
                        // applied.
                        shareType = dataObj.getInt("share_type");
                        // This second write replaces the service_call value stored from the bean a
                        // few lines earlier with the raw JSON field.
                        SpUtils.put(activity, "service_call", dataObj.optString("service_call"));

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
     * Redraws the header from the locally stored profile. A null profile resets avatar, name and
     * points to placeholders. Otherwise the real name and avatar show when they are non-empty.
     * Integer.parseInt throws NumberFormatException if is_pay_money is not numeric, and nothing
     * here catches it.
     */
    private void refreshUserView() {
        sessionId = SpUtils.getGlobalString(getContext(), "session");   //获取全局缓存
        //判断本地是否有数据
        person = personDbManager.getPerson();
        if (person == null) {
            avatarImage.setImageResource(R.drawable.zhanwei_avater_new);
            nameText.setText("");
            integralNumText.setText("");
            vipImage.setVisibility(View.GONE);

        } else {
            if (person.getU_real_name() != null && !person.getU_real_name().equals("")) {
                nameText.setText(person.getU_real_name());
            } else {
                nameText.setText("");
            }
            if (person.getU_avatar() != null && !person.getU_avatar().equals("")) {
                ImageLoader.getInstance().displayImage("https://img.example/" + person.getU_avatar(), avatarImage, avatarOptions);
            } else {
                avatarImage.setImageResource(R.drawable.zhanwei_avater_new);
            }
            if (TextUtils.isEmpty(person.getIs_pay_money())){
                vipImage.setVisibility(View.GONE);
            } else {
                int is_pay_money = Integer.parseInt(person.getIs_pay_money());
                if (is_pay_money == 3 || is_pay_money == 5){
                    vipImage.setVisibility(View.GONE);
                    vipImage.setImageResource(R.drawable.vip_kaitong3x);
                } else {
                    vipImage.setVisibility(View.GONE);
                }
            }
        }
    }

    //加载数据
    public void loadHomeData() {

        // Fetches the menu rows ("head") and banner pages ("banner"). Each JSON element is parsed
        // separately into PersonalViewinfo. On a non-200 code the adapter is still attached or
        // notified over the existing headList, so the list keeps showing what it had, or nothing.
        String url = AppConfig.userPersonIconUrl + sessionId;
        HttpUtils.getSigned(getContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    int resultCode = rootObj.getInt("ec");
                    if (resultCode == 200) {
                        //解析成功
                        JSONObject rootData = rootObj.getJSONObject("data");

                        //头部数据
                        JSONArray headArray = rootData.getJSONArray("head");
                        // headList is cleared only after the head array has been read. If banner
                        // is then missing, headList is already refilled but the adapter is not
                        // notified and bannerList keeps its old pages.
                        headList.clear();
                        for (int i = 0; i < headArray.length(); i++) {
                            Gson gson = new Gson();
                            PersonalViewinfo info = gson.fromJson(headArray.get(i).toString(), PersonalViewinfo.class);
                            headList.add(info);
                        }

                        //广告数据
                        JSONArray dataArray = rootData.getJSONArray("banner");
                        bannerList.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            Gson gson = new Gson();
                            PersonalViewinfo info = gson.fromJson(dataArray.get(i).toString(), PersonalViewinfo.class);
                            bannerList.add(info);
                        }

                        //刷新头部控件
                        if (headAdapter == null) {
                            headAdapter = new PersonalAdapter(headList, getContext());
                            listView.setAdapter(headAdapter);

                        } else {
                            headAdapter.notifyDataSetChanged();
                        }

                        //刷新广告列表
                        if (bannerList.size() < 2) {
                            bannerView.setIndicatorVisible(false);
                        } else {
                            bannerView.setIndicatorVisible(true);
                        }
                        // Pages are built through bannerHolderCreator, which makes a new
                        // BannerItemView for each page.
                        bannerView.setPages(bannerList, bannerHolderCreator);

                        if (bannerList.size() > 1) {
                            bannerView.start();
                        }


                    } else {

                        if (headAdapter == null) {
                            headAdapter = new PersonalAdapter(headList, getContext());
                            listView.setAdapter(headAdapter);
                        } else {
                            headAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LoadingDialog2.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }
        });
    }

    //检查是否绑定其他账号
    public void checkWxBinding() {
        // Asks the server which account this WeChat unionid and openid are bound to. ec 200 with
        // the same account as the local one opens binding directly, and a different account asks
        // for confirmation first. ec 400 opens binding, ec 301 shows em, and any other code does
        // nothing. The progress dialog shown by fetchWxAccessToken is closed here.
        String url = AppConfig.wchatGetAccountUrl + "&unionid=" + wxLogin.getUnionid() + "&openid=" + wxLogin.getOpenid();
        HttpUtils.getSigned(getContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                MainUtils.dismissProgressDialog();
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    String resultMsg = rootObj.getString("em");
                    int resultCode = rootObj.getInt("ec");
                    if (resultCode == 200) {   //200返回正常
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        String accountPhone = dataObj.getString("account");

                        // The comparison reads the locally stored person, which must be present
                        // when the WeChat flow runs.
                        if (accountPhone.equals(personDbManager.getPerson().getU_account())) { //绑定的账户相同直接操作
                            Intent intent = new Intent(getContext(), BindAccountActivity.class);
                            intent.putExtra("title", "");
                            intent.putExtra("unionid", wxLogin.getUnionid());
                            intent.putExtra("openid", wxLogin.getOpenid());
                            startActivityForResult(intent, REQUEST_BIND_ACCOUNT);
                        } else {  //与本地账户不同提示
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("");
                            builder.setMessage("微信已绑定账号，与当前登录账号不同，是否继续绑定");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    Intent intent = new Intent(getContext(), BindAccountActivity.class);
                                    intent.putExtra("title", "");
                                    intent.putExtra("unionid", wxLogin.getUnionid());
                                    intent.putExtra("openid", wxLogin.getOpenid());
                                    startActivityForResult(intent, REQUEST_BIND_ACCOUNT);
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                        }

                    } else if (resultCode == 400) {   //返回400提示去绑定账号
                        Intent intent = new Intent(getContext(), BindAccountActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("unionid", wxLogin.getUnionid());
                        intent.putExtra("openid", wxLogin.getOpenid());
                        startActivityForResult(intent, REQUEST_BIND_ACCOUNT);

                    } else if (resultCode == 301) {
                        ToastUtils.showToast(getContext(), resultMsg);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                MainUtils.dismissProgressDialog();
            }
        });

    }

    //更新微信用户信息
    public void updateWxUserInfo() {
        // Pushes the WeChat nickname and avatar url to the server as query parameters joined
        // directly into the URL. The reply is only logged.
        String url = AppConfig.userWchatSetNickUrl + sessionId + "&nick=" + wxUser.getNickname() + "&img=" + wxUser.getHeadimgurl();
        HttpUtils.getSigned(getContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    String resultMsg = rootObj.getString("em");
                    int resultCode = rootObj.getInt("ec");
                    if (resultCode == 200) {
                        Log.e("WXCSETUSET=======", "");
                    } else {
                        Log.e("WXCSETUSET=======", "");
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

    //上传头像
    private void uploadAvatar(String path, int type) {
        // Uploads the cropped avatar as a multipart form with the image file and the type value.
        // The URL is signed here instead of through HttpUtils.getSigned.
        RequestParams params = new RequestParams();
        params.addFormDataPart("image", new File(path));
        params.addFormDataPart("type", type);
        String new_url = AppConfig.imgUploadNewUrl + sessionId;
        long new_time = System.currentTimeMillis();
        String new_url1 = new_url + "&time_stamp=" + new_time;
        // The signature covers the URL including the timestamp, so each upload has its own
        // signature. Example: base URL U becomes U&time_stamp=T, and then U&time_stamp=T&sign_str=
        // followed by generateSign of that string.
        String new_sign = new_url1 + "&sign_str=" + Md5Utils.generateSign(new_url1);

        HttpUtils.post(new_sign, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    int resultCode = rootObj.getInt("ec");
                    String resultMsg = rootObj.getString("em");
                    // em is shown for every parsed reply, success or not.
                    ToastUtils.showToast(getContext(), resultMsg);
                    if (resultCode == 200) {
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        String avatarPath = dataObj.getString("url");
                        // The avatar is shown and stored only when the returned path is non-empty;
                        // the updated person is written back through personDbManager.
                        if (!avatarPath.equals("")) {
                            ImageLoader.getInstance().displayImage("https://img.example/" + avatarPath, avatarImage, avatarOptions);
                            person.setU_avatar(avatarPath);
                            personDbManager.updatePerson(person);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getContext(), "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("", getActivity());
            }

            @Override
            public void onProgress(int progress, long networkSpeed,boolean downloadProgress) {

            }
        });
    }

    //查询刷脸支付通道开通注册信息
    private void openFacePay(final String title) {
        // Queries the face-pay channel registration, using the same code in the request and in the
        // extras for the opening screen. registerStatus "1" opens the opening screen under
        // REQUEST_FACE_PAY, "2" opens face-pay settings, and any other value opens the failure
        // screen with the server msg. The loading dialog is shown in onStart and closed on each
        // handled reply and on failure; onFinish does not close it.
        String url = AppConfig.pospCheckChannelRegisterUrl + sessionId + "&channelCode=" + "30001";
        HttpUtils.getSigned(activity, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    int resultCode = rootObj.getInt("ec");
                    String resultMsg = rootObj.getString("em");
                    if (resultCode == 200) {

                        JSONObject dataObj = rootObj.getJSONObject("data");
                        LoadingDialog2.dismiss();
                        String msg = dataObj.getString("msg");
                        String registerStatus = dataObj.getString("registerStatus");
                        if (registerStatus.equals("1")) {
                            //未开通刷脸支付通道，请先开通刷脸商户
                            Intent intentFacePayOpen = new Intent(activity, FacePayOpenActivity.class);
                            intentFacePayOpen.putExtra("title", "");
                            intentFacePayOpen.putExtra("from","mine");
                            intentFacePayOpen.putExtra("channelCode", "30001");
                            intentFacePayOpen.putExtra("registerStatus", registerStatus);
                            intentFacePayOpen.putExtra("msg", msg);
                            startActivityForResult(intentFacePayOpen, REQUEST_FACE_PAY);

                        } else if (registerStatus.equals("2")) {
                            //开通刷脸支付通道,显示刷脸支付设置状态
                            Intent intentFaceSetting = new Intent(activity, FaceSettingActivity.class);
                            intentFaceSetting.putExtra("title", title);
                            startActivity(intentFaceSetting);

                        } else {
                            //开通或更新失败的界面跳转
                            Intent intentMerFail = new Intent(activity, MerOpenFailActivity.class);
                            intentMerFail.putExtra("title", "");
                            intentMerFail.putExtra("msg", msg);
                            activity.startActivity(intentMerFail);

                        }

                    } else {
                        LoadingDialog2.dismiss();
                        ToastUtils.showToast(activity, resultMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LoadingDialog2.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog2.show(activity);
            }
        });
    }

    //查询标签卡通道开通注册信息
    private void openLabelCard(final String title) {
        // Same registration query as openFacePay for the label-card channel. card is read before
        // branching, so every 200 reply must contain it. Status "1" also needs the two id date
        // fields and opens the opening screen; "2" opens label-card management, and any other
        // value opens the failure screen.
        String url = AppConfig.pospCheckChannelRegisterUrl + sessionId + "&channelCode=" + "40001";
        HttpUtils.getSigned(activity, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    int resultCode = rootObj.getInt("ec");
                    String resultMsg = rootObj.getString("em");

                    if (resultCode == 200) {

                        JSONObject dataObj = rootObj.getJSONObject("data");
                        LoadingDialog2.dismiss();
                        String msg = dataObj.getString("msg");
                        String registerStatus = dataObj.getString("registerStatus");
                        String card = dataObj.getString("card");
                        if (registerStatus.equals("1")) {
                            //未开通标签卡通道，请先开通标签卡
                            String idNoStartDate = dataObj.getString("idNoStartDate");
                            String idNoEndDate = dataObj.getString("idNoEndDate");
                            Intent intentCardOpen = new Intent(getContext(), LabelCardOpenActivity.class);
                            intentCardOpen.putExtra("title", title);
                            intentCardOpen.putExtra("card", card);
                            intentCardOpen.putExtra("idNoStartDate", idNoStartDate);
                            intentCardOpen.putExtra("idNoEndDate", idNoEndDate);
                            startActivityForResult(intentCardOpen, REQUEST_LABEL_CARD_OPEN);

                        } else if (registerStatus.equals("2")) {
                            //开通标签卡通道,跳转设置绑定标签卡界面
                            Intent labelCard = new Intent(getContext(), LabelCardActivity.class);
                            labelCard.putExtra("title", title);
                            startActivity(labelCard);

                        } else {
                            //开通或更新失败的界面跳转
                            Intent intentMerFail = new Intent(activity, MerOpenFailActivity.class);
                            intentMerFail.putExtra("title", "");
                            intentMerFail.putExtra("msg", msg);
                            activity.startActivity(intentMerFail);

                        }

                    } else {
                        LoadingDialog2.dismiss();
                        ToastUtils.showToast(activity, resultMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LoadingDialog2.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog2.show(activity);
            }
        });
    }

    private void openUpgradePage(final PersonalViewinfo info) {
        // Asks the server which upgrade screen applies. Type 1 opens UpdateLevelActivity with just
        // the entry's name, while types 2 and 3 open UpgradeCommonActivity with the parsed query
        // bean as an extra. Any other type does nothing, and a non-200 reply shows em.
        String url = AppConfig.userUpgradeQueryUrl + sessionId;
        HttpUtils.getSigned(getContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    int resultCode = rootObj.getInt("ec");
                    String resultMsg = rootObj.getString("em");

                    if (resultCode == 200) {
                        JSONObject dataObj = rootObj.getJSONObject("data");
                        Gson gson = new Gson();
                        UserUpgradeQueryBean upgradeQueryBean = gson.fromJson(dataObj.toString(), UserUpgradeQueryBean.class);
                        int type = dataObj.getInt("type");

                        switch (type) {
                            case 1:
                                Intent noUpdateIntent = new Intent(getContext(), UpdateLevelActivity.class);
                                noUpdateIntent.putExtra("title", info.getName());
                                startActivity(noUpdateIntent);
                                break;
                            case 2:
                                Intent vipIntent = new Intent(getContext(), UpgradeCommonActivity.class);
                                vipIntent.putExtra("title", info.getName());
                                vipIntent.putExtra("queryBean", upgradeQueryBean);
                                startActivity(vipIntent);
                                break;
                            case 3:
                                Intent commonIntent = new Intent(getContext(), UpgradeCommonActivity.class);
                                commonIntent.putExtra("title", info.getName());
                                commonIntent.putExtra("queryBean", upgradeQueryBean);
                                startActivity(commonIntent);
                                break;
                        }

                    } else {
                        ToastUtils.showToast(activity, resultMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LoadingDialog2.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog2.show(getContext());
            }
        });
    }

    //获取微信用户信息
    public void fetchWxUserInfo(final int falg) {
        // Calls the WeChat user-info API directly with the stored access token and openid and
        // parses the body into wxUser. When falg is 1 the profile is then pushed to the server.
        // Failures are not handled here.
        String url = AppConfig.weixinApiUrl + "sns/userinfo?access_token=" + wxLogin.getAccess_token() + "&openid=" + wxLogin.getOpenid();

        HttpUtils.get(url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                Gson gson = new Gson();
                wxUser = gson.fromJson(resultJson, WxUserbean.class);
                if (falg == 1) {
                    updateWxUserInfo();
                }

            }
        });
    }

    //获取微信accessToken
    public void fetchWxAccessToken(String code) {
        // Exchanges the auth code for an access token. The progress dialog opened here is closed
        // by checkWxBinding's callbacks, by a parse error, or by this request's failure.
        MainUtils.showProgressDialog("", getActivity());
        String url = AppConfig.weixinApiUrl + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        HttpUtils.get(url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String resultJson) {
                try {
                    JSONObject rootObj = new JSONObject(resultJson);
                    Gson gson = new Gson();
                    // The parsed token and ids are stored in wxLogin before checkWxBinding runs,
                    // because checkWxBinding builds its URL from them.
                    wxLogin = gson.fromJson(rootObj.toString(), WxLoginBean.class);
                    //检查绑定
                    checkWxBinding();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MainUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                MainUtils.dismissProgressDialog();
            }
        });
    }

    //--------------------------------------广告Banner框架设置---------------------------------

    //首页广告图
    BannerHolderCreator<BannerItemView> bannerHolderCreator = new BannerHolderCreator<BannerItemView>() {
        // Gives each banner page a new BannerItemView; loadHomeData passes this creator to
        // setPages.
        @Override
        public BannerItemView createViewHolder() {
            return new BannerItemView();
        }
    };


}
