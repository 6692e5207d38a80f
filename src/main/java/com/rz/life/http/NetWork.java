/*
 * Keeps one Volley queue for the whole process and sends form POSTs whose reply body reaches the
 * caller as a String.
 */
package com.rz.life.http;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rz.life.utils.Globe;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * One Volley queue for the whole app. Every request is a form POST to Globe.BASE_URL + method.
 */
public class NetWork {
	/**
	 * Created lazily. Because it holds the application context, it can outlive any activity.
	 */
	private static NetWork mInstance;
	private RequestQueue mQueue;

	private NetWork(Context context) {
		mQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * synchronized, so two threads asking at once still share a single queue.
	 */
	public static synchronized NetWork getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetWork(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mQueue;
	}

	/**
	 * The body reaches ok as a String. The tag lets RequestQueue.cancelAll(tag) drop the request.
	 */
	public void requestPost(String tag, String method, Map<String, Object> params,
			final Response.Listener<Object> ok, Response.ErrorListener err) {
		// Values are sent as their toString(); null values (for example no user id yet) are left out.
		final Map<String, String> form = new HashMap<String, String>();
		// Null params send an empty form.
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() != null) {
					form.put(e.getKey(), e.getValue().toString());
				}
			}
		}
		// The full URL is Globe.BASE_URL followed by method, with no separator added. For example,
		// "bind_user" is appended directly.
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, Globe.BASE_URL + method,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Widens the String to Object so that callers can share one listener type.
						ok.onResponse(response);
					}
				}, err) {
			@Override
			protected Map<String, String> getParams() {
				return form;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// The server's JSON is UTF-8 even when the reply names no charset.
				String body;
				try {
					// Ignores any charset in the headers and always decodes UTF-8. The platform
					// default is used only if UTF-8 were missing.
					body = new String(response.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					body = new String(response.data);
				}
				return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// POST replies depend on the form, so none is cached (Volley keys its cache by URL only).
		request.setShouldCache(false);
		// Callers pass a tag so that they can cancel their own pending requests through
		// getRequestQueue().cancelAll(tag).
		request.setTag(tag);
		mQueue.add(request);
	}
}
