/*
 * List adapter for the user's houses, each row showing area, building and room next to a selection
 * circle. The selection is held as a house id in selectPos, and setSelectPos redraws the list so
 * that only the matching row shows the selected circle.
 */
package com.rz.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.vo.HouseListVo;

import java.util.List;

public class HouseListAdapter extends BaseAdapter {
	private List<HouseListVo> mList = null;
	private Context context = null;
	/**
	 * Holds a house id rather than a row position; -1 until a selection is set.
	 */
	private int selectPos = -1;

	public HouseListAdapter(Context context, List<HouseListVo> houseList) {
		this.context = context;
		mList = houseList;
	}

	public void setData(List<HouseListVo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	public void setSelectPos(int postion){
		selectPos = postion;
		notifyDataSetChanged();
	}
	public int getSelectPos(){
		return selectPos;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.rz_house_list_item, null);
		ImageView is_select_iv = (ImageView) view.findViewById(R.id.is_select_iv);
		// Area "East", building "B" and room "502" give "East·B502".
		String house_content = mList.get(position).getArea()+"·"+
								   mList.get(position).getBuildin_name()+
								   mList.get(position).getRoom_number();
		TextView shouse_name = (TextView) view
				.findViewById(R.id.shouse_name);

		shouse_name.setText(house_content);

		
		// Compared with the house id, not the row position: after setSelectPos(12), the row whose
		// house has id 12 is marked.
		if (selectPos == mList.get(position).getHouse_id()) {
			is_select_iv.setImageResource(R.drawable.circle_select);
		} else {
			is_select_iv.setImageResource(R.drawable.circle_normal);
		}

		return view;
	}
}
