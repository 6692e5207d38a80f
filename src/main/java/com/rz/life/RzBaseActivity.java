/*
 * Base activity for the app's screens. It runs the subclass's init on create, opens other
 * activities with a left-slide transition and closes with a right-slide one, and turns the
 * HttpActionListener callbacks into a loading dialog plus error toasts. A request's start callback
 * shows the dialog; finish or error hides it, and the single loadingDialog field is the state
 * those callbacks share. Success callbacks, sendRequest and onJump are empty here, so a subclass
 * overrides only the ones it needs.
 */
package com.rz.life;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rz.life.http.Request;
import com.rz.life.http.ResponseUtils;
import com.rz.life.listener.HttpActionListener;
import com.rz.life.listener.JumpListener;
import com.rz.life.utils.LogUtil;
import com.rz.life.widget.CustomDialog;

/**
 * @ClassName: RzBaseActivity
 * 所有界面的基类, RzBaseFragment 的 Activity 版本
 */
public abstract class RzBaseActivity extends FragmentActivity implements HttpActionListener, JumpListener {

	/**
	 * Each subclass creates the Request on first use and reuses it afterwards.
	 */
	public Request request;

	/**
	 * Holds at most one loading dialog. showLoading replaces it and disLoading only hides it, so
	 * the field keeps pointing at the last dialog after it closes.
	 */
	private CustomDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init sets the layout and then calls initResourse, setListener and initData itself.
		init();
	}

	/**
	 * Runs once from onCreate, after super.onCreate, so the window exists before any setup a
	 * subclass does.
	 */
	protected abstract void init();
	protected abstract void initResourse();
	protected abstract void setListener();
	protected abstract void initData();

	public void showShortToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/**
	 * A null bundle sends the intent without extras. The transition call must come right after
	 * startActivity for the slide to apply to this switch.
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**返回上一页, 向右滑出*/
	public void rightFinish() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Start and finish callbacks pair up to show and hide one loading dialog per request.
	 */
	@Override
	public void handleActionStart(String actionName, Object object) {
		showLoading();
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		disLoading();
	}

	/**
	 * For example, a reply {"code":-1,"error_text":"x"} toasts "x", while code 0 or -2 shows
	 * nothing. Any text without the substring "code" is toasted whole. A null object makes
	 * toString throw, and the catch only logs it.
	 */
	@Override
	public void handleActionError(String actionName, Object object) {
		try {
			disLoading();
			String result = object.toString();
			// Same rule as RzBaseFragment: server replies toast error_text only for codes -9 and
			// -1; any other payload is toasted as it stands.
			if (result.indexOf("code") >= 0) {
				int code = ResponseUtils.getCode(result);
				String msg = ResponseUtils.getSuccessData(result, "error_text");
				switch (code) {
				case -9:
				case -1:
					showShortToast(msg);
					break;
				default:
					break;
				}
			} else {
				showShortToast(result);
			}
		} catch (Exception e) {
			LogUtil.i("BaseActivity 【handleActionError】 错误回调有错");
			e.printStackTrace();
		}
	}

	/**
	 * Empty on purpose, so a subclass handles only the results it needs.
	 */
	@Override
	public void handleActionSuccess(String actionName, Object object) {

	}

	@Override
	public void handleActionSuccess(String actionName, Object object, Object text) {

	}

	/**显示加载提示*/
	private void showLoading() {
		// The old dialog is closed first, so repeated calls replace it rather than stack.
		disLoading();
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		loadingDialog = builder.loadingDialog();
		loadingDialog.show();
	}

	/**加载提示的取消*/
	private void disLoading() {
		// The isShowing check makes a second finish or error callback for the same request do
		// nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.disMiss();
		}
	}

	public void sendRequest() {

	}

	public void sendRequest(String start_id) {

	}

	public void onJump(int type) {

	}

	/**延迟弹出系统键盘*/
	public void showSystemInputMethod(final EditText editText) {
		// Must be called on the main thread; the keyboard request runs 200 ms later.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The Handler binds to the calling thread's looper, which is why the call must come from
		// the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				imm.showSoftInput(editText, 0);
			}
		}, 200);
	}

	/**
	 * @Description: 显示升级的对话框, 提示内容由调用方给出
	 */
	public void showUpdateDialog(final String AppUrl, final String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.new_version));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// AppUrl goes into an ACTION_VIEW intent as it stands, so whichever app handles
				// that URI scheme opens it.
				Uri uri = Uri.parse(AppUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// create_double builds the two-button form, since both a positive and a negative button
		// are set above.
		builder.create_double().show();
	}

}
