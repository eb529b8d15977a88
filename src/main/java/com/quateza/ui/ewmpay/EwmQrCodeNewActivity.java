/*
 * Shows the activity_ewm_qr_code_new layout and nothing else; no camera, permission, decoding or
 * payment logic runs here.
 */
package com.quateza.ui.ewmpay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quateza.dsmobleps.R;

public class EwmQrCodeNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ewm_qr_code_new);

    }
}
