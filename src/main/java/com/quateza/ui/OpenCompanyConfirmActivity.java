/*
 * Fills in and sends a form of account details: a short shop name, bank account number, bank
 * phone, a two-level shop category, a bank, an address and a branch. It pre-fills from a
 * CompanyBean passed in the intent, then lets the user change each picker. The category list is
 * loaded in onCreate and its second level on the first tap, bank and branch lists are fetched each
 * time their field is tapped, and the address comes back from AddressActivity through
 * onActivityResult. Choices are kept in fields that submit() checks before building one signed GET
 * query; a reply with ec 200 returns RESULT_OK and finishes.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.BankListAdapter;
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.BankListBean;
import com.quateza.bean.CompanyBean;
import com.quateza.bean.KaihuBankListBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenCompanyConfirmActivity extends BaseBlueActivity implements View.OnClickListener {

	private ImageView top_back;
	private TextView top_title;

	private EditText et_jianShopName, et_bankNum, et_bankPhone;
	private TextView tv_kahuzhuti, tv_shopLeixing, tv_kaihuBank, tv_kaihuAddress, tv_kaihuZhiBank, tv_xieyi;
	private CheckBox cb_xieyi;
	private Button btn_confirm;

	/**
	 * Session value read from SpUtils in onCreate; each request URL in this class appends it
	 * directly after its base URL, before any "&name=" parameters.
	 */
	private String upload = "";

	/**
	 * Rebuilt on every bank list reply; dialog item positions index straight into it, because the
	 * dialog's names are built from it in the same order.
	 */
	private List<KaihuBankListBean> bankList = new ArrayList<>();
	/**
	 * Rebuilt on every branch list reply, in the same order as the names shown in the branch
	 * dialog.
	 */
	private List<KaihuBankListBean> branchList = new ArrayList<>();
	/**
	 * Top-level shop categories from the level-1 load; the reply handler appends to it and does
	 * not clear it first.
	 */
	private List<BankListBean> shopTypeList = new ArrayList<>();
	/**
	 * Second-level categories under the top-level item in listBean; cleared just before each
	 * level-2 request.
	 */
	private List<BankListBean> shopSubTypeList = new ArrayList<>();

	/**
	 * province, city and county come either from the CompanyBean or from the AddressActivity
	 * result; city's sa_code drives the branch lookup and county's sa_code is sent as county.
	 */
	private AddressBean province = null;
	private AddressBean city = null;
	private AddressBean county = null;

	/**
	 * Chosen bank; its bank field is sent to the branch query and its name is sent as bank_name.
	 */
	private KaihuBankListBean bankbean = null;
	/**
	 * Chosen branch; its bank field is what submit() sends as contact_no.
	 */
	private KaihuBankListBean branchbean = null;
	/**
	 * One adapter serves both category levels; setBanks swaps the list it holds, so an open
	 * category dialog switches lists without being recreated.
	 */
	private BankListAdapter listAdapter;
	/**
	 * Top-level category last tapped; only its code is used, as the parent code for the level-2
	 * load.
	 */
	private BankListBean listBean = null;
	/**
	 * Final shop category; submit() requires its code and sends it as industry_id.
	 */
	private BankListBean subShopTyperBean = null;

	/**
	 * Which list the category dialog shows, 1 or 2; it becomes 2 only when the level-2 reply
	 * arrives, so taps made before that still read shopTypeList.
	 */
	private int dialogLevel = 1;

	private CompanyBean company;
	/**
	 * "1" makes tv_kahuzhuti show the company's merchant name; any other value shows the user's
	 * real name from personDB. onCreate replaces this default with the intent extra.
	 */
	private String account_type = "1";
	private PersonDBManager personDB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyconfirm);
		personDB = MainUtils.getPersonDBManager(OpenCompanyConfirmActivity.this);
		upload = SpUtils.getString(this, "session");
		// The adapter is built over shopTypeList before the first load returns, so the category
		// dialog can open at once and shows whatever has arrived.
		listAdapter = new BankListAdapter(shopTypeList, OpenCompanyConfirmActivity.this);
		// May be null; then initView skips all pre-filling and every picker starts empty.
		company = (CompanyBean) getIntent().getSerializableExtra("company");
		account_type = getIntent().getStringExtra("account_type");
		initView();
		// Starts the top-level category load with an empty parent code.
		loadListByLevel(1, "");
	}

	private void initView() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_title = (TextView) findViewById(R.id.top_title);
		et_jianShopName = (EditText) findViewById(R.id.et_jianShopName);
		et_bankNum = (EditText) findViewById(R.id.et_bankNum);
		tv_kahuzhuti = (TextView) findViewById(R.id.tv_kahuzhuti);
		et_bankPhone = (EditText) findViewById(R.id.et_bankPhone);
		tv_shopLeixing = (TextView) findViewById(R.id.tv_shopLeixing);
		tv_kaihuBank = (TextView) findViewById(R.id.tv_kaihuBank);
		tv_kaihuAddress = (TextView) findViewById(R.id.tv_kaihuAddress);
		tv_kaihuZhiBank = (TextView) findViewById(R.id.tv_kaihuZhiBank);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		top_back.setOnClickListener(this);
		tv_shopLeixing.setOnClickListener(this);
		tv_kaihuBank.setOnClickListener(this);
		tv_kaihuAddress.setOnClickListener(this);
		tv_kaihuZhiBank.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		// The confirm button starts unclickable; only ticking cb_xieyi makes it clickable and
		// changes its background, and unticking reverses both.
		btn_confirm.setClickable(false);
		top_title.setText(R.string.mine_company);
		cb_xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btn_confirm.setClickable(true);
					btn_confirm.setBackgroundResource(R.drawable.btn_shape);
				} else {
					btn_confirm.setClickable(false);
					btn_confirm.setBackgroundResource(R.drawable.btn_shape_se);
				}
			}
		});
		// Pre-filling also sets the selection fields, not just the labels, so an untouched
		// pre-filled form passes every check in submit().
		if (company != null) {
			if (account_type.equals("1")) {
				tv_kahuzhuti.setText(company.getSr_mer_name());
			} else {
				tv_kahuzhuti.setText(personDB.getUser().getU_real_name());
			}
			if (!TextUtils.isEmpty(company.getSr_short_name())) {
				et_jianShopName.setText(company.getSr_short_name());
			}
			if (!TextUtils.isEmpty(company.getSr_bank_no())) {
				et_bankNum.setText(company.getSr_bank_no());
			}
			// The bank phone always comes from the stored "loginphone" value, never from the
			// CompanyBean.
			et_bankPhone.setText(SpUtils.getValue(OpenCompanyConfirmActivity.this, "loginphone"));
			if (company.getSr_industry_id() != null) {
				// The stored category counts as the chosen sub type, so the user need not pick it
				// again.
				subShopTyperBean = company.getSr_industry_id();
				if (!TextUtils.isEmpty(company.getSr_industry_id().getName())) {
					tv_shopLeixing.setText(company.getSr_industry_id().getName());
				}
			}
			if (company.getSr_contact_line() != null) {
				BankListBean bankListBean = company.getSr_contact_line();
				// The branch is rebuilt from a BankListBean: its code goes into the bank field,
				// which submit() later sends as contact_no.
				branchbean = new KaihuBankListBean();
				branchbean.setBank(bankListBean.getCode());
				branchbean.setName(bankListBean.getName());
				if (!TextUtils.isEmpty(company.getSr_contact_line().getName())) {
					tv_kaihuZhiBank.setText(company.getSr_contact_line().getName());
				}
			}
			if (!TextUtils.isEmpty(company.getSr_bank_name())) {
				// bankbean is only built when a bank name exists, pairing that name with
				// sr_bank_id as its bank code.
				bankbean = new KaihuBankListBean();
				bankbean.setName(company.getSr_bank_name());
				bankbean.setBank(company.getSr_bank_id());
				tv_kaihuBank.setText(company.getSr_bank_name());
			}
			if (company.getPro() != null) {
				province = company.getPro();
				city = company.getCity();
				county = company.getCounty();
				tv_kaihuAddress.setText(province.getSa_name() + city.getSa_name() + county.getSa_name());
			}
		}

	}

	/**
	 * Checks run in form order and the first failure shows its toast and returns, so one tap gives
	 * at most one message and sends nothing.
	 */
	private void submit() {
		String company_name = et_jianShopName.getText().toString();
		if (company_name.equals("")) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrshjc));
			return;
		}
		String company_bankNum = et_bankNum.getText().toString();
		if (company_bankNum.equals("")) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsryhzh));
			return;
		}
		String company_bankPhone = et_bankPhone.getText().toString();
		if (company_bankPhone.equals("")) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsryhylsjh));
			return;
		}
		if (subShopTyperBean == null || TextUtils.isEmpty(subShopTyperBean.getCode())) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrdplx));
			return;
		}

		if (bankbean == null || TextUtils.isEmpty(bankbean.getName())) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhyh));
			return;
		}
		if (city == null || TextUtils.isEmpty(city.getSa_name())) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhss));
			return;
		}
		if (branchbean == null || TextUtils.isEmpty(branchbean.getName())) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhzh));
			return;
		}

		// The account name is read back from the label that initView filled, not from any field
		// the user can edit.
		String zhuti = tv_kahuzhuti.getText().toString();

		// Only the short name and account name are URL-encoded (for example "A B" becomes "A+B");
		// the other values are appended as they are.
		try {
			company_name = URLEncoder.encode(company_name, "utf-8");
			zhuti = URLEncoder.encode(zhuti, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = AppConfig.companyAuthStepTwoUrl + upload
				+ "&short_name=" + company_name + "&bank_no=" + company_bankNum
				+ "&card_account_name=" + zhuti + "&account_tel=" + company_bankPhone
				+ "&industry_id=" + subShopTyperBean.getCode() + "&county=" + county.getSa_code()
				+ "&contact_no=" + branchbean.getBank() + "&bank_name="
				+ bankbean.getName() + "&account_type=" + account_type;
		// onStart and onFinish wrap the request: the button is made unclickable with a progress
		// dialog while it runs, then made clickable and the dialog dismissed when it ends.
		HttpUtils.getSigned(OpenCompanyConfirmActivity.this, url, new BaseHttpRequestCallback<String>() {

			@Override
			protected void onSuccess(String t) {
				try {
					JSONObject jsonObject = new JSONObject(t);
					String msg = jsonObject.getString("em");
					int code = jsonObject.getInt("ec");
					// Only ec 200 returns RESULT_OK and closes the screen; the server's em text is
					// shown in both cases, through the application context so it still appears
					// after finish().
					if (code == 200) {
						setResult(RESULT_OK);
						finish();
					}
					ToastUtils.showToast(getApplicationContext(), msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				ToastUtils.showToast(OpenCompanyConfirmActivity.this,
						"");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				btn_confirm.setClickable(true);
				MainUtils.dismissProgressDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				btn_confirm.setClickable(false);
				MainUtils.showProgressDialog("", OpenCompanyConfirmActivity.this);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 686 is the request code used when tv_kaihuAddress starts AddressActivity; any other
			// result code leaves the previous address untouched.
			case 686:
				if (resultCode == RESULT_OK) {
					// The three beans arrive under the extras "provinceBean", "cityBean" and
					// "countryBean", and are shown joined by "\r".
					province = (AddressBean) data.getSerializableExtra("provinceBean");
					city = (AddressBean) data.getSerializableExtra("cityBean");
					county = (AddressBean) data.getSerializableExtra("countryBean");
					tv_kaihuAddress.setText(province.getSa_name()
							+ "\r" + city.getSa_name() + "\r" + county.getSa_name());
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View arg0) {
		// Every clickable view set up in initView is dispatched here by its id.
		switch (arg0.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.btn_confirm:
				submit();
				break;
			case R.id.tv_shopLeixing:
				showShopTypeDialog();
				break;
			case R.id.tv_kaihuBank:
				showBankDialog();
				break;
			case R.id.tv_kaihuAddress:
				startActivityForResult(new Intent(getApplicationContext(), AddressActivity.class), 686);
				break;
			case R.id.tv_kaihuZhiBank:
				showBranchDialog();
				break;
			case R.id.tv_xieyi:
				Intent intent = new Intent(getApplicationContext(), MessageNewsActivity.class);
				// The integer extra "type" is passed to MessageNewsActivity unchanged.
				intent.putExtra("type", 7);
				startActivity(intent);
				break;
		}

	}

	/**
	 * Fetches the full bank list with level=1 on every tap and builds a new dialog from each
	 * reply.
	 */
	public void showBankDialog() {
		String url = AppConfig.companyBankListUrl + upload + "&level=1";
		HttpUtils.getSigned(OpenCompanyConfirmActivity.this, url, new BaseHttpRequestCallback<String>() {
			@Override
			protected void onSuccess(String t) {
				try {
					JSONObject jsonObject = new JSONObject(t);
					int code = jsonObject.getInt("ec");
					if (code == 200) {
						// Clearing first keeps bankList the same length and order as the names
						// list built below.
						bankList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							Object o = jsonArray.get(i);
							KaihuBankListBean bean = new Gson()
									.fromJson(o.toString(), KaihuBankListBean.class);
							bankList.add(bean);
						}
						List<String> list = new ArrayList<>();
						for (int i = 0; i < bankList.size(); i++) {
							list.add(bankList.get(i).getName());
						}
						// 自定义对话框
						final AlertDialog dialog = new AlertDialog.Builder(OpenCompanyConfirmActivity.this).create();
						// 加载dialog_listview.xml视图
						View view = View.inflate(OpenCompanyConfirmActivity.this, R.layout.dialog_listview, null);
						// 找到相应的ListView
						ListView lv_listview = (ListView) view.findViewById(R.id.lv_listview);
						// 为ListView填充适配器
						lv_listview.setAdapter(new StringListAdapter(list, OpenCompanyConfirmActivity.this, 4));
						// lv_listview的条目点击事件
						lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Choosing a bank drops any chosen branch and its label, since
								// branches are looked up per bank.
								bankbean = bankList.get(position);
								branchbean = null;
								tv_kaihuZhiBank.setText("");
								tv_kaihuBank.setText(bankbean.getName());
								dialog.dismiss();// 取消dialog
							}
						});
						dialog.setView(view);
						dialog.show();// 显示对话框
					} else if (code == 400) {
						ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A network failure only reaches the base callback, so nothing is shown to the user.
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	/**
	 * Branches are queried by city code and bank code, so both must be chosen first; the toasts
	 * match the ones submit() uses for these fields.
	 */
	public void showBranchDialog() {
		if (city == null) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhss));
			return;
		}
		if (bankbean == null) {
			ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhyh));
			return;
		}

		// level=2 with city's sa_code and bankbean's bank field narrows the branch list to one
		// bank in one city.
		String url = AppConfig.authCardBranchUrl + upload + "&level=2&code=" + city.getSa_code()
				+ "&bank=" + bankbean.getBank();
		HttpUtils.getSigned(OpenCompanyConfirmActivity.this, url,
				new BaseHttpRequestCallback<String>() {

					@Override
					protected void onSuccess(String t) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							int code = jsonObject.getInt("ec");
							if (code == 200) {
								branchList.clear();
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									Object o = jsonArray.get(i);
									KaihuBankListBean bean = new Gson()
											.fromJson(o.toString(), KaihuBankListBean.class);
									branchList.add(bean);
								}
								List<String> list = new ArrayList<>();
								for (int i = 0; i < branchList.size(); i++) {
									list.add(branchList.get(i).getName());
								}
								// 自定义对话框
								final AlertDialog dialog = new AlertDialog.Builder(
										OpenCompanyConfirmActivity.this).create();
								// 加载dialog_listview.xml视图
								View view = View.inflate(
										OpenCompanyConfirmActivity.this, R.layout.dialog_listview,
										null);
								// 找到相应的ListView
								ListView lv_listview = (ListView) view.findViewById(R.id.lv_listview);
								// 为ListView填充适配器
								lv_listview.setAdapter(new StringListAdapter(list,
										OpenCompanyConfirmActivity.this, 4));
								// lv_listview的条目点击事件
								lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// The branch is taken from branchList at the tapped
										// position; its bank field becomes contact_no on submit.
										branchbean = branchList.get(position);
										tv_kaihuZhiBank.setText(branchbean.getName());
										dialog.dismiss();// 取消dialog
									}
								});
								dialog.setView(view);
								dialog.show();// 显示对话框
							} else if (code == 400) {
								ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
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

	private void showShopTypeDialog() {
		// Each opening starts again at the top level with the shared adapter showing shopTypeList.
		dialogLevel = 1;
		// 1.自定义对话框
		final AlertDialog dialog = new AlertDialog.Builder(OpenCompanyConfirmActivity.this).create();
		// 2.加载dialog_listview.xml视图
		View view = View.inflate(OpenCompanyConfirmActivity.this, R.layout.dialog_listview, null);
		// 3.找到相应的ListView
		ListView lv_listview = (ListView) view.findViewById(R.id.lv_listview);
		// 4.为ListView填充适配器
		lv_listview.setAdapter(listAdapter);
		listAdapter.setBanks(shopTypeList);
		// 5.lv_listview的条目点击事件
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A first tap keeps the dialog open: it stores the parent, empties the sub list
				// and asks for level 2, and the reply swaps the adapter to the sub list and sets
				// dialogLevel to 2.
				if (dialogLevel == 1) {
					listBean = shopTypeList.get(position);
					shopSubTypeList.clear();
					loadListByLevel(2, listBean.getCode());
				} else if (dialogLevel == 2) {
					// A second-level tap is the final choice, so it sets subShopTyperBean and the
					// label, then closes the dialog.
					subShopTyperBean = shopSubTypeList.get(position);
					tv_shopLeixing.setText(subShopTyperBean.getName());
					dialog.dismiss();
				}
			}
		});
		// 6.设置对话框视图
		dialog.setView(view);
		// 7.显示对话框
		dialog.show();
	}

	/**
	 * level selects the list to fill: 1 for shopTypeList, 2 for shopSubTypeList; replies for any
	 * other level are parsed but stored nowhere.
	 */
	public void loadListByLevel(final int level, String parentCode) {
		String url = AppConfig.shopCategoryUrl + upload + "&level=" + level + "&code=" + parentCode;
		HttpUtils.getSigned(OpenCompanyConfirmActivity.this, url, new BaseHttpRequestCallback<String>() {
			@Override
			protected void onSuccess(String t) {
				try {
					JSONObject jsonObject = new JSONObject(t);
					int code = jsonObject.getInt("ec");
					if (code == 200) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							Object o = jsonArray.get(i);
							BankListBean bean = new Gson().fromJson(o.toString(), BankListBean.class);
							// Each parsed item is appended to the list for its level; for example
							// a level-2 reply with 3 items, after the clear in the tap handler,
							// leaves shopSubTypeList with 3.
							if (level == 1) {
								shopTypeList.add(bean);
							} else if (level == 2) {
								shopSubTypeList.add(bean);
							}
						}
						// After storing, the matching list is handed to listAdapter and
						// dialogLevel is set, which is what tells the next category tap which list
						// its position refers to.
						if (level == 1) {
							dialogLevel = 1;
							listAdapter.setBanks(shopTypeList);
						} else if (level == 2) {
							dialogLevel = 2;
							listAdapter.setBanks(shopSubTypeList);
						}
					} else if (code == 400) {
						// A 400 reply shows em; the lists and dialogLevel stay as they were, so an
						// open dialog remains on the level it had.
						ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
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
