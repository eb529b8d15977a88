/*
 * Shows a version update screen with a back icon and an update button, and the update button opens
 * the fixed download page through an ACTION_VIEW Intent. The view lookups and the top bar title
 * run once in onCreate, after the layout is set.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;

public class VersionUpdateActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private TextView updateButton;
    //app官网下载地址
    private String updateUrl = "http://download.example/app.html";

    /**
     * This activity is the single click listener for both views, and onClick dispatches by view
     * id.
     */
    private void initView() {
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        updateButton = (TextView) findViewById(R.id.tv_update);

        backView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        titleView.setText("版本更新");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_update:
                // CATEGORY_BROWSABLE limits the match to activities a browser link can open, and
                // startActivity throws ActivityNotFoundException if no such activity exists.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(updateUrl);
                intent.setData(uri);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_versionupdate);

        // Must follow setContentView, since findViewById looks up views in that layout.
        initView();
    }
}
