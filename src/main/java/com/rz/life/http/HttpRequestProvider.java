/*
 * Sends one POST per call through the shared NetWork instance and reports each stage to a
 * HttpActionListener under a fixed action name. send checks connectivity and reports start. On the
 * reply it asks isSuccess, hands successful bodies to the caller's DataParse and reports other
 * bodies as errors, then reports finish in every outcome once the request has gone out. Requests
 * carry a per-context tag so that cancleAllRequest can drop them.
 */
package com.rz.life.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rz.life.R;
import com.rz.life.listener.DataParse;
import com.rz.life.listener.HttpActionListener;
import com.rz.life.utils.NetUtil;

import java.util.Map;

public class HttpRequestProvider {
	private String httpTag = "httpTag";
	private Context mContext;
	private NetWork netWork;
	private HttpActionListener actionHandle;
	private String actionName;
	public HttpRequestProvider(Context cxt, HttpActionListener listener, String actionname) {
		actionHandle = listener;
		actionName = actionname;
		netWork = NetWork.getInstance(cxt);
		// The tag depends only on the context, e.g. "MainActivity_12345", so providers built on
		// the same context share it and cancel each other's requests.
		httpTag = cxt.getClass().getSimpleName()+"_"+cxt.hashCode();
		mContext = cxt;
	}
	public void cancleAllRequest() {
		RequestQueue queue = netWork.getRequestQueue();
		queue.cancelAll(httpTag);
	}
	public void send(Map<String, Object> map, String method, final DataParse parase) {
		// With no network only an error is reported; no start or finish follows, so callers
		// waiting for finish get none.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			actionHandle.handleActionError(actionName, mContext.getResources().getString(R.string.noNetwork));
			return;
		}
		actionHandle.handleActionStart(actionName, null);
		netWork.requestPost(httpTag, method, map, new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				try {
					String json = response.toString();
					// An empty body is neither parsed nor reported as an error; only finish
					// follows.
					if(!TextUtils.isEmpty(json)){
						boolean success =isSuccess(json);
						if (success) {
							parase.onParse(json);
						} else {
							actionHandle.handleActionError(actionName, json);
						}	
					}
					// If onParse or a listener call throws, the catch below reports a parse error
					// and finish instead.
					actionHandle.handleActionFinish(actionName, null);
				} catch (Exception e) {
					e.printStackTrace();
					actionHandle.handleActionError(actionName, mContext.getResources().getString(R.string.parse_error));
					actionHandle.handleActionFinish(actionName, null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				actionHandle.handleActionError(actionName, VolleyErrorHelper.getMessage(error, mContext));
				actionHandle.handleActionFinish(actionName, null);
			}
		});
	}
	
	/**
	 * Protected, so a subclass can change what counts as a successful reply.
	 */
	protected boolean isSuccess(String json){
		return ResponseUtils.isSuccess(json);
	}
}
