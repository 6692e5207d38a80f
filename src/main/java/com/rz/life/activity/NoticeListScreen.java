/*
 * Lists notices with pull-to-refresh at both ends and pages by the date of the last notice
 * received. Pull-down resets the start_id cursor and replaces the list; pull-up sends the current
 * start_id and appends. Both pulls and the first load need a non-empty Globe.UserId, and the first
 * load also sends the request that clears the notice badge. Replies reach handleActionSuccess,
 * which updates the adapter and the cursor. Tapping a row opens AnnouncementScreen with that row's
 * notice_id.
 */
package com.rz.life.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.adapter.NoticeListAdapter;
import com.rz.life.http.Request;
import com.rz.life.utils.Globe;
import com.rz.life.utils.RzGsonBuilder;
import com.rz.life.utils.TimeUtil;
import com.rz.life.vo.NoticeResponse;
import com.rz.life.vo.NoticeVo;

import java.util.List;

/**
 * 公告列表类
 * */
public class NoticeListScreen extends RzBaseActivity implements View.OnClickListener{
	private TextView custom_back,custom_title;
	private PullToRefreshListView mListView;
	private NoticeListAdapter mAdapter;
	/**
	 * Paging cursor. When empty, the next result replaces the list; otherwise it holds the last
	 * notice's date and results are appended.
	 */
	private String start_id = "";
	/**
	 * Only a pull-down sets this, so the refresh-complete toast shows for that pull and not for
	 * the first load.
	 */
	private boolean pull = false;

	@Override
	protected void init() {
		setContentView(R.layout.rz_noticelist_layout);
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		custom_back = (TextView) findViewById(R.id.custom_back);
		custom_title = (TextView) findViewById(R.id.custom_title);
		mListView = (PullToRefreshListView) findViewById(R.id.notice_listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void setListener() {
		custom_back.setOnClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a user id the pull is ended at once and no request is sent.
				if(TextUtils.isEmpty(Globe.UserId)){
					mListView.onRefreshComplete();
				}else{
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getLastTime());
					pull = true;
					sendRequest("");
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(TextUtils.isEmpty(Globe.UserId)){
					mListView.onRefreshComplete();
				}else{
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getLastTime());
					sendRequest(start_id);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NoticeListScreen.this, AnnouncementScreen.class);
				int id1 = mAdapter.getItem(position).getNotice_id();
				
				// Passed as a string made from the int id.
				intent.putExtra("notice_id", id1+"");
				
				startActivity(intent);

			}
		});
	}

	@Override
	public void initData() {
		custom_title.setText(getString(R.string.tenement));
		mAdapter = new NoticeListAdapter(this);
		mListView.setAdapter(mAdapter);
		if(!TextUtils.isEmpty(Globe.UserId)){
			sendRequest("");
			sendRequest();
		}
		
	}
	/**获取公告列表*/
	@Override
	public void sendRequest(String id) {
		// id only decides whether start_id is reset; the request always carries the current
		// start_id.
		if (TextUtils.isEmpty(id)) {
			start_id = "";
		}

		if (request == null) {
			request = new Request(this, this);
		}
		request.noticeListRequest("notice_list", start_id);
	}
	/**清除公告红点*/
	@Override
	public void sendRequest(){
		if (request == null) {
			request = new Request(this, this);
		}
		request.clearNoticeRequest("user_peek_notice_service");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_back:
			rightFinish();
			break;
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if(actionName.equals("notice_list")){
			Gson gson = new RzGsonBuilder().createGson();
			NoticeResponse data = gson.fromJson(object.toString(), NoticeResponse.class);
			// The refresh indicator stops before the code is checked, so it also stops on an error
			// code.
			mListView.onRefreshComplete();
			if (data.getCode() == 1) {
				List<NoticeVo> mList = data.getNotice_list();
				PullToRefreshBase.Mode currentMode = mListView.getCurrentMode();
				if (currentMode == PullToRefreshBase.Mode.PULL_FROM_END) {
					// An empty page from a pull-up only shows the last-page toast and leaves the
					// list and the cursor unchanged.
					if (mList.size() == 0) {
						showShortToast(getString(R.string.last_page));
						return;
					}
				} else {
					if(currentMode == PullToRefreshBase.Mode.PULL_FROM_START && pull){
						showShortToast(getString(R.string.refresh_complete));
						pull = false;
					}
				}
				if(TextUtils.isEmpty(start_id)){
					mAdapter.refreshData(mList);
				}else{
					mAdapter.addNew(mList);
				}
				if(mList.size() > 0){
					// Example: if the last notice has date 1500, start_id becomes "1500" and the
					// next pull-up asks from there.
					start_id = mList.get(mList.size()-1).getDate()+"";
				}
			} else {
				showShortToast(data.getError_text());
			}
		}else if(actionName.equals("user_peek_notice_service")){
			// The reply to the badge-clearing request is only logged.
			Log.i("OFF", object.toString());
		}
	}

}
