/*
 * Drives a payment home screen. It loads the home configuration from the server and uses it to
 * build three payment tabs, a banner and a grid of service shortcuts. It then turns an entered
 * amount into a payment through a chain of server checks. Typing in the amount box feeds
 * updateRateDisplay, which derives the fee and the net amount from the selected tab's rate tiers.
 * The collect button runs login checks and amount limits, then calls checkChannelRegister, which
 * branches by channelCode; device channels continue through checkChannelBinding, createOrder and
 * submitPayment. session2, abilityItems and the per-tab rate and channel fields are shared by all
 * these steps, and results return through activity results, EventBus strings, permission
 * callbacks, a broadcast receiver and a Handler.
 */
package com.quateza.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.google.gson.Gson;
import com.quateza.adapter.ServiceItemAdapter2;
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseFragment;
import com.quateza.bean.CreateOrderBean;
import com.quateza.bean.CreatePayOrderBean;
import com.quateza.bean.IndexPopupBean;
import com.quateza.bean.JudgeAppBean;
import com.quateza.bean.QueryPosBean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.db.PersonDBManager;
import com.quateza.downapp.DownloadLauncher;
import com.quateza.downapp.DownloadPosActivity;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.RefreshListener;
import com.quateza.mainutils.AuthGate;
import com.quateza.mainutils.HttpApi;
import com.quateza.mainutils.HttpCallback;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.ui.AutRegistryActivity;
import com.quateza.ui.AuthoritionOtherAppActivity;
import com.quateza.ui.FacePayOpenActivity;
import com.quateza.ui.KefuActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.MerBindDeviceActivity;
import com.quateza.ui.MerOpenFailActivity;
import com.quateza.ui.MerchantRegisterActivity;
import com.quateza.ui.MessageListsActivityNew;
import com.quateza.ui.OrderListsNewActivity;
import com.quateza.ui.PayResultActivity;
import com.quateza.ui.ShareAppActivity;
import com.quateza.ui.ShareFriendsActivity;
import com.quateza.ui.WebviewService1Activity;
import com.quateza.ui.ewmpay.EwmPayActivity;
import com.quateza.ui.ewmpay.EwmPayOpenActivity;
import com.quateza.ui.ewmpay.EwmQrCodeActivity;
import com.quateza.ui.facepay.FacePayNewActivity;
import com.quateza.ui.label.LabelCardActivity;
import com.quateza.ui.label.LabelCardOpenActivity;
import com.quateza.ui.label.LabelPayActivity;
import com.quateza.ui.qpboc.QpbocActivity;
import com.quateza.ui.qpboc.QpbocMerOpenActivity;
import com.quateza.ui.signature.SignatureActivity;
import com.quateza.ui.web.WebViewJudgeActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.DeviceInfoUtils;
import com.quateza.utils.LocationUtils;
import com.quateza.utils.NetworkUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;
import com.quateza.views.MyGridview;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.BannerHolder;
import app.emv.net.BannerHolderCreator;
import app.emv.net.DeviceManager;

/**
 * Overrides getLayoutId and initViews from BaseFragment, whose activity field is used throughout.
 * Acts as the click listener for the three tabs and the top bar, and receives permission outcomes
 * through PermissionCallbacks.
 */
public class Fragment_Home_New extends BaseFragment implements View.OnClickListener, PermissionCallbacks {

    /**
     * Copied from the tapped tab's item on each tab click. A status of "2" makes the click show
     * selectedMessage and leaves the current tab and all rate fields unchanged.
     */
    private String selectedStatus;
    private String selectedImageHide;
    private String selectedMessage;
    /**
     * Request code for the fine-location permission; onPermissionsGranted and onPermissionsDenied
     * act only on this code.
     */
    private static final int REQUEST_CODE_LOCATION = 201;
    /**
     * onActivityResult opens QpbocActivity for this code without checking the result code, so a
     * cancelled opening page still leads to collection.
     */
    private static final int REQUEST_CODE_QPBOC = 50001;
    private static final int REQUEST_CODE_SETTINGS = 112;
    /**
     * On RESULT_OK the face payment page opens with the current channelCode and the amount in the
     * box at that moment.
     */
    private static final int REQUEST_CODE_FACE_OPEN = 10001;
    /**
     * On RESULT_OK onEwmOpened starts the location permission step.
     */
    private static final int REQUEST_CODE_EWM_OPEN = 10002;
    /**
     * Used when the system location settings screen is opened. On return, requestScanPay runs
     * whatever the result, so the request may go out with an empty city.
     */
    private final int locationSettingsRequestCode = 200;
    /**
     * Created on the first successful home load and reused afterwards through setItems, so the
     * grid keeps a single adapter.
     */
    private ServiceItemAdapter2 serviceAdapter = null;
    private IndexPopupBean popupBean;
    /**
     * Checked before a popup is built, so only one popup is on screen at a time.
     */
    private AlertDialog popupDialog;
    /**
     * Set on the first successful home load, so checkAppUpdate runs once per fragment instance
     * even though loadHomeData runs many times.
     */
    private boolean appConfigLoaded = false;
    /**
     * Set to 1 by sessionReceiver. The next time the fragment is shown it reloads and clears the
     * flag back to 0.
     */
    private int reloadFlag = 0;
    /**
     * Pixel size read in getLayoutId. Their quotient picks the layout and, later, which grid view
     * and listener branch initViews and loadHomeData use. The fields are static, so every instance
     * shares them.
     */
    public static int screenWidth, screenHeight;
    /**
     * Measured height of the service grid in the tall layout and 0 in the other; half of this
     * value is passed to ServiceItemAdapter2.
     */
    private int gridHeight = 0;
    private RelativeLayout nfcLayout, ewmLayout, faceLayout;
    private TextView rateText, feeText, arrivalText;
    private TextView nfcLabel, ewmLabel, faceLabel;
    private View nfcLine, ewmLine, faceLine;
    private TextView badgeTarget;
    private TextView phoneText, titleText, welcomeText, payButton;
    private ImageView topRightIcon, nfcIcon, ewmIcon, faceIcon;
    private EditText moneyInput;
    private RelativeLayout rateLayout;
    private LinearLayout payBackground, buttonContainer;
    private LinearLayout topLayout;
    private View topStatusView;
    private GridView serviceGrid;
    private MyGridview serviceGridView;
    private MZBannerView bannerView;
    public static RefreshListener refreshListener;
    /**
     * Index into abilityItems of the current tab (0, 1 or 2). updateRateDisplay re-picks rate
     * tiers only for 0 and 1.
     */
    private int selectedTab = 0;
    /**
     * Formats with at least one integer digit and exactly two decimals, e.g. 5 becomes 5.00 and
     * 0.5 becomes 0.50. Also used inside the fee rounding step.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("##0.00");
    /**
     * Flat amount added after the percentage part of the fee, parsed from a tier's fixed value.
     */
    private double fixedFee;
    private String amountText;
    private String messageCount;
    /**
     * Rate line built from the shoukuan_biaozhunfeilv template; e.g. rate 0.6 with fixed 1 fills
     * it with 0.6%+1, and fixed 0 gives just 0.6%.
     */
    String rateDisplay;
    String feeDisplay;
    /**
     * Percentage of the current tier as text. The fee is the amount times this value, divided by
     * 100.
     */
    private String rateValue;
    /**
     * Index of the last entry in the tab's rate tier list (size minus one). A single-tier list
     * gives 0, so the first and last tier are the same entry.
     */
    private int lastRateIndex;
    /**
     * min_money of the last tier; an amount strictly above it selects the last tier in
     * updateRateDisplay.
     */
    private double rateMinMoney;
    private double rateMaxMoney;
    /**
     * Per-tab amount limits as strings from the server. An empty value turns off the matching
     * check in the collect button handler.
     */
    private String minMoney;
    private String maxMoney;
    /**
     * Channel of the selected tab. It is also saved in preferences and decides the branch taken in
     * checkChannelRegister and submitPayment.
     */
    private String channelCode;
    /**
     * When "1", requestScanPay opens EwmQrCodeActivity instead of EwmPayActivity; scanShow and
     * photoShow are forwarded to either page.
     */
    private String scanPayDefault;
    private String scanShow;
    private String photoShow;
    /**
     * Filled by the background thread started in initLocationHandler; until that thread finishes
     * the field is null.
     */
    private String ipAddress;
    /**
     * Created once in connectUnionPay and released in onDestroy; submitPayment calls it directly
     * for the device payment.
     */
    private DeviceManager unionPayService;
    /**
     * Filled from the binding response; reset to empty strings on each response before any values
     * are read.
     */
    private String merId;
    private String phoneNo;
    private String expandCode;
    /**
     * Set by createOrder just before it calls submitPayment, which reads the order fields from it.
     */
    private CreateOrderBean orderBean;
    /**
     * Set by createPayOrder; startWalletPay reads the merchant code, wallet id and token from it.
     */
    private CreatePayOrderBean payOrderBean;
    private String userId;
    private PersonDBManager personDb;
    private WalletPay walletPay;
    /**
     * Created in initLocationHandler; it receives the geocoding outcome posted from the worker
     * thread in resolveLocation.
     */
    private Handler handler;
    /**
     * Tab items parsed from border_ability. Tab clicks read indexes 0, 1 and 2 directly, so fewer
     * than three entries make a click throw IndexOutOfBoundsException.
     */
    private List<ServiceItemBean> abilityItems = new ArrayList<>();
    /**
     * Banner pages in server order; banner click positions index this list.
     */
    private List<ServiceItemBean> bannerItems = new ArrayList<>();
    /**
     * Service grid items. Grid click positions index this list, so it must stay the list the
     * adapter shows.
     */
    private List<ServiceItemBean> footItems = new ArrayList<>();
    /**
     * Session token appended to every request URL. When empty, the collect button sends the user
     * to login and onResume skips the popup fetch.
     */
    private String session2 = "";
    private String managePackageName = "com.quateza.beildmanage";
    /**
     * Update notes appended by checkAppUpdate and handed to the download launcher.
     */
    private List<String> updateContents = new ArrayList<>();
    /**
     * Location strings, empty until resolveLocation gets a fix. city goes into the scan request
     * and stays empty if geocoding fails.
     */
    String latitude = "";
    String longitude = "";
    String adminArea = "";
    String city = "";

