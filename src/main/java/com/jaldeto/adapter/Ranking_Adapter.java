/*
 * Feeds a list widget with one row per MAchievement in a ranking. A row whose type is 3 shows only
 * t_ddd; every other row shows rank, avatar, user name, points and help count. The rank badge
 * depends on the row position: the first three positions get a medal drawable and the rest show
 * ranknum as text, so the list must already be in rank order. No click handling is wired, since
 * getView sets no listener.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldeto.xz.admin.R;

import java.util.ArrayList;

import ktx.pojo.domain.MAchievement;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Ranking_Adapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ArrayList<MAchievement> datalist;
	private Handler handler;


	/**
	 * Circular avatars; icon_head is the failure image, the same default used when no URL is
	 * given.
	 */
	ImageOptions options = new ImageOptions.Builder()
			.setFadeIn(true)   // 淡入效果
			.setFailureDrawableId(R.drawable.icon_head) //加载失败的图片
			.setCircular(true) // 加载成圆形图片
			.build();

	public Ranking_Adapter(Context context, ArrayList<MAchievement> list,
						   Handler han) {
		mContext = context;
		// Kept by reference; getCount and getView read it live.
		datalist = list;
		this.handler = han;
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
			convertView = View.inflate(mContext, R.layout.item_ranking, null);

			holder = new Holder();

			holder.rank_img = (ImageView) convertView.findViewById(R.id.rank_img);
			holder.rank_num = (TextView) convertView.findViewById(R.id.rank_num);
			holder.img_user = (ImageView) convertView.findViewById(R.id.img_user);
			holder.t_username = (TextView) convertView.findViewById(R.id.t_username);
			holder.t_point = (TextView) convertView.findViewById(R.id.t_point);
			holder.t_helpnum = (TextView) convertView.findViewById(R.id.t_helpnum);
			holder.t_ddd = (TextView) convertView.findViewById(R.id.t_ddd);
			holder.lay_allpoints = (LinearLayout) convertView.findViewById(R.id.lay_allpoints);


			// Holder is cached as the row tag so recycled rows skip the lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Type 3 rows hide the ranking views with INVISIBLE, so the row keeps its height while
		// only t_ddd shows.
		if (datalist.get(position).type == 3) {
			holder.rank_img.setVisibility(View.INVISIBLE);
			holder.rank_num.setVisibility(View.INVISIBLE);
			holder.img_user.setVisibility(View.INVISIBLE);
			holder.t_username.setVisibility(View.INVISIBLE);
			holder.t_point.setVisibility(View.INVISIBLE);

			holder.t_ddd.setVisibility(View.VISIBLE);
			holder.lay_allpoints.setVisibility(View.INVISIBLE);
		} else {
			// Every view is reset here because a recycled row may have last shown a type 3 row.
			holder.rank_img.setVisibility(View.VISIBLE);
			holder.rank_num.setVisibility(View.VISIBLE);
			holder.img_user.setVisibility(View.VISIBLE);
			holder.t_username.setVisibility(View.VISIBLE);
			holder.t_point.setVisibility(View.VISIBLE);
			holder.t_ddd.setVisibility(View.INVISIBLE);
			holder.lay_allpoints.setVisibility(View.VISIBLE);


			//rank_img 和 rank_num 显示
			if(position<3){ //前三
				// Overrides the VISIBLE set above; GONE drops the unused view so the other takes
				// its place. For example position 0 shows icon_jp and position 4 shows its ranknum
				// text.
				holder.rank_img.setVisibility(View.VISIBLE);
				holder.rank_num.setVisibility(View.GONE);
			}else{ //其他
				holder.rank_num.setVisibility(View.VISIBLE);
				holder.rank_img.setVisibility(View.GONE);
			}
			if(position==0){ //第一
				holder.rank_img.setBackground(mContext.getResources().getDrawable(R.drawable.icon_jp)); //设置背景图
			}else if(position==1){ //第二
				holder.rank_img.setBackground(mContext.getResources().getDrawable(R.drawable.icon_yp)); //设置背景图
			}else if(position==2){ //第三
				holder.rank_img.setBackground(mContext.getResources().getDrawable(R.drawable.icon_tp)); //设置背景图
			}

			//显示名次
			holder.rank_num.setText(""+datalist.get(position).ranknum);

			//显示用户名:
			if(datalist.get(position).username!=null && !datalist.get(position).username.equals("")){
				holder.t_username.setText(datalist.get(position).username);
			}else{
				// Fallback name: the fixed prefix followed by the user id, e.g. userid 42 gives
				// the prefix then 42.
				holder.t_username.setText("学员"+datalist.get(position).userid);
			}

			//显示积分：
			holder.t_point.setText(datalist.get(position).pnum + "");

			//显示助攻次数：
			holder.t_helpnum.setText(datalist.get(position).helpnum + "");

			//显示头像：
			if(datalist.get(position).userimg!=null && !datalist.get(position).userimg.equals("")){
				x.image().bind(holder.img_user, datalist.get(position).userimg, options);
			}else{
				// Reset to the default so a recycled row does not keep the previous user's avatar.
				holder.img_user.setImageResource(R.drawable.icon_head);
			}
		}

		return convertView;
	}

	class Holder {
		private ImageView rank_img;
		private TextView rank_num;
		private ImageView img_user;
		private TextView t_username;
		private TextView t_point;
		private TextView t_helpnum;
		private LinearLayout lay_allpoints;
		private TextView t_ddd;

	}

	@Override
	public void onClick(View v) {
	}

}
