/*
 * Base activity that gives subclasses shared UI helpers and lifecycle hooks. It builds one loading
 * dialog in onCreate, offers title and back-button helpers that do nothing when the layout lacks
 * those views, shows toasts with a custom layout, and reports pause and resume to analytics. It
 * implements HttpCycleContext by returning a per-instance key, and onDestroy removes HTTP tasks
 * registered under that key. Subclasses must call super.onCreate before using loadingDialog, which
 * stays null until then.
 */
package com.quateza.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.quateza.dsmobleps.R;
import com.quateza.views.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class BaseJudageActivity  extends AppCompatActivity implements HttpCycleContext {
    /**
     * http请求任务的key值
     */
    protected final String taskKey = "HttpTaskKey_" + hashCode();

    // 加载的提示框
    public LoadingDialog loadingDialog = null;
    private LoadingDialog.Builder loadingDialogBuilder = null;
    private List<Activity> activityList = new LinkedList<Activity>();

    protected void setTitleRes(int resId) {

        // Returns silently when the current content view has no top_title, so screens without the
        // shared header can call this; call it after setContentView.
        if (findViewById(R.id.top_title) == null)
            return;
        ((TextView) findViewById(R.id.top_title))
                .setText(getResources().getString(resId));
    }

    public void setLoadingMessage(String message) {
        if (loadingDialogBuilder!=null)
        loadingDialogBuilder.setMessage(message);
    }

    protected void setTitleText(String msg) {
        if (findViewById(R.id.top_title) == null)
            return;
        ((TextView) findViewById(R.id.top_title)).setText(msg);
    }

    @Override
    public String getHttpTaskKey() {
        return taskKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //创建加载Dialog
        loadingDialogBuilder = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        loadingDialog = loadingDialogBuilder.create();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the HTTP tasks registered under this activity's taskKey.
        HttpTaskHandler.getInstance().removeTask(taskKey);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void showToast(final String message) {
        // Posted through runOnUiThread so callers on background threads can use it; the toast view
        // is inflated with a null parent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(BaseJudageActivity.this);
                View layout = inflater.inflate(R.layout.whty_traffic_toast,null);
                TextView text = (TextView) layout.findViewById(R.id.whty_traffic_toast_msg);
                text.setText(message);

                Toast toast = new Toast(BaseJudageActivity.this);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    protected void setBackClickListener(View.OnClickListener listener) {
        // Same missing-view guard as setTitleRes, for layouts without a top_back view.
        if (findViewById(R.id.top_back) == null)
            return;
        findViewById(R.id.top_back).setOnClickListener(listener);
    }
}
