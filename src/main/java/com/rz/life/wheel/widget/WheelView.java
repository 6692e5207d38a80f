/*
 * A bare View with pass-through constructors; it draws nothing of its own.
 */
package com.rz.life.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel view. The wheel listeners receive it; no screen shows one.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