    /**
     * Results are matched by request code. 100 reloads home data on RESULT_OK. The face and Ewm
     * opening codes continue their payment on RESULT_OK. The location settings code retries the
     * scan request, and the Qpboc code opens card collection. Any other code, such as the login
     * code 99, has no branch here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadHomeData();
        } else if (requestCode == REQUEST_CODE_FACE_OPEN) {
            if (resultCode == Activity.RESULT_OK) {
                // Same launch as the face_open event in refresh. The amount is read from the box
                // when the result arrives, not when the flow started.
                Intent mIntent = new Intent(activity, FacePayNewActivity.class);
                mIntent.putExtra("title", "刷脸支付");
                mIntent.putExtra("channelCode", channelCode);
                mIntent.putExtra("money", moneyInput.getText().toString());
                startActivity(mIntent);
            }
        } else if (requestCode == REQUEST_CODE_EWM_OPEN) {
            if (resultCode == Activity.RESULT_OK) {
                onEwmOpened();
            }
        } else if (requestCode == locationSettingsRequestCode) {
            requestScanPay();
        } else if (requestCode == REQUEST_CODE_QPBOC) {
            Intent intent = new Intent(activity, QpbocActivity.class);
            intent.putExtra("money", moneyInput.getText().toString());
            intent.putExtra("title", "刷卡收款");
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        //获取屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Stored in static fields that initViews and loadHomeData read later to choose the same
        // layout branch.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The action is this literal text, not a platform constant, so a sender must broadcast
        // exactly this string. onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter("Intent.ACTION_INSERT_MAIN");
        activity.registerReceiver(sessionReceiver, filter);
        // The two int fields are divided and the quotient compared with 1.8. initViews and
        // loadHomeData repeat the same test and must agree with it, because the grid id is cast to
        // GridView in one branch and to MyGridview in the other.
        if (screenHeight / screenWidth > 1.8) {
            return R.layout.fra_home_1;
        } else {
            return R.layout.fra_home_2;
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Binds views and listeners and starts the first home load. The location handler and IP lookup
     * start first. The EventBus registration here is paired with unregistration in onDetach. In
     * the tall layout the first load waits for the grid's first global layout, so its measured
     * height is known; in the other layout the load starts at once with gridHeight 0.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        initLocationHandler();
        EventBus.getDefault().register(this);
        topRightIcon = (ImageView) rootView.findViewById(R.id.top_right);
        titleText = (TextView) rootView.findViewById(R.id.top_title);
        topRightIcon.setImageResource(R.drawable.title_tongzhi2x);
        nfcLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nfc);
        ewmLayout = (RelativeLayout) rootView.findViewById(R.id.rl_ewm);
        faceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_face);
        payBackground = (LinearLayout) rootView.findViewById(R.id.ll_pay_bg);
        nfcLine = (View) rootView.findViewById(R.id.line_nfc);
        faceLine = (View) rootView.findViewById(R.id.line_face);
        ewmLine = (View) rootView.findViewById(R.id.line_ewm);
        nfcLabel = (TextView) rootView.findViewById(R.id.tv_nfc);
        ewmLabel = (TextView) rootView.findViewById(R.id.tv_ewm);
        faceLabel = (TextView) rootView.findViewById(R.id.tv_face);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        welcomeText = (TextView) rootView.findViewById(R.id.tv_welcome);
        payButton = (TextView) rootView.findViewById(R.id.btn_shoukuan);
        nfcIcon = (ImageView) rootView.findViewById(R.id.iv_nfc);
        ewmIcon = (ImageView) rootView.findViewById(R.id.iv_ewm);
        faceIcon = (ImageView) rootView.findViewById(R.id.iv_face);
        rateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_rate);
        arrivalText = (TextView) rootView.findViewById(R.id.tv_daozhang);
        rateText = (TextView) rootView.findViewById(R.id.tv_rate);
        feeText = (TextView) rootView.findViewById(R.id.tv_shouxufei);
        moneyInput = (EditText) rootView.findViewById(R.id.et_money);
        topRightIcon.setOnClickListener(this);
        // Shown until a successful loadHomeData replaces it with the name from the server.
        titleText.setText(com.wintone.R.string.app_name);
        titleText.setOnClickListener(this);
        nfcLayout.setOnClickListener(this);
        ewmLayout.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        topStatusView = (View) rootView.findViewById(R.id.view_top);
        badgeTarget = (TextView) rootView.findViewById(R.id.badgeview_target);
        // userId is read once here and later sent with the device consume call in submitPayment.
        personDb = MainUtils.getPersonDBManager(activity);
        if (personDb.queryPerson() != null) {
            userId = personDb.queryPerson().getU_id();
        }
        // Collect flow. It debounces the tap, then requires a stored person and a non-empty
        // session, then applies the re-login mode. Next it checks the amount against the tab's
        // limits, and only then asks the server about channel registration. Without a person or a
        // session it opens LoginActivity instead.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainUtils.isFastClick()) {
                    return;
                }
                session2 = SpUtils.getStringPref(activity, "session");
                if (personDb.queryPerson() != null && !session2.equals("")) {
                    // againlogin "1" sends the user to LoginFingerActivity only if a fingerprint
                    // password or flag is stored for this account; with neither, the flow goes on
                    // to the amount checks. "3" always opens LoginPersonActivity. Both cases
                    // return before any amount check.
                    String againlogin = SpUtils.getPref(activity, "againlogin");
                    String user_name = personDb.queryPerson().getU_account();
                    if (againlogin.equals("1")) {
                        String pwd = SpUtils.getPref(activity, user_name + "fingerprint_pwd");
                        if (!pwd.equals("") || SpUtils.getPref(getContext(), user_name + "fingerprint").equals("true")) {
                            Intent mIntent = new Intent(getContext(), LoginFingerActivity.class);
                            startActivityForResult(mIntent, 99);
                            return;
                        }
                    } else if (againlogin.equals("3")) {
                        Intent mIntent = new Intent(getContext(), LoginPersonActivity.class);
                        startActivityForResult(mIntent, 99);
                        return;
                    }
                    // Empty text is rejected here. A lone dot never reaches this point, because
                    // the text watcher rewrites it to 0.
                    String input = moneyInput.getText().toString();
                    if (input.equals("")) {
                        ToastUtils.showToast(getContext(), "请输入金额");
                        return;
                    }
                    // Limits are compared as doubles; e.g. minMoney 10 with input 5 shows the
                    // too-small toast. The comparisons are strict, so an amount exactly equal to a
                    // limit passes.
                    if (!TextUtils.isEmpty(minMoney) && Double.parseDouble(minMoney) > Double.parseDouble(input)) {
                        ToastUtils.showToast(getContext(), "输入金额应大于" + minMoney);
                        return;
                    }
                    if (!TextUtils.isEmpty(maxMoney) && Double.parseDouble(maxMoney) < Double.parseDouble(input)) {
                        ToastUtils.showToast(getContext(), "输入金额应小于" + maxMoney);
                        return;
                    }
                    checkChannelRegister();
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 99);
                }
            }
        });
        // Normalises the amount as it is typed, then refreshes the fee text. Each setText call
        // re-enters onTextChanged with the corrected text, so the rules run again on their own
        // output until nothing changes.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps at most two decimals: 1.234 becomes 1.23, with the cursor at the end.
                if (charSequence.toString().contains(".")) {
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                        moneyInput.setText(charSequence);
                        moneyInput.setSelection(charSequence.length());
                    }
                }
                // A lone dot becomes 0. with the cursor after the dot.
                if (charSequence.toString().trim().equals(".")) {
                    charSequence = "0" + charSequence;
                    moneyInput.setText(charSequence);
                    moneyInput.setSelection(2);
                }
                // A leading zero may only be followed by a dot: 05 collapses to 0, while 0.5 is
                // kept.
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        moneyInput.setText(charSequence.subSequence(0, 1));
                        moneyInput.setSelection(1);
                    }
                }
                // Without a dot the integer part is capped at five digits, e.g. 123456 becomes
                // 12345. Text that contains a dot skips this cap.
                String recipayNo = charSequence.toString();
                if (!recipayNo.contains(".")) {
                    if (recipayNo.length() > 5) {
                        moneyInput.setText(charSequence.subSequence(0, 5));
                        moneyInput.setSelection(5);
                    }
                }
                if (!charSequence.equals("")) {
                    updateRateDisplay();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //设置服务图标数据
        if (screenHeight / screenWidth > 1.8) {
            // The listener removes itself on its first call, so the load runs once. gridHeight is
            // the grid's measured height at that moment.
            serviceGrid = (GridView) rootView.findViewById(R.id.gv_service);
            ViewTreeObserver vto = serviceGrid.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    serviceGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    gridHeight = serviceGrid.getHeight();
                    LoadingDialog2.show(getContext());
                    loadHomeData();
                }
            });
        } else {
            // No measurement is taken in this layout; gridHeight stays 0 and the adapter receives
            // 0 as well.
            serviceGridView = (MyGridview) rootView.findViewById(R.id.gv_service);
            gridHeight = 0;
            LoadingDialog2.show(getContext());
            loadHomeData();
        }
        bannerView = (MZBannerView) rootView.findViewById(R.id.mMZBanner);
        // Banner height is fixed at 80dp, converted to pixels for the screen density.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        params.height = DensityUtils2.dpToPx(activity, 80f);
        bannerView.setLayoutParams(params);
        // The hint gets its own 16dip size span, separate from the text size used for typed
        // amounts.
        SpannableString ss = new SpannableString("请输入收款金额");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneyInput.setHint(new SpannedString(ss));
        // A saved statusColor overrides the top bar and status view colours. Color.parseColor
        // throws IllegalArgumentException on a value it cannot parse.
        if (!TextUtils.isEmpty(SpUtils.getPref(activity, "statusColor"))) {
            String colorValue = SpUtils.getPref(getContext(), "statusColor");
            topLayout.setBackgroundColor(Color.parseColor(colorValue));
            topStatusView.setBackgroundColor(Color.parseColor(colorValue));
        }
        if (screenHeight / screenWidth > 1.8) {
            // Grid clicks go through handleServiceItem after the fast-click debounce, the same
            // path used by banner pages and popup buttons.
            serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (MainUtils.isFastClick()) {
                        return;
                    }
                    final ServiceItemBean item = footItems.get(position);
                    handleServiceItem(item);
                }
            });
        } else {
            serviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (MainUtils.isFastClick()) {
                        return;
                    }
                    final ServiceItemBean item = footItems.get(position);
                    handleServiceItem(item);
                }
            });
        }

        // Banner page positions index bannerItems, which loadHomeData clears and refills on each
        // successful load.
        bannerView.setBannerPageClickListener(new MZBannerView.c() {
            @Override
            public void a(View view, int position) {
                if (MainUtils.isFastClick()) {
                    return;
                }
                final ServiceItemBean item = bannerItems.get(position);
                handleServiceItem(item);
            }
        });
    }

    /**
     * Handles the three tabs, the logo and the message icon. A tab click reads its item by fixed
     * index and refuses a status "2" item with that item's message. Otherwise it highlights the
     * tab, copies rate, limits, channel and scan settings into fields, saves channelCode to
     * preferences, and refreshes the fee text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nfc:
                // The fast-click check only suppresses repeated toasts. The return happens either
                // way, so a blocked tab never becomes selected.
                selectedStatus = abilityItems.get(0).getStatus();
                selectedImageHide = abilityItems.get(0).getImageHide();
                selectedMessage = abilityItems.get(0).getMessage();
                if (selectedStatus.equals("2")) {
                    if (!MainUtils.isFastClick()) {
                        ToastUtils.showToast(activity, selectedMessage);
                    }
                    return;
                }
                selectedTab = 0;
                payBackground.setBackground(getResources().getDrawable(R.drawable.bg_tab_data3_1));
                nfcLine.setVisibility(View.VISIBLE);
                faceLine.setVisibility(View.INVISIBLE);
                ewmLine.setVisibility(View.INVISIBLE);
                nfcLabel.setTextColor(Color.parseColor(abilityItems.get(selectedTab).getColor()));
                nfcLine.setBackgroundColor(Color.parseColor(abilityItems.get(selectedTab).getColor()));
                ewmLabel.setTextColor(getResources().getColor(R.color.black_4F));
                faceLabel.setTextColor(getResources().getColor(R.color.black_4F));
                //设置费率
                rateValue = abilityItems.get(selectedTab).getRate_arr().get(0).getRate();
                lastRateIndex = (abilityItems.get(selectedTab).getRate_arr().size() - 1);
                rateMinMoney = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getMin_money());
                rateMaxMoney = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getMax_money());
                minMoney = abilityItems.get(selectedTab).getMinMoney();
                maxMoney = abilityItems.get(selectedTab).getMaxMoney();
                channelCode = abilityItems.get(selectedTab).getChannel_code();
                scanPayDefault = abilityItems.get(selectedTab).getScanPayDefault();
                scanShow = abilityItems.get(selectedTab).getScanShow();
                photoShow = abilityItems.get(selectedTab).getPhotoShow();
                SpUtils.putPref(activity, "channelCode", channelCode);
                // For the first tab, the fixed fee and its text come from the last tier.
                fixedFee = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getFixed());
                if (fixedFee > 0) {
                    rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%" + "+" + abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getFixed());
                } else {
                    rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%");
                }
                rateText.setText(rateDisplay);
                updateRateDisplay();
                break;
            case R.id.rl_ewm:
                selectedStatus = abilityItems.get(1).getStatus();
                selectedImageHide = abilityItems.get(1).getImageHide();
                selectedMessage = abilityItems.get(1).getMessage();
                if (selectedStatus.equals("2")) {
                    if (!MainUtils.isFastClick()) {
                        ToastUtils.showToast(activity, selectedMessage);
                    }
                    return;
                }
                selectedTab = 1;
                payBackground.setBackground(getResources().getDrawable(R.drawable.bg_tab_data3_2));
                nfcLine.setVisibility(View.INVISIBLE);
                faceLine.setVisibility(View.INVISIBLE);
                ewmLine.setVisibility(View.VISIBLE);
                nfcLabel.setTextColor(getResources().getColor(R.color.black_4F));
                ewmLabel.setTextColor(Color.parseColor(abilityItems.get(selectedTab).getColor()));
                ewmLine.setBackgroundColor(Color.parseColor(abilityItems.get(selectedTab).getColor()));
                faceLabel.setTextColor(getResources().getColor(R.color.black_4F));
                //设置费率
                rateValue = abilityItems.get(selectedTab).getRate_arr().get(0).getRate();
                lastRateIndex = (abilityItems.get(selectedTab).getRate_arr().size() - 1);
                rateMinMoney = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getMin_money());
                rateMaxMoney = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getMax_money());
                minMoney = abilityItems.get(selectedTab).getMinMoney();
                maxMoney = abilityItems.get(selectedTab).getMaxMoney();
                channelCode = abilityItems.get(selectedTab).getChannel_code();
                scanPayDefault = abilityItems.get(selectedTab).getScanPayDefault();
                scanShow = abilityItems.get(selectedTab).getScanShow();
                photoShow = abilityItems.get(selectedTab).getPhotoShow();
                SpUtils.putPref(activity, "channelCode", channelCode);
                // For the second tab, the fixed fee and its text come from the first tier.
                fixedFee = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(0).getFixed());
                if (fixedFee > 0) {
                    rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%" + "+" + abilityItems.get(selectedTab).getRate_arr().get(0).getFixed());
                } else {
                    rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%");
                }
                rateText.setText(rateDisplay);
                updateRateDisplay();
                break;
            case R.id.rl_face:
                selectedStatus = abilityItems.get(2).getStatus();
                selectedImageHide = abilityItems.get(2).getImageHide();
                selectedMessage = abilityItems.get(2).getMessage();
                if (selectedStatus.equals("2")) {
                    if (!MainUtils.isFastClick()) {
                        ToastUtils.showToast(activity, selectedMessage);
                    }
                    return;
                }
                selectedTab = 2;
                payBackground.setBackground(getResources().getDrawable(R.drawable.bg_tab_data3_3));
                nfcLine.setVisibility(View.INVISIBLE);
                faceLine.setVisibility(View.VISIBLE);
                ewmLine.setVisibility(View.INVISIBLE);
                nfcLabel.setTextColor(getResources().getColor(R.color.black_4F));
                ewmLabel.setTextColor(getResources().getColor(R.color.black_4F));
                faceLabel.setTextColor(Color.parseColor(abilityItems.get(selectedTab).getColor()));
                faceLine.setBackgroundColor(Color.parseColor(abilityItems.get(selectedTab).getColor()));
                //设置费率
                rateValue = abilityItems.get(selectedTab).getRate_arr().get(0).getRate();
                lastRateIndex = (abilityItems.get(selectedTab).getRate_arr().size() - 1);
                rateMinMoney = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getMin_money());
                rateMaxMoney = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getMax_money());
                minMoney = abilityItems.get(selectedTab).getMinMoney();
                maxMoney = abilityItems.get(selectedTab).getMaxMoney();
                // Fixed fee from the first tier. updateRateDisplay never changes tiers for this
                // tab, because it recomputes only for indexes below 2.
                fixedFee = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(0).getFixed());
                if (fixedFee > 0) {
                    rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%" + "+" + abilityItems.get(selectedTab).getRate_arr().get(0).getFixed());
                } else {
                    rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%");
                }
                // Channel and scan settings are copied after the rate text here. The order has no
                // effect, because nothing in between reads them.
                channelCode = abilityItems.get(selectedTab).getChannel_code();
                scanPayDefault = abilityItems.get(selectedTab).getScanPayDefault();
                scanShow = abilityItems.get(selectedTab).getScanShow();
                photoShow = abilityItems.get(selectedTab).getPhotoShow();
                SpUtils.putPref(activity, "channelCode", channelCode);
                rateText.setText(rateDisplay);
                updateRateDisplay();
                break;
            // Same login and re-login checks as the collect button, without the amount steps. With
            // a valid session and no re-login requirement, nothing happens.
            case R.id.img_logo:
                session2 = SpUtils.getStringPref(getContext(), "session");
                if (personDb.queryPerson() != null && !session2.equals("")) {
                    String againlogin = SpUtils.getPref(getContext(), "againlogin");
                    String user_name = personDb.queryPerson().getU_account();
                    if (againlogin.equals("1")) {
                        String pwd = SpUtils.getPref(getContext(), user_name + "fingerprint_pwd");
                        if (!pwd.equals("") || SpUtils.getPref(getContext(), user_name + "fingerprint").equals("true")) {
                            Intent mIntent = new Intent(getContext(), LoginFingerActivity.class);
                            startActivityForResult(mIntent, 99);
                        }
                    } else if (againlogin.equals("3")) {
                        Intent mIntent = new Intent(getContext(), LoginPersonActivity.class);
                        startActivityForResult(mIntent, 99);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 99);
                }
                break;
            case R.id.top_right:
                // Opens the message list, passing messageCount as the num extra.
                Intent intent = new Intent(getContext(), MessageListsActivityNew.class);
                intent.putExtra("title", "消息中心");
                intent.putExtra("num", messageCount);
                startActivity(intent);
                break;
        }
    }

    /**
     * Undoes the receiver registration from getLayoutId, and releases the device service if
     * connectUnionPay created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(sessionReceiver);
        if (unionPayService != null) {
            unionPayService.release();
        }
    }

    /**
     * Pairs with the EventBus registration in initViews.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the fragment is shown again, it re-reads the session and reloads home data if the grid
     * list is empty or sessionReceiver asked for a reload. It then reapplies the saved colour and
     * repeats the wallet and device-service setup that onResume does. topLayout is null-checked
     * before the colour step.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            session2 = SpUtils.getStringPref(getContext(), "session");
            if (footItems.size() == 0 || reloadFlag == 1) {
                loadHomeData();
                reloadFlag = 0;
            }
            if (!TextUtils.isEmpty(SpUtils.getPref(getContext(), "statusColor")) && topLayout != null) {
                String colorValue = SpUtils.getPref(getContext(), "statusColor");
                topLayout.setBackgroundColor(Color.parseColor(colorValue));
                topStatusView.setBackgroundColor(Color.parseColor(colorValue));
            }
            initWalletPay();
            // A flashControl value of prohibit turns the device-service check off. Otherwise, a
            // missing service package triggers the download query with its toast suppressed, and
            // an installed one connects.
            if (!SpUtils.getPref(activity, "flashControl").equals("prohibit")) {
                boolean isOk = isPackageInstalled(activity, "com.unionpay.mobileposservice");
                if (!isOk) {
                    queryPosAndDownload(false);
                } else {
                    connectUnionPay();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerView.a();
    }

    /**
     * Forwards to PermissionManager, which reports back through onPermissionsGranted and
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Repeats setup on every resume: the banner guard, wallet init, the device-service check, and
     * the popup fetch when a session exists. connectUnionPay connects only once, because it checks
     * whether the service field is already set.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Same banner-count guard as in loadHomeData.
        if (bannerItems.size() > 1) {
            bannerView.b();
        }
        initWalletPay();
        if (!SpUtils.getPref(activity, "flashControl").equals("prohibit")) {
            boolean isOk = isPackageInstalled(activity, "com.unionpay.mobileposservice");
            if (!isOk) {
                queryPosAndDownload(false);
            } else {
                connectUnionPay();
            }
        }
        // session2 holds whatever the last load or broadcast set; with no session the popup
        // request is skipped.
        if (!TextUtils.isEmpty(session2)) {
            fetchPopup();
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver these strings on the main thread, and unknown strings
     * are ignored. face_open and qpboc_open_success repeat the launches in onActivityResult, and
     * ewm_open starts the location step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(String msg) {
        switch (msg) {
            case "refresh":
                loadHomeData();
                break;
            case "face_open":
                Intent mIntent = new Intent(activity, FacePayNewActivity.class);
                mIntent.putExtra("title", "刷脸支付");
                mIntent.putExtra("channelCode", channelCode);
                mIntent.putExtra("money", moneyInput.getText().toString());
                startActivity(mIntent);
                break;
            case "ewm_open":
                onEwmOpened();
                break;
            case "qpboc_open_success":
                Intent intent = new Intent(activity, QpbocActivity.class);
                intent.putExtra("money", moneyInput.getText().toString());
                intent.putExtra("title", "刷卡收款");
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Runs only when the service package is installed and no instance exists yet. The loading
     * dialog shown here is dismissed on init success, on init failure or on disconnect. The field
     * is assigned before connect, so a later call skips even while the connection is still
     * pending.
     */
    private void connectUnionPay() {
        boolean isOk = isPackageInstalled(activity, "com.unionpay.mobileposservice");
        if (isOk && unionPayService == null) {
            LoadingDialog2.show(activity);
            unionPayService = DeviceManager.getInstance(activity);
            unionPayService.connect(new DeviceManager.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // initDevice runs only after the connection succeeds; its onStatus updates are
                    // ignored.
                    unionPayService.initDevice(new DeviceManager.DeviceCallback() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            LoadingDialog2.dismiss();
                        }

                        @Override
                        public void onFailure(String errCode, String errMessage) {
                            LoadingDialog2.dismiss();
                        }

                        @Override
                        public void onStatus(String s) {

                        }
                    });
                }

