/*
 * Holds the views of one chat list row and shows only the group that matches a message type. init
 * inflates rz_chat_list_item and caches every child view in fields. hiddenAllView then hides all
 * of them and reveals one send or receive group for text, image or voice, together with its time
 * label. init must run before hiddenAllView; until then every field is null, and the null guards
 * in hiddenView and showView make the call do nothing. The getters hand the cached views to the
 * caller so it can fill in content.
 */
package com.rz.life.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.widget.RoundImageView;

public class ShowChatContentLayout {
	/**
	 * text_time is shown for types "1" and "2", image_time for "3" and "4", and voice_time for "5"
	 * and "6"; all views stay null until init runs.
	 */
	private TextView text_time = null, image_time = null;
	/**
	 * The sent-message containers are RelativeLayout and the received ones are LinearLayout. The
	 * casts in init must match the widget types in the row XML, or they throw ClassCastException.
	 */
	private RelativeLayout send_text_layout = null, send_image_layout = null, 
							send_voice_layout = null;
	private RoundImageView send_text_avatar = null, send_image_avatar = null, 
							send_voice_avatar = null;
	private TextView send_chat_text = null , send_voice_play_time = null;
	private LinearLayout receive_text_layout = null , 
							receive_image_layout = null, receive_voice_layout = null;
	private RoundImageView receive_text_avatar = null, receive_image_avatar = null,
							receive_voice_avatar = null;
	private TextView receive_chat_text = null, receive_voice_play_time = null;
	private ImageView send_chat_image = null, receive_chat_image = null;
	private TextView voice_time = null;
	private ImageView send_chat_voice = null, receive_chat_voice = null;
	
