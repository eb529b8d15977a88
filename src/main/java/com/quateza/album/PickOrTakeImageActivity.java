/*
 * Lets the user take one photo with the camera or pick images from the system picker, and returns
 * their file paths. onClick starts one of two requests, and onActivityResult turns the answer into
 * paths. For the camera that path is the prepared photoFile; for picked images, copyToFile copies
 * each URI into a file. The list is capped at maxNums and returned under "data". photoFile is
 * shared between the take tap and the result, and it is kept across recreation through
 * onSaveInstanceState and onCreate. A cancelled request, or an OK answer that yields no picture,
 * leaves the screen open.
 */
package com.quateza.album;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图：拍一张照片，或从相册选至多 "extra_nums" 张。以 RESULT_OK 返回图片文件路径的列表
 * "data"（相册的图先复制到 AppConfig.pictureDir）；取消时不带数据返回。
 */
public class PickOrTakeImageActivity extends BaseBlueActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which of the two answers arrived.
     */
    private static final int REQUEST_TAKE = 1;
    private static final int REQUEST_PICK = 2;

    /**
     * The most paths returned. It also decides whether the picker allows several selections.
     */
    private int maxNums;
    /**
     * The file the camera is told to write. It is set on the take tap and read back when the
     * camera answers.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_or_take_image);
        // With no "extra_nums" extra, at most one picture is returned.
        maxNums = getIntent().getIntExtra("extra_nums", 1);
        // Restores the camera's target after the system recreated this screen behind the camera;
        // otherwise onActivityResult would find photoFile null.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        // A missing or empty "title" falls back to the default heading.
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.top_title)).setText(TextUtils.isEmpty(title) ? "选择图片" : title);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.tv_takePhoto).setOnClickListener(this);
        findViewById(R.id.tv_pickPhoto).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_takePhoto:
                // A fresh name from the current milliseconds in AppConfig.cameraDir. The folder is
                // created first so the camera app has somewhere to write.
                photoFile = new File(AppConfig.cameraDir, System.currentTimeMillis() + ".jpg");
                photoFile.getParentFile().mkdirs();
                Uri photoUri = Build.VERSION.SDK_INT >= 24
                        ? FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile)
                        : Uri.fromFile(photoFile);
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Without this grant the camera app could not write through the content URI.
                takeIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takeIntent, REQUEST_TAKE);
                break;
            case R.id.tv_pickPhoto:
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickIntent.setType("image/*");
                pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // Multiple selection is only requested when more than one picture is wanted; any
                // surplus the picker returns is cut off in onActivityResult.
                pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxNums > 1);
                startActivityForResult(pickIntent, REQUEST_PICK);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the camera's target survives the process saving this screen's
        // state.
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or failure nothing is returned and the screen stays, so the user can try
        // again.
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        // A photo counts only if its file has content; length() is 0 when the camera wrote nothing
        // or the file does not exist.
        if (requestCode == REQUEST_TAKE && photoFile.length() > 0) {
            paths.add(photoFile.getPath());
        } else if (requestCode == REQUEST_PICK && data != null) {
            List<Uri> uris = new ArrayList<>();
            // Several selections arrive as ClipData and a single one as getData, so both are read
            // into one list.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // Stops once maxNums paths are collected, and failed copies do not count: with maxNums
            // 2 and three URIs where the first copy fails, the second and third are returned.
            for (int i = 0; i < uris.size() && paths.size() < maxNums; i++) {
                String path = copyToFile(uris.get(i), i);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        // An OK answer with nothing usable only shows a toast, and no result is set.
        if (paths.isEmpty()) {
            ToastUtils.showToast(getApplicationContext(), "未取得图片");
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("data", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** 把相册里的图复制成文件，返回路径；读不到时为 null。 */
    private String copyToFile(Uri uri, int index) {
        // The index keeps files of one batch apart when they share the same millisecond, giving
        // <millis>_0.jpg, <millis>_1.jpg.
        File file = new File(AppConfig.pictureDir, System.currentTimeMillis() + "_" + index + ".jpg");
        file.getParentFile().mkdirs();
        // Both streams are closed by try-with-resources on every exit. openInputStream may return
        // null, which is handled below.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
