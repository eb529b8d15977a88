/*
 * Abstract fragment that inflates its subclass's layout and keeps the user's profile current
 * whenever it is shown. onCreateView reads the stored session, gets the person database manager
 * and the popup dialog manager, then calls initViews and initData in that order. Whenever onResume
 * runs, or the fragment is unhidden while a session is stored, loadPersonInfo requests the
 * profile. On success it stores two switches in preferences, saves the profile to the database and
 * may show a dialog chosen by the user status.
 */
package com.quateza.baseui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.PopupDialogManager;
import com.quateza.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基分片类
 */

public abstract class BaseFragment extends Fragment {

    public static final int DEFAULT_CODE = 99;
    /**
     * Set in onAttach and used as the context for preferences and the dialog manager, so it is
     * null before attachment.
     */
    public Activity activity;
    private String session;
    public PersonDBManager personDbManager = null;
    public final int requestCodeOne = 106;
    public final int requestCodeTwo = 906;

    private PopupDialogManager statusHandler;  //根据用户信息提示弹窗
    private String logTag = "BaseFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /*
     * 1.设置布局
     * 2.初始化数据
     * */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        session = SpUtils.getString(activity, "session");
        // The database and dialog managers are set before initViews and initData, so subclasses
        // can use them there.
        personDbManager = MainUtils.getPersonDBManager(getContext());
        statusHandler = PopupDialogManager.getInstance(activity);
        initViews(view, savedInstanceState);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy: ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The session is read again each time, so a login or logout that happened while the
        // fragment was hidden takes effect.
        session = SpUtils.getString(activity, "session");
        if (!hidden && !TextUtils.isEmpty(session)) {
            loadPersonInfo();
        }
        Log.d(logTag, "onHiddenChanged: hidden" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // statusHandler is set in onCreateView, which runs before any onPause.
        statusHandler.dismissDialog();
        Log.d("BaseFragment", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        session = SpUtils.getString(activity, "session");
        Log.d(logTag, "onResume:  session ===" + session);
        // onResume and onHiddenChanged each start a request, so one screen can trigger more than
        // one profile load.
        if (!TextUtils.isEmpty(session)) {
            loadPersonInfo();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract void initData();

    //获取用户信息
    public void loadPersonInfo() {
       // The session from the last read is appended directly to the URL.
       final String url = AppConfig.personalInfoUrl + session;
        HttpUtils.getSigned(getContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing ec or data field throws a JSONException, which is only logged. A
                    // code other than 200 is silently ignored.
                    int ecCode = jsonObject.getInt("ec");
                    if (ecCode == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        PersonBean dataBean = new Gson().fromJson(data.toString(), PersonBean.class);
                        //收款语音开关
                        SpUtils.put(activity, "voiceSwitch", dataBean.getU_voice_switch());
                        //客服电话开关
                        SpUtils.put(activity, "service_call", dataBean.getService_call());
                        // The dialog manager gets the database manager only after the new profile
                        // is saved.
                        personDbManager.save(dataBean);
                        statusHandler.setDbManager(personDbManager);
                        int transeform_user_status = dataBean.getTranseform_user_status();
                        // Status 1 shows the real-name dialog, 3, 5 or 7 show the equipment
                        // dialog, 4 shows the deposit dialog, and any other value shows nothing.
                        if (transeform_user_status == 1) {
                            statusHandler.showNoRealNameDialog();
                        } else if (transeform_user_status == 3 || transeform_user_status == 5 || transeform_user_status == 7) {
                            statusHandler.showEquipDialog();
                        } else if (transeform_user_status == 4) {
                            statusHandler.showDepositDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure only goes to the base callback, so the user sees no message.
                super.onFailure(errorCode, msg);
            }
        });

    }

}
