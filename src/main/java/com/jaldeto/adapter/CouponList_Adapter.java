/*
 * Binds a list of CouponInfo records to rows showing type name, count, claim time, a deadline
 * line, and either a claim button or a status label chosen by the record's status code. Rows are
 * recycled through a Holder kept in the view tag. Each claim button carries its row position under
 * its id, and onClick posts that position to the owner's Handler with what set to 3. Only status 0
 * shows the button; statuses 1, 2, 4 and 5 hide it and show a label, and any other code leaves the
 * row's views as the recycled view last had them. setData replaces the list without notifying the
 * view.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaldeto.xz.admin.R;

import java.util.ArrayList;

import ktx.pojo.domain.CouponInfo;

public class CouponList_Adapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private ArrayList<CouponInfo> datalist;
    private Handler handler;

    class Holder {
        private TextView t_typename;
        private TextView t_num;
        private TextView t_createtime;
        private TextView t_usetime;
        private TextView t_status;
        private Button btn_get;
    }

    public CouponList_Adapter(Context mContext, ArrayList<CouponInfo> datalist, Handler handler) {
        this.mContext=mContext;
        this.datalist=datalist;
        this.handler=handler;
    }

    public void setData(ArrayList<CouponInfo> datalist){
        this.datalist=datalist;
    }

    @Override
    public int getCount() {
        return datalist.size();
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
            // View.inflate is static, so calling it through the null convertView reference
            // resolves on the View type and inflates a fresh row.
            convertView = convertView.inflate(mContext, R.layout.item_couponlist, null);
            holder = new Holder();
            holder.t_typename = convertView.findViewById(R.id.t_typename);
            holder.t_num = convertView.findViewById(R.id.t_num);
            holder.t_createtime = convertView.findViewById(R.id.t_createtime);
            holder.t_usetime = convertView.findViewById(R.id.t_usetime);
            holder.t_status = convertView.findViewById(R.id.t_status);
            holder.btn_get = convertView.findViewById(R.id.btn_get);
            holder.btn_get.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.btn_get.setTag(R.id.btn_get,position);

        //优惠券张数
        holder.t_num.setText(datalist.get(position).num+"");
        //优惠券名称
        if(datalist.get(position).typename!=null&&!datalist.get(position).typename.equals("")){
            holder.t_typename.setText(datalist.get(position).typename);
        }else{
            holder.t_typename.setText("");
        }
        //领取时间
        if(datalist.get(position).createtime!=null&&!datalist.get(position).createtime.equals("")){
            // Keeps the first 16 characters; the string must be at least that long, or substring
            // throws StringIndexOutOfBoundsException. When createtime is null or empty the text is
            // not reset, so a recycled row keeps its earlier value.
            String time=datalist.get(position).createtime.substring(0,16);
            holder.t_createtime.setText(time);
        }

        // Status 0 means unclaimed: the claim button shows, and the deadline line uses endtime cut
        // to its first 10 characters.
        if(datalist.get(position).status==0){
            holder.t_status.setVisibility(View.GONE);
            holder.btn_get.setVisibility(View.VISIBLE);

            //领取截止时间
            if(datalist.get(position).endtime!=null&&!datalist.get(position).endtime.equals("")){
                String usetime=datalist.get(position).endtime.substring(0,10);
                holder.t_usetime.setText("领取截止时间："+usetime);
            }

        }else  if(datalist.get(position).status==1){//未使用
            // Status 1 shows the claimed label and takes the usage deadline from outtime instead
            // of endtime.
            holder.t_status.setVisibility(View.VISIBLE);
            holder.btn_get.setVisibility(View.GONE);

            holder.t_status.setText("已领取");
            //使用截止时间
            if(datalist.get(position).outtime!=null&&!datalist.get(position).outtime.equals("")){
                String usetime=datalist.get(position).outtime.substring(0,10);
                holder.t_usetime.setText("使用截止时间："+usetime);
            }
        }else  if(datalist.get(position).status==2){//已使用
            holder.t_status.setVisibility(View.VISIBLE);
            holder.btn_get.setVisibility(View.GONE);

            // The remaining count decides the label. With num 5 and usenum 5 the result is 0, so
            // the all-used text shows; with num 5 and usenum 2 the result is 3, so the label says
            // 2 were used.
            int num=datalist.get(position).num-datalist.get(position).usenum;
            if(num<=0){
                holder.t_status.setText("已全部使用");
            }else{
                holder.t_status.setText("已使用"+datalist.get(position).usenum+"张");
            }

            //使用截止时间
            if(datalist.get(position).outtime!=null&&!datalist.get(position).outtime.equals("")){
                String usetime=datalist.get(position).outtime.substring(0,10);
                holder.t_usetime.setText("使用截止时间："+usetime);
            }
        }else  if(datalist.get(position).status==4){//已过期未使用
            holder.t_status.setVisibility(View.VISIBLE);
            holder.btn_get.setVisibility(View.GONE);

            holder.t_status.setText("已过期");

            //领取截止时间
            if(datalist.get(position).endtime!=null&&!datalist.get(position).endtime.equals("")){
                String usetime=datalist.get(position).endtime.substring(0,10);
                holder.t_usetime.setText("领取截止时间："+usetime);
            }

        }else  if(datalist.get(position).status==5){//已过期已使用
            holder.t_status.setVisibility(View.VISIBLE);
            holder.btn_get.setVisibility(View.GONE);

            holder.t_status.setText("已过期");

            //使用截止时间
            if(datalist.get(position).outtime!=null&&!datalist.get(position).outtime.equals("")){
                String usetime=datalist.get(position).outtime.substring(0,10);
                holder.t_usetime.setText("使用截止时间："+usetime);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Message temp = Message.obtain();
        switch (v.getId()){
            case R.id.btn_get:
                // The tag holds the position set by the most recent getView for this button, so
                // the message points at the row currently shown.
                int position=(Integer)v.getTag(R.id.btn_get);
                temp.what = 3;
                temp.arg1=position;
                handler.sendMessage(temp);
                break;
        }
    }
}
