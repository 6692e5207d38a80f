/*
 * Footer view that lets the user rate an incident before a deadline, as praise (imageview_a,
 * "true") or stamp (imageview_b, "false"). init reads the incident's end_time from incident.db and
 * uses is_satisfy to pick the display. noComment starts a java.util.Timer whose ticks run off the
 * UI thread and only post messages to mHandler. Each rating or expiry goes through sendRequest,
 * and the HttpActionListener callbacks then show the outcome or restart the countdown.
 */
package com.rz.life.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.rz.life.R;
import com.rz.life.http.Request;
import com.rz.life.listener.HttpActionListener;
import com.rz.life.vo.IncidentVo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatListFootView extends LinearLayout implements HttpActionListener {
	private Context context = null;
	private TextView title = null;
	private TextView textview_shijian = null;
	private LinearLayout imageview_a = null;
	private LinearLayout imageview_b = null;
	private int incident_id = 0;
	/**
	 * The tick period is 10 s. It is also the margin below which the remaining time counts as
	 * expired, and the amount taken off count_down_time on each tick.
	 */
	private static final long PANT_TIME = 10 * 1000;
	private Timer timer = null;
	/**
	 * Remaining milliseconds as passed in; it decides whether noComment starts at all and sets the
	 * first label and the tap guard, while later labels come from end_time.
	 */
	private float count_down_time = 0;
	private CommentListenr listenr = null;

	public ChatListFootView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * count_down_time is the remaining time in milliseconds, id selects the incident row, and
	 * is_satisfy picks the initial display state.
	 */
	public ChatListFootView(Context context, float count_down_time, int id, String is_satisfy) {
		super(context);
		this.context = context;
		incident_id = id;
		this.count_down_time = count_down_time;
		this.is_satisfy = is_satisfy;
		init();
	}

	public ChatListFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Holds the last result sent, "true", "false", "expire" or empty; handleActionSuccess reads it
	 * to know which outcome came back.
	 */
	private String result = "";
	/**
	 * 控制包括评价部分布局
	 */
	private LinearLayout praise_line = null;
	private String is_satisfy = null;
	private LinearLayout comment_btn_layout = null;

	/**
	 * 加载布局并根据当前事件的评价状态显示
	 */
	private void init() {
		try {
			View view = LayoutInflater.from(this.context).inflate(R.layout.some_praise_view, null);
			comment_btn_layout = (LinearLayout) view.findViewById(R.id.comment_btn_layout);
			title = (TextView) view.findViewById(R.id.title);
			praise_line = (LinearLayout) view.findViewById(R.id.praise_line);
			textview_shijian = (TextView) view.findViewById(R.id.textview_shijian);
			// 将剩余毫秒转换成分钟
			String s = subTime(count_down_time);
			textview_shijian.setText("(还剩" + s);
			// If no row matches, end_time stays 0, so the first tick finds the deadline passed and
			// sends "expire".
			DbUtils dbUtils = DbUtils.create(context, "incident.db");
			//根据事件id来查询相应的事件
			List<IncidentVo> list = dbUtils.findAll(Selector.from(IncidentVo.class).where("incident_id", " = ", incident_id));
			if (list != null && !list.isEmpty()) {
				IncidentVo vo = list.get(0);
				end_time = vo.getEnd_time();
			}
			imageview_a = (LinearLayout) view.findViewById(R.id.imageview_a);
			imageview_b = (LinearLayout) view.findViewById(R.id.imageview_b);
			// The literal "null" counts as missing; any other unknown value leaves every control
			// visible and starts no timer.
			if(TextUtils.isEmpty(is_satisfy)||"null".equals(is_satisfy)){
				noComment();
			}else{
				if("true".equals(is_satisfy)){
					alreadyPraise();
				}else if("false".equals(is_satisfy)){
					alreadyStamp();
				}else if("expire".equals(is_satisfy)){
					title.setText("评价已过期");
					textview_shijian.setVisibility(View.GONE);
					comment_btn_layout.setVisibility(View.GONE);
				}
			}
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 已评价为戳
	 */
	private void alreadyStamp() {
		textview_shijian.setVisibility(View.INVISIBLE);
		praise_line.setVisibility(View.GONE);
		imageview_a.setVisibility(View.GONE);
	}

	/**
	 * 已评价为赞 
	 */
	private void alreadyPraise() {
		textview_shijian.setVisibility(View.INVISIBLE);
		praise_line.setVisibility(View.GONE);
		imageview_b.setVisibility(View.GONE);
	}

	private long end_time = 0;
	/**
	 * Handler bound to the constructing thread's looper, so timer messages are applied there: what
	 * 0 sets the label from whole minutes, 1 shows expiry, 2 reruns noComment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 定时器传过来的剩余分钟数，满60显示小时，否则显示分钟
				int re = Integer.parseInt(msg.obj.toString());
				String date = subTime(re);
				textview_shijian.setText("(还剩" + date);
				break;
			case 1: // 表示过期
				title.setText("评价已过期");
				textview_shijian.setVisibility(View.GONE);
				comment_btn_layout.setVisibility(View.GONE);
				break;
			case 2: // 评价失败，重新开始倒计时
				noComment();
				break;
			}
		}
	};
	//show_time是总共还剩的分钟数
	private float show_time ;

	/**
	 * 评价为空
	 */
	private void noComment() {
		// With no time left the view shows expiry at once and sends "expire" without starting a
		// timer or wiring the buttons.
		if(count_down_time <= 0){
			title.setText("评价已过期");
			comment_btn_layout.setVisibility(View.GONE);
			result = "expire";
			sendRequest(result);
		}else{
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						long c_time = System.currentTimeMillis();
						// Long division to whole minutes: 1,530,000 ms left gives 25.
						show_time = (end_time - c_time) / 60000L;
						if ((end_time - c_time) <= 0) {
							Message mmsg = mHandler.obtainMessage();
							mmsg.what = 1;
							mmsg.obj = 0;
							mHandler.sendMessage(mmsg);
							// 已到终止时间，表示过期
							result = "expire";
							sendRequest(result);
						} else if (end_time - c_time <= PANT_TIME) {
							// 距终止时间不足一个周期，也按过期处理
							Message mmsg = mHandler.obtainMessage();
							mmsg.what = 0;
							mmsg.obj = 0;
							mHandler.sendMessage(mmsg);
							result = "expire";
							sendRequest(result);
						} else {
							Message mmsg = mHandler.obtainMessage();
							mmsg.what = 0;
							mmsg.obj = Math.round(show_time);
							mHandler.sendMessage(mmsg);
						}
						count_down_time -= PANT_TIME;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0, PANT_TIME);
			// Listeners are set again on each noComment call. A tap is ignored when
			// count_down_time is 5 or less, or when the same result is already pending, so only
			// the other choice is sent.
			imageview_a.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (count_down_time <= 5 || "true".equals(result)) {
						return;
					}
					result = "true";
					sendRequest(result);
				}
			});
			imageview_b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (count_down_time <= 5 || "false".equals(result)) {
						return;
					}
					result = "false";
					sendRequest(result);
				}
			});
		}

	}

	/**
	 * Sending any result stops the countdown, so the remaining time is no longer refreshed after a
	 * tap; a failed rating starts it again.
	 */
	public void sendRequest(String result) {
		Request req = new Request(context, this);
		req.satisfyRequest("answer_satisfy", incident_id, result);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void handleActionStart(String actionName, Object param) {
	}

	@Override
	public void handleActionFinish(String actionName, Object response) {
	}

	@Override
	public void handleActionError(String actionName, Object excuption) {
		Toast.makeText(context, R.string.kEvaluationFailure, Toast.LENGTH_SHORT).show();
		// A failed rating is cleared and the countdown started again once sendRequest has stopped
		// it, so the same rating can be sent again and the expiry still comes.
		if (!"expire".equals(result)) {
			result = "";
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object response) {
		textview_shijian.setVisibility(View.INVISIBLE);
		// Only the chosen button stays visible and the listener learns the result; an "expire"
		// success only shows the expired title.
		if (result.equals("true")) {
			praise_line.setVisibility(View.GONE);
			//将评论状态设置进去
			if (listenr != null) {
				listenr.onSuccess(result);
			}
			imageview_b.setVisibility(View.GONE);
		} else if (result.equals("false")) {
			praise_line.setVisibility(View.GONE);
			if (listenr != null) {
				listenr.onSuccess(result);
			}
			imageview_a.setVisibility(View.GONE);
		} else if (result.equals("expire")) {
			title.setText("评价已过期");
			comment_btn_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object response, Object param) {
	}

	public CommentListenr getListenr() {
		return listenr;
	}

	public void setListenr(CommentListenr listenr) {
		this.listenr = listenr;
	}

	public interface CommentListenr {
		/**
		 * 评论成功结果
		 * 
		 * @param result
		 */
		void onSuccess(String result);
	}

	/**
	 * 停止定时器
	 */
	public void stopTimer() {
		// Cancels pending ticks without sending anything or changing the views.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Takes milliseconds, unlike the int overload, which takes whole minutes; under an hour the
	 * minutes keep their decimal part.
	 */
	public String subTime(float data) {
		float date = data / 60000.0F;
		int hour = (int) (date / 60);
		String ho = "";
		if (date < 60) {
			ho = date + "分钟)";
		} else {
			ho = hour + "小时)";
		}
		return ho;
	}

	/**
	 * Takes whole minutes; from 60 up, hours are truncated, so 119 shows as "1小时)".
	 */
	public String subTime(int data) {
		String date_ho = "";
		if (data < 60) {
			date_ho = data + "分钟)";
		} else {
			int h = data / 60;
			date_ho = h + "小时)";
		}
		return date_ho;
	}
}
