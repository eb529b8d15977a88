/*
 * Reads a contactless bank card over NFC for the amount passed in, then creates an order and hands
 * the card to the password screen. initView parses the money extra into a 12-digit, zero-padded
 * cents string, and onResume enables foreground dispatch through NfcForegroundHelper so tags
 * arrive in onNewIntent. Each tag is read in an NfcReadTask: the background step opens IsoDep,
 * takes the ATR bytes and runs QpbocParser with the padded amount. The post-execute step then
 * creates the order when the card number is valid, or otherwise uploads the read log collected in
 * emvContext. A prompt sound plays on entry and pauses and resumes with the activity.
 */
package com.quateza.ui.qpboc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.github.devnied.emvnfccard.model.EmvCard;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.MediaPlayerUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.AtrDescriptions;
import app.emv.net.CardNumberUtils;
import app.emv.net.EmvProvider;
import app.emv.net.HexUtils;
import app.emv.net.NfcForegroundHelper;
import app.emv.net.NfcReadTask;
import app.emv.net.QpbocParser;

/**
 * NFC闪付读卡
 */
public class QpbocActivity extends BaseBlueActivity {

    private static final String LOG_TAG = "nfc-log";
    private NfcForegroundHelper nfcReader; // NFC前台调度
    /**
     * Set only after a successful read with a valid card number, then sent as an extra to the
     * password screen in createOrder.
     */
    private EmvCard emvCard;

    /**
     * Written on the background thread by each read and passed to parseAtrDescription.
     */
    private byte[] atr; // nfc协议头
    private String amountInCents; // 金额-分
    private String paddedAmount; // 金额，定长
    private MediaPlayerUtils mediaPlayer; // 提示音

    /**
     * Weak, so a registered listener does not stay reachable through this activity; notifyCallback
     * skips it when it was never set or has been collected.
     */
    private WeakReference<Listener> callbackRef; // 监听器

    /**
     * One context for the whole activity lifetime; its log is cleared before each read and
     * uploaded by uploadLog when the card number is invalid.
     */
    private EmvProvider emvContext = new EmvProvider(); // EMV上下文信息
    private TextView moneyView;
    private ImageView qrImage;
    private String money;
    private String session;
    private ImageView cardImage;
    private ProgressDialog progressDialog;

    private void initView() {
        moneyView = (TextView) findViewById(R.id.tv_money);
        qrImage = (ImageView) findViewById(R.id.img_qr);
        // The image background must be an AnimationDrawable, or the cast throws; onDestroy stops
        // the same animation.
        AnimationDrawable animationDrawable = (AnimationDrawable) qrImage.getBackground();
        animationDrawable.start();
        //获取到前一个页面传递的money的值
        money = getIntent().getStringExtra("money");
        // A missing or non-numeric money extra throws here. Rounding matters because 0.29 * 100 is
        // 28.999999999999996; Math.round gives 29, which is padded to 000000000029.
        double m = Double.parseDouble(money) * 100;
        amountInCents = String.valueOf(m);
        paddedAmount = padLeft(String.valueOf(Math.round(m)), 12); // 上送前补零
        moneyView.setText(getIntent().getStringExtra("money"));
        String title = getIntent().getStringExtra("title");
        setTopTitleText(title);
        setBackClickListener(view -> finish());

    }

