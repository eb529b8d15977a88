/*
 * Base for screens that have a top bar, a loading dialog and network requests. It extends
 * BaseActivity, so the environment checks in BaseActivity.onCreate run before the density setup
 * and dialog creation here. As an HttpCycleContext it supplies a key for each instance.
 * HttpTaskHandler removes all tasks under that key in onDestroy. Pause and resume are reported to
 * MobclickAgent, and showToast shows a custom toast layout.
 */
package com.quateza.baseui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;
import com.quateza.views.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class  BaseBlueActivity extends BaseActivity implements HttpCycleContext {

    /**
     * Built from this instance's hash code. Requests tagged with it are removed when this activity
     * is destroyed.
     */
    protected final String httpTaskKey = "HttpTaskKey_" + this.hashCode();
    public LoadingDialog loadingDialog = null;
    private LoadingDialog.Builder loadingDialogBuilder = null;

    /**
     * Does nothing when the current layout has no R.id.top_title, including before setContentView.
     */
    protected void setTopTitleRes(int titleRes) {
        if (findViewById(R.id.top_title) == null) {
            return;
        }
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText(getResources().getString(titleRes));
    }

    /**
     * Does nothing until onCreate has built the builder.
     */
    public void updateLoadingMessage(String message) {
        if (loadingDialogBuilder != null) {
            loadingDialogBuilder.setMessage(message);
        }
    }

    /**
     * Does nothing when the current layout has no R.id.top_title.
     */
    protected void setTopTitleText(String title) {
        if (findViewById(R.id.top_title) == null) {
            return;
        }
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText(title);
    }

    @Override
    public String getHttpTaskKey() {
        return httpTaskKey;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils2.apply(this);
        // The builder is kept as a field so updateLoadingMessage can change the message later. The
        // dialog cannot be dismissed by cancelling or by touching outside it.
        loadingDialogBuilder = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        loadingDialog = loadingDialogBuilder.create();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpTaskHandler.getInstance().removeTask(httpTaskKey);
    }

    /**
     * Does nothing when the layout has no R.id.top_back view.
     */
    protected void setBackClickListener(View.OnClickListener backClickListener) {
        if (findViewById(R.id.top_back) == null) {
            return;
        }
        findViewById(R.id.top_back).setOnClickListener(backClickListener);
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
    /**
     * Can be called from any thread, because the inflating and showing are posted to the UI
     * thread.
     */
    public void showToast(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inflated with a null parent because the view becomes the toast's own content.
                View toastRoot = LayoutInflater.from(BaseBlueActivity.this).inflate(R.layout.whty_traffic_toast, null) ;
                TextView tvMsg = (TextView) toastRoot.findViewById(R.id.whty_traffic_toast_msg) ;
                tvMsg.setText(msg);
                Toast toast = new Toast(BaseBlueActivity.this);
                toast.setView(toastRoot); //自定义toast
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }
}
