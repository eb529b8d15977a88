/*
 * Builds a shareable sign-in poster from JSON passed in the launching intent, then shares a
 * screenshot of it to WeChat chat or timeline, QQ or Qzone. onCreate reads the session, creates
 * both SDK clients, binds the views and lays out the poster, so each later step can use what the
 * earlier one set. A grid click first saves the ScrollView to imagePath and then hands that file
 * to the chosen channel. Completion comes back either as a broadcast (WeChat) or through
 * ShareListener (QQ and Qzone), and both routes call getSecureFlag, which reports the share to the
 * server and sets RESULT_OK on success.
 */
package com.quateza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ShareAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.ScreenshotUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到分享海报界面
 */
public class ShareSignActivity extends BaseBlueActivity {
    private Tencent tencent;

    private IWXAPI wxApi;
    private ImageView topBack;
    private TextView tvTitle;
    private TextView tvRight;
    private ScrollView svScrollview;
    private LinearLayout llAddItem;
    private ImageView imgBg;
    private ImageView imgQrcode;
    private CircleImageView imgLogo;
    private TextView tvPersonName;
    private TextView tvTitle1;
    private TextView tvValue1;
    private TextView tvTitle2;
    private TextView tvValue2;
    private TextView tvTitle3;
    private TextView tvValue3;
    private TextView tvValid;
    private TextView tvSentence;
    private GridView gvShare;

    private RelativeLayout.LayoutParams llAddItemParams;
    private LinearLayout.LayoutParams qrcodeParams;

    /**
     * Read once in onCreate; getSecureFlag appends it directly to the report URL.
     */
    private String session=""; //登录标识
    private String emptyText = "";
    /**
     * Poster width in pixels, set in initView; loadShareData scales every background coordinate
     * against it, so it must be set before that method runs.
     */
    private int contentWidth = 0;
    ShareListener shareListener = new ShareListener();
    /**
     * Single screenshot file used by all four share channels; each grid click overwrites it before
     * sharing.
     */
    String imagePath = AppConfig.imageDir + "myewm_person_x.png";

