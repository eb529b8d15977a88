/*
 * Hosts a web page in a WebView for a URL passed in the launch Intent, adding the stored session
 * id as a query parameter and routing navigation, file uploads, Alipay payments and QQ or WeChat
 * sharing through Android and SDK components. onCreate builds currentUrl from the intent extras
 * and session, creates the QQ and WeChat API objects, then calls initView, which configures the
 * WebView, attaches PageWebViewClient, FileChooserChromeClient and the JsBridge, and loads the
 * page. A file upload stores the page's callback in uploadMessage or uploadMessageArray, shows a
 * picker dialog and answers the callback in onActivityResult or on cancel. A payment runs on a
 * worker thread and posts its result to resultHandler on the main thread, which reloads
 * payReturnUrl or currentUrl.
 */
package com.quateza.ui;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.alipay.sdk.app.PayTask;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewServiceActivity2 extends BaseBlueActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private TextView rightTextButton;
	private String pageTitle = "";
	/**
	 * Last URL loaded with the plum_session_api parameter appended; back handling, request
	 * interception and the reload after payment all read it.
	 */
	private String currentUrl = "";
	/**
	 * Raw "url" extra without the session parameter; copy, browser and share actions use it, so
	 * the link they hand out carries no plum_session_api value.
	 */
	private String shareUrl = "";
	private String referer = "";

	private ImageView backButton;
	private ImageView moreButton;
	private TextView titleView;
	private IWXAPI wxApi;
	private Tencent tencent;
	private String sessionId = "";
	private String shareTitle = "信用卡测评";
	private String shareDescription = "点击查看测评结果";
	private String shareImageUrl = "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg";

	/**
	 * Read from the "more" extra in initView; besides menu visibility, value 1 also makes
	 * shouldOverrideUrlLoading open http links in WebviewNewsActivity instead of loading them
	 * here.
	 */
	int moreType = 2;// 1:链接在新页面打开 3:显示右上菜单

	/**
	 * Set by the single-Uri openFileChooser overloads, while uploadMessageArray is set by
	 * onShowFileChooser; each must be answered once and then nulled, or the page's file request
	 * stays pending.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageArray;
	/**
	 * Request codes let onActivityResult tell the gallery picker from the camera capture.
	 */
	private static final int REQUEST_CODE_FILE_CHOOSER = 128;
	private static final int REQUEST_CODE_CAMERA = 129;
	/**
	 * Set by openCamera and read after the camera returns, to build a Uri when the result Intent
	 * carries no data.
	 */
	private String cameraImagePath;
	// QQ第三方分享
	private QqShareListener qqListener = new QqShareListener();

	private int userType = 0;
	// 支付成功后加载的地址
	public String payReturnUrl = "";

	/**
	 * Must run after onCreate has built currentUrl and sessionId, since it loads currentUrl and
	 * may start loadShareInfo.
	 */
	private void initView() {
		titleView = findViewById(R.id.top_title);
		rightTextButton = findViewById(R.id.top_right1);
		pageTitle = getIntent().getStringExtra("title");
		moreType = getIntent().getIntExtra("more", 2);
		titleView.setText(pageTitle);
		backButton = findViewById(R.id.top_back);
		moreButton = findViewById(R.id.top_right);
		// Any value other than 1 or 3 behaves like 1 for the menu button; only 3 fetches share
		// text and shows the button.
		if (moreType == 1) {
			moreButton.setVisibility(View.GONE);
		} else if (moreType == 3) {
			loadShareInfo();
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
		}
		progressBar = findViewById(R.id.pb_progress);
		webView = findViewById(R.id.wv_webview);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);// 启用JavaScript
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBlockNetworkImage(false);
		// Every load goes to the network, so pages always see the current session.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Page scripts reach JsBridge as window.androidObj; WebView calls its methods on a
		// background thread, which is why OrderUrls posts its work to resultHandler.
		webView.addJavascriptInterface(new JsBridge(), "androidObj");
		webView.requestFocus();
		webView.setWebViewClient(new PageWebViewClient());// 在APP内打开网页
		webView.setWebChromeClient(new FileChooserChromeClient());
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 解决http与https混用不能加载问题
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		}
		// 设置下载监听
		webView.setDownloadListener(new DownloadListener() {

			// Downloads are not handled in-app; the URL is handed to whatever app can view it,
			// usually a browser.
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
											long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		webView.loadUrl(currentUrl);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the page is under /agent/payCompleted the activity closes instead of
				// stepping back through payment pages in history; onKeyDown repeats this rule for
				// the hardware back key.
				if (currentUrl.contains("/agent/payCompleted")) {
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
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMorePopup();
			}
		});

	}
	/**
	 * Item 0 of R.array.takepic starts the camera and item 1 the image picker; both answer the
	 * stored callback later in onActivityResult.
	 */
	private void showPickerDialog() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Cancelling the dialog answers any pending callback with null so the page's file input is
		// released; choosing an item dismisses without calling this.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
		});
		alertDialog.setItems(R.array.takepic, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openCamera();
				} else if (which == 1) {
					takePhoto();
				}
			}
		}).show();
	}

	/**
	 * 分享信息
	 */
	private void loadShareInfo() {
		// Signed GET to AppConfig.evaluationShareUrl plus the session id; only when ec is 200 are
		// the three share fields replaced from data.title, data.descript and data.img, otherwise
		// the defaults stay. The call is asynchronous, so a share tapped before it returns uses
		// the defaults.
		HttpUtils.getSigned(this, AppConfig.evaluationShareUrl + sessionId,
				new BaseHttpRequestCallback<String>() {
					@Override
					protected void onSuccess(String baseBean) {
						try {
							JSONObject jsonObject = new JSONObject(baseBean);
							int ec = jsonObject.getInt("ec");
							if (ec == 200) {
								JSONObject object = jsonObject.getJSONObject("data");
								shareTitle = object.getString("title");
								shareDescription = object.getString("descript");
								shareImageUrl = object.getString("img");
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
	 * Opens a chooser for existing images rather than the camera; the result returns under
	 * REQUEST_CODE_FILE_CHOOSER.
	 */
	private void takePhoto() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_CODE_FILE_CHOOSER);
	}

	/**
	 * Inflates a fresh bottom popup each time and wires its rows; every row action dismisses the
	 * popup after running.
	 */
	private void showMorePopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_webview_more, null);
		final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this).size(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)// 显示大小
				.contentView(contentView)// 设置显示的布局
				.outsideTouchable(true)// 点击布局以外区域是否消失
				.backgroundAlpha(0.6f)// 设置背景透明度
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Log.e("TAG", "onDismiss");
					}
				}).create().showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		LinearLayout reloadLayout = contentView.findViewById(R.id.ll_reload);
		LinearLayout copyUrlLayout = contentView.findViewById(R.id.ll_copyUrl);
		LinearLayout toBrowserLayout = contentView.findViewById(R.id.ll_toBrowser);

		LinearLayout wxFriendsLayout = contentView.findViewById(R.id.ll_wxfriends);
		LinearLayout wxFriendsZoneLayout = contentView.findViewById(R.id.ll_wxfriendsZone);
		LinearLayout qqFriendsLayout = contentView.findViewById(R.id.ll_qqfriends);
		LinearLayout qqFriendsZoneLayout = contentView.findViewById(R.id.ll_qqfriendsZone);

		LinearLayout oneLayout = contentView.findViewById(R.id.ll_one);

		LinearLayout twoLayout = contentView.findViewById(R.id.ll_two);
		View view = contentView.findViewById(com.ehking.sdk.wepay.R.id.view);

		// With moreType 3 the ll_one row is shown and ll_two hidden; otherwise ll_one and the
		// divider view are hidden.
		if (moreType == 3) {
			oneLayout.setVisibility(View.VISIBLE);
			twoLayout.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.GONE);
			oneLayout.setVisibility(View.GONE);
		}

		reloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		});
		/**
		 * 复制网址
		 **/
		copyUrlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies shareUrl, not currentUrl, so the clipboard text has no session parameter.
				ClipData mClipData = ClipData.newPlainText("Label", shareUrl);
				cm.setPrimaryClip(mClipData);
				ToastUtils.showToast(getApplicationContext(), "已复链接至剪贴板");
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		});
		/**
		 * 系统浏览器打开
		 **/
		toBrowserLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(shareUrl));
				startActivity(intent);
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		});

		/**
		 *微信好友分享
		 **/
		wxFriendsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scene 0 sends to a WeChat chat, scene 1 to the timeline.
				shareToWeChat(0);
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		});
		/**
		 *微信朋友圈
		 **/
		wxFriendsZoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeChat(1);
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		});
		/**
		 *QQ好友分享
		 **/
		qqFriendsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSecureFlag performs the QQ friend share.
				getSecureFlag();
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		});
		/**
		 *QQ空间
		 **/
		qqFriendsZoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQzone();
				if (popWindow != null) {
					popWindow.dismiss();
				}
			}
		});
	}


	private void openCamera() {
		// Capture target is temp_<millis>.jpg under AppConfig.appDirPath; the parent directory is
		// created first so the camera app can write there.
		String fileName = "temp_" + System.currentTimeMillis();
		cameraImagePath = AppConfig.appDirPath + fileName + ".jpg";
		File cameraFile = new File(cameraImagePath);
		File file = cameraFile.getParentFile();
		file.mkdirs();
		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		Uri fileUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, new File(cameraImagePath).getAbsolutePath());
			fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		} else {
			fileUri = Uri.fromFile(new File(cameraImagePath));
		}
		i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(i, REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// QQ share results are forwarded before the upload checks, so they are delivered even when
		// no file request is pending.
		tencent.onActivityResult(requestCode, resultCode, intent);
		// Nothing to answer, for example when the result came from a QQ share.
		if (uploadMessage == null && uploadMessageArray == null) {
			return;
		}
		// Any cancelled or failed result answers both possible callbacks with null and clears
		// them.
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
		if (requestCode == REQUEST_CODE_CAMERA) {
			Uri fileUri = null;
			// Prefer the Uri returned by the camera app; otherwise build one for cameraImagePath
			// if the file was written, through the FileProvider authority packageName plus
			// ".provider" on API 24 and later. If neither works, the callback gets an array
			// holding one null.
			if (intent != null && intent.getData() != null) {
				fileUri = intent.getData();
			}
			if (fileUri == null && fileExists(cameraImagePath)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(cameraImagePath));
				} else {
					fileUri = Uri.fromFile(new File(cameraImagePath));
				}
			}
			if (uploadMessageArray != null) {
				uploadMessageArray.onReceiveValue(new Uri[]{ fileUri });
				uploadMessageArray = null;
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(fileUri);
				uploadMessage = null;
			}
		} else if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
			// The array callback goes through handleFileChooserResult to collect multiple
			// selections; the single callback gets only the data Uri.
			Uri result = intent != null ? intent.getData() : null;
			if (uploadMessageArray != null) {
				handleFileChooserResult(intent);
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

		// Session id saved under "session"; it is appended to every URL this activity loads.
		sessionId = SpUtils.getString(getApplicationContext(), "session");
		shareUrl = getIntent().getStringExtra("url");
		userType = getIntent().getIntExtra("typeUC",0);
		String account = getIntent().getStringExtra("account");
		String name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(account) && TextUtils.isEmpty(name)) {
			if (getIntent().getStringExtra("url").contains("?")) {
				currentUrl = shareUrl + "&plum_session_api=" + sessionId;
			} else {
				currentUrl = shareUrl + "?plum_session_api=" + sessionId;
			}
		} else {
			if (getIntent().getStringExtra("url").contains("?")) {
				currentUrl = shareUrl + "&name=" + name +"&phone="+account+"&plum_session_api=" + sessionId;
			} else {
				currentUrl = shareUrl +"?name=" + name +"&phone="+account+"&plum_session_api=" + sessionId;
			}
		}
		// Both SDK objects must exist before any share row or onActivityResult uses them.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		initView();
		// The first load in initView already went out without a Referer header; this value is used
		// only by later in-app navigation.
		String[] urls = currentUrl.split("/");
		if (urls.length > 3) {
			referer = urls[0] + urls[2];
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key in every case, so the system never handles it directly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (currentUrl.contains("/agent/payCompleted")) {
				finish();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Routes link clicks by scheme and by markers in the URL, appends the session to in-app loads,
	 * blocks requests MainUtils reports as ads, and closes the activity on payment success pages.
	 */
	class PageWebViewClient extends WebViewClient {

		/**
		 * Branches are ordered: "goBackPassword" also contains "goBack", so the logout check must
		 * come before the goBack check. Because every non-http URL is caught first, the tel:
		 * branch only sees http URLs that contain "tel:". Every branch returns true, so WebView
		 * never loads a URL on its own.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 命中回调地址时结束页面
			String redirectParam = getIntent().getStringExtra("redirect_url");
			// 判断是否是http链接
			if (!url.startsWith("http") && !url.startsWith("https")) {
				// Hands custom schemes to an external app; if none is installed, a toast appears
				// only for Alipay and WeChat pay schemes and other schemes fail silently.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					if (url.startsWith("alipays:") || url.startsWith("alipay")) {
						ToastUtils.showToast(getApplicationContext(), "未安装支付宝客户端");
					} else if (url.startsWith("weixin://wap/pay?")) {
						ToastUtils.showToast(getApplicationContext(), "未安装微信客户端");
					}
				}
				return true;
			}
			// 判断跳转是否是电话
			if (url.contains("tel:")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Reaching the URL passed as "redirect_url" closes the activity with RESULT_OK (-1);
			// an empty or missing extra never matches.
			if (!TextUtils.isEmpty(redirectParam) && url.contains(redirectParam)) {
				setResult(-1);
				finish();
				return true;
			}

			// 修改密码和退出
			if (url.contains("goBackPassword") || url.contains("signOut")) {
				// Logout and password change clear cached state through MainUtils and return to
				// the main screen.
				MainUtils.clearCacheAndGoMain(getApplicationContext());

				return true;
			}
			// 返回mainActivity
			if (url.contains("goBack")) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// The broadcast action is the literal text "Intent.ACTION_INSERT_EQUIP", so
				// receivers must register exactly that string.
				Intent broadcastIntent = new Intent("Intent.ACTION_INSERT_EQUIP");
				sendBroadcast(broadcastIntent);
				return true;
			}
			// 如 http 开头，按菜单类型到新页面打开或在当前页加载
			if (url.startsWith("http") || url.startsWith("https")) {
				// With moreType 1 each http link opens a new WebviewNewsActivity under the current
				// title; otherwise it loads here with the session added and a Referer header, and
				// currentUrl follows the new page.
				if (moreType == 1) {
					Intent intent = new Intent(getApplicationContext(), WebviewNewsActivity.class);
					intent.putExtra("title", pageTitle);
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					String[] urls = url.split("/");
					if (urls.length > 3) {
						referer = urls[0] + urls[2];
					}
					Map<String, String> extra = new HashMap<String, String>();
					extra.put("Referer", referer);
					if(url.contains("?")){
						currentUrl=url+"&plum_session_api="+sessionId;
					}else{
						currentUrl=url+"?plum_session_api="+sessionId;
					}

					view.loadUrl(currentUrl,extra);

				}
				return true;
			} else {
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 拼接 session 参数
			if (url.contains("?")) {
				url = url+ "&plum_session_api=" + sessionId;
			} else {
				url = url+ "?plum_session_api=" + sessionId;
			}
			// Only /agent/mallOrder pages keep the right text button; OrderUrls from the page can
			// show it again.
			if (!url.contains("/agent/mallOrder")) {
				rightTextButton.setVisibility(View.GONE);
			}

			super.onPageFinished(view, url);
			// Either spelling of the pay success path closes the activity with RESULT_OK.
			if (url.contains("/index/paysuccess") || url.contains("/index/paySuccess")) {
				setResult(-1);
				finish();
			}
			// Runs a script that passes document.title to window.saoma.getTitle; the page must
			// define that object for it to have any effect.
			webView.loadUrl("javascript:window.saoma.getTitle(document.title)");
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Requests whose URL does not contain currentUrl are checked with MainUtils.isAdUrl; a
			// match gets an empty response with no type, encoding or body, so nothing loads for
			// it.
			if (!url.contains(currentUrl)) {
				if (MainUtils.isAdUrl(WebviewServiceActivity2.this, url)) {
					return new WebResourceResponse(null, null, null);
				} else {
					return super.shouldInterceptRequest(view, url);
				}
			} else {
				return super.shouldInterceptRequest(view, url);
			}
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// From API 21 only the request host is tested, against currentUrl and the ad list.
			if (Build.VERSION.SDK_INT >= 21) {
				Uri url = request.getUrl();
				String host = url.getHost();
				if (!TextUtils.isEmpty(host) && !host.contains(currentUrl)) {
					if (MainUtils.isAdUrl(WebviewServiceActivity2.this, host)) {
						return new WebResourceResponse(null, null, null);
					} else {
						return super.shouldInterceptRequest(view, request);
					}
				} else {
					return super.shouldInterceptRequest(view, request);
				}
			}
			return super.shouldInterceptRequest(view, request);
		}

		/**
		 * Pages with certificate errors stop loading, with no prompt to the user.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书校验失败时拒绝加载
			handler.cancel();
		}
	}

	class FileChooserChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			uploadMessage = uploadMsg;
			showPickerDialog();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			//设置标题
			if (MainUtils.isChinese(title)) {
				pageTitle = title;
				titleView.setText(title);

			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {
			// Returning true claims the request, so uploadMessageArray must later be answered,
			// even with null.
			uploadMessageArray = filePathCallback;
			showPickerDialog();
			return true;
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			uploadMessage = uploadMsg;
			showPickerDialog();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			uploadMessage = uploadMsg;
			showPickerDialog();
		}
	}

	public void shareToQzone() {
		Bundle params = new Bundle();
		// Qzone takes the image as a list of URLs, while the friend share below takes a single
		// string; results go to qqListener, which ignores them.
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDescription);
		params.putString("targetUrl", shareUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareImageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
		tencent.shareToQzone(WebviewServiceActivity2.this, params, qqListener);
	}

	/**
	 * Empty callbacks: share completion, error and cancel cause no action here.
	 */
	private class QqShareListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError uiError) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * QQ好友分享
	 **/
	public void getSecureFlag() {
		// Sends the same title, summary, link and image URL as the Qzone share to a QQ friend.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
		params.putString("title", shareTitle);// QQ分享标题
		params.putString("summary", shareDescription);
		params.putString("targetUrl", shareUrl);// 分享链接
		params.putString("imageUrl", shareImageUrl);
		tencent.shareToQQ(WebviewServiceActivity2.this, params, qqListener);
	}


	/**
	 * 支付宝支付回调
	 **/

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override

		public void handleMessage(Message msg) { // 客户端回调
			switch (msg.what) {
				case 100:
					@SuppressWarnings("unchecked")
					Map<String, String> result = (Map<String, String>) msg.obj;
					String orderId = "", resultInfo = "", resultStatus = "";
					// Collects the known keys from the SDK result map; resultStatus starts as "",
					// so a missing key counts as failure.
					for (String key : result.keySet()) {
						if (TextUtils.equals(key, "resultStatus")) {
							resultStatus = result.get(key);
						} else if (TextUtils.equals(key, "result")) {
							resultInfo = result.get(key);
						} else if (TextUtils.equals(key, "memo")) {
							orderId = result.get(key);
						}
					}

					// Only the status text "9000" counts as success; the page then reloads
					// payReturnUrl if the page supplied one, otherwise currentUrl.
					if (resultStatus.equals("9000")) {
						setResult(-1);
						if (!TextUtils.isEmpty(payReturnUrl)) {
							currentUrl = payReturnUrl;
						}
						webView.loadUrl(currentUrl);
					} else {
						ToastUtils.showToast(WebviewServiceActivity2.this, "支付失败");
					}
					break;
				case 101:
					loadingDialog.dismiss();
			}
		}
	};

	/**
	 * 支付宝支付
	 **/
	private void startAlipay( final String orderString) {
		// payV2 blocks until payment ends, so it runs on a new thread and its result map returns
		// to resultHandler as message 100.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WebviewServiceActivity2.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderString, true);

				Message msg = new Message();
				msg.what = 100;
				msg.obj = result;
				resultHandler.sendMessage(msg);
			}
		};
		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * 供 h5 调用的 js 接口
	 */
	class JsBridge {
		/**
		 * Stores returnUrl before payment starts, so the success branch in resultHandler can load
		 * it.
		 */
		@JavascriptInterface
		public void ClickAlipay(String orderString, String returnUrl) {
			//记录跳转url
			payReturnUrl = returnUrl;
			//指定支付宝支付
			startAlipay(orderString);
		}

		@JavascriptInterface
		public void OrderUrls(final String url, final String text) {
			resultHandler.post(new Runnable() {

				@Override
				public void run() {
					if (TextUtils.isEmpty(url)) {
						rightTextButton.setVisibility(View.GONE);
					} else {
						rightTextButton.setVisibility(View.VISIBLE);
						//设置跳转文本提示文字
						rightTextButton.setText(text);
					}
					rightTextButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String curr = url + "?plum_session_api=" + sessionId;
							//进行跳转
							webView.loadUrl(curr);
							rightTextButton.setVisibility(View.GONE);

						}
					});
				}
			});
		}

		/**
		 * Lets page scripts close the activity directly.
		 */
		@JavascriptInterface
		public void goBack() {
			finish();
		}

	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileExists(String path) {
		try {
			File file = new File(path);
			boolean exists = file.exists();
			if (!exists) {

				return false;
			}

		} catch (Exception e) {

			return false;
		}
		return true;
	}


	/**
	 * 微信分享
	 *
	 * @param scene 0:微信好友 1:朋友圈
	 */
	private void shareToWeChat(int scene) {
		// The link is shareUrl, but the thumbnail is always the bundled R.mipmap.share_logo, not
		// shareImageUrl; the timestamp tags the request, and any scene other than 0 goes to the
		// timeline.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description = shareDescription;

		Bitmap icon =
				BitmapFactory.decodeResource(WebviewServiceActivity2.this.getResources(), R.mipmap.share_logo);
		msg.setThumbImage(icon);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene =
				scene == 0 ?
						SendMessageToWX.Req.WXSceneSession :
						SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);

	}

	@TargetApi(21)
	private void handleFileChooserResult(Intent intent) {
		// A null intent leaves results null, which the page treats as no file chosen.
		String dataString = null;
		Uri[] results = null;
		if (intent != null) {
			dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			// Multiple selections arrive as ClipData: two picked images give a two-element array.
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			// A non-null data string replaces any ClipData array with its single Uri.
			if (dataString != null)
				results = new Uri[] { Uri.parse(dataString) };
		}
		uploadMessageArray.onReceiveValue(results);
		uploadMessageArray = null;
	}
}
