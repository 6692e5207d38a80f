/*
 * Shows a bottom sheet listing houses, from which the user picks one. Constructing the object runs
 * init(), which builds a separate inner Dialog around rz_house_list_layout, fills its ListView
 * through HouseListAdapter and shows it at once. The outer object mainly carries the cancel
 * settings and listener passed to super. Tapping a row only moves the highlight. The confirm
 * button sends the chosen house id and label to the DialogItemListener and closes the inner
 * dialog. If nothing was tapped, it falls back to the house already stored in UserInfo.
 */
package com.rz.life.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rz.life.R;
import com.rz.life.adapter.HouseListAdapter;
import com.rz.life.listener.DialogItemListener;
import com.rz.life.vo.HouseListVo;
import com.rz.life.vo.UserInfo;

import java.util.List;

/**
 * 自定义dialog
 *
 */
public class HouseListDialog extends Dialog {

	private Context context = null;
	private Dialog customDialog = null;
	private HouseListAdapter mAdapter;
	private List<HouseListVo> mList;
	private DialogItemListener onItemClickListener;
	private ListView mListview;
	/**
	 * Position tapped in this session, or -1 while nothing has been tapped; it decides whether
	 * confirm reads from mList or from the stored selection.
	 */
	private int oldSelect = -1;
	/**
	 * Passed unchanged to the listener as its last argument; it stays -1 when the first
	 * constructor is used.
	 */
	private int selectItem = -1;
	/**
	 * Only tested for >= 0 in init(); the first constructor leaves it at 0, so the stored house is
	 * preselected there too.
	 */
	private int select_id;

	public HouseListDialog(Context context, boolean cancelcallable,
			DialogInterface.OnCancelListener listinner, List<HouseListVo> list,
			DialogItemListener onItemClickListeners) {
		super(context, cancelcallable, listinner);
		this.context = context;
		this.onItemClickListener = onItemClickListeners;
		this.mList = list;
		init();
	}

	public HouseListDialog(Context context, boolean cancelcallable,
			DialogInterface.OnCancelListener listinner, List<HouseListVo> mList,
			DialogItemListener onItemClickListeners, int select_id,
			int selectItem) {
		super(context, cancelcallable, listinner);
		this.context = context;
		this.onItemClickListener = onItemClickListeners;
		this.mList = mList;
		this.select_id = select_id;
		this.selectItem = selectItem;
		init();
	}

	public void init() {
		// 加载dialog布局
		View root = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.rz_house_list_layout, null);
		// 获取dialog宽度
		DisplayMetrics dm = new DisplayMetrics();
		// Full screen width in pixels, used as the content width so the list spans the bottom
		// edge.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// 创建dialog
		customDialog = new Dialog(context, R.style.Dialog);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.WRAP_CONTENT);
		customDialog.setContentView(root, listParams);
		customDialog.setCanceledOnTouchOutside(true);
		// 内部dialog沿用调用方的可取消设置，取消时转给本对象，由调用方的取消监听收到
		customDialog.setCancelable(mCancelable);
		customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
		Window window = customDialog.getWindow();
		// 设置窗体透明度
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.85f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画

		mListview = (ListView) root.findViewById(R.id.house_listview);
		mAdapter = new com.rz.life.adapter.HouseListAdapter(context, mList);
		mListview.setAdapter(mAdapter);

		if (select_id >= 0) {
			mAdapter.setSelectPos(UserInfo.getInstance()
					.getmUserInfoVo().getSelect_house_id());
		}
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				oldSelect = position;
				// The selection is keyed by the house id at this position in UserInfo's house
				// list, not in mList, so the two lists must line up index for index;
				// notifyDataSetChanged then redraws the highlight.
				if (mAdapter.getSelectPos() == position) {
					mAdapter.setSelectPos(UserInfo
							.getInstance().getmHouse_list()
							.get(position).getHouse_id());
				} else {
					mAdapter.setSelectPos(UserInfo
							.getInstance().getmHouse_list()
							.get(position).getHouse_id());
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		root.findViewById(R.id.clear_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (oldSelect >= 0) {
							// Clears is_select on the tapped entry; dismiss() does not fire the
							// cancel listener, so the caller is not told about this close.
							mList.get(oldSelect).setIs_select(false);
						}
						customDialog.dismiss();
					}
				});
		root.findViewById(R.id.suer_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no tap, the label and id come from the user's stored selection. An
						// id of 0 or less means none is stored, so only a toast appears and the
						// sheet stays open.
						if (oldSelect < 0) {
							if(UserInfo.getInstance().getmUserInfoVo().getSelect_house_id()<=0){
								Toast.makeText(getContext(), "您还未选择房产", Toast.LENGTH_SHORT).show();
							}else{
								String house_content = UserInfo.getInstance().getmUserInfoVo().getSelect_house_name();
								int house_id = UserInfo.getInstance().getmUserInfoVo().getSelect_house_id();
								onItemClickListener.onclick(house_id,house_id,house_content,
										selectItem);
								customDialog.dismiss();
							}
						} else {
							// The label joins area, "·", building name and room number, e.g. area
							// 东区, building 5栋, room 302 gives 东区·5栋302.
							String house_content = mList.get(oldSelect)
									.getArea()
									+ "·"
									+ mList.get(oldSelect).getBuildin_name()
									+ mList.get(oldSelect).getRoom_number();
							int house_id = mList.get(oldSelect).getHouse_id();
							// The house id fills both of the first two arguments.
							onItemClickListener.onclick(house_id,house_id,house_content,
									selectItem);
							customDialog.dismiss();
						}
					}
				});
		// Because init() shows the sheet, the constructor itself puts it on screen.
		customDialog.show();
	}
}
