/*
 * Shows a two-column, paged grid of promotion items fetched from the server, with pull-to-refresh
 * and more rows loaded when scrolling settles at the end. Tapping an item opens a detail screen.
 * Sharing an item copies its text, draws a QR code of its share URL on a background thread,
 * overlays that code on each item image, saves the results to the camera folder and offers to send
 * them to WeChat. ShareTask, QrGenerateTask and QrDecodeTask drive that share flow through this
 * class's package-visible fields (items, shareImages, qrPath, qrBitmap, handler and activity).
 * Message 222 on the handler starts composeShareImages, whose Glide callbacks count pendingImages
 * down until onImagesLoaded opens the share dialog. loadData, appendData, onRefresh and the scroll
 * listener all share page, items and promotionList.
 */
package com.quateza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.quateza.adapter.PromotionListAdapter;
import com.quateza.bean.PromotionListBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.StatusListener;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.mainutils.PackageUtils;
import com.quateza.ui.FriendsDetailActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.GridSpacingItemDecoration;
import com.quateza.views.BottomDialog;
import com.quateza.views.LoadingDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implementing StatusListener lets the adapter pass item taps here through onCode and
 * onCodeMessage, with the tapped position as an index into items.
 */
public class Fragment_Friends_child extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StatusListener {
    /**
     * Category sent as the type query parameter; onCreate reads it from the arguments and setType
     * can replace it, and the new value is used from the next loadData.
     */
    private String          type;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView    recyclerView;
    /**
     * Zero-based page index sent to the server; the scroll listener increments it before loadMore
     * and onFailure steps it back.
     */
    private int             page;
    /**
     * Latest parsed response; the scroll listener checks the size of its list to decide whether
     * another page may exist.
     */
    private PromotionListBean promotionList;
    private PromotionListAdapter adapter;
    /**
     * Set by onScrolled from the sign of dy, so more rows are loaded only when the last scroll
     * moved the content downward.
     */
    private boolean  scrollingDown = false;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Accumulated rows shown by the adapter; every item callback uses its position argument as an
     * index into this list.
     */
    List<PromotionListBean.DataBean.ListBean> items;
    /**
     * Image URLs of the item being shared, with their query strings removed by getImages.
     */
    List<String> shareImages;
    /**
     * Number of Glide image loads still running; both success and failure decrement it, and
     * onImagesLoaded acts once it reaches zero or less.
     */
    private int    pendingImages;
    /**
     * Only files whose JPEG write succeeded are added here.
     */
    private       List<File> savedFiles = new ArrayList<>();
    private IWXAPI wxApi;
    /**
     * Static so that ShareTask can show the loading dialog through the class; it is reassigned on
     * every attach.
     */
    static        Context   context;
    /**
     * Decoded QR image, filled on the UI thread by QrDecodeTask just before message 222 is sent.
     */
    Bitmap                  qrBitmap;
    Activity activity;
    /**
     * Path of the QR image file; QrGenerateTask replaces it with a path under the ewm folder
     * before writing the code.
     */
    String qrPath;
    private String sessionId;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     * Message 222 means qrBitmap is ready; any other message, such as 112 from QrGenerateTask, is
     * treated as a failure. In both cases the QR file is then deleted, because after a success its
     * pixels are already held in qrBitmap.
     */
    @SuppressLint("HandlerLeak")
    Handler  handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 222) {
                composeShareImages();
            } else {
                ToastUtils.showToast(activity, "生成二维码失败");
                LoadingDialog2.dismiss();
            }
            File file = new File(qrPath);
            if (file.exists())
                file.delete();
            super.handleMessage(msg);
        }
    };
    /**
     * Absolute path of the image that saveBitmap wrote most recently; shareToWeChat sends it when
     * the item has exactly one image.
     */
    private String sharedImagePath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance supplies these arguments. Without them type stays null, and string
        // concatenation puts the text null into the request URL.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_child, container, false);
        // WeChat API handle that sendImage uses; it is created and registered each time the view
        // is created.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Default QR path with a millisecond timestamp, used until QrGenerateTask assigns its own
        // path.
        qrPath = AppConfig.appDirPath + "_" + System.currentTimeMillis() + ".jpg";

        // Session token that is appended to every request URL built here.
        sessionId = SpUtils.getString(context,"session");
        // Resets paging so that a recreated view loads from the first page again.
        page = 0;
        initViews(view);
        loadData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the listeners that hold this fragment from views set up in initViews, which
        // onCreateView calls.
        refreshLayout.setOnRefreshListener(null);
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Frees Glide's memory cache while the page is hidden behind other fragments.
            Glide.get(context).clearMemory();
        }
    }

    @Override
    public void onRefresh() {
        // Restarting at page 0 with items emptied makes appendData take its replace branch for the
        // first response.
        page = 0;
        items.clear();
        loadData();
    }
    /**
     * Cuts each URL at its last question mark, in place, so the item's own list is changed; for
     * example a/b.jpg?w=2 becomes a/b.jpg. A null or empty list is returned unchanged.
     */
    List<String> getImages (int position) {
        //去除图片地址中"?"之后的参数
        List<String> img = items.get(position).getImg();
        if (null != img && img.size() > 0) {
            for (int i  = 0; i < img.size(); i++) {
                String url = img.get(i);
                if (url.contains("?")) {
                    img.set(i,url.substring(0, url.lastIndexOf("?")));
                }
            }
        }
        return img;
    }
    /**
     * Stores type under the key that onCreate reads; putSerializable accepts it because String is
     * Serializable.
     */
    public static Fragment_Friends_child newInstance(String type) {
        Fragment_Friends_child fragment = new Fragment_Friends_child();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadMore() {
        // Sets the wrapper to state 1 before fetching; onSuccess later sets state 2 when rows
        // arrive or state 3 when the page is empty.
        loadMoreWrapper.setLoadMoreState(1);
        loadData();
    }

    /**
     * When items is empty, the response list itself becomes items, so later pages are added into
     * that same list object; otherwise the new page is appended. In both cases the adapter
     * receives the whole accumulated list.
     */
    private void appendData() {
        if (items.size() == 0) {
            items = promotionList.getData().getList();
        } else {
            items.addAll(promotionList.getData().getList());
        }
        adapter.setPromotions(items);
    }
    private void loadData() {
        // The session id goes directly after the base URL, followed by key=1, the type and the
        // page; for the third page the URL ends in &page=2.
        String url = AppConfig.promotionListUrl + sessionId + "&key=1&type=" + type + "&page=" + page;
        HttpUtils.getSigned2(context,url, new BaseHttpRequestCallback<String>(){
            @Override
            protected void onSuccess(String data) {
                super.onSuccess(data);
                // Gson parses the body; a null result or an ec other than 200 changes neither
                // items nor the load-more state.
                promotionList =new Gson().fromJson(data,PromotionListBean.class);
                if (promotionList != null && promotionList.getEc() == 200) {
                    // A non-empty page sets state 2 and is appended. An empty list sets state 3
                    // and becomes promotionList, so the scroll listener's twelve-row test stops
                    // further paging.
                    if (promotionList.getData().getList() != null && promotionList.getData().getList().size() > 0) {
                        loadMoreWrapper.setLoadMoreState(2);
                        appendData();
                    } else
                        loadMoreWrapper.setLoadMoreState(3);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Undoes the increment made by the scroll listener, so the same page is requested
                // next time; page never drops below 0.
                if (page > 0) page--;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish also stops the refresh spinner, so the spinner ends after success as
                // well as after failure.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });

    }

    /**
     * The support Fragment calls this overload from super.onAttach(Context), so activity is set
     * for the share tasks, which use it for runOnUiThread and dp conversion.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Tapping the outer layout only closes the dialog; the WeChat button shares first and then
     * closes it.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_share_to_wx, null);
        BottomDialog dialog = new BottomDialog(context, view, R.style.dialog);
        View       shareToWx;
        shareToWx = view.findViewById(R.id.btn_to_wx);
        RelativeLayout content = view.findViewById(R.id.rl);
        dialog.show();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        shareToWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat();
                dialog.dismiss();
            }
        });
    }

    /**
     * Reports the share to the server by calling the share-count URL with the item id; the
     * callbacks only call super, so the response is not used.
     */
    private void fetchDetail(int position) {
        String url = AppConfig.promotionAddShareNumUrl + sessionId + "&id=";
        HttpUtils.getSigned(activity,url + items.get(position).getId(), new BaseHttpRequestCallback<String>() {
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
     * The counter is set to the full URL count before any load starts, so a callback that fires
     * early cannot reach zero while other loads are still running. Each loaded image gets the QR
     * overlay and is saved; a failed load only decrements the counter.
     */
    private void composeShareImages() {
        pendingImages = shareImages.size();
        for (int i = 0; i < shareImages.size(); i++) {
            final String url = shareImages.get(i);
            Glide.with(context).asBitmap().load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            pendingImages--;
                            onImagesLoaded();
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // qrBitmap must already be set, which QrDecodeTask ensures before
                            // message 222 calls composeShareImages.
                            Bitmap newBtm = composeImage(qrBitmap, resource);
                            saveBitmap(newBtm, url);
                            pendingImages--;
                            onImagesLoaded();
                        }
                    });
        }
    }

    /**
     * Needs WeChat to be installed. With exactly one image, the saved file is sent with scene 1,
     * which selects the timeline. With several images or none, only WeChat's launcher screen is
     * opened; in that case the saved images are in the gallery and the text is on the clipboard.
     */
    private void shareToWeChat() {
        if (!PackageUtils.isAppInstalled(context, "com.tencent.mm")) {
            ToastUtils.showToast(context,"您还没有安装微信");
            return;
        }
        // Nothing is sent for a single image until some image has been saved and its path
        // recorded.
        if (null != shareImages && shareImages.size() > 0) {
            if (shareImages.size() == 1) {
                if (!TextUtils.isEmpty(sharedImagePath)) {
                    sendImage(sharedImagePath, 1);
                }
            } else {
                Intent intent;
                PackageManager packageManager;
                packageManager = context.getPackageManager();
                Intent mainIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The component from WeChat's launch intent makes this MAIN/LAUNCHER intent open
                // that app; NEW_TASK starts it in its own task.
                intent.setComponent(mainIntent != null ? mainIntent.getComponent() : null);
                startActivity(intent);
            }
        } else {
            Intent intent;
            PackageManager packageManager;
            packageManager = context.getPackageManager();
            Intent mainIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(mainIntent != null ? mainIntent.getComponent() : null);
            startActivity(intent);
        }
    }

    /**
     * Called after each finished image load, and directly by ShareTask when there are no images.
     * With three images the count goes 2, 1, 0, so only the third call closes the loading dialog
     * and opens the share dialog.
     */
    final void onImagesLoaded() {
        if (pendingImages <= 0) {
            LoadingDialog2.dismiss();
            showShareDialog();
        }
    }

    private void initViews(View view) {
        // Starts with an empty list, so the first successful response takes appendData's replace
        // branch.
        items = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.swpie_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        adapter = new PromotionListAdapter(context);
        adapter.setOnItemClickListener(this);
        // The wrapper wraps the adapter, and loadMore and loadData set its state.
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 24, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests are paused while the list moves and resumed once it settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(context).resumeRequests();
                } else {
                    Glide.with(context).pauseRequests();
                }
                if (promotionList != null && promotionList.getData() != null && promotionList.getData().getList() != null) {
                    // Paging continues only while the latest response returned exactly 12 rows; a
                    // shorter or empty page stops it.
                    if (promotionList.getData().getList().size() == 12) {
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        //当前RecyclerView显示出来的最后一个的item的position
                        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        // Loads the next page when scrolling settles with the last item fully
                        // visible after a downward scroll; with 24 rows loaded, that means
                        // lastPosition is 23, which equals getItemCount() minus 1.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == layoutManager.getItemCount() - 1 && scrollingDown && (null != promotionList)) {
                            page++;
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the content moved down, toward later rows.
                scrollingDown = dy > 0;
            }
        });
    }
    /**
     * Sends a scan request for the file so that it appears in the gallery.
     */
    private void notifyMediaScanner(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
    /**
     * Places str on the clipboard as plain text; requireNonNull throws NullPointerException if the
     * fragment has no activity.
     */
    void copyToClipboard(String str) {
        // 获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, str);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array.
     */
    private int findMax(int[] arr) {
        int max = Integer.MIN_VALUE;
        for (int i : arr) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Items whose is_share is 1 only show their share_msg. Otherwise the Runnable given to
     * checkAuthForType opens FriendsDetailActivity with the item under the extra key ListBean.
     */
    @Override
    public void onCode(final int position) {
        // getIs_share() must not be null here, or equals throws.
        if (items.get(position).getIs_share().equals("1")) {
            ToastUtils.showToast(activity,items.get(position).getShare_msg());
            return;
        }
        MainUtils.checkAuthForType(this, new Runnable() {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    Intent intent = new Intent(context, FriendsDetailActivity.class);
                    intent.putExtra("ListBean", items.get(position));
                    startActivity(intent);
                }
            }
        },1);
    }

    @Override
    public void onCodeMessage(final int position, String quantity) {

        // Same is_share rule as in onCode; an item already marked 1 only shows its message.
        if (items.get(position).getIs_share().equals("1")) {
            ToastUtils.showToast(activity,items.get(position).getShare_msg());
            return;
        }
        // The share is reported to the server before checkAuthForType runs ShareTask.
        fetchDetail(position);
        //生成二维码并合成分享图片
        final ShareTask shareTask = new ShareTask(this, position);

        MainUtils.checkAuthForType(this, shareTask,1);
    }

    /**
     * Draws the item image onto a new bitmap of the same size, scales the QR to one third of the
     * screen width, adds a rounded frame, and places it centred with its top 660 px above the
     * bottom edge. For a 1080 px screen and a 1080x1920 image, the QR is 360 px, becomes 374 px
     * after roundCorners, and is drawn at x = (1080 - 360) / 2 = 360 and y = 1920 - 660 = 1260.
     */
    private Bitmap composeImage(Bitmap qr, Bitmap bmp) {

        //创建合成的背景bitmp
        Bitmap mbp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        //计算实际屏幕宽度
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Screen width sets the QR size, independent of the image's own width.
        int            w  = dm.widthPixels;
        //缩放二维码bitmp
        Bitmap newBmp =  Bitmap.createScaledBitmap(qr, w / 3, w / 3, true);
        //圆角
        newBmp = roundCorners(newBmp);
        //底图画布
        Canvas dstCanvas = new Canvas(mbp);
        //新建画笔
        Paint paint = new Paint();
        // With no transfer mode set, the paint's colour does not affect how the bitmaps are drawn.
        paint.setColor(Color.BLACK);
        //画底图
        dstCanvas.drawBitmap(bmp, new Matrix(), paint);
        //画二维码，水平居中，距底部660像素
        dstCanvas.drawBitmap(newBmp, (bmp.getWidth() - (dm.widthPixels / 3)) / 2, bmp.getHeight() - 660, paint);
        return mbp;
    }
    public static Bitmap roundCorners(Bitmap source) {
        // The output is 14 px larger than the shorter side, leaving a 7 px margin on each edge; a
        // 360x360 QR gives a 374x374 result.
        int size = Math.min(source.getWidth(), source.getHeight()) + 14;
        Bitmap result = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Starts from a fully transparent canvas, so everything outside the later rounded
        // rectangle stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // 留出7像素边距绘制原图
        canvas.drawBitmap(source, 7, 7, paint);
        //画圆角
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        RectF r=new RectF();
        r.left = 0;
        r.top = 0;
        r.right = size;
        r.bottom = size;
        // With DST_ATOP the QR pixels already drawn inside the rectangle are kept, and the white
        // paint fills only the transparent parts of it. The result is a white 7 px frame with
        // corners of radius 10 px, and transparent corners outside it.
        canvas.drawRoundRect(r,10,10,paint);

        return result;
    }

    private void saveBitmap(Bitmap bitmp, String imageUrl) {
        // Names the file after the last path segment of the URL, so .../pic/a1.jpg becomes
        // syPro_share_a1.jpg; sharing the same URL again overwrites that file.
        String imagename = "syPro_share_" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        //生成路径
        File appDir = new File(AppConfig.cameraDir);
        if (!appDir.exists()) {
            //如果文件夹不存在，则创建一个文件夹
            if (!appDir.mkdirs()) {
                // When the folder cannot be created nothing is saved, but the caller still
                // decrements pendingImages.
                return;
            }
        }

        //保存图片
        File file = new File(appDir, imagename);
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);

            boolean written = bitmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            // The composed bitmap is recycled after compress, whether or not the write succeeded.
            bitmp.recycle();
            fOut.close();
            // Turning a false return from compress into an exception sends it to the catch block.
            if (!written) {
                throw new IOException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write is not recorded, scanned or shared.
            return;
        }
        // With several images sharedImagePath ends as the one that finished last.
        savedFiles.add(file);
        // The path points to the JPEG just written; shareToWeChat sends it, and the media scanner
        // call below registers it.
        sharedImagePath = file.getAbsolutePath();
        //更新图库
        notifyMediaScanner(sharedImagePath);
    }

    private void sendImage(String path, int scene) {
        WXImageObject imgObj = new WXImageObject();
        // WeChat reads the image from this file path rather than from in-memory bytes.
        imgObj.setImagePath(path);

        WXMediaMessage msg = new WXMediaMessage(imgObj);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 selects a chat session; any other value selects the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
}
