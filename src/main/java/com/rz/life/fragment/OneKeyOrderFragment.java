/*
 * Shows a grid of bookable services and lets a signed-in user reserve one for a chosen house. A
 * "list_reservation_service" request fills dataList and the grid. A grid tap opens
 * HouseListDialog, and its choice comes back through onclick. onclick saves the house, asks for
 * confirmation, then sends "ask_reservation_service" with the service id and house id. Both
 * responses return to handleActionSuccess by action name. When Globe.UserId is empty, every user
 * action goes to BoundPhoneScreen instead.
 */
package com.rz.life.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.rz.life.R;
import com.rz.life.RzBaseFragment;
import com.rz.life.activity.BoundPhoneScreen;
import com.rz.life.activity.HistoryOrderScreen;
import com.rz.life.activity.UserCenterScreen;
import com.rz.life.adapter.OneKeyOrderAdapter;
import com.rz.life.http.Request;
import com.rz.life.listener.DialogItemListener;
import com.rz.life.utils.Globe;
import com.rz.life.utils.RzGsonBuilder;
import com.rz.life.vo.HouseListVo;
import com.rz.life.vo.OneKeyOrderResponse;
import com.rz.life.vo.OneKeyOrderVo;
import com.rz.life.vo.UserInfo;
import com.rz.life.vo.UserInfoVo;
import com.rz.life.widget.CustomDialog;
import com.rz.life.widget.HouseListDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyOrderFragment extends RzBaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,DialogItemListener{
	private GridView mGridView;
	private OneKeyOrderAdapter mAdapter;
	private View my_houses , history_orders;
	private View rootView;
	/**
	 * Set only by a successful list response. onItemClick and the confirm button both index into
	 * it, so they rely on that response having arrived first.
	 */
	private List<OneKeyOrderVo> dataList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.rz_onekey_order_layout, null);
		initResourse(rootView);
		setListener();
		return rootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}
	@Override
	public void initResourse(View rootView) {
		my_houses = rootView.findViewById(R.id.my_houses);
		history_orders = rootView.findViewById(R.id.history_orders);
		mGridView = (GridView) rootView.findViewById(R.id.order_gridview);
	}

	@Override
	public void setListener() {
		my_houses.setOnClickListener(this);
		history_orders.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		// The adapter starts without data; rows appear only after a list response calls setData.
		mAdapter = new OneKeyOrderAdapter(act);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void sendRequest() {
		super.sendRequest();
		// Creates the Request once and reuses it afterwards. The confirm button in onclick also
		// uses this field, so that button depends on sendRequest having run.
		if(request == null)
			request = new Request(act, this);
		request.appointmentRequest("list_reservation_service");
		
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if("list_reservation_service".equals(actionName)){
			Gson gson = new RzGsonBuilder().createGson();
			OneKeyOrderResponse  data = gson.fromJson((String) object, OneKeyOrderResponse.class);
			// Only code 1 replaces the grid data; any other code leaves the previous list in
			// place.
			if(data.getCode() == 1){
				dataList = data.getReservation_list();
				mAdapter.setData(dataList);
			}
		}else if("ask_reservation_service".equals(actionName)){
			try {
				JSONObject obj = new JSONObject(object.toString());
				// optInt returns 0 when code is missing, so that case takes the error branch and
				// toasts the error_text field.
				if(obj.optInt("code") ==1){
					CustomDialog.Builder builder = new CustomDialog.Builder(act);
					// The message includes the mobile number held in UserInfo, so the user info
					// must already be loaded here.
					String msg = "预约成功！请保持" + UserInfo.getInstance().getmUserInfoVo().getMobile()+"手机号畅通，我们很快联系您。";
					builder.setMessage(msg);
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										int which) {
										dialog.dismiss();
								}

							});
					builder.create_order().show();
				}else {
					showShortToast(obj.optString("error_text"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The base handler runs after the local handling, for these two action names and for any
		// other.
		super.handleActionSuccess(actionName, object);
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
	}


	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.my_houses:
			// An empty user id means no account is bound, so both buttons open phone binding
			// first. UserCenterScreen also receives pages=onekey.
			if(TextUtils.isEmpty(Globe.UserId)){
				 startActivity(BoundPhoneScreen.class);
			}else{
				intent = new Intent(act, UserCenterScreen.class);
				intent.putExtra("pages", "onekey");
				startActivity(intent);

			}
			break;
		case R.id.history_orders:
			if(TextUtils.isEmpty(Globe.UserId)){
				startActivity(BoundPhoneScreen.class);
			}else{
				startActivity(HistoryOrderScreen.class);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onclick(final int id, int select_id,String house ,final int selectItem) {
		UserInfo instance = UserInfo.getInstance();
		UserInfoVo vo = instance.getmUserInfoVo();
		vo.setSelect_house_id(id);
		vo.setSelect_house_name(house);
		instance.commit(act);
		
		CustomDialog.Builder builder = new CustomDialog.Builder(act);
		builder.setMessage(getString(R.string.do_order));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							int which) {
						dialog.cancel();
						int uid = dataList.get(selectItem).getId();
						request.appointItemRequest("ask_reservation_service", uid,id);
					}
				});
		builder.setNegativeButton(getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create_double().show();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps at positions past the end of dataList.
		if(position<dataList.size()){
			if(TextUtils.isEmpty(Globe.UserId)){
				startActivity(BoundPhoneScreen.class);
			}else{
				List<HouseListVo> house_list = UserInfo.getInstance().getmHouse_list();
				int house_id = UserInfo.getInstance().getmUserInfoVo().getSelect_house_id();
				
				// The dialog gets the previously selected house id, the tapped position and this
				// fragment as its listener, so the user's choice comes back through onclick.
				new HouseListDialog(act,true,null,house_list,OneKeyOrderFragment.this,house_id,position);
			}
		}
	}
}
