package com.rz.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.utils.ImageLoaderUtils;
import com.rz.life.vo.OneKeyOrderVo;

import java.util.List;

/**
 * Grid adapter for one-key order types, each cell showing an icon loaded through ImageLoaderUtils
 * and a label. The cell count is padded up to a multiple of 3, and the padding cells past the list
 * size are drawn empty. Cells reuse their views through a holder kept in the view tag.
 */
public class OneKeyOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OneKeyOrderVo> mList = null;
	private Context mContext = null;

	public OneKeyOrderAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<OneKeyOrderVo> data) {
		mList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = 0;
		if (mList != null && mList.size() > 0) {
			size = mList.size();
			// For 7 items, 7 % 3 = 1, so m = 2 and the grid gets 9 cells; 6 items stay 6.
			if (size % 3 != 0) {
				int m = 3 - size % 3;
				size = size + m;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// No item object is given for any cell, padding or not.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rz_order_grid_item, null);
			holder = new ViewHodler();
			holder.icon = (ImageView) convertView.findViewById(R.id.order_icon);
			holder.type = (TextView) convertView.findViewById(R.id.order_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		// A recycled cell is emptied first, so padding cells past the data size and items without an
		// image URL keep nothing of the item shown before.
		ImageLoaderUtils.getInstance(mContext).getImage(holder.icon, null);
		holder.icon.setImageDrawable(null);
		holder.type.setText("");
		// Positions at or past the list size are padding and stay empty.
		if (position < mList.size()) {
			OneKeyOrderVo list = mList.get(position);
			// The label is only set when the item has an image URL.
			if (!TextUtils.isEmpty(list.getImage_url())) {
				ImageLoaderUtils.getInstance(mContext)
						.getImage(holder.icon, list.getImage_url());
				holder.type.setText(list.getLabel());
			}
		}
		
		return convertView;
	}

	class ViewHodler {
		ImageView icon;
		TextView type;
	}
}
