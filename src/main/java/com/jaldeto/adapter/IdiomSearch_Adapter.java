/*
 * Lists the detail entries of one group of a ContactBean list in a RecyclerView, one text cell per
 * entry. Taps go to a Handler as a message whose what is 3, with the group index in arg1 and the
 * entry index in arg2. The item count is read from the group on every call, so changes to its
 * entries show after a notify.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldeto.letterlist.ContactBean;
import com.jaldeto.xz.admin.R;

import java.util.List;

public class IdiomSearch_Adapter extends RecyclerView.Adapter<MyViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<ContactBean> mLists;
    private int mPosition;
    private Handler handler;

    public IdiomSearch_Adapter(Context mContext, int mPosition, List<ContactBean> mLists, Handler handler) {
        this.mContext = mContext;
        this.mPosition = mPosition;
        this.mLists = mLists;
        this.handler = handler;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_child_idiomsearch, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvChild.setText(mLists.get(mPosition).getContactBeanDetail().get(position).getContactPerson());
        holder.tvChild.setOnClickListener(this);
        // Tagged on every bind because holders are recycled. This lets onClick read the current
        // entry index rather than one left from an earlier bind.
        holder.tvChild.setTag(R.id.tv_child_text,position);
    }

    @Override
    public int getItemCount() {
        return mLists.get(mPosition).getContactBeanDetail().size();
    }

    @Override
    public void onClick(View v) {
        Message msg = Message.obtain();
        switch (v.getId()){
            case R.id.tv_child_text:
                int entryIndex = (int) v.getTag(R.id.tv_child_text);
                msg.what=3;
                msg.arg1 = mPosition;
                msg.arg2 = entryIndex;
                handler.sendMessage(msg);
                break;
        }
    }
}
