/*
 * Shows a pager of posters passed in by the caller and lets a logged-in user save the current
 * poster as an image file or share it to the WeChat timeline. onCreate reads the session and the
 * intent extras "DataBean" (the poster list) and "position" (the starting page), sets up the QQ
 * and WeChat clients, and builds the banner from the poster list. The download and share buttons
 * both call handleButtonClick, which screenshots the current page's CardView into a file under
 * AppConfig.cameraDir before acting on the chosen option. Nothing here is fetched over the
 * network, and no share-permission flag is checked.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.CodeImgBean;
import com.quateza.bean.PosterListBean;
import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.AppConfig;
import com.quateza.utils.ScreenshotUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.emv.net.BannerHolderCreator;
import app.emv.net.BannerHolder;

/**
 * 分享海报
 */
public class ShareEwmNewActivity extends BaseBlueActivity {

    private ImageView backButton;
    private TextView titleView;
    private String session = "";
    /**
     * Nothing in this class assigns it, so it keeps its initial value when shown for a missing
     * session.
     */
    private String message="";
    private MZBannerView bannerView;
    private List<CodeImgBean> imageList = new ArrayList<>();
    private IWXAPI wxApi;
    private Tencent tencent;
    NewShareUiListener shareListener = new NewShareUiListener();
    private ProgressLinearLayout progressLayout;
    private LinearLayout downloadButton;
    private LinearLayout shareButton;
    /**
     * Taken from the intent; showPoster and handleButtonClick both call getList on it, so the
     * caller must supply the "DataBean" extra.
     */
    private PosterListBean.DataBean posterData;
    /**
     * Starting page index from the intent, defaulting to 0 when the extra is absent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ewm_new);
        session = SpUtils.getString(ShareEwmNewActivity.this, "session");
        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is missing, and the cast keeps that
        // null.
        posterData = (PosterListBean.DataBean) intent.getSerializableExtra("DataBean");
        position=intent.getIntExtra("position",0);
        tencent=Tencent.createInstance("YOUR_QQ_APP_ID",this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // The WeChat app id must be registered before sendReq in sendImageToWeChat is called.
        wxApi.registerApp("YOUR_WX_APP_ID");
        // initView calls showPoster, which reads posterData and position, so the extras are read
        // before this call.
        initView();
        allowFileUriExposure();
    }
    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        bannerView = (MZBannerView) findViewById(R.id.mMZBanner);
        downloadButton=(LinearLayout) findViewById(R.id.ll_download);
        shareButton=(LinearLayout) findViewById(R.id.ll_share);
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        showPoster();

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

      // The download button passes type 1 and the share button type 2 to handleButtonClick's
      // switch.
      downloadButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              handleButtonClick(1);
          }
      });

      shareButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              handleButtonClick(2);
          }
      });
    }

    /**
     * 判断手机是否为7.0以上版本
     */
    private void allowFileUriExposure() {
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    private void showPoster(){
        titleView.setText("我的海报");
        // The page is selected only after the banner has its list, so the index refers to loaded
        // pages. For example, position 2 opens on the third poster.
        bannerView.a(posterData.getList(), itemFactory);
        bannerView.getViewPager().setCurrentItem(position);
    }

    /**
     *  分享图片到qq手机应用
     * @param path
     */
    public void shareImageToQq(String path){
        // The req_type number and key names follow the Tencent SDK's share parameter format, and
        // the path must be a local file.
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl",path);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQQ(ShareEwmNewActivity.this,params,shareListener);

    }

    /**
     * 分享图片到qq空间
     * @param path
     */
    public void  shareImageToQzone(String path){
        // Qzone takes its image paths as a string list, so the single path is wrapped in one.
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        ArrayList<String> list=new ArrayList<String>();
        list.add(path);
        params.putStringArrayList("imageUrl",list);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.publishToQzone(ShareEwmNewActivity.this, params,shareListener);

    }

    /**
     * All three callbacks are empty, so the outcome of a QQ or Qzone share is not acted on.
     */
    private class NewShareUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only forwards results to the Tencent SDK. The login result (code 99) is not handled, and
        // handleButtonClick re-reads the session on each click instead.
        tencent.onActivityResult(requestCode, resultCode, data);
    }


    BannerHolderCreator<PosterItemHolder> itemFactory = new BannerHolderCreator<PosterItemHolder>() {
        @Override
        public PosterItemHolder createHolder() {
            return new PosterItemHolder();
        }
    };


    /**
     * onBind only loads the poster image and the user's code image; no size or margin is computed
     * here.
     */
    public static class PosterItemHolder implements BannerHolder<PosterListBean.DataBean.ListBean> {
        LinearLayout itemLayout;
        ImageView backgroundView;
        ImageView qrView;
        Context context;

        public PosterItemHolder() {
            super();
        }

        @Override
        public View createView(Context context) {
            this.context = context;
            View  view= LayoutInflater.from(context).inflate(R.layout.share_imgitem_new, null);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_add_new_item);
            backgroundView = (ImageView) view.findViewById(R.id.img_bg);
            qrView = (ImageView) view.findViewById(R.id.img_erweima);
            return view;
        }

        @Override
        public void onBind(Context context, int position, PosterListBean.DataBean.ListBean model) {
            ImageLoader.getInstance().displayImage(model.getImg(), backgroundView);
            ImageLoader.getInstance().displayImage(model.getUser_code(), qrView);

        }
    }

    /**
     * 根据不同点击项 保存或分享图片
     */
    private void handleButtonClick(int type) {
        // The session is re-read on each click, so a login done in LoginActivity counts on the
        // next tap.
        session = SpUtils.getString(getApplicationContext(), "session");
        if (session.equals("")) {
            ToastUtils.showToast(getApplicationContext(),message);
            Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
            startActivityForResult(intent,99);
        } else {
                // The list comes from the intent and can be empty, so this check returns before
                // the modulo.
                if (posterData.getList().isEmpty()) {
                    return;
                }
                int currentItem = bannerView.getViewPager().getCurrentItem();
                // The modulo maps the pager index into the poster list: item 5 with 2 posters
                // writes syPro_share1.png. An empty list returns before the modulo.
                final String backFilePath =AppConfig.cameraDir +"syPro_share" + currentItem % (posterData.getList().size()) + ".png";
                final File backFile = new File(backFilePath);
                // If there is no current view, no screenshot is written and the path still points
                // to whatever file already exists there, if any.
                View currentView = bannerView.getCurrentView();
                if(currentView!=null) {
                    CardView cview= (CardView) currentView.findViewById(R.id.rl_imgewm);
                    ScreenshotUtils.saveViewToFile(ShareEwmNewActivity.this,cview, backFile);//截屏保存到本地
               }
                // Type 1 only reports the saved path, since the file was written above; type 2
                // posts to the WeChat timeline through flag 1.
                switch(type){
                    case 1:
                        ToastUtils.showToast(getApplicationContext(),"保存成功，保存地址为"+backFilePath);
                        break;
                    case 2:
                        sendImageToWeChat(backFilePath, 1);
                        break;
                    default:
                        break;
                }
        }
    }
    /**
     * 微信分享图片
     *
     * @param path
     */
    private void sendImageToWeChat(String path, int flag) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);// 设置图片的本地路径
        WXMediaMessage msg = new WXMediaMessage(imgObj);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A flag of 0 sends to a chat session; any other value, including the 1 used here, posts
        // to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
}
