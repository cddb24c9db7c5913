/*
 * Feeds a list widget with one row per PrizeOrder, showing its name, creation date, a status label
 * and an image loaded by URL through xUtils. Views are cached per row in a Holder kept as the row
 * tag, and every field is rewritten on each bind so recycled rows carry nothing over. A tap on a
 * row's lay_item sends the Handler a message with what 3 and arg1 set to the row position. setData
 * only swaps the list reference, leaving the refresh to the caller.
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

import java.util.ArrayList;

import ktx.pojo.domain.PrizeOrder;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PrizeOrder_Adapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ArrayList<PrizeOrder> datalist;

	private Handler handler;

	/**
	 * Shared by every row's image load: fade in, and img_fail is shown when a load fails.
	 */
	ImageOptions options = new ImageOptions.Builder()
	.setFadeIn(true)   // 淡入效果
			.setFailureDrawableId(R.drawable.img_fail) //加载失败的图片
			.build();

	public PrizeOrder_Adapter(Context context, ArrayList<PrizeOrder> list,
							  Handler han) {
		mContext = context;
		// Kept by reference, not copied; later changes to the caller's list show up at the next
		// refresh.
		datalist = list;
		this.handler = han;
	}

	public void setData(ArrayList<PrizeOrder> list) {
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
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.item_prizeorder, null);

			holder = new Holder();

			holder.lay_item = (LinearLayout) convertView.findViewById(R.id.lay_item);
			holder.img_view = (ImageView) convertView
					.findViewById(R.id.img_view);
			holder.t_name = (TextView) convertView
					.findViewById(R.id.t_name);
			holder.t_status = (TextView) convertView
					.findViewById(R.id.t_status);
			holder.t_createtime = (TextView) convertView
					.findViewById(R.id.t_createtime);

			// The adapter is the single listener for all rows; the row is identified by the
			// position tag set below.
			holder.lay_item.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Refreshed on each bind because a recycled row may now show a different position.
		holder.lay_item.setTag(R.id.lay_item, position);

		// Null and empty names both clear the text, so a recycled row never keeps the previous
		// order's name.
		if(datalist.get(position).name!=null && !datalist.get(position).name.equals("")){
			holder.t_name.setText(datalist.get(position).name);
		}else{
			holder.t_name.setText("");
		}
		if(datalist.get(position).createtime!=null && !datalist.get(position).createtime.equals("")){
			// A non-empty createtime must have at least 10 characters, as substring(0,10) throws
			// otherwise; a 19-character value shows only its first 10.
			holder.t_createtime.setText(datalist.get(position).createtime.substring(0,10));
		}else{
			holder.t_createtime.setText("");
		}

		// Status 0 gets a black label and status 1 a blue one. Statuses 2, 3 and 5 get gray
		// labels. Any other value clears the label.
		if(datalist.get(position).status == 0){
			holder.t_status.setText("申请中");
			holder.t_status.setTextColor(mContext.getResources().getColor(R.color.black));
		}else if(datalist.get(position).status == 1){
			holder.t_status.setText("代发货");
			holder.t_status.setTextColor(mContext.getResources().getColor(R.color.blue));
		}else if(datalist.get(position).status == 2){
			holder.t_status.setText("已发货");
			holder.t_status.setTextColor(mContext.getResources().getColor(R.color.gray));
		}else if(datalist.get(position).status == 3){
			holder.t_status.setText("发货失败");
			holder.t_status.setTextColor(mContext.getResources().getColor(R.color.gray));
		}else if(datalist.get(position).status == 5){
			holder.t_status.setText("驳回");
			holder.t_status.setTextColor(mContext.getResources().getColor(R.color.gray));
		}else{
			holder.t_status.setText("");
		}

		// The image is loaded from the URL only when one is given; otherwise the row shows none.
		if(datalist.get(position).image!=null && !datalist.get(position).image.equals("")){
			x.image().bind(holder.img_view, datalist.get(position).image, options);
		}else{
			// Needed because a recycled row would otherwise still show the previous order's image.
			holder.img_view.setImageDrawable(null);
		}

		return convertView;
	}

	class Holder {
		private LinearLayout lay_item;
		private ImageView img_view;
		private TextView t_name;
		private TextView t_createtime;
		private TextView t_status;
	}

	@Override
	public void onClick(View v) {
		// Taken from the message pool instead of constructed.
		Message msg = Message.obtain();
		if (v.getId() == R.id.lay_item) {
			int sid = (int) v.getTag(R.id.lay_item);
			// The receiving Handler tells this event apart by what 3; arg1 carries the position,
			// not an order id.
			msg.what = 3;
			msg.arg1 = sid;
			handler.sendMessage(msg);
		}
	}

}
