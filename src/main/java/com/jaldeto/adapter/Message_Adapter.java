/*
 * Feeds a list widget with one row per MessageInfo, showing its type name, creation time, content
 * and an unread marker. Each row's view lookups are cached in a Holder stored as the row's tag, so
 * recycled rows skip findViewById. A tap on a row's lay_item sends the owning Handler a message
 * with what 3 and arg1 set to the row position, and the receiver looks the item up itself. setData
 * only swaps the list reference, so the caller triggers the refresh.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldeto.xz.admin.R;

import java.util.ArrayList;

import ktx.pojo.domain.MessageInfo;

public class Message_Adapter extends BaseAdapter implements
		View.OnClickListener {

	private Context mContext;
	/**
	 * Held by reference: getCount and getView read this list live, so it must be non-null before
	 * the widget asks for rows.
	 */
	private ArrayList<MessageInfo> datalist;
	private Handler handler;

	public Message_Adapter(Context context, ArrayList<MessageInfo> list,
			Handler han) {
		mContext = context;

		datalist = list;

		this.handler = han;
	}

	/**
	 * Only replaces the reference; notifyDataSetChanged is not called here.
	 */
	public void setData(ArrayList<MessageInfo> list) {
		datalist = list;
	}

	@Override
	public int getCount() {

		return datalist.size();
	}

	@Override
	public Object getItem(int arg0) {

		return 1;
	}

	@Override
	public long getItemId(int arg0) {

		// The id is simply the position.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.item_message, null);

			holder = new Holder();

			holder.lay_item = (RelativeLayout) convertView.findViewById(R.id.lay_item);
			holder.img_bg = (ImageView) convertView
					.findViewById(R.id.img_bg);
			holder.img_see_status = (ImageView) convertView
					.findViewById(R.id.img_see_status);

			holder.t_typename = (TextView) convertView
					.findViewById(R.id.t_typename);
			holder.t_createtime = (TextView) convertView
					.findViewById(R.id.t_createtime);
			holder.t_content = (TextView) convertView
					.findViewById(R.id.t_content);


			
			// One listener, the adapter itself, serves every row; the row is told apart by the
			// position tag set below.
			holder.lay_item.setOnClickListener(this);

			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}

		
		// Set on every bind, not only at inflation, because a recycled row may now stand for a
		// different position.
		holder.lay_item.setTag(R.id.lay_item, position);

		
		// Only seestatus 0 shows the marker; INVISIBLE keeps its space so the row layout does not
		// shift.
		if(datalist.get(position).seestatus == 0){
			holder.img_see_status.setVisibility(View.VISIBLE);
		}else{
			holder.img_see_status.setVisibility(View.INVISIBLE);
		}
		
		holder.t_typename.setText(datalist.get(position).typename);
		holder.t_createtime.setText(datalist.get(position).createtime);
		holder.t_content.setText(datalist.get(position).content);
	
		return convertView;
	}

	class Holder {

		private RelativeLayout lay_item;

		private ImageView img_bg;
		private ImageView img_see_status;
		
		private TextView t_typename;
		private TextView t_createtime;
		private TextView t_content;

	
	}

	@Override
	public void onClick(View v) {

		Message msg = Message.obtain();

		if (v.getId() == R.id.lay_item) {
			// Unboxes the Integer stored at bind time, e.g. a tap on the fourth row gives 3.
			int sid = (int) v.getTag(R.id.lay_item);

			msg.what = 3;
			msg.arg1 = sid;
			handler.sendMessage(msg);
		}
	}

	
}
