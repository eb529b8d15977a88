/*
 * Hosts a web page in a WebView and links it to native features: payment, QR scanning, file and
 * camera uploads, title-bar updates and closing screens. Pages call the JsBridge methods through
 * window.androidObj. Those calls and the activity results they lead to feed data back into the
 * page, either as injected javascript: URLs or through the WebView upload callbacks.
 * PageViewClient keeps currentUrl up to date and routes special URL schemes and markers. The back
 * button and the scan callback read the shared fields currentUrl, scanCodeMode, payInfo, photoPath
 * and the two pending upload callbacks.
 */
package com.quateza.ui.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quateza.bean.PayInfoBean;
import com.quateza.dsmobleps.ExitApplication;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpRequestUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.utils.AppConfig;
import com.quateza.utils.BarUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;
import com.quateza.zxing.android.CaptureActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJudgeActivity extends BaseJudageActivity implements PermissionCallbacks {


    private final static String CODED_BITMAP_KEY = "codedBitmap";
    private final static String CODED_CONTENT_KEY = "codedContent";
    /**
     * Request codes for the two upload routes; onActivityResult checks them to tell a camera
     * capture from a gallery pick.
     */
    private final static int REQUEST_CAMERA = 129;
    private final static int REQUEST_FILE_CHOOSER = 128;
    private final int permissionRequestCode = 1001;
    private TextView closeButton;
    private ImageView backButton;
    private TextView titleView;

    private WebView webView;

    private String initialUrl;

    private String currentUrl;

    private String defaultText = "";

    private ImageView rightImage;
    private TextView rightTextView;

    /**
     * Pending upload callbacks. The single-Uri form comes from the openFileChooser variants and
     * the array form from onShowFileChooser. Each must be answered once with onReceiveValue, null
     * included, and then cleared, otherwise the page's file input gets no answer.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbacks;
    /**
     * Absolute path of the file that launchCamera most recently asked the camera to write; it is
     * read back when the capture result arrives.
     */
    private String photoPath;
    /**
     * Parsed from the page's ClickAlipay argument. The payment result handler later reads its
     * status, callback URL, order number and session value.
     */
    private PayInfoBean payInfo;
    /**
     * 扫码请求码
     */
    private int scanRequestCode = 1002;
    /**
     * 扫码业务场景，针对不同场景，H5页面提供的回调名称都不一致，故作此区分
     */
    private boolean scanCodeMode;


    private String baseUrl = "";
    int displayMode = 2;// 3 显示右侧图标


    /**
     * Built on the thread that constructs the activity, the main thread, so a message sent from
     * the payment worker thread or a Runnable posted from a JavaScript-interface thread runs where
     * views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Message 100 is sent by startAlipayPay and carries the map returned by payV2.
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // 根据业务需要产看支付返回结果
                    String resultInfo = "";
                    String resultStatus = "";
                    for (String key : result.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                            // "9000"代表支付成功
                            resultStatus = result.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            // 业务结果
                            resultInfo = result.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            // 业务结果描述，该字段可能为空
                        }
                    }
                    if (resultStatus.equals("9000")) {
                        // On success, a status of "2" sends the order to the server for
                        // confirmation. Any other status loads the page's own callback URL.
                        if (payInfo.getStatus().equals("2")) {
                            queryPaymentResult();
                        } else {
                            webView.loadUrl(payInfo.getCallback_url());
                        }

                    } else {
                        // On any non-success status the current page is reloaded so it can show
                        // the unpaid state again.
                        ToastUtils.showToast(getApplicationContext(), "支付失败");
                        webView.reload();
                    }
                    break;
                // Dismisses the loadingDialog inherited from the base class.
                case 101:
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

    private void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        // The "more" extra picks the header layout and defaults to 2. Only 3 shows the right-hand
        // image; 1, 2 and every other value hide it.
        displayMode = getIntent().getIntExtra("more", 2);
        backButton = (ImageView) findViewById(R.id.top_back);
        closeButton = (TextView) findViewById(R.id.top_close);
        rightImage = (ImageView) findViewById(R.id.top_right);
        rightTextView = (TextView) findViewById(R.id.top_right1);
        if (displayMode == 1) {
            rightImage.setVisibility(View.GONE);
        } else if (displayMode == 3) {
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.GONE);
        }
        webView = ((WebView) findViewById(R.id.wv_webview));
        // JavaScript and DOM storage must be on for the page scripts and for the androidObj bridge
        // added below.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        // 不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages reach the JsBridge methods as window.androidObj.<method>. onPageFinished uses the
        // same name to report the document title back.
        webView.addJavascriptInterface(new JsBridge(), "androidObj");

        webView.requestFocus();
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.setWebViewClient(new PageViewClient());

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A text zoom of 100 pins page text at 100 percent.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode allows some HTTP content inside HTTPS
            // pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Downloads are not saved in the app. The URL goes to whatever external app handles
        // ACTION_VIEW for it, usually a browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });
        // currentUrl must already be set from the intent; onCreate assigns it before calling
        // initView.
        webView.loadUrl(currentUrl);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages whose current URL contains one of these markers close the screen at once
                // instead of stepping back through WebView history. Other pages go back while
                // history exists.
                if (currentUrl.contains("payCompleted") || currentUrl.contains("equipmentMall") ||
                        currentUrl.contains("mallOrder") || currentUrl.contains("rootVC") || currentUrl.contains("buyTouch")) {
                    finish();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 支付成功后查询支付结果
     */
    private void queryPaymentResult() {
        // Reached only after a payment returned "9000" with status "2". It posts the order number
        // and decides from the JSON "ec" field.
        if (payInfo == null) {
            return;
        }
        String upAgentOrderQueryUrl = AppConfig.upAgentOrderQueryUrl;
        RequestParams params = new RequestParams();
        params.addFormDataPart("orderNo", payInfo.getOrderNumber());
        HttpRequestUtils.post(this, upAgentOrderQueryUrl, params, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // For example, a reply {"ec":200,"em":"..."} opens WebViewJudageHomeActivity
                    // with the session value from payInfo and closes this screen. Any other ec
                    // shows em as a toast.
                    if (ec == 200) {
                        Intent intent = new Intent(WebViewJudgeActivity.this, WebViewJudageHomeActivity.class);
                        intent.putExtra("plum_session_api", payInfo.getPlum_session_sale_api());
                        startActivity(intent);
                        finish();
                    } else {
                        LoadingDialog2.dismiss();
                        ToastUtils.showToast(WebViewJudgeActivity.this, em);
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
                // The blocking dialog is shown when the request starts and dismissed on failure or
                // finish.
                super.onStart();
                LoadingDialog2.show(WebViewJudgeActivity.this);
            }
        });
    }

    private void startAlipayPay() {
        // payV2 blocks until the payment flow ends, so it runs on its own thread. The result map
        // goes back to the main thread as message 100.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // ClickAlipay sets payInfo just before this, so the null check only guards a
                // missing parse result.
                if (payInfo != null) {
                    PayTask alipay = new PayTask(WebViewJudgeActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo.getSign_str(), true);
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // A successful scan passes the decoded text to the page. JSONObject.quote turns it into a
        // quoted, escaped JavaScript string literal. scanCodeMode, set by whichever bridge method
        // started the scan, picks the callback function name.
        if (requestCode == scanRequestCode && resultCode == RESULT_OK) {
            if (intent != null) {
                String codedContent = intent.getStringExtra(CODED_CONTENT_KEY);
                if (scanCodeMode) {
                    webView.loadUrl("javascript:scanCodeCallBackFn(" + JSONObject.quote(codedContent) + ")");
                } else {
                    webView.loadUrl("javascript:saomaCodeFn(" + JSONObject.quote(codedContent) + ")");
                }
            }
        } else {
            // Everything else, including a cancelled scan, is treated as a possible upload result.
            super.onActivityResult(requestCode, resultCode, intent);
            switch (requestCode) {
                // A result for request code 125 reloads the current page.
                case 125:
                    webView.loadUrl(currentUrl);
                    break;
            }
            if (uploadCallback == null && uploadCallbacks == null)
                return;

            // 文件选择器用户取消或未选择时的处理
            if (resultCode != RESULT_OK) {
                if (uploadCallbacks != null) {
                    uploadCallbacks.onReceiveValue(null);
                    uploadCallbacks = null;
                }
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
                return;
            }
            if (requestCode == REQUEST_CAMERA) {
                // With EXTRA_OUTPUT set, a camera app often returns no data. The code then falls
                // back to the file at photoPath, wrapped in a FileProvider content URI on API 24
                // and later and a file URI below that.
                Uri image_data = (intent == null || intent.getData() == null) ? null : intent.getData();
                if (image_data == null && fileExists(photoPath)) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        image_data = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(photoPath));
                    } else {
                        image_data = Uri.fromFile(new File(photoPath));
                    }
                }
                if (uploadCallbacks != null) {
                    uploadCallbacks.onReceiveValue(new Uri[]{image_data});
                    uploadCallbacks = null;
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(image_data);
                    uploadCallback = null;
                }
            } else if (requestCode == REQUEST_FILE_CHOOSER) {
                Uri image_data = intent == null ? null : intent.getData();
                if (uploadCallbacks != null) {
                    // The array callback may receive several URIs, which handleChooserResult
                    // builds. The single callback gets only the first data URI.
                    handleChooserResult(intent);
                } else {
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(image_data);
                        uploadCallback = null;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_judge);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.red_444),
                0);

        // The "url" extra is the page to load. currentUrl starts as a copy and is overwritten by
        // later navigation.
        initialUrl = getIntent().getStringExtra("url");
        // Registering with ExitApplication lets finishAll close this screen, as outLog and the
        // re-login URL do. onDestroy unregisters it.
        ExitApplication.getInstance().addActivity(this);
        currentUrl = initialUrl;
        initView();
        String[] urlSplit = currentUrl.split("/");
        if (urlSplit.length > 3) {
            baseUrl = urlSplit[0] + urlSplit[2];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always steps through WebView history first and closes the screen
        // only when none is left, unlike the header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Methods here are called by page JavaScript on a thread other than the main thread. That is
     * why every view change is posted to handler or runOnUiThread.
     */
    class JsBridge {
        @JavascriptInterface
        public void ClickAlipay(String payOrder) { // alippay 支付标识
            if (!TextUtils.isEmpty(payOrder)) {
                // payOrder is JSON mapped onto PayInfoBean by Gson. An empty string does nothing.
                payInfo = new Gson().fromJson(payOrder, PayInfoBean.class);
                startAlipayPay();
            }
        }

        @JavascriptInterface
        public void OrderUrls(final String url, final String title) {
            // An empty url hides the right text button. Otherwise it shows title, and a click
            // loads url once and hides the button again.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (TextUtils.isEmpty(url)) {
                        rightTextView.setVisibility(View.GONE);
                    } else {
                        rightTextView.setVisibility(View.VISIBLE);
                        rightTextView.setText(title);
                    }
                    rightTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            webView.loadUrl(url);
                            rightTextView.setVisibility(View.GONE);
                        }
                    });
                }
            });

        }

        @JavascriptInterface
        public void SaomaFn() {
            // Starts the scan flow with the saomaCodeFn callback. The scan activity opens only
            // after the camera and storage permissions are granted, in onPermissionsGranted.
            scanCodeMode = false;
            PermissionManager.with(WebViewJudgeActivity.this).requestCode(permissionRequestCode)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new PermissionDeniedListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
                            PermissionManager.rationaleDialog(WebViewJudgeActivity.this, request).show();
                        }
                    }).request();
        }

        @JavascriptInterface
        public void getTitle(final String title) {
            // Empty titles are ignored, so the header keeps the previous title. onPageFinished
            // calls this after every page load.
            if (!TextUtils.isEmpty(title)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title);

                    }
                });
            }
        }

        @JavascriptInterface
        public void goBack(String isFinish) {
            // Only the exact string "true" closes the screen; any other value is ignored.
            if (isFinish.equals("true")) {
                finish();
            }
        }

        @JavascriptInterface
        public void goToNavtitPage(String session) {
            // Replaces this screen with WebViewJudageHomeActivity and hands it the session string
            // from the page.
            Intent intent = new Intent(WebViewJudgeActivity.this, WebViewJudageHomeActivity.class);
            intent.putExtra("plum_session_api", session);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void outLog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes every activity registered with ExitApplication, this one included.
                    ExitApplication.getInstance().finishAll();
                }
            });
        }

        @JavascriptInterface
        public void rightBtn(final String url, final String title) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // An empty title hides both right-hand controls. A title containing "http" is
                    // treated as an image URL and loaded into the icon with Glide. Any other title
                    // is shown as text. In both visible cases a click loads url unless it is
                    // empty.
                    if (TextUtils.isEmpty(title)) {
                        rightImage.setVisibility(View.GONE);
                        rightTextView.setVisibility(View.GONE);
                    } else if (title.contains("http")) {
                        rightImage.setVisibility(View.VISIBLE);
                        rightTextView.setVisibility(View.GONE);
                        Glide.with(WebViewJudgeActivity.this).load(title).into(rightImage);
                        rightImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(url)) {
                                    webView.loadUrl(url);
                                }

                            }
                        });

                    } else {
                        rightTextView.setVisibility(View.VISIBLE);
                        rightImage.setVisibility(View.GONE);
                        rightTextView.setText(title);
                        rightTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(url)) {
                                    webView.loadUrl(url);
                                }

                            }
                        });
                    }
                }
            });

        }

        @JavascriptInterface
        public void scanCodeFn() {
            // Same permission flow as SaomaFn, but the scan result goes to scanCodeCallBackFn
            // instead.
            scanCodeMode = true;
            PermissionManager.with(WebViewJudgeActivity.this).requestCode(permissionRequestCode)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new PermissionDeniedListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
                            PermissionManager.rationaleDialog(WebViewJudgeActivity.this, request).show();
                        }
                    }).request();
        }
    }

    class FileChooserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        // For Android 5.0+
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is kept until onActivityResult or the dialog's cancel listener answers
            // it. Returning true tells the WebView that the app will answer.
            uploadCallbacks = filePathCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            boolean acceptVideo = false;
            // Any accept type containing "video", for example "video/mp4", switches both picker
            // routes to video.
            for (String s : acceptTypes) {
                if (s.contains("video")) {
                    acceptVideo = true;
                }
            }


            showMediaPickerDialog(acceptVideo);

            return true;
        }

        public void openFileChooser(ValueCallback valueCallback, String accept) {
            uploadCallback = valueCallback;

            boolean acceptVideo = accept.contains("video");
            showMediaPickerDialog(acceptVideo);
        }

        public void openFileChooser(final ValueCallback<Uri> valueCallback) {
            uploadCallback = valueCallback;

            showMediaPickerDialog(false);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String accept, String capture) {
            uploadCallback = valueCallback;

            boolean acceptVideo = accept.contains("video");
            showMediaPickerDialog(acceptVideo);
        }
    }

    class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recording the finished URL keeps the header back button's marker check in step with
            // the page on screen.
            currentUrl = url;
            // A payment success page, matched in either capitalisation, reports RESULT_OK to the
            // caller and closes the screen.
            if (url.contains("/index/paysuccess") || url.contains("/index/paySuccess")) {
                setResult(RESULT_OK);
                finish();
            }
            // Asks the page to pass document.title to the bridge's getTitle, which updates the
            // header.
            webView.loadUrl("javascript:window.androidObj.getTitle(document.title)");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load; the page is never shown past the error.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Payment-app schemes open the external app. If no app handles the intent,
            // startActivity throws and the matching "not installed" toast is shown instead.
            if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        ToastUtils.showToast(getApplicationContext(), "未安装支付宝客户端");
                    }
                    // 微信
                    if (url.startsWith("weixin://wap/pay?")) {
                        ToastUtils.showToast(getApplicationContext(), "未安装微信客户端");
                    }
                }
                return true;
            } else if (url.contains("tel:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri data = Uri.parse(url);
                intent.setData(data);
                startActivity(intent);
                return true;
            } else if (url.contains("goBackPassword") || url.contains("signOut")) {
                MainUtils.clearCacheAndGoMain(getApplicationContext());
                return true;
            } else if (url.contains("goBack")) {
                finish();
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                // The re-login URL closes every registered activity instead of loading.
                if (url.contains("/saleweb/index/afreshLogin")) {
                    ExitApplication.getInstance().finishAll();
                    return true;
                }
                Log.d("mjjj", "shouldOverrideUrlLoading: " + url);
                // HTTP(S) links load in this same WebView, and currentUrl is updated before the
                // load so the back button logic sees the new address.
                currentUrl = url;
                view.loadUrl(currentUrl);
                return true;
            } else {
                // Every other scheme is consumed and not loaded.
                return true;
            }
        }
    }

    public static String extractHost(String url) {
        String pattern = "^http[s]?:\\/\\/(.*?)([:\\/]|$)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(url);
        String host = "";
        if (m.find()) {
            host = m.group(1);
        }
        return host;
    }

    /**
     * Returns false when the file is absent or when building the File throws. A null path, for
     * example photoPath before any camera launch, throws NullPointerException in the File
     * constructor and so gives false.
     */
    public static boolean fileExists(String filename) {
        try {
            File file = new File(filename);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 1.拍摄/如视频
     * 2.选取
     */
    private void showMediaPickerDialog(final boolean video) {
        // Item 0 of the takepic array opens the camera and item 1 the gallery. Dismissing the
        // dialog answers any pending upload callback with null.
        new AlertDialog.Builder(this)
                .setItems(R.array.takepic, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // 1.拍摄/如视频
                            launchCamera(video);
                        } else if (which == 1) {
                            // 2.从相册选取
                            launchGalleryPicker(video);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (uploadCallbacks != null) {
                            uploadCallbacks.onReceiveValue(null);
                            uploadCallbacks = null;
                        }
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                    }
                }).show();
    }


    private void launchCamera(boolean video) {
        // The file name temp_<current millis>.jpg is unique per launch. The parent directory is
        // created when missing so the camera app can write there.
        String fileName = "temp_" + System.currentTimeMillis();
        photoPath = AppConfig.appDirPath + fileName + ".jpg";
        File fileTemp = new File(photoPath);
        if (!fileTemp.getParentFile().exists()) {
            fileTemp.getParentFile().mkdirs();
        }
        final Intent captureIntent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        // On Android N and later a content URI is used, taken from a new MediaStore images row
        // whose DATA column points at photoPath, because file URIs cannot be shared with other
        // apps there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, new File(photoPath).getAbsolutePath());
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            imageUri = Uri.fromFile(new File(photoPath));
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(captureIntent, REQUEST_CAMERA);
    }

    private void launchGalleryPicker(boolean video) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(video ? "video/*" : "image/*");
        // Opens a system chooser over apps that can return openable images or videos; the result
        // comes back under REQUEST_FILE_CHOOSER.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_FILE_CHOOSER);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the grant results to PermissionManager, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Both scan bridge methods use permissionRequestCode, so a grant always opens the scanner.
        // Which JavaScript callback receives the scanned text depends on scanCodeMode.
        if (requestCode == permissionRequestCode) {
            onCameraPermissionGranted();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == permissionRequestCode) {
            ToastUtils.showToast(WebViewJudgeActivity.this, "获取相机权限失败");
        }
        // When a permission was denied with "don't ask again", PermissionManager's settings dialog
        // is shown.
        if (PermissionManager.hasAlwaysDeniedPermission(this, perms)) {
            PermissionManager.defaultSettingDialog(this, 110).show();
        }
    }

    private void onCameraPermissionGranted() {
        // CaptureActivity returns the decoded text under CODED_CONTENT_KEY, which onActivityResult
        // reads for scanRequestCode.
        startActivityForResult(new Intent(this, CaptureActivity.class), scanRequestCode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(Intent intent) {
        Uri[] results = null;
        // A multi-select pick fills results from ClipData. A data string, when present, replaces
        // that array with a single URI. A null intent leaves results null, which reports no file.
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Check to see if the Intent returned a single file or multiple
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Only called while uploadCallbacks is non-null. The callback is answered once here and
        // then cleared.
        uploadCallbacks.onReceiveValue(results);
        uploadCallbacks = null;
    }
}
