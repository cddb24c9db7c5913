/*
 * Shows a list of map entries as level cells in an AdapterView, each with a number, a lock icon
 * and up to three stars, and forwards cell taps to a Handler. getView recycles cell views through
 * a Holder, redoes the per-entry properties on each bind, and tags the rank layout with the list
 * position. onClick reads that position back and sends the entry's id and status in a message
 * whose what is 3. Index marks the entry whose id gets the framed background.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldeto.xz.admin.R;

import domain.map;

import java.util.List;

public class Gkmap_Adapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private List<map> maps;
    private Handler handler;
    /**
     * Compared with each entry's id, not with its list position, so it selects a level by id.
     */
    private int Index;

    public Gkmap_Adapter(Context context, List<map> maps, int index, Handler handler) {
        this.mContext = context;
        this.maps = maps;
        this.handler =handler;
        this.Index =index;
    }

    /**
     * Only swaps the reference. The shown cells change on the next notifyDataSetChanged or
     * relayout.
     */
    public void setData(List<map> list){
        this.maps = list;
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the constant 1 whatever the position. Cells look up their entry by position
        // through the tag instead.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // The listener is attached once, when the cell is inflated. It reads the position from the
        // tag, so it works for whatever entry a recycled cell shows later.
        if(view==null){
            view = View.inflate(mContext, R.layout.item_gkmap,null);
            holder=new Holder();
            //绑定
            holder.lay_rank = (LinearLayout) view.findViewById(R.id.lay_rank);
            holder.lay_star = (LinearLayout) view.findViewById(R.id.lay_star);
            holder.t_rank = (TextView) view.findViewById(R.id.t_rank);
            holder.icon_lock = (ImageView) view.findViewById(R.id.icon_lock);
            holder.img_star1 = (ImageView) view.findViewById(R.id.img_star1);
            holder.img_star2 = (ImageView) view.findViewById(R.id.img_star2);
            holder.img_star3 = (ImageView) view.findViewById(R.id.img_star3);

            //设置监听
            holder.lay_rank.setOnClickListener(this);

            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        //赋值
        holder.lay_rank.setTag(R.id.lay_rank,i);
        holder.t_rank.setText(""+maps.get(i).id);
        // Status 0 is a locked entry. The id text set just above is cleared again, the stars are
        // hidden behind the lock, and all three are reset to the empty drawable. Any nonzero
        // status counts as unlocked.
        if (maps.get(i).status==0){//未解锁

            //设置状态
            holder.t_rank.setText("");
            holder.lay_star.setVisibility(View.GONE);
            holder.icon_lock.setVisibility(View.VISIBLE);
            //设置背景
            holder.lay_rank.setBackgroundResource(R.drawable.map_shape_bg_2);
            holder.t_rank.setTextColor(mContext.getResources().getColor(R.color.gray));
            //设置图片背景
            holder.img_star1.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));
            holder.img_star2.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));
            holder.img_star3.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));

        }else {
            holder.icon_lock.setVisibility(View.GONE);
            holder.lay_star.setVisibility(View.VISIBLE);

            // Only the unlocked entry whose id equals Index gets the framed background. Every
            // other unlocked entry gets the plain one, which also overwrites a frame left on a
            // recycled cell.
            if(maps.get(i).id==Index){//第几关加边框
                //设置rank背景
                holder.lay_rank.setBackgroundResource(R.drawable.map_shape_bg_3);
                holder.t_rank.setTextColor(mContext.getResources().getColor(R.color.gkmak_bg_1));
            }else {
                //设置rank背景
                holder.lay_rank.setBackgroundResource(R.drawable.map_shape_bg_1);
                holder.t_rank.setTextColor(mContext.getResources().getColor(R.color.main_color));
            }

            //设置星星背景
            if (maps.get(i).grade==0){
                holder.img_star1.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));
                holder.img_star2.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));
                holder.img_star3.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));
            }else if (maps.get(i).grade==1){
                holder.img_star1.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid));
                holder.img_star2.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));
                holder.img_star3.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));
            }else if (maps.get(i).grade==2){
                holder.img_star1.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid));
                holder.img_star2.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid));
                holder.img_star3.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid_nor));
            }else if (maps.get(i).grade==3){
                holder.img_star1.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid));
                holder.img_star2.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid));
                holder.img_star3.setBackground(mContext.getResources().getDrawable(R.drawable.star_mid));
            }
        }
        return view;
    }

    class Holder{
        private LinearLayout lay_rank;
        private LinearLayout lay_star;
        private TextView t_rank;
        private ImageView icon_lock;
        private ImageView img_star1;
        private ImageView img_star2;
        private ImageView img_star3;
    }

    @Override
    public void onClick(View v) {
        Message msg = Message.obtain();
        switch (v.getId()){
            case R.id.lay_rank:
                // The tag is the list position, so the message carries the entry's id in arg1 and
                // its status in arg2. Locked entries also send a message, with status 0, leaving
                // the receiver to decide what such a tap does.
                int pos = (int) v.getTag(R.id.lay_rank);
                msg.what=3;
                msg.arg1 = maps.get(pos).id;
                msg.arg2 = maps.get(pos).status;
                handler.sendMessage(msg);
                break;
        }
    }
}
