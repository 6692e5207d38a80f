/*
 * Fills one chat-row holder with a message and wires tap-to-play on voice rows. show stores the
 * context in a static field and dispatches first on talker type, then on media type, calling
 * hiddenAllView with a code before filling the widgets for that message kind. Voice rows on both
 * sides share one static MediaPlayer, a playing flag, the running AnimationDrawable and the
 * ImageView that shows it. While that flag is set, any voice tap stops the current clip instead of
 * starting another. lStopVoice and rStopVoice release the shared player from outside the click
 * handlers.
 */
package com.rz.life.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.adapter.ShowChatContentLayout;
import com.rz.life.vo.ChatListVo;
import com.rz.life.vo.UserInfo;
import com.rz.life.widget.RoundImageView;

public class ShowChatMessageUtil {

	/**
	 * Overwritten on every show call; the image loader and the click handlers read whichever
	 * context the latest call stored.
	 */
	static Context MContext = null;
	/**
	 * Set when a clip starts and cleared by completion, a stop tap, a stop method or a failed
	 * start; each tap reads it to decide between starting and stopping.
	 */
	static boolean is_paly = false;
	/**
	 * The one player for all rows; the handlers set it back to null after each release, so a new
	 * tap creates a fresh player.
	 */
	static MediaPlayer mp = null;
	/**
	 * Frame animation running on playImageView during playback; it is set to null once playback
	 * ends or is stopped.
	 */
	static AnimationDrawable animationDrawable = null;
	/**
	 * Assigned the icon of the sent-voice row that finished or was stopped; receiveChatVoice plays
	 * the same role for received rows.
	 */
	static ImageView sendChatVoice = null;
	static ImageView receiveChatVoice = null;
	// 播放控件
	static ImageView playImageView = null;

