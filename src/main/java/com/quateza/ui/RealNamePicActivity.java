/*
 * Shows a preview of an image file whose path arrives in the "bitmap" intent extra, and returns
 * one of two result codes to the caller. onCreate inflates the layout and wires the clickable
 * views through initView, then decodes the file with loadBitmap. An empty or absent path finishes
 * at once with result 111. Back and cancel both finish with 111, and the top-right button and
 * confirm both finish with 222, so the caller only has to tell those two codes apart.
 */
package com.quateza.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class RealNamePicActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView backButton, rightButton;
    private TextView titleView;
    private ImageView bitmapView;
    private TextView cancelView, confirmView;


    /**
     * Must run after setContentView, because every lookup reads the inflated activity_realpic
     * layout; all four views share this activity as their click listener.
     */
    private void initView() {
        backButton = findViewById(R.id.top_back);
        rightButton = findViewById(R.id.top_right);
        titleView = findViewById(R.id.top_title);
        titleView.setText("");
        rightButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.icon_close);
        bitmapView = findViewById(R.id.img_bitmap);
        cancelView = findViewById(R.id.tv_cancle);
        confirmView = findViewById(R.id.tv_confrim);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each branch sets the result before finish so the caller receives it; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.top_back:
                setResult(111);
                finish();
                break;
            case R.id.top_right:
                setResult(222);
                finish();
                break;
            case R.id.tv_cancle:
                setResult(111);
                finish();
                break;
            case R.id.tv_confrim:
                setResult(222);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realpic);
        initView();
        String bitmapPath = getIntent().getStringExtra("bitmap");
        if (!TextUtils.isEmpty(bitmapPath)) {
            bitmapView.setImageBitmap(loadBitmap(bitmapPath));
        }else {
            setResult(111);
            finish();
        }

    }


    /**
     * Opens the path as a file stream and decodes it. A missing file is logged and yields null,
     * and BitmapFactory also returns null for data it cannot decode; setImageBitmap then shows
     * nothing.
     */
    public static Bitmap loadBitmap(String imageName) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(imageName);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
