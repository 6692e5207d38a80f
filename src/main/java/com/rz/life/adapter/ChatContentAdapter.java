/*
 * Adapter for chat messages, backed by a list that can be replaced, cleared, prepended to or
 * appended to. Each row keeps a ShowChatContentLayout in its view tag, and
 * ShowChatMessageUtil.show fills it from the message. Tapping the received or the sent image opens
 * ShowImageViewScreen with that message's media URL.
 */
package com.rz.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rz.life.activity.ShowImageViewScreen;
import com.rz.life.utils.ShowChatMessageUtil;
import com.rz.life.vo.ChatListVo;

import java.util.ArrayList;
import java.util.List;

public class ChatContentAdapter extends BaseAdapter {

	/**
	 * setData swaps in the caller's list, and later add and clear calls act on that list.
	 */
	private List<ChatListVo> mList = new ArrayList<ChatListVo>();
	private LayoutInflater inflater;
	private ImageView leftImage;
	private ImageView rightImage;
	private Context mContext;
	

	public ChatContentAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setData(List<ChatListVo> list){
		mList = list;
		notifyDataSetChanged();
	}
	
	public void addNew(ChatListVo bean){
		// addNew puts the message at index 0, the top, while addToList puts it at the bottom.
		mList.add(0, bean);
		notifyDataSetChanged();
	}
	
	public void addToList(ChatListVo bean){
		mList.add(bean);
		notifyDataSetChanged();
	}
	
	public void clear() {
		mList.clear();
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ShowChatContentLayout hold;
		if (convertView == null) {
			hold = new ShowChatContentLayout();
			convertView = hold.init(convertView, inflater);
			convertView.setTag(hold);
		} else {
			hold = (ShowChatContentLayout) convertView.getTag();
		}
		
		
		// The listeners are set again on every bind, so a reused row opens the URL of the message
		// it now shows.
		final String imgUrl = mList.get(position).getMedia_url();
		// leftImage and rightImage only ever hold the images of the last row bound.
		leftImage = hold.getReceive_chat_image();
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowImageViewScreen.class);
				intent.putExtra("url", imgUrl);
				mContext.startActivity(intent);
			}
		});
		rightImage = hold.getSend_chat_image();
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowImageViewScreen.class);
				intent.putExtra("url", imgUrl);
				mContext.startActivity(intent);
			}
		});

		ShowChatMessageUtil.show(hold, mList.get(position), mContext);
		return convertView;
	}



}
