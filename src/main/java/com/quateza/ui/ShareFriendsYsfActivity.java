/*
 * Loads the user's share content and sends it to WeChat as a web page link. onCreate registers the
 * WeChat API, sets up the two-item share grid and calls loadShareContent, which fills shareContent
 * and message. A grid tap checks those fields: with no content it shows the server's message, if
 * is_share is not 1 it asks the user to upgrade to VIP, and otherwise shareToWeixin sends the link
 * to the tapped target.
 */
package com.quateza.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.ShareAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ShareContent;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云闪付推荐分享（广告页 jump 13）：取用户的分享内容（userShareUrl），分享到微信好友或朋友圈。
 */
public class ShareFriendsYsfActivity extends BaseBlueActivity {

    private ImageView shareCenterImage;
    private IWXAPI wxApi;
    /**
     * Stays null until an ec 200 answer is parsed. Taps use this to tell that loading has not
     * succeeded.
     */
    private ShareContent shareContent = null;
    /**
     * Set from em on every parsed answer and shown when a tap finds no content. Before any answer
     * it is the empty string.
     */
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharefriends);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        loadShareContent();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        TextView titleView = (TextView) findViewById(R.id.top_title);
        // An empty or missing "title" extra falls back to the default heading.
        titleView.setText(TextUtils.isEmpty(title) ? "推荐分享" : title);
        findViewById(R.id.top_right).setVisibility(View.GONE);
        shareCenterImage = (ImageView) findViewById(R.id.img_shareCenter);
        GridView shareGrid = (GridView) findViewById(R.id.gv_share);
        // Grid positions 0 and 1 are passed unchanged to shareToWeixin as its flag.
        shareGrid.setAdapter(new ShareAdapter(this, 2));
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (shareContent == null) {
                    ToastUtils.showToast(getApplicationContext(), message);
                } else if (shareContent.getIs_share() != 1) {
                    ToastUtils.showToast(getApplicationContext(), "请升级VIP");
                } else {
                    shareToWeixin(i);
                }
            }
        });
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadShareContent() {
        HttpUtils.getSigned(this, AppConfig.userShareUrl + SpUtils.getString(this, "session"), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    // em is read before ec is checked, so message is updated on failures too. A
                    // missing em key throws, which leaves shareContent null.
                    message = object.getString("em");
                    if (object.getInt("ec") == 200) {
                        shareContent = new Gson().fromJson(object.getJSONObject("data").toString(), ShareContent.class);
                        // Only the center image is loaded here; the title, url and content are
                        // read at share time.
                        ImageLoader.getInstance().displayImage(shareContent.getImgPath(), shareCenterImage);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * @param flag 0 微信好友，1 朋友圈
     */
    private void shareToWeixin(int flag) {
        // The message is built anew on each tap from the current shareContent.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        // The thumbnail is the bundled share_logo resource, not the image loaded from the server.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Flag 0 sends to a friend chat; any other value posts to the Moments timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
}