    private void notifyCallback() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onEvent();
        }
    }

    /**
     * 上传读卡日志
     */
    private void uploadLog() {
        RequestParams params = new RequestParams();
        // Sends the log that emvContext accumulated during the last read, with a fixed source
        // label.
        params.addFormDataPart("message", emvContext.getLog().toString());
        params.addFormDataPart("source", "自研NFC");
        session = SpUtils.getString(this, "session");
        String url = AppConfig.orderErrorMessageLogUrl + session;
        // The signature is computed over the URL including the session and timestamp, then
        // appended as sign_str; the form fields are not part of it.
        long currentTimeMillis = System.currentTimeMillis();
        url = url + "&time_stamp=" + currentTimeMillis;
        String signStr = Md5Utils.generateSign(url);
        url = url + "&sign_str=" + signStr;

        // The response is ignored; every callback only defers to the base class.
        HttpUtils.post(url, params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // Shown before the request and dismissed in both onFailure and onFinish.
        LoadingDialog2.show(QpbocActivity.this);
        session = SpUtils.getString(this, "session");
        // money is appended as the original decimal text, not as the cents value.
        String url = AppConfig.nfc2CreateOrderUrl + session + "&money=" + money;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String success) {
                try {
                    JSONObject jsonObject = new JSONObject(success);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // On success, the card and the server's orderNo go to the password screen and
                    // this screen finishes, so it is no longer in the back stack.
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String orderNo = data.getString("orderNo");
                        Intent intent = new Intent(QpbocActivity.this, QpbocPwdActivity.class);
                        intent.putExtra("card", emvCard); //卡
                        intent.putExtra("orderNo", orderNo);
                        startActivity(intent); //跳转到输入密码页面
                        finish();
                    } else {
                        // Other codes show the server message only when it is non-empty; the
                        // screen stays open with dispatch still active.
                        if (!TextUtils.isEmpty(em)) {
                            ToastUtils.showToast(QpbocActivity.this, em);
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
                ToastUtils.showToast(QpbocActivity.this, "请检查网络");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qpboc);
        mediaPlayer = new MediaPlayerUtils();
        // The prompt sound starts as soon as the screen is created; onPause and onResume pause and
        // resume it, and onDestroy releases it.
        mediaPlayer.init(this, R.raw.pleseputcard); //播放提示音
        mediaPlayer.play();
        // Must exist before onResume, which enables foreground dispatch through it.
        nfcReader = new NfcForegroundHelper(this); //nfc对象赋值

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnimationDrawable animationDrawable = (AnimationDrawable) qrImage.getBackground();
        animationDrawable.stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 读取NFC卡和EMV卡数据
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Tags arrive here through foreground dispatch; intents without a tag are ignored.
        if (tag != null) {
            // 将异步线程声明为内部类,其内部访问的很多变量需要声明为final
            new NfcReadTask() {
                // Task-local result and error flag: the background step writes them and
                // onPostExecute reads them after it finishes.
                private EmvCard card;
                private IsoDep isoDep;
                private boolean failed; // 标识是否执行异常

                @Override
                protected void readInBackground() {
                    isoDep = IsoDep.get(tag);
                    // Tags without IsoDep leave card null, so onPostExecute does nothing beyond
                    // the callback.
                    if (isoDep == null) { // not an EMV card
                        return;
                    }
                    try {
                        failed = false;
                        // Clearing the previous card first means a failed or rejected read leaves
                        // no stale card for createOrder.
                        emvCard = null;
                        isoDep.connect();
                        // The ATR is taken only after connect, because getAtrBytes returns null
                        // for an unconnected tag.
                        atr = getAtrBytes(isoDep);
                        emvContext.setIsoDep(isoDep);
                        QpbocParser qpbocProcessor = new QpbocParser(emvContext, true);
                        // The parser receives the 12-digit padded amount built in initView.
                        qpbocProcessor.setAmount(paddedAmount);
                        card = qpbocProcessor.readCard();
                        if (card != null) {
                            card.setAtrDescription(parseAtrDescription(atr));
                        }
                    } catch (IOException e) {
                        // Any I/O error, such as a lost tag, marks the read as failed; nothing is
                        // shown and no log is uploaded.
                        failed = true;
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clearing the log before each read keeps uploadLog from sending entries from
                    // earlier attempts.
                    emvContext.getLog().setLength(0);
                    LoadingDialog2.show(QpbocActivity.this);
                }

                @Override
                protected void onPostExecute(Object result) {
                    LoadingDialog2.dismiss();
                    // An invalid card number always uploads the read log; only NFC-locked cards
                    // also show a toast asking for another card.
                    if (!failed && card != null) {
                        if (CardNumberUtils.isValid(card.getCardNumber())) {
                            emvCard = card;
                            createOrder();
                        } else { // 上送读卡日志
                            if (card.isNfcLocked()) {
                                ToastUtils.showToast(QpbocActivity.this,
                                        "不支持此银行卡，请换卡重试");
                                uploadLog();
                            } else {
                                uploadLog();
                            }
                        }
                    }
                    // Runs after every read, whatever its outcome.
                    notifyCallback(); // 结果通知
                }
            }.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground dispatch is active only while the activity is resumed.
        nfcReader.disableForeground(); // 停用NFC前台调度
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        nfcReader.enableForeground(); // 启用NFC前台调度
        if (mediaPlayer != null) {
            mediaPlayer.resume();
        }
    }

    /**
     * Prefers the historical bytes, which NfcA-based tags provide, and falls back to the
     * higher-layer response, which NfcB-based tags provide; returns null if the tag is not
     * connected.
     */
    private byte[] getAtrBytes(IsoDep isoDep) {
        byte[] atr = null;
        if (isoDep.isConnected()) {
            atr = isoDep.getHistoricalBytes();
            if (atr == null) {
                atr = isoDep.getHiLayerResponse();
            }
        }
        return atr;
    }

    public Collection<String> parseAtrDescription(byte[] atr) {
        Collection<String> result = null;
        result = AtrDescriptions.describe(HexUtils.toHexString(atr));
        return result;
    }

    /**
     * Prepends zeros until s reaches len, and returns longer strings unchanged; for example,
     * padLeft("1250", 12) gives 000000001250.
     */
    public static String padLeft(String s, int len) {
        int s1len = s.length();
        if (s1len < len) {
            int temp = len - s1len;
            for (int i = 0; i < temp; i++) {
                s = "0" + s;
            }
        }
        return s;
    }

}
