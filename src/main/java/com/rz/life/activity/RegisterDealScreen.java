/*
 * Shows the page whose address arrives in the url extra inside a WebView, under the title from
 * R.string.deal, with zoom controls and JavaScript enabled. A load error shows a toast, and the
 * back view closes the screen.
 */
package com.rz.life.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;

/**
 * 协议条款
 * */
public class RegisterDealScreen extends RzBaseActivity implements View.OnClickListener{
	private WebView my_view = null;
	private String url = null;
	private TextView custom_back,custom_title;

	@Override
	protected void init() {
		setContentView(R.layout.rz_webview_layout);
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		custom_back = (TextView) findViewById(R.id.custom_back);
		custom_title = (TextView) findViewById(R.id.custom_title);
		my_view = (WebView) findViewById(R.id.my_view);
	}

	@Override
	protected void setListener() {
		custom_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		custom_title.setText(getString(R.string.deal));
		url = getIntent().getStringExtra("url");
		my_view.getSettings().setSupportZoom(true);
		my_view.getSettings().setBuiltInZoomControls(true);
		// The start and finish callbacks only call through to the base class; the error callback
		// is the only one that adds behaviour.
		my_view.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showShortToast("加载异常");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// All settings are applied before loadUrl, so the first load already uses them.
		my_view.getSettings().setJavaScriptEnabled(true);
		my_view.loadUrl(url);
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
