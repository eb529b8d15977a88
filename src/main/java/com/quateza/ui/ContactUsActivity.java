/*
 * Builds a contact screen whose rows come from the server and, when tapped, open feedback, dial a
 * number, open a QQ chat, show agent or hotline dialogs, or open a web customer-service page.
 * onCreate reads the session id, wires the views, then starts three independent signed GET
 * requests that each append that id to their URL. One fills the row list and its adapter, one
 * fills the agent contact list, and one stores the hotline numbers. Click handlers read those
 * fields at tap time, so a tap before a response arrives sees the empty defaults, and the dialog
 * methods then return without showing anything.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.NameContentAdapter;
import com.quateza.adapter.PersonalAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.NameContent;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseBlueActivity implements View.OnClickListener {

    /**
     * Read from shared preferences in onCreate and appended to every request URL, so it must be
     * set before any load method runs.
     */
    private String sessionid = "";
    private ProgressLinearLayout progressLayout;
    /**
     * Backing list for the contact ListView; the adapter holds this same object, so
     * loadPersonalViews clears and refills it in place, and a tap position indexes straight into
     * it.
     */
    private List<PersonalViewinfo> personalViewList = new ArrayList<PersonalViewinfo>();
    private ImageView agentbutton;

    /**
     * Filled by getSecureFlag; the agent dialog is skipped while it is empty.
     */
    private List<NameContent> nameContentList = new ArrayList<NameContent>();// 客服对列

    private ListView lv;

    private WebView wv_webview;
    private PersonalAdapter personalViewAdapter = null;
    private TextView tv_title;
    private PersonDBManager personDBManager = null;
    /**
     * These strings start empty and stay empty until loadServiceInfo succeeds;
     * showServicePhoneDialog uses an empty value to mean "not available".
     */
    private String serviceLineName = "";
    private String serviceLinePhone = "";

    private String onlineServiceUrl = "";
    private String telephone = "";

    private void initView() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);

        agentbutton = (ImageView) findViewById(R.id.top_back);
        tv_title = (TextView) findViewById(R.id.top_title);
        lv = (ListView) findViewById(R.id.lv_contact);
        agentbutton.setOnClickListener(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        tv_title.setText(title);

        wv_webview = (WebView) findViewById(R.id.wv_webview);
        // The WebView stays hidden and only loads the QQ web chat URL; its client hands non-web
        // schemes to the system.
        wv_webview.getSettings().setJavaScriptEnabled(true);// 启用js
        wv_webview.setVisibility(View.GONE);
        wv_webview.setWebViewClient(new WebViewClient() {// 覆写WebClient.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL beginning with "http" (https included) keeps loading inside the hidden
                // WebView. Any other scheme reached by a redirect, such as a chat app link, is
                // opened by the system through ACTION_VIEW. Returning true tells the WebView not
                // to load the URL itself.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    view.setVisibility(View.GONE);
                } else {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row's skip value picks the action: 1 is a local screen chosen by the url
                // string, 5 dials the url as a number, and 6 opens the web customer-service page;
                // any other value does nothing.
                PersonalViewinfo info = personalViewList.get(position);
                if (info.getSkip() == 1) {// 本地跳转
                    // url--feedback 问题反馈
                    // url--AccountManagerClick 代理商客服
                    int type = -1;
                    String url = info.getUrl();
                    // The url string is first mapped to a type number, and the second switch acts
                    // on it; an unrecognised string leaves type at -1, so the tap is ignored.
                    switch (url) {
                        case "feedback":
                            type = 0;
                            break;
                        case "AccountManagerClick":
                            type = 1;
                            break;
                        case "OfficialService":
                            type = 2;
                            break;
                        case "OfficialQQ":
                            type = 3;
                            break;
                        case "WxPublicView":
                            type = 4;
                            break;
                    }
                    switch (type) {
                        case 0:
                            // 意见反馈
                            Intent i2 = new Intent(getApplicationContext(), FeedBackActivity.class);
                            i2.putExtra("title", info.getName());
                            startActivity(i2);
                            break;
                        case 1:
                            // 代理商客服
                            if (nameContentList.size() == 0) {
                                // The agent list has not loaded, or the server returned no agents,
                                // so no dialog is shown.
                                return;
                            }
                            showAgentDialog();
                            break;
                        case 2:
                            // 官方客服电话
                            showServicePhoneDialog();
                            break;
                        case 3:
                            // 官方QQ
                            if (!info.getQq().equals("")) {
                                if (isQqInstalled(getApplicationContext())) {
                                    if (info.getQqtype().equals("1")) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("mqqwpa://im/chat?chat_type=wpa&uin=" + info.getQq()
                                                        + "&version=1")));
                                    } else if (info.getQqtype().equals("2")) {
                                        String carUrl = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=" + info.getQq();
                                        wv_webview.loadUrl(carUrl);
                                    }
                                } else {
                                    ToastUtils.showToast(getApplicationContext(), "未安装QQ客户端");
                                }
                            } else {
                                ToastUtils.showToast(getApplicationContext(), "暂时没有qq号");
                            }
                            break;
                        case 4:
                            Intent i1 = new Intent(getApplicationContext(), OfficialAccountActivity.class);
                            i1.putExtra("title", info.getName());
                            startActivity(i1);
                            break;

                    }
                } else if (info.getSkip() == 5) {// 电话跳转
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call, so the user must confirm.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.DIAL");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + info.getUrl()));
                    startActivity(intent);
                } else if (info.getSkip() == 6) {// 客服跳转
                    // The stored person record is queried twice, once for the real name and once
                    // for the account, and both are passed with the row's URL to the web
                    // customer-service screen. This relies on personDBManager having been set in
                    // onCreate.
                    String gzh_name = personDBManager.queryPerson().getU_real_name();
                    String gzh_num = personDBManager.queryPerson().getU_account();
                    Intent i1 = new Intent(getApplicationContext(),
                            WebviewKefuActivity.class);
                    i1.putExtra("title", info.getName());
                    i1.putExtra("url", info.getUrl());
                    i1.putExtra("name", gzh_name);
                    i1.putExtra("account", gzh_num);
                    startActivity(i1);
                }
            }
        });
    }

    private void showServicePhoneDialog() {
        // Nothing is shown until loadServiceInfo has stored an official number.
        if (telephone.equals("")) {
            return;
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        final AlertDialog dialog = ad.create();
        View v = View.inflate(this, R.layout.dialog_phone, null);
        RelativeLayout rl_servicePhone = (RelativeLayout) v.findViewById(R.id.rl_servicePhone);
        RelativeLayout rl_gfPhone = (RelativeLayout) v.findViewById(R.id.rl_gfPhone);
        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
        TextView tv_servicePhone = (TextView) v.findViewById(R.id.tv_servicePhone);
        TextView tv_gfPhone = (TextView) v.findViewById(R.id.tv_gfPhone);
        // The service-line row appears only when a service-line phone was loaded; the official
        // number is always filled in. For example, with tel "" the dialog holds just the official
        // row.
        if (!serviceLinePhone.equals("")) {
            rl_servicePhone.setVisibility(View.VISIBLE);
            tv_name.setText(serviceLineName);
            tv_servicePhone.setText(serviceLinePhone);
            tv_gfPhone.setText(telephone);
        } else {
            tv_gfPhone.setText(telephone);
            rl_servicePhone.setVisibility(View.GONE);
        }

        rl_gfPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's listener reads its field when clicked, so it dials whatever value is
                // stored at that moment.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + telephone));
                startActivity(intent);
            }
        });

        rl_servicePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + serviceLinePhone));
                startActivity(intent);
            }
        });

        dialog.setView(v);
        dialog.show();
    }

    /**
     * 代理商客服列表弹窗
     */
    private void showAgentDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        final AlertDialog dialog = ad.create();
        View v = View.inflate(this, R.layout.dialog_dailishang, null);
        // The dialog is shown before the list is looked up; this works because the view was
        // inflated here and findViewById searches that inflated tree.
        dialog.setView(v);
        dialog.show();
        ListView lv_dailishang = (ListView) v.findViewById(R.id.lv_dailishang);
        lv_dailishang.setAdapter(new NameContentAdapter(nameContentList,
                getApplicationContext(), 0));
        lv_dailishang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NameContent info = nameContentList.get(position);
                // Only entries whose id is 2 are treated as phone numbers, and their show text is
                // dialled; taps on other entries do nothing.
                if (info.getId() == 2) {// 电话
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.DIAL");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + info.getShow()));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 官方公众号弹窗
     */
    private void showOfficialAccountDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        final AlertDialog dialog = ad.create();
        View v = View.inflate(this, R.layout.dialog_gongzhonghao, null);
        dialog.setView(v);
        dialog.show();
        ImageView img = (ImageView) v.findViewById(R.id.img_content);
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener.
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        // The database manager and session id are set before initView and the requests, because
        // the row handler and every request URL depend on them. initView must run before
        // loadPersonalViews, whose callbacks use lv and progressLayout.
        personDBManager = MainUtils.getPersonDBManager(this);
        sessionid = SpUtils.getString(getApplicationContext(), "session");
        initView();

        loadPersonalViews();
        getSecureFlag();
        loadServiceInfo();
    }

    /**
     * Requests the agent contact list. When ec is 200, the list is cleared and each element of
     * data is parsed with Gson into a NameContent. Any other code leaves the previous list
     * untouched.
     */
    public void getSecureFlag() {
        String url = AppConfig.userCustomerManagerUrl + sessionid;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    int reslut = json.getInt("ec");

                    if (reslut == 200) {
                        JSONArray array = json.getJSONArray("data");
                        // The list is cleared before parsing, so a JSONException partway through
                        // the loop leaves only the entries added so far.
                        nameContentList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            NameContent info = new Gson().fromJson(array.get(i)
                                    .toString(), NameContent.class);
                            nameContentList.add(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // 失败
            }
        });
    }


    /**
     * Requests the hotline details. When ec is 200, it stores the official telephone, the online
     * service URL and the service line's name and tel.
     */
    public void loadServiceInfo() {
        String url = AppConfig.personalUrl + sessionid;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    int reslut = json.getInt("ec");
                    if (reslut == 200) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        // getString and getJSONObject throw when a key is missing, so the
                        // assignments stop at the first missing one. For example, if serviceLine
                        // is absent, telephone and onlineServiceUrl are updated but the
                        // service-line fields keep their earlier values.
                        telephone = jsonObject.getString("telephone");
                        onlineServiceUrl = jsonObject.getString("online_service_url");
                        JSONObject serviceLine = jsonObject.getJSONObject("serviceLine");
                        serviceLineName = serviceLine.getString("name");
                        serviceLinePhone = serviceLine.getString("tel");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // 失败
            }
        });
    }


    /**
     * Loads the contact rows. onStart switches the layout to its loading view and onFinish
     * switches it back to content.
     */
    public void loadPersonalViews() {
        String url = AppConfig.indexContactUrl + sessionid;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    int reslut = json.getInt("ec");

                    if (reslut == 200) {
                        JSONArray array = json.getJSONArray("data");
                        // The list is replaced in place so the adapter, which holds the same list
                        // object, sees the new rows after notifyDataSetChanged.
                        personalViewList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            PersonalViewinfo info = new Gson().fromJson(array.get(i)
                                    .toString(), PersonalViewinfo.class);
                            personalViewList.add(info);
                        }

                        // The adapter is created and attached on the first successful parse and
                        // only notified afterwards. A non-200 code takes the same path, which
                        // attaches or refreshes the adapter with whatever the list already holds
                        // (empty on the first load).
                        if (personalViewAdapter == null) {
                            personalViewAdapter = new PersonalAdapter(
                                    personalViewList, getApplicationContext());
                            lv.setAdapter(personalViewAdapter);
                        } else {
                            personalViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (personalViewAdapter == null) {
                            personalViewAdapter = new PersonalAdapter(
                                    personalViewList, getApplicationContext());
                            lv.setAdapter(personalViewAdapter);
                        } else {
                            personalViewAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure skips attaching or refreshing the adapter, so on a first
                    // load the list shows no rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // 失败
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.showContent();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressLayout.showLoading();
            }
        });
    }

    /**
     * Scans every installed package for either of two QQ package names, compared
     * case-insensitively, and stops at the first match. A null or empty package list returns
     * false.
     */
    public static boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite")
                        || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    installed = true;
                    break;
                } else {
                    installed = false;
                }
            }
        } else {
            installed = false;
        }

        return installed;
    }
}
