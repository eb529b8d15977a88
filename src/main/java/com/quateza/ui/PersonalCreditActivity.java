/*
 * Drives a credit query in three network steps. On creation a signed GET loads index data (name,
 * ID number, fee labels, banner pages and a detail list) and binds it. The user then types a phone
 * number, which AccountTextWatcher regroups with spaces, and requests an SMS code; that response
 * supplies orderNo. submitQuery posts the code together with orderNo, so the code must be
 * requested first. The search button accepts taps only while the agreement box is ticked, and a
 * successful submit opens PersonalCreditInfoActivity with the parsed bean and closes this screen.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ObtainIndexBean;
import com.quateza.bean.QuerySubmitBean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;
import com.quateza.views.ProgressLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.BannerHolder;
import app.emv.net.BannerHolderCreator;

public class PersonalCreditActivity extends BaseBlueActivity implements View.OnClickListener{
	/**
	 * Two-minute countdown ticking once a second; it is started only after a successful
	 * verify-code response.
	 */
	private CodeCountDownTimer codeCountDownTimer = new CodeCountDownTimer(2*60*1000,1000);
	private ImageView backButton;
	private TextView titleView,rightTitleView,getCodeButton,nameView,idNumView,totalView,searchTextView ,agreementTextView;
	private MZBannerView bannerView;
	private ClearEditText accountEdit;
	private EditText codeEdit;
	private CheckBox agreementCheckBox;
	private ListView detailListView;
	private RelativeLayout searchLayout;
	private ObtainIndexBean indexBean;
	private ProgressLinearLayout progressLayout;
	/**
	 * Only protocolUrl is initialised, to "", so the agreement link does nothing until the index
	 * response provides a URL; name and idNumber come from that response and are sent with the
	 * code request.
	 */
	private String session,name,idNumber,title,rightTitle,protocolUrl = "";
	/**
	 * Order number returned by the verify-code request and posted by submitQuery; it stays null
	 * until a code has been requested successfully.
	 */
	String orderNo;

	private void initView() {
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		rightTitleView = (TextView) findViewById(R.id.top_right);
		bannerView = (MZBannerView) findViewById(R.id.mMZBanner);
		getCodeButton = (TextView) findViewById(R.id.tv_getCode);
		accountEdit = (ClearEditText) findViewById(R.id.et_account);
		agreementCheckBox = (CheckBox) findViewById(R.id.cb_xieyi);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		nameView = (TextView) findViewById(R.id.tv_name);
		idNumView = (TextView) findViewById(R.id.tv_idNum);
		totalView = (TextView) findViewById(R.id.tv_total);
		codeEdit = (EditText) findViewById(R.id.et_code);
		searchTextView = (TextView) findViewById(R.id.tv_search);
		detailListView = (ListView) findViewById(R.id.lv_detail);
		agreementTextView = (TextView) findViewById(R.id.tv_xieyi);
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
	}
	private void initListener() {
		backButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		// The search button starts unclickable; the checkbox listener below toggles both its
		// clickability and its background.
		searchLayout.setClickable(false);
		accountEdit.addTextChangedListener(new AccountTextWatcher());
		rightTitleView.setOnClickListener(this);
		agreementTextView.setOnClickListener(this);
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					searchLayout.setClickable(true);
					searchLayout.setBackgroundResource(R.drawable.btn_shape);
				} else {
					searchLayout.setClickable(false);
					searchLayout.setBackgroundResource(R.drawable.btn_shape_se);
				}
			}
		});
		bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
			@Override
			public void onPageClick(View view, int position) {
				// Drops rapid repeat taps so one tap opens only one web page.
				if (MainUtils.isFastClick()){
					return;
				}
				// Reads indexBean at click time, so pages can only be clicked after getSecureFlag
				// has bound the banner; a page opens a web view only when its skip value is
				// non-empty.
				ServiceItemBean serviceBean = (ServiceItemBean) indexBean.getBanner().get(position);
				if (!serviceBean.getSkipValue().equals("")){
					Intent it = new Intent(PersonalCreditActivity.this,WebviewService1Activity.class);
					it.putExtra("title",serviceBean.getName());
					it.putExtra("service",serviceBean);
					startActivity(it);
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_credit);
		title = getIntent().getStringExtra("title");
		session = SpUtils.getString(this, "session");
		initView();
		// Asynchronous: views are bound later in the callback, while the listeners are registered
		// right away.
		getSecureFlag();
		initListener();
	}
	private void getSecureFlag(){
		String url = AppConfig.obtainIndexUrl +session;
		HttpUtils.getSigned(PersonalCreditActivity.this,url, new BaseHttpRequestCallback<String>() {
			@Override
			protected void onSuccess(String jsonString) {
				super.onSuccess(jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					int successCode = jsonObject.getInt("ec");
					String em = jsonObject.getString("em");
					if (successCode == 200) {
						JSONObject dataObj = jsonObject.getJSONObject("data");
						Gson gson = new Gson();
						indexBean = gson.fromJson(dataObj.toString(),ObtainIndexBean.class);
						protocolUrl = indexBean.getProtocol();
						if (indexBean != null) {
							bindIndex(indexBean);
						}
					}  else {
						ToastUtils.showToast(PersonalCreditActivity.this,em);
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
	 * Copies the index data into fields and views: fee_type_three becomes the right title (also
	 * forwarded to the result screen), fee_type_two the search button text, and fee_type_one the
	 * total.
	 */
	private void bindIndex(ObtainIndexBean obtainIndexBean){
		name = obtainIndexBean.getName();
		idNumber = obtainIndexBean.getIdNumber();
		titleView.setText(title);
		rightTitle = obtainIndexBean.getFee_type_three();
		rightTitleView.setText(rightTitle);
		searchTextView.setText(obtainIndexBean.getFee_type_two());
		nameView.setText(name);
		idNumView.setText(idNumber);
		totalView.setText(obtainIndexBean.getFee_type_one());
		bannerView.setPages(obtainIndexBean.getBanner(), bannerHolderCreator);
		StringListAdapter detailAdapter = new StringListAdapter(obtainIndexBean.getDetail(),this,8);
		detailListView.setAdapter(detailAdapter);
	}
	private void submitQuery(){
		// Spaces are stripped because AccountTextWatcher inserts them for display; the phone check
		// runs on digits only.
		String account = accountEdit.getText().toString().replaceAll(" ", "").trim();
		String code = codeEdit.getText().toString();
		if (account.equals("")) {
			ToastUtils.showToastResId(getApplicationContext(), R.string.noAccount);
			return;
		}
		if (!MainUtils.isValidPhone(account)) {
			ToastUtils.showToastResId(getApplicationContext(), R.string.Accountype);
			return;
		}
		if (code.equals("")) {
			ToastUtils.showToastResId(getApplicationContext(), R.string.noAccountCode);
			return;
		}
		progressLayout.showLoading();
		RequestParams params = new RequestParams();
		params.addFormDataPart("code", code);
		params.addFormDataPart("orderNo", orderNo);
		String url = AppConfig.querySubmitUrl + session;
		// Signing order: the timestamp is appended first, then the MD5 sign is computed over the
		// whole URL including the timestamp, and the sign is appended last so it is not part of
		// its own input.
		String time_Stamp = "&time_stamp=" + System.currentTimeMillis();
		url += time_Stamp;
		url = url + "&sign_str=" + Md5Utils.generateSign(url);
		HttpUtils.post(url,params,new BaseHttpRequestCallback<String>() {
			@Override
			protected void onSuccess(String jsonString) {
				super.onSuccess(jsonString);
				try {
					// Called before parsing, so the loading overlay closes for any successful
					// response, including non-200 codes.
					progressLayout.showContent();
					JSONObject jsonObject = new JSONObject(jsonString);
					int successCode = jsonObject.getInt("ec");
					String em = jsonObject.getString("em");
					if (successCode == 200) {
						JSONObject dataObj = jsonObject.getJSONObject("data");
						Gson gson = new Gson();
						QuerySubmitBean querySubmitBean = gson.fromJson(dataObj.toString(), QuerySubmitBean.class);
						Intent it = new Intent(PersonalCreditActivity.this,PersonalCreditInfoActivity.class);
						it.putExtra("title",title);
						it.putExtra("rightTitle",rightTitle);
						it.putExtra("querySubmitBean",querySubmitBean);
						startActivity(it);
						finish();
					}  else {
						ToastUtils.showToast(PersonalCreditActivity.this,em);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				progressLayout.showContent();
			}
		});
	}
	private void requestVerifyCode(){
		String phone = accountEdit.getText().toString().replaceAll(" ","").trim();
		if (phone.equals("")) {
			ToastUtils.showToastResId(getApplicationContext(), R.string.noAccount);
			return;
		}
		if (!MainUtils.isValidPhone(phone)) {
			ToastUtils.showToastResId(getApplicationContext(), R.string.Accountype);
			return;
		}
		// Raw concatenation; name and idNumber are null here if the index request has not
		// succeeded yet.
		String url = AppConfig.obtainVerifyUrl + session+"&name="+ name +"&idNumber="+idNumber+"&phone=" + phone;
		HttpUtils.getSigned(PersonalCreditActivity.this, url, new BaseHttpRequestCallback<String>() {
			@Override
			protected void onSuccess(String jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					String em = jsonObject.getString("em");
					int successCode = jsonObject.getInt("ec");
					if (successCode == 200) {
						JSONObject dataObj = jsonObject.getJSONObject("data");
						orderNo = dataObj.getString("order");
						// The countdown keeps the button disabled only on ec 200; other codes
						// re-enable it right away, and the server message is shown in both cases.
						codeCountDownTimer.start();
					}else {
						getCodeButton.setClickable(true);
						getCodeButton.setTextColor(getResources().getColor(R.color.maincolor));
						getCodeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
					}
					ToastUtils.showToast(getApplicationContext(), em);
				} catch (JSONException e) {
					e.printStackTrace();
					getCodeButton.setClickable(true);
					getCodeButton.setTextColor(getResources().getColor(R.color.maincolor));
					getCodeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				getCodeButton.setClickable(true);
				getCodeButton.setTextColor(getResources().getColor(R.color.maincolor));
				getCodeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
				ToastUtils.showToast(getApplicationContext(), "请检查网络");
			}
			@Override
			public void onStart() {
				super.onStart();
				getCodeButton.setClickable(false);
				getCodeButton.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
				getCodeButton.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
			}
		});
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.tv_getCode:
				requestVerifyCode();
				break;
			case R.id.rl_search:
				submitQuery();
				break;
			case R.id.tv_xieyi:
				// The link opens only once protocolUrl is non-empty, but the page receives just
				// type 0, not the URL itself.
				if (!TextUtils.isEmpty(protocolUrl)) {
					Intent it = new Intent(getApplicationContext(),MessageNewsActivity.class);
					it.putExtra("type",0);
					startActivity(it);
				}
				break;
			case R.id.top_right:
				intent = new Intent(PersonalCreditActivity.this,EvaluationListActivity.class);
				intent.putExtra("name",name);
				startActivity(intent);
				break;
		}
	}
	BannerHolderCreator<BannerViewHolder> bannerHolderCreator= new BannerHolderCreator<BannerViewHolder>() {
		@Override
		public BannerViewHolder createViewHolder() {
			return new BannerViewHolder();
		}
	};
	/**
	 * Keeps the ImageView created in createView so onBind can load each page's image into it with
	 * the loader's default options.
	 */
	public static class BannerViewHolder implements BannerHolder<ServiceItemBean> {
		private ImageView imageView;
		@Override
		public View createView(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.banner_item_margin, null);
			imageView = (ImageView) view.findViewById(R.id.iv);
			return view;
		}
		@Override
		public void onBind(Context context, int position, ServiceItemBean data) {
			ImageLoader.getInstance().displayImage(data.getImage(), imageView);
		}
	}
	/**
	 * Regroups the phone number with spaces at indices 3, 8, 13 and 18 and keeps the cursor in
	 * place. Example: "13812345678" has its spaces removed, then gets a space inserted at 3 and
	 * another at 8, giving "138 1234 5678".
	 */
	class AccountTextWatcher implements TextWatcher {
		int beforeLength = 0;
		int afterLength = 0;
		boolean selfChanging = false;
		private char[] chars;
		int cursorPosition = 0;
		private StringBuffer buffer = new StringBuffer();
		int spaceCount = 0;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			// Captures the length and space count before the edit and empties the buffer, so each
			// edit starts from fresh state.
			beforeLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			spaceCount = 0;
			for(int i = 0 ; i < s.length() ; i ++){
				if(s.charAt(i)==' ') {
					spaceCount ++;
				}
			}
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			afterLength = s.length();
			buffer.append(s.toString());
			// Reformats only when the length changed, there are at least 3 characters, and this is
			// not the pass triggered by our own setText. During that inner pass selfChanging is
			// still true, so it flips to false here and the inner afterTextChanged does nothing.
			if (afterLength != beforeLength&&afterLength>=3&&!selfChanging) {
				selfChanging = true;
			} else {
				selfChanging = false;
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (selfChanging) {
				cursorPosition = accountEdit.getSelectionEnd();
				int index = 0;
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}
				int spaceSum = 0;
				for (int i = 0; i < buffer.length(); i++) {
					if (i == 3|| i == 8 || i == 13|| i == 18) {
						buffer.insert(i, ' ');
						spaceSum++;
					}
				}
				// Moves the cursor right past newly added spaces. Example: typing a fourth digit
				// gives "1381" with the cursor at 4; spaceCount 0 and spaceSum 1 move it to 5,
				// after "138 1".
				if (spaceSum>spaceCount){
					cursorPosition += (spaceSum-spaceCount);
				}
				chars = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), chars, 0);
				String contents = buffer.toString();
				// Clamps the cursor to the new text, because deletions can leave it beyond the
				// end.
				if (cursorPosition > contents.length()) {
					cursorPosition = contents.length();
				} else if (cursorPosition < 0) {
					cursorPosition = 0;
				}
				accountEdit.setText(contents);
				Selection.setSelection(accountEdit.getText(),cursorPosition);
				selfChanging = false;
			}
		}
	}
	/**
	 * Runs the resend label: onTick shows whole seconds left, for example 119500 ms gives
	 * "119s后重发", and keeps the button greyed and disabled, while onFinish restores the original
	 * label and colours.
	 */
	class CodeCountDownTimer extends CountDownTimer{
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			getCodeButton.setText("获取验证码");
			getCodeButton.setClickable(true);
			getCodeButton.setTextColor(getResources().getColor(R.color.maincolor));
			getCodeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setText(millisUntilFinished/1000+"s后重发");
			getCodeButton.setClickable(false);
			getCodeButton.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
			getCodeButton.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
		}
	}
}
