/*
 * Runs a screen that takes a name, ID number, card number and phone, sends a verification SMS,
 * then submits the code to get a result. onCreate reads the session token and calls initView,
 * which fills the fields from the stored person and from intent extras. It then loads the page
 * text and the bound cards. Tapping get-code runs checkCardThenSendCode and then requestSmsCode,
 * which stores orderNo and starts the 60-second timer. The search button, clickable only while the
 * agreement box is checked, calls getSecureFlag. That method needs orderNo and opens the confirm
 * screen; when that screen returns RESULT_OK, this one closes with RESULT_OK too.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.CreditBean;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.IdCardUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡测试
 *
 */
public class CreditCardTestActivity extends BaseBlueActivity implements View.OnClickListener{
    /**
     * Request code used to start SearchConfrimActivity; onActivityResult matches it before closing
     * this screen.
     */
    private static final int REQUEST_CODE = 105;
	private ImageView backView,chooseBankView;
	private TextView titleView,moneyNameView,searchMoneyView,searchInfoTitleView,rightView,getCodeView,agreementView;
	private EditText nameEdit,idNumEdit,bankNumEdit,bankPhoneEdit,phoneCodeEdit;
	private Button searchButton;
	private ProgressLinearLayout progressLayout;
	private CheckBox agreementCheckBox;
	private MyListview listView;
	private StringListAdapter bankAdapter;
	/**
	 * session is read from SpUtils in onCreate and appended to every request URL; protocolUrl is
	 * set by loadPageInfo and only decides whether the agreement link opens anything.
	 */
	private String session = "",protocolUrl = "";
	private List<String> feeDetails = new ArrayList<String>();
	private List<CreditBean> bankCards = new ArrayList<CreditBean>();
	/**
	 * Counts down 60 seconds in one-second ticks; it is started only after send-code returns ec
	 * 200.
	 */
	private CodeCountDownTimer codeTimer = new CodeCountDownTimer(60*1000, 1000);
	/**
	 * Card picked from the bound-card popup; it is read only while cardType is 1.
	 */
	private CreditBean selectedBean = null;
	private PersonDBManager dbManager = null;
	/**
	 * Filled from the send-code response data; getSecureFlag refuses to submit while it is still
	 * empty.
	 */
	private String orderNo = "";
	/**
	 * cardType 1 means the field holds a card picked from the bound list, so its bank name is
	 * sent; 2 means a typed card, sent with an empty bank name unless sourceMode is 2.
	 */
	private int cardType = 2,sourceMode = 1;//2表示身份证号、卡号由外界传入
	private PersonBean personBean = null;

