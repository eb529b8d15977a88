/*
 * Gives each screen its own key for okhttpfinal requests and, when the screen is destroyed, asks
 * HttpTaskHandler to remove the tasks filed under that key.
 */
package com.quateza.baseui;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

/**
 * 页面基类（同 BaseBlueActivity）：网络请求随页面关闭而取消。
 */
public class BaseWhiteActivity extends BaseActivity implements HttpCycleContext {

    /**
     * Fixed at construction from this instance's hashCode, so the key stays the same for the whole
     * life of the screen.
     */
    protected final String httpTaskKey = "HttpTaskKey_" + this.hashCode();

    @Override
    public String getHttpTaskKey() {
        return httpTaskKey;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpTaskHandler.getInstance().removeTask(httpTaskKey);
    }
}
