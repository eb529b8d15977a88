/*
 * Runs the earnings and withdrawal page: it loads the user's balance, thresholds, menu rows and
 * agreement labels from the server, then offers a withdrawal, a card-related action and social
 * sharing. loadData fills shared fields (balance, both limits, agreements, agreementUrl), which
 * onClick later reads to decide whether a withdrawal may start. withdraw branches on the response
 * code into a reload, a web page or a handwritten-signature dialog, whose image uploadSignature
 * posts with a signed URL. Sharing first fetches shareContent through loadShareContent; only then
 * can the popup's QQ, Qzone and WeChat entries read it. Every request appends the sessionId read
 * in onCreate.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.PersonalAdapter2;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.Agreement;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.bean.ShareContent;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.FlowLayout;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;
import com.quateza.views.RiseNumberTextView;
import com.quateza.views.SignatureView;
import com.quateza.views.BottomDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back, confirm and card-button clicks itself; list rows, checkboxes, popup entries
 * and dialog views get their own anonymous listeners.
 */
public class ShareMoneyActivity extends BaseBlueActivity implements View.OnClickListener {

    private ProgressLinearLayout mainLayout;
    private ImageView backView;
    private TextView titleView;
    private MyListview listView;
    private RiseNumberTextView balanceView;
    private TextView noticeView;
    private Button confirmButton;
    private Button moneyBackCardButton;
    private CheckBox agreeCheckBox;
    private String sessionId;
    /**
     * Stays null until loadShareContent succeeds; every share method reads it, and they are only
     * reachable from the popup that is opened after it is set.
     */
    private ShareContent shareContent = null;
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    private Tencent tencent;
    QqShareListener qqListener = new QqShareListener();
    private IWXAPI wxApi;
    /**
     * Default threshold used until the first successful loadData replaces it with
     * draw_money_limit; onClick compares the balance against it before the confirm dialog.
     */
    private int drawMoneyLimit = 100;
    private int creditCardDrawLimit = 100;
    private FlowLayout flowLayout;
    /**
     * Kept as the server's string; starts as "0" so a tap before loading still parses, giving 0 <
     * 100 and the minimum-amount toast.
     */
    private String balance = "0";
    /**
     * Filled from the "url" key of the page data; an empty value makes the card button do nothing
     * after its threshold check.
     */
    private String agreementUrl = "";
    /**
     * Shared by both label layouts: addAgreementLabels reads it for the page's flow layout and for
     * the one in the signature dialog.
     */
    private List<Agreement> agreements = new ArrayList<>();
    /**
     * Refilled in place by loadData and read by position in the list's item click handler.
     */
    private List<PersonalViewinfo> viewInfos = new ArrayList<>();
    private PersonalAdapter2 adapter = null;
    /**
     * Request code for ChangeCardActivity; onActivityResult reloads the page when that activity
     * returns RESULT_OK.
     */
    private static final int REQUEST_CHANGE_CARD = 0x7B;
    private SignatureView signatureView;
    private BottomDialog signatureDialog;
    private TextView signConfirmView;

