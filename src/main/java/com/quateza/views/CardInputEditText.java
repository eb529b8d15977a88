/*
 * EditText that groups typed characters into blocks of four separated by single spaces. Both the
 * two- and three-argument constructors register the TextWatcher. In onTextChanged it rebuilds the
 * whole text and detaches itself around setText so the rewrite does not trigger it again. It then
 * places the cursor. getTextWithoutSpace returns the value with every space removed.
 */
package com.quateza.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardInputEditText extends EditText {

    public CardInputEditText(Context context) {
        this(context, null);
    }

    public CardInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(textWatcher);
    }

    public CardInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.addTextChangedListener(textWatcher);
    }

    /**
     * 获取不含空格的字符串
     */
    public String getTextWithoutSpace() {
        return super.getText().toString().replace(" ", "");
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s == null) {
                return;
            }
            //判断这次输入 是否正好满足
            boolean isChanged = start + count < s.length();
            // A length of 5, 10, 15… after an edit at the end means a character just followed a
            // full block. For example, "12345" becomes "1234 5", and deleting back to "1234 "
            // becomes "1234".
            boolean isFour = !isChanged && s.length() > 0 && s.length() % 5 == 0;
            if (isChanged || isFour) {
                String string = s.toString().replace(" ", "");
                StringBuilder sb = new StringBuilder();
                // Rebuilds from the text with spaces removed: chunks of four, a space before each
                // chunk after the first, and a shorter last chunk where needed.
                for (int i = 0; i < string.length(); i += 4) {
                    if (i > 0) {
                        sb.append(" ");
                    }
                    if (i + 4 <= string.length()) {
                        sb.append(string.substring(i, i + 4));
                    } else {
                        sb.append(string.substring(i, string.length()));
                    }
                }
                // Removed so that setText does not call onTextChanged again recursively; it is
                // re-added after the cursor is set.
                removeTextChangedListener(textWatcher);
                setText(sb);
                // Single-character middle edits keep the cursor at the edit; pastes and edits at
                // the end move it to the end.
                if (isChanged && count <= 1) {
                    if (count == 0) {
                        int cursor = start - before + 1;
                        if (cursor % 5 == 0) {
                            setSelection(start - before > 0 ? start - before : 0);
                        } else {
                            setSelection(cursor > sb.length() ? sb.length() : cursor);
                        }
                    } else {
                        // Example: typing "9" at index 4 of "1234 5678" gives start 4, count 1,
                        // and 5 % 5 == 0. The text becomes "1234 9567 8" and the cursor goes to 6,
                        // just after the 9, skipping the space.
                        if ((start - before + count) % 5 == 0) {
                            setSelection(start + count - before + 1 >= sb.length() ? sb.length() : start + count - before + 1);
                        } else {
                            setSelection(start + count - before);
                        }
                    }
                } else {
                    setSelection(sb.length());
                }
                addTextChangedListener(textWatcher);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
