/*
 * Shows one status prompt at a time for a page. Each show method first calls dismissDialog,
 * closing anything this instance still holds, then keeps the new popup or alert in its own field
 * so a later dismissDialog can close it. Only one of the two fields is non-null after any show.
 */
package com.quateza.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.quateza.db.PersonDBManager;
import com.quateza.mainutils.AuthHelper;
import com.quateza.views.CustomPopWindow;

/**
 * 根据用户状态提示弹窗（BaseFragment 用）。未实名、押金的弹窗由 AuthHelper 画出，
 * 未绑设备只有一句提示；同一时刻只留一个弹窗，dismissDialog 关掉它。
 */
public class PopupDialogManager {

    private final Activity activity;
    private PersonDBManager dbManager;
    private CustomPopWindow popWindow;
    private AlertDialog alertDialog;

    private PopupDialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a fresh manager on every call, so two calls never share an open prompt. Keep the
     * returned object to close what it showed.
     */
    public static PopupDialogManager getInstance(Activity activity) {
        return new PopupDialogManager(activity);
    }

    public void setDbManager(PersonDBManager dbManager) {
        this.dbManager = dbManager;
    }

    //未实名
    public void showNoRealNameDialog() {
        dismissDialog();
        // AuthHelper builds and shows the popup and returns it; holding the reference is what lets
        // dismissDialog close it.
        popWindow = AuthHelper.showNoRealNameDialog(activity);
    }

    //未绑设备
    public void showEquipDialog() {
        dismissDialog();
        // A null listener still lets the button close the dialog. The field keeps pointing at it
        // until the next dismissDialog, which then dismisses an already closed dialog.
        alertDialog = new AlertDialog.Builder(activity).setMessage("未绑设备").setPositiveButton("知道了", null).show();
    }

    //未交押金
    public void showDepositDialog() {
        dismissDialog();
        popWindow = AuthHelper.showDepositDialog(activity);
    }

    public void dismissDialog() {
        // Each field is set to null once dismissed, so calling this twice in a row does nothing
        // the second time.
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