	/**
	 * Always inflates a new row from rz_chat_list_item, because the convertView argument is
	 * overwritten before it is read. Each findViewById cast assumes the id exists with that widget
	 * type. A missing id leaves its field null, which hiddenView and showView tolerate. Returns
	 * the new row to the caller.
	 */
	public View init(View convertView, LayoutInflater inflater){
		convertView = inflater.inflate(R.layout.rz_chat_list_item, null);
		text_time = (TextView)convertView.findViewById(R.id.text_time);
		send_text_layout = (RelativeLayout)convertView.findViewById(R.id.send_text_layout);
		send_text_avatar = (RoundImageView)convertView.findViewById(R.id.send_text_avatar);
		send_chat_text = (TextView)convertView.findViewById(R.id.send_chat_text);
		receive_text_layout = (LinearLayout)convertView.findViewById(R.id.receive_text_layout);
		receive_text_avatar = (RoundImageView)convertView.findViewById(R.id.receive_text_avatar);
		receive_chat_text = (TextView)convertView.findViewById(R.id.receive_chat_text);
		image_time = (TextView)convertView.findViewById(R.id.image_time);
		send_image_layout = (RelativeLayout)convertView.findViewById(R.id.send_image_layout);
		send_image_avatar = (RoundImageView)convertView.findViewById(R.id.send_image_avatar);
		send_chat_image = (ImageView)convertView.findViewById(R.id.send_chat_image);
		receive_image_layout = (LinearLayout)convertView.findViewById(R.id.receive_image_layout);
		receive_image_avatar = (RoundImageView)convertView.findViewById(R.id.receive_image_avatar);
		receive_chat_image = (ImageView)convertView.findViewById(R.id.receive_chat_image);
		voice_time = (TextView)convertView.findViewById(R.id.voice_time);
		send_voice_layout = (RelativeLayout)convertView.findViewById(R.id.send_voice_layout);
		send_voice_avatar = (RoundImageView)convertView.findViewById(R.id.send_voice_avatar);
		send_chat_voice = (ImageView)convertView.findViewById(R.id.send_chat_voice);
		send_voice_play_time = (TextView)convertView.findViewById(R.id.send_voice_play_time);
		receive_voice_layout = (LinearLayout)convertView.findViewById(R.id.receive_voice_layout);
		receive_voice_avatar = (RoundImageView)convertView.findViewById(R.id.receive_voice_avatar);
		receive_chat_voice = (ImageView)convertView.findViewById(R.id.receive_chat_voice);
		receive_voice_play_time = (TextView)convertView.findViewById(R.id.receive_voice_play_time);
		return convertView;
	}
	/**
	 * Sets visibility in two passes: first all 23 cached views go GONE, then only the group for
	 * type is made VISIBLE. Hiding first keeps a row from showing widgets left over from an
	 * earlier call. type is compared with equals, so a null type throws NullPointerException, and
	 * any value other than "1" to "6" leaves the whole row hidden. Example: type "4" shows
	 * image_time, receive_chat_image, receive_image_avatar and receive_image_layout, and the other
	 * 19 views stay GONE.
	 */
	public void hiddenAllView(String type){
		hiddenView(receive_voice_play_time);
		hiddenView(receive_chat_voice);
		hiddenView(receive_voice_avatar);
		hiddenView(receive_voice_layout);
		hiddenView(send_voice_play_time);
		hiddenView(send_chat_voice);
		hiddenView(send_voice_avatar);
		hiddenView(send_voice_layout);
		hiddenView(voice_time);
		hiddenView(receive_chat_image);
		hiddenView(receive_image_avatar);
		hiddenView(receive_image_layout);
		hiddenView(send_chat_image);
		hiddenView(send_image_avatar);
		hiddenView(send_image_layout);
		hiddenView(image_time);
		hiddenView(receive_chat_text);
		hiddenView(receive_text_avatar);
		hiddenView(receive_text_layout);
		hiddenView(send_chat_text);
		hiddenView(send_text_avatar);
		hiddenView(send_text_layout);
		hiddenView(text_time);
		
		// The branches come in send/receive pairs: "1"/"2" text, "3"/"4" image and "5"/"6" voice,
		// and each pair shares one time label. The voice branches also show a play-time label, so
		// they reveal five views instead of four.
		if(type.equals("1")){
			showView(send_text_layout);
			showView(send_text_avatar);
			showView(send_chat_text);
			showView(text_time);
			
		}
		else if(type.equals("2")){
			showView(receive_chat_text);
			showView(receive_text_avatar);
			showView(receive_text_layout);
			showView(text_time);
		}
		else if(type.equals("3")){
			showView(send_chat_image);
			showView(send_image_avatar);
			showView(send_image_layout);
			showView(image_time);
		}
		else if(type.equals("4")){
			showView(image_time);
			showView(receive_chat_image);
			showView(receive_image_avatar);
			showView(receive_image_layout);
		}
		else if(type.equals("5")){
			showView(send_voice_play_time);
			showView(send_chat_voice);
			showView(send_voice_avatar);
			showView(send_voice_layout);
			showView(voice_time);
		}
		else if(type.equals("6")){
			showView(voice_time);
			showView(receive_voice_play_time);
			showView(receive_chat_voice);
			showView(receive_voice_avatar);
			showView(receive_voice_layout);
		} 
	}
	/**
	 * Uses GONE rather than INVISIBLE so hidden widgets take no space in the row. A null view is
	 * skipped; this happens before init, for an id absent from the layout, or after a setter is
	 * given null.
	 */
	private void hiddenView(View view){
		if(view != null)
			view.setVisibility(View.GONE);
	}
	/**
	 * Has the same null guard as hiddenView. A child is drawn only if its container is also
	 * visible, which is why each branch shows the layout along with its children.
	 */
	private void showView(View view){
		if(view != null){
			view.setVisibility(View.VISIBLE);
		}
			
	}
	public ShowChatContentLayout() {
		super();
	}
	/**
	 * Plain accessors for the cached views, so the caller can fill in text, images and avatars. A
	 * setter only replaces the stored reference. The next hiddenAllView call then hides or shows
	 * the new view instead of the one found by init.
	 */
	public TextView getText_time() {
		return text_time;
	}
	public void setText_time(TextView text_time) {
		this.text_time = text_time;
	}
	public RelativeLayout getSend_text_layout() {
		return send_text_layout;
	}
	public void setSend_text_layout(RelativeLayout send_text_layout) {
		this.send_text_layout = send_text_layout;
	}
	public RoundImageView getSend_text_avatar() {
		return send_text_avatar;
	}
	public void setSend_text_avatar(RoundImageView send_text_avatar) {
		this.send_text_avatar = send_text_avatar;
	}
	public TextView getSend_chat_text() {
		return send_chat_text;
	}
	public void setSend_chat_text(TextView send_chat_text) {
		this.send_chat_text = send_chat_text;
	}
	public LinearLayout getReceive_text_layout() {
		return receive_text_layout;
	}
	public void setReceive_text_layout(LinearLayout receive_text_layout) {
		this.receive_text_layout = receive_text_layout;
	}
	public RoundImageView getReceive_text_avatar() {
		return receive_text_avatar;
	}
	public void setReceive_text_avatar(RoundImageView receive_text_avatar) {
		this.receive_text_avatar = receive_text_avatar;
	}
	public TextView getReceive_chat_text() {
		return receive_chat_text;
	}
	public void setReceive_chat_text(TextView receive_chat_text) {
		this.receive_chat_text = receive_chat_text;
	}
	public TextView getImage_time() {
		return image_time;
	}
	public void setImage_time(TextView image_time) {
		this.image_time = image_time;
	}
	public RelativeLayout getSend_image_layout() {
		return send_image_layout;
	}
	public void setSend_image_layout(RelativeLayout send_image_layout) {
		this.send_image_layout = send_image_layout;
	}
	public RoundImageView getSend_image_avatar() {
		return send_image_avatar;
	}
	public void setSend_image_avatar(RoundImageView send_image_avatar) {
		this.send_image_avatar = send_image_avatar;
	}
	public ImageView getSend_chat_image() {
		return send_chat_image;
	}
	public void setSend_chat_image(ImageView send_chat_image) {
		this.send_chat_image = send_chat_image;
	}
	public LinearLayout getReceive_image_layout() {
		return receive_image_layout;
	}
	public void setReceive_image_layout(LinearLayout receive_image_layout) {
		this.receive_image_layout = receive_image_layout;
	}
	public RoundImageView getReceive_image_avatar() {
		return receive_image_avatar;
	}
	public void setReceive_image_avatar(RoundImageView receive_image_avatar) {
		this.receive_image_avatar = receive_image_avatar;
	}
	public ImageView getReceive_chat_image() {
		return receive_chat_image;
	}
	public void setReceive_chat_image(ImageView receive_chat_image) {
		this.receive_chat_image = receive_chat_image;
	}
	public TextView getVoice_time() {
		return voice_time;
	}
	public void setVoice_time(TextView voice_time) {
		this.voice_time = voice_time;
	}
	public RelativeLayout getSend_voice_layout() {
		return send_voice_layout;
	}
	public void setSend_voice_layout(RelativeLayout send_voice_layout) {
		this.send_voice_layout = send_voice_layout;
	}
	public RoundImageView getSend_voice_avatar() {
		return send_voice_avatar;
	}
	public void setSend_voice_avatar(RoundImageView send_voice_avatar) {
		this.send_voice_avatar = send_voice_avatar;
	}
	public ImageView getSend_chat_voice() {
		return send_chat_voice;
	}
	public void setSend_chat_voice(ImageView send_chat_voice) {
		this.send_chat_voice = send_chat_voice;
	}
	public TextView getSend_voice_play_time() {
		return send_voice_play_time;
	}
	public void setSend_voice_play_time(TextView send_voice_play_time) {
		this.send_voice_play_time = send_voice_play_time;
	}
	public LinearLayout getReceive_voice_layout() {
		return receive_voice_layout;
	}
	public void setReceive_voice_layout(LinearLayout receive_voice_layout) {
		this.receive_voice_layout = receive_voice_layout;
	}
	public RoundImageView getReceive_voice_avatar() {
		return receive_voice_avatar;
	}
	public void setReceive_voice_avatar(RoundImageView receive_voice_avatar) {
		this.receive_voice_avatar = receive_voice_avatar;
	}
	public ImageView getReceive_chat_voice() {
		return receive_chat_voice;
	}
	public void setReceive_chat_voice(ImageView receive_chat_voice) {
		this.receive_chat_voice = receive_chat_voice;
	}
	public TextView getReceive_voice_play_time() {
		return receive_voice_play_time;
	}
	public void setReceive_voice_play_time(TextView receive_voice_play_time) {
		this.receive_voice_play_time = receive_voice_play_time;
	}
	
	
}
