/*
 * A Gallery whose sideways flings travel less far than usual, because it hands a reduced
 * horizontal velocity to the stock fling handling.
 */
package com.rz.life.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 慢速Gallery: one fling moves one page.
 */
@SuppressWarnings("deprecation")
public class SlowlyGallery extends Gallery {

	public SlowlyGallery(Context context) {
		super(context);
	}

	public SlowlyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlowlyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * For example, a 2000 px/s sideways fling reaches Gallery as 500 px/s, while the vertical
	 * velocity passes unchanged.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The velocity is cut down so the gallery stops at the next page.
		return super.onFling(e1, e2, velocityX / 4, velocityY);
	}
}
