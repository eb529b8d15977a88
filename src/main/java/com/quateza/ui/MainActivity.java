/*
 * Hosts the main screen: a bottom tab grid built from server data switches between three
 * fragments, and a chain of signed HTTP requests opens profile, notice, bill and plan dialogs.
 * onCreate registers the session receiver, reads the session and loads the tabs. loadTabs fills
 * homeImgList, which the tab adapter, the click handler and showFragment all read, and then
 * selects tab 0. The first window focus loads the profile, which may lead to loadNotice, and the
 * bill list, which opens its dialog. Plan dialogs advance planIndex and, through updatePlanStatus,
 * show the next plan or fall back to the bill list; every request URL uses the session field,
 * which a broadcast keeps current.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.ZhangdanAdapter;
import com.quateza.adapter.HomeTabAdapter;
import com.quateza.bean.HomeImgbean;
import com.quateza.bean.MessageBean;
import com.quateza.bean.PersonBean;
import com.quateza.bean.PlanRemind;
import com.quateza.bean.TaskNoticeBean;
import com.quateza.bean.ZhangdanBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.fragment.Fragment_Home_New;
import com.quateza.fragment.Fragment_Mine;
import com.quateza.fragment.Fragment_Share_New;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.MainUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.ui.web.BaseJudageActivity;
import com.quateza.utils.BarUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */

public class MainActivity extends BaseJudageActivity implements PermissionCallbacks{
    /**
     * Set in onCreate; loadPersonInfo saves the fetched profile into it and sessionReceiver reads
     * the stored person back, so both depend on onCreate having run.
     */
    private PersonDBManager personDbManager = null;//人员信息存储
    private Fragment_Home_New homeFragment;
    private Fragment_Share_New shareFragment;
    private Fragment_Mine mineFragment;//我的fragment
    private GridView tabGrid;
    private HomeTabAdapter tabAdapter;//Home底部按钮
    private String session;//session
    /**
     * Filled only by appending in loadZhangdanList and handed as-is to the adapter in
     * showZhangdanDialog.
     */
    private List<ZhangdanBean> zhangdanList = new ArrayList<>();//账单list
    private List<TaskNoticeBean> taskNoticeList = new ArrayList<>();//通知记录
    private List<PlanRemind> planRemindList = new ArrayList<>();//计划提醒
    /**
     * Tab data from the server, in display order; the adapter, the click handler and showFragment
     * all index into this same list, so a position means the same tab in all three.
     */
    private List<HomeImgbean> homeImgList = new ArrayList<>();
    private final int requestCodeMain = 997;
    public final int requestCodeWeb = 905;
    public final int requestCodePermission = 564;//权限返回值
    /**
     * 1 until the first focus gain, then 2; onWindowFocusChanged uses it to run its first-focus
     * requests once.
     */
    private int windowFocusState = 1;
    /**
     * Label mode taken from the server's imgSize, 2 until tabs are loaded; a value of 1 keeps the
     * selected tab's label hidden.
     */
    private int tabCount = 2;
    /**
     * Position of the highlighted tab, used to restore its look when another tab is clicked.
     */
    private int selectedTab = 0;//选中第几个菜单
    /**
     * Index into planRemindList of the plan shown by showPlanDialog; each plan button click
     * advances it by one.
     */
    private int planIndex = 0;