    /**
     * Binds views and wires listeners; it must run before loadData, whose callbacks write into
     * these views.
     */
    private void initView() {
        flowLayout = (FlowLayout) findViewById(R.id.mFlowLayout);
        mainLayout = (ProgressLinearLayout) findViewById(R.id.ll_main);
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        listView = (MyListview) findViewById(R.id.lv_view);
        balanceView = (RiseNumberTextView) findViewById(R.id.tv_balance);
        noticeView = (TextView) findViewById(R.id.tv_flNotice);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        moneyBackCardButton = (Button) findViewById(R.id.btn_moneyBackCard);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_xieyi);
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        moneyBackCardButton.setOnClickListener(this);
        // These calls come after setOnClickListener because Android marks a view clickable when a
        // click listener is attached; placed earlier, they would be undone and the buttons would
        // work before the box is checked.
        confirmButton.setClickable(false);
        moneyBackCardButton.setClickable(false);
        // An empty or absent "title" extra falls back to a fixed default heading.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            titleView.setText("提现");
        } else {
            titleView.setText(title);
        }

        // This fires only when the box changes state; until it is checked both buttons stay
        // unclickable. Only the confirm button's background follows the box.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    confirmButton.setClickable(true);
                    moneyBackCardButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.btn_shape);
                } else {
                    confirmButton.setClickable(false);
                    moneyBackCardButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Row behaviour depends on skip: 3 opens the card-change screen for a result, 2
                // opens its url in the web page only when the url is non-empty, and any other
                // value does nothing.
                PersonalViewinfo viewinfo = viewInfos.get(position);

                if (viewinfo.getSkip() == 3) {
                    Intent intent = new Intent(getApplicationContext(), ChangeCardActivity.class);
                    startActivityForResult(intent, REQUEST_CHANGE_CARD);
                } else if (viewinfo.getSkip() == 2) {
                    if (!TextUtils.isEmpty(viewinfo.getUrl())) {
                        Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                        intent.putExtra("title", viewinfo.getName());
                        intent.putExtra("url", viewinfo.getUrl());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Fetches the share text, link and image path, stores them in shareContent and opens the share
     * popup only when the account is allowed to share.
     */
    private void loadShareContent() {
        HttpUtils.getSigned(ShareMoneyActivity.this, AppConfig.userShareUrl + sessionId, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if (ec == 200) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        Gson gson = new Gson();
                        shareContent = gson.fromJson(jsonObject.toString(), ShareContent.class);
                        // is_share must be exactly 1; any other value shows an upgrade toast and
                        // no popup, though shareContent is still replaced.
                        if (shareContent.getIs_share() == 1) {
                            showSharePopup();
                        } else {
                            ToastUtils.showToast(getApplicationContext(), "请升级VIP");
                        }
                    } else {
                        // A non-200 code shows the server's em message; a JSONException is only
                        // printed, so malformed replies show nothing.
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 展示分享的pop
     */
    private void showSharePopup() {

        // The popup is built and shown before its entries get listeners; each entry starts its
        // share first and then calls the popup's a().
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_shareapp, null);
        //处理popWindow 显示内容
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .a(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .a(contentView)
                .a(true)
                .a(0.6f)
                .a(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .a()
                .b(contentView, Gravity.BOTTOM, 0, 0);
        //处理popWindow 显示内容处理
        LinearLayout wxFirendLayout = (LinearLayout) contentView.findViewById(R.id.ll_wxfriends);
        LinearLayout wxFirendZoneLayout = (LinearLayout) contentView.findViewById(R.id.ll_wxfriendsZone);
        LinearLayout qqFirendLayout = (LinearLayout) contentView.findViewById(R.id.ll_qqfriends);
        LinearLayout qqFirendZoneLayout = (LinearLayout) contentView.findViewById(R.id.ll_qqfriendsZone);
        LinearLayout ewmLayout = (LinearLayout) contentView.findViewById(R.id.ll_qrCode);
        wxFirendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 selects a WeChat chat; the zone entry below passes 1, which shareToWeChat maps
                // to the timeline.
                shareToWeChat(0);
                if (popWindow != null) {
                    popWindow.a();
                }
            }
        });
        wxFirendZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeChat(1);
                if (popWindow != null) {
                    popWindow.a();
                }
            }
        });
        qqFirendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its name, getSecureFlag builds and sends the QQ friend share.
                getSecureFlag();
                if (popWindow != null) {
                    popWindow.a();
                }
            }
        });
        qqFirendZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQzone();
                if (popWindow != null) {
                    popWindow.a();
                }
            }
        });

        ewmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popWindow != null) {
                    popWindow.a();
                }
                // The QR code entry needs no shareContent; it just opens ShareEwmActivity.
                Intent intent = new Intent(getApplicationContext(), ShareEwmActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Tencent SDK first so QQ share results can reach qqListener,
        // before the request codes below are checked.
        tencent.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On RESULT_OK for request 116 the page passes RESULT_OK to its own caller and
            // reloads; other results change nothing.
            case 116:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    loadData();
                }
                break;
            case REQUEST_CHANGE_CARD:
                if (resultCode == RESULT_OK) {
                    loadData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Example: balance "85.50" with limit 100 gives 85.5 < 100, so a toast names the
                // limit and no dialog opens; the balance must parse as a number.
                if (Double.parseDouble(balance) < drawMoneyLimit) {
                    ToastUtils.showToast(getApplicationContext(), "提现金额不能小于" + drawMoneyLimit + "元");
                    return;
                }
                // The withdrawal request is sent only from the dialog's positive button, after
                // which the dialog is dismissed.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确认提现到储蓄卡吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        withdraw();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling restores the active state and background of the confirm
                        // button.
                        confirmButton.setClickable(true);
                        confirmButton.setBackgroundResource(R.drawable.btn_shape);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_moneyBackCard:
                // Same minimum check as above, but against creditCardDrawLimit, which loadData
                // reads from draw_money_credit_card_limit.
                if (Double.parseDouble(balance) < creditCardDrawLimit) {
                    ToastUtils.showToast(getApplicationContext(), "提现金额不能小于" + creditCardDrawLimit + "元");
                    return;
                }
                // This button only opens the agreementUrl page, titled with the button's own
                // server-supplied text.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", moneyBackCardButton.getText().toString());
                    intent.putExtra("url", agreementUrl);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharemoney);
        // Read before any request because every endpoint URL ends with this session value.
        sessionId = SpUtils.getValue(this, "session");
        // Both SDK clients are created before initView so share calls and the forwarding in
        // onActivityResult always have an instance.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        loadData();
    }

    /**
     * Qzone share: unlike the QQ friend share, the image path is prefixed with a fixed host and
     * passed as a one-item list under imageUrl.
     */
    public void shareToQzone() {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        //分享的标题
        bundle.putString("title", shareContent.getTitle());
        //分享的消息摘要
        bundle.putString("summary", shareContent.getContent());
        //这条分享消息被好友点击后的跳转URL
        bundle.putString("targetUrl", shareContent.getUrl());
        //分享的图片, 以ArrayList<String>的类型传入
        ArrayList<String> urls = new ArrayList<>();
        urls.add("https://api.example/" + shareContent.getImgPath());
        bundle.putStringArrayList("imageUrl", urls);
        bundle.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQzone(this, bundle, qqListener);
    }

    /**
     * All three callbacks are empty, so share success, error and cancel leave the page unchanged.
     */
    private class QqShareListener implements IUiListener {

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

    /**
     * Reloads the whole page; it is called on create, after a successful card change or
     * request-116 result, and after every withdraw outcome except 304 and 202.
     */
    public void loadData() {
        HttpUtils.getSigned(ShareMoneyActivity.this, AppConfig.userProfitPageUrl + sessionId, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                mainLayout.b();
            }

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // Only a 200 reply changes state; any other code leaves the last loaded
                        // rows, balance and limits as they were.
                        viewInfos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PersonalViewinfo viewinfo = new Gson().fromJson(jsonArray.get(i).toString(), PersonalViewinfo.class);
                            viewInfos.add(viewinfo);
                        }
                        // The adapter is made once on the first successful load; later loads only
                        // notify it after the list has been refilled.
                        if (adapter == null) {
                            adapter = new PersonalAdapter2(viewInfos, getApplicationContext());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // A missing key throws JSONException, which the catch only prints; values
                        // assigned before that key keep their new contents.
                        balance = jsonObject.getString("balance");
                        drawMoneyLimit = jsonObject.getInt("draw_money_limit");
                        creditCardDrawLimit = jsonObject.getInt("draw_money_credit_card_limit");
                        String tixian = jsonObject.getString("tixian");
                        String huankuan = jsonObject.getString("huankuan");
                        // The balance string is parsed again as a float for the rising-number
                        // view, with a 1000 ms duration set before start().
                        balanceView.setProgress(Float.parseFloat(balance));
                        balanceView.setDuration(1000L);
                        balanceView.start();
                        String flNotice = jsonObject.getString("notices");
                        noticeView.setText(flNotice);
                        // The agreement list is replaced before addAgreementLabels runs, because
                        // that method builds one label per current entry.
                        JSONArray jsonArray2 = jsonObject.getJSONArray("agreement");
                        agreements.clear();
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            Agreement agreement = new Gson().fromJson(jsonArray2.get(i).toString(), Agreement.class);
                            agreements.add(agreement);
                        }
                        addAgreementLabels(flowLayout);

                        // An empty tixian text hides the confirm button; any text shows it with
                        // that caption, and huankuan does the same for the card button.
                        if (TextUtils.isEmpty(tixian)) {
                            confirmButton.setVisibility(View.GONE);
                        } else {
                            confirmButton.setVisibility(View.VISIBLE);
                            confirmButton.setText(tixian);
                        }
                        if (TextUtils.isEmpty(huankuan)) {
                            moneyBackCardButton.setVisibility(View.GONE);
                        } else {
                            moneyBackCardButton.setVisibility(View.VISIBLE);
                            moneyBackCardButton.setText(huankuan);
                        }

                        agreementUrl = jsonObject.getString("url");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mainLayout.showContent();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                mainLayout.showContent();
            }
        });
    }

    public void withdraw() {
        // Withdraws the balance; the confirm button is disabled while the request runs.
        HttpUtils.getSigned(this, AppConfig.profitDrawUrl + sessionId, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    // The server's em message is shown for every code before branching.
                    ToastUtils.showToast(getApplicationContext(), em);
                    if (ec == 200) {
                        setResult(RESULT_OK);
                        loadData();
                    } else if (ec == 304) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        String title = jsonObject.getString("title");
                        String jumpUrl = jsonObject.getString("jump_url");
                        String redirectUrl = jsonObject.getString("redirect_url");
                        Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", jumpUrl);
                        intent.putExtra("redirect_url", redirectUrl);
                        startActivity(intent);
                    } else if (ec == 202) {
                        JSONObject data = object.getJSONObject("data");
                        String text = data.getString("text");
                        showSignatureDialog(text);
                    } else {
                        loadData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after every outcome, restoring the button so another attempt is possible.
                confirmButton.setClickable(true);
                confirmButton.setBackgroundResource(R.drawable.btn_shape);
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                confirmButton.setClickable(false);
                confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
                loadingDialog.show();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * Builds a new bottom dialog on each call, replacing the signatureView, signatureDialog and
     * signConfirmView fields the listeners below read.
     */
    private void showSignatureDialog(String text) {
        View mainView = LayoutInflater.from(this).inflate(R.layout.dialog_signature, null);
        signatureDialog = new BottomDialog(this, mainView, R.style.dialog);
        signatureView = (SignatureView) mainView.findViewById(R.id.sv_signature);
        ImageView imgFinishView = (ImageView) mainView.findViewById(R.id.img_finish);
        CheckBox cbAgreeView = (CheckBox) mainView.findViewById(R.id.cb_xieyi);
        TextView textView = (TextView) mainView.findViewById(R.id.tv_text);
        TextView reSetView = (TextView) mainView.findViewById(R.id.tv_reSet);
        signConfirmView = (TextView) mainView.findViewById(R.id.tv_confrim);
        FlowLayout layout = (FlowLayout) mainView.findViewById(R.id.mFlowLayout);
        // The dialog shows the same agreement labels as the page, built from the current
        // agreements list.
        addAgreementLabels(layout);
        textView.setText(text);
        cbAgreeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    signConfirmView.setClickable(true);
                    signConfirmView.setBackgroundResource(R.drawable.rect_shape_maincolor);
                } else {
                    signConfirmView.setClickable(false);
                    signConfirmView.setBackgroundResource(R.drawable.btn_shape_gray_coners5);
                }
            }
        });

        imgFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signatureDialog.dismiss();
            }
        });
        reSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signatureView.finish();
            }
        });
        signConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved or uploaded until something has been drawn; then the JPEG path
                // is uploaded with type 10 and the dialog closes.
                if (signatureView.isDrawn()) {
                    String filePath = signatureView.saveAsJpeg();
                    uploadSignature(filePath, 10);
                    signatureDialog.dismiss();
                } else {
                    ToastUtils.showToast(getApplicationContext(), "请在书写栏手写签名");
                }
            }
        });
        // Set after the click listener, which would otherwise leave the confirm view clickable
        // before the dialog's agreement box is checked.
        signConfirmView.setClickable(false);
        signatureDialog.show();
    }

    /**
     * 分享到QQ好友
     */
    public void getSecureFlag() {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareContent.getTitle());
        bundle.putString("summary", shareContent.getContent());
        bundle.putString("targetUrl", shareContent.getUrl());
        // Unlike shareToQzone, the image path goes to QQ unchanged as a single string.
        bundle.putString("imageUrl", shareContent.getImgPath());
        bundle.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQQ(ShareMoneyActivity.this, bundle, qqListener);

    }

    /**
     * 分享到微信
     *
     * @param mTargetScene 0 为好友，其他为朋友圈
     */

    private void shareToWeChat(int mTargetScene) {
        // 初始化一个WXWebpageObject对象，填写分享的网页地址
        WXWebpageObject webPage = new WXWebpageObject();
        // WeChat gets a web page link whose title and description come from the same shareContent
        // fields used for QQ.
        webPage.webpageUrl = shareContent.getUrl();

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象，填写标题、描述
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        // The thumbnail is a bundled image decoded on every share, not the server's image path.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.setThumbImage(thumb);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());  // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = mTargetScene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;   // WXSceneSession 表示发送给好友，WXSceneTimeline 表示发送给朋友圈
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * Rebuilds the given layout from the agreements list; an empty list leaves it with no labels.
     */
    public void addAgreementLabels(FlowLayout flowLayout) {
        flowLayout.removeAllViews();
        for (int i = 0; i < agreements.size(); i++) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.search_label_tv, flowLayout, false);
            TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agree);
            TextView tv_xieyi = (TextView) contentView.findViewById(R.id.tv_xieyi);
            tv_xieyi.setText(agreements.get(i).getTitle());
            // Only the first label shows the tv_agree view, so later titles follow it as plain
            // extra items.
            if (i == 0) {
                tv_agree.setVisibility(View.VISIBLE);
            } else {
                tv_agree.setVisibility(View.GONE);
            }
            int type = agreements.get(i).getType();
            final String title = agreements.get(i).getTitle();
            // Each label captures its own title and type, which are passed to MessageNewsActivity
            // when the title is tapped.
            tv_xieyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), MessageNewsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
            flowLayout.addView(contentView);
        }
    }

    private void uploadSignature(String filePath, int type) {
        RequestParams params = new RequestParams();
        // Sends the signature file and the numeric type as multipart form parts.
        params.addFormDataPart("image", new File(filePath));
        params.addFormDataPart("type", type);
        String mUrl = AppConfig.imgUploadUrl + sessionId;
        long time_stamp = System.currentTimeMillis();
        // The timestamp is appended before signing, so the MD5 sign covers base URL, session and
        // time_stamp; e.g. base+session+"&time_stamp=<millis>" is signed, then "&sign_str=" and
        // the sign are added last.
        mUrl = mUrl + "&time_stamp=" + time_stamp;
        String sign_str = Md5Utils.generateSign(mUrl);
        mUrl = mUrl + "&sign_str=" + sign_str;
        HttpUtils.post(mUrl, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("正在上传签名...", ShareMoneyActivity.this);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    ToastUtils.showToast(getApplicationContext(), em);
                    // em is already shown; a 200 reply whose data.url is empty adds a second,
                    // upload-failed toast.
                    if (ec == 200) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        String url = obj.getString("url");
                        if (url.equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A transport failure shows its own toast; the progress dialog is still closed in
                // onFinish.
                ToastUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }
        });
    }

}
