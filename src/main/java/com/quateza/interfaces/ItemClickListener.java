package com.quateza.interfaces;

import android.view.View;

/**
 * Item的点击事件
 *
 */
public interface ItemClickListener {

    /**
     * 点击事件
     *
     * @param view     被点击的View
     * @param position 索引
     */
    void onItemClick(View view, int position);
}
