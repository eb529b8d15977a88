/*
 * Only inflates the authorization layout on creation; it wires no views, listeners or requests of
 * its own.
 */
package com.quateza.ui;

import android.os.Bundle;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;

public class AuthorizationActivity extends BaseBlueActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
    }
}
