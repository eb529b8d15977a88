/*
 * Scans a payment code with the camera or decodes one from a picked image, sends it with the
 * amount and stored session to the order-scan endpoint, and opens a result, failure or processing
 * screen based on payStatus. onCreate reads the money, scanShow and photoShow extras and the
 * stored session before initView and initDecoder run. onResume requests permissions, and a grant
 * calls initCameraPreview, which opens the camera at once or waits for surfaceCreated. onPause
 * closes the scan session and, while a handler exists, quits it, clears hasSurface and releases
 * the camera driver. Text decoded from either source ends in requestPayment.
 */
package com.quateza.ui.ewmpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.OrderScanBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.qrcode.decode.CaptureManager;
import com.quateza.qrcode.decode.EwmActivityHandler;
import com.quateza.qrcode.decode.InactivityTimer;
import com.quateza.qrcode.view.QrCodeFinderNewView;
import com.quateza.ui.MerOpenFailActivity;
import com.quateza.ui.PayProcessActivity;
import com.quateza.ui.PayResultActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.QrCodeDecoder;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.CameraManager;
import app.emv.net.ScanSession;

/**
 * 二维码扫描活动
 */
public class EwmQrCodeActivity extends BaseBlueActivity implements SurfaceHolder.Callback, PermissionCallbacks {

	/**
	 * Request codes matched in onActivityResult and the permission callbacks; requestPickImage
	 * goes to the picker and requestCamera to PermissionManager.
	 */
	private final int requestMoney = 124;
	private final int requestFinish = 125;
	private final int requestCamera = 126;
	private final int requestPickImage = 909;

	private ScanSession scanSession;
	private CaptureManager captureManager;
	private QrCodeFinderNewView finderView;
	private SurfaceView surfaceView;
	private ViewStub viewStub;

	/**
	 * True once surfaceCreated has opened the camera; cleared in surfaceDestroyed and onPause so
	 * the next preview waits for a fresh surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Created in openCamera only after the driver opens, so null means the camera is not running;
	 * onPause relies on this to decide whether to release it.
	 */
	private EwmActivityHandler activityHandler;

	private ImageView backButton;
	private TextView moneyText;

	private LinearLayout dtScanLayout;
	private ImageView dtScanButton;
	private ImageView photoButton;

	private InactivityTimer inactivityTimer;

	/**
	 * Amount string from the intent; shown with a ¥ prefix and appended to the payment URL without
	 * encoding.
	 */
	private String money = "";
	
	private String sessionId;
	
	private OrderScanBean orderScan;
	
	private String scanShow,photoShow;
	
	public EwmQrCodeActivity() {
		captureManager = new CaptureManager();
	}

