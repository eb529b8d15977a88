/*
 * Collects the details needed to register a payment channel for the signed-in user and sends them
 * to the server. Identity fields come from the launching intent and the local person database. The
 * user then picks ID validity dates, a region through AddressActivity, a shop category and a shop,
 * and types an address. Categories are fetched once and kept in a cache. Picking a category
 * fetches that category's shops into mList and mStringList and preselects the first one. The date
 * controls share startDate, ifStartDate and years, so picking a new start date recomputes an end
 * date that was derived from a fixed period.
 */
package com.quateza.ui.ewmpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.GetShopCategoryScanBean;
import com.quateza.bean.QueryShopListBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.ui.AddressActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.BottomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.TimePickerBuilder;
import app.emv.net.DateViewListener;

/**
 * Every tappable row and the submit button go through the single onClick, which dispatches on view
 * id. Each network call reports back through BaseHttpRequestCallback methods that update the same
 * fields and views.
 */
public class EwmPayOpenActivity extends BaseBlueActivity implements View.OnClickListener {
    /**
     * Read from the msg extra, and only shown in tipView after AddressActivity has returned a
     * region.
     */
    private String tipMessage;


    private TextView nameView;
    private TextView idNumberView;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView cardNumberView;
    private RelativeLayout regionLayout;
    private TextView regionView;
    private RelativeLayout shopLayout;
    private TextView typeView;
    private TextView shopNameView;
    private RelativeLayout shopNameLayout;
    private EditText addressEdit;
    private Button submitButton;

    /**
     * Card number, validity dates and channel code are read in onCreate. The two validity strings
     * only seed the date views; submitOpen sends the text of those views, not these fields.
     */
    private String cardNumber;
    private String idNoStartDate;
    private String idNoEndDate;
    private String channelCode;//用于开通二维码支付接口
    private PersonDBManager personDBManager;
    private String idCardHidden;
    private String realName;
    private TextView tipView;
    /**
     * Session token read from SpUtils in onCreate and appended straight after each AppConfig base
     * URL, so every request shown here carries it.
     */
    private String session;
    /**
     * Set true together with startDate, either when idNoStartDate parses in initView or when the
     * start date picker reports a date. While it is false, setEndDate counts the period from
     * today.
     */
    private boolean ifStartDate = false;
    private Date startDate;
    private int years = -1;//从开始时间的结束时间

    /**
     * Filled only from AddressActivity's result. submitOpen checks provinceBean alone and then
     * reads all three, so it relies on them arriving together.
     */
    private AddressBean provinceBean = null, cityBean = null, countyBean = null;
    /**
     * Id of the chosen category, sent as catId when shop lists are fetched. It stays null until a
     * category row is tapped.
     */
    private String catId;
    /**
     * Selected shop's code, sent with the registration. It and shopName are reset to empty strings
     * before a category's shops are listed. An empty shopName blocks submitOpen.
     */
    private String shopCode;
    private String shopName;
    /**
     * Parallel lists: mList holds the shop beans and mStringList their names in the same order, so
     * a tapped row position indexes the bean directly. Every update in this class clears or
     * appends both together.
     */
    private List<QueryShopListBean> mList = new ArrayList<>();
    private List<String> mStringList = new ArrayList<>();

