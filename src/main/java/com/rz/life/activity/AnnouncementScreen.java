/*
 * Shows one notice's HTML in a WebView, chosen by the notice_id intent extra, and also sends a
 * read-notice request for the same id. A content response with code 1 renders card_content, any
 * other code toasts error_text, and the read-notice response is ignored. Leaving through either
 * the back button or the back key first opens HomeScreen when the main_page_si_open preference is
 * false.
 */
package com.rz.life.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.http.Request;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementScreen extends RzBaseActivity implements View.OnClickListener {
	
	private TextView custom_back,custom_title;
	
	private WebView my_view = null;
	
	@Override
	protected void init() {
		//设置view
		setContentView(R.layout.rz_webview_layout);
		
		initResourse();
		
		setListener();
		
		initData();
	}

	@Override
	protected void initResourse() {
		
		custom_back=(TextView)findViewById(R.id.custom_back);
		custom_title=(TextView)findViewById(R.id.custom_title);
		
		my_view = (WebView)findViewById(R.id.my_view);
		my_view.getSettings().setJavaScriptEnabled(true);
		my_view.setScrollBarStyle(0);
		
		WebSettings webSettings = my_view.getSettings();  
        webSettings.setAllowFileAccess(true);  
        webSettings.setBuiltInZoomControls(true);  
		
	}

	@Override
	protected void setListener() {
		
		custom_back.setOnClickListener(this);
		
	}

	@Override
	public void initData() {
		
		custom_title.setText(getString(R.string.tenement));
		
		if(request==null){
			request=new Request(this, this);
		}
		
		// id is null when the extra is absent, and it is passed unchanged to both requests.
		String id=getIntent().getStringExtra("notice_id");
		
		request.announcementRequest("guanjia_card_content_service",id);
		
		request.readNoticeRequest(Globe.READ_NOTICE, id);
		
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if (actionName.equals("guanjia_card_content_service")) {
			try {
				JSONObject obj=new JSONObject(object.toString());
				if (obj.optInt("code")==1) {
					// Null base and history URLs mean card_content is rendered as UTF-8 HTML with
					// no base to resolve relative links against.
					my_view.loadDataWithBaseURL(null, obj.optString("card_content"), "text/html", "UTF-8", null);
				}
				else {
					showShortToast(obj.optString("error_text"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(actionName.equals(Globe.READ_NOTICE)){
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.custom_back:
			boolean main_page_si_open=PreferenceHelper.getBoolean("main_page_si_open",false);
			if(!main_page_si_open){//主页未打开时进入主页
				Intent intent=new Intent();
				intent.setClass(AnnouncementScreen.this, HomeScreen.class);
				startActivity(intent);
			}
			rightFinish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's history first. For example, after one link is followed inside
		// the notice, the first back returns to the notice and the second leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && my_view.canGoBack()) {
			my_view.goBack();
			return true;
		}else if((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)){
			boolean main_page_si_open=PreferenceHelper.getBoolean("main_page_si_open",false);
			if(!main_page_si_open){//主页未打开时进入主页
				Intent intent=new Intent();
				intent.setClass(AnnouncementScreen.this, HomeScreen.class);
				startActivity(intent);
			}
			// The result of super.onKeyDown is kept and returned, while rightFinish ends the
			// screen.
			boolean boo = super.onKeyDown(keyCode, event);
			rightFinish();
			return boo;
		}
		return false;
	}
}
