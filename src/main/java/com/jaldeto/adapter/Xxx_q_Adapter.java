/*
 * Drives a grid of buttons from two parallel arrays: ContentList gives each button's text and
 * StatusList its look and enabled state. The cell count is fixed at construction and both arrays
 * must have at least that many entries, or getView throws ArrayIndexOutOfBoundsException. A tap on
 * an enabled button sends the Handler a message with what 3 and arg1 set to the button position.
 * setData swaps the arrays without notifying the widget.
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

public class Xxx_q_Adapter extends BaseAdapter implements
		View.OnClickListener {

	private Context mContext;
	private String[] ContentList; //字列表
	private int[] StatusList; //状态列表  0:不显示  1:可点击  2:红色  3:透明  4:透明
	private Handler handler;
	/**
	 * Set only in the constructor; getCount returns it regardless of the arrays' lengths.
	 */
	private int Count;

	public Xxx_q_Adapter(Context context,String[] contentlist, int[] statuslist,int count, Handler han) {
		mContext = context;
		StatusList = statuslist;
		ContentList = contentlist;
		this.handler = han;
		this.Count = count;
	}

	/**
	 * Count stays as it was, so new arrays must still cover that many positions.
	 */
	public void setData(String[] contentlist, int[] statuslist) {
		StatusList = statuslist;
		ContentList = contentlist;
	}

	@Override
	public int getCount() {

		return Count;//总数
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
			convertView = View.inflate(mContext, R.layout.item_xxx_gview, null);

			holder = new Holder();

			holder.btn_q = (Button) convertView.findViewById(R.id.btn_q);
			// Disabled or invisible buttons get no clicks, so only statuses 1 and 2 reach onClick.
			holder.btn_q.setOnClickListener(this);

			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}

		//变量赋值
		holder.btn_q.setTag(R.id.btn_q, position);

		//字赋值
		holder.btn_q.setText(ContentList[position]);

		//显示
		if(StatusList[position]==0){ //0:不显示
			// Alpha is reset to 1 because status 4 sets it to 0, and a recycled button would
			// otherwise stay transparent.
			holder.btn_q.setAlpha(1.0f);
			holder.btn_q.setEnabled(false);
			holder.btn_q.setVisibility(View.INVISIBLE);
		}else if(StatusList[position]==1){ //1:可点击
			holder.btn_q.setAlpha(1.0f);
			holder.btn_q.setEnabled(true);
			holder.btn_q.setVisibility(View.VISIBLE);
			holder.btn_q.setTextColor(mContext.getResources().getColor(R.color.main_btn_color5));
			holder.btn_q.setBackground(mContext.getResources().getDrawable(R.drawable.btn_question_answer));
			holder.btn_q.setEnabled(true);
		}else if(StatusList[position]==2){ //2:红色
			holder.btn_q.setAlpha(1.0f);
			holder.btn_q.setEnabled(true);
			holder.btn_q.setVisibility(View.VISIBLE);
			holder.btn_q.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.btn_q.setBackground(mContext.getResources().getDrawable(R.drawable.btn_chain_right));
		}else if(StatusList[position]==3){ //3:透明
			holder.btn_q.setVisibility(View.INVISIBLE);
			// Background and colour are set even though the button is hidden, so it already has
			// the red look if shown later.
			holder.btn_q.setBackground(mContext.getResources().getDrawable(R.drawable.btn_chain_right));
			holder.btn_q.setEnabled(false);
			holder.btn_q.setTextColor(mContext.getResources().getColor(R.color.white));
		}else if(StatusList[position]==4){ //4:透明
			holder.btn_q.setAlpha(0.0f);
			holder.btn_q.setEnabled(false);
			holder.btn_q.setVisibility(View.INVISIBLE);
		}
		// A status outside 0 to 4 matches no branch, so the button keeps whatever state it was
		// last given.
		return convertView;
	}

	class Holder {
		private Button btn_q;
	}

	@Override
	public void onClick(View v) {
		Message msg = Message.obtain();
		if (v.getId() == R.id.btn_q) {
			// Unboxes the Integer position stored at bind time.
			int sid = (int) v.getTag(R.id.btn_q);
			msg.what = 3;
			msg.arg1 = sid;
			handler.sendMessage(msg);
		}
	}

}