    private void initView() {//初始化

        tabGrid = (GridView) findViewById(R.id.gv_botttom);

        // switchTab runs on every click, even on the already selected tab; only a change of
        // position restyles the cells and updates selectedTab.
        tabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                switchTab(position);//选中tab
                if (selectedTab != position) {
                    HomeImgbean db = homeImgList.get(position);
                    View view = tabGrid.getAdapter().getView(position, view1, null);
                    TextView textView = (TextView) view.findViewById(R.id.tab_text);
                    ImageView imageView = (ImageView) view.findViewById(R.id.tab_img);
                    textView.setVisibility(View.GONE);
                    // With tabCount 1 the selected label stays hidden; with any other count, e.g.
                    // 3, it is shown.
                    if (tabCount == 1) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                    // The statusColor preference must be a string Color.parseColor accepts, e.g.
                    // #FF0000; an empty value falls back to the bundled color.
                    if (!TextUtils.isEmpty(SpUtils.getString(MainActivity.this, "statusColor"))) {
                        textView.setTextColor(Color.parseColor(SpUtils.getString(getApplicationContext(), "statusColor")));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.red_444));
                    }
                    // Tabs without an active image use bundled resources and plain text; others
                    // load the remote active image and show the active text through ImageLoader.
                    if (TextUtils.isEmpty(db.getActive_img())) {
                        textView.setText(db.getText());
                        imageView.setImageResource(db.getRes_select_img());
                    } else {
                        textView.setText(db.getActive_text());
                        ImageLoader.getInstance().displayImage(db.getActive_img(), imageView);
                    }

                    //还原选中
                    View view2 = tabGrid.getChildAt(selectedTab);
                    TextView textView2 = (TextView) view2.findViewById(R.id.tab_text);
                    ImageView imageView2 = (ImageView) view2.findViewById(R.id.tab_img);
                    textView2.setVisibility(View.VISIBLE);
                    HomeImgbean db2 = homeImgList.get(selectedTab);
                    // The previous tab gets back its normal text and color, with the bundled
                    // normal image or the remote default image.
                    if (TextUtils.isEmpty(db2.getActive_img())) {
                        textView2.setText(db2.getText());
                        textView2.setTextColor(getResources().getColor(R.color.bottom_textcolor_other));
                        imageView2.setImageResource(db2.getRes_normal_img());
                    } else {
                        textView2.setText(db2.getText());
                        textView2.setTextColor(getResources().getColor(R.color.bottom_textcolor_other));
                        ImageLoader.getInstance().displayImage(db2.getImg(), imageView2);
                    }
                    // Only the clicked tab keeps its check flag; setItems hands the flags to the
                    // adapter so later redraws match the manual restyling above.
                    for (int i = 0; i < homeImgList.size(); i++) {
                        HomeImgbean d = homeImgList.get(i);
                        if (i == position) {
                            d.setCheck(true);
                        } else {
                            d.setCheck(false);
                        }
                    }
                    tabAdapter.setItems(homeImgList);

