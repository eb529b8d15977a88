/*
 * Shows a three-column grid of poster items of one type, fetched page by page through a signed
 * request; swiping refreshes it and scrolling to the end loads more. Tapping an item's code passes
 * an auth check, then shows the item's share message or opens a popup. From the popup, a worker
 * thread writes a QR image of the item's share URL. The Handler then loads the poster, and
 * drawPoster overlays the framed QR. saveBitmap writes a JPEG and either scans it into the gallery
 * or sends it as an image share. Fields imageUrl, qrBitmap and shareMode carry state between these
 * steps.
 */
package com.quateza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.LoadMoreWrapper;
import com.quateza.adapter.PosterListAdapter;
import com.quateza.baseui.LazyFragment;
import com.quateza.bean.PosterListBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.StatusListener;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.QrCodeUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 推广
 */
public class Fragment_Poster_child extends LazyFragment implements StatusListener,SwipeRefreshLayout.OnRefreshListener {
    private PosterListBean posterListBean;
    private List<PosterListBean.DataBean.ListBean> items;
    private PosterListAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreWrapper loadMoreWrapper;
    private Activity activity;
    private String type;
    private String session;
    /**
     * Zero-based page index sent with each request. It is incremented before loadMore, reset to 0
     * by onRefresh and onLazyLoad, and stepped back after a failed request.
     */
    private int page = 0;
    private String imageUrl;
    /**
     * Static, so the context from the most recent onAttach is shared by every instance of this
     * class; Glide, toast, dialog and HTTP calls here use it.
     */
    private static Context context2;
    /**
     * Set from the latest scroll delta; loading the next page needs the last movement to be
     * downward (dy > 0).
     */
    private boolean scrolledDown = false;
    private String savedPath;
    private Bitmap qrBitmap;
    private IWXAPI wxApi;
    /**
     * Set to 1 by the download button and 2 by the share button; saveBitmap saves and scans for 1
     * and shares for any other value.
     */
    private int shareMode;
    /**
     * The what code for a written QR image; any other code reaching the handler takes the failure
     * branch.
     */
    private static final int S_QR_CODE_123 = 222;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context2 =context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        refreshLayout.setOnRefreshListener(null);
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Glide.get(context2).clearMemory();
        }
    }

    @Override
    public void onRefresh() {
        // Starting from page 0 with an empty list makes updateList take its first-page branch when
        // the response arrives.
        page = 0;
        items.clear();
        requestList();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both branches then delete the temporary QR file in msg.obj. On success it was
            // already decoded into qrBitmap before this message was posted, so the poster step no
            // longer reads the file.
            if(msg.what==S_QR_CODE_123){
                loadAndSavePoster();
            }else{
                ToastUtils.showToast(activity,"生成二维码失败");
                LoadingDialog2.dismiss();
            }
            File localFile = new File((String) msg.obj);
            if (localFile.exists()) {
                localFile.delete();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * When the poster bitmap arrives, the dialog closes and the poster with qrBitmap drawn on it
     * is saved; if loading fails, only the dialog is closed.
     */
    private void loadAndSavePoster(){
        LoadingDialog2.show(context2);
        Glide.with(context2)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        LoadingDialog2.dismiss();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        LoadingDialog2.dismiss();
                        saveBitmap(drawPoster(qrBitmap,resource),imageUrl);
                    }
                });
    }

    private void loadMore() {
        loadMoreWrapper.setLoadMoreState(1);
        requestList();
    }

    private void updateList() {
        // A response without data or a list leaves items and the adapter unchanged.
        if (posterListBean.getData() == null || posterListBean.getData().getList() == null) {
            return;
        }

        // On the first page the response's own list object becomes items, so later pages are
        // appended to that same list.
        if (items.size() == 0) {
            items = posterListBean.getData().getList();
        } else {
            items.addAll(posterListBean.getData().getList());
        }

        adapter.setPosters(items);
    }

    private void requestList() {
        String url = AppConfig.promotionListUrl+session+"&key=2&type="+type+"&page="+page;
        HttpUtils.getSigned2(context2, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                posterListBean = new Gson().fromJson(s, PosterListBean.class);
                // Only ec 200 counts as success; any other parsed response sets load-more state 3
                // and leaves the list as it was.
                if (posterListBean != null && posterListBean.getEc() == 200) {
                    loadMoreWrapper.setLoadMoreState(2);
                    updateList();
                }else {
                    loadMoreWrapper.setLoadMoreState(3);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Undoes the increment made before loadMore, so the same page is asked for next
                // time; page 0 never goes below 0.
                if (page > 0) page--;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onStart() {
                super.onStart();

            }
        });
    }

    /**
     * Stored under "type", which onCreate reads back with getString.
     */
    public static Fragment_Poster_child newInstance(String type) {
        Fragment_Poster_child fragment = new Fragment_Poster_child();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    protected void initLazyView() {
        session = SpUtils.getString(context2,"session");
        wxApi = WXAPIFactory.createWXAPI(context2, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        items = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swpie_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        adapter = new PosterListAdapter(context2);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(context2, 3));
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledDown = dy > 0;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests are paused while the grid moves and resumed once it stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(context2).resumeRequests();
                } else {
                    Glide.with(context2).pauseRequests();
                }
                if (posterListBean == null || posterListBean.getData() == null) {
                    return;
                }
                GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                int lastCompletelyVisableItemPositions = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                // Needs three things: scrolling has stopped, the last adapter item is fully
                // visible, and the last movement was down. With 9 items, the last completely
                // visible position must be 8.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastCompletelyVisableItemPositions == gridLayoutManager.getItemCount()-1
                        && scrolledDown) {
                    if (posterListBean != null) {
                        page++;
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    protected void onLazyLoad() {
        page = 0;
        requestList();}

    @Override
    protected void onLazyStop() {

    }

    @Override
    protected View createLazyView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poster_child,container,false);
    }

    private int findMax(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public void onCodeMessage(int status, String msg) {

    }

    @Override
    public void onCode(final int position) {
        // The share flow runs in the Runnable given to AuthHelper.checkAuthForType with type 1. An
        // item whose is_share is "1" only shows its share_msg; any other value opens the popup.
        AuthHelper.checkAuthForType(this, new Runnable() {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    if (items.get(position).getIs_share().equals("1")) {
                        ToastUtils.showToast(activity, items.get(position).getShare_msg());
                    } else {
                        showSharePopup(position);
                    }
                }
            }
        }, 1);
    }

    private void saveBitmap(Bitmap bitmap, String imgUrl) {
        // The name is the URL's last path segment, already stripped of its query by createQrCode.
        // For example, .../img/p12.jpg?v=3 gives syPro_share_p12.jpg, so saving the same poster
        // again overwrites that file.
        String suffix = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
        String fileName = "syPro_share_"+suffix;
        File file2 = new File(AppConfig.cameraDir);
        if (!file2.exists()) {
            if (!file2.mkdirs()) {
                return;
            }
        }

        File file = new File(file2, fileName);
        String filePath = file.getAbsolutePath();
        savedPath = filePath;

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100. The bitmap is recycled straight after, so it can't be drawn
            // again. A false result from compress is turned into an IOException so it ends in the
            // same failure toast as a write error.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            bitmap.recycle();
            fos.close();
            if (!written) {
                throw new IOException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(context2, "保存失败");
            return;
        }

        // Mode 1 shows the saved path and asks the media scanner to index it; otherwise the file
        // is shared with flag 1, the timeline scene.
        if (shareMode == 1) {
            ToastUtils.showToast(context2, "保存成功，保存地址为" + savedPath);
            notifyMediaScanner(filePath);
        } else {
            shareImage(filePath,1);
        }

    }

    private void showSharePopup(int position) {
    	// Stored in the field because the QR, poster load and save steps that follow read imageUrl
    	// rather than the position.
    	imageUrl = items.get(position).getImg();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_poster_image, null);
        final AlertDialog dialog = new AlertDialog.Builder(context2, R.style.dialog).create();
        dialog.setView(view);
        ImageView imgQR = (ImageView) view.findViewById(R.id.img_qr);
        LinearLayout llDownload = (LinearLayout) view.findViewById(R.id.ll_download);
        LinearLayout llShare = (LinearLayout) view.findViewById(R.id.ll_share);

        Glide.with(context2)
                .asDrawable()
                .load(imageUrl)
                .into(imgQR);

        imgQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Both buttons start the same QR and poster pipeline and differ only in shareMode, which
        // saveBitmap reads at the end.
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMode = 1;
                createQrCode(position);
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMode = 2;
                createQrCode(position);
            }
        });

        dialog.show();
    }

    private void createQrCode(final int position) {
    	// Removing the query also changes the URL Glide loads the poster from in
    	// loadAndSavePoster.
    	if (imageUrl.contains("?"))
    		imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("?"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Temporary QR file named by the current time in milliseconds under appDir/ewm/;
                // the handler deletes it after use.
                final String path = AppConfig.appDir+"/ewm/"+"_"+System.currentTimeMillis()+".jpg";
                if (!new File(AppConfig.appDir+"/ewm/").exists()) {
                    new File(AppConfig.appDir+"/ewm/").mkdir();

                }
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The QR side is a third of the screen width in pixels, passed through dip2px; a
                // 1080-pixel-wide screen passes 360.
                int size2 = (int)DensityUtils2.dip2px(activity,displayMetrics.widthPixels/3);
                int size3 = (int)DensityUtils2.dip2px(activity,displayMetrics.widthPixels/3);
                boolean result = QrCodeUtils.createQrImage(items.get(position).getUser_share_url(),size2,size3,null,path);
                if (result) {
                    // The file is decoded on the main thread before the message is posted, so
                    // qrBitmap is set by the time the handler calls loadAndSavePoster.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrBitmap = BitmapFactory.decodeFile(path);
                            handler.obtainMessage(S_QR_CODE_123, path).sendToTarget();
                        }
                    });
                } else {
                    // 112 differs from S_QR_CODE_123, so the handler shows the failure toast and
                    // closes the dialog.
                    handler.obtainMessage(112, path).sendToTarget();
                }
            }
        }).start();
    }

    private void shareImage(String path,int flag) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);
        WXMediaMessage msg = new WXMediaMessage(imgObj);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Flag 0 sends to a chat session; any other flag posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void notifyMediaScanner(String mediaFile) {
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri localUri = Uri.fromFile(new File(mediaFile));
        localIntent.setData(localUri);
        context2.sendBroadcast(localIntent);
    }

    /* 绘制海报 */
    private Bitmap drawPoster(Bitmap qrCode, Bitmap posterImage) {
        // The QR is scaled to a square of a third of the screen width, then framed by
        // toRoundedCorners. With a 1080 screen and a 1080x1920 poster, that gives a 360 square, a
        // 374 framed QR, x = 360 and y = 1260, which is 660 pixels above the poster's bottom.
        Bitmap newbmp = Bitmap.createBitmap(posterImage.getWidth(), posterImage.getHeight(), posterImage.getConfig());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int size = width / 3;
        qrCode = toRoundedCorners(Bitmap.createScaledBitmap(qrCode, size, size, true));

        int qrPosX = (posterImage.getWidth()-width/3)/2;
        int qrPosy = posterImage.getHeight()-660;

        Canvas cv = new Canvas(newbmp);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Matrix m = new Matrix();
        // The poster goes down first with an identity matrix, so the QR drawn next lies on top of
        // it.
        cv.drawBitmap(posterImage, m, paint);
        cv.drawBitmap(qrCode, qrPosX,qrPosy,paint);
        return newbmp;
    }

    /**
     * 圆角处理
     *
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap) {
        // The output is 14 pixels larger than the shorter side, and the bitmap is drawn 7 pixels
        // in, leaving a 7-pixel border; a 360 square gives 374.
        int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight())+14;
        Bitmap output = Bitmap.createBitmap(diameter,diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE); // Corner color
        canvas.drawBitmap(bitmap, 7, 7, paint);
        // With DST_ATOP, the white rounded rectangle keeps the bitmap where it was drawn. It fills
        // the empty 7-pixel border with white and leaves the area outside the radius-10 corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.right = diameter;
        rectF.top = 0;
        rectF.bottom = diameter;
        float radius = 10;// 圆角半径
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return output;
    }
}
