/*
 * Avatar crop screen: decodes the image at "PATH", cuts the centred square, scales it with
 * AVATAR_SIZE as the bound and shows it. Confirm saves that bitmap and returns the saved path as
 * "PATH"; back finishes with no result set.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.ToastUtils;
import java.io.FileNotFoundException;

/**
 * 裁剪头像：取 "PATH" 图片正中最大的正方形，边长至多 AVATAR_SIZE，确定后存成新文件，
 * 以 RESULT_OK 返回其路径 "PATH"。
 */
public class CropImageActivity extends BaseBlueActivity implements View.OnClickListener {

    /** 头像的最大边长，像素 */
    static final int AVATAR_SIZE = 400;

    /**
     * Set only when decoding succeeds; confirm saves this bitmap, not the original file.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        ((TextView) findViewById(R.id.top_title)).setText("裁剪头像");
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        Bitmap source = null;
        try {
            source = BitmapUtils.decodeSampledBitmap(getIntent().getStringExtra("PATH"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing file and a failed decode both end here: a toast, then the screen closes
        // without setting a result.
        if (source == null) {
            ToastUtils.showToast(getApplicationContext(), "图片读取失败");
            finish();
            return;
        }
        // The square's side is the shorter edge, centred along the longer one; for 3000 x 4000 the
        // side is 3000 and the crop starts at x 0, y 500.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        cropped = BitmapUtils.scaleBitmap(square, AVATAR_SIZE);
        ((ImageView) findViewById(R.id.img_crop)).setImageBitmap(cropped);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                // Whatever saveBitmapWithTimestamp returns goes back as the "PATH" extra.
                intent.putExtra("PATH", BitmapUtils.saveBitmapWithTimestamp(cropped));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
