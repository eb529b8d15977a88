/*
 * A centred dialog with a recollect button and a return button, each reporting to a
 * TimeoutListener. The layout, window width and click handlers are set in onCreate, not in the
 * constructor, so they are applied when the dialog is first created. The listener can be set at
 * any time before a click. A click with no listener set does nothing.
 */
package com.quateza.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.idl.face.platform.utils.DensityUtils;
import com.quateza.dsmobleps.R;

/**
 * 超时提示 dialog
 */
public class TimeoutDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so initView can inflate the layout with the context given to the constructor.
     */
    private Context context;
    private TimeoutListener listener;

    public TimeoutDialog(@NonNull Context context) {
        super(context, R.style.DefaultDialog);
        this.context = context;
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time_out, null);
        setContentView(contentView);

        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);

        WindowManager.LayoutParams params = window.getAttributes();
        // 宽度为屏幕宽度减去 40dp
        int screenWidth = DensityUtils.getDisplayWidth(this.getContext());
        // Converts the screen width to dp, takes away 40 dp and converts the result back to px.
        // For example, a 1080 px screen at density 3 is 360 dp; 320 dp remains, which is about 960
        // px.
        int w = DensityUtils.px2dip(this.getContext(), screenWidth);
        w = w - 40;
        params.width = DensityUtils.dip2px(this.getContext(), w);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        ((Button) contentView.findViewById(R.id.btn_dialog_recollect)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_dialog_return)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on any other view id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.btn_dialog_recollect:

                if (listener != null) {
                    listener.onRecollect();
                }
                break;
            case R.id.btn_dialog_return:
                if (listener != null) {
                    listener.onReturn();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window must exist before initView changes its attributes, so super.onCreate runs
        // first.
        super.onCreate(savedInstanceState);
        initView();
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public interface TimeoutListener {
        void onRecollect();

        void onReturn();
    }
}
