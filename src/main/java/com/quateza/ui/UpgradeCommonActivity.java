/*
 * Shows an upgrade status screen built from a UserUpgradeQueryBean passed in the launching Intent
 * under "queryBean", with the top bar title taken from the "title" extra. onCreate reads the
 * extras, finds the views, attaches listeners and only then binds data, because bindData writes
 * into the views initView finds. The bean's type picks the body: type 2 shows content with one
 * highlighted phrase and a success icon, and type 3 shows a loading animation and a countdown. Up
 * to two buttons come from the bean's button list. Each click is routed by the button's id to a
 * web page, the level upgrade screen or the other-app authorization screen, and any other id
 * closes the screen.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.UserUpgradeQueryBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class UpgradeCommonActivity extends BaseBlueActivity {
    private AVLoadingIndicatorView loadingView;
    private ImageView typeImage;
    private TextView titleView;
    private TextView subContentView;
    private TextView phoneView;
    private Button backButton;
    private Button goButton;
    private TextView countDownView;
    private UserUpgradeQueryBean queryBean;
    private String session;
    private String title;
    public final int requestCode = 905;
    /**
     * 升级新版本包
     */
    private String packageName = "com.quateza.appsBusiness.business_android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_common);

        // Every later method reads queryBean without a null check, so the launcher must supply
        // this extra.
        queryBean = (UserUpgradeQueryBean) getIntent().getSerializableExtra("queryBean");
        session = SpUtils.getString(this, "session");
        title = getIntent().getStringExtra("title");
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopLoading only acts when the indicator is visible, which getSecureFlag allows only for
        // type 3.
        stopLoading();
    }

    private void initView() {
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.avi);
        typeImage = (ImageView) findViewById(R.id.iv_type);
        titleView = (TextView) findViewById(R.id.tv_content);
        subContentView = (TextView) findViewById(R.id.tv_content1);
        phoneView = (TextView) findViewById(R.id.tv_content2);
        backButton = (Button) findViewById(R.id.btn_back);
        goButton = (Button) findViewById(R.id.btn_go);
        countDownView = (TextView) findViewById(R.id.tv_count_down);
    }

    /**
     * 字体变色
     */
    private SpannableString highlightText(String text, int start, int end, String colorString) {
        // Colors the half-open range [start, end) of text; SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // characters inserted at either edge uncolored, and Color.parseColor throws
        // IllegalArgumentException for a malformed color string.
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorString));
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Type 3 shows the spinner in place of the icon; every other type shows the icon. The go
     * button needs at least two button entries and the back button at least one, so a one-entry
     * list shows only the back button.
     */
    private void getSecureFlag() {
        loadingView.setVisibility(queryBean.getType() == 3 ? View.VISIBLE : View.GONE);
        typeImage.setVisibility(queryBean.getType() == 3 ? View.GONE : View .VISIBLE);
        goButton.setVisibility(queryBean.getButton() != null && queryBean.getButton().size() > 1 ? View.VISIBLE : View.GONE);
        backButton.setVisibility(queryBean.getButton() == null || queryBean.getButton().size() == 0 ? View.GONE : View.VISIBLE);
    }


    private void bindData() {
        UserUpgradeQueryBean.ButtonBean buttonBean;

        phoneView.setText(queryBean.getPhone());
        titleView.setText(queryBean.getTitle());
        // Uses the title passed in the Intent for the top bar, while the bean's own title fills
        // the body text.
        setTopTitleText(title);
        // Visibility must be set before the type switch, because startLoading in case 3 only shows
        // the indicator if it is already visible.
        getSecureFlag();
        if (queryBean.getButton() != null && queryBean.getButton().size() > 0) {
            // Entry 0 labels the back button and entry 1 labels the go button, matching the
            // indexes used by the click listeners.
            buttonBean = queryBean.getButton().get(0);
            backButton.setText(buttonBean.getName());

            if (queryBean.getButton().size() > 1) {
                buttonBean = queryBean.getButton().get(1);
                goButton.setText(buttonBean.getName());
            }
        }
        switch (queryBean.getType()) {
            case 1:
                break;
            case 2:
                subContentView.setVisibility(View.VISIBLE);
                // For content "Refund of 100 succeeded" and color "100", start is 10 and end is
                // 13; if the phrase is absent, indexOf returns -1 and the content is shown
                // uncolored.
                int start = queryBean.getContent().indexOf(queryBean.getColor());
                int end = start + queryBean.getColor().length();
                SpannableString colorContent = start < 0 ? new SpannableString(queryBean.getContent()) : highlightText(queryBean.getContent(), start, end, "#1677FF");
                subContentView.setText(colorContent);
                typeImage.setImageResource(R.drawable.icon_refund_success);
                break;
            case 3:
                // 加载动画
                startLoading();
                subContentView.setVisibility(View.GONE);
                countDownView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always handles entry 0 and go handles entry 1. A button can be clicked only
                // while visible, and getSecureFlag shows it only when that entry exists.
                handleButtonClick(queryBean.getButton().get(0));
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(queryBean.getButton().get(1));
            }
        });

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Id 2 means upgrade, id 3 means launching the upgraded app, and any other id simply closes
     * this screen.
     */
    private void handleButtonClick(UserUpgradeQueryBean.ButtonBean buttonBean) {
        switch (buttonBean.getId()) {
            // 升级
            case 2:
                Intent upgradeIntent;
                // 非支持升级项目可以进入H5，支持升级项目需要进入 UpdateActivity
                if (!TextUtils.isEmpty(buttonBean.getUrl())) {
                    upgradeIntent = new Intent(this, WebviewServiceActivity.class);
                    upgradeIntent.putExtra("title", buttonBean.getName());
                    upgradeIntent.putExtra("url", buttonBean.getUrl());
                    startActivity(upgradeIntent);
                } else {
                    upgradeIntent = new Intent(this, UpdateLevelActivity.class);
                    upgradeIntent.putExtra("showBtn", false);
                    upgradeIntent.putExtra("title", buttonBean.getName());
                    startActivity(upgradeIntent);
                }
                break;
            // 启动升级
            case 3:
                Intent updateIntent = new Intent(this, AuthoritionOtherAppActivity.class);
                // Hands over the fixed package name together with the button's addressUrl.
                updateIntent.putExtra("packageName", packageName);
                updateIntent.putExtra("addressUrl", buttonBean.getAddressUrl());
                startActivity(updateIntent);
                break;
            default:
                finish();
                break;
        }
    }

    private void startLoading() {
        // For types other than 3 the indicator is GONE, so both show and hide become no-ops.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.show();
        }
    }

    private void stopLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.hide();
        }
    }
}
