// Stand-in for the MarqueeView widget (com.sunfusheng.marqueeview, not served): shows a list of
// lines one at a time, each entering and leaving with the given animations every 3 seconds.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void startWithList(List<String> lines, int inAnimResId, int outAnimResId) {
        stopFlipping();
        removeAllViews();
        for (String line : lines) {
            TextView lineView = new TextView(getContext());
            lineView.setText(line);
            lineView.setSingleLine();
            lineView.setEllipsize(TextUtils.TruncateAt.END);
            lineView.setGravity(Gravity.CENTER_VERTICAL);
            addView(lineView);
        }
        setInAnimation(getContext(), inAnimResId);
        setOutAnimation(getContext(), outAnimResId);
        if (lines.size() > 1) {
            startFlipping();
        }
    }
}
