/*
 * Builds a friend-invitation screen that shows invite progress and lets the user share a link to
 * WeChat chat or timeline, QQ or Qzone, or open a QR code. onCreate reads the stored session id,
 * sets up the QQ and WeChat SDK handles, wires the views, then starts three independent signed GET
 * requests. The share-list request fills the success and failure lists and the share-type grid.
 * The share-content request fills shareContent, which every share path needs. The marquee request
 * feeds the scrolling ticker. Sharing is blocked with a toast until shareContent has loaded and
 * its is_share flag equals 1.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sunfusheng.marqueeview.MarqueeView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.FreeAllowancesAdapter;
import com.quateza.adapter.ScoresAdapter;
import com.quateza.adapter.SharePersonAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.FreeAllowancesBean;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.bean.ShareContent;
import com.quateza.bean.SharePerson;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.ProgressLinearLayout;
import com.quateza.views.BottomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享好友
 */
public class ShareFriendsActivity1 extends BaseBlueActivity implements View.OnClickListener {
    private ImageView topBackImage;
    private TextView topTitle, topRight;
    private ScrollView scrollView;
    private TextView unusedLabel, goShareListsButton;
    private MarqueeView marqueeView;
    private LinearLayout marqueeLayout;
    /**
     * Read from SpUtils under "session" and appended to each request URL, so it must be set before
     * any load method runs; showSharePopup and onActivityResult re-read it after a login.
     */
    private String sessionId;
    /**
     * Switched to its loading state only by loadShareList, and back to content when that request
     * ends, whether it succeeds, fails or hits a parse error.
     */
    private ProgressLinearLayout progressLayout;
    private ImageView shareCenterImage1, shareCenterImage2;
    /**
     * Backs the "success" list in the invite dialog; it is built over successList in initView and
     * handed that list again after each reload.
     */
    private FreeAllowancesAdapter sharePersonAdapter;
    private SharePersonAdapter unSharePersonAdapter;
    TextView successCountText, failCountText, emptyText;
    private IWXAPI wxApi;
    private Tencent tencent;
    private GridView shareTypeGrid;
    private ScoresAdapter shareTypeAdapter;
    /**
     * Holds the last "em" message from the share-content response and is shown whenever sharing is
     * refused; it stays null until that response has been parsed.
     */
    private String errorMessage;
    /**
     * Filled by loadShareList from the response's "success" array and read by the invite dialog
     * for its count label and empty-state text.
     */
    private List<FreeAllowancesBean> successList = new ArrayList<>();
    private List<SharePerson> unsuccessList = new ArrayList<>();

    /**
     * Stays null until loadShareContent gets ec 200; every share method reads its title, content,
     * url and image from here, so callers check it first.
     */
    private ShareContent shareContent = null;
    /**
     * A single listener instance is passed to both QQ share calls; its callbacks do nothing.
     */
    ShareUiListener uiListener = new ShareUiListener();
    /**
     * Backs the share-type grid, so a grid position indexes straight into this list in the item
     * click handler.
     */
    private List<ScoresActivityBean> shareTypes = new ArrayList<>();
    List<String> unusedList = new ArrayList<>();
    /**
     * Items for the scrolling ticker, rebuilt on each successful marquee response.
     */
    private List<String> marqueeItems = new ArrayList<>();