	private void initView() {
		progressLayout = (ProgressLinearLayout)findViewById(R.id.ll_progress);
		backView = (ImageView)findViewById(R.id.top_back);
		titleView = (TextView)findViewById(R.id.top_title);
		rightView = (TextView)findViewById(R.id.top_right);
		chooseBankView = (ImageView)findViewById(R.id.img_chooseBank);
		getCodeView = (TextView)findViewById(R.id.tv_getCode);
		agreementView = (TextView)findViewById(R.id.tv_xieyi);
		moneyNameView = (TextView)findViewById(R.id.tv_moneyName);
		searchButton = (Button)findViewById(R.id.btn_search);
		nameEdit = (EditText)findViewById(R.id.et_name);
		idNumEdit = (EditText)findViewById(R.id.et_idNum);
		bankNumEdit = (EditText)findViewById(R.id.et_bankNum);
		bankPhoneEdit = (EditText)findViewById(R.id.et_bankPhone);
		phoneCodeEdit = (EditText)findViewById(R.id.et_phoneCode);
		/**获取外界传递过来的title*/
		String title = getIntent().getStringExtra("title");
		if(title != null && !title.equals("")){
			titleView.setText(title);
		}else{
			titleView.setText(R.string.creditcard_title);
		}
		backView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		chooseBankView.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// Submit stays unclickable until the agreement box below is checked.
		searchButton.setClickable(false);
		agreementView.setOnClickListener(this);
		
		searchMoneyView = (TextView)findViewById(R.id.tv_searchMoney);
		searchInfoTitleView = (TextView)findViewById(R.id.tv_searchInfoTitle);
		listView = (MyListview)findViewById(R.id.lv_searchInfo);
		agreementCheckBox = (CheckBox)findViewById(R.id.cb_xieyi);
		// Needs dbManager, so onCreate must set it before calling initView; personBean supplies
		// the default name and the masked ID.
		personBean = dbManager.getPerson();
		/**获取外界传递过来的卡信息*/
		String name = getIntent().getStringExtra("name");
		String idNum = getIntent().getStringExtra("idNum");
		String cardNum = getIntent().getStringExtra("cardNum");
		String showIdNum = getIntent().getStringExtra("showIdNum");
		String showCardNum = getIntent().getStringExtra("showCardNum");
		String phone = getIntent().getStringExtra("phone");
		// Stored person values are defaults; non-empty intent extras below overwrite them and lock
		// the field.
		nameEdit.setText(personBean.getU_real_name());
		idNumEdit.setText(personBean.getU_hide_idCard());
		if(!TextUtils.isEmpty(name)){
			nameEdit.setText(name);
			nameEdit.setEnabled(false);
		}
		// The field shows the masked showIdNum, while requestSmsCode reads the real idNum extra
		// because sourceMode is now 2.
		if(!TextUtils.isEmpty(idNum)){
			sourceMode = 2;
			idNumEdit.setText(showIdNum);
			idNumEdit.setEnabled(false);
		}
		// Locks the card field and the bank picker; both request methods read the real number from
		// the cardNum extra instead of the masked text.
		if(!TextUtils.isEmpty(cardNum)){
			bankNumEdit.setText(showCardNum);
			bankNumEdit.setEnabled(false);
			chooseBankView.setClickable(false);
		}
		if(!TextUtils.isEmpty(phone)){
			bankPhoneEdit.setText(phone);
		}
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					searchButton.setClickable(true);
					searchButton.setBackgroundResource(R.drawable.btn_shape);
				}else{
					searchButton.setClickable(false);
					searchButton.setBackgroundResource(R.drawable.btn_shape_se);
				}
			}
		});
		
		// Any edit that makes the text differ from the picked card drops back to type 2. For
		// example, pick a card and then delete one digit: cardType becomes 2, so the bank name is
		// no longer taken from selectedBean.
		bankNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String cardString = s.toString();
				if(cardType == 1 && selectedBean != null){
					if(selectedBean.getCard().equals(cardString)){
						cardType = 1;;
					}else{
						cardType = 2;
					}
				}else{
					cardType = 2;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**发送验证码的请求*/
	private void requestSmsCode() {
        // Checks the fields in order and stops with a toast at the first failure; only then does
        // it build the send-code URL.
        String name = nameEdit.getText().toString();
        if (name.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.creditcard_namesr);
            return;
        }
        String idNum = idNumEdit.getText().toString();
		// In normal mode, text still equal to the stored masked ID is swapped for the stored full
		// ID number. Any other text must pass IdCardUtils.validate, where an empty result means
		// valid.
		if(sourceMode == 2){
			idNum = getIntent().getStringExtra("idNum");
		}else{//验证身份证
			if(idNum.equals(personBean.getU_hide_idCard())){
				idNum = personBean.getU_id_number();
			}else{
				String idCardFlag = IdCardUtils.validate(idNum);
                if (!idCardFlag.equals("")) {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.creditcard_duiidnumsr);
                    return;
                }
			}
		}
		//验证卡号
		String bankNum = bankNumEdit.getText().toString();
		// In external mode the field is disabled and shows a masked number, so the real card
		// number comes from the intent.
		if(sourceMode == 2){
			bankNum = getIntent().getStringExtra("cardNum");
		}else{
			if (bankNum.equals("")) {
				ToastUtils.showToastResId(getApplicationContext(), R.string.creditcard_banknumsr);
				return;
			}
		}
		
		/**手机号*/
		String bankPhone = bankPhoneEdit.getText().toString();
		if(bankPhone.equals("")){
			ToastUtils.showToastResId(getApplicationContext(), R.string.creditcard_bankphonesr);return;
		}
		
		/**如果是已绑定卡*/
		String bankName = "";
        // cardType is set to 1 only by the popup listener, which sets selectedBean first, so it is
        // non-null here.
        if (cardType == 1) {
            bankName = selectedBean.getBankName();
        }
		
		/**如果卡信息由外界传入，获取银行名称*/
		if(sourceMode == 2){
			bankName = getIntent().getStringExtra("bankName");
		}

        // Only name and bankName are URL-encoded; phone, card and ID are appended as they are.
        try {
            name = URLEncoder.encode(name, "utf-8");
            bankName = URLEncoder.encode(bankName, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        
        final String url = AppConfig.creditCardSendCodeUrl + session + "&phone=" + bankPhone + "&bankCard=" + bankNum + "&bankName=" + bankName + 
                "&card_type=" + cardType + "&idNumber=" + idNum + "&name=" + name;
        HttpUtils.getSigned(this,url, new BaseHttpRequestCallback<String>() {
            
			@Override
            public void onStart() {
                super.onStart();
                // Disabled during the request. Non-200 replies and failures re-enable it; on 200
                // the timer keeps it disabled until the countdown ends.
                getCodeView.setClickable(false);
            }

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject obj = new JSONObject(t);
                    String msg = obj.getString("em");
                    int result = obj.getInt("ec");
                    // ec 200 stores the order number that getSecureFlag needs and starts the
                    // countdown; every other code restores the clickable look. The em message is
                    // shown in each case.
                    if (result == 200) {
                        orderNo = obj.getString("data");
                        codeTimer.start();
                    }else if (result == 400) {
						getCodeView.setClickable(true);//可点击
						getCodeView.setTextColor(getResources().getColor(
								R.color.maincolor));//设置字体颜色
						getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);		
                    } else {
						getCodeView.setClickable(true);//可点击
						getCodeView.setTextColor(getResources().getColor(
								R.color.maincolor));//设置字体颜色
						getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    }
                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
				getCodeView.setClickable(true);//可点击
				getCodeView.setTextColor(getResources().getColor(
						R.color.maincolor));//设置字体颜色
				getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                ToastUtils.showToast(getApplicationContext(), "");
            }
        });
    }

	/**
	 * 检测卡号，通过后发送验证码
	 */
	private void checkCardThenSendCode() {
		// 验证卡号
		String bankNum = bankNumEdit.getText().toString();
		// A card number passed in by the intent takes precedence over the field text.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("cardNum"))){
			bankNum = getIntent().getStringExtra("cardNum");
		}
		if (bankNum.equals("")) {
			ToastUtils.showToastResId(getApplicationContext(), R.string.creditcard_banknumsr);
			return;
		}
		final String url = AppConfig.evaluationLateUrl + session + "&bankCard=" + bankNum;
		HttpUtils.getSigned(this,url, new BaseHttpRequestCallback<String>() {

			@Override
			public void onStart() {
				super.onStart();
				getCodeView.setClickable(false);//不可点击
			}
			
			@Override
			protected void onSuccess(String t) {
				// Re-enabled at once; if requestSmsCode runs next, its onStart disables the button
				// again.
				getCodeView.setClickable(true);//可点击
				try {
					JSONObject obj = new JSONObject(t);
					String msg = obj.getString("em");
					int result = obj.getInt("ec");
					// ec 200 goes straight to sending the code. ec 204 shows em in a
					// non-cancelable dialog, and only "yes" goes on to send it. ec 400 just shows
					// em; other codes do nothing more.
					if (result == 200) {
						requestSmsCode();
					} else if (result == 204) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CreditCardTestActivity.this);
						builder.setTitle("");
						builder.setMessage(msg);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.shi,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								requestSmsCode();
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.fou,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								getCodeView.setClickable(true);// 可点击
								dialog.dismiss();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else if (result == 400) {
						ToastUtils.showToast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				getCodeView.setClickable(true);// 可点击
				getCodeView.setTextColor(getResources().getColor(R.color.maincolor));// 设置字体颜色
				getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
				ToastUtils.showToast(getApplicationContext(), "");
			}
		});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the confirm screen closes this screen; cancelling it leaves the
        // form open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            this.finish();
            break;
        case R.id.top_right:
            startActivity(new Intent(this,HistortyActivity.class));
            break;
        case R.id.tv_getCode:
            checkCardThenSendCode();
            break;
        case R.id.img_chooseBank: {
            /**判断数据是否为空*/
            if (bankCards.size() == 0) {
            	loadBankCards();
                return;
            }
            List<String> datas = new ArrayList<String>();
            // Each row label is the bank name directly followed by the card number, in bankCards
            // order, so a row position maps to the same index in bankCards.
            for (int i=0;i<bankCards.size();i++) {
                datas.add(bankCards.get(i).getBankName()+""+ bankCards.get(i).getCard());
            }
            View inflate = View.inflate(this,  R.layout.dialog_listview_test, null);
            ListView listView = (ListView)inflate.findViewById(R.id.lv_listview);
            listView.setAdapter(new StringListAdapter(datas,this,2));
            
            // Popup is 240dp wide, not focusable, and anchored below the card field, shifted 30px
            // left.
            final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
					.size(DensityUtils2.dp2px(this, 240), ViewGroup.LayoutParams.WRAP_CONTENT)
					.setView(inflate).setFocusable(false).create()
					.showAsDropDown(bankNumEdit, -30, 0);
            
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // cardType and selectedBean are set before setText, so the text watcher sees
                    // matching text and keeps type 1.
                    cardType = 1;
                    selectedBean = bankCards.get(position);
                    bankNumEdit.setText(selectedBean.getCard());
                    bankPhoneEdit.setText(selectedBean.getUphone());
					if (popWindow != null) {
						popWindow.dismiss();
					}
                }
            });
        }break;
        case R.id.btn_search:
        	getSecureFlag();
        	break;
			case R.id.tv_xieyi:
				// The link only opens after loadPageInfo has supplied a non-empty protocolUrl.
				if(!TextUtils.isEmpty(protocolUrl)){
					Intent intent = new Intent(getApplicationContext(),MessageNewsActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
				}
				break;
        default:
            break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_creditcard);
		// Must come before initView, which reads the person from dbManager.
		dbManager = MainUtils.getPersonDBManager(this);
		session = SpUtils.getString(this,"session");
		initView();
		loadPageInfo();//加载页面信息
		loadBankCards();//加载绑定的银行卡
	}
	
	/*
	 * 发送请求，加载已绑定的银行卡
	 */
	public void loadBankCards() {
		String url_bankcard = AppConfig.bindListPlainUrl + session;
		HttpUtils.getSigned(this, url_bankcard, new BaseHttpRequestCallback<String>() {
			@Override
			protected void onSuccess(String t) {
				try {
					JSONObject obj = new JSONObject(t);
					int status = obj.getInt("ec");
					if (status == 200) {
						// The list is cleared and refilled only on ec 200; other statuses keep the
						// previous cards.
						bankCards.clear();
						JSONArray arr = obj.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							// Each array element is turned back into JSON text and parsed by Gson
							// into a CreditBean.
							CreditBean bean = new Gson().fromJson(arr.get(i).toString(), CreditBean.class);
							bankCards.add(bean);
						}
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
	
	/*
	 * 加载页面信息
	 */
	public void loadPageInfo() {
		String url_pageInfo = AppConfig.evaluationArticleUrl + session;
		HttpUtils.getSigned(this, url_pageInfo, new BaseHttpRequestCallback<String>() {
			@Override
			protected void onSuccess(String t) {
                try {
                    JSONObject obj = new JSONObject(t);
                    int status = obj.getInt("ec");
                    if (status == 200) {
                    	
                    	JSONObject data_obj = obj.getJSONObject("data");
                    	
                    	String buttonMoney = data_obj.getString("money");
                    	String buttonContent = data_obj.getString("title");
                    	String textMoney  = data_obj.getString("fee_type_one");
                    	String buttonText = data_obj.getString("fee_type_two");
                    	String titleText = data_obj.getString("fee_type_three");
                    	
                    	JSONArray agreeContent = data_obj.getJSONArray("detail");
                    	
                    	protocolUrl = data_obj.getString("protocol");
                    	
                    	// Detail strings are appended to feeDetails, which backs the adapter. The
                    	// adapter is created on the first success and only notified on later ones.
                    	for(int i=0; i<agreeContent.length(); i++){
                    		feeDetails.add(agreeContent.getString(i));
                    	}
                    	
                    	moneyNameView.setText(textMoney);
                    	searchButton.setText(buttonText);
                    	rightView.setText(titleText);
                    	searchMoneyView.setText(buttonMoney);
                    	searchInfoTitleView.setText(buttonContent);
                    	if(bankAdapter == null){
                    		bankAdapter = new StringListAdapter(feeDetails, CreditCardTestActivity.this,3);
                    		listView.setAdapter(bankAdapter);
                    	}else{
                    		bankAdapter.notifyDataSetChanged();
                    	}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
			
			@Override
			public void onStart() {
			    super.onStart();
			    // The progress view stays up for the whole request; onFinish brings the content
			    // back whether the request succeeded or failed.
			    progressLayout.showProgress();
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
			    super.onFailure(errorCode, msg);
			}
			
			@Override
			public void onFinish() {
			    super.onFinish();
			    progressLayout.showContent();
			}
		});
	}
	
	/**
	 * 获取测试结果
	 */
	public void getSecureFlag(){
        // A submit needs both a typed code and an orderNo from an earlier successful send-code.
        String code = phoneCodeEdit.getText().toString();
        if (code.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.creditcard_yanzhengmasr);
            return;
        }
    	if(this.orderNo.equals("")){
            ToastUtils.showToastResId(getApplicationContext(), R.string.creditcard_yanzhengmahq);
    		return;
    	}
    	String url = AppConfig.evaluationSubmitUrl + session + "&code=" + code + "&orderNo=" + orderNo;
    	HttpUtils.getSigned(this,url, new BaseHttpRequestCallback<String>() {
    	    
			@Override
			public void onStart() {
				super.onStart();
				// Greyed and unclickable while the request runs; onFinish restores the enabled
				// look in every outcome.
				searchButton.setClickable(false);
				searchButton.setBackgroundResource(R.drawable.btn_shape_se);
			    MainUtils.showProgressDialog("",CreditCardTestActivity.this);
			}

			@Override
			protected void onSuccess(String t) {
				try {
					JSONObject obj = new JSONObject(t);
					int result = obj.getInt("ec");
					String msg = obj.getString("em");
					// On ec 200 the data object and the current fee label are passed to the
					// confirm screen, started for a result. em is shown in every case.
					if (result == 200) {
						JSONObject object = obj.getJSONObject("data");
						Intent intent = new Intent(CreditCardTestActivity.this,SearchConfrimActivity.class);
						intent.putExtra("data", object.toString());
						intent.putExtra("moneyName",moneyNameView.getText().toString());
	                    startActivityForResult(intent, REQUEST_CODE);
	                }
	                ToastUtils.showToast(getApplicationContext(), msg);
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
				searchButton.setClickable(true);
				searchButton.setBackgroundResource(R.drawable.btn_shape);
                MainUtils.dismissProgressDialog();
			}
		});
	}

	/**
	 * 验证码计时器
	 */
	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			getCodeView.setText("");
			getCodeView.setClickable(true);
			getCodeView.setTextColor(getResources().getColor(R.color.maincolor));//设置字体颜色
			getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			getCodeView.setClickable(false);
			getCodeView.setText((millisUntilFinished / 1000) + "");
			getCodeView.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));//设置字体颜色
			getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
		}
	}
}
