/*
 * Queries the server for the payment result of the order passed in. On ec 200 it marks the
 * activity result RESULT_OK, shows the success panel with the amount, starts a 5-second countdown,
 * and loads the URL returned in data into a WebView that replaces the panel when the countdown
 * ends. Any other code sets result 9 and shows the server's em message. The search button
 * re-queries while no URL is known; otherwise it cancels the countdown and reloads the page at
 * once.
 */
package com.quateza.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseWhiteActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseWhiteActivity {

	private ImageView backButton;
	private TextView moneyView, titleView;
	private ProgressBar progressBar;
	private String session = "";
	private Button searchButton;
	/**
	 * Runs 5000 ms in 1000 ms ticks. Each tick writes the whole seconds left on the search button;
	 * for example, 3999 ms shows 3.
	 */
	private ResultCountdownTimer countdownTimer = new ResultCountdownTimer(
			5000, 1000);
	private String orderNo = ""; // 订单号
	private String orderMoney = ""; // 订单金额
	private LinearLayout resultLayout;
	/**
	 * Stays empty until a successful query stores the server's URL. The search button uses it to
	 * choose between querying again and reloading.
	 */
	private String payUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		session = SpUtils.getString(SearchResultActivity.this, "session");
		// The extras come from SearchConfrimActivity. initView must run before queryResult because
		// the query callback uses webView and the timer's views.
		orderNo = getIntent().getStringExtra("orderNumber");
		orderMoney = getIntent().getStringExtra("orderMoney");
		initView();
		queryResult();
	}

	/** 倒计时 */
	class ResultCountdownTimer extends CountDownTimer {

		public ResultCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the WebView takes the place of the success panel.
			webView.setVisibility(android.view.View.VISIBLE);
			resultLayout.setVisibility(android.view.View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			searchButton.setText("" + millisUntilFinished / 1000 + "");
		}

	}

	private WebView webView;

	/**
	 * 初始化界面
	 **/
	private void initView() {
		searchButton = (Button) findViewById(R.id.btn_search);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		webView = (WebView) findViewById(R.id.wv_webview);
		resultLayout = (LinearLayout) findViewById(R.id.ll_success);
		moneyView = (TextView) findViewById(R.id.tv_money);
		titleView.setText("");
		moneyView.setText("" + orderMoney);
		webView = (WebView) findViewById(R.id.wv_webview);
		// JavaScript, DOM storage, file access, wide viewport and zoom are enabled for the
		// server's result page.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);

		/* 设置自适应 */
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBlockNetworkImage(false);// 允许加载网络图片
		webView.requestFocus();

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);

		webView.getSettings().setDomStorageEnabled(true);

		// setMixedContentMode exists only from API 21 on, hence the version check.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before any successful query this retries the query. Afterwards it skips the rest
				// of the countdown and reloads the page.
				if (payUrl.equals("")) {
					queryResult();
				} else {
					countdownTimer.cancel();
					webView.setVisibility(android.view.View.VISIBLE);
					resultLayout.setVisibility(android.view.View.GONE);
					webView.reload();
				}

			}
		});

	}

	/** 加载进度 */
	class ProgressChromeClient extends WebChromeClient {
		/**
		 * Example: progress 40 makes the bar visible if it was gone and sets it to 40. Progress
		 * 100 hides the bar.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressBar.setVisibility(android.view.View.GONE);
			} else {
				if (android.view.View.GONE == progressBar.getVisibility()) {
					progressBar.setVisibility(android.view.View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

	/** 查询结果 */
	public void queryResult() {
		// The session and orderNo are concatenated onto the result URL. setResult runs before the
		// data URL is read, so a response missing data still returns RESULT_OK.
		String url = AppConfig.evaluationSeeResultUrl + session + "&orderNo="
				+ orderNo;
		HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {

			@Override
			protected void onSuccess(String t) {
				try {
					JSONObject jsonObject = new JSONObject(t);
					final int code = jsonObject.getInt("ec");
					final String msg = jsonObject.getString("em");
					if (code == 200) { // 操作成功
						setResult(RESULT_OK);
						// start() is called on every successful query, including queries retried
						// from the search button.
						countdownTimer.start();
						payUrl = jsonObject.getString("data");
						webView.loadUrl(payUrl);
					} else { // 操作失败
						// A result code of 9 does not equal RESULT_OK, so SearchConfrimActivity
						// stays open after this screen closes.
						setResult(9);
						ToastUtils.showToast(getApplicationContext(), msg);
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
				MainUtils.dismissProgressDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				MainUtils.showProgressDialog("",
						SearchResultActivity.this);
			}
		});
	}
}
