/*
 * Shows the VIP center: the logged-in person's avatar and name come from the local person
 * database, and VIP details come from a network request carrying the session token. The response
 * sets the VIP text, badge image, status icon, the visibility of the explain icon and the labels
 * of the two action buttons. advertList, takeRecordUrl and vipExplainUrl are written by the
 * network callback and read by the click handlers. Until a response arrives they are empty, so the
 * record link and the action buttons do nothing. When the child screen for request 101 returns
 * RESULT_OK, the screen passes RESULT_OK to its own caller and reloads.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AdvertBean;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.SpUtils;
import com.quateza.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCenterActivcity extends BaseBlueActivity implements View.OnClickListener{
    private ImageView backView, feedbackView,vipIconView,vipTextView;
    private CircleImageView avatarView;
    private TextView titleView,integralView,vipListView,nameView,vipDesView;
    private LinearLayout bottomLayout,backLayout;
    private Button bindMposButton,shareFriendsButton;
    /**
     * Stays null until onCreate assigns it, and initView depends on that assignment.
     */
    private PersonDBManager dbManager = null;
    /**
     * Filled from "button_msg"; index 0 backs the bind button and index 1 backs the share button.
     */
    private List<AdvertBean> advertList = new ArrayList<>();
    /**
     * Both URLs stay empty until a successful load fills them.
     */
    private String session,takeRecordUrl = "", vipExplainUrl="";
    /**
     * Holds the same value as the literal 101 handled in onActivityResult.
     */
    private final int requestCode = 101;
    /**
     * Caches avatars in memory and on disk and shows the placeholder avatar while loading or after
     * a failure; RGB_565 uses 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.zhanwei_avater_new)
            .showImageOnFail( R.drawable.zhanwei_avater_new)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(false)
            .resetViewBeforeLoading(false)
            .build();
    private void initView() {
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("VIP中心");
        backLayout = (LinearLayout) findViewById(R.id.ll_topback);
        feedbackView = (ImageView) findViewById(R.id.top_right);
        feedbackView.setImageResource(R.drawable.feedback_fill3x);
        feedbackView.setVisibility(View.VISIBLE);
        //设置颜变大视图
        feedbackView.setPadding(DensityUtils2.dp2px(this,12f),DensityUtils2.dp2px(this,12f),DensityUtils2.dp2px(this,12f),DensityUtils2.dp2px(this,12f));
        integralView = (TextView) findViewById(R.id.tv_integral);
        vipDesView = (TextView) findViewById(R.id.tv_vipdes);
        vipListView = (TextView) findViewById(R.id.tv_getVipLists);
        avatarView = (CircleImageView) findViewById(R.id.img_logo);
        avatarView.setBorderColor(getResources().getColor(R.color.backgroud));
        avatarView.setBorderWidth(DensityUtils2.dp2px(this,3f));
        nameView = (TextView) findViewById(R.id.tv_personame);
        vipIconView = (ImageView) findViewById(R.id.img_vip);
        vipTextView = (ImageView) findViewById(R.id.img_viptext);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        bindMposButton = (Button) findViewById(R.id.btn_bindMpos);
        shareFriendsButton = (Button) findViewById(R.id.btn_shareFriends);
        backView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        vipListView.setOnClickListener(this);
        integralView.setOnClickListener(this);
        bindMposButton.setOnClickListener(this);
        shareFriendsButton.setOnClickListener(this);
        // queryPerson's result is used directly, so a person record must already be stored.
        PersonBean person = dbManager.queryPerson();
        // The avatar address is a fixed base followed by the person's stored avatar path.
        ImageLoader.getInstance().displayImage( "https://api.example/"+person.getU_avatar(), avatarView,
                displayOptions);
        nameView.setText(person.getU_real_name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 is handled. On RESULT_OK this screen marks its own result as OK so its
        // caller also learns of the change, then refreshes the VIP data.
        switch (requestCode){
            case 101:
                if(resultCode == RESULT_OK){
                    setResult(RESULT_OK);
                    loadVipInfo();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The bind button maps to advertList index 0 and the share button to index 1.
        if (v.getId() == R.id.btn_bindMpos) {
            handleButtonClick(0);
        } else if (v.getId() == R.id.btn_shareFriends) {
            handleButtonClick(1);
        } else if (v.getId() == R.id.top_back) {
            finish();
        } else if (v.getId() == R.id.top_right) {
            Intent intent0 = new Intent(getApplicationContext(), WebviewServiceActivity.class);
            intent0.putExtra("url", vipExplainUrl);
            startActivity(intent0);

        } else if (v.getId() == R.id.tv_getVipLists) {
            // Ignored until a load has supplied the record URL.
            if (!TextUtils.isEmpty(takeRecordUrl)) {
                Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                intent.putExtra("url", takeRecordUrl);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_integral) {
            // The points view opens the share screen directly, without going through advertList.
            startActivity(new Intent(getApplicationContext(), ShareFriendsActivity1.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcenter);
        dbManager = MainUtils.getPersonDBManager(this);
        // The session token from preferences is appended to the request URLs.
        session = SpUtils.getString(this, "session");
        initView();
        loadVipInfo();


    }

    /**
     * 加载Vip信息
     */
    public void loadVipInfo() {
        // Requests the VIP center endpoint with the session token appended; the callback updates
        // views and the shared fields.
        HttpUtils.getSigned(VipCenterActivcity.this,
                AppConfig.userVipCenterUrl  +session,  new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String t) {
                        try {
                            JSONObject object = new JSONObject(t);
                            // Only ec 200 changes anything. The five getString and getJSONArray
                            // reads all run before the first view update, so a missing key throws
                            // and is caught before the UI changes.
                            if (object.getInt("ec") == 200) {
                                JSONObject detailObj = object.getJSONObject("data");
                                String vipDes = detailObj.getString("vip_time");
                                takeRecordUrl = detailObj.getString("take_record_url");
                                vipExplainUrl =  detailObj.getString("vip_explain_url");
                                String vip = detailObj.getString("img_url");
                                JSONArray jsonArray = detailObj.getJSONArray("button_msg");
                                vipDesView.setText(vipDes);
                                ImageLoader.getInstance().displayImage(vip, vipTextView);
                                // Clearing first keeps a reload triggered from onActivityResult
                                // from duplicating entries.
                                advertList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    AdvertBean bean = gson.fromJson(jsonArray.get(i).toString(), AdvertBean.class);
                                    advertList.add(bean);
                                }
                                if (jsonArray.length() == 1) {
                                    bindMposButton.setText(advertList.get(0).getTitle());
                                } else if (jsonArray.length() == 2) {
                                    shareFriendsButton.setText(advertList.get(1).getTitle());
                                }
                                //1是Vip,其余非Vip
                                if(detailObj.getInt("status") == 1){
                                    vipIconView.setVisibility(View.VISIBLE);
                                }else{
                                    vipIconView.setVisibility(View.GONE);
                                }
                                // The explain icon is shown only when the response gives it a URL
                                // to open.
                                if(TextUtils.isEmpty(vipExplainUrl)){
                                    feedbackView.setVisibility(View.GONE);
                                }else{
                                    feedbackView.setVisibility(View.VISIBLE);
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


    /**
     * A position at or past the list size returns at once. For example, with one entry loaded, the
     * share button's position 1 does nothing.
     */
    private void handleButtonClick(int position) {
        if (position >= advertList.size()) {
            return;
        }
        AdvertBean bean = advertList.get(position);
        String url = bean.getUrl();
        // Only the "shareMyFriends" action is handled; any other url value leaves the click
        // without effect.
        switch (url) {
            case "shareMyFriends":
                startActivity(new Intent(getApplicationContext(), ShareFriendsActivity1.class));
                break;
        }
    }

}
