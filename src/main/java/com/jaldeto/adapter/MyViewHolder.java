/*
 * Caches the single text view of a RecyclerView row, found at construction, so binding code sets
 * it directly.
 */
package com.jaldeto.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldeto.xz.admin.R;

/**
 * 二级
 */
class MyViewHolder extends RecyclerView.ViewHolder {

    public TextView tvChild;
    public MyViewHolder(View itemView) {
        super(itemView);
        tvChild = (TextView) itemView.findViewById(R.id.tv_child_text);
    }
}
