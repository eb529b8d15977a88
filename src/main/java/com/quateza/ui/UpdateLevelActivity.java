/*
 * Shows an upgrade image fetched from the server, with an optional button that leads to
 * ApplyPosActivity. onCreate calls initView, which reads the session, the title and the showBtn
 * flag from the intent and wires the clicks. It then calls getSecureFlag, which fetches the image
 * URL into imageUrl, and showLevelImage loads that URL into the image view.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLevelActivity extends BaseBlueActivity implements View.OnClickListener{

    private ImageView levelImage;
    private Button updateButton;
    private String session,imageUrl,pageTitle;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Comes from the showBtn extra and defaults to true when the extra is missing, so the button
     * is shown unless a caller turns it off.
     */
    private boolean showButton ;
    /**
     * Memory and disk caching are off, so the image is downloaded again on every display. RGB_565
     * stores each pixel in two bytes instead of four, and the reset clears any earlier image
     * before loading.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
            .build();

    private void initView() {
        session = SpUtils.getString(this, "session");
        pageTitle = getIntent().getStringExtra("title");
        showButton = getIntent().getBooleanExtra("showBtn",true);
        levelImage = findViewById(R.id.img);
        updateButton = findViewById(R.id.btn_update);
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        titleView.setText(pageTitle);
        if(showButton){
            updateButton.setVisibility(View.VISIBLE);
        }else{
            updateButton.setVisibility(View.GONE);
        }
        updateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }
    /**
     * 获取读取图片路径
     */
    private void getSecureFlag() {
        // The URL is userUpgradeImgUrl followed by the session. On ec 200 the data.img value is
        // stored and displayed; any other code, a parse error or a network failure leaves the
        // image empty without a message.
        HttpUtils.getSigned(UpdateLevelActivity.this, AppConfig.userUpgradeImgUrl + session,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            int code = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (code == 200) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                imageUrl =json.getString("img");
                                showLevelImage();
                            }
                        }catch (JSONException e){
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

                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }
                });
    }


    private void showLevelImage(){
        ImageLoader.getInstance().displayImage(imageUrl, levelImage, imageOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            // Opens ApplyPosActivity and finishes this screen, so going back from there skips it.
            case R.id.btn_update:
                startActivity(new Intent(UpdateLevelActivity.this,ApplyPosActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_level);
        // initView must run first because it sets the session that getSecureFlag puts in its URL.
        initView();
        getSecureFlag();
    }
}
