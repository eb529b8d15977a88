/*
 * Shows one promotion entry (avatar, title, text and an image grid) taken from the serialized
 * "ListBean" extra, and prepares share images for it. A tap on the share button reports the share,
 * copies the text to the clipboard, then renders a QR code of the user's share link on a worker
 * thread. The handler then has Glide load each image URL, draws the QR badge onto each one and
 * saves the results as JPEGs. The shared counter pendingCount tracks outstanding loads, so the
 * share dialog opens only after the last load ends. That dialog launches an external app by
 * package name.
 */
package com.quateza.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quateza.adapter.NineGridImageAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.PromotionListBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.QrCodeUtils;
import com.quateza.utils.ScreenUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.BitmapTarget;
import com.quateza.views.BottomDialog;
import com.quateza.views.LoadingDialog2;
import com.quateza.views.NineGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FriendsDetailActivity extends BaseBlueActivity implements ImageWatcher.j, ImageWatcher.i, View.OnClickListener {
    private TextView userNameView;
    private Button shareButton;
    private ImageView backView, avatarView;
    private TextView titleView, contentView;
    private NineGridView nineGridView;
    private ImageWatcher imageWatcher;

    private String session;
    private PromotionListBean.DataBean.ListBean listBean;

    private RequestOptions requestOptions;
    private DrawableTransitionOptions transitionOptions;
    private int avatarSize;
    private List<String> imageUrls;
    private List<File> savedFiles = new ArrayList<>();
    private Bitmap qrBitmap;
    private String qrPath;
    /**
     * Number of Glide loads still outstanding in getSecureFlag. Both load callbacks decrement it,
     * and the share dialog opens once it reaches zero.
     */
    private int pendingCount;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222) {
                getSecureFlag();
            } else {
                ToastUtils.showToast(FriendsDetailActivity.this, "生成二维码失败");
                LoadingDialog2.dismiss();
                shareButton.setEnabled(true);
            }
            // Runs for both outcomes. On success the QR image is already decoded into qrBitmap, so
            // the temporary file on disk is no longer needed.
            final File file = new File(qrPath);
            if (file.exists()) {
                file.delete();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化view
     */
    private void initView() {
        userNameView = findViewById(R.id.txt_user_name);
        shareButton = findViewById(R.id.btn_shareFriends);
        backView = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        avatarView = findViewById(R.id.img_avatar);
        contentView = findViewById(R.id.txt_content);
        nineGridView = findViewById(R.id.nine_grid_view);
        imageWatcher = findViewById(R.id.image_watcher);
        imageWatcher.setTranslucentStatus(ScreenUtils.getStatusBarHeight(this));
        imageWatcher.setErrorImageRes(R.mipmap.error_picture);
        imageWatcher.setOnPictureLongPressListener(this);
        imageWatcher.setLoader(this);

        shareButton.setOnClickListener(this);
    }

    /**
     * Starts one asynchronous bitmap load per entry in imageUrls. Glide delivers both callbacks on
     * the main thread, so pendingCount needs no locking. A failed load is skipped but still
     * counted down. With 3 URLs, the dialog opens after the third callback, whatever the mix of
     * success and failure.
     */
    private void getSecureFlag() {
        pendingCount = imageUrls.size();
        LoadingDialog2.show(this);
        for (int i = 0; i < imageUrls.size(); i++) {
            final String finalOriginalImage = imageUrls.get(i);
            Glide.with(this)
                    .asBitmap().load(finalOriginalImage).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    pendingCount--;
                    onAllImagesReady();
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    saveBitmap(composeShareImage(qrBitmap, resource), finalOriginalImage);
                    pendingCount--;
                    onAllImagesReady();
                }
            });
        }
    }

    /**
     * The check is <= 0 so that the no-image path in onClick, where pendingCount is still 0, also
     * re-enables the button and shows the dialog.
     */
    private void onAllImagesReady() {
        if (pendingCount <= 0) {
            LoadingDialog2.dismiss();
            shareButton.setEnabled(true);
            showShareDialog();
        }
    }

    /**
     * 保存位图到本地
     */
    private void saveBitmap(Bitmap bitmap, String originalUrl) {
        // Names the file after the last path segment of the URL. For example, ".../img/abc.jpg"
        // becomes "syPro_share_abc.jpg", so the same image overwrites its earlier share file.
        String fileName = "syPro_share_" + originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
        boolean saveSuccess = false;
        String path = AppConfig.cameraDir;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            saveSuccess = dirFile.mkdirs(); //创建文件夹
        } else {
            saveSuccess = true;
        }
        if (saveSuccess) {
            File file = new File(dirFile, fileName);
            // The file is added to the list before the write, so it is recorded even if
            // compression throws.
            savedFiles.add(file);
            String picUrl = file.getAbsolutePath();
            try {
                //通过io流的方式来压缩保存图片
                OutputStream fout = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                bitmap.recycle();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tells the media scanner about the new file so it shows up in the gallery.
            scanMediaFile(picUrl);
        }
    }

    /**
     * 打开微信
     */
    private void openWeChat() {
        String pkgName = "com.tencent.mm";
        if (MainUtils.isPackageInstalled(this, pkgName)) {
            PackageManager packageManager = this.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
            // The component is taken from the launch intent so that a fresh ACTION_MAIN/LAUNCHER
            // intent can target the same entry activity. NEW_TASK starts it in its own task.
            ComponentName cn = intent != null ? intent.getComponent() : null; // 获取intent对应的ComponentName
            Intent mainintent = new Intent(Intent.ACTION_MAIN);
            mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainintent.setComponent(cn);  //Set the component to be launched
            startActivity(mainintent);
        } else {
            ToastUtils.showToast(this, "您还没有安装微信");
        }
    }

    /**
     * 上报分享次数
     */
    private void reportShare() {
        // The session token is appended straight after the base URL, followed by the entry id. The
        // callbacks only call super, so the outcome does not affect the share flow.
        String url = AppConfig.promotionAddShareNumUrl + session + "&id=" + listBean.getId();
        HttpUtils.getSigned(getApplicationContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                super.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels pending Glide loads for the grid and viewer before closing the screen.
                Glide.with(FriendsDetailActivity.this).clear(nineGridView);
                Glide.with(FriendsDetailActivity.this).clear(imageWatcher);
                finish();
            }
        });
        titleView.setText("朋友圈");

        // With no entry passed in, only the back button and title are set up.
        if (listBean == null) {
            return;
        }
        Glide.with(this).load(listBean.getAvatar()).apply(requestOptions.override(avatarSize, avatarSize)).transition(transitionOptions).into(avatarView);
        userNameView.setText(listBean.getTitle());
        contentView.setText(listBean.getContent());
        nineGridView.setOnImageClickListener(new NineGridView.OnImageClickListener() {
            @Override
            public void onImageClick(int position, View view) {
                // Passes the clicked view, every grid image view and the query-stripped URL list.
                imageWatcher.a((ImageView) view, nineGridView.getImageViews(), getImageUrls());
            }
        });
        nineGridView.setAdapter(new NineGridImageAdapter(this, requestOptions, transitionOptions, listBean.getImg()));
    }

    /**
     * 分享到朋友圈
     */
    private void showShareDialog() {
        View shareView = LayoutInflater.from(FriendsDetailActivity.this).inflate(R.layout.pop_share_to_wx, null);
        final BottomDialog dialog = new BottomDialog(FriendsDetailActivity.this, shareView, R.style.dialog);
        View btnShare = shareView.findViewById(R.id.btn_to_wx);
        final RelativeLayout rl = (RelativeLayout) shareView.findViewById(R.id.rl);
        dialog.show();
        // A tap on the outer layout only closes the dialog. The share button first launches the
        // external app, then closes it.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeChat();
                dialog.dismiss();
            }
        });
    }

    /**
     * 取出用于分享的图片url集合 (去除url中?之后的参数)
     */
    private List<String> getImageUrls() {
        // Edits the entry's own list in place, so later calls and the grid click handler see the
        // stripped URLs. Repeated calls change nothing further. The cut is at the last '?':
        // "a.jpg?w=100" becomes "a.jpg".
        List<String> urls = listBean.getImg();
        if (null != urls && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                if (url.contains("?")) {
                    urls.set(i, url.substring(0, url.lastIndexOf("?")));
                }
            }
        }
        return urls;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_shareFriends) {//上报分享数
            reportShare();
            copyToClipboard(listBean.getContent());
            imageUrls = getImageUrls();
            //如果有图片
            if (imageUrls != null && imageUrls.size() > 0) {
                // Disabled until onAllImagesReady or the QR failure branch in the handler turns it
                // back on. This blocks a second share run while one is in progress.
                shareButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the path set in onCreate with a fresh timestamped file under
                        // the "ewm" folder. The handler deletes this file later.
                        qrPath = AppConfig.appDir + "/ewm/" + "_" + System.currentTimeMillis() + ".jpg";
                        File file = new File(AppConfig.appDir + "/ewm/");
                        if (!file.exists()) file.mkdir();
                        // The QR code is 240dp square in pixels. composeShareImage later rescales
                        // it to 240 raw pixels.
                        boolean isQR = QrCodeUtils.generateQrCode(listBean.getUser_share_url(), DensityUtils2.dp2px(FriendsDetailActivity.this, 240.0F),
                                DensityUtils2.dp2px(FriendsDetailActivity.this, 240.0F), null, qrPath);
                        if (isQR) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Decoded on the UI thread before message 222 is sent, so
                                    // qrBitmap is set by the time getSecureFlag runs.
                                    qrBitmap = BitmapFactory.decodeFile(qrPath);
                                    handler.sendEmptyMessage(222);
                                }
                            });
                        } else {
                            handler.sendEmptyMessage(112);
                        }
                    }
                }).start();
            } else {
                //没有图片，直接显示分享弹窗
                onAllImagesReady();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_detail);
        listBean = (PromotionListBean.DataBean.ListBean) getIntent().getSerializableExtra("ListBean");
        avatarSize = ScreenUtils.dp2px(40.0F);
        session = SpUtils.getString(this, "session");

        qrPath = AppConfig.appDirPath + "_" + System.currentTimeMillis() + ".jpg";
        requestOptions = new RequestOptions().centerCrop();
        transitionOptions = DrawableTransitionOptions.withCrossFade();

        initView();
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 复制内容到剪贴板
    private void copyToClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, text);
        manager.setPrimaryClip(clipData);
    }

    // 通知媒体库扫描保存的文件
    private void scanMediaFile(String photo) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(photo));
        intent.setData(uri);
        this.sendBroadcast(intent);
    }

    @Override
    public void a(Context context, String url, ImageWatcher.h watcher) {
        // Loads the URL as a bitmap and hands it to the watcher through BitmapTarget.
        Glide.with(context).asBitmap().load(url).into(new BitmapTarget(watcher));
    }

    @Override
    public void a(ImageView i, String url, int state) {
        // Ignores every call, so a long press on a viewed picture has no effect.
        return;
    }

    /**
     * 合成分享图
     */
    private Bitmap composeShareImage(Bitmap mQRBitmap, Bitmap mOriginalBitmap) {
        // Output has the original's size and config. The original is drawn first at the origin
        // with an identity matrix, then the badge on top.
        Bitmap resultBitmap = Bitmap.createBitmap(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), mOriginalBitmap.getConfig());
        mQRBitmap = Bitmap.createScaledBitmap(mQRBitmap, 240, 240, true);
        mQRBitmap = addRoundCorners(mQRBitmap);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(mOriginalBitmap, matrix, paint);
        // Places the badge at x = (width - 220) / 2 and y = height - 320. For a 1080x1920 image
        // that is (430, 1600). The badge is 254 pixels square, so it covers x 430–684 and y
        // 1600–1854.
        canvas.drawBitmap(mQRBitmap, (mOriginalBitmap.getWidth() - 220) / 2, mOriginalBitmap.getHeight() - 320, paint);
        return resultBitmap;
    }

    /**
     * 二维码图片圆角和边框处理
     */
    public static Bitmap addRoundCorners(Bitmap bitmap) {
        // The extra 14 pixels leave a 7-pixel margin on each side. A 240 QR gives a 254x254 canvas
        // with the QR drawn at (7, 7).
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) + 14;
        final Bitmap output = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 7, 7, paint);

        // With DST_ATOP, the white rounded rectangle shows only where the canvas is still
        // transparent (the 7-pixel margin) and clears pixels outside the 10-pixel corners. The
        // result is a white frame with rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        RectF r2 = new RectF();
        r2.left = r2.top = 0;
        r2.right = size;
        r2.bottom = size;
        canvas.drawRoundRect(r2, 10, 10, paint);

        return output;

    }
}
