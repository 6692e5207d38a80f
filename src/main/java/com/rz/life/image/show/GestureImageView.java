/*
 * Adds nothing to ImageView; both constructors pass straight through, so it also inflates from
 * layout XML.
 */
package com.rz.life.image.show;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the full-screen picture (ShowImageViewScreen). The animations take it as their
 * target.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