    /**
     * Avatar options only: no memory or disk caching, a placeholder while loading and on failure,
     * and the view reset before each load.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(false) // 设置下载的图片是否缓存在磁盘中
            .showImageOnLoading(R.drawable.zhanwei_avater_new) // 设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.zhanwei_avater_new) // 设置图片加载/解码过程中错误时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .considerExifParams(true)// 考虑图片的 EXIF 旋转信息
            .resetViewBeforeLoading(true)
            .build();

    /**
     * Registered in onResume for the action string "Intent.ACTION_WXSHARE"; WeChat completions
     * reach the server report through this receiver, since ShareListener only gets QQ and Qzone
     * results.
     */
    BroadcastReceiver wxShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //发送服务器请求分享成功
            getSecureFlag();
        }
    };

    /**
     * 微信分享的图片
     * @param snsID 0 为好友会话，其他为朋友圈
     */
    private void shareImageToWx(int snsID) {
        // The SDK reads the image from the local file path, so the screenshot must already exist
        // at imagePath.
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.setImagePath(imagePath);

        WXMediaMessage msg = new WXMediaMessage(wxImageObject);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds is used as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 maps to chat and any other value to timeline, so callers may pass the SDK scene
        // constants directly.
        req.scene = (snsID == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void initView() {
        topBack = (ImageView) findViewById(R.id.top_back);
        tvTitle = (TextView) findViewById(R.id.top_title);
        tvRight = (TextView) findViewById(R.id.top_right);
        svScrollview = (ScrollView) findViewById(R.id.sv_scrollview);
        llAddItem = (LinearLayout) findViewById(R.id.ll_add_new_item);
        imgBg = (ImageView) findViewById(R.id.img_bg);
        imgQrcode = (ImageView) findViewById(R.id.img_erweima);
        imgLogo = (CircleImageView) findViewById(R.id.img_logo);
        imgLogo.setBorderColor(getResources().getColor(R.color.backgroud));
        imgLogo.setBorderWidth(DensityUtils2.dip2px(getApplicationContext(), 3.0F));
        tvPersonName = (TextView) findViewById(R.id.tv_personName);

        tvTitle1 = (TextView) findViewById(R.id.tv_title1);
        tvValue1 = (TextView) findViewById(R.id.tv_value1);

        tvTitle2 = (TextView) findViewById(R.id.tv_title2);
        tvValue2 = (TextView) findViewById(R.id.tv_value2);

        tvTitle3 = (TextView) findViewById(R.id.tv_title3);
        tvValue3 = (TextView) findViewById(R.id.tv_value3);

        tvValid = (TextView) findViewById(R.id.tv_valid);
        tvSentence = (TextView) findViewById(R.id.tv_sentence);

        gvShare = (GridView) findViewById(R.id.gv_share);

        // Captured here so loadShareData can later move the QR block by changing its left and top
        // margins within the RelativeLayout.
        llAddItemParams = (RelativeLayout.LayoutParams) llAddItem.getLayoutParams();

        qrcodeParams = (LinearLayout.LayoutParams) imgQrcode.getLayoutParams();

        //获取屏幕宽度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）

        // Example: if the screen is 1080 px wide and dip2px turns 40 dp into 120 px, the poster
        // width is 960 px.
        contentWidth = screenWidth - DensityUtils2.dip2px(getApplicationContext(), 40.0F);

        //隐藏
        tvRight.setVisibility(View.GONE);

        tvTitle.setText(getIntent().getStringExtra("title"));

        ShareAdapter adapter = new ShareAdapter(getApplicationContext(),2);
        gvShare.setAdapter(adapter);

        //返回
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Grid positions 0 to 3 map to WeChat chat, WeChat timeline, QQ and Qzone; any other
        // position still takes a screenshot but shares nothing.
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //截图
                File fImage = new File(imagePath);
                // Done before the switch because every share method reads the file at imagePath.
                ScreenshotUtils.saveScrollViewImage(ShareSignActivity.this, svScrollview, fImage);

                switch (i) {
                    case 0:
                        shareImageToWx(SendMessageToWX.Req.WXSceneSession);
                        break;
                    case 1:
                        shareImageToWx(SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case 2:
                        shareToQq();
                        break;
                    case 3:
                        shareToQzone();
                        break;
                }
            }
        });
    }

    /**
     * 放宽虚拟机策略，允许以 file:// 路径分享图片
     */
    private void enableFileUriExposure(){
        // StrictMode.VmPolicy：虚拟机政策
        // Android 7.0 起默认禁止向应用外暴露 file:// 路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // setVmPolicy replaces the process-wide VM policy with the one built here.
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Fills the poster from the "data" extra; any missing key or malformed JSON throws
     * JSONException, which is printed and leaves the remaining views unfilled.
     */
    private void loadShareData() {
        try {
            String data = getIntent().getStringExtra("data");
            JSONObject jsonObject = new JSONObject(data);
            JSONObject backgroundImg = jsonObject.getJSONObject("backgroundImg");
            String url = backgroundImg.getString("url");
            String imgW = backgroundImg.getString("imgW");
            String imgH = backgroundImg.getString("imgH");

            String headImg = jsonObject.getString("headImg");
            String name = jsonObject.getString("name");
            JSONArray statisticsData = jsonObject.getJSONArray("statisticsData");

            JSONObject shareQrcode = jsonObject.getJSONObject("shareQrcode");
            String url1 = shareQrcode.getString("url");
            String valid = shareQrcode.getString("valid");
            String qrcodeY = shareQrcode.getString("qrcodeY");
            String qrcodeX = shareQrcode.getString("qrcodeX");
            String qrcodeW = shareQrcode.getString("qrcodeW");

            String slogan = jsonObject.getString("slogan");

            // Only the first three entries are shown; the value is enlarged twice with big tags
            // and given a day, count or percent suffix by position, and further entries are
            // ignored.
            for (int i=0; i<statisticsData.length(); i++) {
                JSONObject object = statisticsData.getJSONObject(i);
                String title = object.getString("title");
                String value = object.getString("value");
                if (i == 0) {
                    String temp = "<font><big><big>" + value + "</big></big></font>天";
                    tvTitle1.setText(title);
                    tvValue1.setText(Html.fromHtml(temp));
                } else if (i==1) {
                    String temp = "<font><big><big>" + value + "</big></big></font>次";
                    tvTitle2.setText(title);
                    tvValue2.setText(Html.fromHtml(temp));
                } else if (i==2) {
                    String temp = "<font><big><big>" + value + "</big></big></font>%";
                    tvTitle3.setText(title);
                    tvValue3.setText(Html.fromHtml(temp));
                }
            }

            tvValid.setText(valid);
            tvPersonName.setText(name);
            tvSentence.setText(slogan);

            //背景
            ImageLoader.getInstance().displayImage(url, imgBg);

            //logo
            ImageLoader.getInstance().displayImage("https://api.example/" + headImg, imgLogo, imageOptions);

            //二维码
            ImageLoader.getInstance().displayImage(url1, imgQrcode);

            // Scaling is skipped when imgW is empty, leaving the QR size and position from the
            // layout.
            if (!imgW.equals("")) {
                //根据比例显示二维码
                double w = contentWidth * Double.parseDouble(qrcodeW) / Double.parseDouble(imgW);
                qrcodeParams.width = (int) w;
                qrcodeParams.height = (int) w;
                imgQrcode.setLayoutParams(qrcodeParams);

                //根据比例显示位置
                double height = contentWidth * Double.parseDouble(imgH) / Double.parseDouble(imgW);
                double left = contentWidth * Double.parseDouble(qrcodeX) / Double.parseDouble(imgW);
                // Scaling qrcodeY by height / imgH gives the same ratio as by contentWidth / imgW;
                // with qrcodeY 1000 this gives 1707.52 * 1000 / 1334 = 1280 px, while qrcodeX 300
                // gives a left margin of 384 px.
                double top = height * Double.parseDouble(qrcodeY) / Double.parseDouble(imgH);

                llAddItemParams.leftMargin = (int) left;
                llAddItemParams.topMargin = (int) top;
                llAddItem.setLayoutParams(llAddItemParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ and Qzone return their result through this activity result; the SDK forwards it to
        // shareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharesign);

        // Read before any share can finish, because getSecureFlag depends on it.
        session = SpUtils.getString(this, "session");

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        // initView must run before loadShareData, which writes to the views and reads contentWidth
        // and both layout params set there.
        initView();

        loadShareData();

        enableFileUriExposure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxShareReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here on every resume; on Android 13 and later it is marked
        // not exported, so only broadcasts from this app reach it.
        IntentFilter intentFilter = new IntentFilter("Intent.ACTION_WXSHARE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxShareReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxShareReceiver, intentFilter);
        }
    }

    /**
     * 通知服务器分享成功
     */
    public void getSecureFlag() {
        // The session is concatenated onto completeSharePosterUrl, so that URL must end where the
        // session value belongs.
        HttpUtils.getSigned(this, AppConfig.completeSharePosterUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // Only ec 200 marks the result OK for the caller; the server message em is
                    // shown as a toast either way.
                    if (ec==200) {
                        setResult(RESULT_OK);
                    }
                    ToastUtils.showToast(getApplicationContext(), em);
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
     * QQ分享
     */
    public void shareToQq() {
        Bundle params = new Bundle();
        // The image is shared from the local file at imagePath.
        params.putInt("req_type", 5);// 必填
        params.putString("imageLocalUrl", imagePath);// 必填
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));

        tencent.shareToQQ(this, params, shareListener);
    }

    /**
     * QQ空间分享
     */
    public void shareToQzone() {
        //分享类型
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imagePath);
        // Qzone takes the image as a list of paths, here holding only the one screenshot.
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.publishToQzone(this, params, shareListener);
    }

    /**
     * Only onComplete does anything, so QQ and Qzone errors and cancellations are never reported
     * to the server.
     */
    class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            //发送服务器请求分享成功
            getSecureFlag();
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }
}
