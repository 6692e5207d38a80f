/*
 * Base for the app's support-library fragments. onCreate stores the host activity in act and opens
 * a DbUtils handle. The helpers show toasts, start activities with a push-left transition, show
 * update dialogs and manage a single loading dialog. As the HttpActionListener, the start callback
 * shows the loading dialog and the finish and error callbacks dismiss it. Subclasses supply
 * initResourse, setListener and initData and override the empty success and request hooks. Every
 * helper uses act, so it works only once onCreate has run.
 */
package com.rz.life;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.rz.life.db.DbUtil;
import com.rz.life.http.Request;
import com.rz.life.http.ResponseUtils;
import com.rz.life.listener.HttpActionListener;
import com.rz.life.listener.JumpListener;
import com.rz.life.utils.Globe;
import com.rz.life.utils.LogUtil;
import com.rz.life.utils.NetUtil;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.utils.TimeUtil;
import com.rz.life.widget.CustomDialog;

import java.io.File;

/**
 * @ClassName: RzBaseFragment 
 *
 */
public abstract class RzBaseFragment extends Fragment implements HttpActionListener , JumpListener{

	/**
	 * Host activity stored in onCreate and null before it; every toast, dialog, keyboard and
	 * navigation helper here uses it as its context.
	 */
	public FragmentActivity act;
	public Request request;
	/**
	 * Database handle from DbUtil.get, assigned in onCreate only while still null, so a value set
	 * earlier is kept.
	 */
	public DbUtils rms;
	
/**
 * The one loading dialog this fragment tracks: showLoading replaces it and disLoading dismisses
 * it.
 */
private CustomDialog loadingDialog;



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		act = getActivity();
		if (rms == null) {
			rms = DbUtil.get(act);
		}
	
	};
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};
	
	public abstract void initResourse(View view);
	public abstract void setListener();
	public abstract void initData();

	public void showShortToast(int resId) {
		Toast.makeText(act, getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	public void showShortToast(String text) {
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
	}
	
	public void showLongToast(int resId) {
		Toast.makeText(act, getString(resId), Toast.LENGTH_LONG).show();
	}
	
	public void showLongToast(String text) {
		Toast.makeText(act, text, Toast.LENGTH_LONG).show();
	}
	
	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}
	
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(act, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		act.startActivity(intent);
		
		// Applies the push_left_in/push_left_out pair to the launch just made, so it has to follow
		// act.startActivity.
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}
	
	public void startActivityForResult(Class<?> cls, Bundle bundle, int code) {
		Intent intent = new Intent();
		intent.setClass(act, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		act.startActivityForResult(intent, code);
		
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	
	/**
	 * 
	 * @Description: 显示日期
	 * @return void
	 */
	public void showDate() {
		DatePicker p = new DatePicker(act);
		AlertDialog.Builder sb = new AlertDialog.Builder(act);
		sb.setView(p).create();
		sb.show();
	}
	
	/**
	 * @Description: 显示升级的对话框
	 * @param @param AppUrl
	 * @return void
	 */
	public void showUpdateDialog(final String AppUrl) {
		CustomDialog.Builder builder = new CustomDialog.Builder(act);
		builder.setMessage(getString(R.string.new_version));
		builder.setTitle(getString(R.string.warm_prompt));
		builder.setPositiveButton(getString(R.string.ok),
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Accepting stores NEED_SHOW as "0", while cancelling stores "1" together with
				// UPDATE_TIME set to TimeUtil.LogTime().
				PreferenceHelper.putString(Globe.NEED_SHOW, "0");
				Uri uri = Uri.parse(AppUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Opens AppUrl as an ACTION_VIEW intent through Fragment.startActivity(Intent), so
				// the push-left transition of the Class-based helpers is not applied.
				startActivity(intent);
				}
			});
		builder.setNegativeButton(getString(R.string.cancle),
			new android.content.DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PreferenceHelper.putString(Globe.UPDATE_TIME, TimeUtil.LogTime());
				PreferenceHelper.putString(Globe.NEED_SHOW, "1");
				dialog.cancel();
						}
					});
		builder.create_double().show();
	}
	
	
	@Override
	public void handleActionStart(String actionName, Object object) {
		showLoading();
	}
	
	@Override
	public void handleActionFinish(String actionName, Object object) {
		disLoading();
	}
	
	@Override
	public void handleActionError(String actionName, Object object) {
		try {
			disLoading();
			// A payload containing the text "code" is treated as a JSON response, and any other
			// payload is toasted as it stands. For example, "timeout" shows "timeout", a code of
			// -9 or -1 shows that response's error_text, and any other code shows nothing.
			String result = object.toString();
			if (result.indexOf("code") >= 0) {
				int code = ResponseUtils.getCode(result);
				String msg = "";
				msg = ResponseUtils.getSuccessData(result, "error_text");
				
				switch (code) {
				case -9:
					showShortToast(msg);
					break;
				case -1:
					showShortToast(msg);
					break;
				default:
					break;
				}
			}else {
				showShortToast(result);
			}
		} catch (Exception e) {
			LogUtil.i("BaseActivity 【handleActionError】 错误回调有错");
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		
	}

	@Override
	public void handleActionSuccess(String actionName, Object object, Object text) {
		
	}
	
	// 上传图片
	public void uploadImage(File file, String actionName) {
		// With no network the upload is skipped without any toast or listener callback.
		if (NetUtil.isNetworkAvailable(act)) {
			// The Request is created on first use with this fragment as its listener and is reused
			// after that.
			if (request == null) {
				request = new Request(act, this);
			}
			request.upload(file, actionName);
		}
	};
	
    /**
     * 
     * @Description: 显示加载提示  
     * return: void
     */
    public void showLoading()
    {
    	// Dismisses any dialog still showing before the reference is overwritten, so repeated
    	// starts do not leave an earlier dialog on screen.
    	disLoading();
        CustomDialog.Builder builder = new CustomDialog.Builder(act);
        
        loadingDialog = builder.loadingDialog();
        loadingDialog.show();
    }
    
    
    /**
     * 
     * @Description: 加载提示的取消 
     */
    public void disLoading()
    {
        // The null check covers a finish or error callback that arrives before showLoading has
        // ever run.
        if(loadingDialog != null && loadingDialog.isShowing())
        {
        	loadingDialog.disMiss();
        }
    }
    
    /**
     * Empty hooks for subclasses to override; the base class itself never calls them.
     */
    public void sendRequest() {
    	
	};
	
	public void sendRequest(int start, int end) {
		
	};
	
	public void onJump(int type) {
		
	};
	
	public void sendRequest(String start_id) {
		
	}
	
	/**延迟弹出系统键盘*/
	public void showSystemInputMethod(final EditText editText) { 
		final InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is requested 200 ms later on the calling thread's looper rather than at
		// once; imm and editText are captured as finals for the Runnable.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				imm.showSoftInput(editText, 0);
			}
		}, 200);
	}
		
	/**关闭系统弹出键盘*/
	public void hideSystemInputMethod(final EditText editText) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * @Description: 不显示updatetime
	 * @param @param AppUrl
	 * @return void
	 */
	public void showUpdateDialog(final String AppUrl, final String msg) {
		// Unlike the one-argument version, this uses msg as the message and new_version as the
		// title, and neither button writes any preference.
		CustomDialog.Builder builder = new CustomDialog.Builder(act);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.new_version));
		builder.setPositiveButton(getString(R.string.ok),
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Uri uri = Uri.parse(AppUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				}
			});
		builder.setNegativeButton(getString(R.string.cancle),
			new android.content.DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create_double().show();
	}
	
}
