/*
 * Shows the about-us page in a WebView. init sets the layout, then runs initResourse, setListener
 * and initData in that order, because the listener and title need the views found first. initData
 * sends the about_us request with this screen as listener. A response with code 1 loads its url,
 * and any other response toasts error_text.
 */
package com.rz.life.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsScreen extends RzBaseActivity implements View.OnClickListener {
	
	private	TextView custom_back,custom_title;
	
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
		
		custom_title.setText(getString(R.string.about_us));
		
		if(request==null){
			request=new Request(this, this);
		}
				
		// The action name here must match the "about_us" string checked in handleActionSuccess, or
		// the response is ignored.
		request.aboutUsRequest("about_us");
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if ("about_us".equals(actionName)) {
			try {
				JSONObject obj=new JSONObject(object.toString());
				// Any code other than 1 toasts error_text, including a missing code, which optInt
				// reads as 0.
				if (obj.optInt("code")==1) {
					my_view.loadUrl(obj.optString("url"));
				}
				else {
					showShortToast(obj.optString("error_text"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.custom_back:
			rightFinish();
			break;
			
		}
		
	}
	
}
