/*
 * Shows a fixed result screen whose title and two message lines come from the intent extras
 * "title", "msg" and "msg1". The top back arrow and the deposit_back button both just finish the
 * activity, so either one returns to the previous screen. Nothing is fetched or changed beyond
 * setting these texts.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

public class MerOpenFailActivity extends AppCompatActivity{
    private RelativeLayout topLayout;
    private ImageView backButton,rightButton,typeImage;
    private TextView titleView,contentView,contentView2;
    private Button depositBackButton;
    private String message1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mer_stauts);
        topLayout=findViewById(R.id.rl_top);
        backButton=findViewById(R.id.top_back);
        titleView=findViewById(R.id.top_title);
        rightButton=findViewById(R.id.top_right);
        typeImage=findViewById(R.id.iv_type);
        contentView=findViewById(R.id.tv_content);
        contentView2=findViewById(R.id.tv_content2);
        depositBackButton=findViewById(R.id.deposit_back);
        // A missing extra yields null, and TextView.setText(null) shows empty text rather than
        // failing.
        message1=getIntent().getStringExtra("msg1");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });
        titleView.setText(getIntent().getStringExtra("title"));
        contentView.setText(getIntent().getStringExtra("msg"));
        contentView2.setText(message1);
        depositBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });
    }
}
