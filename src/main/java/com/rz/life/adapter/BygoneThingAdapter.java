/*
 * List adapter for past service records, each row showing a date with a summary and a status
 * marker. Rows reuse their views through a ViewHolder kept in the view tag. The summary part
 * depends on the media type, and the marker depends on the status. Status 100 is further split by
 * the satisfaction value into a rating image or a text label.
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
import com.rz.life.vo.BygoneVo;

import java.util.ArrayList;
import java.util.List;

public class BygoneThingAdapter extends BaseAdapter {
	private List<BygoneVo> mList;
	private LayoutInflater inflater;

	public BygoneThingAdapter(Context context) {
		mList = new ArrayList<BygoneVo>();
		inflater = LayoutInflater.from(context);
	}
	/**
	 * The previous list is emptied and then the passed list itself is kept, so later addNew calls
	 * append to the caller's list.
	 */
	public void refreshData(List<BygoneVo> newList) {
		mList.clear();
		mList = newList;
		notifyDataSetChanged();
	}
	public void addNew(List<BygoneVo> newList) {
		mList.addAll(newList);
		notifyDataSetChanged();
	}
	/**
	 * Returns the adapter's live list, not a copy.
	 */
	public List<BygoneVo> getList(){
		return mList;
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
			convertView = inflater.inflate(R.layout.rz_bygone_item, null);
			holder = new ViewHolder();
			holder.bygon_date = (TextView) convertView.findViewById(R.id.bygon_date);
			holder.bygon_img = (ImageView) convertView.findViewById(R.id.bygon_img);
			holder.bygon_text  = (TextView) convertView.findViewById(R.id.bygon_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String date = mList.get(position).getDate();
		int type = mList.get(position).getSummary_media_type();
		String summary = mList.get(position).getSummary().trim();
		// Media type 1 shows the summary text; types 2 and 3 show the picture and voice labels
		// instead of the content.
		if (type == 1) {
			holder.bygon_date.setText(date +"  "+summary);
		}else if (type == 2) {
			holder.bygon_date.setText(date +"  [图片]");
		}else if (type == 3) {
			holder.bygon_date.setText(date +"  [语音]");
		}
		
		String satisfy = mList.get(position).getIs_satisfy();
		int status = mList.get(position).getStatus();
		// Status 100 shows a rating: satisfaction "true" and "false" pick the ping1 and ping2
		// images, "expire" shows "expired" text, and any other value "not rated". Other statuses
		// show text only: 2 delegated, 1 confirmed, -1 cancelled, anything else unprocessed. Each
		// branch sets both views' visibility because a reused row may still show the other one.
		if (status == 100) {
			if ("true".equals(satisfy)) {
				holder.bygon_img.setImageResource(R.drawable.ping1);
			    holder.bygon_img.setVisibility(View.VISIBLE);		
			    holder.bygon_text.setVisibility(View.GONE);
			}else if ("false".equals(satisfy)) {
				holder.bygon_img.setImageResource(R.drawable.ping2);
			    holder.bygon_img.setVisibility(View.VISIBLE);				
			    holder.bygon_text.setVisibility(View.GONE);
			}else if ("expire".equals(satisfy)) {
			    holder.bygon_img.setVisibility(View.GONE);	
			    holder.bygon_text.setVisibility(View.VISIBLE);
			    holder.bygon_text.setText("已过期");
			}else {
			    holder.bygon_img.setVisibility(View.GONE);	
			    holder.bygon_text.setVisibility(View.VISIBLE);
			    holder.bygon_text.setText("未评价");
			}
		}else if (status == 2){
		    holder.bygon_img.setVisibility(View.GONE);	
		    holder.bygon_text.setVisibility(View.VISIBLE);
		    holder.bygon_text.setText("已委派");
		}else if (status == 1){
		    holder.bygon_img.setVisibility(View.GONE);	
		    holder.bygon_text.setVisibility(View.VISIBLE);
		    holder.bygon_text.setText("已确认");
		}else if (status == -1){
		    holder.bygon_img.setVisibility(View.GONE);	
		    holder.bygon_text.setVisibility(View.VISIBLE);
		    holder.bygon_text.setText("已取消");
		} else {
		    holder.bygon_img.setVisibility(View.GONE);	
		    holder.bygon_text.setVisibility(View.VISIBLE);
		    holder.bygon_text.setText("未处理");
		}
		
		return convertView;
	}
	
	

	
	class ViewHolder {
		TextView bygon_date;
		ImageView bygon_img;
		TextView bygon_text;

	}

}
