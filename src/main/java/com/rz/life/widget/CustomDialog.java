/*
 * Builds the app's modal dialogs. CustomDialog.Builder stores a title, a message, button labels
 * and click listeners through chained setters. One of its factory methods then inflates a layout,
 * copies the stored text into it and wires the buttons. The alert-style factories set the window
 * to 90% of Globe.screenWidth, center it and make it non-cancelable, so closing it is left to the
 * button listeners. loadingDialog keeps its layout's own size and closes on an outside touch. Text
 * is copied only when the dialog is created, so the setters must be called before the factory
 * method.
 */
package com.rz.life.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.utils.Globe;

/**
 * 自定义Dialog
 */
@SuppressLint("InflateParams")
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Goes through cancel() rather than dismiss(), so an OnCancelListener registered on the dialog
	 * is also notified.
	 */
	public void disMiss() {
		this.cancel();
	}

	public static class Builder {
		private String mTitle;
		private String mMessage;
		private String positive;
		private String negative;

		private Context mContext;
		private LayoutInflater mInflater;

		/**
		 * The click handlers read these fields when the button is clicked, not when the dialog is
		 * built, so replacing a listener on the same Builder later changes what an already created
		 * dialog calls. Each button that is shown needs its listener set first, since it is called
		 * without a null check.
		 */
		DialogInterface.OnClickListener positiveListener;
		DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			mContext = context;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
		}

		/**
		 * Resolves a string resource through the Context; toString() drops any styling spans the
		 * resource carries.
		 */
		public Builder setMessage(int id) {
			mMessage = mContext.getText(id).toString();
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setTitle(int id) {
			mTitle = mContext.getText(id).toString();
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setContentView(View v) {
			return this;
		}

		public Builder setPositiveButton(int id,
				android.content.DialogInterface.OnClickListener listener) {
			positive = mContext.getText(id).toString();
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String title,
				android.content.DialogInterface.OnClickListener listener) {
			positive = title;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int id,
				android.content.DialogInterface.OnClickListener listener) {
			negative = mContext.getText(id).toString();
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String title,
				android.content.DialogInterface.OnClickListener listener) {
			negative = title;
			negativeListener = listener;
			return this;
		}

		/**
		 * Inflates the loading layout with the Dialog style; nothing stored in the Builder is
		 * applied, so title, message and buttons have no effect here.
		 */
		public CustomDialog loadingDialog() {
			// 获取整个布局
			View layout = mInflater
					.inflate(R.layout.rz_loading_dialog, null);

			// 创建自定义样式dialog
			final CustomDialog dialog = new CustomDialog(mContext,
					R.style.Dialog);
			dialog.setContentView(layout);
			Window dialogWindow = dialog.getWindow();
			dialog.setCanceledOnTouchOutside(true);
			dialogWindow.setGravity(Gravity.CENTER);
			return dialog;
		}

		/**
		 * One-button dialog: fills dialog_title, dialog_content and dialog_confirm from mTitle,
		 * mMessage and positive; the negative label and listener are not used.
		 */
		@SuppressLint("InflateParams")
		public CustomDialog create_single() {
			View layout = mInflater.inflate(R.layout.rz_single_dialog, null);
			final CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);

			TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
			TextView dialog_content = (TextView) layout.findViewById(R.id.dialog_content);
			TextView dialog_confirm = (TextView) layout.findViewById(R.id.dialog_confirm);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			dialog_title.setText(mTitle);
			dialog_content.setText(mMessage);
			dialog_confirm.setText(positive);
			// The click does not dismiss the dialog, and setCancelable(false) blocks the back key,
			// so the positive listener must close it itself, for example through disMiss().
			dialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Window window = dialog.getWindow();
			// Width is 90% of the screen width truncated to int, e.g. 720 gives (int) 648.0 = 648;
			// the height follows the content.
			int width = (int) (Globe.screenWidth * 0.9);
			int height = LayoutParams.WRAP_CONTENT;
			window.setLayout(width, height);
			window.setGravity(Gravity.CENTER);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}
		
		
		/**
		 * Variant without a title, using the rz_dialog_view layout whose ids are positiveButton
		 * and dialog_message; only mMessage, positive and positiveListener are used.
		 */
		@SuppressLint("InflateParams")
		public CustomDialog create_order(){
			View layout = mInflater.inflate(R.layout.rz_dialog_view, null);
			final CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);

			TextView dialog_confirm = (TextView) layout.findViewById(R.id.positiveButton);
			TextView dialog_content = (TextView) layout.findViewById(R.id.dialog_message);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			dialog_content.setText(mMessage);
			dialog_confirm.setText(positive);
			dialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Window window = dialog.getWindow();
			int width = (int) (Globe.screenWidth * 0.9);
			int height = LayoutParams.WRAP_CONTENT;
			window.setLayout(width, height);
			window.setGravity(Gravity.CENTER);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}

		/**
		 * Two-button dialog: confirm reports BUTTON_POSITIVE and cancel reports BUTTON_NEGATIVE to
		 * their own listeners, and neither click closes the dialog by itself.
		 */
		@SuppressLint("InflateParams")
		public CustomDialog create_double() {
			View layout = mInflater.inflate(R.layout.rz_double_dialog, null);
			final CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);

			TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
			TextView dialog_content = (TextView) layout.findViewById(R.id.dialog_content);
			TextView dialog_confirm = (TextView) layout.findViewById(R.id.dialog_confirm);
			TextView dialog_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			dialog_title.setText(mTitle);
			dialog_content.setText(mMessage);
			dialog_confirm.setText(positive);
			dialog_cancel.setText(negative);
			dialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeListener
							.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
			Window window = dialog.getWindow();
			int width = (int) (Globe.screenWidth * 0.9);
			int height = LayoutParams.WRAP_CONTENT;
			window.setLayout(width, height);
			window.setGravity(Gravity.CENTER);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}
		
		/**
		 * Uses a layout supplied by the caller instead of inflating one. It must contain TextViews
		 * with ids dialog_confirm and dialog_cancel, and the caller reads any other views in it,
		 * such as input fields. Title and message are not applied.
		 */
		@SuppressLint("InflateParams")
		public CustomDialog create_edit(View layout) {
			
			final CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);

			TextView dialog_confirm = (TextView) layout.findViewById(R.id.dialog_confirm);
			TextView dialog_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			dialog_confirm.setText(positive);
			dialog_cancel.setText(negative);
			dialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeListener
							.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
			Window window = dialog.getWindow();
			int width = (int) (Globe.screenWidth * 0.9);
			int height = LayoutParams.WRAP_CONTENT;
			window.setLayout(width, height);
			window.setGravity(Gravity.CENTER);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}
		
		

	}
}
