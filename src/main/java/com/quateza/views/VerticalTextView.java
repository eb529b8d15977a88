/*
 * A TextView that stacks its text one character per line by putting a newline between each pair of
 * characters.
 */
package com.quateza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    public VerticalTextView(Context context) {
        super(context);
    }


    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every setText call passes through here. For example, "AB" becomes "A\nB". Null is treated as
     * empty, and no newline follows the last character.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // 每个字符之间插入换行，实现竖排显示
        StringBuffer sb = new StringBuffer();
        if (text == null) {
            text = "";
        }
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i < text.length() - 1) {
                sb.append("\n");
            }
        }
        super.setText(sb.toString(), type);
    }
}
