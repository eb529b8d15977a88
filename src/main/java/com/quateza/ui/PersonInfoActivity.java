/*
 * Shows the signed-in user's profile and routes to the password, card-change and deposit screens.
 * On creation it fills the views from the locally stored person record, and a signed request then
 * fetches a fresh record that is saved back to the database and preferences and rewritten into the
 * views. The card and deposit taps first pass through AuthHelper.checkVerifyStatus, which runs the
 * navigation as a callback. onActivityResult closes the loop: a successful card change reloads the
 * profile, and a successful password change finishes this screen with RESULT_OK.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.DepositStatusBean;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.views.CircleImageView;
import com.quateza.views.ProgressLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseBlueActivity implements View.OnClickListener {
	private ImageView backButton;
	/**
	 * aliveView and createTimeView are filled only from the server response in loadPersonInfo,
	 * never from the cached database record.
	 */
	private TextView titleView, nameView, bankNumView, bankNameView, phoneView, createTimeView, aliveView,refundStateView;
	/**
	 * Session token read from preferences in onCreate and appended to the profile request URL, so
	 * it must be set before loadPersonInfo runs.
	 */
	private String session;
	private CircleImageView avatarView;
	private ProgressLinearLayout progressLayout;
	private LinearLayout changePwdLayout, depositLayout, changeCardLayout,setPwdLayout;
	/**
	 * Holds the record last read or parsed: the database copy at start, then the server copy once
	 * loadPersonInfo succeeds.
	 */
	private PersonBean personBean = null;
	/**
	 * Request codes that tell results apart in onActivityResult; the set-password and
	 * change-password rows both use 122, so they share one result branch.
	 */
	private static final int REQUEST_CODE_CHANGE_PWD = 122, REQUEST_CODE_CHANGE_CARD = 123;
	/**
	 * openDepositPage returns without navigating while this, or its data, is null.
	 */
	private DepositStatusBean depositStatusBean = null;
	// UIL
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisc(false)
			.showImageOnLoading(R.drawable.zhanwei_avater_new)
			.showImageOnFail(R.drawable.zhanwei_avater_new)
			.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
			.considerExifParams(true).resetViewBeforeLoading(true).build();
	private void initView() {
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText("个人信息");
		avatarView = (CircleImageView) findViewById(R.id.img_logo);
		nameView = (TextView) findViewById(R.id.tv_name);
		bankNumView = (TextView) findViewById(R.id.tv_bankNum);
		bankNameView = (TextView) findViewById(R.id.tv_bankName);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		createTimeView = (TextView) findViewById(R.id.tv_create);
		aliveView = (TextView) findViewById(R.id.tv_alive);
		changePwdLayout = (LinearLayout) findViewById(R.id.ll_changepwd);
		depositLayout = (LinearLayout) findViewById(R.id.ll_baozhengjin);
		changeCardLayout = (LinearLayout) findViewById(R.id.ll_changeCard);
		setPwdLayout = (LinearLayout) findViewById(R.id.ll_setpwd);
		changePwdLayout.setOnClickListener(this);
		depositLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		changeCardLayout.setOnClickListener(this);
		setPwdLayout.setOnClickListener(this);
		refundStateView = (TextView) findViewById(R.id.tv_refund_state);
		// The deposit row starts hidden, so its click case in onClick only fires once something
		// makes the row visible.
		depositLayout.setVisibility(View.GONE);
	}
	/**
	 * Assigned in onCreate before any query, so initView and the binders can rely on it.
	 */
	private PersonDBManager dbManager = null;
	/**
	 * Fills the views from the database copy; it assumes queryPerson returns a record, since the
	 * result is dereferenced directly.
	 */
	private void bindPersonInfo(){
		personBean = dbManager.queryPerson();
		nameView.setText(personBean.getU_real_name());
		bankNumView.setText(personBean.getU_bank_card());
		bankNameView.setText(personBean.getU_bank_name());
		phoneView.setText(personBean.getU_hide_account());
		// Avatar URL is a fixed host prefix plus the relative path stored in the record.
		String logoUrl = "https://pay-api.example/" + personBean.getU_avatar();
		ImageLoader.getInstance().displayImage(logoUrl, avatarView, displayOptions);
		// String comparison: a value of "1" shows the set-password row, and any other value, for
		// example "0", hides it.
		if (personBean.getHas_password().equals("1")) {
			setPwdLayout.setVisibility(View.VISIBLE);
		} else {
			setPwdLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Maps the deposit status to a screen: 1 opens ToVipActivcity, while 2, 3, 5 and 6 open
	 * DepositCommonActivity with depositPayType equal to the status; any other value, for example
	 * 4, leaves the intent null and nothing starts.
	 */
	private void openDepositPage(){
		if (depositStatusBean == null) {
			return;
		}
		if (depositStatusBean.getData() == null){
			return;
		}
		Intent it = null;
		switch (depositStatusBean.getData().getStatus()) {
			case 1:// 没办vip
				it = new Intent(PersonInfoActivity.this, ToVipActivcity.class);
				break;
			case 2:
				it = new Intent(PersonInfoActivity.this, DepositCommonActivity.class);
				it.putExtra("depositPayType", 2);
				break;
			case 3:
				it = new Intent(PersonInfoActivity.this, DepositCommonActivity.class);
				it.putExtra("depositPayType", 3);
				break;
			case 5:
				it = new Intent(PersonInfoActivity.this, DepositCommonActivity.class);
				it.putExtra("depositPayType", 5);
				break;
			case 6:
				it = new Intent(PersonInfoActivity.this, DepositCommonActivity.class);
				it.putExtra("depositPayType", 6);
				break;
		}
		if (null != it) {
			startActivity(it);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_CHANGE_CARD:
				if (resultCode == RESULT_OK) {
					loadPersonInfo();
				}
				break;
			case REQUEST_CODE_CHANGE_PWD:
				if (resultCode == RESULT_OK) {
					// Passing RESULT_OK on before finishing lets the screen that opened this one
					// also learn that the password changed.
					setResult(RESULT_OK);
					finish();
				}
				break;
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.ll_changepwd:
				intent = new Intent(PersonInfoActivity.this, ChangePwdActivity.class);
				// The extra code=1 marks the change-password path; the set-password row opens the
				// same activity without it.
				intent.putExtra("code", 1);
				startActivityForResult(intent, REQUEST_CODE_CHANGE_PWD);
				break;
			case R.id.ll_setpwd:
				intent = new Intent(PersonInfoActivity.this,ChangePwdActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CHANGE_PWD);
				break;
			case R.id.ll_baozhengjin:
				// Navigation is wrapped in a Runnable, so it only happens if checkVerifyStatus
				// decides to run it.
				AuthHelper.checkVerifyStatus(PersonInfoActivity.this, new Runnable() {
					@Override
					public void run() {
						openDepositPage();
					}
				});
				break;
			case R.id.ll_changeCard:
				AuthHelper.checkVerifyStatus(PersonInfoActivity.this, new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getApplicationContext(), ChangeCardActivity.class);
						// startActivityForResult is called on this activity, so the card-change
						// result comes back to onActivityResult even though the intent was built
						// with the application context.
						startActivityForResult(intent, REQUEST_CODE_CHANGE_CARD);
					}
				});
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		// The database manager must exist before queryPerson and bindPersonInfo use it.
		dbManager = MainUtils.getPersonDBManager(PersonInfoActivity.this);//用户表
		session = SpUtils.getString(this, "session");
		personBean = dbManager.queryPerson();
		initView();
		// The request is asynchronous, so bindPersonInfo below shows cached data first and the
		// success callback overwrites it later.
		loadPersonInfo();
		bindPersonInfo();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Signed GET for the profile. Only ec 200 updates anything: the data object is parsed into a
	 * PersonBean, saved to the database, its voice switch and service call values are stored in
	 * preferences, and the views are rewritten. Other codes and JSON errors leave the screen
	 * unchanged.
	 */
	public void loadPersonInfo(){
		String url = AppConfig.personalInfoUrl + session;
		HttpUtils.getSigned(PersonInfoActivity.this, url, new BaseHttpRequestCallback<String>() {
			@Override
			protected void onSuccess(String jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					int successCode = jsonObject.getInt("ec");
					if (successCode == 200) {
						JSONObject dataObj = jsonObject.getJSONObject("data");
						Gson gson = new Gson();
						// Replaces the field, so later reads of personBean see the server copy.
						personBean = gson.fromJson(dataObj.toString(),PersonBean.class);
						dbManager.save(personBean);
						SpUtils.put(PersonInfoActivity.this, "voiceSwitch", personBean.getU_voice_switch());//语音播报开关
						SpUtils.put(PersonInfoActivity.this, "service_call", personBean.getService_call());
						nameView.setText(personBean.getU_real_name());
						bankNumView.setText(personBean.getU_bank_card());
						bankNameView.setText(personBean.getU_bank_name());
						phoneView.setText(personBean.getU_hide_account());
						aliveView.setText(personBean.getU_alive_time());
						createTimeView.setText(personBean.getU_create_time());
						String logoUrl = "https://pay-api.example/" + personBean.getU_avatar();
						ImageLoader.getInstance().displayImage(logoUrl, avatarView, displayOptions);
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
}
