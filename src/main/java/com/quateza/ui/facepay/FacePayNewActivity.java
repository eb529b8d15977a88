/*
 * Drives a face-verified payment for the amount passed in the launching intent, using one of
 * several server-listed payment channels. onCreate loads the channels and then the bound cards,
 * which fill the channel list; the face button then branches on the selected channel's type and
 * open state. Type 1 channels create an order and hand it to the WalletPay SDK. Type 2 channels
 * show a card dialog, ask for camera permission, run face capture, upload the compressed photo and
 * finally charge the chosen card. Every request carries the stored session and is judged by its
 * "ec" field, and shared fields such as selectedType, cardList, cardId and payOrder carry state
 * from one step to the next.
 */
package com.quateza.ui.facepay;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.bumptech.glide.Glide;
import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.google.gson.Gson;
import com.quateza.adapter.FaceCardAdapter;
import com.quateza.adapter.FaceTypeNewAdapter;
import com.quateza.baseui.BaseWhiteActivity;
import com.quateza.bd_facesdk.ExampleApplication;
import com.quateza.bd_facesdk.FaceDetectExpActivity;
import com.quateza.bd_facesdk.FaceSdkConfig;
import com.quateza.bean.CreatePayOrderBean;
import com.quateza.bean.FaceCardListBean;
import com.quateza.bean.FaceTypeBean;
import com.quateza.bean.OrderScanBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.LoadMoreListener;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionManager;
import com.quateza.ui.MerOpenFailActivity;
import com.quateza.ui.PayProcessActivity;
import com.quateza.ui.PayResultActivity;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.mcompressor.CompressBuilder;
import com.quateza.utils.mcompressor.CompressUnit;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.MyListview;
import com.quateza.views.LoadingDialog2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacePayNewActivity extends BaseWhiteActivity implements LoadMoreListener, PermissionCallbacks {

    /**
     * Lists the channels held in typeList; tapping a row moves the selection flag and sets
     * selectedType.
     */
    private MyListview typeListView;

    private Button faceButton;
    private TextView titleView;
    private ImageView backIcon;
    private TextView moneyView;
    private String money;
    /**
     * Written on the UI thread by the face SDK init callbacks; onPermissionGranted will not open
     * face capture until this is true.
     */
    private boolean sdkReady;
    /**
     * Shared by reference with typeAdapter, so loadPayTypes clears and refills this same list
     * instead of replacing it.
     */
    private List<FaceTypeBean> typeList = new ArrayList<>();
    /**
     * Channel the face button acts on; null until the user taps a row or the first loaded channel
     * is already open.
     */
    private FaceTypeBean selectedType;
    private FaceTypeNewAdapter typeAdapter;
    /**
     * Bound cards from the last successful loadCardList; null before that, which is why onLoadMore
     * and bindTypeAdapter return early on null.
     */
    private FaceCardListBean cardList;
    /**
     * One code for both the permission request and the face capture activity result, so
     * onPermissionGranted and onActivityResult each filter on it.
     */
    public final int CAMERA_REQUEST = 7;
    private String cardName;
    private String cardIcon;
    private int selectedPosition = 0;
    /**
     * Card charged by payWithCard; loadCardList resets it to the first card or to an empty string,
     * and picking a card in the popup overwrites it.
     */
    private String cardId;
    private WalletPay walletPay;
    /**
     * Order parsed in createPayOrder; startWalletPay and its PROCESS branch read it, so it must be
     * set before the wallet is evoked.
     */
    private CreatePayOrderBean payOrder;
    /**
     * Read once in onCreate and appended to the URL of each request this activity makes.
     */
    private String session;
    private OrderScanBean orderScan;
    private String cardNumber;
    private static final int REQUEST_ALT_SERVICE = 30001;
    private static final int REQUEST_OPEN_SERVICE = 30002;
    /**
     * Card names in list order, cleared and rebuilt on each successful card load.
     */
    private List<String> cardNames = new ArrayList<>();

    /**
     * Registers the selected channel with the server and then continues straight into payment, so
     * the user does not have to tap the face button again. On ec 200 the channel is marked open,
     * type 1 goes to createPayOrder and any other type to the card dialog; ec 400 shows the server
     * message, and other codes are dropped with no message.
     */
    private void verifyChannelOpen() {
        LoadingDialog2.show(this);

        String url = AppConfig.pospRegisterChannelUrl + session + "&channelCode=" + selectedType.getChannel();

        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (statusCode == 200) {
                        //更新选择状态,同时更新
                        for (int i = 0; i < typeList.size(); i++) {
                            // Entries are matched by channel code, and selectedType is flagged
                            // separately, so the open state lands on both the list row and the
                            // object the face button reads, even when the two are different
                            // instances.
                            if (selectedType.getChannel().equals(typeList.get(i).getChannel())) {
                                typeList.get(i).setIs_open(1);
                                selectedType.setIs_open(1);
                            }
                        }
                        if (selectedType.getType() == 1) {
                            createPayOrder();
                        } else {
                            showPayCardDialog();
                        }

                    } else if (statusCode == 400) {
                        ToastUtils.showToast(FacePayNewActivity.this, msg);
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

                // The loading dialog shown at the start is closed here after a handled response,
                // and in onFailure when the request fails.
                LoadingDialog2.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();


            }
        });
    }

    /**
     * Builds the channel adapter from both typeList and the card list on first use and only
     * notifies it afterwards; it does nothing until a channel is selected and cards have loaded.
     */
    private void bindTypeAdapter() {
        if (selectedType == null || cardList == null) {
            return;
        }

        if (typeAdapter == null) {
            typeAdapter = new FaceTypeNewAdapter(typeList, cardList.getList(), this, this);
            typeListView.setAdapter(typeAdapter);
        } else {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the face SDK's current config object, overwrites its quality, occlusion, pose, crop
     * and timing thresholds with fixed values, and stores it back on the SDK; the method always
     * returns true.
     */
    private boolean configureFaceSdk() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 模糊度
        config.setBlurnessValue(0.4f);
        // 光照
        config.setBrightnessValue(200f);
        //亮度最大值
        config.setBrightnessMaxValue(60f);

        // 左眼遮挡
        config.setOcclusionLeftEyeValue(0.4f);
        // 右眼遮挡
        config.setOcclusionRightEyeValue(0.4f);
        // 鼻子遮挡
        config.setOcclusionNoseValue(0.4f);
        // 嘴巴遮挡
        config.setOcclusionMouthValue(0.4f);
        // 左脸颊遮挡
        config.setOcclusionLeftContourValue(0.4f);
        // 右脸颊遮挡
        config.setOcclusionRightContourValue(0.4f);
        // 下巴遮挡
        config.setOcclusionChinValue(0.4f);

        // 可检测人脸角度
        config.setHeadPitchValue(15);
        config.setHeadYawValue(15);
        config.setHeadRollValue(15);
        // 最小人脸尺寸
        config.setMinFaceSize(200);
        // 没有人脸
        config.setNotFaceValue(0.6f);
        config.setEyeClosedValue(0.7f);
        // 图片缓存数量
        config.setCacheImageNum(3);

        // 提示音
        config.setSound(ExampleApplication.detectionEnabled);

        // 抠图相关参数
        config.setScale((float) 1.0);
        // The crop is 480 wide by 640 high, a 3:4 portrait frame.
        config.setCropHeight(640);
        config.setCropWidth(480);
        config.setEnlargeRatio(1.5f);

        config.setSecType(0);
        config.setTimeDetectModule(15000);
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1);

        // Storing the object back is what hands the changed values to FaceSDKManager.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

    /**
     * Two-button prompt whose confirm opens FaceAddBankCardActivity with the credit-card binding
     * title; refresh reloads the cards when a face_bind_card event arrives.
     */
    private void showBindCardDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);

        final View view = inflater.inflate(R.layout.dialog_bind_card, null);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        dialog.show();
        Button cancel = view.findViewById(R.id.btn_cancel);
        Button confirm = view.findViewById(R.id.btn_change);
        TextView contentView = view.findViewById(R.id.tv_content);
        cancel.setOnClickListener(view1 -> dialog.dismiss());
        confirm.setOnClickListener(view12 -> {
            Intent intent = new Intent(this, FaceAddBankCardActivity.class);
            intent.putExtra("title", "绑定信用卡");
            startActivity(intent);
            dialog.dismiss();
        });
    }

    /**
     * Bottom popup listing the bound cards, plus an add row that opens the card binding screen.
     * Tapping a card makes it the current one and reopens the pay dialog; long-pressing offers
     * deletion. The popup is dismissed after each action.
     */
    private void showCardPopup() {
        View contentView = View.inflate(this, R.layout.dialog_listview_bank_card, null);
        MyListview lvAlbum = contentView.findViewById(R.id.lv_listview);
        RelativeLayout rlAdd = contentView.findViewById(R.id.rl_add);
        // The adapter shares cardList's list, so the selection flags set in the click handler
        // below show up after notifyDataSetChanged.
        final FaceCardAdapter adapter = new FaceCardAdapter(cardList.getList(), this, 9);
        lvAlbum.setAdapter(adapter);
        CustomPopWindow popupWindow = new CustomPopWindow.PopupWindowBuilder(this).size(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(contentView).setFocusable(true).create().showAtLocation(contentView, Gravity.BOTTOM, 0, 0);


        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FacePayNewActivity.this, FaceAddBankCardActivity.class);
                intent.putExtra("title", "绑定信用卡");
                startActivity(intent);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // Exactly one card ends up flagged as selected. Its id, name and icon are copied into the
        // fields that showPayCardDialog and payWithCard read, and only then is the pay dialog
        // rebuilt, so it shows the newly picked card.
        lvAlbum.setOnItemClickListener((parent, view, position, id) -> {
            FaceCardListBean.ListBean item = cardList.getList().get(position);
            if (cardList != null) {
                for (int i = 0; i < cardList.getList().size(); i++) {
                    FaceCardListBean.ListBean bean = cardList.getList().get(i);
                    if (i == position) {
                        bean.setSelect(true);
                    } else {
                        bean.setSelect(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            cardId = item.getId();
            cardName = item.getName();
            cardIcon = item.getIco();
            showPayCardDialog();
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });
        // Returning true consumes the long press, so the item click handler above does not also
        // fire and reopen the pay dialog.
        lvAlbum.setOnItemLongClickListener((parent, view, position, id) -> {
            showDeleteCardDialog(cardList.getList().get(position));
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            return true;
        });
    }

    /**
     * Shows the card's name; confirm calls deleteCard with its id, and deleteCard's success path
     * reloads both channels and cards.
     */
    private void showDeleteCardDialog(FaceCardListBean.ListBean item) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_delete_card, null);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        dialog.show();
        Button cancel = view.findViewById(R.id.btn_cancel);
        Button confirm = view.findViewById(R.id.btn_change);
        TextView contentView1 = view.findViewById(R.id.tv_content1);
        contentView1.setText(item.getName());
        cancel.setOnClickListener(view1 -> dialog.dismiss());
        confirm.setOnClickListener(view12 -> {
            deleteCard(item.getId());
            dialog.dismiss();
        });
    }


    /**
     * Shown for an unopened channel whose silent value is not "2"; confirm opens that channel's
     * own url in WebviewServiceActivity under REQUEST_OPEN_SERVICE.
     */
    private void showFaceOpenDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);

        final View view = inflater.inflate(R.layout.dialog_face_open, null);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        dialog.show();
        Button cancel = view.findViewById(R.id.btn_cancel);
        Button confirm = view.findViewById(R.id.btn_change);
        TextView contentView = view.findViewById(R.id.tv_content);
        cancel.setOnClickListener(view1 -> dialog.dismiss());
        confirm.setOnClickListener(view12 -> {
            Intent intent = new Intent(FacePayNewActivity.this, WebviewServiceActivity.class);
            intent.putExtra("url", selectedType.getUrl());
            startActivityForResult(intent, REQUEST_OPEN_SERVICE);
            dialog.dismiss();
        });

    }


    /**
     * Builds the top-anchored pay sheet from the current money, cardName, cardIcon and cardId
     * fields, so those fields must be set before it is called. Tapping the bank row opens card
     * selection through onLoadMore; the pay button either sends the user to bind a card or starts
     * the camera permission, face capture and upload chain.
     */
    private void showPayCardDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // 引入窗口布局
        final View view = inflater.inflate(R.layout.dialog_face_pay_card, null);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        // Not cancelable, so the sheet closes only through the close icon, the bank row or the pay
        // button, never by a back press or an outside tap.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Window offsets are in pixels; with the TOP gravity set below, y = 220 places the sheet
        // 220 px below the top edge, and x shifts it 10 px.
        params.x = 10;
        params.y = 220;
        window.setAttributes(params);
        dialog.show();
        window.setWindowAnimations(R.style.face_dialog_animation);
        window.setGravity(Gravity.TOP);
        // The close icon's id comes from the wallet SDK's R class, so the layout must use that SDK
        // id.
        ImageView cancel = view.findViewById(com.ehking.sdk.wepay.R.id.iv_close);
        Button confirm = view.findViewById(R.id.btn_pay);
        LinearLayout llBank = view.findViewById(R.id.ll_bank);
        ImageView ivBank = view.findViewById(R.id.iv_bank);
        TextView tvBank = view.findViewById(R.id.tv_bank);
        TextView tvMoney = view.findViewById(R.id.tv_money);
        tvMoney.setText(money);
        // With no card loaded, cardName is empty and the row reads as an add-card prompt instead
        // of a card name.
        if (TextUtils.isEmpty(cardName)) {
            tvBank.setText("添加信用卡");
        } else {
            tvBank.setText(cardName);
        }
        Glide.with(this).load(cardIcon).into(ivBank);
        llBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoadMore();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(view1 -> dialog.dismiss());
        // An empty cardId means no card is bound, so the user goes to card binding. Otherwise the
        // permission request leads to onPermissionGranted, face capture, onActivityResult,
        // uploadFaceImage and finally payWithCard.
        confirm.setOnClickListener(view12 -> {
            if (TextUtils.isEmpty(cardId)) {
                Intent intent = new Intent(this, FaceAddBankCardActivity.class);
                intent.putExtra("title", "绑定信用卡");
                startActivity(intent);
                dialog.dismiss();
            } else {
                requestCameraPermission();
                dialog.dismiss();
            }
        });

    }


    /**
     * Reads the amount and title from the launching intent, wires the back button, the channel row
     * selection and the face button. The face button's branching decides which payment path a
     * channel takes.
     */
    private void initView() {
        money = getIntent().getStringExtra("money");
        moneyView = findViewById(R.id.tv_money);
        titleView = findViewById(R.id.top_title);
        backIcon = findViewById(R.id.top_back);
        typeListView = findViewById(R.id.lv_feilvhide);
        faceButton = findViewById(R.id.btn_face);
        titleView.setText(getIntent().getStringExtra("title"));
        moneyView.setText(money);
        backIcon.setOnClickListener(view -> {
            finish();
        });
        // The loop leaves only the tapped row flagged and makes it selectedType; with three rows
        // and a tap on index 1, rows 0 and 2 are cleared and row 1 is set.
        typeListView.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int j = 0; j < typeList.size(); j++) {
                FaceTypeBean type = typeList.get(j);
                if (j == i) {
                    selectedType = type;
                    type.setSelect(true);

                } else {
                    type.setSelect(false);
                }
            }

            typeAdapter.notifyDataSetChanged();
            selectedPosition = i;
        });

        // Routing by the selected channel: an open type 1 goes to createPayOrder and an open type
        // 2 to the card dialog, both only when isFastClick returns false. An unopened channel with
        // silent "2" goes through verifyChannelOpen; any other unopened channel goes to the
        // service page. A type other than 1 or 2 does nothing.
        faceButton.setOnClickListener(view -> {
            if (selectedType != null) {
                if (selectedType.getType() == 1) {
                    //SILENT为2直接确认并注册通道，否则跳转服务页面
                    if (selectedType.getIs_open() == 1) {//已经开通
                        if (MainUtils.isFastClick()) {
                            return;
                        }
                        createPayOrder();
                    } else {
                        //未开通
                        if (selectedType.getSilent().equals("2")) {
                            verifyChannelOpen();
                        } else {
                            showFaceOpenDialog();
                        }
                    }

                } else if (selectedType.getType() == 2) {
                    if (selectedType.getIs_open() == 1) {//已经开通
                        if (MainUtils.isFastClick()) {
                            return;
                        }
                        showPayCardDialog();
                    } else {
                        //未开通
                        if (selectedType.getSilent().equals("2")) {
                            verifyChannelOpen();
                        } else {
                            showFaceOpenDialog();
                        }
                    }
                }

            } else {
                ToastUtils.showToast(FacePayNewActivity.this, "请选择通道");
            }
        });
    }

    /**
     * Starts the face SDK with the configured app id and license file. Both callbacks move to the
     * UI thread before writing sdkReady, which onPermissionGranted reads on that thread.
     */
    private void initFaceSdk() {
        FaceSDKManager.getInstance().initialize(this, FaceSdkConfig.appId,
                FaceSdkConfig.licenseFileName, new IInitCallback() {
                    @Override
                    public void initSuccess() {
                        FacePayNewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdkReady = true;
                            }
                        });

                    }

                    @Override
                    public void initFailure(final int errCode, final String errMsg) {
                        FacePayNewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdkReady = false;
                            }
                        });
                    }
                });
    }

    /**
     * Called from each onResume, so the wallet singleton is initialised with this activity every
     * time the activity returns to the foreground; startWalletPay skips evoking while walletPay is
     * null.
     */
    private void initWalletPay() {
        //初始化
        walletPay = WalletPay.Companion.getInstance();
        walletPay.init(this);
        walletPay.setColor("#FF4444", "#ffffff");
    }

    /**
     * Same create-or-notify logic as bindTypeAdapter but with no null guard; it is reached from
     * loadCardList after typeList and cardList have been refreshed.
     */
    private void refreshTypeAdapter() {
        if (typeAdapter == null) {
            typeAdapter = new FaceTypeNewAdapter(typeList, cardList.getList(), this, this);
            typeListView.setAdapter(typeAdapter);
        } else {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers the result callback before calling evoke, so the outcome of this order reaches the
     * handler below.
     */
    private void startWalletPay() {
        if (walletPay != null) {
            walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {

                @Override
                public void callback(@Nullable String orderId, @Nullable String resultStatus, @Nullable String errorMsg) {
                    // SUCCESS and PROCESS open their result screens and finish this activity; FAIL
                    // asks the server for a readable reason via reportPayFailure; CANCEL leaves
                    // the user here with a toast. An empty or unknown status is ignored.
                    if (!TextUtils.isEmpty(resultStatus)) {
                        if (resultStatus.equals("SUCCESS")) {
                            Intent intent = new Intent(FacePayNewActivity.this, PayResultActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("money", money);
                            startActivity(intent);
                            finish();
                        } else if (resultStatus.equals("FAIL")) {
                            reportPayFailure(errorMsg);
                        } else if (resultStatus.equals("CANCEL")) {
                            ToastUtils.showToast(FacePayNewActivity.this, "支付取消");
                        } else if (resultStatus.equals("PROCESS")) {
                            Intent intent = new Intent(FacePayNewActivity.this, PayProcessActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("orderNo", payOrder.getOrder_id());
                            intent.putExtra("money", money);
                            startActivity(intent);
                            finish();

                        }
                    }
                }
            });
            // Passes the merchant code, wallet id and order token from the server order, plus the
            // fixed mode "APP_PAY".
            walletPay.evoke(payOrder.getMerchantCode(), payOrder.getWalletId(), payOrder.getOrder_token(), "APP_PAY");
        }
    }

    /**
     * Plain card reload that refreshes the channel list instead of opening the pay dialog.
     */
    private void reloadCardList() {
        loadCardList(false);
    }

    /**
     * Asks the server to create a pay order for the selected channel and amount. On ec 200 the
     * "data" object is parsed into payOrder and the wallet is evoked at once; any other ec shows
     * the server message and the user stays on this screen.
     */
    private void createPayOrder() {
        LoadingDialog2.show(this);
        // The ip parameter is sent with no value.
        String url = AppConfig.createPayOrderUrl + session + "&channel=" + selectedType.getChannel() + "&money=" + money + "&ip=";
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (statusCode == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        payOrder = gson.fromJson(dataObject.toString(), CreatePayOrderBean.class);
                        startWalletPay();
                    } else {
                        ToastUtils.showToast(FacePayNewActivity.this, msg);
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
     * Deletes the card with the given id on the server; on success it reloads channels and,
     * through them, cards, and on any other ec it shows the server message.
     */
    private void deleteCard(String id) {
        LoadingDialog2.show(this);

        String url = AppConfig.pospDelCardUrl + session + "&id=" + id;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (statusCode == 200) {
                        // Reloading through loadPayTypes resets the current card to the first
                        // remaining one, or to empty values if none are left.
                        loadPayTypes();
                    } else {
                        ToastUtils.showToast(FacePayNewActivity.this, msg);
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
     * Final step of the card path, reached from uploadFaceImage after a successful photo upload.
     * It charges cardId for money on the selected channel and routes to a result screen based on
     * payStatus.
     */
    private void payWithCard() {
        if (TextUtils.isEmpty(cardId)) {
            ToastUtils.showToast(this, "请选择信用卡");
            return;
        }
        LoadingDialog2.show(this);

        String url = AppConfig.pospPayOrderQuickUrl + session + "&money=" + money + "&id=" + cardId + "&channel=" + selectedType.getChannel();
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (statusCode == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        orderScan = gson.fromJson(dataObject.toString(), OrderScanBean.class);
                        // SUCCESS opens the result page; ERROR opens the failure page with the
                        // response's "em" text; any other status is treated as in progress and
                        // opens the processing page with the order id. Each branch finishes this
                        // activity.
                        if (orderScan.getPayStatus().equals("SUCCESS")) {
                            Intent intent = new Intent(FacePayNewActivity.this, PayResultActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("money", money);
                            startActivity(intent);
                            finish();
                        } else if (orderScan.getPayStatus().equals("ERROR")) {//下单失败显示失败原因页面
                            Intent intent = new Intent(FacePayNewActivity.this, MerOpenFailActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("msg", msg);
                            startActivity(intent);
                            finish();
                        } else {
                            //进行中
                            Intent intent = new Intent(FacePayNewActivity.this, PayProcessActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("orderNo", orderScan.getOrder_id());
                            intent.putExtra("money", money);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        ToastUtils.showToast(FacePayNewActivity.this, msg);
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
     * Asks for camera and external storage access under CAMERA_REQUEST, with a rationale dialog
     * when needed; the outcome arrives through onRequestPermissionsResult at onPermissionGranted
     * or onPermissionDenied.
     */
    private void requestCameraPermission() {
        PermissionManager.with(this).requestCode(CAMERA_REQUEST).permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale((requestCode, rationale) -> {
            PermissionManager.rationaleDialog(this, rationale).show();
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the face capture result under CAMERA_REQUEST is acted on here; an OK result carries
        // the path of the best captured frame under "bestimage_path".
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                String bestImagePath = data.getStringExtra("bestimage_path");
                // Re-encodes the frame as a JPEG with quality 100 and a 300 KB size cap into the
                // img2 folder under appDir; uploadFaceImage deletes appDir afterwards.
                File imageFile = CompressBuilder.create().setFormat(Bitmap.CompressFormat.JPEG).setQuality(100)
                        .setMaxSize(300, CompressUnit.KB)
                        .setSourcePath(bestImagePath)
                        .setDestDir(AppConfig.appDir + "/img2")
                        .compress();
                //上传图片进行人脸比对
                RequestParams requestParams = new RequestParams();
                //添加图片参数
                requestParams.addFormDataPart("image", imageFile);
                requestParams.addFormDataPart("type", 12);
                uploadFaceImage(requestParams);
            } else {
                //人脸识别失败
                showFaceErrorDialog("人脸识别失败");
            }
        }

    }

    /**
     * The session is read before loadPayTypes so its first request URL includes it. Face SDK
     * initialisation starts in parallel with the network load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_pay_new);
        session = SpUtils.getString(this, "session");
        // Paired with the unregister in onDestroy; while registered, refresh receives
        // face_bind_card messages.
        EventBus.getDefault().register(this);
        initView();
        loadPayTypes();
        initFaceSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Hands the result to PermissionManager, which calls back into onPermissionGranted or
     * onPermissionDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * initWalletPay runs here so the wallet is ready whenever the user can tap pay, including
     * after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        initWalletPay();
    }

    /**
     * Fetches the channel list and rebuilds typeList from "data", then chains into the card load,
     * which attaches or refreshes the adapter. Public so it can be called from outside the
     * activity as well as from deleteCard.
     */
    public void loadPayTypes() {
        LoadingDialog2.show(this);

        String url = AppConfig.scanFaceTypeUrl + session;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (statusCode == 200) {
                        //更新选择状态
                        typeList.clear();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            Object o = dataArray.get(i);
                            Gson gson = new Gson();
                            FaceTypeBean typeBean = gson.fromJson(o.toString(), FaceTypeBean.class);
                            // Only the first channel can be preselected, and only if it is already
                            // open. For example, if the first of three channels has is_open 0, no
                            // row is flagged and selectedType keeps whatever value it had before.
                            if (i == 0) {
                                if (typeBean.getIs_open() == 1) {
                                    selectedType = typeBean;
                                    typeBean.setSelect(true);//默认选中
                                } else {
                                    typeBean.setSelect(false);
                                }

                            } else {
                                typeBean.setSelect(false);
                            }
                            typeList.add(typeBean);
                        }
                        //刷新卡列表后适配适配器
                        reloadCardList();
                    } else {
                        ToastUtils.showToast(FacePayNewActivity.this, msg);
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

    //eventbus推送绑定卡成功刷新使用
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(String message) {
        // A "face_bind_card" message reloads the cards and reopens the pay dialog with the first
        // card; any other message string is ignored.
        switch (message) {
            case "face_bind_card":
                loadCardList(true);
                break;
        }

    }

    /**
     * Shows the given message; confirm restarts the permission and face capture step, and cancel
     * just closes the dialog.
     */
    private void showFaceErrorDialog(String msg) {
        LayoutInflater inflater = LayoutInflater.from(this);

        final View view = inflater.inflate(R.layout.dialog_face_err, null);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        dialog.show();
        Button cancel = view.findViewById(R.id.btn_cancel);
        Button confirm = view.findViewById(R.id.btn_change);
        TextView contentView = view.findViewById(R.id.tv_content);
        contentView.setText(msg);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
                dialog.dismiss();
            }
        });
    }

    /**
     * Reached from the pay dialog's bank row and through the LoadMoreListener interface. It does
     * nothing before cards load, shows the card picker when at least one card exists, and
     * otherwise opens card binding.
     */
    @Override
    public void onLoadMore() {
        if (cardList == null) {
            return;
        }
        if (cardList.getList().size() > 0) {
            showCardPopup();
        } else {
            Intent intent = new Intent(this, FaceAddBankCardActivity.class);
            intent.putExtra("title", "绑定信用卡");
            startActivity(intent);
        }
    }

    /**
     * Reports the wallet's FAIL message to the server log endpoint and shows the server's returned
     * "message" in a toast and on the failure page before finishing. If ec is not 200 it only
     * shows a toast and stays here.
     */
    private void reportPayFailure(String errMsg) {
        LoadingDialog2.show(this);
        String url = AppConfig.orderErrorMessageLogUrl + session + "&message=" + errMsg + "&source=YSF";
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (statusCode == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String message = dataObject.getString("message");
                        ToastUtils.showToast(FacePayNewActivity.this, "支付失败，原因" + message);
                        Intent intent = new Intent(FacePayNewActivity.this, MerOpenFailActivity.class);
                        intent.putExtra("title", "交易结果");
                        intent.putExtra("msg", message);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showToast(FacePayNewActivity.this, msg);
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
     * Loads the bound cards, flags the first one as selected, and copies its id, name and icon
     * into the current-card fields, or empty strings when the list is empty. openDialog picks the
     * follow-up: true reopens the pay dialog, false refreshes the channel list.
     */
    private void loadCardList(boolean openDialog) {
        HttpUtils.getSigned(this, AppConfig.pospCardListUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (statusCode == 200) {
                        cardNames.clear();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        cardList = gson.fromJson(dataObject.toString(), FaceCardListBean.class);
                        if (cardList != null) {
                            for (int i = 0; i < cardList.getList().size(); i++) {
                                cardNames.add(cardList.getList().get(i).getName());
                                if (i == 0) {
                                    cardList.getList().get(i).setSelect(true);
                                } else {
                                    cardList.getList().get(i).setSelect(false);
                                }
                            }
                            if (cardList.getList().size() > 0) {
                                cardId = cardList.getList().get(0).getId();
                                cardName = cardList.getList().get(0).getName();
                                cardIcon = cardList.getList().get(0).getIco();
                            } else {
                                cardName = "";
                                cardId = "";
                                cardIcon = "";
                            }
                        }
                        // The face_bind_card event path passes true so a newly bound card is
                        // offered for payment at once; the path from loadPayTypes passes false.
                        if (openDialog) {
                            showPayCardDialog();
                        } else {
                            refreshTypeAdapter();
                        }
                    } else {
                        ToastUtils.showToast(FacePayNewActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // This method never shows the loading dialog itself, but closing it here and in
                // onFinish ends the one loadPayTypes opened, since that request chains into this
                // one.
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
     * Denials of other request codes skip the toast but can still trigger the settings dialog when
     * a permission is permanently denied.
     */
    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        if (requestCode == CAMERA_REQUEST) {
            ToastUtils.showToast(this, "获取相机权限失败");
        }

        if (PermissionManager.hasAlwaysDeniedPermission(this, permissions)) {
            PermissionManager.defaultSettingDialog(this, 110).show();
        }
    }

    /**
     * Signs the upload URL by hand: it appends time_stamp, takes Md5Utils.generateSign of that
     * whole string and appends it as sign_str. So a base URL U becomes
     * U&time_stamp=T&sign_str=generateSign("U&time_stamp=T").
     */
    private void uploadFaceImage(RequestParams params) {
        String url = AppConfig.imgUploadNewUrl + session;
        long time = System.currentTimeMillis();
        String url1 = url + "&time_stamp=" + time;
        String sign = Md5Utils.generateSign(url1);
        url = url1 + "&sign_str=" + sign;
        // Uses HttpUtils.post rather than getSigned because the image is sent as multipart form
        // data.
        HttpUtils.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int statusCode = jsonObject.getInt("ec");
                    if (statusCode == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String imgUrl = dataObject.getString("url");
                        // A 200 response with an empty url counts as a failed upload and does not
                        // charge the card.
                        if (imgUrl.equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                        } else {
                            // payWithCard shows its own loading dialog and charges cardId, so the
                            // card is charged only after the face image upload succeeds.
                            payWithCard();
                            MobclickAgent.onEvent(getApplicationContext(), "upload_last_sucess");

                        }
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "upload_last_fail");
                        String msg = jsonObject.getString("em");
                        showFaceErrorDialog(msg);
                    }
                    //删除本地文件
                    File file = new File(AppConfig.appDir);
                    // Reached after both the success and the non-200 branches, but not after a
                    // JSON parse error. It removes all of appDir, including the img2 folder the
                    // compressed image was written to.
                    if (file.exists()) {
                        MainUtils.deleteRecursively(file);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(FacePayNewActivity.this, "上传失败");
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
                // Unlike the other requests, this one opens its loading dialog in onStart, because
                // onActivityResult does not show one before calling it.
                LoadingDialog2.show(FacePayNewActivity.this);
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }
        });
    }

    /**
     * Granting access starts face capture under CAMERA_REQUEST only once sdkReady is true;
     * otherwise the user is told to wait and must tap pay again.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        if (requestCode == CAMERA_REQUEST) {
            if (!sdkReady) {
                ToastUtils.showToast(this, "初始化中，请稍候...");
            } else {

                Intent intent = new Intent(this, FaceDetectExpActivity.class);
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        }
    }
}
