/*
 * Fragment that loads its data only once its view exists and it is visible, and loads again only
 * after a broadcast. setUserVisibleHint records visibility and calls lazyLoad or onLazyStop.
 * onResume reapplies the hint so a page that is already visible gets loaded. A receiver registered
 * in onActivityCreated and removed in onDestroyView sets needsLoad, so the next visible moment
 * reloads.
 */
package com.quateza.baseui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {
    /**
     * Cached, so createLazyView runs only once for each fragment instance and later onCreateView
     * calls return the same view.
     */
    protected View rootView;

    protected Context context;
    protected boolean isVisibleToUser; // 是否显示到页面上
    private boolean isViewCreated; // 界面是否已创建完成
    // 是否需要懒加载
    private boolean needsLoad = true;
    // 创建根布局，只在首次调用 onCreateView 时执行
    protected abstract View createLazyView(LayoutInflater inflater,
                                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected void lazyLoad() {
        // 视图显示完成&才显示到界面上&需要加载
        if (isViewCreated && isVisibleToUser && needsLoad) {
            onLazyLoad();

            // Cleared after loading, so showing the page again does not reload until the receiver
            // sets the flag.
            needsLoad = false;
        }
    }

    // 加载
    protected abstract void onLazyLoad();
    protected abstract void initLazyView();
    protected abstract void onLazyStop();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter intentFilter=new IntentFilter();
        // A literal action string, so a sender must use exactly this text.
        intentFilter.addAction("Intent.ACTION_INSERT_MAIN");
        // Registered here and removed in onDestroyView, so the two calls pair up for each view.
        context.registerReceiver(receiver,intentFilter);

        isViewCreated = true;
        // 初始化数据
        initLazyView();
    }

    @Override
    public void onDestroyView() {
        context.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for registering and unregistering the receiver.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = createLazyView(inflater, container, savedInstanceState);
        }
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 判断是否可见
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            lazyLoad();
        } else {
            this.isVisibleToUser = false;
            onLazyStop();
        }
    }

    // 收到广播后下次可见时重新加载
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets the flag; the actual reload waits for the next lazyLoad while the page is
            // visible.
            needsLoad=true;
        }
    };
}
