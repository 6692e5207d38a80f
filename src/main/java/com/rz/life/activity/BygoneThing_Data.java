/*
 * Shows the conversation history of one past incident and, for status 100, a footer with a
 * countdown and satisfaction vote. init wires the views and then initData reads the incident id,
 * status and satisfaction value from the Intent, registers this screen with ListenerManager and
 * requests "incident_history_detail". handleActionSuccess fills the chat adapter and builds the
 * footer, whose deadline is kept in the local "incident.db" so the countdown continues across
 * visits. Back navigation either returns result, position and status to the caller or opens
 * HomeScreen, and onUpdate reloads the screen for a pushed incident.
 */
package com.rz.life.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.adapter.ChatContentAdapter;
import com.rz.life.fragment.CallManagerFragment;
import com.rz.life.http.Request;
import com.rz.life.listener.ListenerManager;
import com.rz.life.listener.UpdateNNDotaskCountListener;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.utils.RzGsonBuilder;
import com.rz.life.vo.ChatListResponse;
import com.rz.life.vo.ChatListVo;
import com.rz.life.vo.IncidentVo;
import com.rz.life.widget.ChatListFootView;

import java.util.List;

public class BygoneThing_Data extends RzBaseActivity implements View.OnClickListener,
        ChatListFootView.CommentListenr, UpdateNNDotaskCountListener {
    private TextView custom_back;
    private TextView custom_title;

    private ListView mListView;
    private ChatContentAdapter mAdapter;
    /**
     * -100 means no status has been read yet; 100 is the only status for which the countdown
     * footer is built.
     */
    private int current_status = -100;// 工单的当前状态
    private int incident_id = -100;

    /**
     * Handed to each new footer; result starts with the same value and is replaced by whatever the
     * footer reports through onSuccess.
     */
    private String is_satisfy = null;

    private ChatListFootView footView = null;
    /**
     * Row index given by the caller, only echoed back in the result Intent so the caller can
     * update that row.
     */
    private int position = -1;
    private String result = "";

    @Override
    protected void init() {
        setContentView(R.layout.rz_bygondetail_layout);
        initResourse();
        setListener();
        initData();
    }

    @Override
    protected void initResourse() {
        custom_back = (TextView) findViewById(R.id.custom_back);
        custom_title = (TextView) findViewById(R.id.custom_title);
        mListView = (ListView) findViewById(R.id.detail_listview);
    }

    @Override
    protected void setListener() {
        custom_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        custom_title.setText(getString(R.string.detail));
        mAdapter = new ChatContentAdapter(this);
        mListView.setAdapter(mAdapter);

        // Both extras must be numeric strings, since parseInt throws on null or non-numeric text.
        current_status = Integer.parseInt(getIntent().getStringExtra("status"));
        incident_id = Integer.parseInt(getIntent().getStringExtra("incident_id"));
        result = is_satisfy = getIntent().getStringExtra("is_satisfy");
        position = getIntent().getIntExtra("position", -1);

        // Registering this screen lets onUpdate reload it for a pushed incident; onDestroy undoes
        // both calls.
        ListenerManager.getInstance().setIncident_id(incident_id);
        ListenerManager.getInstance().setUpdateNNDotaskCountListener(this);

        sendRequest();
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        if (request == null) {
            request = new Request(this, this);
        }
        request.bygoneDetailRequest("incident_history_detail", incident_id);
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        if ("incident_history_detail".equals(actionName)) {
            Gson gson = new RzGsonBuilder().createGson();
            ChatListResponse data = gson.fromJson(object.toString(), ChatListResponse.class);
            if (data.getCode() == 1) {
                // For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms.
                long time = data.getMax_answer_satisfy_minute() * 60 * 1000;// 分钟 转换为 毫秒
                List<ChatListVo> list = data.getConversation_list();
                mAdapter.setData(list);
                try {
                    // Database errors are only logged, so the conversation still shows, just
                    // without the footer.
                    addFootToListView(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showShortToast(data.getError_text());
            }
        }
        super.handleActionSuccess(actionName, object);
    }

    private void addFootToListView(long time) throws Exception {
        if (current_status == 100) {
            // Looks up the incident by id; the first visit stores start = now and end = now +
            // time, and later visits reuse the stored end.
            DbUtils dbUtils = DbUtils.create(this, "incident.db");

            List<IncidentVo> findbeans = dbUtils.findAll(Selector.from(IncidentVo.class)
                    .where("incident_id", " = ", incident_id));
            if (findbeans == null || findbeans.isEmpty()) {
                long current_time = System.currentTimeMillis();
                IncidentVo saveBean = new IncidentVo();
                saveBean.setStart_time(current_time);
                saveBean.setIncident_id(incident_id);
                saveBean.setMax_answer_satisfy_minute(time);
                saveBean.setEnd_time(time + current_time);
                dbUtils.save(saveBean);
                addFoot(time);
            } else {
                IncidentVo findbean = findbeans.get(0);
                long current_time = System.currentTimeMillis();
                // Remaining time is the stored end minus now. With an end 1,800,000 ms after the
                // first visit and a return 600,000 ms later, this passes 1,200,000. After the
                // deadline the value is zero or negative.
                addFoot(findbean.getEnd_time() - current_time);
            }
        }
    }

    private void addFoot(long count_down_time) {
        // A detail loaded again (onUpdate) replaces the footer and its timer.
        if (footView != null) {
            footView.stopTimer();
            mListView.removeFooterView(footView);
        }
        footView = new ChatListFootView(this, count_down_time, incident_id, is_satisfy);
        footView.setListenr(this);
        mListView.addFooterView(footView);
        // Setting the adapter again after addFooterView makes the ListView wrap the adapter
        // together with the new footer.
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_back:
            Intent intent = new Intent();
            // The preference selects between returning data to the caller and opening HomeScreen
            // as a fresh screen.
            boolean main_page_si_open = PreferenceHelper.getBoolean("main_page_si_open", false);
            if (main_page_si_open) {
                intent.putExtra("result", result);
                intent.putExtra("position", position);
                intent.putExtra("currentStatus", current_status);
                this.setResult(RESULT_OK, intent);
            } else {
                intent.setClass(this, HomeScreen.class);
                startActivity(intent);
            }
            rightFinish();
            break;
        // Sends the satisfaction vote for this incident, "true" for this view and "false" for the
        // next.
        case R.id.imageview_a:
            request.satisfyRequest("answer_satisfy", incident_id, "true");
            showShortToast("好评");
            break;
        case R.id.imageview_b:
            request.satisfyRequest("answer_satisfy", incident_id, "false");
            showShortToast("差评");
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // -100 matches the unset value of incident_id, so ListenerManager no longer reports this
        // screen's incident.
        ListenerManager.getInstance().setIncident_id(-100);
        ListenerManager.getInstance().setUpdateNNDotaskCountListener(null);
        if (footView != null) {
            footView.stopTimer();
        }
    }

    @Override
    public void onSuccess(String result) {
        // Stored so that leaving the screen returns the latest satisfaction value, and pushed to
        // CallManagerFragment only when it shows this same incident.
        this.result = result;
        CallManagerFragment instance = CallManagerFragment.getInstance();
        if (instance != null && instance.getIncidentId() == incident_id) {
            instance.setCommontData(result, current_status);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats the custom_back branch of onClick; both must change together to keep the
        // returned extras the same.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            boolean main_page_si_open = PreferenceHelper.getBoolean("main_page_si_open", false);
            if (main_page_si_open) {
                intent.putExtra("result", result);
                intent.putExtra("position", position);
                intent.putExtra("currentStatus", current_status);
                this.setResult(RESULT_OK, intent);
            } else {
                intent.setClass(this, HomeScreen.class);
                startActivity(intent);
            }
            rightFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpdate(int incident_id, String undotask_count, int status) {
        try {
            this.incident_id = incident_id;
            current_status = status;
            sendRequest();
            CallManagerFragment instance = CallManagerFragment.getInstance();
            if (instance != null && instance.getIncidentId() == incident_id) {
                instance.setRefreshData(undotask_count, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
