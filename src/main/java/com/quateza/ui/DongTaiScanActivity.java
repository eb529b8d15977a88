/*
 * Runs a dynamic payment-QR screen: it first asks for an amount, sends the user to QrCodeActivity,
 * and on return fetches a list of payment entries for that amount. The "index" entry is rendered
 * as a locally generated QR image, and the "other" entries fill a list for switching. A 60-second
 * timer re-requests the current entry, so the shown code keeps being replaced. When the server
 * lists device names, it scans over Bluetooth through DQSwiperController for a matching M2 device
 * and mirrors the current code onto it, driven by the controller's callbacks through connectState,
 * scanning and autoConnect. A second request fills qrInfo, which the save popup uses to render and
 * store a shareable image.
 */
package com.quateza.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melvelia.ky.printer.DQSwiperController;
import com.melvelia.ky.printer.BluetoothDeviceHolder;
import com.melvelia.ky.printer.PrinterCallback;
import com.quateza.adapter.ScanTypeAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.DtqrBean;
import com.quateza.bean.QRBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.qrcode.QrCodeActivity;
import com.quateza.utils.AnimationUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.QrCodeUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ScreenshotUtils;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DongTaiScanActivity extends BaseBlueActivity implements View.OnClickListener, PrinterCallback {

    private ImageView backView;
    private TextView titleView;

    private ProgressLinearLayout progressLayout;
    private ListView typeListView;

    private String sessionId;

    /**
     * Backs the ScanTypeAdapter; the two loaders clear and refill this same list instance in
     * place, so notifyDataSetChanged is enough after the adapter exists.
     */
    private List<DtqrBean> typeList = new ArrayList<>();

    /**
     * Amount as typed in the amount dialog, at most two decimals and five integer digits. It is
     * sent as the money query parameter, shown with a yen sign, and returned to the caller on
     * top_back.
     */
    private String amount = "";


    /**
     * Restarted by every showItem call, so each newly shown code gets a full minute before it is
     * reloaded.
     */
    private RefreshTimer refreshTimer;


    /**
     * Filled by getSecureFlag; showSavePopup does nothing while it is still null.
     */
    private QRBean qrInfo = null;
    private Bitmap popupQrBitmap = null;
    /**
     * Temporary JPEG path for the latest generated QR. showItem and the save popup both overwrite
     * it, and the handler deletes whatever file it names after each message.
     */
    private String imagePath;

    private CustomPopWindow popWindow = null;

    //二维码页面数据
    private TextView setMoneyView, savePicView, moneyView;

    private ImageView logoView;
    private ImageView qrCodeView;

    private Bitmap qrCodeBitmap;

    private TextView wayView;

    private ImageView qrImageView;

    private ScanTypeAdapter typeAdapter = null;

    private LinearLayout saveLayout;

    /**
     * The entry currently displayed and pushed to the device. It is replaced by the server's
     * "index" object on every successful load, or by a list tap.
     */
    private DtqrBean selectedItem = null;

    /**
     * Bluetooth devices whose names matched deviceNames; connection attempts always use element 0.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    /**
     * 2 is set when the controller reports a connection (onScanStarted), and 3 after disconnection
     * or a failed connection; 2 makes new codes go straight to the device.
     */
    private int connectState = 0;

    private boolean scanning = false;

    /**
     * Empty until loadDeviceNames succeeds; while empty, no Bluetooth work is started and the M2
     * hint is hidden.
     */
    private String[] deviceNames = {};


    private final int enableBtRequestCode = 127;
    public DQSwiperController swiperController;

    private final int scanQrRequestCode = 128;
    private TextView m2InfoView;

    /**
     * Cleared when an automatic connect is started so later scan results do not start another;
     * reset to true by the disconnect and failure callbacks.
     */
    private boolean autoConnect = true;

    /**
     * Runs on the main thread and receives results from the QR-generation threads. 222 shows the
     * main code, 115 fills the popup image, saves a screenshot of saveLayout under imageDir and
     * dismisses the popup, and any other value (112) shows the failure toast. In every case, the
     * temporary JPEG at imagePath is then deleted, because the bitmap has already been decoded
     * from it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222) {
                qrCodeView.setImageBitmap(qrCodeBitmap);
            } else if (msg.what == 115) {
                String path = AppConfig.imageDir + "ewm_" + System.currentTimeMillis() + ".png";
                qrImageView.setImageBitmap(popupQrBitmap);
                ScreenshotUtils.saveView(DongTaiScanActivity.this, saveLayout, new File(path));
                ToastUtils.show(getApplicationContext(), "保存成功，保存地址为" + path);
                popWindow.dismiss();
            } else {
                ToastUtils.show(getApplicationContext(), "生成二维码失败");
            }
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the main screen views and click listeners; it must run after setContentView, and
     * before any loader callback touches these fields.
     */
    private void initView() {
        progressLayout = findViewById(R.id.ll_progress);
        backView = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        titleView.setText(getIntent().getStringExtra("title"));
        typeListView = findViewById(R.id.lv_type);
        //二维码页面
        logoView = findViewById(com.ehking.sdk.wepay.R.id.img_icon);//图标
        wayView = findViewById(R.id.tv_name);//支付方式
        moneyView = findViewById(R.id.tv_money);//支付金额
        qrCodeView = findViewById(R.id.img_erweima);//动态二维码
        setMoneyView = findViewById(R.id.tv_setMoney);
        savePicView = findViewById(R.id.tv_savePic);
        m2InfoView = findViewById(R.id.tv_m2_info);

        backView.setOnClickListener(this);
        setMoneyView.setOnClickListener(this);
        savePicView.setOnClickListener(this);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap makes the tapped entry current even before its new code arrives, so the
                // timer and the amount dialog reload this entry.
                selectedItem = typeList.get(position);
                // The entry with id "4" is not requested from the server; instead QrCodeActivity
                // opens with the current amount and the entry's way text as its title.
                if(selectedItem.getId().equals("4")){
                    Intent serviceIntent= new Intent(getApplicationContext(), QrCodeActivity.class);
                    serviceIntent.putExtra("money",amount);
                    serviceIntent.putExtra("title",selectedItem.getWay());
                    startActivity(serviceIntent);
                }else {
                    loadQrByType(selectedItem.getId() + "");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth was turned on at loadQrList's request. When enabling succeeds, this repeats
        // the same three-way choice loadQrList makes: connect to the first found device, push the
        // code to an already connected device, or start a fresh ten-unit scan.
        if (requestCode == enableBtRequestCode) {
            if (resultCode == RESULT_OK) {
                //蓝牙已启动
                if (connectState == 1 && foundDevices.size() > 0) {
                    //自动连接
                    swiperController.connectDevice(foundDevices.get(0).getAddress(), 10);
                } else if (connectState == 2) {
                    m2InfoView.setText("M2设备已连接");
                    swiperController.getShowQRCodeText(DongTaiScanActivity.this, selectedItem.getText(), selectedItem.getUrl(), 60);
                } else {
                    m2InfoView.setText("打开M2设备，连接成功收款二维码即可显示在设备屏幕上");
                    foundDevices.clear();
                    scanning = true;
                    swiperController.startScan(null, 10);
                }
                AnimationUtils.animate(m2InfoView, AnimationUtils.AnimationState.STATE_SHOW, 2000);
            } else {
                //蓝牙不可用
                AnimationUtils.animate(m2InfoView, AnimationUtils.AnimationState.STATE_HIDDEN, 2000);
            }
        } else if (requestCode == scanQrRequestCode) {
            // Runs for any result code, so returning from QrCodeActivity always triggers the first
            // list load with an empty type, letting the server pick the default entry.
            loadQrList("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Besides closing, this path returns the current amount to the caller as RESULT_OK. A
            // running scan is stopped before an open connection is dropped.
            case R.id.top_back:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                Intent mIntent = new Intent();
                mIntent.putExtra("money", amount);
                setResult(RESULT_OK, mIntent);
                if (scanning) {
                    scanning = false;
                    swiperController.stopScan();
                }
                if (swiperController.isConnected()) {
                    swiperController.disconnectDevice();
                }
                finish();
                break;
            case R.id.tv_setMoney:
                // Mode 2 keeps the dialog cancelable and, on confirm, reloads the current entry
                // with the new amount.
                showAmountDialog(2);
                break;
            case R.id.tv_savePic:
                //保存
                showSavePopup();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtscan);
        //一分钟后重新请求接口刷新二维码
        refreshTimer = new RefreshTimer(60 * 1000, 1 * 1000);

        sessionId = SpUtils.getString(DongTaiScanActivity.this, "session");

        swiperController = DQSwiperController.getInstance(getApplicationContext());
        swiperController.setDCSwiperControllerListener(this);

        // The order matters: views must exist before the requests return, and the amount dialog in
        // mode 1 is what eventually leads to the first QR load via onActivityResult.
        initView();
        // Both requests run asynchronously. If the device-name response arrives after loadQrList
        // succeeds, that first load skips the Bluetooth setup.
        getSecureFlag();
        loadDeviceNames();
        showAmountDialog(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the 60-second reload loop, which would otherwise keep calling
        // loadQrByType after the screen is gone.
        refreshTimer.cancel();
        swiperController.disconnectDevice();
        swiperController.unRegister();
    }

    @Override
    public void onError(int i) {
        ToastUtils.show(this, "错误");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same cleanup as top_back, except that no result intent is set before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //点击返回键
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && imm.isActive()) {
                //隐藏键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (scanning) {
                scanning = false;
                swiperController.stopScan();
            }
            if (swiperController.isConnected()) {
                swiperController.disconnectDevice();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests the code list for the current amount. On ec 200, it makes the server's "index"
     * entry current, shows it, and refills the list from "other". After that, when device names
     * are known, it makes sure Bluetooth is on, or starts connecting or scanning. Any other ec is
     * ignored silently, and malformed JSON is only logged.
     */
    private void loadQrList(String type) {
        // sessionId is appended directly to the base URL, followed by money and type as further
        // query parameters.
        String url = AppConfig.scanCreateEwmUrl + sessionId + "&money=" + amount + "&type=" + type;
        HttpUtils.get(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jObj = new JSONObject(t);
                    int ec = jObj.getInt("ec");
                    if (ec == 200) {
                        typeList.clear();
                        JSONObject jData = jObj.getJSONObject("data");
                        JSONObject jIndex = jData.getJSONObject("index");
                        Gson gson = new Gson();
                        selectedItem = gson.fromJson(jIndex.toString(), DtqrBean.class);
                        JSONArray jOther = jData.getJSONArray("other");
                        for (int i = 0; i < jOther.length(); i++) {
                            typeList.add(gson.fromJson(jOther.getJSONObject(i).toString(), DtqrBean.class));
                        }
                        showItem(selectedItem);

                        if (typeAdapter == null) {
                            typeAdapter = new ScanTypeAdapter(typeList, getApplicationContext());
                            typeListView.setAdapter(typeAdapter);
                        } else {
                            typeAdapter.notifyDataSetChanged();
                        }
                        // The Bluetooth branch runs only after a successful load, because pushing
                        // to the device needs selectedItem's text and url.
                        if (deviceNames.length != 0) {
                            final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (null != mBtAdapter) {
                                //初始化蓝牙状态
                                if (!mBtAdapter.isEnabled()) {
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBtIntent, enableBtRequestCode);
                                } else if (null != swiperController) {
                                    if (connectState == 1 && foundDevices.size() > 0) {
                                        //自动连接
                                        swiperController.connectDevice(foundDevices.get(0).getAddress(), 10);
                                    } else if (connectState == 2) {
                                        m2InfoView.setText("M2设备已连接");
                                        swiperController.getShowQRCodeText(DongTaiScanActivity.this, selectedItem.getText(), selectedItem.getUrl(), 60);
                                    } else {
                                        m2InfoView.setText("打开M2设备，连接成功收款二维码即可显示在设备屏幕上");
                                        foundDevices.clear();
                                        scanning = true;
                                        swiperController.startScan(null, 10);
                                    }
                                    AnimationUtils.animate(m2InfoView, AnimationUtils.AnimationState.STATE_SHOW, 2000);
                                }
                            }
                        } else {
                            AnimationUtils.animate(m2InfoView, AnimationUtils.AnimationState.STATE_HIDDEN, 2000);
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
            public void onStart() {
                super.onStart();
                progressLayout.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.showContent();
            }
        });
    }

    /**
     * Sends the same request as loadQrList and updates the display the same way, but never touches
     * Bluetooth setup, and it toasts the server's em message when ec is not 200. It is used for
     * list taps, amount changes and the timer.
     */
    private void loadQrByType(String type) {
        String url = AppConfig.scanCreateEwmUrl + sessionId + "&money=" + amount + "&type=" + type;
        HttpUtils.get(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jObj = new JSONObject(t);
                    int ec = jObj.getInt("ec");
                    String em = jObj.getString("em");
                    if (ec == 200) {
                        typeList.clear();
                        JSONObject jData = jObj.getJSONObject("data");
                        JSONObject jIndex = jData.getJSONObject("index");
                        Gson gson = new Gson();
                        selectedItem = gson.fromJson(jIndex.toString(), DtqrBean.class);
                        JSONArray jOther = jData.getJSONArray("other");
                        for (int i = 0; i < jOther.length(); i++) {
                            typeList.add(gson.fromJson(jOther.getJSONObject(i).toString(), DtqrBean.class));
                        }
                        showItem(selectedItem);
                        if (typeAdapter == null) {
                            typeAdapter = new ScanTypeAdapter(typeList, getApplicationContext());
                            typeListView.setAdapter(typeAdapter);
                        } else {
                            typeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), em);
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
     * Loads the company QR details (name, images, url) into qrInfo for the save popup; a non-200
     * reply toasts em and leaves qrInfo unchanged.
     */
    private void getSecureFlag() {
        String url = AppConfig.scanCompanyEwmUrl + sessionId;
        HttpUtils.get(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jObj = new JSONObject(t);
                    int ec = jObj.getInt("ec");
                    String em = jObj.getString("em");
                    if (ec == 200) {
                        JSONObject jData = jObj.getJSONObject("data");
                        Gson gson = new Gson();
                        qrInfo = gson.fromJson(jData.toString(), QRBean.class);
                    } else {
                        ToastUtils.show(getApplicationContext(), em);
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
     * Fills deviceNames with the strings in the "data" array; only devices whose Bluetooth name
     * equals one of these are ever connected.
     */
    private void loadDeviceNames() {
        HttpUtils.get(this, AppConfig.m2MposListUrl + sessionId, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jObj = new JSONObject(t);
                    int ec = jObj.getInt("ec");
                    // Calling getString here makes a reply without "em" throw JSONException and
                    // skip the array, just as in the other loaders.
                    jObj.getString("em");
                    if (ec == 200) {
                        JSONArray jData = jObj.getJSONArray("data");
                        deviceNames = new String[jData.length()];
                        for (int i = 0, len = jData.length(); i < len; i++) {
                            deviceNames[i] = jData.getString(i);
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

    /**
     * Builds the shareable image offscreen: the popup layout is inflated invisible, filled with
     * the company name and three remote images, and shown full-size. Once the title image has
     * loaded, a QR for qrInfo's url is generated on a worker thread, and the handler's 115 branch
     * screenshots saveLayout and dismisses the popup.
     */
    private void showSavePopup() {
        if (qrInfo == null) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.pop_ewm, null);
        view.setVisibility(View.INVISIBLE);
        saveLayout = view.findViewById(R.id.ll_save_ewm);
        qrImageView = view.findViewById(R.id.wv_webview2);
        ImageView imgTitle = view.findViewById(R.id.img_title);
        ImageView imgJiu = view.findViewById(R.id.img_jiujiu);
        ImageView imgBottom = view.findViewById(R.id.img_bottom);
        TextView nameView = view.findViewById(R.id.tv_name);
        nameView.setText(qrInfo.getCompanyName());

        ImageLoader.getInstance().displayImage(qrInfo.getJiuImg(), imgJiu);
        ImageLoader.getInstance().displayImage(qrInfo.getPayImg(), imgBottom);
        ImageLoader.getInstance().displayImage(qrInfo.getTitleImg(), imgTitle, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // An empty url skips generation, so nothing is saved in that case.
                if (!qrInfo.getUrl().equals("")) {
                    imagePath = AppConfig.appDirPath + "_" + System.currentTimeMillis() + ".jpg";
                    if (!new File(AppConfig.appDirPath).exists()) {
                        new File(AppConfig.appDirPath).mkdir();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The QR is generated at 90dp square, converted to pixels for this
                            // screen, and written to imagePath; the bitmap is decoded on the
                            // worker thread before the handler is signalled.
                            if (QrCodeUtils.createQrImage(qrInfo.getUrl(), DensityUtils2.dip2px(DongTaiScanActivity.this, 90), DensityUtils2.dip2px(DongTaiScanActivity.this, 90), null, imagePath)) {
                                popupQrBitmap = BitmapFactory.decodeFile(imagePath);
                                handler.sendEmptyMessage(115);
                            } else {
                                handler.sendEmptyMessage(112);
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        // A size of -1 by -1 makes the popup fill the screen, and it is not focusable.
        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .size(-1, -1)
                .setView(view)
                .setFocusable(false)
                .create().showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * One-shot countdown whose finish reloads the current entry. Because showItem restarts it, the
     * result is a reload every 60 seconds for as long as loads keep succeeding.
     */
    class RefreshTimer extends CountDownTimer {
        public RefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            loadQrByType(selectedItem.getId() + "");
        }
    }

    // M2设备监听回调
    @Override
    public void onReset() {

    }

    /**
     * The controller signals a successful connection through this callback: scanning ends,
     * connectState becomes 2, and the current entry's text and url are sent to the device with 60
     * as the last argument.
     */
    @Override
    public void onScanStarted() {
        scanning = false;
        connectState = 2;
        m2InfoView.setText("M2设备已连接");
        swiperController.getShowQRCodeText(DongTaiScanActivity.this, selectedItem.getText(), selectedItem.getUrl(), 60);
    }

    @Override
    public void onScanFinished() {
        //扫描超时回调
        ToastUtils.show(this, "超时");
    }

    @Override
    public void onPrintStarted() {

    }

    /**
     * Handled as the device disconnecting, which re-enables automatic connection on the next scan
     * result.
     */
    @Override
    public void onPrintFinished() {
        autoConnect = true;
        connectState = 3;
        m2InfoView.setText("M2设备已断开连接");
    }

    @Override
    public void onPaused() {

    }

    /**
     * Handled as a failed connection. A non-cancelable dialog offers a manual reconnect to the
     * first found device, and it clears autoConnect so scan results do not start a second attempt.
     */
    @Override
    public void onResumed() {
        autoConnect = true;
        connectState = 3;
        m2InfoView.setText("M2设备连接失败");
        new AlertDialog.Builder(this)
                .setMessage("M2设备连接失败")
                .setPositiveButton("重连", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        autoConnect = false;
                        m2InfoView.setText("正在连接...");
                        swiperController.connectDevice(foundDevices.get(0).getAddress(), 10);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onProgress(double v) {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onBusyChanged(boolean b) {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onDeviceInfo(String s, String s1, String s2, String s3, String s4) {

    }

    @Override
    public void onParamsUpdated(Map<String, String> map) {

    }

    @Override
    public void onEnabledChanged(boolean b) {

    }

    @Override
    public void onAddressSelected(String s) {

    }

    @Override
    public void onStatusMapped(Map<String, String> map) {

    }

    @Override
    public void onPaperChanged(boolean b) {

    }

    @Override
    public void onScanChanged(boolean b) {

    }

    @Override
    public void onCoverChanged(boolean b) {

    }

    @Override
    public void onNameSelected(String s) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onConnected() {

    }

    /**
     * Shows the amount dialog. Mode 1 is the startup prompt: it cannot be dismissed by tapping
     * outside, forces the keyboard open, sends the user to QrCodeActivity on confirm, and finishes
     * the screen on cancel. Mode 2 is the change-amount prompt: it reloads the current entry on
     * confirm and only dismisses on cancel. An empty input keeps the dialog open with a toast in
     * both modes.
     */
    private void showAmountDialog(final int type) {
        android.support.v7.app.AlertDialog.Builder bb = new android.support.v7.app.AlertDialog.Builder(DongTaiScanActivity.this);
        View view = View.inflate(this, R.layout.dialog_edit, null);
        final EditText amountEdit = view.findViewById(R.id.et_money);
        TextView cancelView = view.findViewById(R.id.tv_cancle);//取消
        TextView confirmView = view.findViewById(R.id.tv_confirm);//确认

        final android.support.v7.app.AlertDialog dialog = bb.create();

        if (type == 1) {
            dialog.setCancelable(false);
            amountEdit.setFocusable(true);
            amountEdit.setFocusableInTouchMode(true);
            amountEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(amountEdit, InputMethodManager.RESULT_SHOWN);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            //设置确认点击事件
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null && imm.isActive()) {
                    //隐藏键盘
                    imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                }
                String value = amountEdit.getText().toString();
                if (value.equals("")) {
                    ToastUtils.show(getApplicationContext(), "请输入金额");
                    return;
                }
                amount = value;
                if (type == 1) {
                    Intent serviceIntent= new Intent(getApplicationContext(), QrCodeActivity.class);
                    serviceIntent.putExtra("money",amount);
                    serviceIntent.putExtra("title","扫一扫");
                    startActivityForResult(serviceIntent, scanQrRequestCode);
                }else {
                    // In mode 2 with nothing loaded yet, confirm stores the amount but leaves the
                    // dialog open.
                    if (selectedItem == null) {
                        return;
                    }
                    loadQrByType(selectedItem.getId());
                }
                dialog.dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == 1) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null && imm.isActive()) {
                        //隐藏键盘
                        imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                    }
                    if (scanning) {
                        scanning = false;
                        swiperController.stopScan();
                    }
                    if (swiperController.isConnected()) {
                        swiperController.disconnectDevice();
                    }
                    finish();
                }
            }
        });

        //设置监听
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Normalizes the amount as it is typed; each setText call fires this listener again
            // with the corrected text. Examples: "12.345" has three digits after the dot at index
            // 2, so it is cut to "12.34". A lone "." becomes "0." with the cursor at 2. "05"
            // becomes "0", because a leading zero may only be followed by a dot. "123456" without
            // a dot is cut to "12345".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                    }
                }
                String text = s.toString();
                if (!text.contains(".")) {
                    if (text.length() > 5) {
                        amountEdit.setText(s.subSequence(0, 5));
                        amountEdit.setSelection(5);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * When the controller reports the connection as down, the device is told to return to its home
     * screen.
     */
    @Override
    public void onPrintChanged(boolean isConnected) {
        if (!isConnected) {
            swiperController.getBackHome();
        }
    }

    /**
     * Shows an entry: it pushes the entry to a connected device, restarts the refresh timer,
     * updates the way, amount and logo views, then generates the 90dp QR for the entry's url on a
     * worker thread. On success, the file is decoded on the UI thread and message 222 puts it into
     * qrCodeView; on failure, 112 shows the error toast.
     */
    private void showItem(final DtqrBean item) {
        if (connectState == 2) {
            m2InfoView.setText("M2设备已连接");
            swiperController.getShowQRCodeText(DongTaiScanActivity.this, item.getText(), item.getUrl(), 60);
        }
        // Cancelling before starting resets the countdown, so a manual reload does not leave an
        // earlier deadline running.
        refreshTimer.cancel();
        refreshTimer.start();
        wayView.setText(item.getWay());
        moneyView.setText("¥\r" + amount);
        ImageLoader.getInstance().displayImage(item.getLogo(), logoView);
        imagePath = AppConfig.appDirPath + "_" + System.currentTimeMillis() + ".jpg";
        if (!new File(AppConfig.appDirPath).exists()) {
            new File(AppConfig.appDirPath).mkdir();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (QrCodeUtils.createQrImage(item.getUrl(), DensityUtils2.dip2px(DongTaiScanActivity.this, 90), DensityUtils2.dip2px(DongTaiScanActivity.this, 90), null, imagePath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCodeBitmap = BitmapFactory.decodeFile(imagePath);
                            handler.sendEmptyMessage(222);
                        }
                    });
                } else {
                    handler.sendEmptyMessage(112);
                }
            }
        }).start();
    }

    /**
     * Keeps only devices whose name matches a server-provided name. foundDevices is not cleared
     * here, so matches accumulate until a new scan clears them. The first match triggers one
     * automatic connect, and only while autoConnect is set and no connection exists; the scan is
     * stopped first.
     */
    @Override
    public void onDevicesFound(List<BluetoothDeviceHolder> list) {
        for (int i=0;i<list.size();i++){
            String name = list.get(i).getDevice().getName();
            for(int j=0;j<deviceNames.length;j++){
                if(deviceNames[j].equals(name)){
                    foundDevices.add(list.get(i).getDevice());
                }
            }
        }
        if (foundDevices.size()>0 && autoConnect && connectState != 2) {
            //自动连接
            m2InfoView.setText("已搜索到M2设备，正在连接...");
            swiperController.stopScan();
            autoConnect = false;
            swiperController.connectDevice(foundDevices.get(0).getAddress(), 10);
        }
    }

    /**
     * Called when a scan or connection ends. The "not found" dialog appears only when no device is
     * connected, none matched, and automatic connection is still allowed. Its search button
     * re-registers this activity as the listener and starts a fresh ten-unit scan with an empty
     * match list.
     */
    @Override
    public void onDisconnected(){
        scanning = false;
        if (connectState != 2 && foundDevices.size() == 0 && autoConnect) {
            new AlertDialog.Builder(this)
                    .setTitle("未搜索到M2设备")
                    .setMessage("请检查手机蓝牙和M2设备是否打开")
                    .setPositiveButton("搜索", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            m2InfoView.setText("正在搜索...");
                            foundDevices.clear();
                            scanning = true;
                            swiperController.setDCSwiperControllerListener(DongTaiScanActivity.this);
                            swiperController.startScan(null, 10);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

}
