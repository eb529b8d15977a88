/*
 * Shows a clear icon in the right compound drawable slot only while the field is focused and not
 * empty, recomputing this on every focus and text change. Releasing a touch on the right padding
 * area that holds the icon empties the field. The icon is taken once, at construction, and kept in
 * clearDrawable so it can be removed from the slot and put back.
 */
package com.quateza.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quateza.dsmobleps.R;

/**
 * EditText with a clear icon at its right end while it has focus and text; a tap on the icon
 * empties it. The icon is the right compound drawable given in the layout, or icon_close.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // This runs after the layout's drawables are applied. Index 2 of the left, top, right,
        // bottom array is the right drawable given there.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.icon_close);
        }
        // setCompoundDrawables uses each drawable's own bounds, so they are set here to its
        // natural size, or it would not show.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor sets the text before clearDrawable is made.
        if (clearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a shown icon counts, so a tap in that area while the icon is hidden does nothing
        // special. Example: in a 600-pixel-wide field with 60 pixels of total right padding, a
        // release at x = 550 clears.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event is still passed on, so the same tap also focuses the field and places the
        // cursor as usual.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
