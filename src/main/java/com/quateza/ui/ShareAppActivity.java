/*
 * Builds a share page. onCreate reads the stored session, sets up the QQ and WeChat SDK clients,
 * then starts two signed requests whose URLs end with that session. The layout request fills the
 * banner carousel, the top image and the grid of share options. The share-content request fills
 * shareContent, which every share action reads for its title, summary, link and images. Grid taps
 * are refused until shareContent is loaded and allows sharing; they then dispatch on each option's
 * server-given id to a QR-code dialog, a bottom sheet of WeChat and QQ targets, or another screen,
 * while some activity results reload one or both requests.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ScoresAdapter;
import com.quateza.adapter.ShareMoneyAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.bean.ShareContent;
import com.quateza.bean.ShareMoney1;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;
import com.quateza.views.BottomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.BannerHolderCreator;
import app.emv.net.BannerHolder;

public class ShareAppActivity extends BaseBlueActivity implements View.OnClickListener {
    private MZBannerView bannerView;
    private TextView   titleView;
    private ImageView  backView;
    private GridView   shareTypeGrid;
    private ShareMoneyAdapter pageAdapter;
    private ScoresAdapter shareAdapter;
    /**
     * Banner entries from the layout response, cleared and refilled on each successful load; the
     * banner page click indexes this list by page position.
     */
    private List<ServiceItemBean>  serviceItems   = new ArrayList<>();
    /**
     * Share options shown in the grid. The adapter holds this same list, so reloads refill it in
     * place and notify rather than replace it.
     */
    private List<ScoresActivityBean> scoresItems   = new ArrayList<>();
    private List<ShareMoney1> shareMoneyItems   = new ArrayList<>();
    private PersonDBManager personDbManager=null;
    private DecimalFormat priceFormat=new DecimalFormat("##0.00");
    /**
     * Session token read in onCreate and appended to both request URLs, so it must be set before
     * either load runs.
     */
    private String session="";
    /**
     * Stays null until the share-content request returns ec 200; every share path dereferences it,
     * which is why the grid click checks it first.
     */
    private ShareContent shareContent=null;
    private IWXAPI wxApi;
    private Tencent tencent;
    private ImageView topImage;
    /**
     * Receives QQ share callbacks; it only hears back because onActivityResult forwards results to
     * the QQ client.
     */
    QqListener qqListener = new QqListener();
    private ProgressLinearLayout progressLayout;
    private String statusText="";
    private int screenWidth=0;

    private static final int REQUEST_CODE_SHARE = 250;
    /**
     * Last "em" text from the share-content response, shown when a grid tap finds shareContent
     * still null.
     */
    private String errorMessage = "";

    private void initView() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        titleView = (TextView) findViewById(R.id.top_title);
        backView = (ImageView) findViewById(R.id.top_back);
        topImage = (ImageView) findViewById(R.id.iv);
        shareTypeGrid = (GridView) findViewById(R.id.gv_shareType);
        bannerView = (MZBannerView) findViewById(R.id.mMZBanner);
        backView.setOnClickListener(this);
        titleView.setText(getIntent().getStringExtra("title"));

        // Banner height is set to 10/25 of the screen width to keep a 25x10 ratio.
        screenWidth=getResources().getDisplayMetrics().widthPixels;//屏幕宽度
        LinearLayout.LayoutParams mLayoutParams= (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        // The division runs before the multiply, so remainders are lost: a 1080px screen gives
        // 1080/25 = 43, then 430px instead of the exact 432.
        int mWidth=screenWidth/25*10;  //宽高比例25x10
        mLayoutParams.height=mWidth;
        bannerView.setLayoutParams(mLayoutParams);

        shareTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MainUtils.isFastClick()){
                    return;
                }
                // Guards run in order: no loaded content shows the last server message, and
                // content with is_share other than 1 shows its own msg, so no share path below
                // ever sees a null shareContent.
                if (shareContent==null){
                    ToastUtils.showToast(getApplicationContext(),errorMessage);
                    return;
                }
                if (shareContent.getIs_share()!=1){
                    ToastUtils.showToast(getApplicationContext(),shareContent.getMsg());
                    return;
                }
                // Uses the tapped option's server-given id, not its grid position, so the server
                // can reorder options without changing which action runs.
                int shareId=scoresItems.get(position).getId();
                switch (shareId){
                    case 1:
                        showQrCodeDialog();
                        break;
                    case 2:
                        View view1 = LayoutInflater.from(ShareAppActivity.this).inflate(R.layout.pop_shareapp,null);
                        final BottomDialog dialog = new BottomDialog (ShareAppActivity.this,view1, R.style.dialog);
                        dialog.show();
                        LinearLayout wxfriends = (LinearLayout) view1.findViewById(R.id.ll_wxfriends);
                        LinearLayout wxfriendsZone = (LinearLayout) view1.findViewById(R.id.ll_wxfriendsZone);
                        LinearLayout qqfriends = (LinearLayout) view1.findViewById(R.id.ll_qqfriends);
                        LinearLayout qqfriendsZone = (LinearLayout) view1.findViewById(R.id.ll_qqfriendsZone);
                        LinearLayout qrcodeLayout = (LinearLayout) view1.findViewById(R.id.ll_qrCode);
                        // The QR entry is hidden in this sheet because the QR code is offered as
                        // its own grid option with id 1.
                        qrcodeLayout.setVisibility(View.GONE);
                        //微信好友
                        wxfriends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Argument 0 targets a WeChat chat and any other value the
                                // timeline, as chosen in shareToWeChat.
                                shareToWeChat(0);
                                dialog.dismiss();
                            }
                        });
                        //朋友圈
                        wxfriendsZone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToWeChat(1);
                                dialog.dismiss();
                            }
                        });
                        //qq好友
                        qqfriends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // getSecureFlag is the QQ friend share; each target dismisses the
                                // sheet after handing off to its SDK.
                                getSecureFlag();
                                dialog.dismiss();
                            }
                        });
                        //qq空间
                        qqfriendsZone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToQzone();
                                dialog.dismiss();
                            }
                        });
                        break;
                    case 3:
                        Intent intent = new Intent(getApplicationContext(),ShareEwmActivity.class);
                        startActivity(intent);
                        break;
                        default:
                            break;
                }
            }
        });

        /*
        *  banner广告位点击实现页面跳转
        *
        * */
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener(){

            @Override
            public void onPageClick(View view, int position) {
                if (MainUtils.isFastClick()){
                    return;
                }
                // Position indexes serviceItems, the same list passed to setPages, so each page
                // maps to its own entry.
                ServiceItemBean serviceBean=serviceItems.get(position);

                // Tag 0 marks a banner tap; skip type 3 shows its message only when the tag is 1,
                // so from here it does nothing.
                handleBannerSkip(0,serviceBean);
            }
        });
    }
    /*
    * 处理广告位跳转
    * */
    private void handleBannerSkip(int tag, ServiceItemBean itemBean) {
        // Dispatches on the entry's skip type. Types that only return open nothing, and unknown
        // types fall through to the default.
        switch (itemBean.getSkip()){
            case 1:
                // Type 1 opens the web view only when a skip value is present, passing the whole
                // bean as the "service" extra.
                if (!itemBean.getSkipValue().equals("")){
                    Intent intent=new Intent(getApplicationContext(),WebviewService1Activity.class);
                    intent.putExtra("service",itemBean);
                    startActivity(intent);
                }
                return;
            case 2:

                return;
            case 3:
                if (tag==1){
                    ToastUtils.showToast(getApplicationContext(),itemBean.getMessage());
                }

                return;
            case 4:
                // Types 4, 5, 8 and 11 each open a screen titled with the entry's name.
                Intent intent5=new Intent(getApplicationContext(),CardtestActivity.class);
                intent5.putExtra("title",itemBean.getName());
                startActivity(intent5);
                return;
            case 5:
                Intent intent1=new Intent(getApplicationContext(),ApplyCardActivity.class);
                intent1.putExtra("title",itemBean.getName());
                startActivity(intent1);
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                Intent intent8=new Intent(getApplicationContext(),ShareFriendsActivity.class);
                intent8.putExtra("title",itemBean.getName());
                startActivity(intent8);
                return;
            case 9:

                return;
            case 10:
                return;
            case 11:
                Intent intent11=new Intent(getApplicationContext(),KefuActivity.class);
                intent11.putExtra("title",itemBean.getName());
                startActivity(intent11);

                return;
            default:
                break;
        }
    }
    /**
     * The banner calls this for a fresh holder per page; it is handed to setPages on every layout
     * reload.
     */
    BannerHolderCreator<BannerImageHolder> bannerHolderCreator=new BannerHolderCreator<BannerImageHolder>(){

        @Override
        public BannerImageHolder createViewHolder() {
            return new BannerImageHolder();
        }
    };
    /**
     * Static, so it holds no reference to the activity. createView keeps the inflated ImageView
     * and onBind loads that page's image URL into it, so createView must run first.
     */
    public static class BannerImageHolder implements BannerHolder<ServiceItemBean>{
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item,null);
            imageView = (ImageView) view.findViewById(R.id.iv);
            return view;
        }

        @Override
        public void onBind(Context context, int position, ServiceItemBean data) {
            ImageLoader.getInstance().displayImage(data.getImage(),imageView);
        }
    }

    /*加载分享内容*/
    private void loadShareContent() {
        // Signed GET whose response is parsed on success; failures fall through to the base
        // callback and leave shareContent as it was.
        String url = AppConfig.userShareUrl + session;
        HttpUtils.getSigned(getApplicationContext(), url,new BaseHttpRequestCallback<String>(){
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    // "em" is read before ec is checked, so errorMessage keeps the server text
                    // even for failures; if "em" is absent, getString throws and shareContent is
                    // left unchanged.
                    errorMessage = jsonObject.getString("em");
                    if(ec==200){
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        shareContent = gson.fromJson(data.toString(),ShareContent.class);
                    } else if(ec==400){
                        ToastUtils.showToast(ShareAppActivity.this,errorMessage);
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
     * QQ分享
     *
     */
    public void getSecureFlag() {
        // Builds a default QQ link share from shareContent, passing the image path unchanged;
        // callers must have checked shareContent, since it is dereferenced without a guard.
        int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareContent.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY,shareContent.getContent());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,shareContent.getUrl());
        String imagePath = shareContent.getImgPath();
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imagePath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQQ(ShareAppActivity.this, params, qqListener);
    }

    /**
     * 分享到空间
     */
    public void shareToQzone() {
        final Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE,shareContent.getTitle());
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareContent.getContent());
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,shareContent.getUrl());
        final ArrayList<String> pathList=new ArrayList<String>();
        // Qzone takes a list of image URLs, here a single entry made of a fixed base address
        // followed by the image path.
        pathList.add("https://share-api.example/" + shareContent.getImgPath());
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, pathList);
        params.putString("appName",getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQzone(ShareAppActivity.this, params, qqListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ client gets every result first so its share callbacks reach qqListener, whatever
        // the request code.
        tencent.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_SHARE:
                // REQUEST_CODE_SHARE reloads only the layout data; the other codes below also
                // reload share content.
                if (resultCode==RESULT_OK){
                    loadShareHomeData();
                }
                break;
            case 906:
                if (resultCode==RESULT_OK){
                    loadShareContent();//加载二维码链接
                    loadShareHomeData();
                }
                break;
            case 100:
                if (resultCode==RESULT_OK){
                    loadShareContent();//加载二维码链接
                    loadShareHomeData();
                }
                break;
            case 99:
                if (resultCode==RESULT_OK){
                    loadShareHomeData();
                    loadShareContent();//加载二维码链接
                    // Reads the locally stored person record; auth status 4 or 1 shows the
                    // real-name dialog after both reloads have started.
                    int authStatus=personDbManager.queryPerson().getU_auth_status();
                    if (authStatus==4||authStatus==1){
                        AuthHelper.showNoRealNameDialog(this);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only top_back gets this listener in the shown setup; the tv_tixian case opens the
        // withdrawal screen when that view is wired here.
        switch (view.getId()){
            case R.id.top_back:
                finish();
                return;
            case R.id.tv_tixian:
                Intent intent = new Intent(getApplicationContext(),ShareMoneyActivity.class);
                intent.putExtra("title","提现");
                startActivity(intent);
                return;
        }
    }

    /**
     * All three callbacks are empty, so a QQ share outcome never changes the page.
     */
    private class QqListener implements IUiListener {

        @Override
        public void onComplete(Object arg0) {

        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError arg0) {
        }

    }

    /*获取分享首页数据*/
    public void loadShareHomeData(){
        // Fetches the layout: top image, banners and share options, all replaced together on ec
        // 200.
        String url = AppConfig.profitShareMoneyLayoutUrl+session;
        HttpUtils.getSigned(getApplicationContext(), url, new BaseHttpRequestCallback<String>(){

            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    if(ec==200){
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray banners = data.getJSONArray("banner");
                        String imgPath=data.getString("img");
                        // Glide ties the request to this activity's lifecycle, so the image load
                        // ends with the page.
                        Glide.with(ShareAppActivity.this).load(imgPath).into(topImage);
                        serviceItems.clear();
                        for(int i=0;i<banners.length();i++){
                            Gson gson = new Gson();
                            // Each banner is converted to a bean by serializing the JSON element
                            // back to text and parsing it with Gson.
                            ServiceItemBean itemBean = gson.fromJson(banners.get(i).toString(),ServiceItemBean.class);
                            serviceItems.add(itemBean);
                        }
                        JSONObject share=data.getJSONObject("share");
                        String sharetitle=share.getString("title");
                        JSONArray types = share.getJSONArray("details");

                        scoresItems.clear();
                        for(int j=0;j<types.length();j++){
                            Gson gson = new Gson();
                            ScoresActivityBean Itembean = gson.fromJson(types.get(j).toString(),ScoresActivityBean.class);
                            scoresItems.add(Itembean);
                        }

                        /*
                        * banner广告位处理
                        * */
                                /*banner轮播控件*/
                        if (serviceItems.size()>1){
                            bannerView.setIndicatorVisible(true);
                        }else {
                            bannerView.setIndicatorVisible(false);
                        }
                        bannerView.setPages(serviceItems,bannerHolderCreator);
                        if (serviceItems.size()>1){
                            bannerView.start();
                        }
                    }

                    // Runs for any parseable response, not only ec 200, so the grid always gets an
                    // adapter, possibly over an empty list; later loads just notify it.
                    if(shareAdapter ==null){
                        shareAdapter = new ScoresAdapter(scoresItems,getApplicationContext());
                        shareTypeGrid.setAdapter(shareAdapter);
                    } else {
                        shareAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                // Only this request drives the loading overlay: onStart shows it and onFinish
                // restores the content, even after a failure.
                progressLayout.showLoading();
            }

            @Override
            public void onFinish() {
                progressLayout.showContent();
            }

        });
    }
    /*
    * 微信分享
    * */
    private void shareToWeChat(int i) {
        //1是朋友圈0是好友
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();

        // The thumbnail is always the bundled logo, not the server image used by the QQ shares.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time tags the request so a WeChat response can be matched back to it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 sends to a chat and any other value to the timeline.
        req.scene = (i==0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    //初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareapp);
        // Order matters: the session is read before the loads that append it, and both SDK clients
        // exist before any share tap can use them.
        personDbManager=MainUtils.getPersonDBManager(getApplicationContext());
        session= SpUtils.getString(getApplicationContext(),"session");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
        // Registers the app id with WeChat before any sendReq call.
        wxApi.registerApp("YOUR_WX_APP_ID");
        initView();
        // The two requests run independently, so either can finish first; grid taps stay blocked
        // until share content arrives.
        loadShareHomeData();
        loadShareContent();
    }
    private void showQrCodeDialog(){
        // Only reached from grid option 1, after the guards ensured shareContent is loaded.
        final View popView = LayoutInflater.from(ShareAppActivity.this).inflate(R.layout.pop_code,null);
        final AlertDialog dialog = new AlertDialog.Builder(ShareAppActivity.this,R.style.dialog).create();
        dialog.setView(popView);
        dialog.show();
        WebView wvQr = (WebView) popView.findViewById(R.id.wb_qr);
        wvQr.getSettings().setAllowFileAccess(true);
        wvQr.getSettings().setUseWideViewPort(true);
        wvQr.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wvQr.getSettings().setLoadWithOverviewMode(true);
        // Setting a WebViewClient keeps page navigation inside this WebView instead of passing it
        // to an external browser.
        wvQr.setWebViewClient(new WebViewClient());
        wvQr.setWebChromeClient(new WebChromeClient());
        // Zoom is switched off, so the built-in zoom controls enabled below have no gestures to
        // act on.
        wvQr.getSettings().setSupportZoom(false);
        wvQr.getSettings().setBuiltInZoomControls(true);
        wvQr.getSettings().setDomStorageEnabled(true);
        // Loads the QR-code address from shareContent into the dialog's WebView.
        wvQr.loadUrl(shareContent.getCodeImg());
    }
}