	public static void show(ShowChatContentLayout hold, final ChatListVo bean,
			Context context) {
		MContext = context;
		// Type 1 is the user's own message and 2 is the other party's; any other value leaves the
		// holder exactly as it was.
		int chatType = bean.getTalker_type();
		switch (chatType) {
		case 1:
			// 我发出的消息
			showMyView(hold, bean);
			break;
		case 2:
			// 对方发来的消息
			showOtherView(hold, bean);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示我的消息布局
	 * 
	 * @param hold
	 * @param bean
	 */
	private static void showMyView(ShowChatContentLayout hold,
			final ChatListVo bean) {

		int mediaType = bean.getMedia_type();
		// Own rows pass the codes 1, 3 and 5 for text, image and voice; showOtherView passes 2, 4
		// and 6 for the same media types.
		switch (mediaType) {
		case 1:
			// 文字
			hold.hiddenAllView("1");
			showMyTextView(hold, bean);
			break;
		case 2:
			// 图片
			hold.hiddenAllView("3");
			showMyImageView(hold, bean);
			break;
		case 3:
			// 语音
			hold.hiddenAllView("5");
			showMyVoiceView(hold, bean);
			break;
		default:
			break;
		}

	}

	private static void showMyTextView(ShowChatContentLayout hold,
			ChatListVo bean) {

		TextView textTime = hold.getText_time();
		RoundImageView send_text_avatar = hold.getSend_text_avatar();
		TextView send_chat_text = hold.getSend_chat_text();

		// The avatar comes from the logged-in user's profile photo, not from the message, because
		// every row on this side belongs to that user.
		textTime.setText(bean.getDate());
		// 显示我自己的头像
		ImageLoaderUtils.getInstance(MContext).getImage(send_text_avatar,
				UserInfo.getInstance().getmUserInfoVo().getPhoto());

		send_chat_text.setText(bean.getText());
	}

	private static void showMyImageView(ShowChatContentLayout hold,
			ChatListVo bean) {

		TextView image_time = hold.getImage_time();
		image_time.setText(bean.getDate());
		RoundImageView send_image_avatar = hold.getSend_image_avatar();
		ImageLoaderUtils.getInstance(MContext).getImage(send_image_avatar,
				UserInfo.getInstance().getmUserInfoVo().getPhoto());

		ImageView send_chat_image = hold.getSend_chat_image();
		String image_url = bean.getMedia_url();

		// 本地图片需要加上 file:// 前缀
		if (!image_url.toLowerCase().startsWith("http")) {
			image_url = "file://" + image_url;
		}

		ImageLoaderUtils.getInstance(MContext).getImage(send_chat_image,
				image_url);

	}

	private static void showMyVoiceView(ShowChatContentLayout hold,
			final ChatListVo bean) {

		TextView playTime = hold.getSend_voice_play_time();
		TextView voice_time = hold.getVoice_time();
		final ImageView mSendChatVoice = hold.getSend_chat_voice();
		ImageView send_voice_avatar = hold.getSend_voice_avatar();
		ImageLoaderUtils.getInstance(MContext).getImage(send_voice_avatar,
				UserInfo.getInstance().getmUserInfoVo().getPhoto());

		RelativeLayout send_voice_layout = hold.getSend_voice_layout();

		voice_time.setText(bean.getDate());
		// The duration is shown with a trailing double quote as the seconds mark: "12" shows as
		// 12", and an empty or null duration shows as 0".
		playTime.setText((TextUtils.isEmpty(bean.getDuration()) ? "0" : bean
				.getDuration()) + "\"");

		// The listener captures this row's icon and message, and a start sets playImageView to
		// that icon so the completion and stop paths restore the right view.
		send_voice_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// When the flag is clear, this row's clip starts. When any clip is playing,
					// whether from this row or another, the tap only stops it and does not start
					// this one.
					if (is_paly == false) {
						playImageView = mSendChatVoice;
						// The flag and the animation are set before prepare(). prepare() runs
						// synchronously on the calling thread and can throw; the catch below then
						// releases the player and clears both.
						is_paly = true;
						animationDrawable = (AnimationDrawable) MContext
								.getResources().getDrawable(
										R.drawable.right_voice_animation);
						playImageView.setBackgroundDrawable(animationDrawable);
						animationDrawable.start();

						mp = new MediaPlayer();
						mp.setDataSource(bean.getMedia_url());
						// The completion listener runs when the clip ends. It clears the flag,
						// swaps the animation for the static r_voice_3 icon and releases the
						// player.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								is_paly = false;
								animationDrawable.stop();
								if (sendChatVoice == null) {
									sendChatVoice = mSendChatVoice;
								}
								playImageView.setBackgroundDrawable(MContext
										.getResources().getDrawable(
												R.drawable.r_voice_3));
								animationDrawable = null;
								// 播放完毕释放播放器，下次点击重新创建
								mediaPlayer.release();
								mp = null;
								if (mSendChatVoice != sendChatVoice) {
									sendChatVoice = mSendChatVoice;
								}
							}
						});
						mp.prepare();
						mp.start();
					} else {
						// 停止播放
						if (sendChatVoice == null) {
							sendChatVoice = mSendChatVoice;
						}

						// playImageView still points at the icon of the clip that was playing,
						// which may be in another row, so the static icon is restored there rather
						// than on the tapped row.
						mp.stop();
						mp.release();
						mp = null;
						is_paly = false;
						animationDrawable.stop();
						animationDrawable = null;
						playImageView.setBackgroundDrawable(MContext
								.getResources().getDrawable(
										R.drawable.r_voice_3));
						if (mSendChatVoice != sendChatVoice) {
							sendChatVoice = mSendChatVoice;
						}

					}
				} catch (Exception e) {
					LogUtil.i("播放音频文件有错");
					e.printStackTrace();
					// 准备失败：释放播放器、停止动画并清除播放标记，下次点击可重新播放
					if (mp != null) {
						mp.release();
						mp = null;
						is_paly = false;
						animationDrawable.stop();
						animationDrawable = null;
						playImageView.setBackgroundDrawable(MContext
								.getResources().getDrawable(R.drawable.r_voice_3));
					}
				}
			}
		});
	}

	/**
	 * 显示信息（对方）
	 * 
	 * @param hold
	 * @param bean
	 */
	private static void showOtherView(ShowChatContentLayout hold,
			ChatListVo bean) {

		// Same dispatch as showMyView, but with the even codes 2, 4 and 6 for text, image and
		// voice.
		int mediaType = bean.getMedia_type();
		switch (mediaType) {
		case 1:
			// 文字
			hold.hiddenAllView("2");
			showOtherTextView(hold, bean);
			break;
		case 2:
			// 图片
			hold.hiddenAllView("4");
			showOtherImageView(hold, bean);
			break;
		case 3:
			// 语音
			hold.hiddenAllView("6");
			showOtherVoiceView(hold, bean);
			break;
		default:
			break;
		}

	}

	private static void showOtherTextView(ShowChatContentLayout hold,
			ChatListVo bean) {

		// Received text rows set no avatar; only the message text and its date are filled.
		TextView receive_chat_text = hold.getReceive_chat_text();
		TextView text_time = hold.getText_time();
		receive_chat_text.setText(bean.getText());
		text_time.setText(bean.getDate());

	}

	private static void showOtherImageView(ShowChatContentLayout hold,
			ChatListVo bean) {

		TextView image_time = hold.getImage_time();
		image_time.setText(bean.getDate());

		ImageView receive_chat_image = hold.getReceive_chat_image();
		String image_url = bean.getMedia_url();

		// 本地图片需要加上 file:// 前缀
		if (!image_url.toLowerCase().startsWith("http")) {
			image_url = "file://" + image_url;
		}

		ImageLoaderUtils.getInstance(MContext).getImage(receive_chat_image,
				image_url);
	}

	private static void showOtherVoiceView(ShowChatContentLayout hold,
			final ChatListVo bean) {

		TextView playTime = hold.getReceive_voice_play_time();
		TextView voice_time = hold.getVoice_time();
		final ImageView mReceiveChatVoice = hold.getReceive_chat_voice();
		hold.getReceive_voice_avatar();
		LinearLayout receive_voice_layout = hold.getReceive_voice_layout();

		voice_time.setText(bean.getDate());
		playTime.setText((TextUtils.isEmpty(bean.getDuration()) ? "0" : bean
				.getDuration()) + "\"");

		// Mirrors the sent-voice handler with the left-side animation and the l_voice_3 icon.
		// Because the flag and the player are shared, tapping here while a sent clip plays stops
		// that clip.
		receive_voice_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (is_paly == false) {
						playImageView = mReceiveChatVoice;
						is_paly = true;
						animationDrawable = (AnimationDrawable) MContext
								.getResources().getDrawable(
										R.drawable.left_voice_animation);
						playImageView.setBackgroundDrawable(animationDrawable);
						animationDrawable.start();

						mp = new MediaPlayer();
						mp.setDataSource(bean.getMedia_url());
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								is_paly = false;
								animationDrawable.stop();
								if (receiveChatVoice == null) {
									receiveChatVoice = mReceiveChatVoice;
								}
								playImageView.setBackgroundDrawable(MContext
										.getResources().getDrawable(
												R.drawable.l_voice_3));
								animationDrawable = null;
								// 播放完毕释放播放器，下次点击重新创建
								mediaPlayer.release();
								mp = null;
								if (mReceiveChatVoice != receiveChatVoice) {
									receiveChatVoice = mReceiveChatVoice;
								}
							}
						});
						mp.prepare();
						mp.start();
					} else {
						// 停止播放
						if (receiveChatVoice == null) {
							receiveChatVoice = mReceiveChatVoice;
						}

						mp.stop();
						mp.release();
						mp = null;
						is_paly = false;
						animationDrawable.stop();
						animationDrawable = null;
						playImageView.setBackgroundDrawable(MContext
								.getResources().getDrawable(
										R.drawable.l_voice_3));
						if (mReceiveChatVoice != receiveChatVoice) {
							receiveChatVoice = mReceiveChatVoice;
						}

					}
				} catch (Exception e) {
					LogUtil.i("播放音频文件有错");
					e.printStackTrace();
					// 准备失败：释放播放器、停止动画并清除播放标记，下次点击可重新播放
					if (mp != null) {
						mp.release();
						mp = null;
						is_paly = false;
						animationDrawable.stop();
						animationDrawable = null;
						playImageView.setBackgroundDrawable(MContext
								.getResources().getDrawable(R.drawable.l_voice_3));
					}
				}
			}
		});

	}

	/**
	 * Scales uniformly so the width becomes 600 px and the aspect ratio is kept: 1200x800 gives
	 * factor 0.5 and 600x400, and 300x200 gives factor 2.0 and also 600x400; the true flag asks
	 * for filtered scaling.
	 */
	private static Bitmap transImg(Bitmap bm) {

		int bitmapWidth = bm.getWidth();
		int bitmapHeight = bm.getHeight();

		// 设置想要的大小
		int newWidth = 600;

		// 计算缩放比例
		float scaleWidth = (float) newWidth / bitmapWidth;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		// 得到新的图片
		Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, bitmapWidth,
				bitmapHeight, matrix, true);
		return resizeBitmap;
	}

	/**
	 * 停止接收方正在播放的语音
	 */
	public static void lStopVoice() {
		// Does nothing when no player exists. Otherwise it releases the player and puts the
		// left-side static icon on the current playImageView; rStopVoice is the same but uses the
		// right-side icon, so the caller picks which icon fits the playing row.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
			if (playImageView != null) {
				playImageView.setBackgroundDrawable(MContext.getResources()
						.getDrawable(R.drawable.l_voice_3));
			}
			is_paly = false;
		}
	}

	/**
	 * 停止发送方正在播放的语音
	 */
	public static void rStopVoice() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
			if (playImageView != null) {
				playImageView.setBackgroundDrawable(MContext.getResources()
						.getDrawable(R.drawable.r_voice_3));
			}
			is_paly = false;
		}
	}
}
