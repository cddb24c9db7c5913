/*
 * Shows one button per Result, labelled with its idiom text or left blank when that is null, and
 * forwards taps to the owner's Handler as a message with what set to 9 and arg1 set to the tapped
 * position. Rows are recycled through a Holder stored in the view tag. The position is stored on
 * the button under its id so the shared click listener can tell rows apart. setData swaps the list
 * without notifying the view.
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

import domain.Result;

import java.util.List;

/**
 * 背成语答题
 */

public class Complete_Adapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<Result> idiomlist;
    private Handler handler;

    class Holder {
        private Button btn_idiom;
    }

    public Complete_Adapter(Context mContext, List<Result> idiomlist, Handler handler) {
        this.mContext=mContext;
        this.idiomlist=idiomlist;
        this.handler=handler;
    }

    public void setData(List<Result> idiomlist){
        this.idiomlist=idiomlist;
    }

    @Override
    public int getCount() {
        return idiomlist.size();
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
            convertView = convertView.inflate(mContext, R.layout.item_complete_gview, null);
            holder = new Holder();
            holder.btn_idiom = convertView.findViewById(R.id.btn_idiom);
            holder.btn_idiom.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.btn_idiom.setTag(R.id.btn_idiom,position);

        // Blank text is set explicitly so a recycled button does not keep the idiom of the row it
        // showed before.
        if(idiomlist.get(position).idiom!=null){
            holder.btn_idiom.setText(idiomlist.get(position).idiom);
        }else{
            holder.btn_idiom.setText("");
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Message temp = Message.obtain();
        switch (v.getId()){
            case R.id.btn_idiom:
                int position=(Integer)v.getTag(R.id.btn_idiom);
                temp.what = 9;
                temp.arg1=position;
                handler.sendMessage(temp);
                break;
        }
    }
}
