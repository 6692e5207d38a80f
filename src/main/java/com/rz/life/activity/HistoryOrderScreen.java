/*
 * Lists the user's reservation orders page by page in a pull-to-refresh list that works from both
 * ends. start_id is the paging cursor: empty means the first page, and after each non-empty page
 * it holds the id of the last item. Pulling down clears the cursor and replaces the list, while
 * pulling up sends the cursor and appends the returned page. handleActionSuccess also shows the
 * "no orders" text when the adapter ends up empty.
 */
package com.rz.life.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.adapter.HistoryOrderAdapter;
import com.rz.life.http.Request;
import com.rz.life.utils.RzGsonBuilder;
import com.rz.life.utils.TimeUtil;
import com.rz.life.vo.HistoryOrderResponse;
import com.rz.life.vo.HistoryOrderVo;

import java.util.List;

public class HistoryOrderScreen extends RzBaseActivity implements View.OnClickListener {

    private TextView custom_back;
    private TextView custom_title;
    private PullToRefreshListView mListView;
    private HistoryOrderAdapter mAdapter;
    /**
     * Empty means the next response replaces the list; otherwise it is the id of the last loaded
     * order and the next page is appended.
     */
    private String start_id = "";
    private TextView history_noorder = null;
    /**
     * Set only by a user pull-down, so the "refresh complete" toast does not appear on the first
     * load in initData.
     */
    private boolean pull = false;

    @Override
    protected void init() {
        setContentView(R.layout.rz_history_order_layout);
        initResourse();
        setListener();
        initData();
    }

    @Override
    protected void initResourse() {
        custom_back = (TextView) findViewById(R.id.custom_back);
        custom_title = (TextView) findViewById(R.id.custom_title);
        mListView = (PullToRefreshListView) findViewById(R.id.history_listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        history_noorder = (TextView) findViewById(R.id.history_noorder);
    }

    @Override
    protected void setListener() {
        custom_back.setOnClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getLastTime());
                pull = true;
                sendRequest("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getLastTime());
                sendRequest(start_id);
            }
        });
    }

    @Override
    public void initData() {
        custom_title.setText(getString(R.string.history_order));
        mAdapter = new HistoryOrderAdapter(this);
        mListView.setAdapter(mAdapter);
        sendRequest("");
    }

    @Override
    public void sendRequest(String id) {
        // A non-empty id is not copied; the stored start_id is sent, which is the same value the
        // pull-up handler passes in.
        if (TextUtils.isEmpty(id)) {
            start_id = "";
        }
        if (request == null) {
            request = new Request(this, this);
        }
        request.historyOrderRequest("reservation_order_list", start_id);
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        if ("reservation_order_list".equals(actionName)) {
            Gson gson = new RzGsonBuilder().createGson();
            HistoryOrderResponse data = gson.fromJson(object.toString(), HistoryOrderResponse.class);
            mListView.onRefreshComplete();
            if (data.getCode() == 1) {
                List<HistoryOrderVo> mList = data.getInfoList();
                PullToRefreshBase.Mode currentMode = mListView.getCurrentMode();
                // An empty page on pull-up shows "last page" and returns at once, so the
                // empty-text visibility and super.handleActionSuccess are skipped for that reply.
                if (currentMode == PullToRefreshBase.Mode.PULL_FROM_END) {
                    if (mList.size() == 0) {
                        showShortToast(getString(R.string.last_page));
                        return;
                    }
                } else if (currentMode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if (pull) {
                        showShortToast(getString(R.string.refresh_complete));
                        pull = false;
                    }
                }
                // start_id is still the value that was sent, so an empty cursor means a first page
                // that replaces the old rows.
                if (TextUtils.isEmpty(start_id)) {
                    mAdapter.refreshData(mList);
                } else {
                    mAdapter.addNew(mList);
                }
                if (mList.size() > 0) {
                    // For example, a page ending with an order of id 41 sets the cursor to "41",
                    // and the next pull-up requests the orders after it.
                    start_id = mList.get(mList.size() - 1).getId() + "";
                }
            } else {
                showShortToast(data.getError_text());
            }
            // Checked after both success and error replies, so a failed first load with no rows
            // also shows the "no orders" text.
            if (mAdapter.getCount() == 0) {
                history_noorder.setVisibility(View.VISIBLE);
            } else {
                history_noorder.setVisibility(View.GONE);
            }
        }
        super.handleActionSuccess(actionName, object);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_back:
            rightFinish();
            break;

        default:
            break;
        }
    }
}
