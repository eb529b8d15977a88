/*
 * Edits the repayment reminder for the card passed in the "cardBean" extra. It shows the card,
 * lets the user pick a day from 1 to 28 and toggle the reminder switch, then sends the card id,
 * the open state (1 on, 2 off) and the day to the server. On ec 200 it confirms the switch, sets
 * RESULT_OK and shows the server message in a dialog whose positive button closes the screen. On
 * any other code or a request failure, the switch is set back to the opposite of the submitted
 * state.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.CardListBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置信用卡还款提醒
 */
public class SetCardDeteActivity extends BaseBlueActivity implements
		View.OnClickListener {
	private ImageView backButton, logoView;
	/**
	 * Both this code and REQUEST_CARD_EDIT are handled in onActivityResult the same way: a
	 * RESULT_OK from the child closes this screen with RESULT_OK.
	 */
	public static final int REQUEST_CARD_DETAIL = 103;
	private TextView titleView, bankNameView, bankNumView, dateView;
	private Switch dateSwitch;
	private RelativeLayout dateLayout;
	/**
	 * Day of the month as a string. It starts from the card's saved date and is replaced by the
	 * picker.
	 */
	private String session = "", selectedDay;
	private Button confirmButton;
	private List<String> dayList = new ArrayList<String>();
	private CardListBean cardBean = null;
	private ProgressLinearLayout progressLayout;
	private final int REQUEST_CARD_EDIT = 112;
	/**
	 * 1 means the reminder is on and 2 means off, matching the card's open value "1" for on. The
	 * value is recomputed from the switch on each submit.
	 */
	private int switchState = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcarddate);
		session = SpUtils.getString(SetCardDeteActivity.this, "session");
		// initView reads the bean's fields directly, so this extra must be present.
		cardBean = (CardListBean) getIntent().getSerializableExtra("cardBean");
		initView();
	}

	/**
	 * 初始化界面
	 **/
	private void initView() {
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		dateView = (TextView) findViewById(R.id.tv_date);
		dateSwitch = (Switch) findViewById(R.id.sv_swith_date);
		logoView = (ImageView) findViewById(R.id.img_logo);
		bankNameView = (TextView) findViewById(R.id.tv_bankName);
		bankNumView = (TextView) findViewById(R.id.tv_bankNum);
		dateLayout = (RelativeLayout) findViewById(R.id.rl_date);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		titleView.setText("\u8bbe\u7f6e\u8fd8\u6b3e\u63d0\u9192");
		backButton.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// The bounds 1 through 28 give 28 entries, "1" to "28".
		for (int i = 1; i < 29; i++) {
			dayList.add("" + i + "");
		}
		ImageLoader.getInstance().displayImage(cardBean.getLogo(), logoView);
		bankNameView.setText(cardBean.getBankName() + " "
				+ cardBean.getUname());
		bankNumView.setText(cardBean.getShowCard());
		dateView.setText("" + cardBean.getDate() + "");
		selectedDay = cardBean.getDate();
		// Only an open value of "1" turns the switch on; every other value leaves it off.
		if (cardBean.getOpen().equals("1")) {
			switchState = 1;
			dateSwitch.setChecked(true);
		} else {
			switchState = 2;
			dateSwitch.setChecked(false);
		}
	}

	/**
	 * 显示时间选择控件
	 **/
	private void showDayPicker() {
		// The dialog's adapter gets its own copy of dayList.
		List<String> dataList = new ArrayList<String>();
		for (int i = 0; i < dayList.size(); i++) {
			String data = dayList.get(i);
			dataList.add(data);
		}
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog)
				.create();
		View dialogView = View.inflate(this, R.layout.dialog_listview2, null);
		ListView listView = (ListView) dialogView.findViewById(R.id.lv_listview);
		StringListAdapter listAdapter = new StringListAdapter(dataList,
				getApplicationContext(), 5);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is zero-based, so position 14 becomes day "15", which matches
				// dayList.get(14).
				selectedDay = ""+(arg2+1);
				dateView.setText(dayList.get(arg2));
				dialog.dismiss();
			}
		});
		dialog.setView(dialogView);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CARD_DETAIL: {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		case REQUEST_CARD_EDIT: {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.rl_date:
			showDayPicker();
			break;
		case R.id.btn_confirm:
			getSecureFlag();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交还款提醒设置
	 **/
	public void getSecureFlag() {
		// The state is read from the switch at submit time, so a toggle needs no handler of its
		// own.
		if (dateSwitch.isChecked()) {
			switchState = 1;
		} else {
			switchState = 2;
		}
		// The card id, open state and chosen day are concatenated onto the notice URL as query
		// values.
		String url = AppConfig.recordSetNoticeUrl + session
				+ "&id=" + cardBean.getId() +  "&open="
				+ switchState +  "&time=" + selectedDay ;
		HttpUtils.getSigned(this, url,
				new BaseHttpRequestCallback<String>() {

					@Override
					protected void onSuccess(String t) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							final int code = jsonObject.getInt("ec");
							final String msg = jsonObject.getString("em");
							if (code == 200) { // 操作成功
								// Success re-applies the submitted state; the error branch below
								// sets the switch to the opposite of it.
								if (switchState == 1) {
									dateSwitch.setChecked(true);
								} else if (switchState == 2) {
									dateSwitch.setChecked(false);
								}
								setResult(RESULT_OK);
								// RESULT_OK is already set, so the caller sees success whether the
								// user presses the positive button, which closes the screen, or
								// the negative one, which only closes the dialog.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SetCardDeteActivity.this);
								builder.setTitle("");
								builder.setMessage(msg);
								builder.setPositiveButton(
										"", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
												dialog.dismiss();
											}
										});
								builder.setNegativeButton(
										"", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								AlertDialog bgDialog = builder.create();
								bgDialog.show();
							} else { // 操作失败
								if (switchState == 1) {
									dateSwitch.setChecked(false);
								} else if (switchState == 2) {
									dateSwitch.setChecked(true);
								}
							}
							// The server's em message is shown after both success and error codes.
							ToastUtils.showToast(getApplicationContext(),
									msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
						// A failed request also sets the switch to the opposite of what was
						// submitted.
						if (switchState == 1) {
							dateSwitch.setChecked(false);
						} else if (switchState == 2) {
							dateSwitch.setChecked(true);
						}
					}

				});
	}
}
