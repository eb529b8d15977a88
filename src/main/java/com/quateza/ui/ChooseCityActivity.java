/*
 * Loads the province and city list from the server and shows it in a searchable list. onCreate
 * reads the session, builds the views, then calls getSecureFlag, which fills provinces and gives
 * the list to the ProvinceAdapter. Each edit in the search box filters that list in two steps:
 * provinces whose names match are shown first, and only when none match are provinces shown with
 * their city lists cut down to the matching cities. Searching does nothing until the first
 * successful load has created the adapter.
 */
package com.quateza.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.ProvinceAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.CityBean;
import com.quateza.bean.ProvinceBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.CityFilter;
import com.quateza.utils.ProvinceFilter;
import com.quateza.utils.SpUtils;
import com.quateza.views.ProgressLinearLayout;
import com.quateza.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseBlueActivity {

    /**
     * Full parsed province list, each entry with all of its cities, refilled on each successful
     * load.
     */
    private ArrayList<ProvinceBean> provinces = new ArrayList<>();
    private ArrayList<CityBean> cities = new ArrayList<>();
    private String session = "";
    private ListView listView;
    private ProvinceAdapter cityAdapter = null;
    private SearchEditText searchInput;
    private ImageView backButton;
    private TextView titleView;
    private ProgressLinearLayout progressLayout;

    private void initView(){

        progressLayout = findViewById(R.id.ll_progress);
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        searchInput = findViewById(R.id.auto_tv);
        listView = findViewById(R.id.lv_listview);

        titleView.setText("选择城市");
        searchInput.getEtSearch().setHint("请输入省份或城市名称");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs on every text change: empty or blank input restores the full list, passing 1, while
        // any filtered result is passed with 0.
        searchInput.setOnTextChangeListener(new SearchEditText.TextChangeListener() {
            @Override
            public void onSearchTextChanged(Editable s) {
                // Before the first load there is nothing to filter, so edits are ignored.
                if (cityAdapter == null) {
                    return;
                }
                String input = s.toString().trim();
                if (input == null || input.length() <= 0) {
                    cityAdapter.setProvinces(provinces,1);
                } else {
                    // match province names first, fall back to matching city names
                    List<ProvinceBean> tempFilterProvinces = ProvinceFilter.filterProvinces(s, provinces);
                    if (null != tempFilterProvinces && tempFilterProvinces.size() > 0){
                        cityAdapter.setProvinces(tempFilterProvinces,0);
                    } else {
                        // filteredProvinces is reused between searches, so it is cleared before
                        // new matches are collected.
                        filteredProvinces.clear();
                        ArrayList<CityBean> tempProvinces = new ArrayList<>();
                        for (int i = 0; i < provinces.size(); i++) {
                            // Each province is filtered on its own, for example text that matches
                            // no province name but matches cities in two provinces yields two
                            // entries, each holding only its matching cities.
                            tempProvinces = CityFilter.filterCities(s,
                                    provinces.get(i).getCity());
                            if (null == tempProvinces || tempProvinces.size() == 0) {
                                continue;
                            } else {
                                Gson gson = new Gson();
                                // Serializing to JSON and parsing back builds a separate
                                // ProvinceBean with its own city list.
                                ProvinceBean proProvinceBean = gson.fromJson(gson.toJson(provinces.get(i)), ProvinceBean.class);
                                // setCity is called on a copy, so the bean held in provinces
                                // keeps all of its cities.
                                proProvinceBean.setCity(tempProvinces);
                                filteredProvinces.add(proProvinceBean);
                            }
                        }
                        cityAdapter.setProvinces(filteredProvinces,0);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchcity);
        session = SpUtils.getString(this, "session");

        initView();

        getSecureFlag();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests the city list; the base URL is followed directly by the session.
     */
    public void getSecureFlag() {
        String url = AppConfig.merCityListUrl + session;

        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int flagCode = object.getInt("ec");
                    if (flagCode == 200) {
                        // The list is cleared first so that a repeat load replaces the entries
                        // instead of adding a second copy.
                        provinces.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            ProvinceBean bean = gson.fromJson(array.get(i).toString(), ProvinceBean.class);
                            // Every city of each province is also appended to the flat cities
                            // list.
                            for (int j = 0; j < bean.getCity().size(); j++) {
                                cities.add(bean.getCity().get(j));
                            }
                            provinces.add(bean);
                        }

                        // The adapter is created on the first successful load; later loads notify
                        // the existing adapter instead of building a new one.
                        if (cityAdapter == null) {
                            cityAdapter = new ProvinceAdapter(provinces, ChooseCityActivity.this);
                            listView.setAdapter(cityAdapter);
                        } else {
                            cityAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading view covers the list while the request runs and onFinish switches
                // back to the content.
                progressLayout.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.showContent();
            }
        });
    }


    /**
     * Result list for city-name matches, handed to the adapter and cleared at the start of each
     * such search.
     */
    ArrayList<ProvinceBean> filteredProvinces = new ArrayList<>();

}
