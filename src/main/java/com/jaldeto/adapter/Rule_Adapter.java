/*
 * Feeds a list widget with rule lines from RuleInfo items, each shown either as a heading or as
 * body text. An item's type decides which of the two text views is visible, and its content goes
 * into that view while the other is cleared. Views are cached per row in a Holder kept as the row
 * tag.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldeto.xz.admin.R;

import java.util.List;

import ktx.pojo.domain.RuleInfo;

public class Rule_Adapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<RuleInfo> datalist;
	private Handler handler;


	public Rule_Adapter(Context context, List<RuleInfo> list,
			Handler han) {
		mContext = context;
		// Kept by reference; the adapter has no setter, so changes go through this same list.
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
			convertView = View.inflate(mContext, R.layout.item_rule, null);

			holder = new Holder();

			holder.t_title = (TextView) convertView.findViewById(R.id.t_title);
			holder.t_content = (TextView) convertView.findViewById(R.id.t_content);


			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Read once so the choices below agree for this row.
		int type = datalist.get(position).type;
		String content = datalist.get(position).content;

		// Type 1 means heading; every other type is body text. GONE removes the unused view from
		// the layout entirely.
		if(type == 1){
			holder.t_title.setVisibility(View.VISIBLE);
			holder.t_content.setVisibility(View.GONE);
		}else{
			holder.t_title.setVisibility(View.GONE);
			holder.t_content.setVisibility(View.VISIBLE);
		}

		// Both views are written on every path, so a recycled row never carries text from another
		// rule; null and empty content clear both.
		if(content!=null && !content.equals("")){
			if(datalist.get(position).type==1){
				holder.t_title.setText(content);
				holder.t_content.setText("");
			}else{
				holder.t_title.setText("");
				holder.t_content.setText(content);
			}
		}else{
			holder.t_title.setText("");
			holder.t_content.setText("");
		}

		return convertView;
	}

	class Holder {
		private TextView t_title;
		private TextView t_content;
	}

	@Override
	public void onClick(View v) {
	}

}
