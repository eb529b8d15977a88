// Stand-in for the secure keyboard of com.hqumath.keyboard (not served): a digit pad drawn in the
// given container instead of the system keyboard. Keys type into the edit text it serves, at its
// cursor; "删除" deletes before the cursor and "完成" hides the pad. With random set, the digits
// are shuffled each time the pad is shown. Type 5, the only one the callers use, is this pad.
package com.hqumath.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c {

    private static final String DELETE = "删除";
    private static final String DONE = "完成";

    private final Activity activity;
    private final LinearLayout container;
    private EditText target;

    public c(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
        container.setOrientation(LinearLayout.VERTICAL);
        container.setVisibility(View.GONE);
    }

    /** Makes a tap on any of edits show this pad for it, in place of the system keyboard. */
    public void a(final int type, final boolean random, EditText... edits) {
        for (final EditText edit : edits) {
            if (Build.VERSION.SDK_INT >= 21) {
                edit.setShowSoftInputOnFocus(false);
            }
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a(type, edit, random);
                }
            });
        }
    }

    /** Shows the pad, typing into edit. */
    public void a(int type, EditText edit, boolean random) {
        target = edit;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
        List<String> digits = new ArrayList<String>();
        for (int d = 1; d <= 10; d++) {
            digits.add(String.valueOf(d % 10));
        }
        if (random) {
            Collections.shuffle(digits);
        }
        digits.add(9, DONE);
        digits.add(DELETE);
        container.removeAllViews();
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(activity);
            for (int col = 0; col < 3; col++) {
                line.addView(key(digits.get(row * 3 + col)), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            container.addView(line);
        }
        container.setVisibility(View.VISIBLE);
    }

    private Button key(final String label) {
        Button key = new Button(activity);
        key.setText(label);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(label);
            }
        });
        return key;
    }

    private void press(String label) {
        if (DONE.equals(label)) {
            container.setVisibility(View.GONE);
            return;
        }
        Editable text = target.getText();
        int start = Math.max(target.getSelectionStart(), 0);
        int end = Math.max(target.getSelectionEnd(), 0);
        if (DELETE.equals(label)) {
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), label);
        }
    }
}
