/*
 * Base RecyclerView holder whose subclasses fill their item view for a given position through
 * bind.
 */
package com.quateza.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SuperHolder extends RecyclerView.ViewHolder {

    public SuperHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);
}