    /**
     * Category beans for the category popup. While this list is non-empty, onClick reuses it
     * without another request.
     */
    private List<GetShopCategoryScanBean> mGetShopCategoryScanBeanList = new ArrayList<>();
    private List<String> mGetShopCategoryScanStringList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewm_pay_open);
        // Session and intent extras must be read before initView, which writes them into the views
        // and parses the start date.
        session = SpUtils.getString(this, "session");
        personDBManager = MainUtils.getPersonDBManager(this);
        cardNumber = getIntent().getStringExtra("card");
        idNoStartDate = getIntent().getStringExtra("idNoStartDate");
        idNoEndDate = getIntent().getStringExtra("idNoEndDate");
        channelCode = getIntent().getStringExtra("channelCode");
        tipMessage = getIntent().getStringExtra("msg");
        // The user row may be absent. Then realName and idCardHidden stay null and the name and ID
        // views show no text.
        if (personDBManager.getUserInfo() != null) {
            idCardHidden = personDBManager.getUserInfo().getU_hide_idCard();
            realName = personDBManager.getUserInfo().getU_real_name();
        }
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTopTitleText(getIntent().getStringExtra("title"));
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        nameView = findViewById(R.id.tv_name);
        idNumberView = findViewById(R.id.tv_id_number);
        endTimeLayout = findViewById(R.id.ll_end_time);
        startTimeLayout = findViewById(R.id.ll_start_time);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        cardNumberView = findViewById(R.id.tv_card_number);
        regionLayout = findViewById(R.id.rl_region);
        regionView = findViewById(R.id.tv_region);
        shopLayout = findViewById(R.id.rl_shop);
        typeView = findViewById(R.id.tv_type);
        shopNameView = findViewById(R.id.tv_shop_name);
        shopNameLayout = findViewById(R.id.rl_shop_name);
        submitButton = findViewById(R.id.btn_ewm_open);
        // This id comes from the R class of another library package, not from this app's R.
        tipView = findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        cardNumberView.setText(cardNumber);
        nameView.setText(realName);
        idNumberView.setText(idCardHidden);
        startTimeView.setText(idNoStartDate);
        endTimeView.setText(idNoEndDate);
        // A null value, or one not in yyyy-MM-dd form, throws here and lands in the catch. In that
        // case startDate stays null and ifStartDate stays false.
        try {
            startDate = new SimpleDateFormat("yyyy-MM-dd").parse(idNoStartDate);
            ifStartDate = true;
        } catch (Exception e) {
            // 无起始日期时有效期从今天算起
        }
        addressEdit = findViewById(R.id.et_address);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 686 is the request code used when the region row starts AddressActivity. A cancelled
        // pick returns a different result code and changes nothing. The county bean is read under
        // the extra key countryBean.
        if (requestCode == 686 && resultCode == Activity.RESULT_OK) {
            provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
            cityBean = (AddressBean) data.getSerializableExtra("cityBean");
            countyBean = (AddressBean) data.getSerializableExtra("countryBean");
            // The three names are joined with carriage returns for display only. submitOpen sends
            // the codes and names taken from the beans, not this text.
            regionView.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countyBean.getSa_name());
            tipView.setText(tipMessage);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_start_time://起始日期布局
                showStartDatePicker(startTimeView);
                break;
            case R.id.ll_end_time://截止日期布局
                showEndTimePicker();
                break;
            case R.id.rl_region://地区布局
                // The picked region comes back in onActivityResult under the same request code.
                Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
                startActivityForResult(intent, 686);
                break;
            case R.id.rl_shop://商户类别布局
                // Categories are requested only while the cache is empty. getSecureFlag opens this
                // same popup once its reply has been stored.
                if (mGetShopCategoryScanBeanList.size() > 0) {
                    showCategoryPopup();
                } else {
                    getSecureFlag();
                }
                break;
            case R.id.rl_shop_name://商户名称布局
                // Compares against the category view's prompt text. Until a category has been
                // picked, no shop list has been fetched for the popup to show.
                if (typeView.getText().toString().equals("请选择商户类别")) {
                    ToastUtils.showToast(EwmPayOpenActivity.this, "请选择商户类别");
                    return;
                }
                View view1 = View.inflate(EwmPayOpenActivity.this, R.layout.dialog_listview_test_new, null);
                ListView listView = view1.findViewById(R.id.lv_listview);
                LinearLayout ll_refresh = view1.findViewById(R.id.ll_refresh);
                // The adapter is built over mStringList as it stands when the popup opens, so it
                // lists the shops from the last category request.
                final StringListAdapter adapter = new StringListAdapter(mStringList, EwmPayOpenActivity.this, 9);
                listView.setAdapter(adapter);
                final CustomPopWindow customPopWindow1 = new CustomPopWindow.PopupWindowBuilder(EwmPayOpenActivity.this)
                        .a(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .a(view1)
                        .a(true)
                        .a(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        })
                        .a()
                        .b(view1, Gravity.BOTTOM, 0, 0);
                // The refresh row re-fetches the shops for the current catId and pushes the new
                // names into this popup's adapter. On a 200 reply it leaves the selected shop
                // unchanged.
                ll_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadShopListThen(adapter);
                    }
                });
                // Row i maps to mList.get(i) because mList and mStringList are filled in the same
                // order.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        QueryShopListBean queryShopListBean = mList.get(i);
                        shopName = queryShopListBean.getShopName();
                        shopCode = queryShopListBean.getShopCode();
                        shopNameView.setText(shopName);
                        if (customPopWindow1 != null) {
                            customPopWindow1.a();
                        }
                    }
                });
                break;
            case R.id.btn_ewm_open:
                submitOpen();
                break;
        }
    }

    /**
     * Validates in a fixed order: region, category text, shop name, then address. At the first gap
     * it shows a toast and stops, and the request is only sent when all four are present.
     */
    private void submitOpen() {
        if (provinceBean == null) {
            ToastUtils.showToast(EwmPayOpenActivity.this, "请选择地区");
            return;
        }
        if (TextUtils.isEmpty(typeView.getText().toString())) {
            ToastUtils.showToast(EwmPayOpenActivity.this, "请选择商户类别");
            return;
        }
        if (TextUtils.isEmpty(shopName)) {
            ToastUtils.showToast(getApplicationContext(), "请先选择商户名称");
            return;
        }

        String address = addressEdit.getText().toString();
        String type = typeView.getText().toString();
        if (address.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入详细地址");
            return;
        }
        // All fields travel as query parameters of one GET. The typed address goes through
        // Uri.encode so spaces and symbols do not split the query. The dates are read from the
        // date views, so a prefilled date the user never changed is sent exactly as it arrived.
        HttpUtils.get(this, AppConfig.pospRegisterChannelUrl + session + "&channelCode=" +
                        channelCode + "&proCode=" + provinceBean.getSa_code() + "&cityCode=" + cityBean.getSa_code() +
                        "&countyCode=" + countyBean.getSa_code() + "&province=" + provinceBean.getSa_name() + "&city=" + cityBean.getSa_name()
                        + "&county=" + countyBean.getSa_name() + "&address=" + Uri.encode(address) + "&shopCategory=" + type + "&shopCode=" + shopCode + "&shopName=" + shopName
                        + "&startDate=" + startTimeView.getText().toString() + "&endDate=" + endTimeView.getText().toString()
                , new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String ret) {
                        try {
                            JSONObject obj = new JSONObject(ret);
                            int ec = obj.getInt("ec");
                            String em = obj.getString("em");
                            // Code 200 posts the plain string event ewm_open on the default
                            // EventBus and closes the form. Code 400 shows the server's message.
                            // Any other code, or unparsable JSON, leaves the form open without a
                            // message.
                            if (ec == 200) {
                                EventBus.getDefault().post("ewm_open");
                                finish();
                            } else if (ec == 400) {
                                ToastUtils.showToast(EwmPayOpenActivity.this, em);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // onStart shows the shared loadingDialog, and both onFailure and onFinish
                    // dismiss it, so the dialog is hidden whether the request succeeds or fails.
                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        loadingDialog.dismiss();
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
     * 展示商户类型popwindow
     */
    private void showCategoryPopup() {
        View view1 = View.inflate(EwmPayOpenActivity.this, R.layout.dialog_listview_test, null);
        ListView listView = view1.findViewById(R.id.lv_listview);
        StringListAdapter adapter = new StringListAdapter(mGetShopCategoryScanStringList, EwmPayOpenActivity.this, 9);
        listView.setAdapter(adapter);
        final CustomPopWindow customPopWindow1 = new CustomPopWindow.PopupWindowBuilder(EwmPayOpenActivity.this)
                .a(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .a(view1)
                .a(true)
                .a()
                .b(view1, Gravity.BOTTOM, 0, 0);
        // Tapping row i stores that category bean's catId and shows its name, then fetches the
        // category's shops.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GetShopCategoryScanBean getShopCategoryScanBean = mGetShopCategoryScanBeanList.get(i);
                catId = getShopCategoryScanBean.getCatId();
                typeView.setText(getShopCategoryScanBean.getCatName());
                if (customPopWindow1 != null) {
                    customPopWindow1.a();
                }
                // loadShopList's onStart does not show the loading dialog, so it is shown here
                // before the request. The request's onFinish or onFailure dismisses it.
                loadingDialog.show();
                loadShopList();
            }
        });
    }

    /**
     * Fetches the shop categories. On 200 it refills the bean cache, appends the names and opens
     * the category popup. If the data array is empty, the bean list stays empty, so the next tap
     * on the category row requests again.
     */
    public void getSecureFlag() {
        HttpUtils.get(EwmPayOpenActivity.this, AppConfig.pospShopCategoryScanUrl + session,
                new BaseHttpRequestCallback<String>() {

                    @Override
                    protected void onSuccess(String ret) {
                        try {
                            JSONObject obj = new JSONObject(ret);
                            int ec = obj.getInt("ec");
                            String em = obj.getString("em");
                            if (ec == 200) {
                                JSONArray dataArr = obj.getJSONArray("data");
                                mGetShopCategoryScanBeanList.clear();
                                for (int i = 0; i < dataArr.length(); i++) {
                                    GetShopCategoryScanBean getShopCategoryScanBean = new Gson().fromJson(dataArr.get(i).toString(), GetShopCategoryScanBean.class);
                                    mGetShopCategoryScanBeanList.add(getShopCategoryScanBean);
                                    mGetShopCategoryScanStringList.add(getShopCategoryScanBean.getCatName());
                                }
                                onCategoriesLoaded();
                            } else {
                                ToastUtils.showToast(EwmPayOpenActivity.this, em);
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        loadingDialog.dismiss();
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
     * Reached only after the category reply has been stored, so the popup opens over the fresh
     * data.
     */
    private void onCategoriesLoaded() {
        showCategoryPopup();
    }

    /**
     * 加载商户列表
     * mList.size()  > 0  获取第一个商户号为默认商户号
     */
    public void loadShopList() {

        // Guards direct calls. From the category popup the text has already been set from the
        // tapped bean.
        if (TextUtils.isEmpty(typeView.getText().toString())) {
            ToastUtils.showToast(EwmPayOpenActivity.this, "请选择商户类别");
            return;
        }

        HttpUtils.get(EwmPayOpenActivity.this, AppConfig.pospGetShopScanUrl + session + "&catId=" + catId,
                new BaseHttpRequestCallback<String>() {

                    @Override
                    protected void onSuccess(String ret) {
                        try {
                            JSONObject obj = new JSONObject(ret);
                            int ec = obj.getInt("ec");
                            String em = obj.getString("em");
                            if (ec == 200) {
                                JSONArray dataArr = obj.getJSONArray("data");
                                // Clears the previous category's shops and selection before
                                // filling. A reply with no shops therefore leaves the prompt text
                                // and an empty shopName, which blocks submitOpen.
                                mList.clear();
                                mStringList.clear();
                                shopNameView.setText("请选择商户名称");
                                shopName = "";
                                shopCode = "";
                                for (int i = 0; i < dataArr.length(); i++) {
                                    QueryShopListBean getShopCategoryScanBean = new Gson().fromJson(dataArr.get(i).toString(), QueryShopListBean.class);
                                    mList.add(getShopCategoryScanBean);
                                    mStringList.add(getShopCategoryScanBean.getShopName());
                                    // Runs after each append and always reads index 0, so once the
                                    // loop ends the first shop returned is the selected one.
                                    selectFirstShop();
                                }
                            } else if (ec == 400) {
                                shopNameView.setText("请选择商户名称");
                                shopName = "";
                                shopCode = "";
                                mStringList.clear();
                                mList.clear();
                                ToastUtils.showToast(EwmPayOpenActivity.this, em);
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }

                    // No loading dialog is shown here; showCategoryPopup shows it before calling
                    // this method.
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * 选择商户名称
     */
    private void selectFirstShop() {
        // Does nothing for an empty list, so the current selection stays as it is.
        if (mList.size() > 0) {
            shopCode = mList.get(0).getShopCode();
            shopName = mList.get(0).getShopName();
            shopNameView.setText(shopName);
        }
    }

    /**
     * 设置有效日期到期日期
     */
    public void showEndTimePicker() {
        // Offers four periods. Each choice passes its year count to setEndDate, with -1 standing
        // for the long-term option, and then closes the bottom dialog.
        final View view = getLayoutInflater().inflate(R.layout.layout_bottom_end_time, null);
        final BottomDialog dialog = new BottomDialog(this, view, R.style.dialog);
        dialog.show();
        TextView five = view.findViewById(R.id.tv_five);
        TextView ten = view.findViewById(R.id.tv_ten);
        TextView twenty = view.findViewById(R.id.tv_twenty);
        TextView longTime = view.findViewById(R.id.tv_long);

        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndDate(5);
                dialog.dismiss();
            }
        });
        ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndDate(10);
                dialog.dismiss();
            }
        });
        twenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndDate(20);
                dialog.dismiss();
            }
        });
        longTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndDate(-1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the period in years so a later start-date pick can redo the calculation. It then
     * writes the end date as yyyy-MM-dd, based on startDate or on today. A negative period writes
     * the long-term text instead of a date.
     */
    private void setEndDate(int year) {
        years = year;
        // ifStartDate is set once a start date is known: the prefilled idNoStartDate, or one picked
        // in the picker. Until then the period counts from today.
        if (ifStartDate) {
            if (startDate != null) {
                if (year < 0) {
                    endTimeView.setText("长期");
                } else {
                    // Only the year number is increased; the month and day are copied unchanged
                    // from the base date.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(startDate);
                    String year1 = String.valueOf(calendar.get(Calendar.YEAR) + year);
                    // Calendar.MONTH is zero-based, so month index 2 becomes 3. With day 7 and a
                    // period of 10, the text is the base year plus 10 followed by -03-07, because
                    // months and days under 10 get a leading zero.
                    String month1 = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    String day1 = String.valueOf(calendar.get(Calendar.DATE));
                    if (Integer.parseInt(month1) < 10) {
                        if (Integer.parseInt(day1) < 10) {
                            endTimeView.setText(year1 + "-0" + month1 + "-0" + day1);
                        } else {
                            endTimeView.setText(year1 + "-0" + month1 + "-" + day1);
                        }
                    } else {
                        if (Integer.parseInt(day1) < 10) {
                            endTimeView.setText(year1 + "-" + month1 + "-0" + day1);
                        } else {
                            endTimeView.setText(year1 + "-" + month1 + "-" + day1);
                        }
                    }
                }
            }
        } else {
            if (year < 0) {
                endTimeView.setText("长期");
            } else {
                // Same formatting as above, with the current time as the base date.
                Date date = new Date(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                String year1 = String.valueOf(calendar.get(Calendar.YEAR) + year);
                String month1 = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                String day1 = String.valueOf(calendar.get(Calendar.DATE));
                if (Integer.parseInt(month1) < 10) {
                    if (Integer.parseInt(day1) < 10) {
                        endTimeView.setText(year1 + "-0" + month1 + "-0" + day1);
                    } else {
                        endTimeView.setText(year1 + "-0" + month1 + "-" + day1);
                    }
                } else {
                    if (Integer.parseInt(day1) < 10) {
                        endTimeView.setText(year1 + "-" + month1 + "-0" + day1);
                    } else {
                        endTimeView.setText(year1 + "-" + month1 + "-" + day1);
                    }
                }
            }
        }
    }

    /**
     * Refetches the shops for the current catId to refresh an open shop popup. Unlike
     * loadShopList, a 200 reply neither resets nor preselects a shop, so an earlier selection
     * stays in place. A 400 reply clears the selection and both lists.
     */
    public void loadShopListThen(final StringListAdapter adapter) {
        HttpUtils.get(this, AppConfig.pospGetShopScanUrl + session + "&catId=" + catId,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String ret) {
                        try {
                            JSONObject obj = new JSONObject(ret);
                            int ec = obj.getInt("ec");
                            String em = obj.getString("em");
                            if (ec == 200) {
                                JSONArray dataArr = obj.getJSONArray("data");
                                mList.clear();
                                mStringList.clear();
                                for (int i = 0; i < dataArr.length(); i++) {
                                    QueryShopListBean getShopCategoryScanBean = new Gson().fromJson(dataArr.get(i).toString(), QueryShopListBean.class);
                                    mList.add(getShopCategoryScanBean);
                                    mStringList.add(getShopCategoryScanBean.getShopName());
                                    // The adapter gets the same mStringList instance after each
                                    // added item. For an empty data array the loop never runs, so
                                    // the adapter is updated again once the reply is handled.
                                    if (adapter != null)
                                        adapter.setItems(mStringList);
                                }
                            } else if (ec == 400) {
                                shopNameView.setText("请选择商户名称");
                                shopName = "";
                                shopCode = "";
                                mStringList.clear();
                                mList.clear();
                                ToastUtils.showToast(EwmPayOpenActivity.this, em);
                            }
                            if (adapter != null)
                                adapter.setItems(mStringList);
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        // No loading dialog is shown for this refresh, although onFailure and
                        // onFinish still call dismiss on it.
                        super.onStart();
                    }
                });
    }

    /**
     * 选择起始时间
     *
     * @param view 起始时间View
     */
    private void showStartDatePicker(final TextView view) {
        Calendar selectCal = Calendar.getInstance();
        // startCal is moved to a fixed past day and endCal to today's year, month and day. Both go
        // to the picker builder, and endCal is passed a second time on its own.
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.set(1990, 0, 1);
        endCal.set(selectCal.get(Calendar.YEAR), selectCal.get(Calendar.MONTH), selectCal.get(Calendar.DAY_OF_MONTH));
        new TimePickerBuilder(EwmPayOpenActivity.this, new DateViewListener() {
            @Override
            public void onDateDisplayed(Date date, View v) {
                // A pick sets startDate and ifStartDate together and shows the date in yyyy-MM-dd
                // form. The end date is recomputed only for a fixed period. When years is -1,
                // either from the start or after the long-term option, the end date text is left
                // alone.
                ifStartDate = true;
                startDate = date;
                view.setText(formatDate(date));
                if (years > 0) {
                    setEndDate(years);
                }
            }
        }).a(startCal, endCal)
                .a(endCal)
                .a(new boolean[]{true, true, true, false, false, false})
                .a("年", "月", "日", "", "", "")
                .a()
                .l();
    }

    /**
     * 获取格式化的日期
     */
    private String formatDate(Date date) {
        // Uses the same yyyy-MM-dd pattern as the parse in initView, so picked and prefilled start
        // dates look alike and are sent in one format.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

}