                    selectedTab = position;
                }
            }
        });
    }

    private void loadNotice() {//获取信息
        // The URL is the message endpoint plus the current session and a type parameter; only an
        // ec of 200 is handled, other codes and parse errors are ignored.
        HttpUtils.getSigned(this, AppConfig.recordMessageUrl + session + "&type=1", new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        MessageBean noticeBean = gson.fromJson(data.toString(), MessageBean.class);

                        // The id is stored under gongaoId before the dialog opens, so each notice
                        // shows once: a later reply with the same id is skipped, a new id replaces
                        // it and shows.
                        if (!SpUtils.getString(MainActivity.this, "gongaoId").equals(noticeBean.getId())) {
                            SpUtils.put(MainActivity.this, "gongaoId", noticeBean.getId());
                            showNotice(noticeBean);
                        }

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

    private void loadTabs() {//获取首页图片显示
        HttpUtils.getSigned(this, AppConfig.indexTabShowUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    // The list is cleared before ec is checked, so a non-200 reply leaves no tabs
                    // and showFragment then falls back to the home fragment.
                    homeImgList.clear();
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        tabCount = data.getInt("imgSize");
                        int change = data.getInt("change");
                        String flashControl = data.getString("flashControl");
                        SpUtils.putString(MainActivity.this, "changeColor", change + "");
                        SpUtils.put(MainActivity.this, "flashControl", flashControl);
                        SpUtils.putString(MainActivity.this, "is_wechat_login", data.optString("is_wechat_login"));

                        JSONArray jsonArray = data.getJSONArray("tab");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Object jsonElement = jsonArray.get(i);
                            Gson gson = new Gson();
                            HomeImgbean pan = gson.fromJson(jsonElement.toString(), HomeImgbean.class);
                            // The first tab starts checked, matching the switchTab(0) call at the
                            // end.
                            if (i == 0) {
                                pan.setCheck(true);
                            } else {
                                pan.setCheck(false);
                            }
                            homeImgList.add(pan);
                        }
                        // One column per tab keeps all tabs in a single row, which the click
                        // handler relies on.
                        tabGrid.setNumColumns(homeImgList.size());
                        // The adapter is built once around homeImgList itself; later loads refill
                        // that same list, so notifying the adapter is enough.
                        if (tabAdapter == null) {
                            tabAdapter = new HomeTabAdapter(homeImgList, getApplicationContext());
                            tabGrid.setAdapter(tabAdapter);
                        } else {
                            tabAdapter.notifyDataSetChanged();
                        }
                        tabAdapter.setLabelMode(tabCount);
                        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.middle_in);
                        LayoutAnimationController animationController = new LayoutAnimationController(animation);
                        // Each cell starts its animation half an animation length after the
                        // previous one, in list order.
                        animationController.setDelay(0.5f);
                        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
                        tabGrid.setLayoutAnimation(animationController);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, a non-200 code or a parse error, and onFailure does the
                // same, so switchTab(0) runs on every outcome of this request.
                switchTab(0);

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                switchTab(0);
            }
        });
    }

    private void loadZhangdanList() {//获取账单信息
        HttpUtils.getSigned(this, AppConfig.recordNoticeUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Items are appended to zhangdanList; the dialog opens on every 200 reply,
                        // also when the array is empty.
                        for (int i = 0; i < data.length(); i++) {
                            Object jsonElement = data.get(i);
                            Gson gson = new Gson();
                            ZhangdanBean pan = gson.fromJson(jsonElement.toString(), ZhangdanBean.class);
                            zhangdanList.add(pan);
                        }
                        showZhangdanDialog();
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

    public void loadPersonInfo() {//获取个人资料
        HttpUtils.getSigned(this, AppConfig.personalInfoUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        PersonBean userdb = gson.fromJson(data.toString(), PersonBean.class);
                        // Voice switch and service call go to preferences, the whole profile to
                        // the database, and the account is reported to MobclickAgent as the
                        // signed-in profile.
                        SpUtils.put(MainActivity.this, "voiceSwitch", userdb.getU_voice_switch());
                        SpUtils.put(MainActivity.this, "service_call", userdb.getService_call());
                        personDbManager.save(userdb);
                        MobclickAgent.onProfileSignIn(userdb.getU_account());
                        // loadNotice runs only when the status is none of 1, 2, 3, 4, 5 or 7; e.g.
                        // status 6 fetches the notice, status 4 does not. A non-200 reply also
                        // fetches it.
                        if (userdb.getTranseform_user_status() != 1 && userdb.getTranseform_user_status() != 2 && userdb.getTranseform_user_status() != 3 && userdb.getTranseform_user_status() != 5 && userdb.getTranseform_user_status() != 7 && userdb.getTranseform_user_status() != 4) {
                            loadNotice();
                        }
                    } else {
                        loadNotice();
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

    public void showZhangdanDialog() {
        // The dialog is shown before its views are looked up; they come from the inflated layout
        // the dialog already holds.
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_zhangdan, null);
        final AlertDialog zhangdanDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        zhangdanDialog.setView(inflate);
        zhangdanDialog.show();
        RelativeLayout ll_finish = (RelativeLayout) inflate.findViewById(R.id.ll_finish);
        ListView lv_zhangdan = (ListView) inflate.findViewById(R.id.lv_zhangdan);
        // The adapter reads zhangdanList directly, so it lists everything loadZhangdanList has
        // appended so far.
        lv_zhangdan.setAdapter(new ZhangdanAdapter(zhangdanList, this));
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhangdanDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100, 106 and 906 reload the profile on RESULT_OK; requestCodeMain can be a case
        // label because it is a final int set from a constant, and its case calls switchTab(3)
        // before reloading.
        switch (requestCode) {
            case 100:
            case 106:
            case 906:
                if (resultCode == RESULT_OK) {
                    loadPersonInfo();
                }
                break;
            case requestCodeMain:
                if (resultCode == RESULT_OK) {
                    switchTab(3);
                    loadPersonInfo();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        personDbManager = MainUtils.getPersonDBManager(this);
        // The receiver is registered before the session is read and unregistered in onDestroy; it
        // keeps the session field current for later requests.
        IntentFilter intentFilter = new IntentFilter("Intent.ACTION_INSERT_MAIN");
        registerReceiver(sessionReceiver, intentFilter);
        session = SpUtils.getStringValue(MainActivity.this, "session");
        // initView must run before loadTabs because the tab request's callback uses tabGrid.
        initView();
        loadTabs();
        // Requests storage and location access under requestCodePermission; when denied, the
        // listener requests again with the same PermissionRequest.
        PermissionManager.with(this)
                .requestCode(requestCodePermission)
                .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .deniedListener(new PermissionDeniedListener() {
                                    @Override
                                    public void onPermissionDenied(int requestCode, PermissionRequest permisionRequest) {
                                        PermissionManager.with(MainActivity.this, permisionRequest).request();
                                    }
                                }
                )
                .request();
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // Denials for requestCodePermission show a toast asking for manual setting and request the
        // permissions again; other codes are ignored.
        if (requestCode == requestCodePermission) {
            ToastUtils.showToast(getApplicationContext(), "我们需要的权限被您禁止，请手动设置");
            PermissionManager.with(this, requestCodePermission).request();
        }
    }

    /**
     * On the broadcast, the stored person's account gets its errorlogin_count preference, keyed as
     * the account followed by errorlogin_count, set to 5, and the session field is reloaded so
     * following request URLs use it.
     */
    BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (personDbManager.queryPerson() != null) {
                String account = personDbManager.queryPerson().getU_account();
                SpUtils.put(getApplicationContext(), account + "errorlogin_count", 5);
            }
            session = SpUtils.getStringValue(getApplicationContext(), "session");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sessionReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw results to PermissionManager together with this activity as the
        // PermissionCallbacks target.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press counts; a held key sends repeats with a non-zero
        // count, which go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Two presses within 2000 ms finish the activity: a press at 10000 ms toasts and
            // stores the time, one at 11500 ms (1500 apart) finishes, one at 13000 ms (3000 apart)
            // toasts again. lastBackPressTime starts at 0, so the first press toasts.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showToast(getApplicationContext(),
                        "再按一次返回键退出" + getResources().getString(com.wintone.R.string.app_name));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }

            // Returning true consumes the back key so the default back behavior does not also run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles view intents with a data URI delivered to this running activity; the type query
        // parameter picks the target and title is optional.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            if (uri != null) {//有携带参数
                String type = uri.getQueryParameter("type");
                final String title = uri.getQueryParameter("title");
                if (type != null) {
                    if (type.equals("1")) {
                        //分享
                        AuthHelper.checkVerifyStatus(this, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MainActivity.this, ShareFriendsActivity1.class);
                                if (!TextUtils.isEmpty(title)) {
                                    intent.putExtra("title", title);
                                }
                                startActivity(intent);
                            }
                        });
                    } else if (type.equals("3")) {
                        // Type 3 passes title and url unchanged to WebviewServiceActivity, started
                        // for result with requestCodeWeb; any other type does nothing.
                        String url = uri.getQueryParameter("url");//http地址
                        Intent intent1 = new Intent(this, WebviewServiceActivity.class);
                        intent1.putExtra("title", title);
                        intent1.putExtra("url", url);
                        startActivityForResult(intent1, requestCodeWeb);

                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The state moves to 2 on the first focus gain, so profile and bill requests are sent
            // once per activity instance, not on every return to the screen.
            if (windowFocusState == 1) {
                windowFocusState = 2;
                loadPersonInfo();
                loadZhangdanList();//首次获得焦点时取账单提醒
            }
        }
    }

    public void showPlanDialog() {//显示计划弹窗
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_plandate, null);
        final AlertDialog planNumDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        planNumDialog.setView(inflate);
        planNumDialog.show();
        ImageView img_logo = (ImageView) inflate.findViewById(R.id.img_logo);
        TextView tv_bankName = (TextView) inflate.findViewById(R.id.tv_bankName);
        TextView tv_planDate = (TextView) inflate.findViewById(R.id.tv_planDate);
        TextView tv_planNum = (TextView) inflate.findViewById(R.id.tv_planNum);
        TextView tv_planTime = (TextView) inflate.findViewById(R.id.tv_planTime);
        TextView btn_noDone = (TextView) inflate.findViewById(R.id.btn_noDone);
        TextView btn_goDone = (TextView) inflate.findViewById(R.id.btn_goDone);
        // Reads the plan at planIndex, which must be below planRemindList.size(); updatePlanStatus
        // checks this before opening the next dialog.
        final PlanRemind planRemind = planRemindList.get(planIndex);
        tv_bankName.setText(planRemind.getBank_name() + "(" + planRemind.getBank_card() + ")");
        tv_planDate.setText("" + planRemind.getNow_number());
        tv_planNum.setText("" + planRemind.getTotal_number());
        tv_planTime.setText(planRemind.getEnd_time());
        ImageLoader.getInstance().displayImage(planRemind.getLogo(), img_logo);
        // Both buttons send the plan id with status 2 here and 1 on the other button, then advance
        // planIndex; updatePlanStatus reads the advanced index when its request finishes.
        btn_noDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlanStatus(planNumDialog, planRemind.getPlan_id(), 2);
                planIndex += 1;
            }
        });
        btn_goDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlanStatus(planNumDialog, planRemind.getPlan_id(), 1);
                planIndex += 1;
            }
        });
    }

    public void switchTab(int position) {
        // Every switch hides all created fragments and shows one in the same transaction, so at
        // most one is visible.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);//隐藏所有定义了的fragment
        switch (position) {
            case 0:
                // Position 0 falls back to red_b2b, positions 1 and 2 to red_444, and a saved
                // statusColor overrides both; other positions only hide fragments.
                if (!TextUtils.isEmpty(SpUtils.getString(this, "statusColor"))) {
                    BarUtils.setStatusBarColor(this, Color.parseColor(SpUtils.getString(getApplicationContext(), "statusColor")), 0);
                } else {
                    BarUtils.setStatusBarColor(this, getResources().getColor(R.color.red_b2b), 0);
                }
                showFragment(ft, position);
                break;
            case 1:
            case 2:
                if (!TextUtils.isEmpty(SpUtils.getString(this, "statusColor"))) {
                    BarUtils.setStatusBarColor(this, Color.parseColor(SpUtils.getString(getApplicationContext(), "statusColor")), 0);
                } else {
                    BarUtils.setStatusBarColor(this, getResources().getColor(R.color.red_444), 0);
                }
                showFragment(ft, position);
                break;
        }
        // commitAllowingStateLoss lets the switch commit even after the activity state is saved,
        // e.g. when a network callback calls switchTab while paused; the change may then be lost
        // on restore.
        ft.commitAllowingStateLoss();
    }

    private void showFragment(FragmentTransaction transaction, int position) {
        // The fragment is chosen by the tab's id, not its position: ids 1, 2 and 3 map to home,
        // share and mine, so tabs with ids 1 and 3 put mine at position 1. With no tab at that
        // position id 1 is used; an unknown id shows nothing.
        String id = position < homeImgList.size() ? homeImgList.get(position).getId() : "1";
        int i = -1;
        switch (id) {
            case "1":
                i = 0;
                break;
            case "2":
                i = 1;
                break;
            case "3":
                i = 2;
                break;
        }
        switch (i) {
            case 0:
                // Each fragment is added once with a tag and afterwards only shown, so its state
                // survives tab switches.
                if (this.homeFragment == null) {
                    this.homeFragment = new Fragment_Home_New();
                    transaction.add(R.id.id_content, this.homeFragment, "home");
                } else {
                    transaction.show(this.homeFragment);
                }
                break;
            case 1:
                if (shareFragment == null) {
                    shareFragment = Fragment_Share_New.newInstance();
                    transaction.add(R.id.id_content, shareFragment, "share");
                } else {
                    transaction.show(shareFragment);
                }
                break;
            case 2:
                if (mineFragment == null) {
                    mineFragment = new Fragment_Mine();
                    transaction.add(R.id.id_content, mineFragment, "mine");
                } else {
                    transaction.show(mineFragment);
                }
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    public void hideFragments(FragmentTransaction transaction) {
        // Only created fragments are hidden; ones never shown are still null.
        if (this.homeFragment != null) {
            transaction.hide(this.homeFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (shareFragment != null) {
            transaction.hide(shareFragment);
        }
    }

    private void updatePlanStatus(final AlertDialog noPlanInfoDialog, String plan_id, int planRemind) {//status，传1点击了去还款,2点击了无计划
        //更新计划状态
        HttpUtils.getSigned(this, AppConfig.scPlanRemindConfirmUrl + session + "&id=" + plan_id + "&status=" + planRemind, new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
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
                // With two plans, the first click moves planIndex to 1 and the next plan dialog
                // opens; the second moves it to 2, which reaches the size, so the bill list loads
                // instead. The current dialog is dismissed after the next step starts.
                if (planIndex >= planRemindList.size()) {
                    loadZhangdanList();
                } else {
                    showPlanDialog();
                }
                noPlanInfoDialog.dismiss();
            }
        });

    }

    public void showNotice(final MessageBean noticeBean) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_gonggao, null);

        final AlertDialog noPlanInfoDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // 点击对话框之外取消对话框显示
        noPlanInfoDialog.setCanceledOnTouchOutside(true);
        noPlanInfoDialog.setView(inflate);
        noPlanInfoDialog.show();

        RelativeLayout ll_finish = (RelativeLayout) inflate.findViewById(R.id.ll_finish);
        TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        RelativeLayout rl_info = (RelativeLayout) inflate.findViewById(R.id.rl_info);
        WebView tv_content = (WebView) inflate.findViewById(R.id.tv_content);
        tv_content.setBackgroundColor(0);
        tv_content.getBackground().setAlpha(0);//设置背景透明
        // Tapping the info area closes the dialog and opens MessageContentActivity with the notice
        // bean under the extra key messaage, which needs the bean to be Serializable or
        // Parcelable.
        rl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noPlanInfoDialog.isShowing()) {
                    noPlanInfoDialog.dismiss();
                }
                Intent intent = new Intent(getApplicationContext(), MessageContentActivity.class);
                intent.putExtra("messaage", noticeBean);
                startActivity(intent);
            }
        });
        // Downloads started inside the notice page are handed to another app through a browsable
        // view intent for the URL instead of being saved by the WebView.
        tv_content.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        tv_title.setText(noticeBean.getName());
        WebSettings settings = tv_content.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        String data = noticeBean.getDetail();
        // The notice detail is loaded as HTML text, with UTF-8 declared both in the MIME type and
        // in the encoding argument.
        tv_content.loadData(data, "text/html; charset=utf-8", "utf-8");
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noPlanInfoDialog.dismiss();
            }
        });
    }
}
