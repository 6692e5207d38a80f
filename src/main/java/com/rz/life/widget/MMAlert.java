/*
 * Shows a caller's view as a sheet that slides up from the bottom.
 */
package com.rz.life.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rz.life.R;

/**
 * 底部弹出的选择框
 */
public class MMAlert {

	/**
	 * Shows the view in a full-width dialog at the bottom of the screen. The caller wires the
	 * buttons of the view and closes the dialog with cancel().
	 */
	public static Dialog showAlert(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Gravity BOTTOM with MATCH_PARENT width pins the sheet to the bottom edge across the full
		// screen.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		// Set before show so that the opening uses the sheet animation.
		window.setWindowAnimations(R.style.DataSheetAnimation);
		dialog.show();
		return dialog;
	}
}
