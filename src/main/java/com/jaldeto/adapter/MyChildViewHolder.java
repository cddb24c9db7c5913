/*
 * Caches the three text views of a RecyclerView row, found once from the item view, so binding
 * code can set them without repeated lookups.
 */
package com.jaldeto.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldeto.xz.admin.R;

class MyChildViewHolder extends RecyclerView.ViewHolder {

    public TextView t_1;
    public TextView t_2;
    public TextView t_3;
    public MyChildViewHolder(View itemView) {
        super(itemView);
        t_1 = (TextView) itemView.findViewById(R.id.tv_child_text1);
        t_2 = (TextView) itemView.findViewById(R.id.tv_child_text2);
        t_3 = (TextView) itemView.findViewById(R.id.tv_child_text3);
    }
}
