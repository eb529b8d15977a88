/*
 * Shows a customer-service screen built from one signed server request. onCreate opens the person
 * database, reads the stored session, wires the views in initView and then calls getSecureFlag.
 * Its success callback fills the agent and kefu lists, stores the online-service URL and fallback
 * message, and sets the section titles. Tapping a list row either dials a number or loads a chat
 * link in a hidden WebView. The online-service text and button open WebviewKefuActivity with the
 * user's name and account, but while serviceUrl is still empty they only show message in a toast.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.NameContentAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.NameContent;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KefuActivity extends BaseBlueActivity implements View.OnClickListener {
    private ProgressLinearLayout progressLayout;
    private ImageView backView;
    private TextView titleView;
    private  TextView onlineServiceView;
    private MyListview agentListView;
    private MyListview kefuListView;
    private Button callKefuButton;
    private TextView agentTitleView;
    private LinearLayout agentLayout;
    private TextView kefuTitleView;
    private WebView webView;

    private NameContentAdapter agentAdapter;
    private NameContentAdapter kefuAdapter;

    private String sessionId;
    /**
     * Backing lists shared with the two adapters; getSecureFlag appends to them and the item click
     * listeners index them by row position, so row i of each list view is element i here.
     */
    private List<NameContent> agentItems = new ArrayList<>();
    private List<NameContent> kefuItems = new ArrayList<>();
    /**
     * Filled from the response's onlineService field; onClick opens the chat page only when this
     * is non-empty.
     */
    private String serviceUrl = "";//在线客服url
    /**
     * Assigned in onCreate before initView, so the click handlers can query the stored person.
     */
    private PersonDBManager personDbManager = null;
    /**
     * Toast text for when there is no online-service URL; it is read from the response field
     * spelled massage.
     */
    private String message;

    /**
     * Must run after setContentView and before getSecureFlag, because the response callback sets
     * adapters on the list views looked up here.
     */
    private void initView() {
        progressLayout  = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backView        = (ImageView) findViewById(R.id.top_back);
        titleView       = (TextView) findViewById(R.id.top_title);
        onlineServiceView     = (TextView) findViewById(R.id.tv_onLineService);
        agentListView   = (MyListview) findViewById(R.id.lv_sgent);
        kefuListView    = (MyListview) findViewById(R.id.lv_kefu);
        callKefuButton  = (Button) findViewById(R.id.btn_callKefu);
        agentTitleView  = (TextView) findViewById(R.id.agent_title);
        agentLayout     = (LinearLayout) findViewById(R.id.ll_agent);
        kefuTitleView   = (TextView) findViewById(R.id.kefu_title);


        backView.setOnClickListener(this);
        onlineServiceView.setOnClickListener(this);
        callKefuButton.setOnClickListener(this);
        // The screen title comes from the launching intent's title extra.
        titleView.setText(getIntent().getStringExtra("title"));


        // The WebView stays hidden; it only follows the chat link so that its final non-web
        // redirect can be handed to the system.
        webView = (WebView)findViewById(R.id.wv_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//覆写shouldOverrideUrlLoading实现内部显示网页
                // Any URL not starting with http (https also starts with http) goes to the system
                // as ACTION_VIEW, so an installed app can handle the scheme; returning true stops
                // the WebView from loading it.
                if(!url.startsWith("http") && !url.startsWith("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Web URLs keep loading in the same hidden WebView, so a chain of redirects is
                // followed until one reaches a non-web scheme.
                view.loadUrl(url);
                view.setVisibility(View.GONE);
                return true;// 返回true
            }
        });
        agentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NameContent nameContent = agentItems.get(i);
                // Only agent rows whose id is 2 react, and the number dialed is the row's show
                // field, not its content as in the kefu list. ACTION_DIAL opens the dialer
                // pre-filled rather than placing the call.
                if(nameContent.getId() == 2) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + nameContent.getShow()));
                    startActivity(intent);
                }
            }
        });

        kefuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NameContent nameContent = kefuItems.get(i);
                // id 1 dials the row's content, id 2 opens the chat link, and any other id does
                // nothing.
                switch (nameContent.getId()) {
                    case 1:
                        // 拨打电话
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + nameContent.getContent()));
                        startActivity(intent);
                        break;
                    case 2:
                        // 发送qq
                        if(!nameContent.getContent().equals("")) {
                        if (isQqInstalled(getApplicationContext())) {
                            // The row's content is not used here; a fixed link is loaded into the
                            // hidden WebView, whose client passes the resulting non-web URL to the
                            // system.
                            webView.loadUrl("https://admin.qidian.qq.com/template/blue/wpa/link.html?linkType=1&env=ol&kfuin=YOUR_KFUIN&fid=135&key=YOUR_KEY&cate=7&type=10&ftype=1&_type=wpa&qidian=true&name=Sample%20Agent&phone=10000000000&platform=android&roleValue=1&roleData=340&protocol=mqqwpa://im/chat?sigt=YOUR_SIGT&chat_type=crm&uin=YOUR_UIN&version=1&src_type=web&web_src=1&wpaType=2&assignId=YOUR_ASSIGN_ID&QidianKfUin=YOUR_KFUIN&shouldReturnToRoot=NO&QiDianSigT=YOUR_SIGT");

                        } else {
                            ToastUtils.showToast(getApplicationContext(), "未安装QQ客户端");
                        }
                        }else{ToastUtils.showToast(getApplicationContext(), "暂时没有qq号");}
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
      // The text view and the button share one branch, so both act the same way.
      switch (view.getId()) {
          case R.id.tv_onLineService:
          case R.id.btn_callKefu:
              // 在线客服
              if(!serviceUrl.equals("")) {
                  // queryPerson is called once per field; the name and account travel as extras
                  // along with the URL and title.
                  String name = personDbManager.queryPerson().getU_real_name();  //获取姓名
                  String account = personDbManager.queryPerson().getU_account();  //获取账号

                  Intent intent = new Intent(getApplicationContext(), WebviewKefuActivity.class);
                  intent.putExtra("title", "在线客服");
                  intent.putExtra("url", serviceUrl);
                  intent.putExtra("name", name);
                  intent.putExtra("account", account);
                  startActivity(intent);
              } else {
                  ToastUtils.showToast(this, message);
              }
              break;
          case R.id.top_back:
              finish();
              break;

      }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        // The database manager and session must be set before getSecureFlag runs, since the
        // request URL ends with the session and the click handlers read the database.
        personDbManager = MainUtils.getPersonDBManager(this);
        sessionId = SpUtils.getValue(this, "session");
        initView();
        getSecureFlag();
    }

    // 获取在线客服
    public void getSecureFlag() {
        // The session id is appended directly to the configured URL, and getSigned sends the
        // request.
        String url = AppConfig.userOnlineServiceUrl + sessionId;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    // Only ec 200 reads data; any other code toasts em. A missing key throws
                    // JSONException, which is only printed, so the lists may be left partly filled
                    // and the titles unset.
                    if(ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        serviceUrl = data.getString("onlineService");
                        message = data.getString("massage");
                        JSONArray agent = data.getJSONArray("agent");
                        JSONArray kefu = data.getJSONArray("kefu");
                        // Each array element is turned back into a JSON string and mapped to
                        // NameContent by Gson. Items are appended, so calling getSecureFlag twice
                        // would list every entry twice.
                        for (int i = 0; i < agent.length(); i++) {
                            NameContent agentIterm = new Gson().fromJson(agent.get(i).toString(), NameContent.class);
                            agentItems.add(agentIterm);
                        }

                        for(int j = 0; j < kefu.length(); j ++) {
                            NameContent kefuIterm = new Gson().fromJson(kefu.get(j).toString(), NameContent.class);
                            kefuItems.add(kefuIterm);
                        }
                        // The adapter is created and bound on the first success; later calls only
                        // notify it, since it already wraps the same list object.
                        if(agentAdapter == null) {
                            agentAdapter = new NameContentAdapter(agentItems, getApplicationContext(), 1);
                            agentListView.setAdapter(agentAdapter);
                        } else {
                            agentAdapter.notifyDataSetChanged();
                        }

                        if(kefuAdapter == null) {
                            kefuAdapter = new NameContentAdapter(kefuItems, getApplicationContext(), 2);
                            kefuListView.setAdapter(kefuAdapter);
                        } else {
                            kefuAdapter.notifyDataSetChanged();
                        }


                        String agentTitle = data.getString("agent_title");
                        String kefuTitle = data.getString("kefu_title");
                        // A null or empty agent_title hides the whole agent section, while the
                        // kefu title is set either way.
                        if(TextUtils.isEmpty(agentTitle)) {
                            agentLayout.setVisibility(View.GONE);
                        } else {
                            agentLayout.setVisibility(View.VISIBLE);
                            agentTitleView.setText(agentTitle);
                        }
                        kefuTitleView.setText(kefuTitle);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure only the base callback runs, so the lists stay empty and serviceUrl keeps
            // its empty start value.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }
    /**
     * Walks every installed package and returns true at the first whose name matches either of the
     * two package names, ignoring case; a null package list yields false.
     */
    public static boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String pn = installedPackages.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite")|| pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
