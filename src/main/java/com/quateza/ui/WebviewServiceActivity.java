/*
 * Hosts a WebView that loads a URL passed in the launching Intent, with the stored session token
 * appended as plum_session_api, and turns certain navigations into app actions such as closing
 * with RESULT_OK, dialing, launching other apps or reopening the main screen. PageWebViewClient
 * screens each navigation and request, and FileChooserChromeClient passes page file inputs to a
 * camera or gallery picker. The picker's result returns through onActivityResult into whichever
 * upload callback is pending. A title-bar "more" popup offers reload, copying the link, opening it
 * in a browser and, when the "more" extra is 3, sharing to WeChat or QQ. The share text comes from
 * a signed HTTP request made during initView. onCreate must build fullUrl and read the session
 * before initView runs, because initView loads fullUrl and the share request also uses the
 * session.
 */
package com.quateza.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewServiceActivity extends BaseBlueActivity {

    private TextView titleView;
    private ImageView backButton;
    private ImageView rightButton;

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Page title shown in the title bar: first the "title" extra, later replaced by page titles
     * that pass the checks in onReceivedTitle, and passed on to the next activity when a link is
     * opened.
     */
    private String title = "";
    /**
     * URL actually loaded, built in onCreate from the url extra plus query parameters; it is
     * reloaded after request code 125 returns, and request hosts are compared against it.
     */
    private String fullUrl = "";
    /**
     * URL from the "url" extra without the added query parameters; this is what gets copied,
     * opened in a browser and shared.
     */
    private String url = "";
    private String host = "";
    /**
     * Session token read from SpUtils under the key "session"; it is added to the page URL and to
     * the share-info request.
     */
    private String session = "";

    /**
     * Path of the most recent camera capture file, set by takeCamera and read back in
     * onActivityResult for REQUEST_CAMERA.
     */
    private String photoPath;

    /**
     * Defaults for the share title, summary and image, used until loadShareInfo gets a successful
     * response.
     */
    private String shareTitle = "信用卡测评";
    private String shareSummary = "点击查看测评结果";
    private String shareImageUrl = "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg";

    /**
     * Taken from the "more" extra (default 2). Value 1 hides the right button and opens links in
     * WebviewNewsActivity. Value 3 shows the button, loads share info and shows the share row. Any
     * other value hides the button and opens links in WebviewServiceActivity2.
     */
    int moreType = 2; //3 标题栏更多有分享

    private Tencent tencentApi;
    private IWXAPI wxApi;

    /**
     * A single listener shared by both QQ and Qzone shares.
     */
    private QqShareListener qqListener=new QqShareListener();

    private int typeUc = 0;

    /**
     * From the "is_close" extra. When it is 1, both the back key and the back button finish the
     * activity even if the WebView has history.
     */
    private int closeType = 0; //默认0

    /**
     * Registered under the JavaScript name "androidObj" in initView. Pages call these methods
     * through that object, and the WebView runs them off the main thread.
     */
    class JsInterface {

        @JavascriptInterface
        public void GatheringFn() {
            // Posts the plain string event "face_bind_card" to the default EventBus before
            // closing, so subscribers react to it after this screen is gone.
            EventBus.getDefault().post("face_bind_card");
            finish();
        }

        @JavascriptInterface
        public void getTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                Log.e("title===", title);
            }
        }
    }

    /**
     * Callbacks for a pending page file input: the single-Uri form from the openFileChooser
     * overloads and the array form from onShowFileChooser. Each one is answered exactly once and
     * then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Request codes for the gallery picker and the camera. They are kept apart from 125, which
     * onActivityResult treats as a return from the child web screen.
     */
    private final static int REQUEST_FILE_CHOOSER = 128;
    private final static int REQUEST_CAMERA = 129;

    class FileChooserChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> callback) {
            uploadMessage = callback;
            showPhotoDialog();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // Chinese titles are always shown. Other titles are shown only when
            // MainUtils.containsSpecialChar rejects them, so a title failing both checks leaves
            // the previous title in place.
            if (MainUtils.isChinese(s)) {
                title = s;
                titleView.setText(s);
            } else {
                if (!MainUtils.containsSpecialChar(s)) {
                    title = s;
                    titleView.setText(s);
                }
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         FileChooserParams fileChooserParams) {
            uploadMessageArray = callback;
            showPhotoDialog();
            // Returning true tells the WebView this activity now owns the callback. The dialog's
            // cancel listener and onActivityResult must therefore always call it, even with null,
            // or the input stays stuck.
            return true;
        }

        public void openFileChooser(ValueCallback callback, String aa) {
            uploadMessage = callback;
            showPhotoDialog();
        }

        public void openFileChooser(ValueCallback<Uri> callback, String aa, String bb) {
            uploadMessage = callback;
            showPhotoDialog();
        }
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The session parameter is appended only to this local copy of the URL. The WebView's
            // loaded page is unchanged; the copy is what goes to super and to the checks below.
            if (url.contains("?")) {
                url = url + "&plum_session_api=" + session;
            } else {
                url = url + "?plum_session_api=" + session;
            }
            super.onPageFinished(view, url);

            // A finished load of a payment-success page (either capitalisation) closes this screen
            // with RESULT_OK for the caller.
            if (url.contains("/index/paysuccess") || url.contains("/index/paySuccess")) {
                setResult(RESULT_OK);
                finish();
            }

            // After every load, runs script that asks the page object window.saoma for
            // document.title.
            webView.loadUrl("javascript:window.saoma.getTitle(document.title)");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so pages with SSL errors never display.
            handler.cancel();
        }

        /**
         * 防挟持广告防迷路
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            // On API 21 and later, only the request's host is checked. A host that does not
            // contain fullUrl and that MainUtils.isAdUrl flags gets an empty response, which
            // blocks the resource. Empty hosts and everything else load normally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String reqUrl = request.getUrl().getHost();
                if (!TextUtils.isEmpty(reqUrl) && !reqUrl.contains(fullUrl)) {
                    if (MainUtils.isAdUrl(WebviewServiceActivity.this, reqUrl)) {
                        // A response with null MIME type, encoding and body stands in for the
                        // blocked resource, so nothing from that host reaches the page.
                        return new WebResourceResponse(null, null, null);
                    } else {
                        return super.shouldInterceptRequest(webView, request);
                    }
                } else {
                    return super.shouldInterceptRequest(webView, request);
                }
            }
            return super.shouldInterceptRequest(webView, request);
        }

        /**
         * 防挟持广告防迷路
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String reqUrl) {
            // This older overload gets the whole request URL, so a request is exempt only when its
            // full text contains fullUrl; otherwise the same ad check applies.
            if (!reqUrl.contains(fullUrl)) {
                if (MainUtils.isAdUrl(WebviewServiceActivity.this, reqUrl)) {
                    return new WebResourceResponse(null, null, null);
                } else {
                    return super.shouldInterceptRequest(view, reqUrl);
                }
            } else {
                return super.shouldInterceptRequest(view, reqUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Optional "redirect_url" extra. Any later navigation whose URL contains it ends this
            // screen with RESULT_OK.
            String redirect_url = getIntent().getStringExtra("redirect_url");
            // Non-http schemes (app links, payment schemes and the like) are handed to the system
            // as a browsable VIEW intent. The WebView never loads them, because this branch always
            // returns true.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector means only the action, the browsable
                    // category and the data decide which app receives the intent.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    // 防止没有安装的情况
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        ToastUtils.showToast(getApplicationContext(), "未安装支付宝客户端");
                    } else if (url.startsWith("weixin://wap/pay?")) {
                        ToastUtils.showToast(getApplicationContext(), "未安装微信客户端");
                    }
                }
                return true;
            } else {
                // Order matters among these checks: all of them run before the generic http
                // branch, which would otherwise open every match in a new screen.
                if (url.contains("hePosBindSuccess")) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }

                // A tel: link sent over http(s) opens the dialer with the same URL as data.
                if (url.contains("tel:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (!TextUtils.isEmpty(redirect_url) && url.contains(redirect_url)) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }

                // Checked before "goBack" because "goBackPassword" contains that text. It clears
                // cached state and returns to the main flow through MainUtils.
                if (url.contains("goBackPassword") || url.contains("signOut")) {  //重新登录
                    MainUtils.clearCacheAndGoMain(getApplicationContext());
                    return true;
                }

                // Brings MainActivity back and sends a broadcast whose action is the literal
                // string "Intent.ACTION_INSERT_EQUIP"; receivers must register that exact string.
                // This screen stays open.
                if (url.contains("goBack")) {  //返回
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    Intent intent2 = new Intent("Intent.ACTION_INSERT_EQUIP");
                    sendBroadcast(intent2);

                    return true;
                }
                // Every remaining http(s) link opens in a new screen instead of this WebView,
                // carrying the current title. Request code 125 makes onActivityResult reload
                // fullUrl when WebviewServiceActivity2 returns.
                if (url.startsWith("http") || url.startsWith("https")) {
                    //跳转
                    if (moreType == 1) {
                        Intent intent = new Intent(getApplicationContext(), WebviewNewsActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity2.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        startActivityForResult(intent, 125);
                    }

                    return true;
                }
            }
            // Every path returns true, so this WebView itself never follows a link after the first
            // load.
            return true;
        }
    }

    /**
     * Runs from onCreate after fullUrl and session are set, because it loads fullUrl and may start
     * loadShareInfo, which uses the session.
     */
    private void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        title = getIntent().getStringExtra("title");
        moreType = getIntent().getIntExtra("more", 2);
        titleView.setText(title);
        backButton = (ImageView) findViewById(R.id.top_back);
        rightButton = (ImageView) findViewById(R.id.top_right);

        if (moreType == 1) {
            rightButton.setVisibility(View.GONE);
        } else if (moreType == 3) {  //3 标题栏更多有分享
            // The share request is asynchronous. A share tapped before it answers uses the default
            // share fields.
            loadShareInfo();
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        webView = (WebView) findViewById(R.id.wv_webview);

        // JavaScript and DOM storage are needed by the bridge and the page scripts. Wide viewport
        // with overview mode fits the page to the screen width.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);//设置WebView属性 能够执行Javascript脚本
        webView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//和setUseWideViewPort(true) 一起解决网页自适应问题

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        // Caching is off, so each load and reload fetches from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存

        webView.addJavascriptInterface(new JsInterface(), "androidObj");
        webView.requestFocus();

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);

        // On API 21 and later, http resources inside https pages are allowed to load.
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Downloads are not saved here; each download URL is handed to whichever app handles a
        // browsable VIEW intent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webView.loadUrl(fullUrl);

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    if (closeType == 1) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                } else {
                    finish();
                }
            }
        });

        //更多
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //弹窗

                showMorePopup();
            }
        });

    }

    /**
     * Offers the two entries of R.array.takepic: index 0 starts the camera and index 1 the
     * gallery; other indexes do nothing. Cancelling answers any pending upload callback with null.
     * Picking an entry leaves the callback pending until onActivityResult.
     */
    private void showPhotoDialog() {
        new AlertDialog.Builder(this).setItems(R.array.takepic, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takeCamera();
                } else if (which == 1) {
                    takePhoto();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }).show();
    }

    /**
     * 加载
     */
    private void loadShareInfo() {
        // Requests share info for the session. When "ec" is 200, fields are copied in order, so a
        // missing key stops the copy partway. For example, if "title" is present but "descript" is
        // missing, the title is replaced and the summary and image keep their defaults. Failures
        // and malformed JSON change nothing.
        HttpUtils.getSigned(this, AppConfig.evaluationShareUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jo = new JSONObject(t);
                    if (jo.getInt("ec") == 200) {
                        JSONObject infoObj = jo.getJSONObject("data");
                        shareTitle = infoObj.getString("title");
                        shareSummary = infoObj.getString("descript");
                        shareImageUrl = infoObj.getString("img");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens a chooser for any app that can return an openable image. The result arrives under
     * REQUEST_FILE_CHOOSER.
     */
    private void takePhoto() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_FILE_CHOOSER);
    }

    /**
     * Builds a bottom popup with a dimmed background and wires each row. Every action dismisses
     * the popup after it runs.
     */
    private void showMorePopup() {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_webview_more, null);

        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(contentView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        LinearLayout reLoad = (LinearLayout) contentView.findViewById(R.id.ll_reload);
        LinearLayout copyUrl = (LinearLayout) contentView.findViewById(R.id.ll_copyUrl);
        LinearLayout toBrowser = (LinearLayout) contentView.findViewById(R.id.ll_toBrowser);

        LinearLayout wxFriends = (LinearLayout) contentView.findViewById(R.id.ll_wxfriends);
        LinearLayout wxFriendsZone = (LinearLayout) contentView.findViewById(R.id.ll_wxfriendsZone);

        LinearLayout qqFriends = (LinearLayout) contentView.findViewById(R.id.ll_qqfriends);
        LinearLayout qqFriendsZone = (LinearLayout) contentView.findViewById(R.id.ll_qqfriendsZone);

        LinearLayout ll_one = (LinearLayout) contentView.findViewById(R.id.ll_one);
        LinearLayout ll_two = (LinearLayout) contentView.findViewById(R.id.ll_two);

        View vv = contentView.findViewById(com.ehking.sdk.wepay.R.id.view);

        // With moreType 3 the share row ll_one is shown and ll_two is hidden. Otherwise the share
        // row and the separator view are hidden and ll_two keeps its layout visibility.
        if (moreType == 3) {  //显示分享
            ll_one.setVisibility(View.VISIBLE);
            ll_two.setVisibility(View.GONE);
        } else {
            vv.setVisibility(View.GONE);
            ll_one.setVisibility(View.GONE);
        }

        //reload
        reLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });

        //copyUrl
        copyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies url, the address without the session parameter, not the loaded fullUrl.
                cm.setPrimaryClip(ClipData.newPlainText("Label", url));
                ToastUtils.showToast(getApplicationContext(), "已复链接至剪贴板");
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });

        //ll_toBrowser
        toBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });

        //wxfriends
        wxFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(0);
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });

        //wxfriendsZone
        wxFriendsZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(1);
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });

        //qqfriends
        qqFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, getSecureFlag sends the QQ friend share.
                getSecureFlag();
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });

        //qqfriendsZone
        qqFriendsZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQzone();
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });
    }

    /**
     * Builds a unique target such as appDirPath + "temp_<millis>.jpg" and creates its parent
     * folders. From API 24 the output Uri comes from a MediaStore insert with that path; below it
     * is a plain file Uri.
     */
    private void takeCamera() {
        String fileName = "temp_" + System.currentTimeMillis();
        photoPath = AppConfig.appDirPath + fileName + ".jpg";
        File vFile = new File(photoPath);
        File vDirPath = vFile.getParentFile();
        vDirPath.mkdirs();

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mImageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, new File(photoPath).getAbsolutePath());
            mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            mImageUri = Uri.fromFile(new File(photoPath));
        }

        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(i, REQUEST_CAMERA);
    }

    /**
     * tencentApi gets every result first so QQ share outcomes reach qqListener. Code 125 reloads
     * the page before any upload handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        tencentApi.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 125) {
            webView.loadUrl(fullUrl);
        }

        Uri result = null;
        // Results with no pending upload callback, such as share results and code 125, stop here.
        if (uploadMessage == null && uploadMessageArray == null) {
            return;  //上传消息推送为空
        }

        // 处理打开界面返回来的操作
        if (resultCode != Activity.RESULT_OK) {
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            return;
        }

        // Prefers a Uri the camera returns. Otherwise it falls back to the captured file if it
        // exists: a FileProvider Uri with authority packageName + ".provider" from API 24, or a
        // file Uri below. If neither exists, the array callback receives {null}.
        if (requestCode == REQUEST_CAMERA) {
            if (intent != null && intent.getData() != null) {
                result = intent.getData();
            }
            if (result == null && fileExists(photoPath)) {
                if (Build.VERSION.SDK_INT >= 24) {
                    result = FileProvider.getUriForFile(WebviewServiceActivity.this, getPackageName() + ".provider", new File(photoPath));
                } else {
                    result = Uri.fromFile(new File(photoPath));
                }
            }
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
                uploadMessageArray = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_FILE_CHOOSER) {
            if (intent != null) {
                result = intent.getData();
            }
            if (uploadMessageArray != null) {
                handleFileResult(intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_service);

        // Read before fullUrl is built, because the token goes into it.
        session = SpUtils.getString(getApplicationContext(), "session");

        url = getIntent().getStringExtra("url");

        closeType = getIntent().getIntExtra("is_close", 0); //是否点关闭
        typeUc = getIntent().getIntExtra("typeUC", 0);
        String account = getIntent().getStringExtra("account");
        String name = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(name)) {
            if (getIntent().getStringExtra("url").contains("?")) {
                fullUrl = url + "&plum_session_api=" + session;
            } else {
                fullUrl = url + "?plum_session_api=" + session;
            }
        } else {
            if (getIntent().getStringExtra("url").contains("?")) {
                fullUrl = url + "&name=" + name + "&phone=" + account + "&plum_session_api=" + session;
            } else {
                fullUrl = url + "?name=" + name + "&phone=" + account + "&plum_session_api=" + session;
            }
        }

        // The QQ and WeChat API objects are created before initView so sharing and
        // onActivityResult can use them.
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        initView();

        String[] part = fullUrl.split("/");
        if (part.length > 3) {
            host = part[0] + part[2];
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, either by WebView history or by finishing, so the default
        // back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                if (closeType == 1) {
                    finish();
                } else {
                    webView.goBack();
                }
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends a default QQ share that links to url, using the current share fields and the app_name
     * string from com.wintone.R.
     */
    public void getSecureFlag() {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(com.wintone.R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareSummary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareImageUrl);

        tencentApi.shareToQQ(this, params, qqListener);
    }

    /**
     * All three callbacks are empty, so share results are not reported to the user.
     */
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
     * Qzone image-text sharing takes the image as a list, so the single share image is wrapped in
     * an ArrayList.
     */
    public void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareSummary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);

        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareImageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        params.putString(QzoneShare.SHARE_TO_QQ_APP_NAME, getResources().getString(com.wintone.R.string.app_name));

        tencentApi.shareToQzone(this, params, qqListener);
    }

    /**
     * Returns false when the file is missing or when building the File throws. A null path makes
     * the File constructor throw NullPointerException, which is caught, so a camera result with no
     * photoPath counts as missing.
     */
    public static boolean fileExists(String strFile) {
        boolean ret = true;
        File vFile = null;
        try {
            vFile = new File(strFile);
            ret = vFile.exists();
        } catch (Exception e) {
            ret = false;
        }
        if (!ret) {
            return false;
        }
        return true;
    }

    /**
     * @param shareType 分享方式 ，0时是微信聊天，1是微信朋友圈
     */
    private void shareToWeChat(int shareType) {
        // Shares url as a web page with the current share title and summary. The thumbnail always
        // comes from R.mipmap.share_logo, not from shareImageUrl.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareSummary;

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.setThumbImage(thumb);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, giving each request its
        // own id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 sends to a WeChat chat; any other value posts to the timeline.
        if (shareType == 0) {  //分享到聊天
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        wxApi.sendReq(req);
    }

    @TargetApi(21)
    private void handleFileResult(Intent intent) {
        String dataString = null;
        Uri[] results = null;
        if (intent != null) {
            dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Called only when uploadMessageArray is non-null. It is cleared after use so a later
        // result cannot answer the same input twice.
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

}
