/*
 * A Dialog that shows a view supplied by the caller, pinned to the bottom of the screen, as wide
 * as the window and as tall as its content. Each of the three constructors passes its extra
 * arguments to the matching Dialog constructor and then calls initContent. The content and the
 * window layout are therefore fixed during construction, before show is called.
 */
package com.quateza.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BottomDialog extends Dialog {

    public BottomDialog(@NonNull Context context,View view) {
        super(context);
        initContent(view);
    }

    /**
     * Sets the content view first and then adjusts the window. The caller's view becomes the
     * dialog's whole content.
     */
    private void initContent(View content) {
        setContentView(content);
        Window win2 = this.getWindow();
        // 底部显示，宽度铺满
        win2.setGravity(Gravity.BOTTOM);

        // The attributes are read, changed and written back with setAttributes, because changing
        // the returned object alone does not update the window.
        WindowManager.LayoutParams params = win2.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win2.setAttributes(params);
    }

    public BottomDialog(@NonNull Context context, View view, @StyleRes int themeResId) {
        super(context, themeResId);
        initContent(view);
    }

    public BottomDialog(@NonNull Context context,View view, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initContent(view);
    }
}
