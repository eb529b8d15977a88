/*
 * Vertical index bar that draws a search icon followed by A to Z and # in equal rows. While
 * touched, it shows the touched entry in a hint TextView and scrolls a ListView to the matching
 * section. setListView and setTextView must both be called before the first touch, since
 * onTouchEvent uses the list, its adapter and the hint view.
 */
package com.quateza.mainutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quateza.adapter.ProvinceAdapter;
import com.quateza.dsmobleps.R;

public class SideBar extends View {

    // 索引字符
    private char[] indexChars;
    private TextView hintView;
    private SectionIndexer indexer = null;
    private ListView listView;
    Bitmap searchIcon;
    private int mode = 1;
    private int textColor = 0xff858c94;

    public SideBar(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // 28 entries; slot 0 is a placeholder that is drawn as the search icon and shown as Search
        // in the hint.
        indexChars = new char[]{// 搜索图标、A-Z和#
                '!', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
                'W', 'X', 'Y', 'Z','#'
        };

        searchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_bar_search_icon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(24);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float widthCenter = getMeasuredWidth() / 2;
        if (indexChars.length > 0) {
            // Row height is the measured height divided by 28 using integer division. At 560 px
            // each row is 20 px, and row i's text baseline is at 20*(i+1).
            float height = (float) (getMeasuredHeight() / indexChars.length);
            for (int i = 0; i < indexChars.length; i++) {
                float pointY = height * (i + 1);
                // 第一项绘制搜索图标，其余绘制索引字母
                if (i == 0 && mode != 2) {
                    // Any mode other than 2 draws the icon in slot 0, half a row above that row's
                    // baseline and 7 px left of center.
                    canvas.drawBitmap(searchIcon, widthCenter - 7, pointY - height / 2, paint);
                } else {
                    canvas.drawText(String.valueOf(indexChars[i]), widthCenter, pointY, paint);
                }
            }
        }

        invalidate();
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // 根据屏幕上触摸的高度去对应到字母
        final int i = (int) event.getY();
        // Touch Y maps to a row in the same way and is clamped to 0..27. At height 560, y 95 gives
        // row 4 (the letter D), and y beyond the bottom gives #.
        int idx = i / (getMeasuredHeight() / indexChars.length);
        int dragLength = indexChars.length;
        if (idx >= dragLength) {
            idx = dragLength - 1;
        } else if (idx < 0) {
            idx = 0;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            setBackgroundResource(R.drawable.scrollbar_bg);
            hintView.setVisibility(VISIBLE);

            if (idx==0) {
                hintView.setText("Search");
                hintView.setTextSize(16);
            }else {
                hintView.setText(String.valueOf(indexChars[idx]));
                hintView.setTextSize(34);
            }
            if (indexer == null) {
                indexer = (SectionIndexer) listView.getAdapter();
            }

            // The char is passed as its numeric code, so the adapter's sections must be keyed that
            // way. A result of -1 means no match, and the list stays where it is.
            int position = indexer.getPositionForSection(indexChars[idx]);
            if (position == -1) {
                return true;
            }

            listView.setSelection(position);
        } else {
            // Any other action, such as up or cancel, hides the hint; up also clears the
            // background.
            hintView.setVisibility(INVISIBLE);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 拖动离开后恢复默认背景
            setBackgroundDrawable(new ColorDrawable(0x00000000));

        }

        return true;
    }

    public void setListView(ListView _list) {
        listView = _list;
        // The list's adapter must be a ProvinceAdapter and must already be set before this call.
        indexer = (ProvinceAdapter) _list.getAdapter();

    }

    public void setTextView(TextView _hintView) {
        hintView = _hintView;
    }


    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
}