                @Override
                public void onDisconnected() {
                    LoadingDialog2.dismiss();
                }
            });
        }
    }

    /**
     * Called on every resume and show. It gets the SDK singleton, initialises it with the host
     * activity, and sets its two colours before any evoke.
     */
    private void initWalletPay() {
        walletPay = WalletPay.Companion.getInstance();
        walletPay.init(activity);
        walletPay.setColor("#FF4444", "#ffffff");
    }

    /**
     * The Ewm payment continues by asking for fine location. The granted callback resolves the
     * location, which ends in requestScanPay.
     */
    private void onEwmOpened() {
        requestLocationPermission();
    }

    /**
     * Final step of the device payment. It converts the amount to a 12-digit count of cents and
     * calls the device service, with the call chosen by channelCode. Only 10001 and 20001 are
     * handled; any other code returns without a device call. The loading dialog from createOrder
     * stays up until a device callback dismisses it.
     */
    private void submitPayment() {
        amountText = moneyInput.getText().toString();
        // Only these three spellings count as an empty amount here.
        if (amountText.equals("") || amountText.equals("0.") || amountText.equals("0.00")) {
            Toast.makeText(activity, "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }
        double rateMoney = Double.parseDouble(amountText);
        // Cents with 12-digit zero padding: 12.34 becomes 1234 and is written as 000000001234.
        // DecimalFormat rounds the product to a whole number.
        String money = new DecimalFormat("000000000000").format(rateMoney * 100f);
        // For 10001, the order fields from createOrder plus userId go to consume. On success, the
        // signature upload uses the merId and orderId returned in the device's bundle, not the
        // ones sent.
        if (channelCode.equals("10001")) {
            Bundle params = new Bundle();
            params.putString("merId", orderBean.getMerId());
            params.putString("userId", userId);
            params.putString("orderId", orderBean.getOrderId());
            params.putString("txnTime", orderBean.getTxnTime());
            params.putString("txnAmt", money);
            // Device callbacks switch to the UI thread with runOnUiThread before touching toasts
            // or the dialog.
            unionPayService.consume(params, new DeviceManager.DeviceCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    Log.d("mjjj", "qPbocConsume ===== onSuccess: " + bundle.toString());
                    String merId = bundle.getString("merId");
                    String orderId = bundle.getString("orderId");
                    // 上传电子签名
                    Bundle params = new Bundle();
                    params.putString("merId", merId);
                    params.putString("orderId", orderId);
                    // The success toast appears only after the signature upload succeeds; a failed
                    // upload just dismisses the dialog, with no message.
                    unionPayService.uploadSign(params, new DeviceManager.DeviceCallback() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(activity, "支付成功");
                                    LoadingDialog2.dismiss();
                                }
                            });
                            Log.d("mjjj", "signNameUpload ===== onSuccess: " + bundle.toString());
                        }

                        @Override
                        public void onFailure(String errCode, String errMessage) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog2.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onStatus(String status) {
                        }
                    });
                }

                @Override
                public void onFailure(String errCode, String errMessage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(activity, errMessage);
                            LoadingDialog2.dismiss();
                        }
                    });
                }

                @Override
                public void onStatus(String s) {

                }
            });
        } else if (channelCode.equals("20001")) {
            // For 20001, pay receives out_trade_no, body and total_fee, where total_fee is in the
            // same 12-digit cents form.
            Bundle params = new Bundle();
            params.putString("merId", orderBean.getMerId());
            params.putString("out_trade_no", orderBean.getOut_trade_no());
            params.putString("total_fee", money);
            params.putString("body", orderBean.getBody());
            unionPayService.pay(params, new DeviceManager.DeviceCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    Log.d("mjjj", "onSuccess: " + bundle.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(activity, "支付成功");
                            LoadingDialog2.dismiss();
                        }
                    });
                }

                @Override
                public void onFailure(String errCode, String errMessage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(activity, errMessage);
                            LoadingDialog2.dismiss();
                        }
                    });
                }

                @Override
                public void onStatus(String s) {

                }
            });
        }
    }

    /**
     * Registers the result callback, then evokes the payment with fields from payOrderBean;
     * nothing happens if walletPay was never initialised. SUCCESS opens PayResultActivity, FAIL,
     * CANCEL and PROCESS each show a toast, and an empty status is ignored.
     */
    private void startWalletPay() {
        if (walletPay != null) {
            walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
                @Override
                public void callback(@Nullable String outTradeNo, @Nullable String status, @Nullable String failReason) {
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equals("SUCCESS")) {
                            Intent intent = new Intent(activity, PayResultActivity.class);
                            intent.putExtra("title", "交易成功");
                            startActivity(intent);
                        } else if (status.equals("FAIL")) {
                            ToastUtils.showToast(activity, "支付失败，原因" + failReason);
                        } else if (status.equals("CANCEL")) {
                            ToastUtils.showToast(activity, "支付取消");
                        } else if (status.equals("PROCESS")) {
                            ToastUtils.showToast(activity, "操作处理中");
                        }
                    }
                }
            });
            // The callback is set before evoke, so the result of this payment reaches it.
            walletPay.evoke(payOrderBean.getMerchantCode(), payOrderBean.getWalletId(), payOrderBean.getOrder_token(), "APP_PAY");
        }
    }

    /**
     * Asks the server for a wallet order with session, channel, amount and the given ip. On code
     * 200 the data becomes payOrderBean and startWalletPay runs; any other code shows the em
     * message. The dialog closes in onFinish or onFailure.
     */
    private void createPayOrder(String ip) {
        LoadingDialog2.show(activity);
        String addressUrl = AppConfig.createPayOrderUrl + session2 + "&channel=" + channelCode + "&money=" + moneyInput.getText().toString() + "&ip=" + ip;
        HttpUtils.getSigned(activity, addressUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject res = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        payOrderBean = gson.fromJson(res.toString(), CreatePayOrderBean.class);
                        startWalletPay();
                    } else {
                        ToastUtils.showToast(activity, msg);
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
            }
        });
    }

    /**
     * Asks the server where a jump item leads. jump_type 1 opens AuthoritionOtherAppActivity with
     * urlSchemes, down_link, app_name and logo_url. Any other type opens WebViewJudgeActivity with
     * jump_url, and a null bean does nothing.
     */
    private void openJudgeApp() {
        String addressUrl = AppConfig.judgeAppUrl + session2;
        HttpUtils.getSigned(activity, addressUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject res = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        JudgeAppBean bean = gson.fromJson(res.toString(), JudgeAppBean.class);
                        if (bean != null) {
                            if (bean.getJump_type() == 1) {
                                Intent intent = new Intent(getContext(), AuthoritionOtherAppActivity.class);
                                intent.putExtra("packageName", bean.getUrlSchemes());
                                intent.putExtra("addressUrl", bean.getDown_link());
                                intent.putExtra("app_name", bean.getApp_name());
                                intent.putExtra("logo_url", bean.getLogo_url());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, WebViewJudgeActivity.class);
                                intent.putExtra("url", bean.getJump_url());
                                startActivity(intent);
                            }
                        }
                    } else {
                        LoadingDialog2.dismiss();
                        ToastUtils.showToast(activity, msg);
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
                LoadingDialog2.show(activity);
            }
        });
    }

    /**
     * Server check of the selected channel's registration, followed by one branch per channelCode:
     * 30001, 20002, 50001, and every other code through the device service. In the first three
     * branches, registerStatus 1 opens an opening page, 2 goes straight to collection, and any
     * other value opens MerOpenFailActivity with the server message. Code 211 instead opens the
     * signature page for a pending order.
     */
    private void checkChannelRegister() {
        Log.d("", "requestCheckChannelRegister: ");
        String addressUrl = AppConfig.pospCheckChannelRegisterUrl + session2 + "&channelCode=" + channelCode;
        HttpUtils.getSigned(activity, addressUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject res = jsonObject.getJSONObject("data");
                        if (channelCode.equals("30001")) {
                            String msgText = res.getString("msg");
                            String status = res.getString("registerStatus");
                            if (status.equals("1")) {
                                Intent intent = new Intent(activity, FacePayOpenActivity.class);
                                intent.putExtra("title", "授权");
                                intent.putExtra("channelCode", channelCode);
                                intent.putExtra("registerStatus", status);
                                intent.putExtra("msg", msgText);
                                // Started from the host activity, so the result is delivered to
                                // the activity; the face_open event is the other way this flow
                                // resumes.
                                activity.startActivityForResult(intent, REQUEST_CODE_FACE_OPEN);
                            } else if (status.equals("2")) {
                                Intent intent = new Intent(activity, FacePayNewActivity.class);
                                intent.putExtra("title", "刷脸支付");
                                intent.putExtra("channelCode", channelCode);
                                intent.putExtra("money", moneyInput.getText().toString());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, MerOpenFailActivity.class);
                                intent.putExtra("title", "授权");
                                intent.putExtra("msg", msgText);
                                activity.startActivity(intent);
                            }
                        } else if (channelCode.equals("20002")) {
                            String msgText = res.getString("msg");
                            String status = res.getString("registerStatus");
                            if (status.equals("1")) {
                                // Status 1 passes idNoStartDate, idNoEndDate, card and msg to
                                // EwmPayOpenActivity. getString throws if any of them is absent,
                                // and the catch then stops this branch.
                                String idNoStartDate = res.getString("idNoStartDate");
                                String idNoEndDate = res.getString("idNoEndDate");
                                String card = res.getString("card");
                                Intent intent = new Intent(activity, EwmPayOpenActivity.class);
                                intent.putExtra("title", "开通扫码");
                                intent.putExtra("channelCode", channelCode);
                                intent.putExtra("registerStatus", status);
                                intent.putExtra("idNoStartDate", idNoStartDate);
                                intent.putExtra("idNoEndDate", idNoEndDate);
                                intent.putExtra("card", card);
                                intent.putExtra("msg", msgText);
                                activity.startActivityForResult(intent, REQUEST_CODE_EWM_OPEN);
                            } else if (status.equals("2")) {
                                onEwmOpened();
                            } else {
                                Intent intent = new Intent(activity, MerOpenFailActivity.class);
                                intent.putExtra("title", "授权");
                                intent.putExtra("msg", msgText);
                                activity.startActivity(intent);
                            }
                        } else if (channelCode.equals("50001")) {
                            // This branch needs NFC. No adapter gives the unsupported toast, a
                            // disabled adapter brings up the settings dialog, and only an enabled
                            // adapter reaches the status check.
                            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                            if (nfcAdapter == null) {
                                ToastUtils.showToast(activity, "该手机不支持NFC功能！");
                            } else if (!nfcAdapter.isEnabled()) {
                                showNfcSettingsDialog(activity);
                            } else {
                                String msgText = res.getString("msg");
                                String status = res.getString("registerStatus");
                                if (status.equals("1")) {
                                    String pageTitle = res.getString("pageTitle");
                                    String card = res.getString("card");
                                    Intent intent = new Intent(activity, QpbocMerOpenActivity.class);
                                    intent.putExtra("title", pageTitle);
                                    intent.putExtra("card", card);
                                    activity.startActivityForResult(intent, REQUEST_CODE_QPBOC);
                                } else if (status.equals("2")) {
                                    Intent intent = new Intent(activity, QpbocActivity.class);
                                    intent.putExtra("money", moneyInput.getText().toString());
                                    intent.putExtra("title", "刷卡收款");
                                    activity.startActivity(intent);
                                    // The amount box is cleared only after the launch, so the
                                    // amount has already been copied into the extra.
                                    moneyInput.setText("");
                                } else {
                                    Intent intent = new Intent(activity, MerOpenFailActivity.class);
                                    intent.putExtra("title", "授权");
                                    intent.putExtra("msg", msgText);
                                    activity.startActivity(intent);
                                }
                            }
                        } else {
                            // Other channels need the service package; without it,
                            // queryPosAndDownload runs with its toast on. 10001 also requires NFC
                            // to be enabled before the binding check.
                            boolean isOk = isPackageInstalled(activity, "com.unionpay.mobileposservice");
                            if (!isOk) {
                                queryPosAndDownload(true);
                            } else {
                                if (channelCode.equals("10001")) {
                                    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                                    if (nfcAdapter == null) {
                                        ToastUtils.showToast(activity, "该手机不支持NFC功能！");
                                    } else if (!nfcAdapter.isEnabled()) {
                                        showNfcSettingsDialog(activity);
                                        LoadingDialog2.dismiss();
                                    } else {
                                        checkChannelBinding(channelCode, res);
                                    }
                                } else {
                                    checkChannelBinding(channelCode, res);
                                }
                            }
                        }
                    } else if (code == 211) {
                        //签名报送
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Code 211 carries the pending order number, money, fee and title. These
                        // go to SignatureActivity, with the fee under the free extra and isFrom
                        // set to 1, and the em message is also shown.
                        String orderNo = data.getString("orderNo");
                        String money = data.getString("money");
                        String fee = data.getString("fee");
                        String pageTitle = data.getString("pageTitle");
                        Intent intent = new Intent(activity, SignatureActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("title", pageTitle);
                        intent.putExtra("money", money);
                        intent.putExtra("free", fee);
                        intent.putExtra("isFrom", 1);
                        startActivity(intent);
                        ToastUtils.showToast(activity, msg);
                    } else {
                        ToastUtils.showToast(activity, msg);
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
                LoadingDialog2.show(activity);
            }
        });
    }

    /**
     * Creates the server order for the device channels and hands it to submitPayment. onFinish
     * does not close the dialog, so on success it stays up through the device call; onFailure
     * closes it.
     */
    private void createOrder() {
        LoadingDialog2.show(activity);
        String addressUrl = AppConfig.flashCreateOrderUrl + session2 + "&channelCode=" + channelCode + "&money=" + moneyInput.getText().toString();
        HttpUtils.getSigned(activity, addressUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject res = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        orderBean = gson.fromJson(res.toString(), CreateOrderBean.class);
                        submitPayment();
                    } else {
                        ToastUtils.showToast(activity, msg);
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
            }
        });
    }

    /**
     * Fetches the home popup. It shows only when show is 1 and the id differs from the value saved
     * under popupId. The new id is saved before showing, so each popup appears once until the
     * server sends a new id. Failures are silent.
     */
    private void fetchPopup() {
        String url = AppConfig.indexPopupUrl + session2;
        HttpUtils.getSigned(activity, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    if (code == 200) {
                        JSONObject res = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        popupBean = gson.fromJson(res.toString(), IndexPopupBean.class);
                        String value = SpUtils.getPref(activity, "popupId");
                        if (popupBean != null && popupBean.getShow() == 1 && !popupBean.getId().equals(value)) {
                            SpUtils.putString(activity, "popupId", popupBean.getId());
                            showPopupDialog();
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
        });
    }

    private void requestScanPay() {
        LoadingDialog2.show(activity);
        // Sends the resolved city and the public IP. This also runs after a failed geocode or a
        // return from location settings, so city can be empty.
        String flashCreateOrderUrl = AppConfig.pospAllowPayAreaScanUrl + session2 + "&city=" + city + "&ip=" + ipAddress;
        HttpUtils.getSigned(activity, flashCreateOrderUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                // The dialog closes before parsing, so a JSON error leaves no dialog and no
                // message.
                LoadingDialog2.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (code == 200) {
                        Intent intent;
                        // On 200 the page depends on scanPayDefault: "1" opens EwmQrCodeActivity
                        // and any other value opens EwmPayActivity.
                        if (scanPayDefault.equals("1")) {
                            //直接显示二维码
                            intent = new Intent(activity, EwmQrCodeActivity.class);
                        } else {
                            //默认是开启扫描
                            intent = new Intent(activity, EwmPayActivity.class);
                        }
                        intent.putExtra("title", "扫一扫");
                        intent.putExtra("money", moneyInput.getText().toString());
                        intent.putExtra("scanShow", scanShow);
                        intent.putExtra("photoShow", photoShow);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(activity, msg);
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
        });
    }

    /**
     * Starts the fine-location request with REQUEST_CODE_LOCATION. A denial goes to the listener,
     * which shows PermissionManager's settings dialog, and onPermissionsDenied also shows a toast
     * for this code.
     */
    private void requestLocationPermission() {
        PermissionManager.with(this)
                .requestCode(REQUEST_CODE_LOCATION)
                .permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .deniedListener(new PermissionDeniedListener() {
                    @Override
                    public void onDenied(int requestCode, PermissionRequest permissionRequest) {
                        PermissionManager.showSettings(getContext(), permissionRequest).show();
                    }
                }).start();
    }

    /**
     * Gets a last location from the shared LocationUtils, falling back to a new instance. It then
     * geocodes on a separate thread, because Geocoder.getFromLocation is a blocking call. The
     * outcome is posted to handler as 1112 with city set, or as 1113 on no address or IOException.
     * With no fix it only offers the location settings dialog.
     */
    private void resolveLocation() {
        Location localLocation = LocationUtils.getInstance(activity).getLocation();
        if (localLocation == null) {
            localLocation = new LocationUtils(activity).getLocation();
        }
        if (localLocation != null) {
            latitude = "" + localLocation.getLatitude();
            longitude = "" + localLocation.getLongitude();
        }
        // The coordinates are not reset at the start, so if this call gets no fix, values from an
        // earlier call are reused.
        if (latitude.equals("") || longitude.equals("")) {
            showLocationSettingsDialog();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Geocoder geocoder = new Geocoder(activity);
                    try {
                        // Re-checked on the worker; empty coordinates post 1113.
                        if (latitude.equals("") || longitude.equals("")) {
                            handler.sendEmptyMessage(1113);
                        } else {
                            // Asks for at most one address. adminArea and city are written on this
                            // worker thread before the message is sent.
                            List<Address> addressList = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                            if (addressList != null && addressList.size() > 0) {
                                Address address = addressList.get(0);
                                adminArea = address.getAdminArea();
                                city = address.getLocality();
                                handler.sendEmptyMessage(1112);
                            } else {
                                handler.sendEmptyMessage(1113);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1113);
                    }
                }
            }).start();
        }
    }

    /**
     * Handles messages on the looper of the thread that created it in initViews. Both codes call
     * requestScanPay; they differ only in whether city was filled.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 已解析出城市
                case 1112:
                    requestScanPay();
                    break;
                // 定位解析失败
                case 1113:
                    requestScanPay();
                    break;
            }
        }
    }

    /**
     * Applies the loaded tabs and selects the first one: icons and names for all three, then the
     * first tab's rate, limits, channel and scan settings, and zero fee and arrival texts. This
     * runs only when exactly three items arrived; any other count leaves the earlier tab state in
     * place, though selectedTab is still reset to 0.
     */
    private void updateServiceTabs() {
        selectedTab = 0;
        if (abilityItems.size() > 0 && abilityItems.size() == 3) {
            Glide.with(activity).load(abilityItems.get(0).getImage()).into(nfcIcon);
            Glide.with(activity).load(abilityItems.get(1).getImage()).into(ewmIcon);
            Glide.with(activity).load(abilityItems.get(2).getImage()).into(faceIcon);
            nfcLabel.setText(abilityItems.get(0).getName());
            ewmLabel.setText(abilityItems.get(1).getName());
            faceLabel.setText(abilityItems.get(2).getName());
            //NFC默认加载
            rateValue = abilityItems.get(0).getRate_arr().get(0).getRate();
            lastRateIndex = (abilityItems.get(0).getRate_arr().size() - 1);
            rateMinMoney = Double.parseDouble(abilityItems.get(0).getRate_arr().get(lastRateIndex).getMin_money());
            rateMaxMoney = Double.parseDouble(abilityItems.get(0).getRate_arr().get(lastRateIndex).getMax_money());
            minMoney = abilityItems.get(0).getMinMoney();
            maxMoney = abilityItems.get(0).getMaxMoney();
            channelCode = abilityItems.get(0).getChannel_code();
            scanPayDefault = abilityItems.get(0).getScanPayDefault();
            scanShow = abilityItems.get(0).getScanShow();
            photoShow = abilityItems.get(0).getPhotoShow();
            payBackground.setBackground(getResources().getDrawable(R.drawable.bg_tab_data3_1));
            nfcLine.setVisibility(View.VISIBLE);
            faceLine.setVisibility(View.INVISIBLE);
            ewmLine.setVisibility(View.INVISIBLE);
            nfcLabel.setTextColor(Color.parseColor(abilityItems.get(0).getColor()));
            nfcLine.setBackgroundColor(Color.parseColor(abilityItems.get(0).getColor()));
            ewmLabel.setTextColor(getResources().getColor(R.color.black_4F));
            faceLabel.setTextColor(getResources().getColor(R.color.black_4F));
            // selectedTab is 0 here, and the fixed fee comes from the last tier, as in the first
            // tab's click.
            fixedFee = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getFixed());
            if (fixedFee > 0) {
                rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%" + "+" + abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getFixed());
            } else {
                rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%");
            }
            rateText.setText(rateDisplay);
            arrivalText.setText("实际到账：0.00元");
            feeText.setText("手续费：0.00元");
        }
    }

    /**
     * Recomputes the fee and arrival texts from the amount box. For tabs 0 and 1, an amount above
     * rateMinMoney switches to the last tier's rate and fixed fee, otherwise to the first tier's,
     * and the rate text is rebuilt. Tab 2 keeps what its click set. Empty, 0. and 0.00 show zeros.
     */
    private void updateRateDisplay() {
        if (abilityItems == null) {
            return;
        }
        if (abilityItems.size() > 0) {
            String input = moneyInput.getText().toString();
            String feeTemplate = getResources().getString(R.string.shoukuan_shouxufei);
            String balanceTemplate = getResources().getString(R.string.shoukuan_shijidaozhang);
            if (input.equals("") || input.equals("0.") || input.equals("0.00")) {
                String rateStr = String.format(feeTemplate, "" + moneyFormat.format(0f));
                String balanceStr = String.format(balanceTemplate, "" + moneyFormat.format(0));
                feeText.setText(rateStr);
                arrivalText.setText(balanceStr);
                return;
            }
            double rateMoney = Double.parseDouble(input);
            // Tier choice example: with a last tier whose min_money is 1000, an amount of 1500
            // takes that tier, while 800 or exactly 1000 takes the first tier.
            if (rateMoney > rateMinMoney) {
                //默认取阶梯费率的最后一个
                if (selectedTab < 2) {
                    lastRateIndex = (abilityItems.get(selectedTab).getRate_arr().size() - 1);
                    rateValue = abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getRate();
                    rateValue = abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getRate();
                    fixedFee = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getFixed());
                    if (fixedFee > 0) {
                        rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%" + "+" + abilityItems.get(selectedTab).getRate_arr().get(lastRateIndex).getFixed());
                    } else {
                        rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%");
                    }
                    rateText.setText(rateDisplay);
                }
            } else {
                if (selectedTab < 2) {
                    lastRateIndex = (abilityItems.get(selectedTab).getRate_arr().size() - 1);
                    rateValue = abilityItems.get(selectedTab).getRate_arr().get(0).getRate();
                    fixedFee = Double.parseDouble(abilityItems.get(selectedTab).getRate_arr().get(0).getFixed());
                    if (fixedFee > 0) {
                        rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%" + "+" + abilityItems.get(selectedTab).getRate_arr().get(0).getFixed());
                    } else {
                        rateDisplay = String.format(getResources().getString(R.string.shoukuan_biaozhunfeilv), rateValue + "%");
                    }
                    rateText.setText(rateDisplay);
                }
            }
            // A rate whose text is exactly 0, or a non-positive amount, shows zero fee and zero
            // arrival, and the fixed fee is ignored.
            if (rateValue.equals("0") || rateMoney <= 0) {
                String rateStr = String.format(feeTemplate, "" + moneyFormat.format(0));
                feeText.setText(rateStr);
                String balanceStr = String.format(balanceTemplate, "" + moneyFormat.format(0));
                arrivalText.setText(balanceStr);
            } else {
                double feeMoney = Double.parseDouble(rateValue);
                // Rate times amount gives the fee in hundredths. moneyFormat rounds it to two
                // decimals, ceil rounds it up to a whole hundredth, dividing by 100 gives currency
                // units, and the fixed fee is added. Example: rate 0.55 and amount 123.45 give
                // 67.8975, formatted 67.90, ceiling 68, fee 0.68, arrival 122.77.
                double resultMoney = Math.ceil(Double.parseDouble(moneyFormat.format(feeMoney * rateMoney))) / 100f;
                resultMoney = resultMoney + fixedFee;
                double balanceMoney = rateMoney - resultMoney;
                String rateStr = String.format(feeTemplate, "" + moneyFormat.format(resultMoney));
                feeText.setText(rateStr);
                // A fee above the amount shows arrival 0.00 instead of a negative value; e.g.
                // amount 0.5, rate 0.6 and fixed 1 give fee 1.01.
                if (balanceMoney < 0) {
                    arrivalText.setText("实际到账：" + moneyFormat.format(0) + "元");
                } else {
                    String balanceStr = String.format(balanceTemplate, "" + moneyFormat.format(balanceMoney));
                    arrivalText.setText(balanceStr);
                }
            }
        }
    }

    /**
     * Shows the server popup in a non-cancelable dialog: a title, a content list, one button per
     * server entry, and a close icon only when close is 1. Returns at once if a popup is already
     * showing. fetchPopup sets popupBean before calling this.
     */
    private void showPopupDialog() {

        if (popupDialog != null && popupDialog.isShowing()) {
            return;
        }

        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_more_button, null);
        popupDialog = new AlertDialog.Builder(activity, R.style.dialog).create();
        popupDialog.setCancelable(false);
        popupDialog.setView(dialogView);
        popupDialog.show();
        // buttonContainer must be set before buildPopupButtons, which fills it.
        buttonContainer = (LinearLayout) dialogView.findViewById(R.id.ll_button);
        final ImageView closeIcon = (ImageView) dialogView.findViewById(com.ehking.sdk.wepay.R.id.iv_close);
        final TextView titleTxt = (TextView) dialogView.findViewById(R.id.tv_title);
        final ListView contentList = (ListView) dialogView.findViewById(R.id.lv_listview);
        titleTxt.setText(popupBean.getTitle());
        contentList.setAdapter(new StringListAdapter(popupBean.getContent(), activity, 6));
        buildPopupButtons();
        if (popupBean.getClose() == 1) {
            closeIcon.setVisibility(View.VISIBLE);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                }
            });
        } else {
            closeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container, then adds one equal-width button per btn entry, 40dp tall with a 12dp
     * end margin. A click closes the dialog first and then passes the entry to handleServiceItem,
     * so popup buttons behave like grid items.
     */
    private void buildPopupButtons() {
        buttonContainer.removeAllViews();
        for (int i = 0; i < popupBean.getBtn().size(); i++) {
            Button button = new Button(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtils2.dpToPx(activity, 40f), 1f);
            params.setMarginEnd(DensityUtils2.dpToPx(activity, 12f));
            button.setLayoutParams(params);
            button.setText(popupBean.getBtn().get(i).getName());
            button.setBackgroundResource(R.drawable.btn_shape);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            // Copied into a final local so each listener keeps its own index.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupDialog != null && popupDialog.isShowing()) {
                        popupDialog.dismiss();
                    }
                    handleServiceItem(popupBean.getBtn().get(index));
                }
            });
            buttonContainer.addView(button);
        }
    }

    /**
     * Sends the item's map command to the gateway with the common parameters and the session. Only
     * the em text of the response is used, shown as a toast when non-empty.
     */
    private void requestMapCommand(String command) {
        String url = AppConfig.gatewayUrl + "api.php?map=" + command + AppConfig.commonParams + "&plum_session_api=" + session2;
        HttpUtils.getSigned(activity, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String msg = jsonObject.getString("em");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(activity, msg);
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
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Creates the handler on the calling thread, then looks up the public IP on a new thread.
     * Nothing waits for that thread, so requestScanPay sees the IP only after it has finished.
     */
    private void initLocationHandler() {
        handler = new MessageHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ipAddress = NetworkUtils.getPublicIp();
            }
        }).start();
    }

    /**
     * From API 19 on, reads the location mode and offers the system location settings when the
     * mode is off or sensors-only. Confirming opens them with locationSettingsRequestCode, which
     * makes onActivityResult retry requestScanPay. Other modes, older APIs and a missing setting
     * show nothing.
     */
    public void showLocationSettingsDialog() {
        if (Build.VERSION.SDK_INT >= 19) {
            String errorAlert = "无法定位，请打开定位服务进行设置，选择GPS,WLAN,移动网络";
            // 判断定位是否开启
            try {
                int locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    //定位关闭或仅使用GPS
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("打开定位服务");
                    builder.setMessage(errorAlert);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, locationSettingsRequestCode);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One holder per banner page, made by bannerCreator. createView inflates the page and keeps
     * its image view, and bindView loads the item's image into that view with Glide. bindView
     * therefore depends on createView having run first on the same holder.
     */
    public static class BannerItemHolder implements BannerHolder<ServiceItemBean> {
        private ImageView bannerImage;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item_margin, null);
            bannerImage = (ImageView) view.findViewById(R.id.iv);
            return view;
        }

        @Override
        public void bindView(Context context, int position, ServiceItemBean data) {
            Glide.with(context).load(data.getImage()).into(bannerImage);
        }
    }

    /**
     * Registered in getLayoutId for the custom action. It re-reads the session, reloads at once,
     * and sets reloadFlag so the next show reloads again.
     */
    BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            session2 = SpUtils.getStringPref(getContext(), "session");
            loadHomeData();
            reloadFlag = 1;
        }
    };

    /**
     * Factory passed to the banner together with bannerItems. Each call returns a new holder, so
     * pages never share an image view.
     */
    BannerHolderCreator<BannerItemHolder> bannerCreator = new BannerHolderCreator<BannerItemHolder>() {
        @Override
        public BannerItemHolder create() {
            return new BannerItemHolder();
        }
    };

    /**
     * Fetches the home configuration with the current session and rebuilds state from it. The
     * three lists are refilled from border_ability, banner and foot_button in that order, the tabs
     * are applied, the update check runs once, and the banner and grid are refreshed. onFinish
     * always closes the loading dialog, and a network failure also shows a toast.
     */
    public void loadHomeData() {
        this.session2 = SpUtils.getStringPref(activity, "session");
        String urls = AppConfig.indexIconUrl + session2;
        HttpUtils.getSigned(getContext(), urls, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    if (code == 200) {
                        //首页服务图标
                        abilityItems.clear();
                        // The lists are cleared only after a 200 code, so a failed or rejected
                        // load keeps the previous data on screen.
                        bannerItems.clear();
                        footItems.clear();
                        JSONObject data = jsonObject.getJSONObject("data");
                        String name = data.getString("name");
                        String welcomeMessage = data.getString("welcome");
                        welcomeText.setText(welcomeMessage);
                        //头部图标
                        JSONArray topArray = data.getJSONArray("border_ability");
                        for (int i = 0; i < topArray.length(); i++) {
                            Gson gson = new Gson();
                            ServiceItemBean item = gson.fromJson(topArray.get(i).toString(), ServiceItemBean.class);
                            abilityItems.add(item);
                        }
                        // Tabs are applied before the banner and grid are parsed, so the rate
                        // texts update even if a later key is missing; a JSONException then leaves
                        // the remaining lists empty.
                        updateServiceTabs();
                        //轮播图
                        JSONArray bannerArray = data.getJSONArray("banner");
                        for (int i = 0; i < bannerArray.length(); i++) {
                            Gson gson = new Gson();
                            ServiceItemBean item = gson.fromJson(bannerArray.get(i).toString(), ServiceItemBean.class);
                            bannerItems.add(item);
                        }
                        //中间图标
                        JSONArray footArray = data.getJSONArray("foot_button");
                        for (int i = 0; i < footArray.length(); i++) {
                            Gson gson = new Gson();
                            ServiceItemBean item = gson.fromJson(footArray.get(i).toString(), ServiceItemBean.class);
                            footItems.add(item);
                        }
                        // A missing icon object throws here and skips app_config, the title, the
                        // banner and the grid updates.
                        data.getJSONObject("icon");
                        JSONObject appConfigObject = data.getJSONObject("app_config");
                        // Guarded so the update prompt appears once per fragment instance.
                        if (!appConfigLoaded) {
                            appConfigLoaded = true;
                            checkAppUpdate(appConfigObject);
                        }
                        titleText.setText(name);
                        //Banner少于两张时不显示指示器
                        if (bannerItems.size() < 2) {
                            bannerView.setIndicatorVisible(false);
                        } else {
                            bannerView.setIndicatorVisible(true);
                        }
                        bannerView.a(bannerItems, bannerCreator);
                        if (bannerItems.size() > 1) {
                            bannerView.b();
                        }
                        if (personDb != null && personDb.queryPerson() != null) {
                            phoneText.setText(personDb.queryPerson().getU_hide_account());
                        }
                        //服务图标列表
                        if (screenHeight / screenWidth > 1.8) {
                            // In the tall layout, a zero measurement falls back to the grid's
                            // current height minus 30dp; the adapter gets half of gridHeight.
                            if (gridHeight <= 0) {
                                gridHeight = (serviceGrid.getHeight() - DensityUtils2.dpToPx(getContext(), 30f));
                            }
                            // The adapter is made once, and later loads swap its items with
                            // setItems, so click positions still index footItems.
                            if (serviceAdapter == null) {
                                serviceAdapter = new ServiceItemAdapter2(getActivity(), footItems, gridHeight / 2);
                                serviceGrid.setAdapter(serviceAdapter);
                            } else {
                                serviceAdapter.setItems(footItems);
                            }
                        } else {
                            if (serviceAdapter == null) {
                                serviceAdapter = new ServiceItemAdapter2(getActivity(), footItems, gridHeight / 2);
                                serviceGridView.setAdapter(serviceAdapter);
                            } else {
                                serviceAdapter.setItems(footItems);
                            }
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
                ToastUtils.showToast(getActivity(), "请检查网络");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }
        });
    }

    /**
     * Opens the system NFC settings from the given activity, as used by the confirm button of the
     * NFC dialog.
     */
    private void openNfcSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * Without an NFC adapter it shows the unsupported toast and finishes the given activity. A
     * disabled adapter brings up the settings dialog, and an enabled one needs nothing.
     */
    private void checkNfc(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            ToastUtils.showToast(activity, "该手机不支持NFC功能！");
            activity.finish();
        } else if (!nfcAdapter.isEnabled()) {
            showNfcSettingsDialog(activity);
        }
    }

    /**
     * Only the location request is handled; the toast asks the user to grant the permission by
     * hand.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            //用户拒绝了，告诉用户这个功能我们不能用
            ToastUtils.showToast(activity, "我们需要的权限被您禁止，请手动设置");
        }
    }

    /**
     * A granted location permission continues the Ewm flow in resolveLocation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            resolveLocation();
        }
    }

    /**
     * Shared action for grid items, banner pages and popup buttons. It runs inside the runnable
     * given to AuthGate.checkAccess with the item's jump value, so only if that gate runs it. skip
     * 1 shows the item's message, 2 opens the web page when skipValue is non-empty, 3, 4, 5, 8 and
     * 9 open pages titled with the item name. 6 calls openJudgeApp, 7 calls openLabelCard, 10
     * sends the map command, and other values do nothing.
     */
    private void handleServiceItem(final ServiceItemBean item) {
        AuthGate.checkAccess(item.getJump(), activity, new Runnable() {
            @Override
            public void run() {
                if (item.getSkip() == 1) {
                    if (!TextUtils.isEmpty(item.getMessage())) {
                        ToastUtils.showToast(getContext(), item.getMessage());
                    }
                } else if (item.getSkip() == 2) {
                    if (!item.getSkipValue().equals("")) {
                        Intent in = new Intent(getContext(), WebviewService1Activity.class);
                        in.putExtra("service", item);
                        startActivity(in);
                    }
                } else if (item.getSkip() == 3) {
                    Intent mIntent = new Intent(getContext(), OrderListsNewActivity.class);
                    mIntent.putExtra("title", item.getName());
                    startActivity(mIntent);
                } else if (item.getSkip() == 4) {
                    Intent intent = new Intent(getContext(), ShareAppActivity.class);
                    intent.putExtra("title", item.getName());
                    startActivity(intent);
                } else if (item.getSkip() == 5) {
                    Intent intent = new Intent(getContext(), KefuActivity.class);
                    intent.putExtra("title", item.getName());
                    startActivity(intent);
                } else if (item.getSkip() == 6) {
                    openJudgeApp();
                } else if (item.getSkip() == 7) {
                    openLabelCard(item.getName());
                } else if (item.getSkip() == 8) {
                    Intent intent = new Intent(getContext(), ShareFriendsActivity.class);
                    intent.putExtra("title", item.getName());
                    startActivity(intent);
                } else if (item.getSkip() == 9) {
                    Intent intent = new Intent(activity, LabelPayActivity.class);
                    intent.putExtra("title", item.getName());
                    startActivity(intent);
                } else if (item.getSkip() == 10) {
                    requestMapCommand(item.getMap());
                }
            }
        });
    }

    /**
     * Registration check fixed to channel 40001. Status 1 opens LabelCardOpenActivity with
     * idNoStartDate, idNoEndDate and card, 2 opens LabelCardActivity, and any other value opens
     * MerOpenFailActivity. Titles come from the tapped item. The dialog from onStart closes when a
     * response is parsed or when the request fails.
     */
    private void openLabelCard(String pageTitle) {
        String addressUrl = AppConfig.pospCheckChannelRegisterUrl + session2 + "&channelCode=40001";
        HttpUtils.getSigned(activity, addressUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject res = jsonObject.getJSONObject("data");
                        LoadingDialog2.dismiss();
                        String msgText = res.getString("msg");
                        String status = res.getString("registerStatus");
                        // card is read for every status, so a response without it throws before
                        // any page opens, leaving the dialog already closed.
                        String card = res.getString("card");
                        if (status.equals("1")) {
                            String idNoStartDate = res.getString("idNoStartDate");
                            String idNoEndDate = res.getString("idNoEndDate");
                            Intent intent = new Intent(getContext(), LabelCardOpenActivity.class);
                            intent.putExtra("title", pageTitle);
                            intent.putExtra("idNoStartDate", idNoStartDate);
                            intent.putExtra("idNoEndDate", idNoEndDate);
                            intent.putExtra("card", card);
                            startActivity(intent);
                        } else if (status.equals("2")) {
                            Intent intent = new Intent(getContext(), LabelCardActivity.class);
                            intent.putExtra("title", pageTitle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, MerOpenFailActivity.class);
                            intent.putExtra("title", "授权");
                            intent.putExtra("msg", msgText);
                            activity.startActivity(intent);
                        }
                    } else {
                        LoadingDialog2.dismiss();
                        ToastUtils.showToast(activity, msg);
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

    /**
     * Reads update, force, address and version from app_config, saves address under app_address,
     * and appends any content_arr lines to updateContents. When update is 1 it starts the download
     * page, forced only when force is 1. Any exception, including a missing key, is caught and
     * printed, so a bad config never stops the home load.
     */
    public void checkAppUpdate(JSONObject json) {
        try {
            int update = json.getInt("update");//1代表有新版本
            int force = json.getInt("force");//1代表需要强制升级
            String address = json.getString("address");//升级地址
            String version = json.getString("version");
            SpUtils.putString(activity, "app_address", address);
            if (json.has("content_arr")) {
                JSONArray jsonArrayContent = json.getJSONArray("content_arr");
                for (int i = 0; i < jsonArrayContent.length(); ++i) {
                    updateContents.add(jsonArrayContent.getString(i));
                }
            }
            if (update == 1) {
                if (force == 1) {
                    // The two builders differ only in setForce. The cast works because
                    // updateContents is created as an ArrayList.
                    DownloadLauncher launcher = new DownloadLauncher.Builder(this)
                            .setUrl(address)
                            .setTitle(version)
                            .setAppName(getString(com.wintone.R.string.app_name))
                            .setForce(true)
                            .setDescriptions((ArrayList<String>) updateContents).build();
                    launcher.startDownloadActivity();
                } else {
                    DownloadLauncher launcher = new DownloadLauncher.Builder(this)
                            .setUrl(address)
                            .setTitle(version)
                            .setAppName(getString(com.wintone.R.string.app_name))
                            .setForce(false)
                            .setDescriptions((ArrayList<String>) updateContents).build();
                    launcher.startDownloadActivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step for device channels. It asks whether this device is bound for the channel and
     * combines bindStatus with the registerStatus from checkChannelRegister. bindStatus 2 always
     * opens MerBindDeviceActivity and 4 shows the server message. 1 opens the binding page for
     * 20001, or for 10001 when it is already registered, and each of these cases returns.
     * Otherwise registerStatus 2 creates the order, 1 or 4 opens a registration page, and anything
     * else opens the failure page.
     */
    private void checkChannelBinding(final String type, final JSONObject orderInfo) {
        String deviceId = DeviceInfoUtils.getDeviceId(activity);
        String url = AppConfig.checkBindStatusUrl + session2 + "&channelCode=" + type + "&mobileId=" + deviceId;
        HttpUtils.getSigned(activity, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String message = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String status = jsonData.getString("bindStatus");
                        // The binding fields are reset on every response so values from an earlier
                        // channel are never sent; they are filled only when data has merId.
                        merId = "";
                        phoneNo = "";
                        expandCode = "";
                        String orderMessage = orderInfo.getString("msg");
                        String orderStatus = orderInfo.getString("registerStatus");
                        if (jsonData.has("merId")) {
                            merId = jsonData.getString("merId");
                            phoneNo = jsonData.getString("phoneNo");
                            expandCode = jsonData.getString("expandCode");
                        }
                        if (status.equals("1")) {
                            // Example: type 10001 with registerStatus 1 and bindStatus 1 skips the
                            // binding page here and falls through to the registration pages.
                            if (type.equals("20001") || (type.equals("10001") && orderStatus.equals("2"))) {
                                Intent intent = new Intent(activity, MerBindDeviceActivity.class);
                                intent.putExtra("title", "绑定设备");
                                intent.putExtra("merId", merId);
                                intent.putExtra("phoneNo", phoneNo);
                                intent.putExtra("expandcode", expandCode);
                                intent.putExtra("channelCode", type);
                                startActivity(intent);
                                return;
                            }
                        } else if (status.equals("2")) {
                            LoadingDialog2.dismiss();
                            Intent intent = new Intent(activity, MerBindDeviceActivity.class);
                            intent.putExtra("title", "绑定设备");
                            intent.putExtra("merId", merId);
                            intent.putExtra("phoneNo", phoneNo);
                            intent.putExtra("expandcode", expandCode);
                            intent.putExtra("channelCode", type);
                            intent.putExtra("bindStatus", status);
                            startActivity(intent);
                            return;
                        } else if (status.equals("4")) {
                            ToastUtils.showToast(activity, message);
                            return;
                        }
                        if (orderStatus.equals("2")) {
                            createOrder();
                        } else if (orderStatus.equals("1") || orderStatus.equals("4")) {
                            // With no expandCode in the registration data, statuses 1 and 4 open
                            // nothing.
                            if (orderInfo.has("expandCode")) {
                                // For 20001, a registerChannel of 10001 leads to
                                // MerchantRegisterActivity, and any other or absent value to
                                // AutRegistryActivity. Every other type uses
                                // MerchantRegisterActivity.
                                if (type.equals("20001")) {
                                    if (orderInfo.has("registerChannel")) {
                                        String channel = orderInfo.getString("registerChannel");
                                        if (channel.equals("10001")) {
                                            // This local comes from the registration data and
                                            // shadows the field of the same name, which still
                                            // holds the binding value.
                                            String expandCode = orderInfo.getString("expandCode");
                                            Intent intent = new Intent(activity, MerchantRegisterActivity.class);
                                            intent.putExtra("title", "开通商户");
                                            intent.putExtra("expandCode", expandCode);
                                            startActivity(intent);
                                        } else {
                                            String expandCode = orderInfo.getString("expandCode");
                                            Intent intent = new Intent(activity, AutRegistryActivity.class);
                                            intent.putExtra("title", "条码支付开通");
                                            intent.putExtra("expandCode", expandCode);
                                            startActivity(intent);
                                        }
                                    } else {
                                        String expandCode = orderInfo.getString("expandCode");
                                        Intent intent = new Intent(activity, AutRegistryActivity.class);
                                        intent.putExtra("title", "条码支付开通");
                                        intent.putExtra("expandCode", expandCode);
                                        startActivity(intent);
                                    }
                                } else {
                                    String expandCode = orderInfo.getString("expandCode");
                                    Intent intent = new Intent(activity, MerchantRegisterActivity.class);
                                    intent.putExtra("title", "开通商户");
                                    intent.putExtra("expandCode", expandCode);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            Intent intent = new Intent(activity, MerOpenFailActivity.class);
                            intent.putExtra("title", "开通失败");
                            intent.putExtra("msg", orderMessage);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(activity, message);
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
            }
        });
    }

    /**
     * Builds a list of every installed package name from PackageManager and checks it for the
     * given name; a null package list gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                packageNames.add(packageInfoList.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Posts the device model, type 01, OS name and SDK level to the queryPos service. respCode 00
     * opens the forced download page with the returned URL under request code 229. Any other code
     * shows the unsupported toast only when isShowToast is true, which the payment flow passes and
     * the resume and show paths do not. A network failure only closes the dialog.
     */
    private void queryPosAndDownload(boolean isShowToast) {
        JSONObject object = new JSONObject();
        try {
            object.put("deviceModel", Build.MODEL);
            object.put("deviceType", "01");
            object.put("deviceOs", "android");
            object.put("osVersion", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingDialog2.show(activity);
        HttpApi.postBody(AppConfig.mobilePosUrl + "mobilepos/managementService/queryPos", object.toString(), new HttpCallback.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog2.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog2.dismiss();
                Gson gson = new Gson();
                QueryPosBean bean = gson.fromJson(response, QueryPosBean.class);
                if (bean.getRespCode().equals("00")) {
                    Intent intent = new Intent(activity, DownloadPosActivity.class);
                    intent.putExtra("extra_download_app_name", "pos_hw_pm");
                    intent.putExtra("extra_url", bean.getUrl());
                    intent.putExtra("extra_title", "下载银联安全服务");
                    intent.putExtra("extra_force", true);
                    startActivityForResult(intent, 229);
                } else {
                    if (isShowToast) {
                        ToastUtils.showToast(activity, "该手机硬件不支持");
                    }
                }
            }
        });
    }

    /**
     * Non-cancelable dialog: confirm opens NFC settings from the given activity and cancel just
     * closes it. The payment branches show it when an adapter exists but is turned off.
     */
    private void showNfcSettingsDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否跳转到设置页面打开NFC功能");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openNfcSettings(activity);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }
}
