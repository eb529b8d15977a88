/*
 * Keeps one loading dialog for the whole app in a static field. show and showWithText build and
 * display a new dialog that the back key cannot cancel. They do nothing if a dialog is already
 * showing or if the Activity is null, finishing or destroyed. dismiss hides the dialog. Callers
 * must pass an Activity as the context.
 */
package com.quateza.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

public class LoadingDialog2 {

    /**
     * Holds the last dialog created and keeps it after dismiss. For that reason isLoadingShowing
     * checks isShowing and does not rely on a null check alone.
     */
    private static Dialog progressDialog;

    public static void show(Context context) {

        showWithText(context, null);
    }

    public static boolean isLoadingShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void showWithText(final Context context, String text) {
        // Returning early stops a second dialog from stacking on a visible one. It also means the
        // text of the visible dialog is not updated.
        if (LoadingDialog2.isLoadingShowing()) {
            return;
        }
        Activity activity;
        // Casting a context that is not an Activity fails, and the failure is rethrown as a
        // ClassCastException whose message asks for an Activity context.
        try {
            activity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ClassCastException("创建dialog时，需要activity类型的上下文");
        }
        // Casting null succeeds, so this check is what catches a null context.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_new, null);
        TextView tv = (TextView) view.findViewById(R.id.id_tv_loading_dialog_text);

        // show passes null here, which TextView shows as empty text.
        tv.setText(text);

        progressDialog = new Dialog(context, R.style.loading_dialog_style);//创建自定义样式dialog

        progressDialog.setCancelable(false);// 不可用“返回键”取消
        progressDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));//设置布局
        progressDialog.show();
    }


    /**
     * Any exception thrown while dismissing is printed and swallowed, so callers need no try
     * block.
     */
    public static void dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
