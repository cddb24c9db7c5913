/*
 * Lays out the detail entries of one group of a ContactBean list as rows of three text cells in a
 * RecyclerView, and reports taps to a Handler. The constructor works out the row count and the
 * size of the last row from the group's entry count. onBindViewHolder uses both to decide how many
 * cells of each row to fill. Each filled cell carries its entry index as a tag, which onClick
 * reads back and sends with the group index in a message whose what is 3. The entries are read
 * again on every bind, so the group must keep the size it had at construction.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldeto.letterlist.ContactBean;
import com.jaldeto.xz.admin.R;

import java.util.List;

public class Dictionary_Adapter extends RecyclerView.Adapter<MyChildViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<ContactBean> mLists;
    private int mPosition;
    private Handler handler;
    private int count;
    private int status;
    public Dictionary_Adapter(Context mContext, int mPosition, List<ContactBean> mLists, Handler handler) {
        this.mContext = mContext;
        this.mPosition = mPosition;
        this.mLists = mLists;
        this.handler = handler;
        //最大集合数/3  余数0，1，2   0--3个 1--1个  2—2个
        status=(mLists.get(mPosition).getContactBeanDetail().size()%3);
        if (status==0){
            count=mLists.get(mPosition).getContactBeanDetail().size()/3;
        }else {
            count=mLists.get(mPosition).getContactBeanDetail().size()/3+1;
        }

    }

    @Override
    public MyChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_child_dictionary, parent, false);
        return new MyChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyChildViewHolder holder, int position) {
        holder.t_1.setVisibility(View.VISIBLE);
        holder.t_1.setText(mLists.get(mPosition).getContactBeanDetail().get(position*3).getContactPerson());
        holder.t_1.setOnClickListener(this);
        // The tag is set on every bind because the holder is recycled and would otherwise keep the
        // index of an earlier row.
        holder.t_1.setTag(R.id.tv_child_text1,position*3);
        // Only the last row can be short, and its cell count follows status. With 7 entries, row 2
        // shows entry 6 alone and hides the other two cells. With status 0 the last row is full.
        if (position>=count-1){//当为最后一个的时候
            if (status==0) {
                holder.t_2.setVisibility(View.VISIBLE);
                holder.t_2.setText(mLists.get(mPosition).getContactBeanDetail().get(position*3+1).getContactPerson());
                holder.t_2.setOnClickListener(this);
                holder.t_2.setTag(R.id.tv_child_text2, position*3+1);
                holder.t_3.setVisibility(View.VISIBLE);
                holder.t_3.setText(mLists.get(mPosition).getContactBeanDetail().get(position*3+2).getContactPerson());
                holder.t_3.setOnClickListener(this);
                holder.t_3.setTag(R.id.tv_child_text3, position*3+2);
            }else if (status==1){
                holder.t_2.setVisibility(View.INVISIBLE);
                holder.t_3.setVisibility(View.INVISIBLE);
            }else if (status==2){
                holder.t_2.setVisibility(View.VISIBLE);
                holder.t_2.setText(mLists.get(mPosition).getContactBeanDetail().get(position*3+1).getContactPerson());
                holder.t_2.setOnClickListener(this);
                holder.t_2.setTag(R.id.tv_child_text2, position*3+1);
                holder.t_3.setVisibility(View.INVISIBLE);
            }
        }else {
            holder.t_2.setVisibility(View.VISIBLE);
            holder.t_2.setText(mLists.get(mPosition).getContactBeanDetail().get(position*3+1).getContactPerson());
            holder.t_2.setOnClickListener(this);
            holder.t_2.setTag(R.id.tv_child_text2, position*3+1);
            holder.t_3.setVisibility(View.VISIBLE);
            holder.t_3.setText(mLists.get(mPosition).getContactBeanDetail().get(position*3+2).getContactPerson());
            holder.t_3.setOnClickListener(this);
            holder.t_3.setTag(R.id.tv_child_text3, position*3+2);
        }

    }

    @Override
    public int getItemCount() {
        return count;
    }
    @Override
    public void onClick(View v) {
        Message msg = Message.obtain();
        switch (v.getId()){
            case R.id.tv_child_text1:
                int entryIndex1 = (int) v.getTag(R.id.tv_child_text1);
                msg.what=3;
                msg.arg1 = mPosition;
                msg.arg2 = entryIndex1;
                handler.sendMessage(msg);
                break;
            case R.id.tv_child_text2:
                int entryIndex2 = (int) v.getTag(R.id.tv_child_text2);
                msg.what=3;
                msg.arg1 = mPosition;
                msg.arg2 = entryIndex2;
                handler.sendMessage(msg);
                break;
            case R.id.tv_child_text3:
                int entryIndex3 = (int) v.getTag(R.id.tv_child_text3);
                msg.what=3;
                msg.arg1 = mPosition;
                msg.arg2 = entryIndex3;
                handler.sendMessage(msg);
                break;
        }
    }
}
