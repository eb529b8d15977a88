/*
 * Fetches the user's device application records and lists them. onCreate reads the session, sets
 * the title from the "title" extra and calls getSecureFlag. That method requests
 * deviceRequestListNewUrl plus session and parses the reply with Gson into deviceRequestListBean.
 * On ec 200 showHistory binds the bean's data list to the ListView; any other code puts em into
 * tv_info and toasts it.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.PosHistoryAdapter;
import com.quateza.adapter.PosHistoryListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.DeviceRequestListBean;
import com.quateza.bean.PosHistroryBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请记录展示
 */
public class ApplyPosHistroryActivoty extends BaseBlueActivity implements View.OnClickListener{

    private ImageView top_back;
    private TextView top_title;
    private ListView lv_poshis;

    private List<PosHistroryBean> posHistroryBeans = new ArrayList<>();
    private PosHistoryAdapter posHistoryAdapter2 = null;

    private String session;

    private TextView tv_info;
    private PosHistoryListAdapter posHistoryListAdapter ;
    /**
     * Replaced by each successful response; showHistory reads its getData() list when it builds
     * the adapter.
     */
    private DeviceRequestListBean deviceRequestListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyposhis);
        session = SpUtils.getString(this,"session");
        initView();
        getSecureFlag();
    }

    private void initView(){
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        lv_poshis = (ListView) findViewById(R.id.lv_poshis);
        tv_info = (TextView) findViewById(R.id.tv_info);

        top_back.setOnClickListener(this);

        top_title.setText(getIntent().getStringExtra("title"));


    }

    /**
     * The first successful response creates the adapter over the bean's data list; later calls
     * only ask the existing adapter to redraw.
     */
    private void showHistory(){
            if (posHistoryListAdapter == null) {
                posHistoryListAdapter = new PosHistoryListAdapter(deviceRequestListBean.getData(), this);
                lv_poshis.setAdapter(posHistoryListAdapter);
            } else {
                posHistoryListAdapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.top_back:

                finish();

                break;
        }
    }

    public void getSecureFlag(){

        HttpUtils.getSigned2(this, AppConfig.deviceRequestListNewUrl+session, new BaseHttpRequestCallback<String>(){
            @Override
            protected void onSuccess(String t) {

                // Gson returns null for an empty body, in which case nothing is shown and no
                // message appears.
                deviceRequestListBean = new Gson().fromJson(t,DeviceRequestListBean.class);

                if(deviceRequestListBean!=null) {
                    if(deviceRequestListBean.getEc()==200){
                        showHistory();
                    }else{
                        tv_info.setText(deviceRequestListBean.getEm());
                        ToastUtils.showToast(getApplicationContext(), deviceRequestListBean.getEm());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures only go to the base class, so tv_info keeps its layout text.
                super.onFailure(errorCode, msg);
            }

        });
    }


}
