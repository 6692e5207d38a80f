package com.rz.life.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.rz.life.R;

public class VolleyErrorHelper {

	/**
	 * Returns appropriate message which is to be displayed to the user against
	 * the specified error object.
	 */
	public static String getMessage(Object error, Context context) {
		String message;
		// Objects that are not one of these Volley types, including non-Volley objects, fall
		// through to the generic request_error text.
		if (error instanceof ServerError || error instanceof AuthFailureError) {
			message = handleServerError(error, context);
		} else if (error instanceof ParseError) {
			message = context.getResources().getString(R.string.parse_error);
		} else if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
			// The cast holds because both checked types are VolleyError subclasses.
			VolleyError ex = (VolleyError) error;
			ex.printStackTrace();
			message = context.getResources().getString(R.string.noNetwork);
		} else if (error instanceof TimeoutError) {
			message = context.getResources().getString(R.string.requestTimeout);
		} else {
			message = context.getResources().getString(R.string.request_error);
		}
		return message;
	}

	/**
	 * Handles the server error, tries to determine whether to show a stock
	 * message or to show a message retrieved from the server.
	 */
	private static String handleServerError(Object err, Context context) {
		// The cast holds because only ServerError or AuthFailureError instances reach this method.
		VolleyError error = (VolleyError) err;

		String message = "";
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			switch (response.statusCode) {
			// For 404, 422 and 401 the trimmed raw body is shown to the user, decoded with the
			// default charset. Every other status shows the timeout text.
			case 404:
			case 422:
			case 401:
				String result = new String(response.data);
				message = result.trim();
				break;
			default:
				message = context.getResources().getString(R.string.requestTimeout);
				break;
			}
		} else {
			// With no network response at all, the generic request_error text is used.
			message = context.getResources().getString(R.string.request_error);
		}
		return message;
	}
}
