/*
 * Shows a full-screen advert carousel from the "content" extra, then moves on to MainActivity.
 * With exactly one advert, a 4-second CountDownTimer started in initView counts down in the skip
 * label and opens MainActivity when it ends; with several adverts, nothing advances on its own.
 * The "code" extra decides whether the skip area shows. Page taps follow each advert's jump type
 * only for a single advert in mode 1; otherwise a tap on the last page exits. Screens opened from
 * an advert are started for a result, and returning from them also leads to MainActivity.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quateza.baseui.BaseWhiteActivity;
import com.quateza.bean.AdvertBean;
import com.quateza.dsmobleps.R;
import com.quateza.mzbanner.MZBannerView_Advert;
import com.quateza.utils.BarUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.emv.net.BannerHolder;
import app.emv.net.BannerHolderCreator;

public class AdvertActivity extends BaseWhiteActivity {

    private RelativeLayout jumpLayout;
    private TextView timeView;
    private MZBannerView_Advert banner;
    private AdvertCountDownTimer countDownTimer;
    private List<AdvertBean> adverts = new ArrayList<>();
    private int displayType = 2;//是否显示跳过功能，1,2

    /**
     * Usable screen size, set in initView before setPages and read by the static AdvertBannerItem
     * to size each loaded image; screenHeight excludes the height reported by BarUtils.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    private static final int ADVERT_REQUEST_CODE = 0x102;

    private void initView(){
        jumpLayout = (RelativeLayout)findViewById(R.id.rl_jump);
        timeView = (TextView)findViewById(R.id.tv_time);
        banner = (MZBannerView_Advert)findViewById(R.id.banner);
        // The indicator depends on how many adverts there are, so onCreate must assign adverts
        // before calling initView.
        if (adverts.size() > 1){
            banner.setIndicatorVisible(true);
            banner.setIndicatorRes(R.drawable.dot_normal1,R.drawable.dot_focused1);
        }else {
            banner.setIndicatorVisible(false);
        }
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels - BarUtils.getBarHeight(this);
        screenWidth = displayMetrics.widthPixels;

        if (displayType == 1){//1显示跳过
            jumpLayout.setVisibility(View.VISIBLE);
            banner.setBannerPageClickListener(jumpClickListener);
            if (adverts.size() == 1) {//只有单图的时候，如果是多图，用户控制播放，图片不自动切换
                countDownTimer.start();
            } else {//多张图
                // With several adverts, the skip label reads as an enter button, and the jump
                // listener set just above is replaced, so page taps only act as the exit from the
                // last page.
                timeView.setText(" 进 入 ");
                banner.setBannerPageClickListener(finishClickListener);
            }
        }else {
            //只有单图的时候，如果是多图，用户控制播放，图片不自动切换
            if(adverts.size() == 1){
                countDownTimer.start();
            }
            jumpLayout.setVisibility(View.GONE);
            banner.setBannerPageClickListener(finishClickListener);
        }

        banner.setPages(adverts,holderCreator);
        // Cancels the countdown first so that its onFinish cannot start MainActivity a second time
        // after this tap does.
        jumpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                Intent intent = new Intent(AdvertActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Supplies the banner with a new AdvertBannerItem for each page it builds.
     */
    BannerHolderCreator<AdvertBannerItem> holderCreator = new BannerHolderCreator<AdvertBannerItem>() {
        @Override
        public AdvertBannerItem createHolder() {
            return new AdvertBannerItem();
        }
    };

    /**
     * Holds one page's ImageView and its RelativeLayout params, captured in createView so that
     * onBind can resize the image once it has loaded.
     */
    public static class AdvertBannerItem implements BannerHolder<AdvertBean>{
        private ImageView imageView;
        private RelativeLayout.LayoutParams layoutParams;
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item_advert,null);
            imageView = (ImageView)view.findViewById(R.id.iv);
            layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            return view;
        }

        @Override
        public void onBind(Context context, int position, AdvertBean data) {
            ImageLoader.getInstance().displayImage(data.getImage(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // screenHeight is 0 only until initView measures the screen; in that case the
                    // params are applied unchanged. Example with a 1080x1800 screen (ratio 0.6): a
                    // 1080x1920 image (0.5625) takes the first branch and gets WRAP_CONTENT
                    // height, while a 1080x1080 image (1.0) takes the second and gets MATCH_PARENT
                    // height.
                    if (loadedImage != null && screenHeight != 0) {
                        // compare aspect ratios of screen and image
                        if ((float) screenWidth / screenHeight > (float) loadedImage.getWidth() / loadedImage.getHeight()) {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    }
                    imageView.setLayoutParams(layoutParams);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    };

    //点击图片事件监听
    MZBannerView_Advert.BannerPageClickListener jumpClickListener = new MZBannerView_Advert.BannerPageClickListener() {
        @Override
        public void onPageClick(View view, int position) {
            // Dispatches on the advert's jump string, which must not be null. "2" opens its url in
            // a web view when the url is set; "3", "4" and "13" open sharing screens only when a
            // session is stored, and only "13" tells the user when none is. Any other value does
            // nothing, and the countdown keeps running.
            AdvertBean advertBean = adverts.get(position);
            if (advertBean.getJump().equals("2")) {
                //网页模式可以打开一个链接地址
                if (!TextUtils.isEmpty(advertBean.getUrl())) {
                    // The timer is cancelled before leaving so MainActivity is not started behind
                    // the advert's screen; onActivityResult opens it on return instead.
                    countDownTimer.cancel();
                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", advertBean.getTitle());
                    intent.putExtra("url", advertBean.getUrl());
                    startActivityForResult(intent,ADVERT_REQUEST_CODE);
                }
            } else if (advertBean.getJump().equals("3")) {
                if (!SpUtils.getString(getApplicationContext(), "session").equals("")) {
                    countDownTimer.cancel();
                    Intent intent = new Intent(getApplicationContext(), ShareFriendsActivity.class);
                    intent.putExtra("title", advertBean.getTitle());
                    startActivityForResult(intent,ADVERT_REQUEST_CODE);
                }
            } else if (advertBean.getJump().equals("4")) {
                if (!SpUtils.getString(getApplicationContext(), "session").equals("")) {
                    countDownTimer.cancel();
                    Intent intent = new Intent(getApplicationContext(), ShareFriendsActivity1.class);
                    intent.putExtra("title", advertBean.getTitle());
                    startActivityForResult(intent,ADVERT_REQUEST_CODE);
                }
            } else if (advertBean.getJump().equals("13")){
                if (!SpUtils.getString(getApplicationContext(), "session").equals("")) {
                    // Started with a request code, so returning from it goes through
                    // onActivityResult.
                    countDownTimer.cancel();
                    Intent intent = new Intent(getApplicationContext(), ShareFriendsYsfActivity.class);
                    intent.putExtra("title", advertBean.getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent,ADVERT_REQUEST_CODE);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "未登录");
                }
            }
        }
    };
    MZBannerView_Advert.BannerPageClickListener  finishClickListener = new MZBannerView_Advert.BannerPageClickListener() {
        @Override
        public void onPageClick(View view, int position) {
            // Only a tap on the last page leaves: with three adverts, position 2 opens
            // MainActivity, and positions 0 and 1 do nothing.
            if (position == adverts.size() - 1){
                countDownTimer.cancel();
                Intent intent = new Intent(AdvertActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Drives the single-advert countdown: onTick writes the whole seconds left into the skip
     * label, and onFinish opens MainActivity.
     */
    class  AdvertCountDownTimer extends CountDownTimer {

        public AdvertCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(AdvertActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2999 ms left is shown as 2.
            String time = String.format(getResources().getString(R.string.xxsm_time),millisUntilFinished/1000 + "");
            timeView.setText( " " + time + " 跳过 ");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a screen started with ADVERT_REQUEST_CODE, whatever its result, opens
        // MainActivity and closes the advert, because the countdown was cancelled before that
        // screen opened.
        if(requestCode == ADVERT_REQUEST_CODE){
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        // Created before initView, which may start it: 4000 ms in total, with a tick every 1000
        // ms.
        countDownTimer = new AdvertCountDownTimer(4000, 1000);
        // Both values must be read before initView, which picks the indicator and listeners from
        // them; without the "code" extra, displayType is 2 and the skip area stays hidden.
        adverts = (List<AdvertBean>)getIntent().getSerializableExtra("content");
        displayType = getIntent().getIntExtra("code", 2);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a pending onFinish from opening MainActivity after this activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
