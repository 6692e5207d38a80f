/*
 * Shows a paged list of past incidents ("list_incident_history") that can be reloaded from the top
 * or extended from the bottom. sendRequest asks for the page after start_id; handleActionSuccess
 * replaces or appends the adapter's rows and moves start_id to the last row's id. Tapping a row
 * opens BygoneThing_Data for a result, and onActivityResult writes the returned satisfaction and
 * status into that row.
 */
package com.rz.life.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.adapter.BygoneThingAdapter;
import com.rz.life.http.Request;
import com.rz.life.utils.RzGsonBuilder;
import com.rz.life.utils.TimeUtil;
import com.rz.life.vo.BygoneResponse;
import com.rz.life.vo.BygoneVo;

import java.util.ArrayList;
import java.util.List;

public class BygoneThingScreen extends RzBaseActivity implements
		View.OnClickListener {

	private TextView custom_back;
	private TextView custom_title;

	private PullToRefreshListView mListView;
	/**
	 * Paging cursor: empty means the first page; after each non-empty page it holds the id of the
	 * last row received.
	 */
	private String start_id = "";
	private BygoneThingAdapter mAdapter;
	private List<BygoneVo> mList;
	private final int COMMENT_REQUEST = 100;
	/**
	 * Set only by a pull-down, so the "refresh complete" toast is not shown after the first load
	 * from initData.
	 */
	private boolean pull = false;

	@Override
	protected void init() {
		setContentView(R.layout.rz_bygone_layout);
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		custom_back = (TextView) findViewById(R.id.custom_back);
		custom_title = (TextView) findViewById(R.id.custom_title);
		mListView = (PullToRefreshListView) findViewById(R.id.bygon_listview);
		// BOTH lets a pull-down reload the first page and a pull-up load the next one.
		mListView.setMode(Mode.BOTH);
	}

	@Override
	protected void setListener() {
		custom_back.setOnClickListener(this);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.getLastTime());
				pull = true;
				sendRequest("");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.getLastTime());
				// Passes the current cursor so the next page continues after the last row shown.
				sendRequest(start_id);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(getApplicationContext(),
						BygoneThing_Data.class);
				// The code treats row 0 as outside mList, so pos - 1 indexes it; the unshifted pos
				// goes to the detail screen and comes back to onActivityResult, which shifts it
				// again.
				int position = pos - 1;
				intent.putExtra("incident_id", mList.get(position).getId() + "");
				intent.putExtra("status", mList.get(position).getStatus() + "");
				intent.putExtra("is_satisfy", mList.get(position)
						.getIs_satisfy());
				intent.putExtra("position", pos);
				startActivityForResult(intent, COMMENT_REQUEST);
			}
		});
	}

	@Override
	public void initData() {
		custom_title.setText(getString(R.string.bygone));
		mAdapter = new BygoneThingAdapter(BygoneThingScreen.this);
		mListView.setAdapter(mAdapter);
		sendRequest("");
	}

	@Override
	public void sendRequest(String id) {
		// Only an empty id has an effect, resetting the cursor; a non-empty id is not otherwise
		// used, and the request always sends the current start_id.
		if (TextUtils.isEmpty(id)) {
			start_id = "";
		}
		if (request == null) {
			request = new Request(this, this);
		}
		request.bygoneRequest("list_incident_history", start_id);
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if ("list_incident_history".equals(actionName)) {
			Gson gson = new RzGsonBuilder().createGson();
			BygoneResponse data = gson.fromJson(object.toString(),
					BygoneResponse.class);
			mListView.onRefreshComplete();
			if (data.getCode() == 1) {
				List<BygoneVo> dataList = data.getIncident_list();
				if (dataList == null) {
					dataList = new ArrayList<BygoneVo>();
				}
				// On a pull-up that returns no rows the toast says last page and the method
				// returns, leaving the list and cursor unchanged.
				Mode currentMode = mListView.getCurrentMode();
				if (currentMode == Mode.PULL_FROM_END
						&& (dataList == null || dataList.size() == 0)) {
					showShortToast(getString(R.string.last_page));
					return;
				}
				if (currentMode == Mode.PULL_FROM_START && pull) {
					showShortToast(getString(R.string.refresh_complete));
					pull = false;
				}
				// An empty cursor means this reply is a first page, so its rows replace the list;
				// otherwise they are appended. Example: a first page ending with id 40 sets
				// start_id to "40", and the next pull-up appends and moves it to that page's last
				// id.
				if (TextUtils.isEmpty(start_id)) {
					mAdapter.refreshData(dataList);
				} else {
					mAdapter.addNew(dataList);
				}
				// mList is reread from the adapter after every load; item clicks and
				// onActivityResult index into it.
				mList = mAdapter.getList();
				if (dataList.size() > 0) {
					start_id = dataList.get(dataList.size() - 1).getId() + "";
				}
			} else {
				showShortToast(data.getError_text());
			}
		}
		super.handleActionSuccess(actionName, object);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.custom_back:
			rightFinish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COMMENT_REQUEST:
				try {
					// The default of -100 and the >= 1 check skip the update when no position came
					// back; a returned position of 3 updates mList index 2.
					int position = data.getIntExtra("position", -100);
					String result = data.getStringExtra("result");
					int currentStatus = data.getIntExtra("currentStatus", 0);
					if (position >= 1) {
						mList.get(position - 1).setIs_satisfy(result);
						mList.get(position - 1).setStatus(currentStatus);
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
