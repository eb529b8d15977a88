/*
 * Screen where a signed-in user shares a link to WeChat chat, WeChat Moments, QQ or QQ Zone, or
 * opens a QR-code screen. onCreate reads the stored session, registers the QQ and WeChat SDK
 * clients and builds the grid. It then starts two HttpUtils.getSigned requests: one fills the
 * right-hand title and centre image, and the other stores the ShareContent that the share methods
 * read. Grid taps go nowhere until that content has loaded and its is_share value is 1. Returning
 * from login with request code 99 and RESULT_OK re-reads the session and reloads the content.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ShareAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ShareContent;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFriendsActivity extends BaseBlueActivity implements OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private TextView rightTitleView;
	private GridView shareGrid;
	private ShareAdapter shareAdapter;
	private IWXAPI wxApi;
	private Tencent tencent;

    /**
     * Stays null until loadShareContent gets ec 200; the grid handler checks it because the share
     * methods dereference it without a null check.
     */
    private ShareContent shareContent = null;
    /**
     * Passed to both QQ share calls; its callbacks are empty, so QQ share results have no effect
     * here.
     */
    QQShareListener qqListener = new QQShareListener();
    /**
     * Last "em" text from the share-content response, shown when a tap comes before content has
     * loaded; it is still empty if no response has arrived.
     */
    private String message = "";
    /**
     * Read from SpUtils "session" and appended to both request URLs, so it must be set before
     * either load runs.
     */
    private String sessionId;
    private ImageView shareCenterImage;


	/**
	 * Binds the header and grid views, sets the title from the "title" extra (default text when it
	 * is null or empty) and wires the click handlers.
	 */
	private void initView(){
		String title = getIntent().getStringExtra("title");

		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView)findViewById(R.id.top_title);
		rightTitleView = (TextView)findViewById(R.id.top_right);
		shareGrid = (GridView) findViewById(R.id.gv_share);
		shareCenterImage=(ImageView) findViewById(R.id.img_shareCenter);
		
		if (title != null && !title.equals("")) {
			titleView.setText(title);
		}else{
			titleView.setText("推荐分享");
		}
		
		shareAdapter = new ShareAdapter(this, 6);
		shareGrid.setAdapter(shareAdapter);
		
		backButton.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);

		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Without content, an empty session opens login with code 99, which
				// onActivityResult matches, and the toast is shown in either case.
				if (shareContent == null) {
					sessionId= SpUtils.getString(getApplicationContext(),"session");
                    if (sessionId.equals("")){
                        startActivityForResult(new Intent(getApplicationContext(),
                                LoginActivity.class), 99);
                    }
                    ToastUtils.showToast(getApplicationContext(), message);
					return;
				}
				// Only the exact value 1 unlocks sharing; 0 or any other value shows the VIP
				// prompt.
				int isShow = shareContent.getIs_share();
				if (isShow!=1){
					ToastUtils.showToast(getApplicationContext(), "请升级VIP");
					return;
				}
				// Positions map to 0 WeChat chat, 1 Moments, 2 QQ, 3 QQ Zone and 4 QR screen; any
				// other position does nothing.
				switch (i) {
					case 0:
						shareToWeixin(0);
						break;
					case 1:
						shareToWeixin(1);
						break;
					case 2:
						getSecureFlag();
						break;
					case 3:
						shareToQzone();
						break;
					case 4:
						Intent shareErWeiMaIntent = new Intent(getApplicationContext(), ShareEwmActivity.class);
						startActivity(shareErWeiMaIntent);
						break;
				}
			}
		});
	}


	/**
	 * Requests userShareUrl plus sessionId; on success the parsed data becomes shareContent for
	 * later taps.
	 */
	private void loadShareContent(){
		HttpUtils.getSigned(this, AppConfig.userShareUrl+sessionId, new BaseHttpRequestCallback<String>() {

			@Override
			protected void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					int code = object.getInt("ec");
					// Stored before the code check, so even a failing response updates the text
					// the tap handler shows.
					message = object.getString("em");
					// Other codes show a toast and leave shareContent as it was, so taps stay
					// blocked if it was still null.
					if (code == 200) {
                        JSONObject dataObject = object.getJSONObject("data");
                        Gson gson = new Gson();
                        shareContent = gson.fromJson(dataObject.toString(), ShareContent.class);
					}else {
						ToastUtils.showToast(getApplicationContext(), message);
					}
				} catch (JSONException e) {
					// A malformed body leaves shareContent and, if "em" was not read, message
					// unchanged.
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
				// Both requests share this dialog, so whichever finishes first calls dismiss while
				// the other may still be running.
				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.show();
			}
		});
	}
    /**
     * Requests vipUserShareUrl plus sessionId; with ec 200 it sets the right header text and loads
     * the centre image, and any other code is ignored.
     */
    private void loadShareInfo()
    {
        HttpUtils.getSigned(this, AppConfig.vipUserShareUrl+sessionId, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    int code=jsonObject.getInt("ec");
                    if (code == 200) {
                         JSONObject data=jsonObject.getJSONObject("data");
                         String title=data.getString("title");
                         String imgUrl=data.getString("image");
                        // This text is later sent as the "title" extra when the right header is
                        // tapped.
                        rightTitleView.setText(title);
                         ImageLoader.getInstance().displayImage(imgUrl,shareCenterImage);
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
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
        });


    }

	/**
	 * Shows a full-width popup centred and dimmed to alpha 0.6, then loads shareContent's code
	 * image into its WebView; shareContent must be non-null.
	 */
	private void showQrPopup(){
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_code, null);
        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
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
                .create();
        popWindow.showAtLocation(contentView, Gravity.CENTER,0,0);
		// The WebView is configured after the popup is shown but before loadUrl, so the settings
		// apply to this load.
		WebView wb_qr = contentView.findViewById(R.id.wb_qr);
		wb_qr.getSettings().setAllowFileAccess(true);
		wb_qr.getSettings().setUseWideViewPort(true);
		wb_qr.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wb_qr.getSettings().setLoadWithOverviewMode(true);
		wb_qr.setWebViewClient(new WebViewClient());
		wb_qr.setWebChromeClient(new WebChromeClient());
		wb_qr.getSettings().setSupportZoom(false);
		wb_qr.getSettings().setBuiltInZoomControls(true);
		wb_qr.getSettings().setDomStorageEnabled(true);
		wb_qr.loadUrl(shareContent.getCodeImg());


	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_sharefriends);
        // Read before loadShareInfo and loadShareContent because both append it to their URLs.
        sessionId= SpUtils.getString(this,"session");
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// initView runs before the loads so the response callbacks find the views already bound.
		initView();
		loadShareInfo();
		loadShareContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the QQ SDK can route share results to its listener.
		tencent.onActivityResult(requestCode, resultCode, data);
        // 99 is the code used when the grid handler opens login; a cancelled login leaves the
        // content unloaded.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            sessionId= SpUtils.getString(getApplicationContext(),"session");
			loadShareContent();
        }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.top_right:
			// Opens MessageNewsActivity with the right header text as title and type 12.
			Intent intent = new Intent(getApplicationContext(), MessageNewsActivity.class);
			intent.putExtra("title", rightTitleView.getText().toString());
			intent.putExtra("type", 12);
			startActivity(intent);
		default:
			break;
		}
	}

	private class QQShareListener implements IUiListener {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	}

	/**
	 * 分享到QQ
	 */
	public void getSecureFlag(){
		// req_type 1 with a single image URL string; the app name comes from the com.wintone
		// resource.
		Bundle params= new Bundle();
		params.putInt("req_type", 1);//设置分享的类型
		params.putString("title", shareContent.getTitle());//分享的标题
		params.putString("summary", shareContent.getContent());//分享的消息摘要
		params.putString("targetUrl", shareContent.getUrl());//这条分享消息被好友点击后的跳转URL。
		params.putString("imageUrl", shareContent.getImgPath());//分享的图片URL
		params.putString("appName", getResources().getString(com.wintone.R.string.app_name));//应用名称
		tencent.shareToQQ(this, params, qqListener);
	}
	
	/**
	 * QQ空间分享
	 */
	public void shareToQzone(){
		// Same fields as the QQ share except that imageUrl is passed as a one-element string list.
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareContent.getTitle());//标题
		params.putString("summary", shareContent.getContent());//摘要
		params.putString("targetUrl", shareContent.getUrl());//跳转URL

		ArrayList<String> imageUrls = new ArrayList<>();
		imageUrls.add(shareContent.getImgPath());
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
		tencent.shareToQzone(ShareFriendsActivity.this, params, qqListener);
	}

	/**
	 * flag 0 sends to a chat session and any other value to the timeline.
	 */
	private void shareToWeixin(int flag){
		WXWebpageObject wxpageObject = new WXWebpageObject();
		wxpageObject.webpageUrl = shareContent.getUrl();//跳转URL

		WXMediaMessage wxMediaMessage = new WXMediaMessage(wxpageObject);
		wxMediaMessage.title = shareContent.getTitle();//标题
		wxMediaMessage.description = shareContent.getContent();//摘要
		// The thumbnail is the bundled share_logo, not the server's image path.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources() , R.mipmap.share_logo);
		wxMediaMessage.setThumbImage(bitmap);


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Millisecond timestamp used as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxMediaMessage;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;//0好友；1.朋友圈
		wxApi.sendReq(req);

	}

}
