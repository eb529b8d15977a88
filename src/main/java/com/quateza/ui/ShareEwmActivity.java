/*
 * Shows a pager of share images from the server, each a background with a QR code placed over it.
 * A logged-in user with share permission can screenshot the current page and send it to WeChat, QQ
 * or Qzone, or keep it as a file. onCreate reads the stored session, sets up the QQ and WeChat
 * clients and calls getSecureFlag, whose reply fills codeImgList and shareFlag and feeds the
 * banner through itemFactory. A grid tap goes to handleShareItem, which sends users without a
 * session to LoginActivity with request code 99. onActivityResult repeats the fetch when that
 * login returns OK.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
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
import com.quateza.bean.CodeImgBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.ScreenshotUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.BannerHolderCreator;
import app.emv.net.BannerHolder;

/**
 * 分享二维码
 */
public class ShareEwmActivity extends BaseBlueActivity {

    private ImageView backButton;
    private TextView titleView;
    private GridView gridView;


    /**
     * Login token read from SpUtils; it is appended to the share URL and checked for emptiness
     * before any share.
     */
    private String session = "";
    /**
     * Holds the "em" text of the last server reply, shown as a toast on a non-200 code and also
     * when a user without a session taps a share item.
     */
    private String message="";
    private MZBannerView bannerView;
    /**
     * Cleared and refilled on each 200 reply; when sharing, it is indexed by the pager position
     * modulo its size.
     */
    private List<CodeImgBean> codeImgList = new ArrayList<>();
    private IWXAPI wxApi;
    private Tencent tencent;
    ShareUiListener shareListener = new ShareUiListener();
    /**
     * Copied from the reply's is_share field. Only the value 1 allows sharing, and it stays 0
     * until a 200 reply sets it.
     */
    private int shareFlag=0;
    private ProgressLinearLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareewm);
        session = SpUtils.getString(ShareEwmActivity.this, "session");
        tencent=Tencent.createInstance("YOUR_QQ_APP_ID",this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // The WeChat app id must be registered before sendReq in sendImageToWeChat is called.
        wxApi.registerApp("YOUR_WX_APP_ID");
        initView();
        // Starts the network fetch as soon as the views exist, since its callbacks write to
        // titleView, bannerView and progressLayout.
        getSecureFlag();
        allowFileUriExposure();
    }

    /**
     * 判断手机是否为7.0以上版本
     */
    private void allowFileUriExposure(){
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        bannerView = (MZBannerView) findViewById(R.id.mMZBanner);
        gridView = (GridView) findViewById(R.id.gv_share);
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        ShareAdapter adapter = new ShareAdapter(this, 5);
        gridView.setAdapter(adapter);
        titleView.setText("分享");

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Grid positions map to the switch in handleShareItem: 0 WeChat chat, 1 WeChat timeline, 2
        // QQ, 3 Qzone, 4 save notice.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleShareItem(position);
            }
        });
    }

    /**
     *  分享图片到qq手机应用
     * @param path
     */
    public void shareImageToQq(String path){
        // The req_type number and key names follow the Tencent SDK's share parameter format. The
        // path must name a local file, which handleShareItem writes first.
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl",path);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQQ(ShareEwmActivity.this,params,shareListener);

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
        tencent.publishToQzone(ShareEwmActivity.this, params,shareListener);

    }

    /**
     * All three callbacks are empty, so the outcome of a QQ or Qzone share is not acted on.
     */
    private class ShareUiListener implements IUiListener {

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
        // Forwards every result to the Tencent SDK so it can deliver share results to
        // shareListener.
        tencent.onActivityResult(requestCode, resultCode, data);
        // Request 99 is the login started in handleShareItem. On success the session is re-read
        // and the fetch repeated, so shareFlag and the images reflect the logged-in user.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            session = SpUtils.getString(getApplicationContext(), "session");
            getSecureFlag();
        }
    }

    /**
     * 获取是否显示分享二维码功能
     */
    public void getSecureFlag() {
        // The URL is userMultyShareUrl with the session appended directly.
        HttpUtils.getSigned(ShareEwmActivity.this, AppConfig.userMultyShareUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    // Expected reply: "ec" code, "em" message and, for 200, a "data" object with
                    // title, is_share and a codeImg array. A missing key throws JSONException.
                    // Because message is set before the ec check, it can change even when a later
                    // field fails.
                    JSONObject object = new JSONObject(t);
                    int ec = object.getInt("ec");
                    message = object.getString("em");
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        String title = data.getString("title");
                        titleView.setText(title);
                        shareFlag = data.getInt("is_share");
                        // Clearing first means a refetch after login replaces the list instead of
                        // appending duplicates.
                        codeImgList.clear();
                        JSONArray codeImg = data.getJSONArray("codeImg");

                        for (int i = 0; i < codeImg.length(); i++) {
                            // Each array element is turned back into text and parsed by Gson into
                            // its own CodeImgBean.
                            CodeImgBean codeImgBean = new Gson().fromJson(codeImg.get(i).toString(), CodeImgBean.class);
                            codeImgList.add(codeImgBean);
                        }
                        bannerView.a(codeImgList, itemFactory);
                    }else{
                        ToastUtils.showToast(getApplicationContext(),message);

                    }

                } catch (JSONException e) {
                    // A parse error is only printed. The banner and shareFlag keep whatever they
                    // held before, apart from fields already assigned in this call.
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
                // Runs after success or failure alike and pairs with the call made in onStart.
                progressLayout.showContent();
            }
            @Override
            public void onStart() {
                super.onStart();
                progressLayout.b();
            }
        });
    }

    /**
     * Creates a new CodeImgHolder each time the banner asks for a page holder.
     */
    BannerHolderCreator<CodeImgHolder> itemFactory = new BannerHolderCreator<CodeImgHolder>() {
        @Override
        public CodeImgHolder createHolder() {
            return new CodeImgHolder();
        }
    };


    /**
     * createView inflates the page and keeps its views and context. onBind relies on that context,
     * so createView must run first for each holder.
     */
    public static class CodeImgHolder implements BannerHolder<CodeImgBean> {
        LinearLayout itemLayout;
        ImageView backgroundView;
        ImageView qrView;
        Context context;

        public CodeImgHolder() {
            super();
        }

        @Override
        public View createView(Context context) {
            this.context = context;
            View  view= LayoutInflater.from(context).inflate(R.layout.share_imgitem, null);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_add_new_item);
            backgroundView = (ImageView) view.findViewById(R.id.img_bg);
            qrView = (ImageView) view.findViewById(R.id.img_erweima);
            return view;
        }

        @Override
        public void onBind(Context context, int position, CodeImgBean model) {
            ImageLoader.getInstance().displayImage(model.getBackImg(), backgroundView);
            ImageLoader.getInstance().displayImage(model.getEwm(), qrView);
            // The usable width is the screen width in pixels minus 60dp.
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int trgw=DensityUtils2.dp2px(this.context,60.0F);
            screenWidth = screenWidth-trgw;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemLayout.getLayoutParams();
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) qrView.getLayoutParams();

                // The QR is square, scaled by ewmW relative to the background's design width
                // backImgX. Example: usable width 900px, backImgX 750, ewmW 200 gives 900*200/750
                // = 240px. A non-numeric string throws NumberFormatException.
                llParams.height =llParams.width= (int) (screenWidth * Double.parseDouble(model.getEwmW()) / Double.parseDouble(model.getBackImgX()));

             qrView.setLayoutParams(llParams);

            // Keeps the background's aspect ratio and scales the QR offsets the same way. Example:
            // width 900, backImgX 750, backImgY 1334 gives cardH 1600.8. ewmX 275 gives a left
            // margin of 330, and ewmY 800 gives a top margin of 1600.8*800/1334 = 960.
            double cardH = screenWidth * Double.parseDouble(model.getBackImgY()) / Double.parseDouble(model.getBackImgX());
            double codeMLeft = screenWidth * Double.parseDouble(model.getEwmX()) / Double.parseDouble(model.getBackImgX());
            double codeMTop = cardH * Double.parseDouble(model.getEwmY()) / Double.parseDouble(model.getBackImgY());
            // The margins go on itemLayout's FrameLayout params, so its parent in share_imgitem
            // must be a FrameLayout for the cast above to hold.
            layoutParams.leftMargin = (int) codeMLeft;
            layoutParams.topMargin = (int) codeMTop;
            itemLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据不同点击项 分享或保存图片
     */
    private void handleShareItem(int item) {
        // The session is re-read on every tap because a login may have finished since the activity
        // started.
        session = SpUtils.getString(getApplicationContext(), "session");
        if (session.equals("")) {
            ToastUtils.showToast(getApplicationContext(),message);
            Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
            // Request code 99 is the one onActivityResult checks before refetching.
            startActivityForResult(intent,99);
        } else {
            /**当不是VIP时，提示请升级VIP*/
            if (shareFlag != 1) {
                ToastUtils.showToast(getApplicationContext(), "请升级VIP");
            } else {
                if (codeImgList.isEmpty()) {
                    return;
                }
                int currentItem = bannerView.getViewPager().getCurrentItem();
                // The pager index can exceed the list size, so the modulo maps it back. Item 7
                // with 3 images writes syPro_share1.png. Each image index reuses one file,
                // overwritten on every click. An empty list returns before the modulo.
                final String backFilePath =AppConfig.cameraDir +"syPro_share" + currentItem % (codeImgList.size()) + ".png";
                final File backFile = new File(backFilePath);
                // If the banner has no current view, no screenshot is written and the switch still
                // hands on a path that points to whatever file already exists there, if any.
                View currentView = bannerView.getCurrentView();
                if(currentView!=null) {
                    CardView cview= (CardView) currentView.findViewById(R.id.rl_imgewm);
                    // The rl_imgewm CardView of the visible page is saved to backFile, and that
                    // path is what every share option below sends.
                    ScreenshotUtils.saveViewToFile(ShareEwmActivity.this,cview, backFile);//截屏保存到本地
               }
                switch(item){
                    case 0:
                    sendImageToWeChat(backFilePath, 0);
                        break;
                    case 1:
                    sendImageToWeChat(backFilePath, 1);
                        break;
                    case 2:
                    shareImageToQq(backFilePath);
                        break;
                    case 3:
                    shareImageToQzone(backFilePath);
                        break;
                    // Option 4 only shows the path, since the file was already written above.
                    case 4:
                        ToastUtils.showToast(getApplicationContext(),"保存成功，保存地址为"+backFilePath);
                        break;
                    default:
                        break;
                }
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
        // A flag of 0 sends to a chat session; any other value posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
}