    /**
     * Looks up the views, sets the title, builds both list adapters and installs click handlers.
     * It must run before the load methods, because their callbacks write into these views and
     * adapters.
     */
    private void initView() {
        String title = getIntent().getStringExtra("title");
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        topBackImage = (ImageView) findViewById(R.id.top_back);
        topTitle = (TextView) findViewById(R.id.top_title);
        topRight = (TextView) findViewById(R.id.top_right);
        marqueeLayout = (LinearLayout) findViewById(R.id.ll_marqueeView);
        scrollView = (ScrollView) findViewById(com.ehking.sdk.wepay.R.id.scrollView);

        goShareListsButton = (TextView) findViewById(R.id.tv_goShareLists);
        shareTypeGrid = (GridView) findViewById(R.id.gv_shareType);
        shareCenterImage1 = (ImageView) findViewById(R.id.img_shareCenter1);
        shareCenterImage2 = (ImageView) findViewById(R.id.img_shareCenter2);

        // A missing or empty "title" extra falls back to the default "邀请好友" heading.
        if (title != null && !title.equals(""))
            topTitle.setText(title);
        else
            topTitle.setText("邀请好友");

        // The adapters are created over the same list objects that loadShareList later clears and
        // refills, so the invite dialog sees fresh data without new adapters.
        sharePersonAdapter = new FreeAllowancesAdapter(successList, this);
        unSharePersonAdapter = new SharePersonAdapter(unsuccessList, this);

        goShareListsButton.setOnClickListener(this);
        topBackImage.setOnClickListener(this);
        topRight.setOnClickListener(this);
        shareCenterImage1.setOnClickListener(this);

        marqueeView = (MarqueeView) findViewById(R.id.marqueeView);

        // Each grid cell is one entry of shareTypes, and its id picks the action: 1 opens the QR
        // popup, 2 opens the share-channel sheet, 3 starts ShareEwmActivity. Any other id does
        // nothing.
        shareTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Rapid repeat taps are dropped, so a double tap cannot open two dialogs.
                if (MainUtils.isFastClick())
                    return;
                // Before shareContent loads, or if it failed to load, the tap only shows
                // errorMessage. That text is whatever "em" the server last sent, or null if no
                // response has been parsed yet.
                if (shareContent == null) {
                    ToastUtils.showToast(getApplicationContext(), errorMessage);
                    return;
                }
                // A loaded share content still refuses sharing unless is_share is exactly 1; the
                // server's message explains why.
                if (shareContent.getIs_share() != 1) {
                    ToastUtils.showToast(getApplicationContext(), errorMessage);
                    return;
                }
                int id = shareTypes.get(i).getId();
                switch (id) {
                    case 1:
                        showQrCode();
                        break;
                    case 2:
                        // Builds the same bottom sheet as showSharePopup, except that no listener
                        // is set on the QR row. Each channel button dismisses the sheet after it
                        // starts its share.
                        View popShareApp = LayoutInflater.from(ShareFriendsActivity1.this).inflate(R.layout.pop_shareapp, null);
                        final BottomDialog bottomDialog = new BottomDialog(ShareFriendsActivity1.this, popShareApp, R.style.dialog);
                        bottomDialog.show();
                        LinearLayout llWxFriends = (LinearLayout) popShareApp.findViewById(R.id.ll_wxfriends);
                        LinearLayout llWxFriendsZone = (LinearLayout) popShareApp.findViewById(R.id.ll_wxfriendsZone);
                        LinearLayout llQqFriends = (LinearLayout) popShareApp.findViewById(R.id.ll_qqfriends);
                        LinearLayout llQqFriendsZone = (LinearLayout) popShareApp.findViewById(R.id.ll_qqfriendsZone);
                        LinearLayout llQrcode = (LinearLayout) popShareApp.findViewById(R.id.ll_qrCode);
                        // The QR row is hidden here because the grid already offers QR sharing as
                        // its own cell.
                        llQrcode.setVisibility(View.GONE);
                        llWxFriends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareToWeChat(0);
                                bottomDialog.dismiss();
                            }
                        });
                        llWxFriendsZone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareToWeChat(1);
                                bottomDialog.dismiss();
                            }
                        });
                        llQqFriends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The QQ chat share lives in getSecureFlag; Qzone goes through
                                // shareToQzone.
                                getSecureFlag();
                                bottomDialog.dismiss();
                            }
                        });
                        llQqFriendsZone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareToQzone();
                                bottomDialog.dismiss();
                            }
                        });
                        break;
                    case 3:
                        Intent intent = new Intent(getApplicationContext(), ShareEwmActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Fetches the share payload for this session. On ec 200 the "data" object is mapped by Gson
     * into shareContent; any other ec only shows the server message. Network failures fall back to
     * the base callback and leave shareContent unchanged.
     */
    private void loadShareContent() {
        String url = AppConfig.userShareUrl + sessionId;
        HttpUtils.getSigned(ShareFriendsActivity1.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int ec = jsonObject.getInt("ec");
                    // "em" is stored before ec is checked, so errorMessage also holds the refusal
                    // text for later share attempts. If "em" is missing, getString throws and
                    // shareContent is left as it was.
                    errorMessage = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        shareContent = gson.fromJson(dataJson.toString(), ShareContent.class);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), errorMessage);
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
     * Loads the invite counts and share options: the two banner images, the invited and
     * not-yet-successful users, and the "details" array that drives the share-type grid.
     */
    private void loadShareList() {
        // The loading state is cleared on every exit path below: after the try/catch in onSuccess
        // and in onFailure.
        progressLayout.showLoading();
        String url = AppConfig.userShareNumberUrl + sessionId;
        HttpUtils.getSigned(ShareFriendsActivity1.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // These getString and getJSONArray calls throw JSONException if a key is
                        // missing. In that case nothing below runs, so the previous lists and grid
                        // stay as they were.
                        String up_img = dataJson.getString("vip_up_img");
                        String down_img = dataJson.getString("vip_down_img");
                        String success_number = dataJson.getString("success_number");
                        JSONArray users = dataJson.getJSONArray("success");
                        JSONArray unSuccessUsers = dataJson.getJSONArray("no_success");
                        ImageLoader.getInstance().displayImage(up_img, shareCenterImage1);
                        ImageLoader.getInstance().displayImage(down_img, shareCenterImage2);
                        // Both lists are cleared before refilling, so a reload replaces entries
                        // instead of appending duplicates. For example, two users in "success"
                        // leave successList with exactly two items.
                        successList.clear();
                        unsuccessList.clear();
                        if (users.length() > 0) {
                            for (int x = 0; x < users.length(); x++) {
                                Gson gson = new Gson();
                                FreeAllowancesBean sharePerson = gson.fromJson(users.get(x).toString(), FreeAllowancesBean.class);
                                successList.add(sharePerson);
                            }
                        }

                        if (unSuccessUsers.length() > 0) {
                            for (int x = 0; x < unSuccessUsers.length(); x++) {
                                Gson gson = new Gson();
                                SharePerson sharePerson = gson.fromJson(unSuccessUsers.get(x).toString(), SharePerson.class);
                                unsuccessList.add(sharePerson);
                            }
                        }
                        // The grid's items come from the server. Each entry's id, checked in the
                        // grid click handler, decides which share action that cell starts.
                        JSONArray shareDetails = dataJson.getJSONArray("details");
                        shareTypes.clear();
                        for (int i = 0; i < shareDetails.length(); i++) {
                            Gson gson = new Gson();
                            ScoresActivityBean shareType = gson.fromJson(shareDetails.get(i).toString(), ScoresActivityBean.class);
                            shareTypes.add(shareType);
                        }
                        // The grid adapter is made on the first response and only notified after
                        // that, because shareTypes is the same list object the adapter already
                        // holds.
                        if (shareTypeAdapter == null) {
                            shareTypeAdapter = new ScoresAdapter(shareTypes, getApplicationContext());
                            shareTypeGrid.setAdapter(shareTypeAdapter);
                        } else {
                            shareTypeAdapter.notifyDataSetChanged();
                        }

                        // Only the success adapter is refreshed here; the failure adapter gets
                        // unsuccessList when its tab is picked in the invite dialog.
                        sharePersonAdapter.setItems(successList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so a parse error still hides the loading indicator.
                progressLayout.showContent();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                progressLayout.showContent();
            }
        });
    }

    /**
     * Fetches a list of strings for the ticker. With a non-empty "data" array the ticker is shown
     * and restarted; otherwise the ticker row is hidden.
     */
    private void loadMarquee() {
        String url = AppConfig.userShareListUrl + sessionId;
        HttpUtils.getSigned2(ShareFriendsActivity1.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        marqueeItems.clear();
                        // An empty string always comes first in the ticker list. For example, a
                        // response of ["a","b"] gives ["", "a", "b"], and the ticker starts on a
                        // blank line before the first real item.
                        marqueeItems.add("");
                        JSONArray users = jsonObject.getJSONArray("data");
                        if (users != null && users.length() > 0) {
                            for (int x = 0; x < users.length(); x++) {
                                marqueeItems.add(users.get(x).toString());
                            }
                            marqueeLayout.setVisibility(View.VISIBLE);
                            // startWithList is called again on every successful response, running
                            // the bottom-in and top-out animations over the rebuilt list.
                            marqueeView.startWithList(marqueeItems, R.anim.anim_bottom_in, R.anim.anim_top_out);
                        } else {
                            marqueeLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The empty onStart and onFinish overrides replace the base callback's behavior, so
            // this request runs without any loading feedback.
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });

    }


    /**
     * Opened from the first share banner. It applies the same shareContent and is_share checks as
     * the grid, then shows the share-channel sheet.
     */
    private void showSharePopup() {
        if (shareContent == null) {
            // With no share content yet, the session is re-read. If it is empty, the login screen
            // is started with request code 99, and onActivityResult reloads the share content
            // after a successful login.
            sessionId = SpUtils.getString(getApplicationContext(), "session");
            if (sessionId.equals("")) {
                Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(newIntent, 99);
            }
            // The toast shows even when login is started, and it returns early either way, so no
            // sheet opens on this tap.
            ToastUtils.showToast(getApplicationContext(), errorMessage);
            return;
        }
        if (shareContent.getIs_share() != 1) {
            ToastUtils.showToast(getApplicationContext(), errorMessage);
            return;
        }
        // Each call inflates a new layout and dialog. Views from an earlier sheet are not reused.
        View popShareApp = LayoutInflater.from(this).inflate(R.layout.pop_shareapp, null);
        final BottomDialog bottomDialog = new BottomDialog(this, popShareApp, R.style.dialog);
        bottomDialog.show();
        LinearLayout llWxFriends = (LinearLayout) popShareApp.findViewById(R.id.ll_wxfriends);
        LinearLayout llWxFriendsZone = (LinearLayout) popShareApp.findViewById(R.id.ll_wxfriendsZone);
        LinearLayout llQqFriends = (LinearLayout) popShareApp.findViewById(R.id.ll_qqfriends);
        LinearLayout llQqFriendsZone = (LinearLayout) popShareApp.findViewById(R.id.ll_qqfriendsZone);
        LinearLayout llQrcode = (LinearLayout) popShareApp.findViewById(R.id.ll_qrCode);
        llQrcode.setVisibility(View.GONE);
        llWxFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(0);
                bottomDialog.dismiss();
            }
        });
        llWxFriendsZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(1);
                bottomDialog.dismiss();
            }
        });
        llQqFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSecureFlag();
                bottomDialog.dismiss();
            }
        });
        llQqFriendsZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQzone();
                bottomDialog.dismiss();
            }
        });
        llQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShareEwmActivity.class);
                startActivity(intent);
                bottomDialog.dismiss();
            }
        });


    }

    /**
     * Shows the invite-results dialog with two tabs, successful and not yet successful. Both lists
     * share a single empty-state label, and the success tab is active when the dialog opens.
     */
    private void showShareDialog() {
        View popShareList = LayoutInflater.from(ShareFriendsActivity1.this).inflate(R.layout.dialog_shareuser, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(popShareList);
        dialog.show();
        // These fields are reassigned each time the dialog opens, so the tab listeners below
        // always point at the current dialog's views.
        successCountText = (TextView) popShareList.findViewById(R.id.tv_shareSuccess);
        failCountText = (TextView) popShareList.findViewById(R.id.tv_shareFail);
        emptyText = (TextView) popShareList.findViewById(R.id.tv_em);
        ImageView img_finish = (ImageView) popShareList.findViewById(R.id.img_finish);
        final ListView shareUserList = (ListView) popShareList.findViewById(R.id.lv_shareperson);
        final ListView unShareUserList = (ListView) popShareList.findViewById(R.id.lv_un_shareperson);
        shareUserList.setAdapter(sharePersonAdapter);
        unShareUserList.setAdapter(unSharePersonAdapter);
        // Counts come from the current list sizes. For example, 3 successes and 1 failure give
        // "已成功邀请(3)人" and "未成功邀请(1)人".
        successCountText.setText("已成功邀请(" + successList.size() + ")人");
        failCountText.setText("未成功邀请(" + unsuccessList.size() + ")人");
        // The empty-state text at first reflects only the success list, which matches the tab that
        // is active when the dialog opens.
        if (successList.size() == 0) {
            emptyText.setText("暂无数据");
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // Choosing the success tab highlights it, dims the failure tab, swaps which list is
        // visible, and sets the empty label from the success list's size.
        successCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successCountText.setTextColor(getResources().getColor(R.color.maincolor));
                successCountText.setBackgroundResource(R.drawable.rect_white);
                failCountText.setTextColor(getResources().getColor(R.color.fra_textcolor_new));
                failCountText.setBackgroundResource(R.drawable.rect_gray_topright);
                shareUserList.setVisibility(View.VISIBLE);
                unShareUserList.setVisibility(View.GONE);
                // Handing the list back to the adapter picks up any reload that arrived while the
                // dialog was open.
                sharePersonAdapter.setItems(successList);
                if (successList.size() == 0) {
                    emptyText.setText("暂无数据");
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);

                }
            }
        });
        // Does the same as the success tab in reverse, and is the only place the failure adapter
        // is given unsuccessList.
        failCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failCountText.setTextColor(getResources().getColor(R.color.maincolor));
                failCountText.setBackgroundResource(R.drawable.rect_white);
                successCountText.setTextColor(getResources().getColor(R.color.fra_textcolor_new));
                successCountText.setBackgroundResource(R.drawable.rect_gray_topleft);
                shareUserList.setVisibility(View.GONE);
                unShareUserList.setVisibility(View.VISIBLE);
                // The empty label is shared, so its visibility must be recomputed from the list
                // now showing.
                unSharePersonAdapter.setPersons(unsuccessList);
                if (unsuccessList.size() == 0) {
                    emptyText.setText("暂无数据");
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);

                }
            }
        });
        img_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a centered, dimmed popup over the grid and loads the share content's code image URL
     * into its WebView. Only the grid click path calls it, after shareContent has been checked.
     */
    private void showQrCode() {
        View popShareApp = LayoutInflater.from(this).inflate(R.layout.pop_code, null);
        // The background is dimmed to 60% opacity and the popup fills the width; dismissing it
        // only writes a log line.
        new CustomPopWindow.PopupWindowBuilder(this)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(popShareApp)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(shareTypeGrid, Gravity.CENTER, 0, 0);
        // The WebView settings let the page fit its width with zoom turned off, so the code image
        // is scaled to the popup rather than shown at its natural size.
        WebView webView = (WebView) popShareApp.findViewById(R.id.wb_qr);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        // shareContent must be non-null here; the grid's click guard makes sure of this before
        // showQrCode runs.
        webView.loadUrl(shareContent.getCodeImg());
    }


    /**
     * Forwards every result to the QQ SDK first so its share callbacks can reach uiListener. It
     * then handles the login started from showSharePopup with request code 99.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tencent.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads the share content. The share list and marquee keep the
        // data they fetched with the earlier session.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                sessionId = SpUtils.getString(getApplicationContext(), "session");
                loadShareContent();
            }
        }
    }

    /**
     * Handles the header and banner taps. Back finishes the screen, the right header text opens a
     * message screen, the list button opens the invite dialog, and the first banner opens the
     * share sheet.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                // The message screen gets the header's current text as its title, plus a fixed
                // type of 12.
                Intent messageIntent = new Intent(getApplicationContext(), MessageNewsActivity.class);
                messageIntent.putExtra("title", topRight.getText().toString());
                messageIntent.putExtra("type", 12);
                startActivity(messageIntent);
                break;
            case R.id.tv_goShareLists:
                showShareDialog();
                break;
            case R.id.img_shareCenter1:
                showSharePopup();
                break;
            default:
                break;
        }
    }

    /**
     * The session id is read before initView and the three loads because each request URL is built
     * from it. The QQ and WeChat handles are created before any share or result callback can use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharefriends1);
        sessionId = SpUtils.getString(ShareFriendsActivity1.this, "session");
        // The WeChat API is created and registered with the same app id string; registration has
        // to happen before sendReq is used in shareToWeChat.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", ShareFriendsActivity1.this);
        wxApi = WXAPIFactory.createWXAPI(ShareFriendsActivity1.this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        initView();

        // The three requests run independently and may finish in any order. Share actions stay
        // blocked until loadShareContent has filled shareContent.
        loadShareList();
        loadShareContent();
        loadMarquee();
    }

    /**
     * 分享qq空间
     */
    public void shareToQzone() {
        // Shares shareContent to Qzone through the QQ SDK using bundle keys: type 1, title,
        // summary, target link and an image list. The caller must have checked that shareContent
        // is non-null.
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareContent.getTitle());// 标题
        bundle.putString("summary", shareContent.getContent());// 摘要
        bundle.putString("targetUrl", shareContent.getUrl());// 内容地址
        ArrayList<String> imageUrls = new ArrayList<String>();
        // Qzone takes image URLs as a list, so the single image path is wrapped in a one-element
        // ArrayList; the QQ chat share in getSecureFlag passes it as a plain string.
        imageUrls.add(shareContent.getImgPath());
        bundle.putStringArrayList("imageUrl", imageUrls);// 图片地址
        bundle.putString("appName", this.getResources().getString(com.wintone.R.string.app_name));// 应用程序名称
        tencent.shareToQzone(this, bundle, uiListener);
    }

    /**
     * 微信分享
     */
    private void shareToWeChat(int scene) {
        // Sends shareContent as a web page link to WeChat. A scene of 0 goes to a chat session,
        // and any other value goes to the timeline.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        // The thumbnail always comes from the bundled share_logo resource, not from the share
        // content's image path.
        Bitmap tmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.share_logo);
        msg.setThumbImage(tmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only 0 maps to a chat session, so the callers' 1 and any other int go to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Receives QQ share results routed through onActivityResult; its complete, error and cancel
     * callbacks are all left empty, so share outcomes cause no UI change.
     */
    private class ShareUiListener implements IUiListener {

        public ShareUiListener() {
        }

        @Override
        public void onComplete(Object arg0) {
        }

        @Override
        public void onError(UiError arg0) {
        }

        @Override
        public void onCancel() {
        }

    }

    /**
     * Shares shareContent to a QQ chat with type 1 and the same title, summary and link as the
     * Qzone share. The image is passed as a single URL string. Like the other share methods, it
     * needs shareContent loaded before it is called.
     */
    public void getSecureFlag() {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareContent.getTitle());// 标题
        bundle.putString("summary", shareContent.getContent());// 摘要
        bundle.putString("targetUrl", shareContent.getUrl());// 内容地址
        bundle.putString("imageUrl", shareContent.getImgPath());// 图片地址
        bundle.putString("appName", ShareFriendsActivity1.this.getResources().getString(com.wintone.R.string.app_name));// 应用程序名称
        tencent.shareToQQ(this, bundle, uiListener);
    }

}
