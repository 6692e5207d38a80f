/*
 * Draws the ImageView's content inside a circle centred in the view and, when a border width is
 * set, strokes a ring around it. The constructor reads the width and colour once into borderPaint.
 * On every pass onDraw rebuilds clipPath, clips only the super call between save and restore, then
 * draws the ring unclipped.
 */
package com.rz.life.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rz.life.R;

/**
 * 圆形头像: draws the image clipped to a circle, with an optional border (border_width,
 * border_color).
 */
public class RoundImageView extends ImageView {
	private int borderWidth = 0;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// White is the colour when no attribute set is given or the attribute is absent. The width
		// then stays 0 and no ring is drawn.
		int borderColor = Color.WHITE;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
			borderWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.RoundImageView_border_color, Color.WHITE);
			a.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// A stroke is centred on its path, so placing it half a width inside the edge fills
			// exactly the band the clip left out. For example, a 100x80 view with width 4 gives
			// radius 40: the image is clipped at 36 and the ring is centred at 38, covering 36 to
			// 40.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
