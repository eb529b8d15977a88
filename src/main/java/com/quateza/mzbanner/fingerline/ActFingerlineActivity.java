/*
 * Screen for setting a gesture password on the nine-cell pad. Each finished drawing is turned into
 * a string of cell numbers and passed to onGesture, which subclasses override. The account read in
 * onCreate prefixes the stored key, and the hint text turns red for errors and grey otherwise.
 */
package com.quateza.mzbanner.fingerline;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

/**
 * 设置手势密码：画两次，两次相同时存为 账号 + "fingerprint_pwd"（格子号 1–9 依次连成的串，
 * LoginFingerActivity 以同样的串比对），以 RESULT_OK 返回；两次不同则重画。
 */
public class ActFingerlineActivity extends BaseBlueActivity {

    /**
     * Protected so a subclass can set its own title after super.onCreate.
     */
    protected TextView titleText;
    private TextView hintText;
    /**
     * Read once in onCreate from PersonDBManager and used as the key prefix, so account abc gives
     * the key abcfingerprint_pwd.
     */
    protected String account;
    /**
     * Empty means there is no first drawing yet; a real gesture is never empty, since Lock9View
     * reports only drawings that reached a cell.
     */
    private String firstGesture = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerline);
        account = new PersonDBManager(this).queryPerson().getU_account();
        titleText = (TextView) findViewById(R.id.top_title);
        hintText = (TextView) findViewById(R.id.hint_desc_tv);
        titleText.setText("设置手势密码");
        showHint("请绘制手势密码", false);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Lock9View gestureView = (Lock9View) findViewById(R.id.lock_9_view);
        gestureView.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public boolean onGestureComplete(int[] positions) {
                StringBuilder sb = new StringBuilder();
                for (int position : positions) {
                    // Appends cells in drawing order, so 1, 2, 3, 6 gives "1236".
                    sb.append(position);
                }
                onGesture(sb.toString());
                // Returning false clears the pad at once, ready for the next drawing.
                return false;
            }

            @Override
            public void onGestureReset(int[] positions) {
            }
        });
    }

    protected void showHint(String hint, boolean error) {
        hintText.setTextColor(error ? Color.RED : Color.GRAY);
        hintText.setText(hint);
    }

    protected void onGesture(String gesture) {
        if (firstGesture.isEmpty()) {
            firstGesture = gesture;
            showHint("请再次绘制手势密码", false);
        } else if (firstGesture.equals(gesture)) {
            SpUtils.putString(getApplicationContext(), account + "fingerprint_pwd", gesture);
            setResult(RESULT_OK);
            finish();
        } else {
            // Clearing the first drawing makes the next one count as a new first drawing.
            firstGesture = "";
            showHint("两次绘制不一致，请重新绘制", true);
        }
    }
}
