/*
 * Fills a list of buttons, one per position, from a list of labels and a parallel array of status
 * flags, and reports taps to the owner through a Handler. getView reuses rows through a Holder
 * kept in the view tag and stores each button's current position under its own id key. onClick
 * reads that position back and posts it as a message with what set to 3 and arg1 set to the
 * position. setData replaces both sources but does not itself call notifyDataSetChanged.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jaldeto.xz.admin.R;

import java.util.List;

/**
 * 闯关玩法
 */
public class Challenge_Adapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<String> ContentList;
    private int[] StatusList;
    private Handler handler;
    /**
     * Number of cells reported to the view. It is kept apart from the list sizes, so ContentList
     * and StatusList must each hold at least Count entries, or getView fails on the index.
     */
    private int Count;

    class Holder {
        private Button btn_q;
    }

    public Challenge_Adapter(Context mContext, List<String> ContentList, int[] StatusList, int Count, Handler handler) {
        this.mContext=mContext;
        this.StatusList=StatusList;
        this.ContentList=ContentList;
        this.handler=handler;
        this.Count=Count;
    }

    public void setData(List<String> ContentList, int[] StatusList){
        this.StatusList=StatusList;
        this.ContentList=ContentList;
    }

    @Override
    public int getCount() {
        return Count;
    }

    @Override
    public Object getItem(int position) {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        if (convertView == null) {
            convertView = convertView.inflate(mContext, R.layout.item_challenge, null);
            holder = new Holder();
            holder.btn_q = convertView.findViewById(R.id.btn_q);
            holder.btn_q.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Rewritten on every bind because a recycled button may have shown another position
        // before.
        holder.btn_q.setTag(R.id.btn_q,position);

        if(StatusList[position]==0){
            holder.btn_q.setVisibility(View.VISIBLE);
        }else if(StatusList[position]==1){
            holder.btn_q.setVisibility(View.INVISIBLE);
        }

        holder.btn_q.setText(ContentList.get(position));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Message temp = Message.obtain();
        switch (v.getId()){
            case R.id.btn_q:
                int position=(Integer)v.getTag(R.id.btn_q);
                temp.what = 3;
                temp.arg1=position;
                handler.sendMessage(temp);
                break;
        }
    }
}
