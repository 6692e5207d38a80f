/*
 * List adapter for notices, each row showing a title, a date and a fixed "detail" label;
 * refreshData replaces the list and addNew appends to it.
 */
package com.rz.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.vo.NoticeVo;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
	private List<NoticeVo> mList;
	private Context mContext = null;
	private LayoutInflater inflater;

	public NoticeListAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<NoticeVo>();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The old list is emptied and then the caller's list itself is kept.
	 */
	public void refreshData(List<NoticeVo> newList) {
		mList.clear();
		mList = newList;
		notifyDataSetChanged();
	}

	public void addNew(List<NoticeVo> newList) {
		mList.addAll(newList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public NoticeVo getItem(int position) {
		// Returns the entry one before position, while getView indexes with the position
		// unchanged.
		return mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated every time; convertView is not reused.
		View view = inflater.inflate(R.layout.rz_notice_item, null);
		NoticeVo bean = mList.get(position);
		TextView title = (TextView) view.findViewById(R.id.notice_title);
		TextView time = (TextView)view.findViewById(R.id.notice_time);
		TextView notice_num = (TextView) view.findViewById(R.id.notice_num);
		notice_num.setText(mContext.getString(R.string.detail));
		title.setText(bean.getTitle());
		time.setText(bean.getDate());
		return view;
	}

	
}
