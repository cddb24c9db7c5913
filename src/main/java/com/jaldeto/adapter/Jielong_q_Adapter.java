/*
 * Draws a square board of buttons in an AdapterView from parallel text and status arrays, styling
 * each cell by its status code. The position of a tapped cell goes to a Handler in a message whose
 * what is 3. Count picks the cell layout and is stored in each Holder, so getView re-inflates a
 * recycled cell that was made for another board size. Disabled cells cannot be tapped, so only
 * statuses 2, 3 and 6 produce messages. setData swaps all three inputs at once, which is how the
 * board size changes.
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

public class Jielong_q_Adapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private String []ContentList;
    private int [] StatusList;
    private Handler handler;
    private int Count;

    public Jielong_q_Adapter(Context context, String[] list, int [] StatusList, int count, Handler handler) {
        this.mContext = context;
        this.StatusList = StatusList;
        this.ContentList = list;
        this.handler =handler;
        this.Count = count;
    }

    /**
     * Changes the board size along with the data. On the next bind, cells whose Holder count
     * differs are re-inflated.
     */
    public void setData(int count,String[] list,int [] statuses){
        this.Count = count;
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
        // A recycled cell of a board of another size is not reused.
        if(view==null || ((Holder) view.getTag()).count != Count){
            // Only 81, 100 and 144 have a layout here. Both arrays must hold at least Count
            // entries.
            if (Count==81){
                view = View.inflate(mContext, R.layout.item_q_gview9,null);
            }else if (Count==100){
                view = View.inflate(mContext, R.layout.item_q_gview10,null);
            }else if (Count==144){
                view = View.inflate(mContext, R.layout.item_q_gview12,null);
            }
            holder=new Holder();
            holder.count = Count;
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

        // Status 0 hides and disables the cell.
        if (StatusList[i] ==0){//隐藏
            holder.btn_q.setEnabled(false);
            holder.btn_q.setVisibility(View.INVISIBLE);
        }else if (StatusList[i] ==1) {//字与背景

            // Status 1 shows the cell's text in grey and cannot be tapped.
            holder.btn_q.setText(ContentList[i]);
            holder.btn_q.setVisibility(View.VISIBLE);
            holder.btn_q.setEnabled(false);
            holder.btn_q.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.btn_q.setBackground(mContext.getResources().getDrawable(R.drawable.btn_question_answer));
        }else if (StatusList[i] ==2) {//灰底
            holder.btn_q.setText("");
            holder.btn_q.setEnabled(true);
            holder.btn_q.setBackground(mContext.getResources().getDrawable(R.drawable.idiom_empty_bg));
            holder.btn_q.setVisibility(View.VISIBLE);
        }else if (StatusList[i] ==3) {//橘黄底 选中
            holder.btn_q.setText("");
            holder.btn_q.setEnabled(true);
            holder.btn_q.setBackground(mContext.getResources().getDrawable(R.drawable.btn_chain_select));
            holder.btn_q.setVisibility(View.VISIBLE);
        }else if (StatusList[i] ==6){
            holder.btn_q.setText(ContentList[i]);
            holder.btn_q.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.btn_q.setEnabled(true);
            holder.btn_q.setBackground(mContext.getResources().getDrawable(R.drawable.btn_question_answer));
            holder.btn_q.setVisibility(View.VISIBLE);
        }else if (StatusList[i] ==9){
            holder.btn_q.setText(ContentList[i]);
            holder.btn_q.setEnabled(false);
            holder.btn_q.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.btn_q.setBackground(mContext.getResources().getDrawable(R.drawable.btn_chain_right));
            holder.btn_q.setVisibility(View.VISIBLE);
        }else {
            // Any other code hides the cell but leaves its enabled state as the recycled view had
            // it.
            holder.btn_q.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Message msg = Message.obtain();
        int pos;
        switch (v.getId()){
            case R.id.btn_q:
                // The position tag is rewritten on each bind, so this is the cell's current index.
                pos = (int) v.getTag(R.id.btn_q);
                msg.what=3;
                msg.arg1 = pos;
                handler.sendMessage(msg);
                break;
        }
    }

    class Holder {
        private Button btn_q;
        private int count;
    }
}