	private void initView() {
		finderView = (QrCodeFinderNewView) findViewById(R.id.qr_code_view_finder);
		viewStub = (ViewStub) findViewById(R.id.qr_code_view_stub);
		backButton = (ImageView) findViewById(R.id.top_back);
		moneyText = (TextView) findViewById(R.id.tv_money);

		dtScanLayout = (LinearLayout) findViewById(R.id.ll_dtscan);
		dtScanButton = (ImageView) findViewById(R.id.iv_dtscan);
		photoButton = (ImageView) findViewById(R.id.iv_photo);
		
		moneyText.setText("¥ " + money);
		hasSurface = false;

		
		backButton.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// When scanShow is "2", the button switches to EwmPayActivity with the same title and
		// amount and closes this screen.
		if (scanShow.equals("2")) 
		{
			dtScanButton.setVisibility(View.VISIBLE);
			dtScanButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EwmQrCodeActivity.this, EwmPayActivity.class);
					intent.putExtra("title", getIntent().getStringExtra("title"));
					intent.putExtra("money", money);
					startActivity(intent);
					finish();
				}
			});
		} else 
		{
			dtScanButton.setVisibility(View.GONE);
		}
		
		/**
		 * 相册
		 */
		if (photoShow.equals("1")) 
		{
			// When photoShow is "1", the button opens the picker limited to one image; the chosen
			// path returns under requestPickImage.
			photoButton.setVisibility(View.VISIBLE);
			photoButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent=new Intent(EwmQrCodeActivity.this,PickOrTakeImageActivity.class);
					intent.putExtra("extra_nums", 1);
					intent.putExtra("title", "选择图片");
					startActivityForResult(intent,requestPickImage);
					
				}
			});
		} else 
		{
			photoButton.setVisibility(View.GONE);
		}
	}

	private void requestPayment(String data) 
	{
		// The session id is appended directly to the base URL, payType is fixed at 1, only
		// authCode is URI-encoded and money goes in raw.
		HttpUtils.getSigned(this, AppConfig.pospCreateOrderScanUrl + sessionId + "&payType=1&authCode=" + Uri.encode(data)
				+ "&money=" + money,new BaseHttpRequestCallback<String>() {	
			@Override
			protected void onSuccess(String t) 
			{
				LoadingDialog2.dismiss();
				
				try {
					
					// Expected reply: int ec, string em and, when ec is 200, a data object; any
					// other ec only shows em as a toast, and parse errors are just printed after
					// the dialog is dismissed.
					JSONObject jsonObject = new JSONObject(t);
					
					int ec = jsonObject.getInt("ec");
				

					String em = jsonObject.getString("em");

					if (ec == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						
						Gson gson=new Gson();
						
						orderScan=gson.fromJson(data.toString(), OrderScanBean.class);
						
						// payStatus "1" opens the result screen, "2" the failure screen with em,
						// and any other value the processing screen with orderNo; each branch
						// finishes this activity.
						if (orderScan.getPayStatus().equals("1"))
						{
							Intent intent=new Intent(EwmQrCodeActivity.this,PayResultActivity.class);
							intent.putExtra("title", "交易结果");
							intent.putExtra("money", money);
							startActivity(intent);
							finish();
						}
						else if (orderScan.getPayStatus().equals("2"))
						{
							Intent intent=new Intent(EwmQrCodeActivity.this,MerOpenFailActivity.class);
							intent.putExtra("title", "交易结果");
							intent.putExtra("msg", em);
							startActivity(intent);
							finish();
						}
						else
						{
							Intent intent=new Intent(EwmQrCodeActivity.this,PayProcessActivity.class);
							intent.putExtra("title", "交易结果");
							intent.putExtra("orderNo", orderScan.getOrderNo());
							intent.putExtra("money", money);
							startActivity(intent);
							finish();
						}
											

					} else {
						ToastUtils.showToast(getApplicationContext(), em);
					}

				} catch (JSONException e) {
						e.printStackTrace();
				}				
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// Only the dialog is dismissed on failure; scanning is not restarted here.
				super.onFailure(errorCode, msg);
				LoadingDialog2.dismiss();
			}

		});

	}

	private void initCameraPreview() {
		// A ViewStub can be inflated only once, so later calls reuse the stored surfaceView.
		if (this.surfaceView == null) {
			viewStub.setLayoutResource(R.layout.layout_surface_view);
			surfaceView = (SurfaceView) viewStub.inflate();
		}

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If a surface already exists the camera opens now; otherwise this activity registers as
		// callback and opening waits for surfaceCreated.
		if (hasSurface) {
			openCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

	}

	private void initDecoder() {
		// Must run before any openCamera call; inactivityTimer is used by onScanResult.
		CameraManager.init();
		
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case requestFinish:
			// RESULT_OK closes this screen; any other result restarts the preview.
			if (resultCode == RESULT_OK) {
				finish();
			} else {
				initCameraPreview();
			}
			break;
		case requestPickImage:

			// Null data (picker cancelled) restarts the preview; otherwise only the first returned
			// path is decoded.
			if (data == null) {
				initCameraPreview();
			} else {
				decodeImageFile(data.getStringArrayListExtra("data").get(0));
			}
			break;
		case requestMoney:
			// A new amount replaces money, then the preview restarts and the handler is stopped.
			if (resultCode == RESULT_OK) {
				String venderId = data.getStringExtra("money");
				money = venderId;
				initCameraPreview();
				stopActivityHandler();
			} 
			break;
		}
	}

	private void decodeImageFile(String imagePath) {
		// Decoding runs off the main thread; the text comes back through onPostExecute to
		// onImageDecoded.
		DecodeImageTask decodeImageTask = new DecodeImageTask(this, imagePath);
		decodeImageTask.execute(imagePath);
	}

	private void handleAuthCode(String authCode) {
		// Null or empty text is ignored, so no dialog or request starts.
		if (!TextUtils.isEmpty(authCode)) {
			LoadingDialog2.show(EwmQrCodeActivity.this);
			requestPayment(authCode);
		}
	}

	private void stopActivityHandler() {
		if (activityHandler != null) {
			// Exceptions from stop are only printed, leaving activityHandler set.
			try {
				activityHandler.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static class DecodeImageTask extends AsyncTask<String, Integer, String> {
		/**
		 * Weak so a destroyed activity can be collected before decoding ends; onPostExecute then
		 * does nothing.
		 */
		private WeakReference<Activity> activity;
		private String imageText;

		public DecodeImageTask(Activity camera,String imagePath) {
			activity = new WeakReference<Activity>(camera);
			this.imageText=imagePath;
		}

		@Override
		protected String doInBackground(String... params) {
			return QrCodeDecoder.decodeQrCodeFromPath(imageText);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The cast assumes the constructor was given an EwmQrCodeActivity.
			EwmQrCodeActivity cameraActivity = (EwmQrCodeActivity) activity.get();
			if (cameraActivity != null) {
				cameraActivity.onImageDecoded(result);
			}
		}

	}

	public void onImageDecoded(String qrCodeString) {
		// Null means no code was found: the preview restarts and a toast asks for a clearer image.
		// Otherwise the payment is requested without showing the loading dialog.
		if (qrCodeString == null) {
			initCameraPreview();
			ToastUtils.showToast(getApplicationContext(),"无法识别，请重新拍摄，或选择更加清楚的二维码图片");
		} else {
			requestPayment(qrCodeString);
		}
	}

	/**
	 * Returns activityHandler, which is null while the camera is closed.
	 */
	public Handler getSecureFlag() {
		return activityHandler;

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int arg2, int arg3) 
	{
	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Guards against opening the camera twice if the callback repeats.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	private void openCamera(SurfaceHolder surfaceHolder) 
	{
		try {
			// A false return leaves the finder hidden and no handler created; IOException closes
			// the screen, while RuntimeException is only printed.
			if (!CameraManager.get().openDriver(getApplicationContext(), surfaceHolder)) {
				return;
			}
		} catch (IOException e) {
			finish();
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		// Reached only after the driver opens: the finder replaces the background placeholder.
		finderView.setVisibility(View.VISIBLE);
		findViewById(R.id.qr_code_view_background).setVisibility(View.GONE);

		if (activityHandler == null) 
		{
			activityHandler = new EwmActivityHandler(this);
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) 
	{
		hasSurface = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// requestWindowFeature has to come before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ewm_qr_code_new);
		
		scanSession=new ScanSession(this);

		// Session id read from preferences under "session" and placed in the payment URL.
		sessionId=SpUtils.getString(EwmQrCodeActivity.this, "session");	

		money = getIntent().getStringExtra("money");
		scanShow = getIntent().getStringExtra("scanShow");
		photoShow = getIntent().getStringExtra("photoShow");
		// initView reads scanShow and photoShow, so it must follow the extras being read.
		initView();
		initDecoder();
	}

	@Override
	protected void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// If activityHandler is null the camera never opened, so nothing further is released.
		scanSession.close();
		
		if (activityHandler != null) {
			try {
				activityHandler.quit();
				activityHandler = null;
				// Clearing hasSurface and removing the callback makes the next initCameraPreview
				// register again and reopen through surfaceCreated; any exception here finishes
				// the activity.
				hasSurface = false;
				if (surfaceView != null) {
					surfaceView.getHolder().removeCallback(this);
				}
				CameraManager.get().closeDriver();
			} catch (Exception e) {
				finish();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// PermissionManager turns the result into onPermissionGranted or onPermissionDenied.
		PermissionManager.handleRequestResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requested on every resume, so returning from pause reopens the preview through
		// onPermissionGranted; a rationale dialog appears when PermissionManager asks for one.
		PermissionManager.with(this).requestCode(requestCamera).permissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
				.onDenied(new PermissionDeniedListener() {
					@Override
					public void onPermissionRationale(int requestCode, PermissionRequest permission) {
						PermissionManager.rationaleDialog(EwmQrCodeActivity.this, permission).show();
					}
				}).request();
	}

	@Override
	public void onPermissionDenied(int requestCode, List<String> permissions) {
		// The toast is tied to requestCamera; the settings dialog, with code 110, appears when
		// PermissionManager decides the user must grant access there.
		if (requestCode == requestCamera) {			
			ToastUtils.showToast(getApplicationContext(),"获取相机权限失败");
		}
		if (PermissionManager.shouldShowSettings(this, permissions)) {
			PermissionManager.openAppSettings(this, 110).show();
		}
	}

	@Override
	public void onPermissionGranted(int requestCode, List<String> permissions) {
		// Only the camera request starts the preview.
		if (requestCode == requestCamera) {
			initCameraPreview();
		}
	}

	public void onScanResult(final Result result) {
		// Every result, even a failed decode, resets the inactivity timer and notifies the scan
		// session first.
		inactivityTimer.onActivity();
		scanSession.onScanned();
		
		if (null == result) {
			// CaptureManager handles a failed decode; its retry callback stops the handler.
			captureManager.onDecodeFailed(this, new CaptureManager.CaptureCallback() {
				@Override
				public void onRetry() {
					stopActivityHandler();
				}
			});
		} else {
			handleAuthCode(result.getText());
		}
		
	}
}
