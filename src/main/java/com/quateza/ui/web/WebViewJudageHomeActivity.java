/*
 * Hosts one WebView page whose start URL comes from a server identity lookup, and links that page
 * to native features. onCreate reads the session token from the intent and configures the WebView.
 * loadIdentityInfo then posts the token, and on success applyAuthList either loads a jump URL or
 * loads the first authorised entry and builds a title dropdown for switching entries. The page
 * calls back through JsBridge, registered as "androidObj", to start Alipay payment, open the QR
 * scanner, change the right title button or close; answers return through payHandler,
 * onActivityResult and injected javascript: URLs. JudgeWebViewClient decides which links stay
 * here, which open WebViewJudgeActivity and which go to other apps, while file uploads pass
 * through FileChooserClient, a camera/gallery dialog and two pending callback fields.
 */
package com.quateza.ui.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quateza.bean.IdentityTableBean;
import com.quateza.bean.PayInfoBean;
import com.quateza.dsmobleps.ExitApplication;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpRequestUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionRequest;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.utils.BarUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;
import com.quateza.zxing.android.CaptureActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJudageHomeActivity extends BaseJudageActivity implements PermissionCallbacks{
    WebView webView;
    TextView titleText,rightText;
    ImageView backButton,rightImage;
    private TextView closeButton;
    private ProgressBar progressBar;
    /**
     * Request codes for the gallery and camera intents; onActivityResult tells the two pickers
     * apart by these values.
     */
    private static final int REQUEST_PICK_IMAGE = 128;
    private static final int REQUEST_CAPTURE_IMAGE = 129;
    /**
     * Single-Uri upload callback stored by the chooseUpload methods; it is nulled after each
     * answer so a later result is not delivered to a stale callback.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Multi-Uri callback from onShowFileChooser, answered either in onActivityResult or by the
     * dialog's cancel listener and then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Absolute path the camera was told to write to; read back in onActivityResult when the camera
     * returns no data Uri.
     */
    private String cameraImagePath;
    /**
     * URL loaded again when a result with request code 125 comes back.
     */
    private String pendingUrl = "";
    private String extraText = "";
    /**
     * Session token from the "plum_session_api" intent extra; posted to the identity lookup and
     * also saved under "judage_session".
     */
    private String sessionApi = "";
    private String reservedString;
    /**
     * Shared by both scan bridge methods, so a single grant branch in onPermissionGranted serves
     * both.
     */
    private final int permissionRequestCode = 1001;
    private int scanRequestCode = 1002;
    /**
     * Extra key under which CaptureActivity returns the decoded text.
     */
    private static final String CODED_CONTENT_EXTRA = "codedContent";
    /**
     * Set by the bridge method before the permission request starts and read only once the scan
     * result arrives.
     */
    private boolean scanCodeMode; // 扫码结果回调给scanCodeFn还是SaomaFn发起的页面
    /**
     * Null until the first successful identity response; while it is null the link filter in
     * shouldOverrideUrlLoading is skipped and every http(s) link loads here.
     */
    IdentityTableBean identityInfo;
    private LinearLayout titleLayout;
    private ImageView tabArrow;
    /**
     * Last row view returned by getView; it is overwritten for every row.
     */
    View currentItemView;
    /**
     * Non-null while the dropdown exists; showAuthPopup uses it as a toggle to close an open
     * popup.
     */
    PopupWindow authPopup;
    /**
     * Popup width of 120dp converted to pixels, used only to compute the popup's x position.
     */
    private int popupWidthPx;

    /**
     * Parsed from the page's ClickAlipay JSON; read on the payment thread and again in the result
     * handler.
     */
    private PayInfoBean payInfo;
    private SparseArray sparseStore = new SparseArray<>();
    /**
     * Maps each auth entry's rule id to whether it is the current one; applyAuthList and row
     * clicks give every id an entry with exactly one true, and getView relies on that when it
     * unboxes the value.
     */
    Map<String,Boolean> authSelectionMap = new HashMap<>();
    private boolean isPopupOpen = false;
    /**
     * 支付宝支付结果实时监测
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        // Runs on the main thread, because the handler is built while the activity is constructed.
        // Message 100 carries the map returned by payV2 on the worker thread, and 101 only
        // dismisses the inherited loading dialog; rightBtn also posts its Runnable here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    loadingDialog.dismiss();
                    break;
                case 100: {// 支付回调
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    String resultStatus = "";
                    String resultInfo = null;
                    String memo = null;
                    // resultStatus starts as "" and is set only when the key is present, so a map
                    // without it falls through to the failure branch.
                    for (String key : payResult.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = payResult.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            resultInfo = payResult.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            memo = payResult.get(key);
                        }
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        // Status "2" confirms the order with the server and then reloads the
                        // identity page; any other status sends the WebView to the callback URL
                        // from the pay info.
                        if (payInfo.getStatus().equals("2")){
                            confirmPaymentOrder();
                        }else {
                            webView.loadUrl(payInfo.getCallback_url());
                        }
                    } else {
                        // On failure the current page is reloaded so it can show its own unpaid
                        // state.
                        ToastUtils.showToast(getApplicationContext(), "支付失败");
                        webView.reload();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Must run after setContentView and before loadIdentityInfo, because the identity callback
     * loads URLs into webView and the title views.
     */
    private void initView() {
        titleText = (TextView) findViewById(R.id.top_title);
        backButton = (ImageView) findViewById(R.id.top_back);
        closeButton = (TextView) findViewById(R.id.top_close);
        rightImage = (ImageView) findViewById(R.id.top_right);
        rightText = (TextView) findViewById(R.id.top_right1);
        tabArrow = (ImageView) findViewById(R.id.iv_tab);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        rightImage.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        webView = (WebView) findViewById(R.id.wv_webview);
        webView.getSettings().setAllowFileAccess(true);
        // JavaScript is required for the androidObj bridge and for the javascript: calls injected
        // after scans and page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        // No cache, so every load and reload fetches fresh content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach JsBridge as window.androidObj; onPageFinished uses the same name to
        // call getTitle.
        webView.addJavascriptInterface(new JsBridge(), "androidObj");
        webView.requestFocus();
        webView.setWebChromeClient(new FileChooserClient());
        webView.setWebViewClient(new JudgeWebViewClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+ the page may load some http resources from an https page; older versions
            // keep their default behaviour.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Downloads are never handled by the WebView; the URL is handed to any browsable app
        // through ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        // Back and close both finish the activity outright instead of stepping back through the
        // WebView history.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
     * payV2 blocks until the payment screen closes, so it runs on a new thread and the result map
     * returns to the main thread as message 100. If payInfo is null nothing is sent and the
     * handler never fires.
     */
    private void startAlipayPay(){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                if (payInfo != null){
                    PayTask alipay = new PayTask(WebViewJudageHomeActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo.getSign_str(), true);

                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Methods here are called from page JavaScript on a WebView background thread, so any view
     * change is moved to the main thread through runOnUiThread or payHandler.
     */
    class JsBridge {
        @JavascriptInterface
        public void ClickAlipay(String jsonResult){
            // An empty string is ignored; otherwise the JSON replaces payInfo before the payment
            // thread starts.
            if (!TextUtils.isEmpty(jsonResult)){
                Gson gson = new Gson();
                payInfo = gson.fromJson(jsonResult,PayInfoBean.class);
                startAlipayPay();
            }

        }
        @JavascriptInterface
        public void scanCodeFn(){
            // Marks the result for scanCodeCallBackFn. The camera permission request runs first,
            // and on grant onPermissionGranted opens CaptureActivity.
            scanCodeMode = true;
            PermissionManager.with(WebViewJudageHomeActivity.this)
                    .requestCode(permissionRequestCode)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new PermissionDeniedListener() {
                        @Override
                        public void showRationale(int permsRequestCode, PermissionRequest permissionRequest) {
                            PermissionManager.rationaleDialog(WebViewJudageHomeActivity.this,permissionRequest).show();
                        }
                    })
                    .start();
        }
        @JavascriptInterface
        public void outLog() {
            WebViewJudageHomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes every activity registered with ExitApplication, including this one,
                    // on the main thread.
                    ExitApplication.getInstance().finishAll();
                }
            });

        }
        @JavascriptInterface
        public void SaomaFn() {
            // Same flow as scanCodeFn, but the result is routed to saomaCodeFn instead.
            scanCodeMode = false;
            PermissionManager.with(WebViewJudageHomeActivity.this)
                    .requestCode(permissionRequestCode)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new PermissionDeniedListener() {
                        @Override
                        public void showRationale(int permsRequestCode, PermissionRequest permissionRequest) {
                            PermissionManager.rationaleDialog(WebViewJudageHomeActivity.this,permissionRequest).show();
                        }
                    })
                    .start();
        }

        @JavascriptInterface
        public void getTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
        @JavascriptInterface
        public void rightBtn(String jumpUrl,String content) {// 是否显示右侧按钮
            // The Runnable is posted to payHandler so the title views change on the main thread.
            payHandler.post(new RightButtonUpdater(WebViewJudageHomeActivity.this, content, jumpUrl));
        }
        @JavascriptInterface
        public void goBack(String isHome){
            // Only the exact string "true" closes the page; any other value is ignored.
            if (isHome.equals("true")){
                finish();
            }
        }
    }

    class JudgeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("alipays:") || url.startsWith("alipay")
                    || url.startsWith("weixin://wap/pay?")) {
                // If no app handles the scheme, startActivity throws and the toast names the
                // missing app; true is still returned, so the scheme is never loaded as a page.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    WebViewJudageHomeActivity.this.startActivity(intent);
                } catch (Exception e) {
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        ToastUtils.showToast(getApplicationContext(), "未安装支付宝客户端");
                    } else if (url.startsWith("weixin://wap/pay?")) {
                        ToastUtils.showToast(getApplicationContext(), "未安装微信客户端");
                    }
                }
                return true;
            }
            // Matches "tel:" anywhere in the URL, not only as a prefix, and opens the dialer with
            // the number filled in.
            if (url.contains("tel:")) { // 判断是否是拨打电话, 是则启动系统Activity
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                WebViewJudageHomeActivity.this.startActivity(intent);
                return true;
            }
            if (url.contains("goBackPassword") || url.contains("signOut")) {// 修改密码或退出登录
                // Clears cached login state and leaves for the main screen.
                MainUtils.clearCacheAndGoMain(getApplicationContext());
                return true;
            }
            //html点击返回键调用原生close方法finish activity
            if (url.contains("goBack")) {
                finish();
                return true;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                // Compares the exact path only, ignoring host and query, and then closes every
                // registered activity.
                if ("/saleweb/index/afreshLogin".equals(Uri.parse(url).getPath())) {
                    ExitApplication.getInstance().finishAll();
                    return true;
                }
                if (identityInfo != null && identityInfo.getLink() != null && identityInfo.getLink().size() > 0){
                    boolean matched = false;
                    for (int i = 0; i < identityInfo.getLink().size(); i++) {
                        if (url.contains(identityInfo.getLink().get(i))){
                            matched = true;
                            break;
                        }
                    }
                    if (!matched){
                        openJudgeWebView(url);
                        return true;
                    }
                }
                view.loadUrl(url);
                return true;
            }
            // Schemes not matched above are swallowed: nothing loads and no app is started.
            return true;
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load and gives the user no prompt.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both spellings of the success path count. The activity sets RESULT_OK and finishes
            // so its caller learns the payment went through.
            if (url.contains("/index/paysuccess") || url.contains("/index/paySuccess")) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            // Asks the loaded page to report document.title back through the bridge's getTitle.
            webView.loadUrl("javascript:window.androidObj.getTitle(document.title)");
        }
    }

    class FileChooserClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Stores the single-Uri callback and shows the picker in image mode; the answer comes back
         * through onActivityResult or the cancel listener.
         */
        public void chooseUpload(ValueCallback<Uri> uCMUM) {
            uploadCallback = uCMUM;
            showMediaPickerDialog(false);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> ucumlucc, FileChooserParams p) {
            filePathCallback = ucumlucc;
            String[] types = p.getAcceptTypes();
            boolean isVideo = false;
            for (String type : types) {
                if (type.contains("video")) isVideo = true;
            }
            showMediaPickerDialog(isVideo);
            return true;
        }

        public void chooseUploadWithType(ValueCallback ucum, String type) {
            uploadCallback = ucum;
            boolean isVideo = type.contains("video");
            showMediaPickerDialog(isVideo);
        }

        public void chooseUploadWithTypeAndCapture(ValueCallback<Uri> ucum, String type, String
                capture) {
            // The capture argument is not read; the user still chooses between camera and gallery.
            uploadCallback = ucum;
            boolean isVideo = type.contains("video");
            showMediaPickerDialog(isVideo);
        }
    }

    /**
     * Answers filePathCallback with Uris built from the result. Multi-select ClipData fills the
     * array first, but a single data string replaces it. For example, one picked image gives [that
     * Uri]. A null intent sends null, which the WebView treats as a cancel.
     */
    private void handleFileChooserResult(Intent intent) {
        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            android.content.ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    android.content.ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null)
                results = new Uri[] {Uri.parse(dataString)};
        }
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }


    /**
     * Item 0 opens the camera and item 1 the gallery, following the order of R.array.takepic. If
     * the dialog is cancelled, both callbacks are answered with null so the page can open the
     * chooser again.
     */
    private void showMediaPickerDialog(final boolean isVideo) {
        new AlertDialog.Builder(this)
                .setItems(R.array.takepic, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            launchCamera(isVideo);
                        } else if (which == 1) {
                            openGallery(isVideo);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                    }
                }).show();
    }

    private void openGallery(boolean isVideo) {
        // GET_CONTENT with the openable category limits results to content that can be opened as a
        // stream; the result arrives under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(isVideo ? "video/*" : "image/*");
        String title = "Image Chooser";
        startActivityForResult(Intent.createChooser(intent, title), REQUEST_PICK_IMAGE);
    }

    private void launchCamera(boolean isVideo) {
        // The name uses the current millis, giving paths like appDirPath + "temp_<millis>.jpg",
        // and keeps the .jpg suffix even in video mode.
        String folder = "temp_" + System.currentTimeMillis();
        cameraImagePath = AppConfig.appDirPath + folder + ".jpg";

        File imageFile = new File(cameraImagePath);
        imageFile.getParentFile().mkdirs();

        Intent cameraIntent = new Intent(isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        // Below API 24 a plain file Uri is passed. From API 24 file Uris may not be handed to
        // other apps, so a MediaStore row pointing at the path is inserted and its content Uri is
        // passed instead.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(imageFile);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
    }

    public static String extractHost(String url) {
        Pattern searchPattern = Pattern.compile("^http[s]?:\\/\\/(.*?)([:\\/]|$)");
        Matcher matcher = searchPattern.matcher(url);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Any exception counts as missing; a null path makes the File constructor throw, so a camera
     * result with no stored path gives false.
     */
    public static boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The decoded text is escaped with JSONObject.quote so that quotes or backslashes in a
        // code cannot break the JavaScript string literal. scanCodeMode picks which page function
        // receives it.
        if (requestCode == scanRequestCode && resultCode == RESULT_OK){
            if (intent != null){
                String codeContent = intent.getStringExtra(CODED_CONTENT_EXTRA);
                if (scanCodeMode){
                    webView.loadUrl("javascript:scanCodeCallBackFn(" + JSONObject.quote(codeContent) + ")");
                }else {
                    webView.loadUrl("javascript:saomaCodeFn(" + JSONObject.quote(codeContent) + ")");
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == 125) {
                webView.loadUrl(pendingUrl);
            }
            // From here on the code only runs while an upload callback is pending. A cancelled or
            // failed picker answers both callbacks with null and stops.
            if (uploadCallback != null || filePathCallback != null) {
                if (resultCode != RESULT_OK) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                    }
                    return;
                }
                // The camera usually returns no data Uri because EXTRA_OUTPUT was set, so the
                // stored path is used. On API 24+ it is wrapped with FileProvider under the
                // authority packageName + ".provider". If the file is missing, the Uri stays null.
                if (requestCode == REQUEST_CAPTURE_IMAGE) {
                    Uri uri = null;
                    if (null != intent && null != intent.getData()) {
                        uri = intent.getData();
                    }
                    if (null == uri && fileExists(cameraImagePath)) {
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.fromFile(new File(cameraImagePath));
                        } else {
                            uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", new File(cameraImagePath));
                        }
                    }
                    // filePathCallback takes priority over uploadCallback; whichever one is
                    // answered is cleared.
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[]{uri});
                        filePathCallback = null;
                    } else if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(uri);
                        uploadCallback = null;
                    }
                } else if (requestCode == REQUEST_PICK_IMAGE) {
                    // Multi-Uri callbacks go through handleFileChooserResult, which also reads
                    // multi-select ClipData; the single-Uri callback gets only the data Uri.
                    Uri result = (intent == null) ? null : intent.getData();
                    if (filePathCallback != null) {
                        handleFileChooserResult(intent);
                    } else if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(result);
                        uploadCallback = null;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_judage_home);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.red_444), 0);
        sessionApi = getIntent().getStringExtra("plum_session_api");
        ExitApplication.getInstance().addActivity(this);
        initView();
        loadIdentityInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        // Both scan bridge methods use permissionRequestCode, so this one branch opens the scanner
        // for either; the scan mode was already set in scanCodeFn or SaomaFn.
        if (permissionRequestCode == requestCode){
            this.onCameraPermissionGranted();
        }
    }
    private void onCameraPermissionGranted() {
        startActivityForResult(new Intent(this, CaptureActivity.class), scanRequestCode);
    }
    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        if (permissionRequestCode == requestCode){
            ToastUtils.showToast(this,"获取相机权限失败");
        }
        // When a permission was denied with "don't ask again", a dialog pointing to the system
        // settings is shown, with 110 passed as its request code.
        if (PermissionManager.hasAlwaysDeniedPermission(this, permissions)) {
            PermissionManager.defaultSettingDialog(this, 110).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the raw grant results to PermissionManager, with this activity as the
        // PermissionCallbacks receiver.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    private void openJudgeWebView(String url){//跳转到打开新页面的去处
        // The target page receives the URL under the "url" extra.
        Intent intent = new Intent(WebViewJudageHomeActivity.this,WebViewJudgeActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * 支付成功后查询订单，查询成功则重新加载身份信息
     */
    private void confirmPaymentOrder(){//支付宝支付成功的接口
        // Posts the order number. A response with ec 200 reloads the identity, and so the page;
        // any other code shows the server's message. The loading dialog is shown in onStart and
        // dismissed in onFinish or onFailure, and a malformed response is only logged.
        if (payInfo == null) return;
        String url = AppConfig.upAgentOrderQueryUrl;
        RequestParams params = new RequestParams();
        params.addFormDataPart("orderNo", payInfo.getOrderNumber());
        HttpRequestUtils.post(this, url, params, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if (ec == 200) {
                        loadIdentityInfo();//再次请求身份信息
                    } else {
                        LoadingDialog2.dismiss();
                        ToastUtils.showToast(WebViewJudageHomeActivity.this,em);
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
                LoadingDialog2.show(WebViewJudageHomeActivity.this);
            }
        });
    }
    private void loadIdentityInfo(){//加载判官身份信息
        // Saves the session under "judage_session" before the request goes out. On ec 200 the
        // "data" object is parsed into identityInfo and applyAuthList loads the page; any other
        // code shows the server's message.
        String url = AppConfig.identityTableUrl;
        RequestParams params = new RequestParams();
        params.addFormDataPart("plum_session_api",sessionApi);
        SpUtils.putString(WebViewJudageHomeActivity.this,"judage_session",sessionApi);
        HttpRequestUtils.post(this, url, params, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if (ec == 200) {
                        JSONObject dataobject = object.getJSONObject("data");
                        Gson gson = new Gson();
                        identityInfo = gson.fromJson(dataobject.toString(), IdentityTableBean.class);
                        applyAuthList();
                    } else {
                        LoadingDialog2.dismiss();
                        ToastUtils.showToast(WebViewJudageHomeActivity.this,em);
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
                LoadingDialog2.show(WebViewJudageHomeActivity.this);
            }
        });
    }
    private void applyAuthList(){//给title赋值，判断点击事件，加载H5
        // A jump flag of 1 loads jump_url and builds no dropdown. Otherwise the first entry is
        // shown and selected. For example, 3 entries show the arrow, set the title to entry 0 and
        // fill authSelectionMap with {r0:true, r1:false, r2:false}. An empty list loads nothing.
        if (identityInfo != null){
            if (identityInfo.getIs_jump() == 1){//0不跳转，1跳转
                webView.loadUrl(identityInfo.getJump_url());
            }else if (identityInfo.getAuth_list() != null && identityInfo.getAuth_list().size() > 0){
                if (identityInfo.getAuth_list().size() > 1){//多项权限身份，点击popwindow弹出框选择
                    tabArrow.setVisibility(View.VISIBLE);
                    // The click listener is only attached when there is more than one entry, so a
                    // single entry leaves the title inert.
                    titleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tabArrow.setBackground(getResources().getDrawable(R.drawable.tab_up));
                            showAuthPopup(tabArrow,0,titleText,identityInfo.getAuth_list());
                        }
                    });
                }else {//单项权限身份，隐藏下拉箭头
                    tabArrow.setVisibility(View.GONE);
                }
                titleText.setText(identityInfo.getAuth_list().get(0).getName());
                webView.loadUrl(identityInfo.getAuth_list().get(0).getUrl());//永远加载第一个url请求
                for (int i = 0; i < identityInfo.getAuth_list().size(); i++) {//初始化已选权限组列表被勾选了哪一个
                    if (i == 0){
                        authSelectionMap.put(identityInfo.getAuth_list().get(i).getRule_id(),true);
                    }else {
                        authSelectionMap.put(identityInfo.getAuth_list().get(i).getRule_id(),false);
                    }
                }
            }
        }
    }
    /**
     * Lists the auth entries in the popup. Rows read items and identityInfo directly, and getItem
     * is not used.
     */
    class AuthListAdapter extends BaseAdapter {
        private ImageView arrowView;
        private List items;
        public AuthListAdapter(List items, ImageView arrowView) {
            this.items = items;
            this.arrowView = arrowView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Reuses convertView when the ListView offers one; otherwise a new row is
                // inflated.
                currentItemView = LayoutInflater.from(WebViewJudageHomeActivity.this).inflate(R.layout.item_dance_category, null);
            } else currentItemView = convertView;
            final TextView name = (TextView) currentItemView.findViewById(R.id.dance_name);
            final ImageView checkBox = (ImageView) currentItemView.findViewById(R.id.iv_selected);
            name.setText(((IdentityTableBean.AuthListBean) items.get(position)).getName());
            // The check mark follows authSelectionMap, so only the current entry shows it.
            if (authSelectionMap.get(identityInfo.getAuth_list().get(position).getRule_id())){
                checkBox.setVisibility(View.VISIBLE);
            }else checkBox.setVisibility(View.INVISIBLE);
            currentItemView.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    // Marks only the clicked entry as true, then loads its URL, renames the title
                    // and dismisses the popup. The dismiss listener restores the window alpha.
                    for (int i = 0; i < identityInfo.getAuth_list().size(); i++) {
                        if (i == position){
                            authSelectionMap.put(identityInfo.getAuth_list().get(i).getRule_id(),true);
                        }else {
                            authSelectionMap.put(identityInfo.getAuth_list().get(i).getRule_id(),false);
                        }
                    }
                    arrowView.setBackground(getResources().getDrawable(R.drawable.tab_down));
                    webView.loadUrl(identityInfo.getAuth_list().get(position).getUrl());//加载H5
                    titleText.setText(identityInfo.getAuth_list().get(position).getName());
                    authPopup.dismiss();
                }
            });
            return currentItemView;
        }

    }
    /**
     * Works as a toggle: while the popup is showing, a call closes it, clears authPopup and
     * returns. Otherwise a new popup is built; the background drawable plus outside touch let taps
     * outside dismiss it, and the window dims to 0.5 until dismissal.
     */
    private void showAuthPopup(ImageView arrowView, int collected, View v,List items) {
        if (authPopup != null && authPopup.isShowing()){
            arrowView.setBackground(getResources().getDrawable(R.drawable.tab_down));
            authPopup.dismiss();
            authPopup = null;
            return;
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        View view = LayoutInflater.from(this).inflate(R.layout.choose_popupwindow, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        AuthListAdapter adapter = new AuthListAdapter(items, arrowView);
        listView.setAdapter(adapter);
        authPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        authPopup.setBackgroundDrawable(new BitmapDrawable());
        authPopup.setOutsideTouchable(true);
        authPopup.setFocusable(true);
        setWindowAlpha(0.5f);
        authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                isPopupOpen = false;
                arrowView.setBackground(getResources().getDrawable(R.drawable.tab_down));
            }
        });
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // x starts from v's left edge minus half the width difference. For example, with a density
        // of 2 the popup is 240px; at left 100, a 400px view gives 100-(400-240)/2=20 and a 200px
        // view gives 100-(240-200)/2=80. y is just below v.
        popupWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                getResources().getDisplayMetrics());
        int x;
        if (v.getWidth() > popupWidthPx){
            x = location[0] - (v.getWidth() - popupWidthPx)/2;
        }else x = location[0] - (popupWidthPx - v.getWidth())/2;
        int y = location[1] + v.getHeight();
        authPopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }
    /**
     * Changing alpha with FLAG_DIM_BEHIND dims or restores the whole activity window. It is called
     * with 0.5 when the popup opens and 1.0 when it closes.
     */
    private void setWindowAlpha(Float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
    /**
     * Applies the page's request for the right title button. An empty content hides both views,
     * content containing "http" is treated as an icon URL and loaded with Glide, and any other
     * text, such as "Share", becomes the button label.
     */
    class RightButtonUpdater implements Runnable {
        final WebViewJudageHomeActivity activity;
        final String content;
        final String jumpUrl;

        RightButtonUpdater(WebViewJudageHomeActivity activity, String content, String jumpUrl) {
            this.activity = activity;
            this.content = content;
            this.jumpUrl = jumpUrl;
        }

        public void run() {
            if (TextUtils.isEmpty(content)) {
                activity.rightImage.setVisibility(View.GONE);
                activity.rightText.setVisibility(View.GONE);
            } else if (content.contains("http")) {
                activity.rightImage.setVisibility(View.VISIBLE);
                activity.rightText.setVisibility(View.GONE);
                Glide.with(activity).load(content).into(activity.rightImage);
                activity.rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            // A tap opens jumpUrl in WebViewJudgeActivity only when the page
                            // supplied a non-empty URL.
                            openJudgeWebView(jumpUrl);
                        }
                    }
                });
            } else {
                activity.rightText.setVisibility(View.VISIBLE);
                activity.rightImage.setVisibility(View.GONE);
                activity.rightText.setText(content);
                activity.rightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            openJudgeWebView(jumpUrl);
                        }
                    }
                });
            }
        }
    }
}
