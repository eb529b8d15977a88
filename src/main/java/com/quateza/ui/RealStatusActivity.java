/*
 * Shows the outcome of an identity check. onCreate reads the "auth" int extra, defaulting to 6,
 * before initView, which picks one of two layouts from it. A value of 6 shows the success layout.
 * Any other value shows the in-progress layout and sets result -1 at once, so the caller gets that
 * code whenever the user leaves. Both phone text views show the stored "service_call" string.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

public class RealStatusActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView, callView, callLabelView;
    private LinearLayout successLayout, auditLayout;
    /**
     * Set once in onCreate; it must be read before initView runs because the layout choice depends
     * on it.
     */
    private int authStatus;

    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        successLayout = (LinearLayout) findViewById(R.id.ll_sucess);
        auditLayout = (LinearLayout) findViewById(R.id.ll_shenhezhong);
        callView = findViewById(R.id.tv_call);
        // Appending "" makes a null from SpUtils appear as the text "null" instead of passing null
        // to setText.
        callView.setText(SpUtils.getString(this, "service_call") + "");
        callLabelView = findViewById(R.id.tv_calll);
        callLabelView.setText(SpUtils.getString(this, "service_call") + "");

        backButton.setOnClickListener(this);
        titleView.setText("");
        if (authStatus == 6) {
            successLayout.setVisibility(View.VISIBLE);
            auditLayout.setVisibility(View.GONE);
        } else {
            // -1 is the value of Activity.RESULT_OK; the success branch sets no result, so the
            // caller sees the default there.
            setResult(-1);
            successLayout.setVisibility(View.GONE);
            auditLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        authStatus = getIntent().getIntExtra("auth", 6);
        initView();
    }

}
