/*
 * List adapter for past orders, two text lines per row, reusing row views through a ViewHolder in
 * the view tag; refreshData replaces the list and addNew appends to it.
 */
package com.rz.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.vo.HistoryOrderVo;

import java.util.ArrayList;
import java.util.List;

public class HistoryOrderAdapter extends BaseAdapter {

	private List<HistoryOrderVo> mList;
	private LayoutInflater inflater;

	public HistoryOrderAdapter(Context context) {
		mList = new ArrayList<HistoryOrderVo>();
		inflater = LayoutInflater.from(context);
	}
	/**
	 * Empties the old list, then keeps the passed list itself, so addNew appends to the caller's
	 * list.
	 */
	public void refreshData(List<HistoryOrderVo> newList) {
		mList.clear();
		mList = newList;
		notifyDataSetChanged();
	}
	public void addNew(List<HistoryOrderVo> newList) {
		mList.addAll(newList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null or empty list both give 0 rows.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rz_historyorder_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.history_order_title);
			holder.content = (TextView) convertView.findViewById(R.id.history_order_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryOrderVo vo = mList.get(position);
		// Title line: the timestamp, four spaces, then the business type.
		holder.title.setText(vo.getTs()+"    "+vo.getBusiness_type());
		// Address line: project name, two spaces, then building, unit, a dash and room; building
		// "A", unit "2" and room "301" give "A2-301".
		holder.content.setText(vo.getProjectName()+"  "+vo.getBuildingName()+vo.getUnit()+"-"+vo.getRoomNumber());
		return convertView;
	}
	
	

	
	class ViewHolder {
		TextView title;
		TextView content;

	}

}
