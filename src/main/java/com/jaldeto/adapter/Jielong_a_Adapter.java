/*
 * Shows a list of answer strings as buttons in an AdapterView, one per entry, and sends the tapped
 * button's position to a Handler in a message whose what is 6. Views are recycled through a
 * Holder, and the listener is attached once at inflation. The position tag is rewritten on every
 * bind, so a reused button reports its current index.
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

public class Jielong_a_Adapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private List<String> AnswerList;
    private Handler handler;

    public Jielong_a_Adapter(Context context, List<String> list, Handler handler) {
        this.mContext = context;
        this.AnswerList = list;
        this.handler =handler;
    }

    /**
     * Only replaces the reference. The count and the buttons follow on the next
     * notifyDataSetChanged or relayout.
     */
    public void setData(List<String> list){
        this.AnswerList = list;
    }

    @Override
    public int getCount() {
        return AnswerList.size();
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
            view = View.inflate(mContext, R.layout.item_a_gview,null);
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
        //设置值
        holder.btn_q.setText(AnswerList.get(i));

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
                pos = (int) v.getTag(R.id.btn_q);
                // The what code here is 6, while Jielong_q_Adapter sends 3. A handler shared by
                // both adapters can therefore tell which grid was tapped.
                msg.what=6;
                msg.arg1 = pos;
                handler.sendMessage(msg);
                break;
        }
    }
}
