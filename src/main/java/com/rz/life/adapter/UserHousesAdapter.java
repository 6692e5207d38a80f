/*
 * List adapter for the user's houses, showing one line of text per HouseListVo.
 */
package com.rz.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.vo.HouseListVo;

import java.util.List;

/**
 * 我的房产列表
 */
public class UserHousesAdapter extends BaseAdapter {
	private List<HouseListVo> mList = null;
	private LayoutInflater inflater;

	public UserHousesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list by reference and redraws at once. Passing null empties the list
	 * view.
	 */
	public void setData(List<HouseListVo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view is safe to show before setData is called.
		return mList != null ? mList.size() : 0;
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
		// Rows are inflated once and then recycled. The text is set on every call, so a reused row
		// never shows its old house.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rz_items_fangchan, null);
		}
		HouseListVo vo = mList.get(position);
		// Same text as HouseListAdapter: area·building room, e.g. "A区·5栋301".
		TextView house_name = (TextView) convertView.findViewById(R.id.house_name);
		// A null field shows as the text "null", because of Java string concatenation.
		house_name.setText(vo.getArea() + "·" + vo.getBuildin_name() + vo.getRoom_number());
		return convertView;
	}
}
