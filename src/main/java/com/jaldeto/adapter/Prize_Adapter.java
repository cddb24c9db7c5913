/*
 * Feeds a list widget with one row per PrizeInfo, showing an image, a type icon, name,
 * introduction, use count and price. Views are looked up once per inflated row and cached in a
 * Holder kept as the row tag. Only the btn_dh button reacts to taps, sending the Handler a message
 * with what 3 and arg1 set to the row position. setData only swaps the list reference; the caller
 * triggers the refresh.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldeto.xz.admin.R;

import java.util.ArrayList;

import ktx.pojo.domain.PrizeInfo;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Prize_Adapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ArrayList<PrizeInfo> datalist;
	private Handler handler;

	/**
	 * Shared by every row's image load: fade in, and img_fail is shown when a load fails.
	 */
	ImageOptions options = new ImageOptions.Builder()
			.setFadeIn(true)   // 淡入效果
			.setFailureDrawableId(R.drawable.img_fail) //加载失败的图片
			.build();

	public Prize_Adapter(Context context, ArrayList<PrizeInfo> list,
			Handler han) {
		mContext = context;
		datalist = list;
		this.handler = han;
	}

	public void setData(ArrayList<PrizeInfo> list) {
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
			convertView = View.inflate(mContext, R.layout.item_prize, null);

			holder = new Holder();

			holder.img_view = (ImageView) convertView
					.findViewById(R.id.img_view);
			holder.img_icon = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.t_name = (TextView) convertView.findViewById(R.id.t_name);
			holder.t_content = (TextView) convertView
					.findViewById(R.id.t_content);
			holder.t_usenum = (TextView) convertView
					.findViewById(R.id.t_usenum);
			holder.t_prize = (TextView) convertView
					.findViewById(R.id.t_prize);
			holder.btn_dh = (Button) convertView.findViewById(R.id.btn_dh);
			// The listener is set on the button only, so taps elsewhere in the row send nothing.
			holder.btn_dh.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Refreshed on each bind because a recycled row may now stand for a different position.
		holder.btn_dh.setTag(R.id.btn_dh, position);

		if(datalist.get(position).name!=null && !datalist.get(position).name.equals("")){
			holder.t_name.setText(datalist.get(position).name);
		}
		if(datalist.get(position).introduce!=null && !datalist.get(position).introduce.equals("")){
			holder.t_content.setText(datalist.get(position).introduce);
		}
		// The count is joined into the fixed label text, e.g. usenum 5 puts 5 between its two
		// parts.
		holder.t_usenum.setText("已兑换 "+datalist.get(position).usenum+" 个");
		// Appending "" makes a String; setText with a bare int would be taken as a string resource
		// id.
		holder.t_prize.setText(datalist.get(position).price+"");

		// Only type1 1 gets the gold icon; every other value gets the coupons icon.
		if(datalist.get(position).type1 == 1){
			holder.img_icon.setBackground(mContext.getResources().getDrawable(R.drawable.icon_gold)); //设置背景图
		}else{
			holder.img_icon.setBackground(mContext.getResources().getDrawable(R.drawable.icon_coupons)); //设置背景图
		}

		if(datalist.get(position).image!=null && !datalist.get(position).image.equals("")){
			x.image().bind(holder.img_view, datalist.get(position).image, options);
		}

		return convertView;
	}

	class Holder {

		private ImageView img_view;
		private ImageView img_icon;
		private TextView t_name;
		private TextView t_content;
		private TextView t_usenum;
		private TextView t_prize;
		private Button btn_dh;
	}

	@Override
	public void onClick(View v) {

		Message msg = Message.obtain();

		if (v.getId() == R.id.btn_dh) {
			// Unboxes the Integer position stored at bind time.
			int sid = (int) v.getTag(R.id.btn_dh);

			msg.what = 3;
			msg.arg1 = sid;
			handler.sendMessage(msg);
		}
	}

}
