/*
 * Shows a fixed number of text buttons in an AdapterView, hiding or showing each one from a
 * parallel status array. A tapped button's position goes to a Handler in a message whose what is
 * 3. Count is given apart from the lists, so both the text list and the status array must hold at
 * least Count entries.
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

public class Guess_q_Adapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private List<String> ContentList;
    private int []StatusList;
    private Handler handler;
    private int Count;

    public Guess_q_Adapter(Context context, List<String> list,int []StatusList, int count, Handler handler) {
        this.mContext = context;
        this.StatusList = StatusList;
        this.ContentList = list;
        this.handler =handler;
        this.Count = count;
    }

    /**
     * Swaps both sources without changing Count. The grid updates on the next notifyDataSetChanged
     * or relayout.
     */
    public void setData(List<String> list,int [] statuses){
        this.StatusList = statuses;
        this.ContentList = list;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if(view==null){
            view = View.inflate(mContext, R.layout.item_guess_gview,null);
            holder=new Holder();
            //绑定
            holder.btn_q = (Button) view.findViewById(R.id.btn_q);

            //设置监听
            holder.btn_q.setOnClickListener(this);

            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        //赋值
        holder.btn_q.setTag(R.id.btn_q,i);

        // Status 0 shows the button, and status 1 keeps its slot empty with INVISIBLE. Any other
        // value leaves the visibility the recycled view already had.
        if (StatusList[i] ==0){//显示
            holder.btn_q.setVisibility(View.VISIBLE);
        }else if (StatusList[i] ==1){//隐藏
            holder.btn_q.setVisibility(View.INVISIBLE);
        }
        //设置值
        holder.btn_q.setText(ContentList.get(i));

        return view;
    }
    class Holder {
        private Button btn_q;
    }

    @Override
    public void onClick(View v) {
        Message msg = Message.obtain();
        int pos;
        switch (v.getId()){
            case R.id.btn_q:
                // The position tag is refreshed on each bind, so the message reports the cell's
                // current index.
                pos = (int) v.getTag(R.id.btn_q);
                msg.what=3;
                msg.arg1 = pos;
                handler.sendMessage(msg);
                break;
        }
    }
}
