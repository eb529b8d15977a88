/*
 * Lets the user pick a province, then a city, then a county from three lists. Each list is filled
 * by a signed GET whose URL carries the stored session, a level or type, and the parent's code.
 * The "fromType" extra read in onCreate picks which loader runs at each level, and whether the
 * choice ends at the city (bindCard) or at the county. Each loader parses the reply's "data" array
 * with Gson into the shared list for that level and passes it to the matching adapter. A province
 * tap clears the city and county lists before cities are requested, a city tap clears the county
 * list, and the chosen beans go back to the caller as extras through setResult.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.AddressAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backButton;
    public static final int REQUEST_CODE = 0x2AE;
    private TextView titleView;
    private ProgressLinearLayout progressLayout;
    private ListView provinceList;
    private ListView cityList;
    private ListView countryList;
    private AddressAdapter provinceAdapter; //省列表
    private AddressAdapter cityAdapter; //市列表
    private AddressAdapter countryAdapter; //县列表
    /**
     * Session string read once in onCreate and concatenated straight after each endpoint URL,
     * ahead of the "&level=" or "&type=" parameters, so it must be set before any request is
     * built.
     */
    private String session;

    /**
     * Backing lists handed to the adapters in initView; the loaders append to these same instances
     * and the click handlers clear them, so adapters and fields must keep referring to the same
     * list objects.
     */
    private List<AddressBean> provinces = new ArrayList<>(); //省列表
    private List<AddressBean> cities = new ArrayList<>(); //市列表
    private List<AddressBean> countries = new ArrayList<>(); //县列表

    /**
     * Current pick at each level, set by the item-click handlers and returned as extras;
     * selectedProvince must be set before any city load and selectedCity before any county load,
     * because those calls read their codes.
     */
    private AddressBean selectedProvince = null;
    private AddressBean selectedCity = null;
    private AddressBean selectedCountry = null;

    /**
     * Level whose reply was last applied; each loader sets it on success, and onCreate passes its
     * initial value 1 as the first level to load.
     */
    private int currentLevel = 1;
    /**
     * Mode from the "fromType" extra; it is null when the extra is absent, which the
     * constant-first equals() checks tolerate by falling through to the default loaders.
     */
    private String fromType = "";

    /**
     * Binds the views, connects each ListView to an adapter over its shared list, and installs the
     * three click handlers that drive the cascade.
     */
    private void initView(){
        progressLayout = findViewById(R.id.ll_progress);
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);

        backButton.setOnClickListener(this);
        titleView.setText( "选择地址");

        provinceList = findViewById(R.id.lv_province);
        cityList = findViewById(R.id.lv_city);
        countryList = findViewById(R.id.lv_country);

        provinceAdapter = new AddressAdapter(provinces,this);
        cityAdapter = new AddressAdapter(cities,this);
        countryAdapter = new AddressAdapter(countries,this);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        countryList.setAdapter(countryAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped row as checked so a single province is highlighted, and
                // records it as the current province.
                for (int i = 0;i < provinces.size();i++){
                    AddressBean provinceBean = provinces.get(i);
                    if (i == position){
                        selectedProvince = provinceBean;
                        provinceBean.setCheck(true);
                    }else {
                        provinceBean.setCheck(false);
                    }
                }
                // Earlier city and county rows belong to the old province, so they are cleared
                // before new cities arrive; apart from the silent loader, the loaders only append.
                cities.clear();
                countries.clear();
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();
                countryAdapter.notifyDataSetChanged();
                // Cities for the chosen province come from the loader for the current mode;
                // bindCard's endpoint takes type "2" instead of a level, while the level argument
                // 2 still routes the rows into the city list.
                if ("bindCard".equals(fromType)) {
                    loadRegionsByCode(2, "2", selectedProvince.getSa_code());
                } else if ("merRegister".equals(fromType)) {
                    loadRegionsMer(2, selectedProvince.getSa_code());
                }else if ("qpbocRegister".equals(fromType)){
                    loadRegionsQpboc(2,selectedProvince.getSa_code());
                }else {
                    // The default mode loads cities without any progress indicator; a fast second
                    // tap on another province is handled by the code check inside
                    // loadRegionsSilently.
                    loadRegionsSilently(2, selectedProvince.getSa_code());
                }
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0;i < cities.size();i++){
                    AddressBean cityBean = cities.get(i);
                    if (i == position){
                        selectedCity = cityBean;
                        cityBean.setCheck(true);
                    }else {
                        cityBean.setCheck(false);
                    }
                }
                // Only the county list is reset here; the city list keeps its rows so the user can
                // pick a different city.
                countries.clear();
                cityAdapter.notifyDataSetChanged();
                countryAdapter.notifyDataSetChanged();
                // bindCard stops at the city level: only province and city beans are returned,
                // with no "countryBean" extra. Passing beans through putExtra requires AddressBean
                // to be Serializable or Parcelable.
                if ("bindCard".equals(fromType)){
                    Intent intent = new Intent();
                    intent.putExtra("provinceBean",selectedProvince);
                    intent.putExtra("cityBean",selectedCity);
                    setResult(RESULT_OK,intent);
                    finish();
                }else if ("merRegister".equals(fromType)){
                    loadRegionsMer(3,selectedCity.getSa_code());
                }else if ("qpbocRegister".equals(fromType)){
                    loadRegionsQpboc(3,selectedCity.getSa_code());
                }else {
                    loadRegionsSilently(3,selectedCity.getSa_code());
                }
            }
        });
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same single-check pass as the other lists; a county tap is the final step in
                // every mode except bindCard.
                for (int i = 0;i < countries.size();i++){
                    AddressBean countryBean = countries.get(i);
                    if (i == position){
                        selectedCountry = countryBean;
                        countryBean.setCheck(true);
                    }else {
                        countryBean.setCheck(false);
                    }
                }

                countryAdapter.notifyDataSetChanged();
                // Returns all three picks with RESULT_OK; the province and city are still set
                // because county rows only appear after both earlier lists were tapped.
                Intent intent = new Intent();
                intent.putExtra("provinceBean",selectedProvince);
                intent.putExtra("cityBean",selectedCity);
                intent.putExtra("countryBean",selectedCountry);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; leaving this way sets no result,
        // so the caller receives RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Read before the first load below, since every request URL embeds it.
        session = SpUtils.getString(AddressActivity.this,"session");
        fromType = getIntent().getStringExtra("fromType");

        initView();
        // The first load fetches provinces with an empty parent code: bindCard sends type "1", and
        // the other modes send level 1. The default mode uses loadRegions here with a progress
        // view, but the silent loader for later levels.
        if ("bindCard".equals(fromType)){
            loadRegionsByCode(currentLevel,"1","");
        }else if ("merRegister".equals(fromType)){
            loadRegionsMer(currentLevel,"");
        }else if ("qpbocRegister".equals(fromType)){
            loadRegionsQpboc(currentLevel,"");
        }else {
            loadRegions(currentLevel,"");
        }
    }

    /**
     * Loader for the qpbocRegister mode, calling AppConfig.nfc2RegisterAreaUrl with level and
     * parent code; the inherited loadingDialog is shown in onStart and dismissed in onFinish or
     * onFailure.
     */
    private void loadRegionsQpboc(int level,String code){
        // code is appended as given, so a top-level request ends with an empty "&code=" parameter.
        HttpUtils.getSigned(AddressActivity.this, AppConfig.nfc2RegisterAreaUrl + session + "&level=" + level + "&code=" + code, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // ec 200 means rows in "data", and ec 400 carries a message in "em" that is
                    // shown as a toast; any other code leaves the lists unchanged and shows
                    // nothing.
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONArray jsonArr = jsonObject.getJSONArray("data");
                        // Each element is turned back into JSON text with toString and parsed by
                        // Gson into an AddressBean, then appended to the list for the requested
                        // level; a level outside 1 to 3 parses rows but stores none.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            Gson gson = new Gson();
                            AddressBean addressBean = gson.fromJson(jsonArr
                                    .get(i).toString(), AddressBean.class);
                            if (level == 1){
                                provinces.add(addressBean);
                            }else if (level == 2){
                                cities.add(addressBean);
                            }else if (level == 3){
                                countries.add(addressBean);
                            }
                        }
                        // setAddresses receives the same list object the adapter was built with,
                        // now holding the new rows; currentLevel records which level was last
                        // filled.
                        if (level == 1){
                            currentLevel = 1;
                            provinceAdapter.setAddresses(provinces);
                        }else if (level == 2){
                            currentLevel = 2;
                            cityAdapter.setAddresses(cities);
                        }else if (level == 3){
                            currentLevel = 3;
                            countryAdapter.setAddresses(countries);
                        }
                    } else if (ec == 400) {
                        String em = jsonObject.getString("em");
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Dismissed in both onFailure and onFinish, so the dialog closes on whichever
                // callback arrives.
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
     * Province loader for the default mode, called from onCreate. It parses replies like the other
     * loaders against AppConfig.authCardProvincesUrl, and switches progressLayout between progress
     * and content instead of using a dialog.
     */
    public void loadRegions(final int level, String code){
        HttpUtils.getSigned(AddressActivity.this, AppConfig.authCardProvincesUrl+ session +"&level="+level+"&code="+ code, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONArray jsonArr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            Gson gson = new Gson();
                            AddressBean addressBean = gson.fromJson(jsonArr
                                    .get(i).toString(), AddressBean.class);
                            if (level == 1){
                                provinces.add(addressBean);
                            }else if (level == 2){
                                cities.add(addressBean);
                            }else if (level == 3){
                                countries.add(addressBean);
                            }
                        }
                        if (level == 1){
                            currentLevel = 1;
                            provinceAdapter.setAddresses(provinces);
                        }else if (level == 2){
                            currentLevel = 2;
                            cityAdapter.setAddresses(cities);
                        }else if (level == 3){
                            currentLevel = 3;
                            countryAdapter.setAddresses(countries);
                        }
                    } else if (ec == 400) {
                        String em = jsonObject.getString("em");
                        ToastUtils.showToast(getApplicationContext(), em);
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

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.showContent();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressLayout.showProgress();
            }
        });
    }

    //加载省市县
    public void loadRegionsMer(final int level, String code){
        // merRegister requests go to AppConfig.flashGetAreaUrl with level and parent code. Parsing
        // matches the other loaders and appends without clearing, relying on the click handlers to
        // empty lower lists first.
        HttpUtils.getSigned(AddressActivity.this, AppConfig.flashGetAreaUrl+ session +"&level="+level+"&code="+ code, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONArray jsonArr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            Gson gson = new Gson();
                            AddressBean addressBean = gson.fromJson(jsonArr
                                    .get(i).toString(), AddressBean.class);
                            if (level == 1){
                                provinces.add(addressBean);
                            }else if (level == 2){
                                cities.add(addressBean);
                            }else if (level == 3){
                                countries.add(addressBean);
                            }
                        }
                        if (level == 1){
                            currentLevel = 1;
                            provinceAdapter.setAddresses(provinces);
                        }else if (level == 2){
                            currentLevel = 2;
                            cityAdapter.setAddresses(cities);
                        }else if (level == 3){
                            currentLevel = 3;
                            countryAdapter.setAddresses(countries);
                        }
                    } else if (ec == 400) {
                        String em = jsonObject.getString("em");
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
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

    //加载省市县
    public void loadRegionsSilently(final int level, String code) {
        // Default-mode loader for cities and counties: same endpoint as loadRegions, but with no
        // onStart or onFinish overrides, so no progress is shown.
        HttpUtils.getSigned(AddressActivity.this, AppConfig.authCardProvincesUrl + session + "&level=" + level + "&code=" + code, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONArray jsonArr = jsonObject.getJSONArray("data");
                        // A city or county reply for a province or city that is no longer selected
                        // is dropped, and the current one replaces any rows already listed.
                        if (level == 2) {
                            // Example: tap a province with code "11", then quickly one with code
                            // "12". When the reply for "11" arrives, selectedProvince holds "12",
                            // so the reply returns here and only the second province's cities are
                            // listed.
                            if (selectedProvince == null || !TextUtils.equals(code, selectedProvince.getSa_code())) {
                                return;
                            }
                            // Clearing happens after the check, so a discarded reply never wipes
                            // the rows of the current selection.
                            cities.clear();
                        } else if (level == 3) {
                            // Same check one level down: a county reply is used only while its
                            // city code still matches selectedCity.
                            if (selectedCity == null || !TextUtils.equals(code, selectedCity.getSa_code())) {
                                return;
                            }
                            countries.clear();
                        }
                        for (int i = 0; i < jsonArr.length(); i++) {
                            Gson gson = new Gson();
                            AddressBean addressBean = gson.fromJson(jsonArr
                                    .get(i).toString(), AddressBean.class);
                            if (level == 1){
                                provinces.add(addressBean);
                            }else if (level == 2){
                                cities.add(addressBean);
                            }else if (level == 3){
                                countries.add(addressBean);
                            }
                        }
                        if (level == 1){
                            currentLevel = 1;
                            provinceAdapter.setAddresses(provinces);
                        }else if (level == 2){
                            currentLevel = 2;
                            cityAdapter.setAddresses(cities);
                        }else if (level == 3){
                            currentLevel = 3;
                            countryAdapter.setAddresses(countries);
                        }
                    } else if (ec == 400) {
                        String em = jsonObject.getString("em");
                        ToastUtils.showToast(getApplicationContext(), em);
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

    //加载省市县
    public void loadRegionsByCode(final int level, String type, String code){
        // bindCard loader. The URL carries type and code but no level, so level only decides which
        // local list and adapter receive the rows; the handlers pair level 1 with type "1" and
        // level 2 with type "2".
        HttpUtils.getSigned(AddressActivity.this, AppConfig.pospQueryAreaUrl+ session +"&type=" + type + "&code=" + code, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONArray jsonArr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            Gson gson = new Gson();
                            AddressBean addressBean = gson.fromJson(jsonArr
                                    .get(i).toString(), AddressBean.class);
                            if (level == 1){
                                provinces.add(addressBean);
                            }else if (level == 2){
                                cities.add(addressBean);
                            }else if (level == 3){
                                countries.add(addressBean);
                            }
                        }
                        if (level == 1){
                            currentLevel = 1;
                            provinceAdapter.setAddresses(provinces);
                        }else if (level == 2){
                            currentLevel = 2;
                            cityAdapter.setAddresses(cities);
                        }else if (level == 3){
                            currentLevel = 3;
                            countryAdapter.setAddresses(countries);
                        }
                    } else if (ec == 400) {
                        String em = jsonObject.getString("em");
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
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
}
